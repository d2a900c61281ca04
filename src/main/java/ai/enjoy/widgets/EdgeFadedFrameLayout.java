/*
 * A FrameLayout that holds one content view and paints gradient strips over its left and right
 * edges while that content can still scroll in that direction, optionally with rounded top
 * corners. setContentView installs the child and, for a RecyclerView, adds scroll and layout
 * listeners. updateFadeVisibility asks canScrollHorizontally in both directions and rebuilds the
 * shaders only when the answer changes. dispatchDraw draws the children first and then the strips,
 * clipped to the same top-rounded path the outline provider uses. The shaders depend on the width,
 * so onSizeChanged and setFadeColor rebuild them.
 */
package ai.enjoy.widgets;

import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 带左右边缘渐隐效果的FrameLayout
 */
public class EdgeFadedFrameLayout extends FrameLayout {

    /**
     * Converted to pixels once in the constructor, so the strip width stays fixed for the life of
     * the view.
     */
    private static final int DEFAULT_FADE_LENGTH_DP = 16; // 默认渐变长度(dp)
    
    private final Paint leftFadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rightFadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int fadeLengthPx;
    /**
     * Master switch; when false, updateFadeVisibility forces both side flags off.
     */
    private boolean showFade = true;
    private boolean showLeftFade;
    private boolean showRightFade;
    private int fadeColor = Color.WHITE;
    private float topCornerRadiusPx = 0f;
    private View contentView;

    public EdgeFadedFrameLayout(Context context) {
        this(context, null);
    }

    public EdgeFadedFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EdgeFadedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        fadeLengthPx = DensityUtil.dpToPx(context, (float) DEFAULT_FADE_LENGTH_DP);
        setWillNotDraw(false);
    }

    public void setShowFade(boolean showFade) {
        this.showFade = showFade;
        updateFadeVisibility();
    }

    public void setFadeColor(int color) {
        this.fadeColor = color;
        // Rebuilds only when the width is known and a strip is visible. Otherwise the shaders are
        // built later, when a flag flips or the size changes.
        if (getWidth() > 0 && (showLeftFade || showRightFade)) {
            updateFadeShaders();
        }
        invalidate();
    }

    public void setTopCornerRadius(float radiusPx) {
        // Negative radii are clamped to 0, which means no rounding and no clipping.
        this.topCornerRadiusPx = Math.max(0f, radiusPx);
        applyTopRoundedOutline();
        invalidate();
    }

    public void refreshFadeEdges() {
        // Posted so the check runs after pending layout work, when canScrollHorizontally reflects
        // the current content.
        post(this::updateFadeVisibility);
    }

    public void setContentView(View view) {
        if (contentView != null) {
            removeView(contentView);
        }
        this.contentView = view;
        addView(view, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        ));
        
        // 如果是RecyclerView，监听滚动事件
        if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            // Any scroll may move the content to or away from an edge, so the strips are
            // re-evaluated on every scroll.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    updateFadeVisibility();
                }
            });
            
            // 监听布局变化
            recyclerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                updateFadeVisibility();
            });
        }
        // The first check is deferred until the new child has been laid out.
        post(this::updateFadeVisibility);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 先绘制子View
        super.dispatchDraw(canvas);

        if (!showFade || contentView == null) {
            return;
        }

        int width = getWidth();
        int height = getHeight();

        if (height <= 0 || width <= 0) {
            return;
        }

        // save and restore limit the rounded clip to the strips, leaving the canvas unchanged for
        // later drawing.
        canvas.save();
        clipTopRoundedIfNeeded(canvas, width, height);

        // 左边缘渐隐
        if (showLeftFade) {
            canvas.drawRect(0, 0, fadeLengthPx, height, leftFadePaint);
        }

        // 右边缘渐隐
        if (showRightFade) {
            // The right strip covers the last fadeLengthPx pixels; for example, width 360 and fade
            // 48 draw from x 312 to 360.
            canvas.drawRect(width - fadeLengthPx, 0, width, height, rightFadePaint);
        }

        canvas.restore();
    }

    private void updateFadeVisibility() {
        if (!showFade || contentView == null) {
            showLeftFade = false;
            showRightFade = false;
            invalidate();
            return;
        }

        // A value of -1 asks whether content is hidden to the left, and 1 whether it is hidden to
        // the right.
        boolean canScrollLeft = contentView.canScrollHorizontally(-1);
        boolean canScrollRight = contentView.canScrollHorizontally(1);

        // Shaders and redraw happen only when a flag changes, so a stream of scroll events with
        // unchanged state costs nothing.
        if (canScrollLeft != showLeftFade || canScrollRight != showRightFade) {
            showLeftFade = canScrollLeft;
            showRightFade = canScrollRight;
            updateFadeShaders();
            invalidate();
        }
    }

    /**
     * The gradients use absolute x coordinates, and the right one is placed from getWidth, so both
     * must be rebuilt after a width change.
     */
    private void updateFadeShaders() {
        // 左边缘渐变：从不透明到透明
        LinearGradient leftShader = new LinearGradient(
                0, 0,
                fadeLengthPx, 0,
                fadeColor, Color.TRANSPARENT,
                Shader.TileMode.CLAMP
        );
        leftFadePaint.setShader(leftShader);

        // 右边缘渐变：从透明到不透明
        LinearGradient rightShader = new LinearGradient(
                getWidth() - fadeLengthPx, 0,
                getWidth(), 0,
                Color.TRANSPARENT, fadeColor,
                Shader.TileMode.CLAMP
        );
        rightFadePaint.setShader(rightShader);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyTopRoundedOutline();
        if (w > 0 && (showLeftFade || showRightFade)) {
            updateFadeShaders();
        }
    }

    private void applyTopRoundedOutline() {
        final float radius = topCornerRadiusPx;
        // A zero radius restores the background-based outline and turns off outline clipping.
        if (radius <= 0f) {
            setClipToOutline(false);
            setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            return;
        }

        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int w = view.getWidth();
                int h = view.getHeight();
                if (w <= 0 || h <= 0) {
                    return;
                }

                Path path = buildTopRoundedPath(w, h, radius);
                // setPath accepts any path on API 30 and above; older versions need setConvexPath,
                // and a rectangle with rounded top corners is convex.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    outline.setPath(path);
                } else {
                    outline.setConvexPath(path);
                }
            }
        });
        setClipToOutline(true);
    }

    private void clipTopRoundedIfNeeded(Canvas canvas, int width, int height) {
        if (topCornerRadiusPx <= 0f) {
            return;
        }
        // The canvas clip repeats the outline shape, so the strips stay inside the rounded
        // corners.
        Path path = buildTopRoundedPath(width, height, topCornerRadiusPx);
        canvas.clipPath(path);
    }

    private static Path buildTopRoundedPath(float width, float height, float radius) {
        // The radii come in x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners; only the top two corners are rounded.
        float[] radii = new float[]{
                radius, radius,
                radius, radius,
                0f, 0f,
                0f, 0f
        };
        Path path = new Path();
        path.addRoundRect(0f, 0f, width, height, radii, Path.Direction.CW);
        return path;
    }
}
