/*
 * RecyclerView adapter for the grid of one primary and secondary tab pair, with an optional
 * load-more footer placed after the data rows. getItemViewType routes each position to the footer,
 * to a shimmer skeleton (for null, untyped or skeleton items), or to getBusinessViewType.
 * onCreateViewHolder and onBindViewHolder follow the same split and hand business types to
 * overridable hooks. The adapter keeps its own item list and sends a change notification on each
 * public edit. Footer visibility and state are held apart from the data, so the footer sits at
 * position items.size() while shown.
 */
package ai.enjoy.widgets.twoleveltabview;

import ai.enjoy.R;
import ai.enjoy.widgets.pulltorefresh.FooterViewHolder;
import ai.enjoy.widgets.pulltorefresh.ILoadMoreAdapter;
import ai.enjoy.widgets.pulltorefresh.LoadMoreFooterView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter<T extends GridItemData> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements ILoadMoreAdapter {

  /**
   * The footer type is 1, so no ItemType adapter view type may equal 1 or the skeleton value, or
   * onCreateViewHolder would build the wrong holder for it.
   */
  protected static final int VIEW_TYPE_FOOTER = 1;
  protected static final int VIEW_TYPE_ITEM_PLACEHOLDER =
      GridItemData.ItemType.SKELETON.getAdapterViewType();
  protected static final int VIEW_TYPE_BUSINESS_START = 100;

  /**
   * setItems replaces this with a copy of the caller's list, while addItems appends into the
   * current list in place.
   */
  protected List<T> items;
  protected int primaryIndex;
  protected int secondaryIndex;
  protected OnItemClickListener<T> onItemClickListener;
  private OnFooterClickListener onFooterClickListener;

  /**
   * While true, the footer is one extra row at index items.size(), after every data row.
   */
  private boolean showFooter = false;
  private LoadMoreFooterView.State footerState = LoadMoreFooterView.State.IDLE;

  public interface OnItemClickListener<T extends GridItemData> {
    void onItemClick(T item, int position);
  }

  protected static class PlaceholderViewHolder extends RecyclerView.ViewHolder {
    private final ShimmerFrameLayout shimmerFrameLayout;

    public PlaceholderViewHolder(View view) {
      super(view);
      shimmerFrameLayout = view.findViewById(R.id.grid_item_shimmer_container);
    }

    /**
     * Stops the shimmer so that a reused skeleton row doesn't keep animating. The adapter's
     * onViewRecycled calls this.
     */
    void onViewRecycled() {
      if (shimmerFrameLayout != null) {
        shimmerFrameLayout.stopShimmer();
        shimmerFrameLayout.clearAnimation();
      }
    }
  }

  protected class GridViewHolder extends RecyclerView.ViewHolder {
    protected ImageView imageView;
    protected TextView titleView;
    protected TextView subtitleView;

    public GridViewHolder(View view) {
      super(view);

      imageView = view.findViewById(R.id.grid_item_image);
      titleView = view.findViewById(R.id.grid_item_title);
      subtitleView = view.findViewById(R.id.grid_item_subtitle);

      view.setOnClickListener(v -> {
        // The position is read at click time, and an index outside items is ignored, so a row that
        // changed since layout can't reach the listener.
        if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
          int position = getAdapterPosition();
          if (position < items.size()) {
            onItemClickListener.onItemClick(items.get(position), position);
          }
        }
      });
    }

    public void bind(T data) {

      if (titleView != null) {
        titleView.setText(data.getTitle());
      }

      if (subtitleView != null) {
        subtitleView.setText(data.getSubtitle());
      }

      // A null or empty URL skips Glide entirely, and the image view is left as it is.
      if (imageView != null && data.getImageUrl() != null && !data.getImageUrl().isEmpty()) {
        Glide.with(itemView.getContext())
            .load(data.getImageUrl())
            .placeholder(R.drawable.ic_launcher_background)
            .error(R.drawable.ic_launcher_background)
            .into(imageView);
      }
    }


  }

  public GridAdapter(int primaryIndex, int secondaryIndex) {
    this.primaryIndex = primaryIndex;
    this.secondaryIndex = secondaryIndex;
    this.items = new ArrayList<>();
  }

  public void setItems(List<T> items) {
    // Copies the list so that later edits by the caller don't reach the adapter, and null becomes
    // empty. A full refresh is sent because the old and new sizes can differ.
    this.items = items != null ? new ArrayList<>(items) : new ArrayList<>();
    notifyDataSetChanged();
  }

  public void addItems(List<T> newItems) {
    if (newItems != null && !newItems.isEmpty()) {
      // The inserted range starts at the old size: with 10 items, adding 5 gives positions 10 to
      // 14, and a shown footer moves from 10 to 15.
      int startPosition = items.size();
      items.addAll(newItems);
      notifyItemRangeInserted(startPosition, newItems.size());
    }
  }

  public void clearItems() {
    // The size is read before clearing, so the removal covers every old data row. A shown footer
    // stays and moves to position 0.
    int size = items.size();
    items.clear();
    notifyItemRangeRemoved(0, size);
  }

  public void setOnItemClickListener(OnItemClickListener<T> listener) {
    this.onItemClickListener = listener;
  }

  @Override
  public void setOnFooterClickListener(OnFooterClickListener listener) {
    this.onFooterClickListener = listener;
  }

  @Override
  public void setShowFooter(boolean show) {
    // Only a real change notifies. The footer slot is items.size(), for example position 8 after 8
    // items.
    if (this.showFooter != show) {
      this.showFooter = show;
      if (show) {
        notifyItemInserted(items.size());
      } else {
        notifyItemRemoved(items.size());
      }
    }
  }

  @Override
  public void setFooterState(LoadMoreFooterView.State state) {
    if (this.footerState != state) {
      this.footerState = state;
      // While the footer is hidden, the state is still stored, so the footer binds with it once it
      // appears.
      if (showFooter) {
        notifyItemChanged(items.size());
      }
    }
  }

  @Override
  public LoadMoreFooterView.State getFooterState() {
    return footerState;
  }

  @Override
  public int getItemViewType(int position) {
    // The footer check runs first, because items.get(items.size()) would throw.
    if (showFooter && position == items.size()) {
      return VIEW_TYPE_FOOTER;
    }
    T item = items.get(position);
    if (item == null) {
      return VIEW_TYPE_ITEM_PLACEHOLDER;
    }
    GridItemData.ItemType itemType = item.getType();
    if (itemType == null) {
      return VIEW_TYPE_ITEM_PLACEHOLDER;
    }
    if (itemType == GridItemData.ItemType.SKELETON) {
      return VIEW_TYPE_ITEM_PLACEHOLDER;
    }
    return getBusinessViewType(item);
  }

  /**
   * Override to map business items to custom view types. This is reached only with a non-null item
   * whose type is not null and not SKELETON.
   */
  protected int getBusinessViewType(@NonNull T item) {
    return item.getType().getAdapterViewType();
  }

  protected int getDefaultViewType(@NonNull T item) {
    return VIEW_TYPE_ITEM_PLACEHOLDER;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == VIEW_TYPE_FOOTER) {
      LoadMoreFooterView footerView = new LoadMoreFooterView(parent.getContext());
      return new FooterViewHolder(footerView);
    }
    if (viewType == VIEW_TYPE_ITEM_PLACEHOLDER) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.grid_item_skeleton, parent, false);
      return new PlaceholderViewHolder(view);
    }
    return onCreateBusinessViewHolder(parent, viewType);
  }

  /**
   * 创建业务视图持有者（VIEW_TYPE_BUSINESS_START及以上）
   * 
   * 注意：默认实现展示骨架屏。
   * 需自定义布局时直接覆写 onCreateBusinessViewHolder，不要调用 super()。
   * 参照 PlaceholderViewHolder 管理 ShimmerFrameLayout 生命周期；onViewRecycled→onBusinessViewRecycled。
   */
  @NonNull
  protected RecyclerView.ViewHolder onCreateBusinessViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.grid_item_skeleton, parent, false);
    return new PlaceholderViewHolder(view);
  }

  @NonNull
  protected RecyclerView.ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.grid_item_skeleton, parent, false);
    return new PlaceholderViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof FooterViewHolder) {
      ((FooterViewHolder) holder).bind(footerState, onFooterClickListener);
      return;
    }
    // Skeleton rows have no item data to bind.
    if (holder instanceof PlaceholderViewHolder) {
      return;
    }

    // Footer and skeleton holders returned above, so position lies inside items here.
    T item = items.get(position);
    onBindBusinessViewHolder(holder, item, position);
  }

  /** 绑定业务 ViewHolder（Footer 与骨架屏已在基类处理） */
  protected void onBindBusinessViewHolder(RecyclerView.ViewHolder holder, @NonNull T item,
      int position) {
  }

  /** 绑定默认 ViewHolder（空实现） */
  protected void onBindDefaultViewHolder(RecyclerView.ViewHolder holder, @NonNull T item,
      int position) {
  }

  @Override
  public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
    super.onViewRecycled(holder);
    // Skeleton holders stop their shimmer first, and then the business hook runs for every holder,
    // footer and skeleton ones included.
    if (holder instanceof PlaceholderViewHolder) {
      ((PlaceholderViewHolder) holder).onViewRecycled();
    }
    onBusinessViewRecycled(holder);
  }

  /**
   * 回收业务 ViewHolder 时调用（骨架屏已在基类处理，空实现）。
   * 需停止动画/清理图片时重写，参照 PlaceholderViewHolder 停 ShimmerFrameLayout。
   */
  protected void onBusinessViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
  }

  @Override
  public int getItemCount() {
    // Data rows plus one while the footer is shown, for example 12 items give 13.
    return items.size() + (showFooter ? 1 : 0);
  }

  /**
   * 选中预留，默认不做处理并返回 true
   *
   * @param position 选中位置
   * @return 是否由 Adapter 自行完成选中态
   */
  public boolean setSelectedPosition(int position) {
    return true;
  }
  
  /**
   * 更新一级索引
   */
  public void setPrimaryIndex(int primaryIndex) {
    // Only stores the index, and no rows are rebound.
    this.primaryIndex = primaryIndex;
  }
  
  /**
   * 更新二级索引
   */
  public void setSecondaryIndex(int secondaryIndex) {
    this.secondaryIndex = secondaryIndex;
  }
}
