/*
 * A transparent view, normally sized to its parent, that strokes debug rectangles: an optional
 * frame around its own bounds, then one rectangle per registered DebugRectProvider in that
 * provider's color. Nothing is drawn unless drawEnabled is set, and setDrawEnabled also switches
 * visibility between VISIBLE and GONE. Every setter calls invalidate so the next frame shows the
 * change, and a layout listener on the parent, held only while attached, redraws when the parent
 * lays out again. The static toggle-button factory builds a TextView whose click flips drawEnabled
 * and whose label tracks it.
 */
package ai.enjoy.widgets.debug;

import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DebugBoundsOverlayView extends View {

    private boolean drawEnabled;
    private boolean hostBoundsVisible = true;
    private int hostBoundsColor = Color.parseColor("#FF3B30");
    /**
     * Stroke width in pixels, kept at 1 or more; init sets it from 2 dp and setStrokeWidthDp
     * replaces it.
     */
    private int strokePx;

    /**
     * Drawn in list order, so where rectangles overlap a later provider paints over an earlier
     * one.
     */
    private final List<DebugRectProvider> boxProviders = new ArrayList<>();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch rectangle that each provider fills in turn during onDraw, so no rectangle is
     * allocated per frame.
     */
    private final RectF tmpRectF = new RectF();

    /**
     * provider 可能依赖父容器内的几何信息（相对坐标）：当父容器布局变化时，
     * 需要 invalidate，否则框不会跟随 view 位置变化。
     */
    private final View.OnLayoutChangeListener parentLayoutListener = (v, left, top, right, bottom,
                                                                     oldLeft, oldTop, oldRight, oldBottom) -> invalidate();

    public DebugBoundsOverlayView(Context context) {
        super(context);
        init();
    }

    public DebugBoundsOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DebugBoundsOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);
        // 调试覆盖层不应拦截触摸事件
        setClickable(false);
        setFocusable(false);
        strokePx = Math.max(1, DensityUtil.dpToPx(2.0F));
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setDrawEnabled(boolean enabled) {
        this.drawEnabled = enabled;
        // GONE, not just skipped drawing, so a disabled overlay takes no space and gets no draw
        // pass.
        setVisibility(enabled ? VISIBLE : GONE);
        invalidate();
    }

    public boolean isDrawEnabled() {
        return drawEnabled;
    }

    public void setStrokeWidthDp(int dp) {
        // The dp value is clamped before conversion and the pixel result after it, so 0 or -3 both
        // give the pixel width of 1 dp.
        strokePx = Math.max(1, DensityUtil.dpToPx(Math.max(1, dp)));
        invalidate();
    }

    public void setHostBoundsVisible(boolean visible) {
        this.hostBoundsVisible = visible;
        invalidate();
    }

    public void setHostBoundsColor(int color) {
        this.hostBoundsColor = color;
        invalidate();
    }

    /**
     * Replaces the current providers instead of appending; passing null leaves the list empty. The
     * elements are copied in, so later edits to the caller's list do not reach the overlay.
     */
    public void setBoxProviders(List<DebugRectProvider> providers) {
        boxProviders.clear();
        if (providers != null) {
            boxProviders.addAll(providers);
        }
        invalidate();
    }

    public void clearBoxProviders() {
        boxProviders.clear();
        invalidate();
    }

    public void addBoxProvider(DebugRectProvider provider) {
        if (provider == null) return;
        boxProviders.add(provider);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and removed on detach, so the parent keeps no reference to a
        // removed overlay.
        ViewParent parent = getParent();
        if (parent instanceof View) {
            ((View) parent).addOnLayoutChangeListener(parentLayoutListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        ViewParent parent = getParent();
        if (parent instanceof View) {
            ((View) parent).removeOnLayoutChangeListener(parentLayoutListener);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!drawEnabled) return;

        int w = getWidth();
        int h = getHeight();
        // Before the first layout the size is 0, and there is nothing to frame.
        if (w <= 0 || h <= 0) return;

        int strokeW = strokePx;
        // A stroke is centred on the rectangle edge, so the rectangle is pulled in by half the
        // width to keep the whole line inside it; with strokePx 4 the inset is 2 and the host
        // frame runs from (2,2) to (w-2,h-2).
        float inset = strokeW / 2f;
        strokePaint.setStrokeWidth(strokeW);

        // 1. 绘制外框
        if (hostBoundsVisible) {
            strokePaint.setColor(hostBoundsColor);
            canvas.drawRect(inset, inset, w - inset, h - inset, strokePaint);
        }

        // 2. 绘制所有通过 provider 映射得到的矩形
        for (DebugRectProvider provider : boxProviders) {
            // A false result, such as a hidden view or a missing box, skips only this provider.
            if (provider.fillRectInParent(tmpRectF)) {
                strokePaint.setColor(provider.getStrokeColor());
                // The same half-stroke inset keeps each outline inside the mapped rectangle rather
                // than straddling its edge.
                canvas.drawRect(tmpRectF.left + inset, tmpRectF.top + inset,
                        tmpRectF.right - inset, tmpRectF.bottom - inset, strokePaint);
            }
        }
    }

    // ---- 辅助方法 ----

    public List<DebugRectProvider> getBoxProviders() {
        // A read-only view of the live list, so it reflects later changes to the providers.
        return Collections.unmodifiableList(boxProviders);
    }

    /**
     * 创建 DBG toggle 按钮，点击即切换 overlay 的绘制开关。
     * 调用方只需将返回的 TextView LayoutParams(WRAP_CONTENT,WRAP_CONTENT) + GRAVITY_TOP|START 添加到 parent。
     */
    public static TextView createDbgToggleButton(Context context, DebugBoundsOverlayView overlay) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tv.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        tv.setIncludeFontPadding(false);
        int padH = DensityUtil.dpToPx(6.0F);
        int padV = DensityUtil.dpToPx(3.0F);
        tv.setPadding(padH, padV, padH, padV);
        tv.setClickable(true);
        tv.setFocusable(false);

        // Flips the overlay first, then re-syncs the label so it shows the new state.
        tv.setOnClickListener(v -> {
            overlay.setDrawEnabled(!overlay.isDrawEnabled());
            syncDbgToggleUi(tv, overlay);
        });

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.argb(165, 0, 0, 0));
        bg.setCornerRadius(DensityUtil.dpToPx(10.0F));
        tv.setBackground(bg);

        syncDbgToggleUi(tv, overlay);
        return tv;
    }

    public static void syncDbgToggleUi(TextView dbgTv, DebugBoundsOverlayView overlay) {
        // A null overlay is shown as OFF.
        boolean on = overlay != null && overlay.isDrawEnabled();
        dbgTv.setText(on ? "ON" : "OFF");
        dbgTv.setTextColor(Color.parseColor(on ? "#34C759" : "#FFFFFF"));
        dbgTv.setAlpha(on ? 1f : 0.75f);
    }
}
