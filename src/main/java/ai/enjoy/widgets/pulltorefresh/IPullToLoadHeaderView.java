/*
 * Defines a header for pull-to-load, with one callback per gesture phase, asView for attaching it,
 * and calls that hide or show its content without changing the header's height.
 */
package ai.enjoy.widgets.pulltorefresh;

import android.view.View;

public interface IPullToLoadHeaderView {
    void setPullingState();
    void setReleaseState();
    void setLoadingState();
    void resetState();
    View asView();
    
    /**
     * 隐藏内容（不改变高度）
     */
    void hideContent();
    
    /**
     * 显示内容
     */
    void showContent();
}
