/*
 * Defines what an adapter with a load-more footer offers: getting and setting the footer state,
 * showing or hiding the footer, and a listener for footer taps.
 */
package ai.enjoy.widgets.pulltorefresh;

public interface ILoadMoreAdapter {
    /**
     * 点击事件监听器
     */
    interface OnFooterClickListener {
        /**
         * FooterViewHolder calls this only when a footer in the LOAD_FAILED state is tapped.
         */
        void onFooterClick();
    }

    /**
     * 设置Footer状态
     */
    void setFooterState(LoadMoreFooterView.State state);

    /**
     * 获取当前Footer状态
     */
    LoadMoreFooterView.State getFooterState();

    /**
     * 设置是否显示Footer
     */
    void setShowFooter(boolean showFooter);

    /**
     * 设置Footer点击事件监听器
     */
    void setOnFooterClickListener(OnFooterClickListener listener);
}
