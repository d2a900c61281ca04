/*
 * Drives a RecyclerView of companions to invite, split into two groups by whether the relation is
 * marked as broken up. While loading it shows three skeleton rows. Afterwards the rows run in this
 * order: a header and the non-breakup items, a header and the breakup items, then an optional
 * load-more footer; a group with no items has no header. getItemCount, getItemViewType,
 * getCompanionAt, findPositionOf and addData all derive positions from this one layout, so a
 * change to it must be made in all of them together. Clicks are passed on to the listener
 * interfaces handed to CompanionViewHolder on bind.
 */
package ai.enjoy.business.ugc.place.invite;

import ai.enjoy.R;
import ai.enjoy.net.api.relation.CompanionRespVO;
import ai.enjoy.widgets.pulltorefresh.FooterViewHolder;
import ai.enjoy.widgets.pulltorefresh.ILoadMoreAdapter;
import ai.enjoy.widgets.pulltorefresh.LoadMoreFooterView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请 - companion list
 */
public class InviteCompanionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ILoadMoreAdapter {
    /**
     * These view type ints are only compared for equality; their values carry no order.
     */
    private static final int VIEW_TYPE_LOADING = 0;
    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_HEADER = 2;
    private static final int VIEW_TYPE_FOOTER = 3;

    /**
     * The two groups backing the list; within each group, insertion order is display order.
     */
    private List<CompanionRespVO> nonBreakUps = new ArrayList<>();
    private List<CompanionRespVO> breakUps = new ArrayList<>();
    /**
     * Starts true, so a new adapter shows skeleton rows until setData is called.
     */
    private boolean isLoading = true;
    /**
     * Passed to every companion row on bind; changing it rebinds the whole list.
     */
    private boolean roomFull = false;
    private OnItemClickListener onItemClickListener;
    private OnInviteClickListener onInviteClickListener;
    private OnHomeClickListener onHomeClickListener;
    private OnFavorClickListener onFavorClickListener;
    private boolean showFooter = false;
    private LoadMoreFooterView.State footerState = LoadMoreFooterView.State.IDLE;
    private OnFooterClickListener onFooterClickListener;

    @Override
    public void setShowFooter(boolean show) {
        // When showing, the count already includes the footer, so its index is count-1. When
        // hiding, the count no longer includes it, so the old footer index equals the new count.
        if (showFooter != show) {
            showFooter = show;
            if (show) {
                notifyItemInserted(getItemCount() - 1);
            } else {
                notifyItemRemoved(getItemCount());
            }
        }
    }

    @Override
    public void setFooterState(LoadMoreFooterView.State newState) {
        if (footerState != newState) {
            footerState = newState;
            // A hidden footer has no row to refresh, but the state is kept for when the footer is
            // shown.
            if (showFooter) {
                notifyItemChanged(getItemCount() - 1);
            }
        }
    }

    @Override
    public LoadMoreFooterView.State getFooterState() {
        return footerState;
    }

