/*
 * Exposes a view's position, visibility, overflow hit test and touch dispatch to callers.
 */
package ai.enjoy.widgets;

import android.view.MotionEvent;

public interface IOversizeClipView {
    int getLeft();
    int getTop();
    int getVisibility();
    boolean dispatchTouchEvent(MotionEvent ev);
    boolean isPointInOverflowArea(float x, float y);
}
