/*
 * Lays out visible children in one horizontal row. Each child starts after the previous child's
 * right margin plus mSpacing, and all are aligned by the vertical part of mGravity. onMeasure
 * first measures every visible child at its natural size, then sums the widths of all children
 * after the first. If the first child no longer fits beside them, it is measured again at exactly
 * the leftover width. Children after the first are never shrunk. The layout-params overrides give
 * every child MarginLayoutParams, which the measuring and layout code casts to.
 */
package ai.enjoy.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/**
 * Custom ViewGroup that lays out its children in a row from left to right.
 * The first child shrinks when needed so that the remaining children keep their full width.
 */
public class PriorityRightLayout extends ViewGroup {
    /**
     * Gap in pixels between neighbouring visible children. n visible children add (n - 1) ×
     * mSpacing.
     */
    private int mSpacing = 0;
    /**
     * Only its vertical bits are read, in calculateChildTop, so horizontal gravity has no effect.
     */
    private int mGravity = Gravity.CENTER_VERTICAL;
    public PriorityRightLayout(Context context) {
        super(context);
        init(context, null);
    }

    public PriorityRightLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PriorityRightLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Index 0 is gravity and index 1 is spacing, following the order of the int array passed to
     * obtainStyledAttributes.
     */
    private void init(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    new int[] {android.R.attr.gravity, android.R.attr.spacing});
            mSpacing = a.getDimensionPixelSize(1, 0);
            mGravity = a.getInt(0, Gravity.CENTER_VERTICAL);
            a.recycle();
        }
    }

    public void setSpacing(int spacing) {
        if (mSpacing != spacing) {
            mSpacing = spacing;
            requestLayout();
        }
    }

    public int getSpacing() {
        return mSpacing;
    }

    public void setGravity(int gravity) {
        if (mGravity != gravity) {
            mGravity = gravity;
            requestLayout();
        }
    }

    public int getGravity() {
        return mGravity;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int childCount = getChildCount();
        // With no children, the layout takes zero size whatever the measure specs say.
        if (childCount == 0) {
            setMeasuredDimension(0, 0);
            return;
        }

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        // Width available for children after removing padding
        int availableWidth = widthSize - paddingLeft - paddingRight;

        int childHeight = 0;

        // First measure all child views to get their natural sizes
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;

            // Each child is measured with zero width used, so it may take the whole width spec.
            // The first child's size here is provisional.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            childHeight = Math.max(childHeight, child.getMeasuredHeight() + getVerticalMargins(child));

        }

        // Calculate the width of the remaining child views (all except the first)
        int rightPartWidth = 0;
        int rightChildCount = 0;
        // Starts at index 1, so the first child is left out of the width reserved on the right.
        for (int i = 1; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            rightPartWidth += child.getMeasuredWidth() + getHorizontalMargins(child);
            rightChildCount++;
        }
        if (rightChildCount > 0) {
            // Example: two right children 80 and 60 px wide without margins and mSpacing 8 give 80
            // + 60 + 8 = 148.
            rightPartWidth += ((rightChildCount - 1) * mSpacing);
        }

        // Measure the first child view (leftmost)
        View firstChild = getChildAt(0);
        if (firstChild.getVisibility() != GONE) {
            // Width left for the first child view
            int maxFirstChildWidth = availableWidth - rightPartWidth;
            if (rightChildCount > 0) {
                maxFirstChildWidth -= mSpacing;
            }

            // When the leftover width is zero or negative, the first child keeps its natural width
            // and the row is wider than the available space.
            if (firstChild.getMeasuredWidth() + getHorizontalMargins(firstChild) > maxFirstChildWidth && maxFirstChildWidth > 0) {
                // If the first child view's width exceeds the width left after the other child views,
                // then the first child view needs to be re-measured
                int newFirstChildWidth = Math.max(0, maxFirstChildWidth - getHorizontalMargins(firstChild));
                firstChild.measure(
                        MeasureSpec.makeMeasureSpec(newFirstChildWidth, MeasureSpec.EXACTLY),
                        getChildMeasureSpec(heightMeasureSpec,
                                paddingTop + paddingBottom + getVerticalMargins(firstChild),
                                firstChild.getLayoutParams().height));
                childHeight = Math.max(childHeight, firstChild.getMeasuredHeight() + getVerticalMargins(firstChild));
            }
        }

        // In AT_MOST mode, width is the children's total capped at the spec size; UNSPECIFIED uses
        // the total uncapped.
        int measuredWidth = widthMode == MeasureSpec.EXACTLY ? widthSize
                : widthMode == MeasureSpec.UNSPECIFIED ? getTotalChildrenWidth() + paddingLeft + paddingRight
                : Math.min(getTotalChildrenWidth() + paddingLeft + paddingRight, widthSize);
        // Without EXACTLY, the height is the tallest child plus margins and padding. It is not
        // capped at heightSize under AT_MOST.
        int measuredHeight = heightMode == MeasureSpec.EXACTLY ?
                heightSize : childHeight + paddingTop + paddingBottom;

        // getTotalChildrenWidth reads measured widths after the re-measure, so a shrunk first
        // child counts at its reduced width.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        if (childCount == 0) return;

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        // Height inside the padding, used for vertical alignment.
        int containerHeight = b - t - paddingTop - paddingBottom;

        // Layout all child views from left to right
        int currentLeft = paddingLeft;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;

            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int childLeft = currentLeft + lp.leftMargin;

            // Calculate vertical position based on gravity
            int childTop = calculateChildTop(child, childHeight, containerHeight, paddingTop, lp);

            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);

            // The next child starts after this child's right margin plus spacing. GONE children
            // are skipped before this point, so they add no gap.
            currentLeft = childLeft + childWidth + lp.rightMargin + mSpacing;
        }
    }
    /**
     * Example for centering: a container of 100, a child of 40 and margins of 5 and 5 leave 50, so
     * top = paddingTop + 5 + 25. If the child and margins are taller than the container, the
     * offset clamps to zero and the child starts at its top margin. BOTTOM puts the child's bottom
     * margin against the bottom padding edge.
     */
    private int calculateChildTop(View child, int childHeight, int containerHeight,
                                  int paddingTop, MarginLayoutParams lp) {
        int gravity = mGravity & Gravity.VERTICAL_GRAVITY_MASK;

        switch (gravity) {
            case Gravity.TOP:
                return paddingTop + lp.topMargin;
            case Gravity.BOTTOM:
                return paddingTop + containerHeight - childHeight - lp.bottomMargin;
            case Gravity.CENTER_VERTICAL:
            default:
                int availableHeight = containerHeight - childHeight - lp.topMargin - lp.bottomMargin;
                return paddingTop + lp.topMargin + Math.max(0, availableHeight / 2);
        }
    }

    /**
     * Sum of the visible children's measured widths and horizontal margins, plus one spacing per
     * gap between them.
     */
    private int getTotalChildrenWidth() {
        int width = 0;
        int visibleChildCount = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                width += child.getMeasuredWidth() + getHorizontalMargins(child);
                visibleChildCount++;

            }
        }

        if (visibleChildCount > 0) {
            width += (visibleChildCount - 1) * mSpacing;
        }
        return width;
    }

    private int getHorizontalMargins(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return lp.leftMargin + lp.rightMargin;
    }

    private int getVerticalMargins(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return lp.topMargin + lp.bottomMargin;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Creating MarginLayoutParams from XML attributes lets layout_margin values be read for
        // each child.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params get WRAP_CONTENT in both directions and zero margins.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Converts params of another type, copying width and height.
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // When a child is added with params of another type, ViewGroup replaces them through
        // generateLayoutParams(LayoutParams).
        return p instanceof MarginLayoutParams;
    }
}
