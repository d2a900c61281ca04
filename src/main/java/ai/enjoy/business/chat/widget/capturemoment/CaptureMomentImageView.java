/*
 * Draws a rounded placeholder tile from bottom to top: a light grey fill, then a two-colour linear
 * gradient at partial opacity picked at random from GRADIENTS, then a faint full-size cover image
 * and a small centred icon, then a thin white border. init builds the paints and child views once.
 * dispatchDraw paints the fills before the children and the border after them, so the children sit
 * between the two. The whole tile is clipped to its rounded outline, and randomizeGradient swaps
 * in another random pair and repaints.
 */
package ai.enjoy.business.chat.widget.capturemoment;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Random;

public class CaptureMomentImageView extends FrameLayout {

    private static final float CORNER_RADIUS_DP = 14f;
    private static final float BORDER_WIDTH_DP = 0.5f;

    /**
     * Each row is a start/end colour pair passed to LinearGradient; init and randomizeGradient
     * pick one row uniformly at random.
     */
    private static final int[][] GRADIENTS = {
            {-8432724, -10191378},
            {-1036350, -10447638},
            {-26266, -41374},
            {-9510155, -10201872},
            {-45488, -404445},
            {-3902995, -635047},
            {-11877734, -4325389},
            {-37717, -9214209},
            {-9796869, -238467},
            {-12007697, -9468202},
            {-337567, -562404},
            {-41107, -15503},
            {-7735298, -10049793},
            {-4775425, -14560003},
            {-20071, -63420},
            {-6175491, -4003333},
            {-700065, -6224611},
            {-11612732, -11181456},
            {-1310580, -235673},
            {-10552088, -9212162},
            {-203894, -818815},
            {-16720930, -261889},
            {-510464, -404445},
            {-6492933, -10106889},
            {-3735587, -272506},
            {-7459358, -11927328},
            {-5632, -65368},
            {-9426716, -1723702},
            {-2510887, -6825503},
            {-1010693, -698516},
            {-16739351, -8335161},
            {-339772, -11777},
            {-29852, -50004},
            {-12494640, -3649344},
            {-16725505, -7143779},
            {-2804887, -3429011},
            {-21883, -5033633},
            {-983296, -10956805},
            {-273431, -4507779},
            {-7591, -22703},
            {-8527108, -4606235},
            {-33101, -35444},
            {-2377, -638612},
            {-15510406, -8335161},
            {-40494, -94064},
            {-5639713, -17477},
            {-13157564, -12417292},
            {-3983516, -14866831},
            {-11830879, -14139823},
            {-4077340, -669705}
    };

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every frame for the border so dispatchDraw does not allocate a rectangle per draw.
     */
    private final RectF borderRect = new RectF();

    private float cornerRadiusPx;
    private float borderWidthPx;

    private int startColor;
    private int endColor;

    public CaptureMomentImageView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public CaptureMomentImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CaptureMomentImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setWillNotDraw(false);

        cornerRadiusPx = dpToPx(CORNER_RADIUS_DP);
        borderWidthPx = dpToPx(BORDER_WIDTH_DP);

        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is recomputed from the current size, and setClipToOutline below
                // clips the fills, children and border to this rounded shape.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadiusPx);
            }
        });
        setClipToOutline(true);

        // Each instance draws its own pick; with 50 rows, two tiles get the same pair with
        // probability 1 in 50.
        int[] gradient = GRADIENTS[new Random().nextInt(GRADIENTS.length)];
        startColor = gradient[0];
        endColor = gradient[1];

        bgPaint.setColor(Color.parseColor("#F5F5F5"));

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidthPx);
        borderPaint.setColor(Color.WHITE);

        ImageView cover = new ImageView(context);
        cover.setImageResource(R.drawable.capture_moment_cover);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // At 0.2 alpha the cover only tints the gradient beneath it instead of hiding it.
        cover.setAlpha(0.2f);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ImageView tipImage = new ImageView(context);
        tipImage.setImageResource(R.drawable.capture_moment);
        tipImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The cast drops any fractional pixel, so for example 52.5 becomes 52.
        int tipImageSize = (int) dpToPx(20);
        LayoutParams params = new LayoutParams(tipImageSize, tipImageSize);
        params.gravity = Gravity.CENTER;
        addView(tipImage, params);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        // A zero-sized view skips the fills and the border but still dispatches to its children.
        if (w > 0 && h > 0) {
            canvas.drawRect(0, 0, w, h, bgPaint);

            // The shader is rebuilt on each frame from the current size, so it follows resizes. It
            // runs horizontally along the vertical midline before the matrix below transforms it.
            LinearGradient shader = new LinearGradient(
                    0,
                    h / 2f,
                    w,
                    h / 2f,
                    startColor,
                    endColor,
                    Shader.TileMode.CLAMP
            );

            // A fixed affine matrix whose translation terms scale with half the width and half the
            // height.
            Matrix matrix = new Matrix();
            matrix.setValues(new float[]{
                    0.61f, -1.02f, (w / 2f) * 1.41f,
                    1.02f, 0.61f, (h / 2f) * -0.63f,
                    0f, 0f, 1f
            });
            shader.setLocalMatrix(matrix);

            gradientPaint.setShader(shader);
            // 102 of 255 is about 40 % opacity, which lets the grey fill show through the
            // gradient.
            gradientPaint.setAlpha(102);
            canvas.drawRect(0, 0, w, h, gradientPaint);
        }

        // Children are drawn here, after the fills and before the border, so the border stays on
        // top of the cover and the icon.
        super.dispatchDraw(canvas);

        if (w > 0 && h > 0) {
            // A stroke is centred on its path, so insetting by half its width keeps the whole line
            // inside the view; at a 1.5 px width the inset is 0.75 px.
            float inset = borderWidthPx / 2f;
            borderRect.set(inset, inset, w - inset, h - inset);
            canvas.drawRoundRect(borderRect, cornerRadiusPx, cornerRadiusPx, borderPaint);
        }
    }

    public void randomizeGradient() {
        // May pick the same pair again; invalidate leads to dispatchDraw, which rebuilds the
        // shader from the new colours.
        int[] gradient = GRADIENTS[new Random().nextInt(GRADIENTS.length)];
        startColor = gradient[0];
        endColor = gradient[1];
        invalidate();
    }

    private float dpToPx(float dp) {
        return DensityUtil.dpToPx(dp);
    }
}