    @Override
    public void setOnFooterClickListener(OnFooterClickListener listener) {
        this.onFooterClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnInviteClickListener(OnInviteClickListener listener) {
        this.onInviteClickListener = listener;
    }

    public void setOnHomeClickListener(OnHomeClickListener listener) {
        this.onHomeClickListener = listener;
    }

    public void setOnFavorClickListener(OnFavorClickListener listener) {
        this.onFavorClickListener = listener;
    }

    /**
     * Loading swaps the whole list between skeleton rows and real rows, so a full refresh is
     * needed.
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
        notifyDataSetChanged();
    }

    public void setRoomFull(boolean full) {
        roomFull = full;
        notifyDataSetChanged();
    }

    /**
     * Returns false while loading, so an empty state is not reported before data has arrived.
     */
    public boolean isInviteListEmpty() {
        return !isLoading && nonBreakUps.isEmpty() && breakUps.isEmpty();
    }

    /**
     * Replaces both groups and ends loading; an item with a null relation lands in the non-breakup
     * group.
     */
    public void setData(List<CompanionRespVO> data) {
        nonBreakUps.clear();
        breakUps.clear();
        if (data != null) {
            for (CompanionRespVO item : data) {
                if (item.getRelation() != null && item.getRelation().getBreakUp()) {
                    breakUps.add(item);
                } else {
                    nonBreakUps.add(item);
                }
            }
        }
        isLoading = false;
        notifyDataSetChanged();
    }

    /**
     * Appends a page and notifies only the inserted ranges. Example: start with 2 items in each
     * group (header 0, items 1-2, header 3, items 4-5) and add one of each. The non-breakup insert
     * is 1 row at 3. The breakup header then sits at 3+1=4, the start moves to its first item at
     * 5, and the new breakup item is notified at 5+2=7.
     */
    public void addData(List<CompanionRespVO> data) {
        if (data == null || data.isEmpty()) return;

        int prevNonBreakUpsSize = nonBreakUps.size();
        int prevBreakUpsSize = breakUps.size();
        for (CompanionRespVO item : data) {
            if (item.getRelation() != null && item.getRelation().getBreakUp()) {
                breakUps.add(item);
            } else {
                nonBreakUps.add(item);
            }
        }

        // A group that was empty gets its header inserted along with its items, hence start 0 and
        // one extra row. Otherwise new rows go right after the existing items, which begin at
        // position 1.
        int nonBreakupsInsertStartIndex = nonBreakUps.isEmpty() ? 0 : (prevNonBreakUpsSize > 0 ? prevNonBreakUpsSize + 1 : 0);
        int nonBreakUpsAdded = nonBreakUps.size() - prevNonBreakUpsSize;
        // Computed from the final non-breakup size, so it matches positions after the non-breakup
        // insert is applied. The increment skips over an existing breakup header.
        int breakUpsInsertStartIndex = nonBreakUps.isEmpty() ? 0 : nonBreakUps.size() + 1;
        if (!breakUps.isEmpty() && prevBreakUpsSize > 0) {
            breakUpsInsertStartIndex++;
        }
        int breakUpsAdded = breakUps.size() - prevBreakUpsSize;
        if (nonBreakUpsAdded > 0) {
            notifyItemRangeInserted(nonBreakupsInsertStartIndex, prevNonBreakUpsSize == 0 ? nonBreakUpsAdded + 1 : nonBreakUpsAdded);
        }
        if (breakUpsAdded > 0) {
            // For the first breakup items, the header row at breakUpsInsertStartIndex is inserted
            // with them.
            if (prevBreakUpsSize == 0 && breakUps.size() > 0) {
                notifyItemRangeInserted(breakUpsInsertStartIndex, breakUpsAdded + 1);
            } else {
                notifyItemRangeInserted(breakUpsInsertStartIndex + prevBreakUpsSize, breakUpsAdded);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // While loading, every row is a skeleton regardless of position.
        if (isLoading) {
            return VIEW_TYPE_LOADING;
        }
        if (showFooter && position == getItemCount() - 1) {
            return VIEW_TYPE_FOOTER;
        }

        // breakupIndex is the position of the breakup header: right after the non-breakup header
        // and items, or 0 when that group is empty.
        int breakupIndex = nonBreakUps.isEmpty() ? 0 : nonBreakUps.size() + 1;
        if (position == 0 && !nonBreakUps.isEmpty()) {
            return VIEW_TYPE_HEADER;
        } else if (position < breakupIndex) {
            return VIEW_TYPE_NORMAL;
        } else if (!breakUps.isEmpty() && position == breakupIndex) {
            return VIEW_TYPE_HEADER;
        }
        return VIEW_TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        if (isLoading) {
            return 3;
        }
        // header + items + footer
        int count = 0;
        // Each non-empty group adds one header row, so a loaded list with no items and no footer
        // has zero rows.
        if (!nonBreakUps.isEmpty()) count += (nonBreakUps.size() + 1);
        if (!breakUps.isEmpty()) count += (breakUps.size() + 1);
        if (showFooter) {
            count++;
        }
        return count;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // Any view type not listed falls through to the companion row layout.
        switch (viewType) {
            case VIEW_TYPE_LOADING:
                view = inflater.inflate(R.layout.item_invite_skeleton, parent, false);
                return new LoadingViewHolder(view);
            case VIEW_TYPE_HEADER:
                view = inflater.inflate(R.layout.item_invite_header, parent, false);
                return new HeaderViewHolder(view);
            case VIEW_TYPE_FOOTER:
                LoadMoreFooterView footerView = new LoadMoreFooterView(parent.getContext());
                return new FooterViewHolder(footerView);
            default:
                view = inflater.inflate(R.layout.item_invite_companion, parent, false);
                return new CompanionViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Rows are matched by holder class rather than by view type.
        if (holder instanceof LoadingViewHolder) {
            // nothing to bind
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).bind(footerState, onFooterClickListener);
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder header = (HeaderViewHolder) holder;
            int breakupIndex = nonBreakUps.isEmpty() ? 0 : nonBreakUps.size() + 1;
            // Position 0 is checked first, so the header there always has its title hidden; the
            // header at breakupIndex shows it.
            if (position == 0) {
                header.bind(true);
            } else if (position == breakupIndex) {
                header.bind(false);
            }
        } else if (holder instanceof CompanionViewHolder) {
            CompanionViewHolder companionVH = (CompanionViewHolder) holder;
            CompanionRespVO item = getCompanionAt(position);
            // getCompanionAt returns null for positions that are not items, and such a row is left
            // unbound.
            if (item != null) {
                // Broken-up companions are bound without a home listener.
                boolean isBreakup = item.getRelation() != null && item.getRelation().getBreakUp();
                companionVH.bind(item, roomFull, onItemClickListener, onInviteClickListener, isBreakup ? null : onHomeClickListener, onFavorClickListener);
            }
        }
    }

    /**
     * 更新收藏状态并刷新对应 item
     *
     * @return 被更新的 item 在列表中的位置，未找到返回 -1
     */
    public int updateFavorStatus(CompanionRespVO target, boolean isFavor) {
        // The favor flag is set on target even when it is not in the list; then -1 is returned and
        // no row is refreshed.
        if (target == null) return -1;
        target.setIsFavor(isFavor);
        int position = findPositionOf(target);
        if (position >= 0) {
            notifyItemChanged(position);
        }
        return position;
    }

    /**
     * 查找伙伴在列表中的 adapter 位置
     */
    private int findPositionOf(CompanionRespVO target) {
        if (target == null) return -1;
        // Matches by reference, not equals, so an equal but different instance is not found.
        // Example: with 2 non-breakup items, breakup item 0 is at 3+1+0=4.
        int breakupIndex = nonBreakUps.isEmpty() ? 0 : nonBreakUps.size() + 1;
        for (int i = 0; i < nonBreakUps.size(); i++) {
            CompanionRespVO item = nonBreakUps.get(i);
            if (item == target) {
                return 1 + i;
            }
        }
        for (int i = 0; i < breakUps.size(); i++) {
            CompanionRespVO item = breakUps.get(i);
            if (item == target) {
                return breakupIndex + 1 + i;
            }
        }
        return -1;
    }

    /**
     * 从列表中删除并刷新
     */
    public void removeCompanion(CompanionRespVO target) {
        // List.remove matches by equals, unlike findPositionOf. The breakup group is searched only
        // when the first removal fails, and a full refresh follows because a group may lose its
        // header.
        if (target == null) return;
        if (!nonBreakUps.remove(target)) {
            breakUps.remove(target);
        }
        notifyDataSetChanged();
    }

    /**
     * Reverses the layout: positions between the first header and breakupIndex map to nonBreakUps
     * at position-1, and positions past breakupIndex map to breakUps at position-breakupIndex-1.
     * Headers, the footer and out-of-range positions give null. Example: with 2 non-breakup items,
     * position 5 maps to breakUps index 5-3-1=1.
     */
    private CompanionRespVO getCompanionAt(int position) {
        int breakupIndex = nonBreakUps.isEmpty() ? 0 : nonBreakUps.size() + 1;
        if (position > 0 && position < breakupIndex) {
            return nonBreakUps.get(position - 1);
        } else if (position > breakupIndex) {
            int breakUpsPosition = position - breakupIndex - 1;
            if (breakUpsPosition >= 0 && breakUpsPosition < breakUps.size()) {
                return breakUps.get(breakUpsPosition);
            }
        }
        return null;
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView breakupTV;

        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            breakupTV = itemView.findViewById(R.id.header_title);
        }

        /**
         * Both headers share one layout; only the visibility of the title view differs between
         * them.
         */
        void bind(boolean isHeader1) {
            if (isHeader1) {
                breakupTV.setVisibility(View.GONE);
            } else {
                breakupTV.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(CompanionRespVO item);
    }

    public interface OnInviteClickListener {
        void onInviteClick(CompanionRespVO item);

        void onRekindleClick(CompanionRespVO item);
    }

    public interface OnHomeClickListener {
        void onHomeClick(CompanionRespVO item, Long companionId);
    }

    public interface OnFavorClickListener {
        void onFavorClick(CompanionRespVO item, boolean isFavor);
    }
}
