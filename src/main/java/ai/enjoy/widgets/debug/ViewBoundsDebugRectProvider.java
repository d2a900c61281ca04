/*
 * Reports a view's current bounds relative to a reference view by subtracting their window
 * positions, so the rectangle follows moves between draws. Only the view's own width and height
 * are used.
 */
package ai.enjoy.widgets.debug;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewParent;

/**
 * 将某个 view 自身的边界映射到一个可配置的坐标参考系，作为一个普通 {@link DebugRectProvider}。
 * 持有独立的 {@link #strokeColor}，不同实例之间互不影响。
 */
public class ViewBoundsDebugRectProvider implements DebugRectProvider {

    private final View view;
    private final View coordinateRoot;
    private int strokeColor;
    /**
     * Scratch arrays reused on every call to avoid per-frame allocation.
     */
    private final int[] tmpChildLoc = new int[2];
    private final int[] tmpRefLoc = new int[2];

    /**
     * @param view           要描边的 view
     * @param strokeColor    描边颜色
     * @param coordinateRoot 自定义位置参考 view（传 null 则用 view.getParent()）
     */
    public ViewBoundsDebugRectProvider(View view, int strokeColor, View coordinateRoot) {
        this.view = view;
        this.strokeColor = strokeColor;
        this.coordinateRoot = coordinateRoot;
    }

    /**
     * 自动使用 view.getParent() 作为坐标参考。
     */
    public ViewBoundsDebugRectProvider(View view, int strokeColor) {
        this(view, strokeColor, null);
    }

    @Override
    public boolean fillRectInParent(RectF out) {
        // INVISIBLE and GONE views give no rectangle.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        View ref = coordinateRoot;
        // The parent is resolved on each call; if it is not a View, as at the top of a hierarchy,
        // nothing is reported.
        if (ref == null) {
            ViewParent parent = view.getParent();
            if (!(parent instanceof View)) return false;
            ref = (View) parent;
        }

        view.getLocationInWindow(tmpChildLoc);
        ref.getLocationInWindow(tmpRefLoc);

        // For example, a view at window position (120,300) and a reference at (20,100) give x=100,
        // y=200.
        float x = tmpChildLoc[0] - tmpRefLoc[0];
        float y = tmpChildLoc[1] - tmpRefLoc[1];
        float w = view.getWidth();
        float h = view.getHeight();

        out.set(x, y, x + w, y + h);
        // A view not yet laid out has zero size, so false is returned.
        return out.width() > 0 && out.height() > 0;
    }

    @Override
    public int getStrokeColor() {
        return strokeColor;
    }

    @Override
    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }
}
