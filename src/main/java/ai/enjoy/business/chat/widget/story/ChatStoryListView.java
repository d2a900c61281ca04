/*
 * Shows a two-tab, paged list of story series for one companion and turns a tapped item into a
 * story runtime launch. bindStoryContext sets the companion, location and room. When the companion
 * changes or nothing is loaded yet, it clears both tabs and requests page one of each. Tab clicks
 * and downward scrolling near the end of the list call loadStoryData for the current tab. Each tab
 * keeps its own item list in storyMap and its own paging state in pageStateMap. Every change ends
 * in updateDisplayedStories, which pushes the current tab's list into the adapter and toggles the
 * loading and empty views.
 */
package ai.enjoy.business.chat.widget.story;

import ai.enjoy.R;
import ai.enjoy.business.chat.privatechat.ChatStoryRuntimeRouter;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.story.StoryApiService;
import ai.enjoy.net.api.story.StorySeriesItemVO;
import ai.enjoy.net.api.story.StorySeriesResponseVO;
import ai.enjoy.net.response.BaseResponse;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatStoryListView extends FrameLayout {

    private static final String TAG = "ChatStoryListView";

    /**
     * How close to the end of the current tab's list the last visible position must get before the
     * next page is requested; with 20 items, reaching position 17 triggers a load.
     */
    private static final int LOAD_MORE_THRESHOLD = 3;

    private TextView ongoingTabView;

    private TextView allPopularTabView;

    private RecyclerView recyclerView;

    private ProgressBar loadingView;

    private TextView emptyView;

    /**
     * Paging state per tab, keyed by filter type; init fills both keys and resetState replaces
     * both together.
     */
    private final Map<StoryFilterType, PageState> pageStateMap =
            new EnumMap<>(StoryFilterType.class);

    /**
     * Items collected per tab; a refresh replaces the list and each later page is appended to it.
     */
    private final Map<StoryFilterType, List<StorySeriesItemVO>> storyMap =
            new EnumMap<>(StoryFilterType.class);

    /**
     * One adapter serves both tabs: updateDisplayedStories swaps its items when the tab changes,
     * and a tapped row comes back through handleStorySelected.
     */
    private final StorySeriesAdapter adapter = new StorySeriesAdapter(this::handleStorySelected);

    private StoryFilterType currentFilterType = StoryFilterType.ALL_POPULAR;

    /**
     * A null or non-positive id blocks every load, and each request compares this field with its
     * own copy to drop responses for a companion that was rebound meanwhile.
     */
    private Long companionId;

    private Long locationId;

    private Long roomId;

    /**
     * Lets a host take over launching a story; when one is set, launchStoryRuntime hands it the
     * path and params instead of routing itself.
     */
    public interface StoryRuntimeLaunchListener {

        void onStoryRuntimeLaunchRequested(String path, Map<String, Object> params);
    }

    @Nullable
    private StoryRuntimeLaunchListener storyRuntimeLaunchListener;

    public ChatStoryListView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ChatStoryListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatStoryListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Both tabs get an empty list and a fresh PageState before the first redraw, so the view
     * starts on the empty view with no spinner and no request.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_chat_story_list, this, true);
        ongoingTabView = findViewById(R.id.story_tab_ongoing);
        allPopularTabView = findViewById(R.id.story_tab_all_popularity);
        recyclerView = findViewById(R.id.story_recycler_view);
        loadingView = findViewById(R.id.story_loading_view);
        emptyView = findViewById(R.id.story_empty_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls bring the list end closer, so upward or zero movement is
                // ignored.
                if (dy <= 0) {
                    return;
                }
                LinearLayoutManager layoutManager =
                        (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                List<StorySeriesItemVO> currentStories = storyMap.get(currentFilterType);
                // With an empty list the bound is 0 - 3 = -3, so even position -1 (nothing
                // visible) qualifies; loadStoryData itself drops the call while a request is in
                // flight or after the last page, so repeated scroll events don't start duplicate
                // requests.
                if (currentStories != null
                        && lastVisibleItem >= currentStories.size() - LOAD_MORE_THRESHOLD) {
                    loadStoryData(currentFilterType, false);
                }
            }
        });
        pageStateMap.put(StoryFilterType.ONGOING, new PageState());
        pageStateMap.put(StoryFilterType.ALL_POPULAR, new PageState());
        storyMap.put(StoryFilterType.ONGOING, new ArrayList<>());
        storyMap.put(StoryFilterType.ALL_POPULAR, new ArrayList<>());
        setupTabs();
        updateDisplayedStories();
    }

    private void setupTabs() {
        ongoingTabView.setOnClickListener(view -> selectFilter(StoryFilterType.ONGOING, true));
        allPopularTabView.setOnClickListener(view -> selectFilter(StoryFilterType.ALL_POPULAR, true));
        updateTabState();
    }

    /**
     * Switches the visible tab and, when load is true, fetches page one only if that tab has no
     * items yet, so going back to a filled tab reuses its cached list.
     */
    private void selectFilter(StoryFilterType filterType, boolean load) {
        currentFilterType = filterType;
        updateTabState();
        updateDisplayedStories();
        if (load) {
            List<StorySeriesItemVO> currentStories = storyMap.get(filterType);
            if (currentStories == null || currentStories.isEmpty()) {
                loadStoryData(filterType, true);
            }
        }
    }

    private void updateTabState() {
        applyTabStyle(ongoingTabView, currentFilterType == StoryFilterType.ONGOING);
        applyTabStyle(allPopularTabView, currentFilterType == StoryFilterType.ALL_POPULAR);
    }

    private void applyTabStyle(TextView textView, boolean selected) {
        Context context = textView.getContext();
        textView.setBackgroundResource(selected ? R.drawable.bg_story_tab_selected
                : R.drawable.bg_story_tab_unselected);
        textView.setTextColor(ContextCompat.getColor(context, selected ? R.color.brand_500 : R.color.gray_600));
        textView.setTypeface(ResourcesCompat.getFont(context,
                selected ? R.font.hind_medium : R.font.hind_regular));
    }

    public void bindStoryContext(Long companionId, Long locationId, Long roomId) {
        bindStoryContext(companionId, locationId, roomId, StoryFilterType.ALL_POPULAR);
    }

    /**
     * Location and room are always replaced but never trigger a refetch on their own; they are
     * only read later when building start params. If the companion is unchanged and either tab
     * already has items, only the tabs and list are redrawn. Otherwise both tabs are cleared and,
     * for a positive id, page one of both tabs is requested at once, so switching tabs later finds
     * data already there.
     */
    public void bindStoryContext(Long companionId, Long locationId, Long roomId,
            StoryFilterType filterType) {
        this.locationId = locationId;
        this.roomId = roomId;
        boolean companionChanged = !Objects.equals(this.companionId, companionId);
        this.companionId = companionId;
        this.currentFilterType = filterType;
        if (!companionChanged && hasLoadedStories()) {
            updateTabState();
            updateDisplayedStories();
            return;
        }
        resetState();
        updateTabState();
        updateDisplayedStories();
        if (companionId != null && companionId > 0) {
            loadStoryData(StoryFilterType.ONGOING, true);
            loadStoryData(StoryFilterType.ALL_POPULAR, true);
        }
    }

    public void setStoryRuntimeLaunchListener(
            @Nullable StoryRuntimeLaunchListener storyRuntimeLaunchListener) {
        this.storyRuntimeLaunchListener = storyRuntimeLaunchListener;
    }

    /**
     * A companion whose two lists both came back empty counts as not loaded, so binding it again
     * refetches.
     */
    private boolean hasLoadedStories() {
        List<StorySeriesItemVO> onGoingItems = storyMap.get(StoryFilterType.ONGOING);
        List<StorySeriesItemVO> allItems = storyMap.get(StoryFilterType.ALL_POPULAR);
        return (onGoingItems != null && !onGoingItems.isEmpty())
                || (allItems != null && !allItems.isEmpty());
    }

    private void resetState() {
        pageStateMap.put(StoryFilterType.ONGOING, new PageState());
        pageStateMap.put(StoryFilterType.ALL_POPULAR, new PageState());
        storyMap.put(StoryFilterType.ONGOING, new ArrayList<>());
        storyMap.put(StoryFilterType.ALL_POPULAR, new ArrayList<>());
    }

    /**
     * refresh starts at page one with no cursor and replaces the tab's list; otherwise it
     * continues from the saved page number and cursor and appends.
     */
    private void loadStoryData(StoryFilterType filterType, boolean refresh) {
        if (companionId == null || companionId <= 0) {
            return;
        }
        PageState pageState = pageStateMap.get(filterType);
        // One request per tab at a time: isLoading is set before the call is enqueued and cleared
        // in both callbacks.
        if (pageState == null || pageState.isLoading) {
            return;
        }
        // Stops paging once the server reported no more pages, but only after a page has loaded,
        // because a fresh PageState starts with hasMore false and currentPageNo 1.
        if (!refresh && !pageState.hasMore && pageState.currentPageNo > 1) {
            return;
        }
        pageState.isLoading = true;
        // Redraws now so the spinner appears if this tab is the one shown and is still empty.
        updateDisplayedStories();
        int pageNo = refresh ? 1 : pageState.currentPageNo;
        Long cursor = refresh ? null : pageState.nextCursor;
        // Snapshot of the bound companion, checked in both callbacks against the field.
        long requestCompanionId = companionId;
        RetrofitAPIManager.getInstance().provideClientApi(StoryApiService.class)
                .listStoryTemplate(pageNo, cursor, requestCompanionId, filterType.requestValue)
                .enqueue(new Callback<BaseResponse<StorySeriesResponseVO>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<StorySeriesResponseVO>> call,
                            Response<BaseResponse<StorySeriesResponseVO>> response) {
                        // Ignore results for a companion that is no longer bound
                        if (!Objects.equals(companionId, requestCompanionId)) {
                            return;
                        }
                        PageState state = pageStateMap.get(filterType);
                        if (state == null) {
                            return;
                        }
                        state.isLoading = false;
                        BaseResponse<StorySeriesResponseVO> baseResponse = response.body();
                        // A missing body, an unsuccessful flag or null data all end as a toast,
                        // and the tab keeps its current items and paging state.
                        if (baseResponse == null || !baseResponse.isSuccess()
                                || baseResponse.getData() == null) {
                            showError(baseResponse == null ? "response failed"
                                    : baseResponse.getMessage());
                            updateDisplayedStories();
                            return;
                        }
                        StorySeriesResponseVO responseVO = baseResponse.getData();
                        // A null list is treated as an empty page, so the paging fields below
                        // still advance.
                        List<StorySeriesItemVO> pageItems =
                                responseVO.getList() == null ? new ArrayList<>() : responseVO.getList();
                        if (refresh) {
                            // Copies the page so later appends modify a list owned by this view,
                            // not the response's list.
                            storyMap.put(filterType, new ArrayList<>(pageItems));
                        } else {
                            List<StorySeriesItemVO> existingItems = storyMap.get(filterType);
                            if (existingItems == null) {
                                existingItems = new ArrayList<>();
                                storyMap.put(filterType, existingItems);
                            }
                            existingItems.addAll(pageItems);
                        }
                        // Example: a refresh of page 1 leaves currentPageNo at 2 for the next
                        // append; hasMore is false unless the server sent exactly TRUE, so a null
                        // flag ends paging.
                        state.nextCursor = responseVO.getCursor();
                        state.hasMore = Boolean.TRUE.equals(responseVO.getHasMore());
                        state.currentPageNo = pageNo + 1;
                        updateDisplayedStories();
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<StorySeriesResponseVO>> call,
                            Throwable t) {
                        if (!Objects.equals(companionId, requestCompanionId)) {
                            return;
                        }
                        PageState state = pageStateMap.get(filterType);
                        if (state != null) {
                            state.isLoading = false;
                        }
                        showError(t.getMessage());
                        updateDisplayedStories();
                    }
                });
    }

    /**
     * The spinner shows only while the current tab is loading with no items, and the empty view
     * only when it is idle with no items; once items exist, neither shows.
     */
    private void updateDisplayedStories() {
        List<StorySeriesItemVO> items = storyMap.get(currentFilterType);
        PageState pageState = pageStateMap.get(currentFilterType);
        if (items == null) {
            items = new ArrayList<>();
        }
        adapter.submitItems(items);
        boolean loading = pageState != null && pageState.isLoading;
        loadingView.setVisibility(loading && items.isEmpty() ? VISIBLE : GONE);
        emptyView.setVisibility(!loading && items.isEmpty() ? VISIBLE : GONE);
    }

    /**
     * Needs an Activity to launch from and does nothing without one. An item with a storyId
     * continues that story. Otherwise it needs a templateId to start a new one, and it is logged
     * and ignored without it.
     */
    private void handleStorySelected(StorySeriesItemVO item) {
        Activity activity = getActivity();
        if (activity == null || item == null) {
            return;
        }
        if (item.getStoryId() != null) {
            launchStoryRuntime("/iap/story/continue", storyContinueParams(item.getStoryId()),
                    activity);
            return;
        }
        if (item.getTemplateId() == null) {
            XLog.tag(TAG).w("handleStorySelected: templateId missing");
            return;
        }
        launchStoryRuntime("/iap/story/start", storyStartParams(item), activity);
    }

    /**
     * A registered listener takes precedence, and the router is only used when none is set.
     */
    private void launchStoryRuntime(String path, Map<String, Object> params, Activity activity) {
        if (storyRuntimeLaunchListener != null) {
            storyRuntimeLaunchListener.onStoryRuntimeLaunchRequested(path, params);
            return;
        }
        ChatStoryRuntimeRouter.launchForResult(activity, path, params);
    }

    private Map<String, Object> storyContinueParams(int storyId) {
        Map<String, Object> params = new HashMap<>();
        params.put("storyId", storyId);
        return params;
    }

    /**
     * The template id is always sent; the outfit only when present; location and room only when
     * bound, converted with intValue, which keeps only the low 32 bits of the long.
     */
    private Map<String, Object> storyStartParams(StorySeriesItemVO item) {
        Map<String, Object> params = new HashMap<>();
        params.put("storyTemplateId", item.getTemplateId());
        if (item.getUsedOutfitId() != null) {
            params.put("usedOutfitId", item.getUsedOutfitId());
        }
        if (locationId != null) {
            params.put("locationId", locationId.intValue());
        }
        if (roomId != null) {
            params.put("roomId", roomId.intValue());
        }
        return params;
    }

    /**
     * Walks down the ContextWrapper chain until an Activity appears, returning null if the chain
     * ends first.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * A null or empty message falls back to a generic text so the toast is never blank.
     */
    private void showError(String message) {
        String error = TextUtils.isEmpty(message) ? "network error" : message;
        Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Paging state for one tab: the page number to ask for next, the server cursor that goes with
     * it, whether more pages exist, and whether a request is in flight.
     */
    private static class PageState {

        int currentPageNo = 1;
        Long nextCursor;
        boolean hasMore;
        boolean isLoading;
    }

    /**
     * Each tab, with the value passed as the filter argument of listStoryTemplate.
     */
    public enum StoryFilterType {
        ONGOING("Ongoing"),
        ALL_POPULAR("All");

        private final String requestValue;

        StoryFilterType(String requestValue) {
            this.requestValue = requestValue;
        }
    }
}
