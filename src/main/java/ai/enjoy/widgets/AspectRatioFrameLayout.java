/*
 * A FrameLayout that sizes itself from one side given by the parent and a width-to-height ratio.
 * The mode and ratio come from XML attributes in init or from the setters, and the setters request
 * a new layout only when the value actually changes. onMeasure takes either the width or the
 * height from the parent spec and derives the other side by applying the ratio to the area inside
 * the padding. It then measures every child that is not GONE against exact specs of that result.
 */
package ai.enjoy.widgets;

import ai.enjoy.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 可约束固定边的 FrameLayout
 * <p>
 * 支持设置宽、高比例，并且支持约束宽或者高
 */
public class AspectRatioFrameLayout extends FrameLayout {
    
    // 测量模式：固定宽度模式或固定高度模式
    private MeasureMode measureMode = MeasureMode.FIXED_WIDTH;

    // 宽高比例
    private float aspectRatio = 1.0f;

    public AspectRatioFrameLayout(Context context) {
        super(context);
        init(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * 初始化方法，读取自定义属性
     */
    private void init(Context context, AttributeSet attrs) {
        // A view built in code has no attribute set, so the field defaults FIXED_WIDTH and 1.0
        // stay in place.
        if (attrs == null) return;
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioFrameLayout);
        
        // 读取测量模式
        measureMode = MeasureMode.fromValue(a.getInt(R.styleable.AspectRatioFrameLayout_measureMode, 0));
        
        // 读取宽高比例：
        // - 若同时提供 aspectRatioWidth 与 aspectRatioHeight，则以两者相除计算 aspectRatio
        // - 否则回退到 aspectRatio 一次性设置（默认 1.0）
        if (a.hasValue(R.styleable.AspectRatioFrameLayout_aspectRatioWidth)
                && a.hasValue(R.styleable.AspectRatioFrameLayout_aspectRatioHeight)) {
            float w = a.getFloat(R.styleable.AspectRatioFrameLayout_aspectRatioWidth, 1.0f);
            float h = a.getFloat(R.styleable.AspectRatioFrameLayout_aspectRatioHeight, 1.0f);
            // For example, width 16 and height 9 give a ratio of about 1.778; a zero or negative
            // height falls back to 1.0 instead of dividing by it.
            aspectRatio = (h > 0f) ? (w / h) : 1.0f;
        } else {
            aspectRatio = a.getFloat(R.styleable.AspectRatioFrameLayout_aspectRatio, 1.0f);
        }
        
        // Returns the TypedArray for reuse, so it must not be read after this line.
        a.recycle();
    }

    /**
     * 设置测量模式
     * 
     * @param measureMode 测量模式
     */
    public void setMeasureMode(MeasureMode measureMode) {
        if (this.measureMode != measureMode) {
            this.measureMode = measureMode;
            requestLayout();
        }
    }

    /**
     * 获取当前测量模式
     */
    public MeasureMode getMeasureMode() {
        return measureMode;
    }

    /**
     * 设置宽高比例
     * 
     * @param ratio 宽高比（宽:高）
     */
    public void setAspectRatio(float ratio) {
        // Zero and negative values are rejected because FIXED_WIDTH measuring divides by the
        // ratio.
        if (ratio <= 0) {
            throw new IllegalArgumentException("Aspect ratio must be > 0");
        }
        // An unchanged value skips requestLayout, so repeated calls with the same ratio cost no
        // layout pass.
        if (this.aspectRatio != ratio) {
            this.aspectRatio = ratio;
            requestLayout();
        }
    }

    /**
     * 获取当前宽高比例
     */
    public float getAspectRatio() {
        return aspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int finalWidth;
        int finalHeight;

        // The parent's size is used whatever its spec mode, and the other side is always computed,
        // never taken from the parent.
        if (measureMode == MeasureMode.FIXED_WIDTH) {
            // 固定宽度模式：根据父组件给定宽度，计算高度
            finalWidth = widthSize;
            // Width minus horizontal padding is divided by the ratio and rounded half up. With
            // width 1080, 20 px padding on every side and ratio 2.0: (1080-40)/2 = 520, plus 40
            // vertical padding gives 560.
            finalHeight = (int) ((finalWidth - getPaddingLeft() - getPaddingRight()) / aspectRatio + 0.5f)
                    + getPaddingTop() + getPaddingBottom();
        } else {
            // 固定高度模式：根据父组件给定高度，计算宽度
            finalHeight = heightSize;
            // The mirror case. Height 500 with no padding and ratio 1.5 gives a width of 750 +
            // 0.5, truncated to 750.
            finalWidth = (int) ((finalHeight - getPaddingTop() - getPaddingBottom()) * aspectRatio + 0.5f)
                    + getPaddingLeft() + getPaddingRight();
        }

        setMeasuredDimension(finalWidth, finalHeight);

        // 将子 View 也按相同规格进行测量，确保被子项约束保持一致
        int childCount = getChildCount();
        // Both child specs are EXACTLY, so getChildMeasureSpec subtracts padding and margins.
        // MATCH_PARENT children then fill the remaining space, and WRAP_CONTENT children get
        // AT_MOST that space.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;

            // FrameLayout's own layout params extend MarginLayoutParams, so children added through
            // it satisfy this cast.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int wSpec = getChildMeasureSpec(
                    childWidthSpec,
                    getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin,
                    lp.width
            );
            int hSpec = getChildMeasureSpec(
                    childHeightSpec,
                    getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin,
                    lp.height
            );
            child.measure(wSpec, hSpec);
        }
    }

    /**
     * 测量模式枚举
     */
    public enum MeasureMode {
        /**
         * 固定宽度模式：根据给定的宽度，计算高度
         */
        FIXED_WIDTH(0),
        
        /**
         * 固定高度模式：根据给定的高度，计算宽度
         */
        FIXED_HEIGHT(1);

        private final int value;

        MeasureMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static MeasureMode fromValue(int value) {
            // Linear search over the two constants; any unknown value returns FIXED_WIDTH, so an
            // out-of-range attribute never yields null.
            for (MeasureMode mode : values()) {
                if (mode.value == value) {
                    return mode;
                }
            }
            return FIXED_WIDTH; // 默认值
        }
    }
}
