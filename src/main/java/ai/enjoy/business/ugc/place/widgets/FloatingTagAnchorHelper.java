/*
 * Moves a view inside a FrameLayout so that its scaled bottom edge lands on a given y coordinate,
 * by rewriting its top margin.
 */
package ai.enjoy.business.ugc.place.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 浮动标签锚定辅助：按缩放后的高度设置 topMargin，使标签底边对齐到给定纵坐标。
 */
public final class FloatingTagAnchorHelper {

    private FloatingTagAnchorHelper() {
    }

    /**
     * 将 floatingTagContainer 底边对齐到给定纵坐标。
     *
     * @param floatingTagContainer 浮动标签容器
     * @param bottomScreenY        目标底边纵坐标（px）
     */
    public static void applyBottomEdgeAnchor(View floatingTagContainer, int bottomScreenY) {
        ViewGroup.LayoutParams raw = floatingTagContainer.getLayoutParams();
        // Only FrameLayout params carry the topMargin this method rewrites. Any other params type
        // leaves the view untouched.
        if (!(raw instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) raw;
        // An explicit params height wins. For WRAP_CONTENT or MATCH_PARENT, the measured height is
        // used, and a view that has not been laid out yet (height 0) is skipped.
        int heightPx = params.height > 0 ? params.height : floatingTagContainer.getHeight();
        if (heightPx <= 0) {
            return;
        }
        float scaleY = floatingTagContainer.getScaleY();
        // A zero or negative scale falls back to 1 so the subtraction stays meaningful.
        if (scaleY <= 0) {
            scaleY = 1f;
        }
        // For example, a bottom of 500 px with a 60 px height at scale 0.5 gives a top margin of
        // 500 - 30 = 470.
        int bottomMargin = bottomScreenY - Math.round(heightPx * scaleY);
        // Writing the params only on a change avoids requesting a layout pass when nothing moved.
        if (params.topMargin != bottomMargin) {
            params.topMargin = bottomMargin;
            floatingTagContainer.setLayoutParams(params);
        }
    }
}
