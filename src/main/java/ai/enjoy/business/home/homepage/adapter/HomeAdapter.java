/*
 * Drives one RecyclerView home feed made of three fixed rows and a list below them. The fixed rows
 * are a top hero strip, a tab area that switches between My Places and Me & My Crew, and an
 * adventures header with random and filter controls. Below them come adventure rows of two place
 * cards each, or skeleton rows while loading, then an optional load-more footer. Callers push data
 * through the setters and update methods, which store it in fields and issue the narrowest notify
 * call that fits. Avatar and my-place changes edit the held items in place and rebind with a
 * payload string, so only the affected views refresh. Click events run from the view holders
 * through adapter-side wrappers to whichever listener is set when the click happens, and the
 * attach, detach and recycle hooks start, stop and clear card videos.
 */
package ai.enjoy.business.home.homepage.adapter;

import ai.enjoy.R;
import ai.enjoy.business.home.homepage.vo.FilterOption;
import ai.enjoy.business.home.homepage.vo.HomeCardItemData;
import ai.enjoy.business.home.homepage.vo.MeMyCrewSectionData;
import ai.enjoy.business.home.homepage.vo.MyPlaceSectionData;
import ai.enjoy.business.home.homepage.vo.PlaceAvatarsAndUserIds;
import ai.enjoy.business.home.homepage.vo.PlaceCardItemData;
import ai.enjoy.business.home.homepage.vo.TopHeroCardItemData;
import ai.enjoy.business.home.homepage.widgets.AdventuresFilterView;
import ai.enjoy.business.home.homepage.widgets.HomeItemCardView;
import ai.enjoy.business.home.homepage.widgets.MeAndMyCrewView;
import ai.enjoy.business.home.homepage.widgets.MyPlacesView;
import ai.enjoy.business.home.homepage.widgets.PlaceItemCardView;
import ai.enjoy.business.home.homepage.widgets.TopHeroCardSectionView;
import ai.enjoy.business.home.homepage.widgets.TopHeroCardView;
import ai.enjoy.widgets.AspectRatioFrameLayout;
import ai.enjoy.widgets.IconFontView;
import ai.enjoy.widgets.pulltorefresh.FooterViewHolder;
import ai.enjoy.widgets.pulltorefresh.ILoadMoreAdapter;
import ai.enjoy.widgets.pulltorefresh.LoadMoreFooterView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页RecyclerView的适配器
 * 使用ViewType区分不同模块：
 * - TYPE_TOP_HERO (0): Top Hero模块
 * - TYPE_TAB_CONTENT (1): Tab内容模块（包含TabLayout、My Places、Me&My Crew）
 * - TYPE_ADVENTURES_HEADER (2): Adventures模块的头部（随机按钮和筛选）
 * - TYPE_ADVENTURE_ITEM / TYPE_ADVENTURE_SKELETON: Adventures列表行（每行两个item）或加载骨架
 * - VIEW_TYPE_FOOTER: 加载更多footer
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ILoadMoreAdapter {

    // RecyclerView位置常量：0=Top Hero, 1=Tab Content, 2=Adventures Header, 3+=Adventures Items
    public static final int POSITION_TOP_HERO = 0;
    public static final int POSITION_TAB_CONTENT = 1;
    public static final int POSITION_ADVENTURES_HEADER = 2;
    /**
     * Exactly three single-row sections precede the list, so adventure row n sits at adapter
     * position 3 + n, and every index conversion in this class subtracts or adds this value.
     */
    public static final int POSITION_ADVENTURES_LIST_START = 3;

    /**
     * These strings are passed as notifyItemChanged payloads and compared against the first
     * payload's toString() in the payload-aware bind, so each constant must stay distinct from the
     * others.
     */
    public static final String PAYLOAD_MY_PLACE_AVATAR_UPDATE = "PAYLOAD_MY_PLACE_AVATAR_UPDATE";
    public static final String PAYLOAD_ADVENTURES_AVATAR_UPDATE = "PAYLOAD_ADVENTURES_AVATAR_UPDATE";
    public static final String PAYLOAD_ADVENTURES_MY_PLACE_STATUS_UPDATE = "PAYLOAD_ADVENTURES_MY_PLACE_STATUS_UPDATE";
    /**
     * Minimum number of skeleton rows shown while adventures load, and the value
     * loadingAdventuresRowCount is reset to once real data arrives or the list is cleared.
     */
    public static final int ADVENTURES_SKELETON_ITEM_COUNT = 3;

    /**
     * View type ids are separate from the position constants. The first three happen to share
     * values with positions 0 to 2, but the list rows map to either 3 or 4 depending on the
     * loading flag, and the footer maps to 5 wherever it lands.
     */
    private static final int TYPE_TOP_HERO = 0;
    private static final int TYPE_TAB_CONTENT = 1;
    private static final int TYPE_ADVENTURES_HEADER = 2;
    private static final int TYPE_ADVENTURE_ITEM = 3;
    private static final int TYPE_ADVENTURE_SKELETON = 4;
    private static final int VIEW_TYPE_FOOTER = 5;

    /**
     * Tab indices match the order in which TabContentViewHolder adds its two tabs, so a TabLayout
     * position maps directly to one of these values.
     */
    public static final int TAB_MY_PLACES = 0;
    public static final int TAB_ME_AND_MY_CREW = 1;

    private Context context;
    /**
     * Read on every bind of the tab row to decide which of the two section views is shown, and by
     * the payload bind to decide whether the My Places avatars need refreshing.
     */
    private int currentTab = TAB_MY_PLACES;
    private List<TopHeroCardItemData> topHeroSectionDataList = new ArrayList<>();
    private MyPlaceSectionData myPlaceSectionData;
    private MeMyCrewSectionData meMyCrewSectionData;
    private ArrayList<FilterOption> allFilterOptions; // All filter options
    private ArrayList<FilterOption> otherFilterTags; // Other filter tags
    private FilterOption currentSpinnerFilterOption; // Currently selected option in the category spinner
    private FilterOption currentTagFilterOption; // Currently selected option in the tag selector
    /**
     * Flat list of place cards laid out two per row. Index 2n goes in the left card of row n and
     * 2n + 1 in the right. Never null, because setAdventures replaces null with an empty list.
     */
    private List<PlaceCardItemData> adventures = new ArrayList<>();
    /**
     * While true, every list row is rendered as a skeleton and the row count comes from
     * loadingAdventuresRowCount rather than from the data, although the adventures list itself is
     * kept.
     */
    private boolean isLoadingAdventures = false;
    /**
     * Number of skeleton rows shown while loading. It is fixed when the skeleton is shown, so the
     * list does not shrink under the user during a reload.
     */
    private int loadingAdventuresRowCount = ADVENTURES_SKELETON_ITEM_COUNT;
    private OnTabChangeListener tabChangeListener;
    private MyPlacesView.onMyPlaceActionListener myPlaceActionListener;
    private OnFilterChangeListener filterChangeListener;
    private TopHeroCardSectionView.OnTopHeroActionListener topHeroActionListener;
    private MeAndMyCrewView.onMeAndMyCrewActionListener meAndMyCrewActionListener;
    private onAdventuresActionListener adventuresActionListener;
    private ILoadMoreAdapter.OnFooterClickListener onFooterClickListener;
    /**
     * When true, one extra position is appended after the last list row for the load-more footer.
     */
    private boolean showFooter = false;
    /**
     * Kept even while the footer is hidden, so the footer shows the latest state as soon as it is
     * bound.
     */
    private LoadMoreFooterView.State footerState = LoadMoreFooterView.State.IDLE;

    /**
     * Reports a tab switch made by the user in the tab row, after the adapter has already stored
     * the new tab and rebound the row.
     */
    public interface OnTabChangeListener {
        void onTabChanged(int tabIndex);
    }

    /**
     * Receives the category spinner choice and the tag choice together each time either one
     * changes in the header.
     */
    public interface OnFilterChangeListener {
        void onFilterChanged(FilterOption spinnerOption, FilterOption tagOption);
    }

    /**
     * rowIndex is the list row counted from the first adventure row, not the adapter position.
     * columnIndex is 0 for the left card and 1 for the right, so the item index is rowIndex * 2 +
     * columnIndex.
     */
    public interface onAdventuresActionListener {
        void onAdventureItemClick(PlaceItemCardView view, PlaceCardItemData data, int rowIndex, int columnIndex);

        void onAdventureItemAddClick(PlaceCardItemData data, int rowIndex, int columnIndex);

        void onAdventureItemCreateClick(PlaceCardItemData data, int rowIndex, int columnIndex);

        void onAdventureItemShareClick(PlaceCardItemData data, int rowIndex, int columnIndex);

        void onAdventureRandomClick();
    }

    /**
     * The context is used only to get the LayoutInflater in onCreateViewHolder.
     */
    public HomeAdapter(Context context) {
        this.context = context;
    }

    // 教程引导：获取App Home卡片的View引用（用于教程高亮）
    // 使用WeakReference避免内存泄漏
    private WeakReference<HomeItemCardView> tutorialHomeCardViewRef;
    private WeakReference<PlaceItemCardView> tutorialBarCardViewRef;

    /**
     * Returns null until the tab row has been bound at least once, or after the referenced view
     * has been garbage collected. Callers must null-check the result.
     */
    public HomeItemCardView getTutorialHomeCardView() {
        return tutorialHomeCardViewRef != null ? tutorialHomeCardViewRef.get() : null;
    }

    // 教程引导：获取Bar卡片的View引用（用于教程高亮）
    // 使用WeakReference避免内存泄漏
    public PlaceItemCardView getTutorialBarCardView() {
        return tutorialBarCardViewRef != null ? tutorialBarCardViewRef.get() : null;
    }

    /**
     * The footer check comes first, so when the footer is shown the last position is always the
     * footer even though it falls past the header. All positions after the header share one type,
     * chosen by the loading flag, which is why a loading switch needs a full dataset refresh.
     */
    @Override
    public int getItemViewType(int position) {
        if (showFooter && position == getItemCount() - 1) {
            return VIEW_TYPE_FOOTER;
        }

        if (position == POSITION_TOP_HERO) {
            return TYPE_TOP_HERO;
        } else if (position == POSITION_TAB_CONTENT) {
            return TYPE_TAB_CONTENT;
        } else if (position == POSITION_ADVENTURES_HEADER) {
            return TYPE_ADVENTURES_HEADER;
        } else if (isLoadingAdventures) {
            return TYPE_ADVENTURE_SKELETON;
        } else {
            return TYPE_ADVENTURE_ITEM;
        }
    }

    /**
     * Three fixed rows, then the displayed row count, then the footer. For example, 5 adventures
     * give ceil(5/2) = 3 rows, so the count is 6, or 7 with the footer shown.
     */
    @Override
    public int getItemCount() {
        return POSITION_ADVENTURES_LIST_START + getDisplayedAdventuresRowCount() + (showFooter ? 1 : 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;

        // Each view type inflates its own row layout, and an id outside the six known types throws
        // immediately instead of returning a null holder.
        switch (viewType) {
            case TYPE_TOP_HERO:
                view = inflater.inflate(R.layout.item_homepage_top_hero_section, parent, false);
                return new TopIconsViewHolder(view);
            case TYPE_TAB_CONTENT:
                view = inflater.inflate(R.layout.item_homepage_tab_section, parent, false);
                return new TabContentViewHolder(view);
            case TYPE_ADVENTURES_HEADER:
                view = inflater.inflate(R.layout.item_homepage_adventures_header, parent, false);
                return new AdventuresHeaderViewHolder(view);
            case TYPE_ADVENTURE_ITEM:
                view = inflater.inflate(R.layout.item_homepage_adventure_row, parent, false);
                return new AdventureRowViewHolder(view);
            case TYPE_ADVENTURE_SKELETON:
                view = inflater.inflate(R.layout.item_homepage_adventure_row_skeleton, parent, false);
                return new SkeletonRowViewHolder(view);
            case VIEW_TYPE_FOOTER:
                // The footer view is built in code with the parent's context rather than inflated
                // from a layout.
                LoadMoreFooterView footerView = new LoadMoreFooterView(parent.getContext());
                return new FooterViewHolder(footerView);
            default:
                throw new IllegalArgumentException("Unknown view type: " + viewType);
        }
    }

    /**
     * Handles partial rebinds. An empty payload list means a full bind, and each known payload
     * refreshes only avatars or my-place state on holders of the matching type, then returns.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }

        // Only the first payload is examined. When several notifications are merged into one bind,
        // any later payloads in the list are ignored.
        String payload = payloads.get(0).toString();
        if (PAYLOAD_MY_PLACE_AVATAR_UPDATE.equals(payload)) {
            if (holder instanceof TabContentViewHolder) {
                TabContentViewHolder tabHolder = (TabContentViewHolder) holder;
                tabHolder.updateAvatars(currentTab, myPlaceSectionData);
            }
            return;
        }

        if (PAYLOAD_ADVENTURES_AVATAR_UPDATE.equals(payload)) {
            if (holder instanceof AdventureRowViewHolder) {
                AdventureRowViewHolder rowHolder = (AdventureRowViewHolder) holder;
                // The holder's current binding position is used rather than the position argument.
                // When the holder has no adapter position, the refresh is skipped.
                int rowIndex = rowHolder.getBindingAdapterPosition();
                if (rowIndex == RecyclerView.NO_POSITION) {
                    return;
                }
                // Example: row position 4 gives data row 1, so the left card is item 2 and the
                // right card is item 3. An index past the end of the list yields null, and the
                // holder leaves that card untouched.
                int dataRowIndex = rowIndex - POSITION_ADVENTURES_LIST_START;
                int leftIndex = dataRowIndex * 2;
                int rightIndex = leftIndex + 1;
                PlaceCardItemData leftItem = leftIndex < adventures.size() ? adventures.get(leftIndex) : null;
                PlaceCardItemData rightItem = rightIndex < adventures.size() ? adventures.get(rightIndex) : null;
                rowHolder.updateAvatar(leftItem, rightItem);
            }
            return;
        }

        if (PAYLOAD_ADVENTURES_MY_PLACE_STATUS_UPDATE.equals(payload)) {
            if (holder instanceof AdventureRowViewHolder) {
                AdventureRowViewHolder rowHolder = (AdventureRowViewHolder) holder;
                int rowIndex = rowHolder.getBindingAdapterPosition();
                if (rowIndex == RecyclerView.NO_POSITION) {
                    return;
                }
                int dataRowIndex = rowIndex - POSITION_ADVENTURES_LIST_START;
                int leftIndex = dataRowIndex * 2;
                int rightIndex = leftIndex + 1;
                PlaceCardItemData leftItem = leftIndex < adventures.size() ? adventures.get(leftIndex) : null;
                PlaceCardItemData rightItem = rightIndex < adventures.size() ? adventures.get(rightIndex) : null;
                rowHolder.updateMyPlaceStatus(leftItem, rightItem);
            }
            return;
        }

        // An unknown payload falls back to a full bind, so the row is never left stale.
        onBindViewHolder(holder, position);
    }

    /**
     * Full bind. The view type is recomputed from the position, so the cast for each case relies
     * on getItemViewType returning the same type that created the holder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_TOP_HERO:
                TopIconsViewHolder iconsHolder = (TopIconsViewHolder) holder;
                // The wrapper reads topHeroActionListener when a click happens, not when the row
                // is bound, so a listener set after binding still receives events without a
                // rebind.
                iconsHolder.bind(topHeroSectionDataList, new TopHeroCardSectionView.OnTopHeroActionListener() {

                    @Override
                    public void onItemClick(TopHeroCardView topHeroCardView, TopHeroCardItemData data, int position) {
                        if (topHeroActionListener != null) {
                            topHeroActionListener.onItemClick(topHeroCardView, data, position);
                        }
                    }

                    @Override
                    public void onItemAddClick(TopHeroCardItemData data, int position) {
                        if (topHeroActionListener != null) {
                            topHeroActionListener.onItemAddClick(data, position);
                        }
                    }
                });
                break;
            case TYPE_TAB_CONTENT:
                TabContentViewHolder tabHolder = (TabContentViewHolder) holder;
                // The lambda runs only when the holder detects a real tab change. It stores the
                // new tab without a notify of its own, then explicitly rebinds the tab row so the
                // other section view becomes visible, and finally tells the external listener.
                tabHolder.bind(currentTab, myPlaceSectionData, meMyCrewSectionData,
                        newTabIndex -> {
                            updateCurrentTab(newTabIndex);
                            notifyItemChanged(POSITION_TAB_CONTENT);
                            if (tabChangeListener != null) {
                                tabChangeListener.onTabChanged(newTabIndex);
                            }
                        }, myPlaceActionListener, meAndMyCrewActionListener);
                // 教程引导：获取App Home卡片和Bar卡片的View引用，供TutorialManager使用（使用WeakReference避免内存泄漏）
                tutorialHomeCardViewRef = new WeakReference<>(tabHolder.getTutorialHomeCardView());
                tutorialBarCardViewRef = new WeakReference<>(tabHolder.getTutorialBarCardView());
                break;
            case TYPE_ADVENTURES_HEADER:
                AdventuresHeaderViewHolder headerHolder = (AdventuresHeaderViewHolder) holder;
                // The adapter-level wrapper stores the chosen options before forwarding them. A
                // later rebind of the header, for example after it scrolls back into view,
                // therefore restores the user's selection instead of the last value pushed by
                // setSelectedFilterOptions.
                headerHolder.bind(allFilterOptions, otherFilterTags, currentSpinnerFilterOption, currentTagFilterOption, new OnFilterChangeListener() {
                    @Override
                    public void onFilterChanged(FilterOption spinnerOption, FilterOption tagOption) {
                        currentSpinnerFilterOption = spinnerOption;
                        currentTagFilterOption = tagOption;
                        if (filterChangeListener != null) {
                            filterChangeListener.onFilterChanged(spinnerOption, tagOption);
                        }
                    }
                }, adventuresActionListener);
                break;
            case TYPE_ADVENTURE_ITEM:
                AdventureRowViewHolder rowHolder = (AdventureRowViewHolder) holder;
                // Rows are resolved from the holder's binding position, and binding is skipped
                // entirely when it has none.
                int rowIndex = rowHolder.getBindingAdapterPosition();
                if (rowIndex == RecyclerView.NO_POSITION) {
                    return;
                }
                int dataRowIndex = rowIndex - POSITION_ADVENTURES_LIST_START;
                int leftIndex = dataRowIndex * 2;
                int rightIndex = leftIndex + 1;
                // On an odd-sized list the last row has no right item, so the right card is made
                // invisible in the holder. For example, with 5 items row 2 holds only item 4.
                PlaceCardItemData leftItem = leftIndex < adventures.size() ? adventures.get(leftIndex) : null;
                PlaceCardItemData rightItem = rightIndex < adventures.size() ? adventures.get(rightIndex) : null;
                rowHolder.bind(dataRowIndex, leftItem, rightItem, adventuresActionListener);
                break;
            case TYPE_ADVENTURE_SKELETON:
                SkeletonRowViewHolder skeletonHolder = (SkeletonRowViewHolder) holder;
                // Skeleton rows need only their row index, to alternate the wide and narrow
                // columns in the same way as the real rows.
                int skeletonRowIndex = skeletonHolder.getBindingAdapterPosition();
                if (skeletonRowIndex == RecyclerView.NO_POSITION) {
                    return;
                }
                skeletonHolder.bind(skeletonRowIndex - POSITION_ADVENTURES_LIST_START);
                break;
            // The footer holder is given the current state and the click listener on every full
            // bind.
            case VIEW_TYPE_FOOTER:
                ((FooterViewHolder) holder).bind(footerState, onFooterClickListener);
                break;
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // 当ViewHolder从屏幕移除时，清除之前添加的监听器，防止监听器累积导致回调触发多次
        if (holder instanceof TabContentViewHolder) {
            ((TabContentViewHolder) holder).onViewRecycled();
        } else if (holder instanceof AdventureRowViewHolder) {
            ((AdventureRowViewHolder) holder).clearVideos();
        } else if (holder instanceof AdventuresHeaderViewHolder) {
            ((AdventuresHeaderViewHolder) holder).onViewRecycled();
        }
    }

    /**
     * Videos on adventure cards start only when the row is attached to the window, using whatever
     * URL each card kept from its last bind.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof AdventureRowViewHolder) {
            ((AdventureRowViewHolder) holder).playVisibleVideos();
        }
    }

    /**
     * Stopping on detach keeps off-screen rows from playing. Recycling then clears the videos
     * completely in onViewRecycled.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof AdventureRowViewHolder) {
            ((AdventureRowViewHolder) holder).stopVideos();
        }
    }

    /**
     * 设置Top Hero数据列表
     */
    public void setTopHeroSectionDataList(List<TopHeroCardItemData> dataList) {
        // The list reference itself is kept, not a copy, and updateTopHeroAvatars later edits the
        // items inside it in place.
        this.topHeroSectionDataList = dataList;
        notifyItemChanged(POSITION_TOP_HERO);
    }

    /**
     * 设置当前选中的Tab
     */
    public void setCurrentTab(int tabIndex) {
        // No notify is issued when the tab is already current, which avoids a redundant rebind of
        // the tab row.
        if (this.currentTab != tabIndex) {
            this.currentTab = tabIndex;
            notifyItemChanged(POSITION_TAB_CONTENT);
        }
    }

    /**
     * 更新当前选中的Tab，不触发界面更新（用于内部回调）
     */
    private void updateCurrentTab(int tabIndex) {
        // Used from the holder's tab callback, which issues its own notify right after, so it must
        // not notify here as well.
        this.currentTab = tabIndex;
    }

    /**
     * 设置My Place数据
     */
    public void setMyPlaceSectionData(MyPlaceSectionData data) {
        this.myPlaceSectionData = data;
        // Data for the hidden tab is stored without a rebind, and is picked up when a tab switch
        // triggers notifyItemChanged on the tab row.
        if (currentTab == TAB_MY_PLACES) {
            notifyItemChanged(POSITION_TAB_CONTENT);
        }
    }

    /**
     * 设置Me & Crew数据
     */
    public void setMeMyCrewSectionData(MeMyCrewSectionData data) {
        this.meMyCrewSectionData = data;
        // Same rule as for My Places: only the visible tab triggers a rebind.
        if (currentTab == TAB_ME_AND_MY_CREW) {
            notifyItemChanged(POSITION_TAB_CONTENT);
        }
    }

    /**
     * 设置筛选选项
     *
     * @param filterOptions        All filter options
     * @param rawPlaceFeatureEnums Other filter tags
     */
    public void setFilterOptions(
            ArrayList<FilterOption> filterOptions, ArrayList<FilterOption> rawPlaceFeatureEnums) {
        // Only the header row is rebound. The current selections are left as they were and are
        // reapplied by the header bind.
        this.allFilterOptions = filterOptions;
        this.otherFilterTags = rawPlaceFeatureEnums;
        notifyItemChanged(POSITION_ADVENTURES_HEADER);
    }

    /**
     * 设置当前选中的筛选选项
     *
     * @param spinnerOption 选中的分类选项（显示在Spinner中）
     * @param tagOption 选中的标签选项
     */
    public void setSelectedFilterOptions(FilterOption spinnerOption, FilterOption tagOption) {
        // Stores both selections and rebinds the header. The header applies them before attaching
        // its listener, so this does not echo back through filterChangeListener.
        this.currentSpinnerFilterOption = spinnerOption;
        this.currentTagFilterOption = tagOption;
        // 更新UI
        notifyItemChanged(POSITION_ADVENTURES_HEADER);
    }

    /**
     * 设置Adventures列表数据
     */
    public void setAdventures(List<PlaceCardItemData> data) {
        // The old row count is taken from the data before the swap, not from the displayed count,
        // because when a skeleton was showing the whole list is refreshed anyway.
        int oldRowCount = getAdventuresRowCount();
        this.adventures = data != null ? data : new ArrayList<>();
        boolean wasLoading = isLoadingAdventures;
        isLoadingAdventures = false;
        loadingAdventuresRowCount = ADVENTURES_SKELETON_ITEM_COUNT;
        int newRowCount = getAdventuresRowCount();
        // Leaving the skeleton changes both the row count and the view type of every list row, so
        // range notifications cannot describe the change and a full refresh is used instead.
        if (wasLoading) {
            notifyDataSetChanged();
        } else {
            // Rows present both before and after are rebound, then the difference is inserted or
            // removed at the tail. Example: 3 old rows and 2 new rows mark rows at positions 3 to
            // 4 as changed and remove 1 row at position 5.
            int commonRowCount = Math.min(oldRowCount, newRowCount);
            if (commonRowCount > 0) {
                notifyItemRangeChanged(POSITION_ADVENTURES_LIST_START, commonRowCount);
            }
            if (newRowCount > oldRowCount) {
                notifyItemRangeInserted(POSITION_ADVENTURES_LIST_START + oldRowCount, newRowCount - oldRowCount);
            } else if (newRowCount < oldRowCount) {
                notifyItemRangeRemoved(POSITION_ADVENTURES_LIST_START + newRowCount, oldRowCount - newRowCount);
            }
        }
    }

    /**
     * 追加Adventures列表数据（用于load more）
     */
    public void addAdventures(List<PlaceCardItemData> data) {
        // Null or empty input is a no-op, so the loading flag is not cleared in that case.
        if (data == null || data.isEmpty()) {
            return;
        }
        int oldItemCount = adventures.size();
        int oldRowCount = getAdventuresRowCount();
        // The new items are appended to the same list object that setAdventures stored.
        adventures.addAll(data);
        boolean wasLoading = isLoadingAdventures;
        isLoadingAdventures = false;
        // Unlike setAdventures, this path does not reset loadingAdventuresRowCount. It is reset
        // only by setAdventures, clearAdventures or the next skeleton call.
        if (wasLoading) {
            // Skeleton rows were on screen, so every list row changes view type and count.
            notifyDataSetChanged();
            return;
        }
        int newRowCount = getAdventuresRowCount();
        // Example: 5 old items (3 rows) plus 4 new items make 9 items (5 rows), so 2 rows are
        // inserted starting at position 6.
        int addedRowCount = newRowCount - oldRowCount;
        if (addedRowCount > 0) {
            notifyItemRangeInserted(POSITION_ADVENTURES_LIST_START + oldRowCount, addedRowCount);
        }
        // 原来的最后一行只有一个item时，它现在被补满，需要刷新
        if (oldItemCount % 2 == 1 && data.size() > 0) {
            // With an odd old count, the old last row had an empty right card that now holds the
            // first new item. For the 5-item example, that row is at position 3 + 3 - 1 = 5 and is
            // rebound.
            notifyItemChanged(POSITION_ADVENTURES_LIST_START + oldRowCount - 1);
        }
    }

    public void clearAdventures() {
        // The displayed count is used so that skeleton rows are removed too when the list is
        // cleared during loading.
        int oldRowCount = getDisplayedAdventuresRowCount();
        adventures.clear();
        isLoadingAdventures = false;
        loadingAdventuresRowCount = ADVENTURES_SKELETON_ITEM_COUNT;
        if (oldRowCount > 0) {
            notifyItemRangeRemoved(POSITION_ADVENTURES_LIST_START, oldRowCount);
        }
    }

    /**
     * 更新Top Hero的avatars数据
     *
     * @param avatarsAndUserIdsList 服务器返回的place avatars和user IDs列表
     */
    public void updateTopHeroAvatars(List<PlaceAvatarsAndUserIds> avatarsAndUserIdsList) {
        // Each top hero item is matched against the server list by its id compared to the entry's
        // locationId. Items with a null id or no match keep their current avatars.
        if (topHeroSectionDataList == null) {
            return;
        }
        // 遍历topHeroSectionDataList中的每个TopHeroCardItemData
        for (TopHeroCardItemData topHeroItem : topHeroSectionDataList) {
            // Null items and items without an id are skipped rather than matched.
            if (topHeroItem == null || topHeroItem.getId() == null) {
                continue;
            }
            // 只根据locationId匹配
            PlaceAvatarsAndUserIds matchedItem = findPlaceAvatarsAndUserIdsByLocationId(topHeroItem.getId(), avatarsAndUserIdsList);
            if (matchedItem != null) {
                topHeroItem.setUserIds(matchedItem.getUserIds());
                topHeroItem.setAvatarUrls(matchedItem.getAvatarUrls());
            }
        }
        // 刷新整个Top Hero区域
        notifyItemChanged(POSITION_TOP_HERO);
    }

    /**
     * 更新My Place的avatars数据
     *
     * @param avatarsAndUserIdsList 服务器返回的place avatars和user IDs列表
     */
    public void updateMyPlaceAvatars(List<PlaceAvatarsAndUserIds> avatarsAndUserIdsList) {
        // My Place cards are matched by userLocationId, not locationId. The shops card, the bar
        // card, every home and every my-adventure item are each updated in place.
        if (myPlaceSectionData == null) {
            return;
        }
        // 更新Shops数据
        if (myPlaceSectionData.getShopsData() != null && myPlaceSectionData.getShopsData().getUserLocationId() != null) {
            PlaceAvatarsAndUserIds matchedItem = findPlaceAvatarsAndUserIdsByUserLocationId(
                    myPlaceSectionData.getShopsData().getUserLocationId(), avatarsAndUserIdsList);
            if (matchedItem != null) {
                myPlaceSectionData.getShopsData().setUserIds(matchedItem.getUserIds());
                myPlaceSectionData.getShopsData().setAvatarUrls(matchedItem.getAvatarUrls());
            }
        }
        // 更新Bar数据
        if (myPlaceSectionData.getBarData() != null && myPlaceSectionData.getBarData().getUserLocationId() != null) {
            PlaceAvatarsAndUserIds matchedItem = findPlaceAvatarsAndUserIdsByUserLocationId(
                    myPlaceSectionData.getBarData().getUserLocationId(), avatarsAndUserIdsList);
            if (matchedItem != null) {
                myPlaceSectionData.getBarData().setUserIds(matchedItem.getUserIds());
                myPlaceSectionData.getBarData().setAvatarUrls(matchedItem.getAvatarUrls());
            }
        }
        // 更新My Home数据
        if (myPlaceSectionData.getMyHomeDataList() != null) {
            for (HomeCardItemData homeData : myPlaceSectionData.getMyHomeDataList()) {
                if (homeData != null && homeData.getUserLocationId() != null) {
                    PlaceAvatarsAndUserIds matchedItem = findPlaceAvatarsAndUserIdsByUserLocationId(
                            homeData.getUserLocationId(), avatarsAndUserIdsList);
                    if (matchedItem != null) {
                        homeData.setUserIds(matchedItem.getUserIds());
                        homeData.setAvatarUrls(matchedItem.getAvatarUrls());
                        // Pet ids are copied only for home cards. The shops, bar and adventure
                        // cards receive user ids and avatar URLs only.
                        homeData.setPetIds(matchedItem.getPetIds());
                    }
                }
            }
        }
        // 更新My Adventures数据
        if (myPlaceSectionData.getMyAdventuresDataList() != null) {
            for (PlaceCardItemData adventureData : myPlaceSectionData.getMyAdventuresDataList()) {
                if (adventureData != null && adventureData.getUserLocationId() != null) {
                    PlaceAvatarsAndUserIds matchedItem = findPlaceAvatarsAndUserIdsByUserLocationId(
                            adventureData.getUserLocationId(), avatarsAndUserIdsList);
                    if (matchedItem != null) {
                        adventureData.setUserIds(matchedItem.getUserIds());
                        adventureData.setAvatarUrls(matchedItem.getAvatarUrls());
                    }
                }
            }
        }
        // 刷新My Place区域（只更新tab内容，使用payload只更新头像，避免影响Adventures）
        notifyItemChanged(POSITION_TAB_CONTENT, PAYLOAD_MY_PLACE_AVATAR_UPDATE);
    }

    /**
     * 检查Bar卡片的avatarUrls是否为空
     * 没有My Place数据或Bar数据时返回false
     */
    public boolean isBarAvatarsEmpty() {
        // Returns false when there is no My Place data or no bar card, and true only when a bar
        // card exists whose avatar list is null or empty.
        if (myPlaceSectionData == null || myPlaceSectionData.getBarData() == null) {
            return false;
        }
        List<String> avatarUrls = myPlaceSectionData.getBarData().getAvatarUrls();
        return avatarUrls == null || avatarUrls.isEmpty();
    }

    /**
     * 更新Adventures Nearby的avatars数据
     *
     * @param avatarsAndUserIdsList 服务器返回的place avatars和user IDs列表
     * @param forceUpdate           是否强制更新所有item（true：更新所有item；false：只更新userIds为空的item）
     */
    public void updateAdventuresAvatars(List<PlaceAvatarsAndUserIds> avatarsAndUserIdsList, boolean forceUpdate) {
        if (adventures == null) {
            return;
        }
        // 遍历adventures列表，根据forceUpdate参数决定更新范围
        for (PlaceCardItemData adventureItem : adventures) {
            // Items without a locationId cannot be matched and are skipped. With forceUpdate
            // false, items that already have user ids are left alone, so existing avatars are not
            // overwritten.
            if (adventureItem == null || adventureItem.getLocationId() == null) {
                continue;
            }
            // 如果是强制更新，更新所有item；否则只更新userIds为空的item
            boolean shouldUpdate = forceUpdate ||
                    (adventureItem.getUserIds() == null || adventureItem.getUserIds().isEmpty());
            if (shouldUpdate) {
                PlaceAvatarsAndUserIds matchedItem = findPlaceAvatarsAndUserIdsByLocationId(adventureItem.getLocationId(), avatarsAndUserIdsList);
                if (matchedItem != null) {
                    // 只更新avatars和userIds，不影响其他数据
                    adventureItem.setUserIds(matchedItem.getUserIds());
                    adventureItem.setAvatarUrls(matchedItem.getAvatarUrls());
                }
            }
        }
        // 刷新Adventures区域（Adventures显示为两列，要考虑到每两个adventures对应一行）
        int rowCount = getAdventuresRowCount();
        // Every data row is marked with the avatar payload, and each holder re-reads its two
        // items. Example: 7 items give 4 rows, covering positions 3 to 6.
        notifyItemRangeChanged(POSITION_ADVENTURES_LIST_START, rowCount, PAYLOAD_ADVENTURES_AVATAR_UPDATE);
    }

    /**
     * Linear search that returns the first entry whose userLocationId equals the given id, or null
     * for a null id, a null or empty list, or no match.
     */
    private PlaceAvatarsAndUserIds findPlaceAvatarsAndUserIdsByUserLocationId(Long userLocationId, List<PlaceAvatarsAndUserIds> list) {
        if (userLocationId == null || list == null || list.isEmpty()) {
            return null;
        }
        for (PlaceAvatarsAndUserIds item : list) {
            if (userLocationId.equals(item.getUserLocationId())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Same first-match search, keyed by locationId. It serves the top hero and adventure list
     * updates.
     */
    private PlaceAvatarsAndUserIds findPlaceAvatarsAndUserIdsByLocationId(Long locationId, List<PlaceAvatarsAndUserIds> list) {
        if (locationId == null || list == null || list.isEmpty()) {
            return null;
        }
        for (PlaceAvatarsAndUserIds item : list) {
            if (locationId.equals(item.getLocationId())) {
                return item;
            }
        }
        return null;
    }

    /**
     * 显示二级列表加载骨架占位，不清空已有真实数据
     */
    public void showAdventuresLoadingSkeleton() {
        // The real data stays in place during loading. The skeleton covers at least
        // ADVENTURES_SKELETON_ITEM_COUNT rows, or as many rows as are currently shown if that is
        // more.
        int oldRowCount = getDisplayedAdventuresRowCount();
        // Example: 5 rows on screen keep 5 skeleton rows, while 1 row on screen grows to 3
        // skeleton rows.
        loadingAdventuresRowCount = Math.max(ADVENTURES_SKELETON_ITEM_COUNT, oldRowCount);
        isLoadingAdventures = true;
        // Every list row changes view type at once, so a full refresh is issued.
        notifyDataSetChanged();
    }

    /**
     * 计算Adventures总行数
     * 每两个adventures对应一行
     */
    private int getAdventuresRowCount() {
        // Rounds up so that a lone last item still gets a row. For example, 0 items give 0 rows, 1
        // gives 1, 4 give 2 and 5 give 3.
        return (int) Math.ceil(adventures.size() / 2.0);
    }

    private int getDisplayedAdventuresRowCount() {
        // The single source of the list row count for getItemCount. It switches to the skeleton
        // count while loading.
        return isLoadingAdventures ? loadingAdventuresRowCount : getAdventuresRowCount();
    }

    /**
     * Holds the top hero section view and passes it the full data list and the adapter's wrapper
     * listener on each bind.
     */
    static class TopIconsViewHolder extends RecyclerView.ViewHolder {
        private TopHeroCardSectionView topHeroCardSectionView;

        public TopIconsViewHolder(@NonNull View itemView) {
            super(itemView);
            topHeroCardSectionView = itemView.findViewById(R.id.topIconsView);
        }

        public void bind(List<TopHeroCardItemData> dataList, TopHeroCardSectionView.OnTopHeroActionListener listener) {
            topHeroCardSectionView.setData(dataList);
            topHeroCardSectionView.setOnTopHeroActionListener(listener);
        }
    }

    /**
     * Hosts the TabLayout and both section views in one row. It shows the view for the current
     * tab, reports user tab changes, and exposes the tutorial card views found in the My Places
     * view.
     */
    static class TabContentViewHolder extends RecyclerView.ViewHolder {
        private TabLayout tabLayout;
        private MyPlacesView myPlacesView;
        private MeAndMyCrewView meAndMyCrewView;

        // 记录当前绑定的tab索引，用于防止重复触发回调
        private int boundTab = -1;
        // 教程引导：存储App Home卡片和Bar卡片的View引用
        private HomeItemCardView tutorialHomeCardView;
        private PlaceItemCardView tutorialBarCardView;

        public TabContentViewHolder(@NonNull View itemView) {
            super(itemView);
            tabLayout = itemView.findViewById(R.id.home_tab_layout);
            myPlacesView = itemView.findViewById(R.id.myPlacesView);
            meAndMyCrewView = itemView.findViewById(R.id.meAndMyCrewView);

            // 添加My Place和Me & My Crew两个tab
            tabLayout.addTab(tabLayout.newTab().setText(tabLayout.getContext().getString(R.string.my_place)));
            // Two tabs are added once, when the holder is created, in the same order as
            // TAB_MY_PLACES and TAB_ME_AND_MY_CREW.
            tabLayout.addTab(tabLayout.newTab().setText(tabLayout.getContext().getString(R.string.me_and_my_crew)));
        }

        /**
         * boundTab is updated first, so the tab.select() below does not trigger a callback. Any
         * listener still attached from an earlier bind compares against this same field and sees
         * no change.
         */
        public void bind(int currentTab, MyPlaceSectionData myPlaceData, MeMyCrewSectionData meMyCrewData,
                         TabChangeCallback callback, MyPlacesView.onMyPlaceActionListener placeActionListener, MeAndMyCrewView.onMeAndMyCrewActionListener meAndMyCrewActionListener) {
            // 更新当前绑定的tab
            this.boundTab = currentTab;

            // 设置选中的tab
            int tabIndex = currentTab == 0 ? 0 : 1;
            // Any value other than 0 selects the second tab.
            TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
            // Selecting only when the tab is not already selected avoids a redundant selection
            // event.
            if (tab != null && !tab.isSelected()) {
                tab.select();
            }

            // Only the section for the current tab receives data. The other section keeps whatever
            // it was last given.
            if (myPlaceData != null && currentTab == 0) {
                myPlacesView.setShopsData(myPlaceData.getShopsData());
                myPlacesView.setBareData(myPlaceData.getBarData());
                myPlacesView.setMyHomeData(myPlaceData.getMyHomeDataList());
                myPlacesView.setMyAdventuresData(myPlaceData.getMyAdventuresDataList());
            }
            if (meMyCrewData != null && currentTab == 1) {
                meAndMyCrewView.setMyOwnAvatarData(meMyCrewData.getMyOwnAvatarData());
                meAndMyCrewView.setCreatedCharactersData(meMyCrewData.getCreatedCharactersDataList());
                meAndMyCrewView.setMyCrewData(meMyCrewData.getMyCrewDataList());
            }

            // 根据当前tab显示对应的view
            myPlacesView.setVisibility(myPlaceData != null && currentTab == 0   ? View.VISIBLE : View.GONE);
            // If the current tab's data is still null, both views are GONE, leaving only the tab
            // strip visible.
            meAndMyCrewView.setVisibility(meMyCrewData != null && currentTab == 1 ? View.VISIBLE : View.GONE);

            // 设置监听器
            myPlacesView.setOnMyPlaceActionListener(placeActionListener);
            // The action listeners are set again on every bind, so the section views always refer
            // to the adapter's current listeners.
            meAndMyCrewView.setOnMeAndMyCrewActionListener(meAndMyCrewActionListener);

            // 先清除之前的监听器，避免重复添加
            tabLayout.clearOnTabSelectedListeners();

            // 使用OnTabSelectedListener监听tab选择事件
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab selectedTab) {
                    // The TabLayout position is mapped back to the adapter's tab constants.
                    // Position 0 is My Places, and any other position is Me & My Crew.
                    int tabIndex = selectedTab.getPosition();
                    int newTab = tabIndex == 0 ? TAB_MY_PLACES : TAB_ME_AND_MY_CREW;

                    // 只有当tab真正改变时才触发回调（使用boundTab比较，防止重复触发）
                    if (boundTab != newTab) {
                        // boundTab is updated before the callback runs, so the rebind the callback
                        // triggers, and any repeated selection event, sees no change and does not
                        // fire again.
                        boundTab = newTab;  // 更新tracked tab
                        if (callback != null) {
                            callback.onTabChanged(newTab);
                        }
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    // 不需要处理
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // 不需要处理
                }
            });

            // 教程引导：获取App Home卡片和Bar卡片的View引用，供TutorialManager使用
            tutorialHomeCardView = myPlacesView.getTutorialHomeCardView();
            // Read after the section data has been set, so the references reflect the cards of the
            // current bind. The adapter wraps them in weak references right after.
            tutorialBarCardView = myPlacesView.getTutorialBarCardView();
        }

        /**
         * Used by the avatar payload: it refreshes avatars only while the My Places tab is shown
         * and its data exists. Otherwise nothing happens, and the next full bind shows the new
         * data.
         */
        public void updateAvatars(int currentTab, MyPlaceSectionData myPlaceData) {
            if (currentTab == 0 && myPlaceData != null) {
                myPlacesView.updateAvatarData(myPlaceData);
            }
        }

        // 教程引导：获取App Home卡片的View引用，供TutorialManager使用
        public HomeItemCardView getTutorialHomeCardView() {
            return tutorialHomeCardView;
        }

        // 教程引导：获取Bar卡片的View引用，供TutorialManager使用
        public PlaceItemCardView getTutorialBarCardView() {
            return tutorialBarCardView;
        }

        /**
         * Called only with TAB_MY_PLACES or TAB_ME_AND_MY_CREW, after the holder's tracked tab has
         * already been updated.
         */
        interface TabChangeCallback {
            void onTabChanged(int newTab);
        }

        /**
         * Removing the tab listener on recycle prevents a reused holder from firing callbacks
         * captured from its earlier bind.
         */
        public void onViewRecycled() {
            // 清除OnTabSelectedListener，防止监听器累积
            tabLayout.clearOnTabSelectedListeners();
        }
    }

    /**
     * Binds the random-adventure button and the filter view. The random click is forwarded to the
     * adventures listener.
     */
    static class AdventuresHeaderViewHolder extends RecyclerView.ViewHolder {
        private IconFontView randomAdventure;
        private AdventuresFilterView filterView;

        public AdventuresHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            randomAdventure = itemView.findViewById(R.id.random_adventure);
            filterView = itemView.findViewById(R.id.filterView);
        }

        /**
         * The order matters: the old listener is removed, then options and selection are applied,
         * and only then is the new listener attached. Programmatic selection therefore never
         * reaches the adapter as if the user had changed the filter.
         */
        public void bind(ArrayList<FilterOption> allFilterOptions, ArrayList<FilterOption> otherFilterTags, FilterOption currentSpinnerFilterOption, FilterOption currentTagFilterOption, OnFilterChangeListener listener, onAdventuresActionListener adventuresActionListener) {
            // 移除旧的listener，防止重复触发回调
            filterView.setOnFilterChangeListener(null);
            
            // A fresh click listener replaces the previous one on each bind, so no clicks pile up.
            randomAdventure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adventuresActionListener != null) {
                        adventuresActionListener.onAdventureRandomClick();
                    }
                }
            });
            // Set filter options
            filterView.setFilterOptions(allFilterOptions, otherFilterTags);
            
            // Set selected options before setting listener to avoid triggering callback during initialization
            filterView.setCurrentSelection(currentSpinnerFilterOption, currentTagFilterOption);
            
            // Set listener after setting selected options
            filterView.setOnFilterChangeListener(new AdventuresFilterView.OnFilterChangeListener() {
                @Override
                public void onFilterChanged(FilterOption spinnerOption, FilterOption tagOption) {
                    // HomeAdapter will handle the selection logic, just forward the callback
                    if (listener != null) {
                        listener.onFilterChanged(spinnerOption, tagOption);
                    }
                }
            });
        }

        /**
         * Detaching the filter listener on recycle keeps a reused header from forwarding to a
         * stale wrapper.
         */
        public void onViewRecycled() {
            // 清除listener，防止监听器累积
            filterView.setOnFilterChangeListener(null);
        }
    }

    /**
     * Skeleton row that copies the wide and narrow column layout of the real rows, so the list
     * does not shift when data replaces the skeleton.
     */
    static class SkeletonRowViewHolder extends RecyclerView.ViewHolder {
        private AspectRatioFrameLayout leftSkeleton;
        private AspectRatioFrameLayout rightSkeleton;
        private LinearLayout.LayoutParams leftParams;
        private LinearLayout.LayoutParams rightParams;

        public SkeletonRowViewHolder(@NonNull View itemView) {
            super(itemView);
            LinearLayout row = (LinearLayout) itemView;
            // The row root must be a LinearLayout whose first two children are aspect-ratio
            // frames. With fewer children the params stay null and bind does nothing.
            if (row.getChildCount() >= 2) {
                leftSkeleton = (AspectRatioFrameLayout) row.getChildAt(0);
                rightSkeleton = (AspectRatioFrameLayout) row.getChildAt(1);
                leftParams = (LinearLayout.LayoutParams) leftSkeleton.getLayoutParams();
                rightParams = (LinearLayout.LayoutParams) rightSkeleton.getLayoutParams();
            }
        }

        /**
         * rowIndex counts list rows from 0, and the same alternation as
         * AdventureRowViewHolder.bind keeps each skeleton matched to the real row it stands for.
         */
        public void bind(int rowIndex) {
            if (leftParams == null || rightParams == null) {
                return;
            }
            // Even rows put the wide cell on the left and odd rows put it on the right. Each
            // cell's layout weight is its width ratio value, and its aspect ratio is that width
            // divided by the height from resources.
            if (rowIndex % 2 == 0) {
                leftParams.weight = leftSkeleton.getContext().getResources().getInteger(R.integer.homepage_wide_item_aspect_ratio_width);
                rightParams.weight = rightSkeleton.getContext().getResources().getInteger(R.integer.homepage_narrow_item_aspect_ratio_width);
                leftSkeleton.setAspectRatio((float) leftSkeleton.getContext().getResources().getInteger(R.integer.homepage_wide_item_aspect_ratio_width)
                        / leftSkeleton.getContext().getResources().getInteger(R.integer.homepage_wide_item_aspect_ratio_height));
                rightSkeleton.setAspectRatio((float) rightSkeleton.getContext().getResources().getInteger(R.integer.homepage_narrow_item_aspect_ratio_width)
                        / rightSkeleton.getContext().getResources().getInteger(R.integer.homepage_narrow_item_aspect_ratio_height));
            } else {
                leftParams.weight = leftSkeleton.getContext().getResources().getInteger(R.integer.homepage_narrow_item_aspect_ratio_width);
                rightParams.weight = rightSkeleton.getContext().getResources().getInteger(R.integer.homepage_wide_item_aspect_ratio_width);
                leftSkeleton.setAspectRatio((float) leftSkeleton.getContext().getResources().getInteger(R.integer.homepage_narrow_item_aspect_ratio_width)
                        / leftSkeleton.getContext().getResources().getInteger(R.integer.homepage_narrow_item_aspect_ratio_height));
                rightSkeleton.setAspectRatio((float) rightSkeleton.getContext().getResources().getInteger(R.integer.homepage_wide_item_aspect_ratio_width)
                        / rightSkeleton.getContext().getResources().getInteger(R.integer.homepage_wide_item_aspect_ratio_height));
            }
            // The params are reapplied after their weights change, so a recycled row takes the
            // layout of its new index.
            leftSkeleton.setLayoutParams(leftParams);
            rightSkeleton.setLayoutParams(rightParams);
        }
    }

    /**
     * One list row of two place cards. It sets the alternating column widths, binds or hides each
     * card, routes card actions with their row and column, and controls card videos.
     */
    static class AdventureRowViewHolder extends RecyclerView.ViewHolder {
        private PlaceItemCardView leftItemView;
        private PlaceItemCardView rightItemView;
        //用于控制宽度比例
        private LinearLayout.LayoutParams leftParams;
        private LinearLayout.LayoutParams rightParams;

        public AdventureRowViewHolder(@NonNull View itemView) {
            super(itemView);
            leftItemView = itemView.findViewById(R.id.adventure_item_left);
            rightItemView = itemView.findViewById(R.id.adventure_item_right);
            // 在构造函数中获取LayoutParams，避免重复 cast
            leftParams = (LinearLayout.LayoutParams) leftItemView.getLayoutParams();
            // The params are cast once here and their weights changed on each bind, which requires
            // both cards to sit directly in a LinearLayout.
            rightParams = (LinearLayout.LayoutParams) rightItemView.getLayoutParams();
        }

        /**
         * 绑定数据到ViewHolder
         *
         * @param index        二级列表中的item在一级列表的的row索引
         * @param leftItem     左侧item的数据（可能为null）
         * @param rightItem    右侧item的数据（可能为null）
         * @param actionListener 操作监听器
         */
        public void bind(int index, PlaceCardItemData leftItem, PlaceCardItemData rightItem, onAdventuresActionListener actionListener) {
            // 用于控制宽度比例
            if (index % 2 == 0) { // 左边变宽
                // Row 0 is wide on the left, row 1 wide on the right, row 2 wide on the left
                // again, and so on. The weights and aspect ratios come from integer resources.
                leftParams.weight = leftItemView.getContext().getResources().getInteger(R.integer.homepage_wide_item_aspect_ratio_width);
                rightParams.weight = rightItemView.getContext().getResources().getInteger(R.integer.homepage_narrow_item_aspect_ratio_width);
                leftItemView.setAspectRatio((float) leftItemView.getContext().getResources().getInteger(R.integer.homepage_wide_item_aspect_ratio_width) / leftItemView.getContext().getResources().getInteger(R.integer.homepage_wide_item_aspect_ratio_height));
                rightItemView.setAspectRatio((float) rightItemView.getContext().getResources().getInteger(R.integer.homepage_narrow_item_aspect_ratio_width) / rightItemView.getContext().getResources().getInteger(R.integer.homepage_narrow_item_aspect_ratio_height));
            } else { // 右边变宽
                leftParams.weight = leftItemView.getContext().getResources().getInteger(R.integer.homepage_narrow_item_aspect_ratio_width);
                rightParams.weight = rightItemView.getContext().getResources().getInteger(R.integer.homepage_wide_item_aspect_ratio_width);
                leftItemView.setAspectRatio((float) leftItemView.getContext().getResources().getInteger(R.integer.homepage_narrow_item_aspect_ratio_width) / leftItemView.getContext().getResources().getInteger(R.integer.homepage_narrow_item_aspect_ratio_height));
                rightItemView.setAspectRatio((float) rightItemView.getContext().getResources().getInteger(R.integer.homepage_wide_item_aspect_ratio_width) / rightItemView.getContext().getResources().getInteger(R.integer.homepage_wide_item_aspect_ratio_height));
            }
            // Setting the layout params again makes the weight change take effect on a recycled
            // row.
            leftItemView.setLayoutParams(leftParams);
            rightItemView.setLayoutParams(rightParams);
            // 绑定左侧item
            if (leftItem != null) {
                leftItemView.setVisibility(View.VISIBLE);
                // The anonymous listener captures this row's item and index, so every action
                // reports the data shown when the row was bound. Column 0 identifies the left
                // card.
                leftItemView.setOnPlaceCardActionListener(new PlaceItemCardView.onPlaceCardActionListener() {
                    @Override
                    public void onItemClick(PlaceItemCardView placeItemCardView) {
                        if (actionListener != null) {
                            actionListener.onAdventureItemClick(placeItemCardView, leftItem, index, 0);
                        }
                    }

                    @Override
                    public void onAddClick() {
                        if (actionListener != null) {
                            actionListener.onAdventureItemAddClick(leftItem, index, 0);
                        }
                    }

                    @Override
                    public void onCreateClick() {
                        if (actionListener != null) {
                            actionListener.onAdventureItemCreateClick(leftItem, index, 0);
                        }
                    }

                    @Override
                    public void onShareClick() {
                        if (actionListener != null) {
                            actionListener.onAdventureItemShareClick(leftItem, index, 0);
                        }
                    }
                });
                leftItemView.bind(leftItem);
            } else {
                // A missing item clears the listener and makes the card INVISIBLE rather than
                // GONE, so the lone left card keeps its column width.
                leftItemView.setOnPlaceCardActionListener(null);
                leftItemView.setVisibility(View.INVISIBLE);
            }

            // 绑定右侧item
            if (rightItem != null) {
                rightItemView.setVisibility(View.VISIBLE);
                rightItemView.setOnPlaceCardActionListener(new PlaceItemCardView.onPlaceCardActionListener() {
                    @Override
                    public void onItemClick(PlaceItemCardView placeItemCardView) {
                        if (actionListener != null) {
                            actionListener.onAdventureItemClick(placeItemCardView, rightItem, index, 1);
                        }
                    }

                    @Override
                    public void onAddClick() {
                        if (actionListener != null) {
                            actionListener.onAdventureItemAddClick(rightItem, index, 1);
                        }
                    }

                    @Override
                    public void onCreateClick() {
                        if (actionListener != null) {
                            actionListener.onAdventureItemCreateClick(rightItem, index, 1);
                        }
                    }

                    @Override
                    public void onShareClick() {
                        if (actionListener != null) {
                            actionListener.onAdventureItemShareClick(rightItem, index, 1);
                        }
                    }
                });
                rightItemView.bind(rightItem);
            } else {
                rightItemView.setOnPlaceCardActionListener(null);
                rightItemView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Payload path: only the avatar images are refreshed, and a null side such as the empty
         * right card of an odd last row is left untouched.
         */
        public void updateAvatar(PlaceCardItemData leftItem, PlaceCardItemData rightItem) {
            if (leftItem != null) {
                leftItemView.updateAvatars(leftItem.getAvatarUrls());
            }
            if (rightItem != null) {
                rightItemView.updateAvatars(rightItem.getAvatarUrls());
            }
        }

        /**
         * Payload path for my-place state. Only non-null sides are refreshed.
         */
        public void updateMyPlaceStatus(PlaceCardItemData leftItem, PlaceCardItemData rightItem) {
            if (leftItem != null) {
                leftItemView.updateMyPlaceStatus(leftItem);
            }
            if (rightItem != null) {
                rightItemView.updateMyPlaceStatus(rightItem);
            }
        }

        /**
         * Plays each card's stored video URL, skipping a card whose URL is null or empty. A hidden
         * right card with no saved URL therefore does not play.
         */
        public void playVisibleVideos() {
            String leftVideoUrl = leftItemView.getSavedVideoUrl();
            if (leftVideoUrl != null && !leftVideoUrl.isEmpty()) {
                leftItemView.playVideo(leftVideoUrl);
            }
            String rightVideoUrl = rightItemView.getSavedVideoUrl();
            if (rightVideoUrl != null && !rightVideoUrl.isEmpty()) {
                rightItemView.playVideo(rightVideoUrl);
            }
        }

        /**
         * Stops both cards without releasing them, so playVisibleVideos can resume them when the
         * row is attached again.
         */
        public void stopVideos() {
            leftItemView.stopVideo();
            rightItemView.stopVideo();
        }

        /**
         * Called when the row is recycled, so that the next data bound to this holder does not
         * show the old card's video.
         */
        public void clearVideos() {
            leftItemView.clearVideo();
            rightItemView.clearVideo();
        }
    }

    /**
     * 设置Tab变化监听器
     */
    public void setOnTabChangeListener(OnTabChangeListener listener) {
        // The listener setters only store the reference. Bound rows pick up the new listener
        // through the adapter wrappers, or on their next bind for holders that are given it
        // directly.
        this.tabChangeListener = listener;
    }

    /**
     * 设置筛选变化监听器
     */
    public void setOnFilterChangeListener(OnFilterChangeListener listener) {
        this.filterChangeListener = listener;
    }

    /**
     * 设置Top Hero操作监听器
     */
    public void setOnTopHeroActionListener(TopHeroCardSectionView.OnTopHeroActionListener listener) {
        this.topHeroActionListener = listener;
    }

    /**
     * 设置My Place操作监听器
     */
    public void setMyPlaceActionListener(MyPlacesView.onMyPlaceActionListener listener) {
        this.myPlaceActionListener = listener;
    }

    /**
     * 设置Me & My Crew操作监听器
     */
    public void setMeAndMyCrewActionListener(MeAndMyCrewView.onMeAndMyCrewActionListener listener) {
        this.meAndMyCrewActionListener = listener;
    }

    /**
     * 设置Adventures相关操作监听器
     */
    public void setAdventuresActionListener(onAdventuresActionListener listener) {
        this.adventuresActionListener = listener;
    }

    /**
     * 更新Adventures中指定LocationId的Place的myPlace状态
     * 
     * @param locationId 要更新的LocationId
     * @param isMyPlace 是否为我的地点
     * @param userLocationId 用户和该地点的关系ID（可以为null）
     * @return 是否找到并更新了指定的item
     */
    public boolean updateAdventuresMyPlaceStatus(Long locationId, boolean isMyPlace, Long userLocationId) {
        // Updates only the first item whose locationId matches, setting both the flag and the
        // user-location link. It returns false for a null id, an empty list or no match.
        if (locationId == null || adventures == null || adventures.isEmpty()) {
            return false;
        }
        // 遍历adventures列表，匹配locationId
        for (int dataIndex = 0; dataIndex < adventures.size(); dataIndex++) {
            PlaceCardItemData adventureItem = adventures.get(dataIndex);
            if (adventureItem != null && locationId.equals(adventureItem.getLocationId())) {
                // 找到匹配的item，修改myPlace状态
                adventureItem.setMyPlace(isMyPlace);
                adventureItem.setUserLocationId(userLocationId);
                // notifyItemChanged - 通知RecyclerView该item已更改
                int rowIndex = dataIndex / 2; // dataIndex是在二级列表里的索引，记得转为一级列表的rowIndex
                // Example: item 7 lies in data row 7 / 2 = 3, which is adapter position 3 + 3 = 6.
                // Both items of that row are refreshed through the status payload.
                int positionInAdapter = POSITION_ADVENTURES_LIST_START + rowIndex;
                notifyItemChanged(positionInAdapter, PAYLOAD_ADVENTURES_MY_PLACE_STATUS_UPDATE);
                return true;
            }
        }
        return false;
    }

    /**
     * 更新Adventures中指定UserLocationId的Place的myPlace状态
     * 
     * @param userLocationId 要匹配的用户和该地点的关系ID
     * @param isMyPlace 是否为我的地点
     * @return 是否找到并更新了指定的item
     */
    public boolean updateAdventuresMyPlaceStatusByUserLocationId(Long userLocationId, boolean isMyPlace) {
        // Same as the locationId version but keyed by userLocationId, and it leaves the stored
        // userLocationId unchanged. Only the first match is updated.
        if (userLocationId == null || adventures == null || adventures.isEmpty()) {
            return false;
        }
        // 遍历adventures列表，匹配userLocationId
        for (int dataIndex = 0; dataIndex < adventures.size(); dataIndex++) {
            PlaceCardItemData adventureItem = adventures.get(dataIndex);
            if (adventureItem != null && userLocationId.equals(adventureItem.getUserLocationId())) {
                // 找到匹配的item，修改myPlace状态
                adventureItem.setMyPlace(isMyPlace);
                // notifyItemChanged - 通知RecyclerView该item已更改
                int rowIndex = dataIndex / 2; // dataIndex是在二级列表里的索引，记得转为一级列表的rowIndex
                int positionInAdapter = POSITION_ADVENTURES_LIST_START + rowIndex;
                notifyItemChanged(positionInAdapter, PAYLOAD_ADVENTURES_MY_PLACE_STATUS_UPDATE);
                return true;
            }
        }
        return false;
    }

    /**
     * Stored for the footer holder, which receives it on each full bind of the footer position.
     */
    @Override
    public void setOnFooterClickListener(OnFooterClickListener listener) {
        this.onFooterClickListener = listener;
    }

    @Override
    public void setShowFooter(boolean show) {
        // Notifies only on an actual change, so calling this repeatedly with the same value does
        // nothing.
        if (this.showFooter != show) {
            this.showFooter = show;
            if (show) {
                // The flag is set first, so getItemCount already includes the footer and its last
                // index is the new footer position.
                notifyItemInserted(getItemCount() - 1);
            } else {
                // With the flag cleared, getItemCount no longer counts the footer, so the old
                // footer position equals the new count. For example, with 5 rows the footer was at
                // 8 and the count drops to 8.
                notifyItemRemoved(getItemCount());
            }
        }
    }

    @Override
    public void setFooterState(LoadMoreFooterView.State state) {
        // A hidden footer only records the state, and a bind after the footer is shown applies it.
        if (this.footerState != state) {
            this.footerState = state;
            if (showFooter) {
                notifyItemChanged(getItemCount() - 1);
            }
        }
    }

    /**
     * Returns the last state set, whether or not the footer is currently shown.
     */
    @Override
    public LoadMoreFooterView.State getFooterState() {
        return footerState;
    }
}
