/*
 * Holds a LoadMoreFooterView for a RecyclerView. bind maps a footer State to the matching setter
 * and installs a click handler that only fires the retry listener in the LOAD_FAILED state.
 */
package ai.enjoy.widgets.pulltorefresh;

import androidx.recyclerview.widget.RecyclerView;

public class FooterViewHolder extends RecyclerView.ViewHolder {
    private LoadMoreFooterView footerView;

    public FooterViewHolder(LoadMoreFooterView footerView) {
        super(footerView);
        this.footerView = footerView;
    }

    public void bind(LoadMoreFooterView.State state, ILoadMoreAdapter.OnFooterClickListener listener) {
        // 根据状态更新Footer显示
        switch (state) {
            case LOADING:
                footerView.setLoadingState();
                break;
            case NO_MORE:
                footerView.setNoMoreState();
                break;
            case LOAD_FAILED:
                footerView.setLoadFailedState();
                break;
            // Covers IDLE, which hides the footer.
            default:
                footerView.setIdleState();
                break;
        }

        // 设置点击监听
        footerView.setOnClickListener(v -> {
            if (state == LoadMoreFooterView.State.LOAD_FAILED && listener != null) {
                listener.onFooterClick();
            }
        });
    }
}
