/*
 * Drives a two-level tab grid panel that lets a chat user treat, gift, dress or favor items for a
 * chat companion. loadInitialData stores the place and chat providers, the interactive type and
 * the free-try flag, shows the model's default tabs, and for some types fetches server categories
 * to replace the secondary tabs. Grid items are then loaded per tab through refreshGridItems and
 * loadMore, with paging cursors kept in the model. Every async callback re-checks activation and
 * the view, then re-resolves tab indices from ids captured before the request, so results for tabs
 * that have since gone are dropped. Item actions call model endpoints and then post app-wide
 * events or chat messages. Refresh and paging return early until loadInitialData has stored both
 * providers.
 */
package ai.enjoy.business.chat.widget.tabgrid;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.base.OnButtonClickListener;
import ai.enjoy.business.chat.adapter.MessageConverter;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.MessageDirection;
import ai.enjoy.business.chat.vo.tabgrid.ChatGridItemData;
import ai.enjoy.business.chat.vo.tabgrid.ChatOutfitItemData;
import ai.enjoy.business.chat.vo.tabgrid.ChatPropItemData;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.tabgrid.items.TabGridDataConverter;
import ai.enjoy.business.event.BarCompanionsRefreshEventResolver;
import ai.enjoy.business.event.ChatActionButtonRefreshEventResolver;
import ai.enjoy.business.event.ChatMessageArrivedEventResolver;
import ai.enjoy.business.event.ChatPropAnimationEventResolver;
import ai.enjoy.business.event.ChatRealityDoInteractiveEventResolver;
import ai.enjoy.business.event.HouseCompanionsRefreshEventResolver;
import ai.enjoy.business.event.PetInteractEventResolver;
import ai.enjoy.business.event.PetRoomOutfitChangeEventResolver;
import ai.enjoy.business.event.VenuesCompanionsRefreshEventResolver;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.business.home.homeplace.pet.widgets.PetInteractModel;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.mgr.LanguageManager;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.conversation.ChatRoleEnum;
import ai.enjoy.net.api.cultivation.BuyAndSendItemsGoodsReqVO;
import ai.enjoy.net.api.cultivation.GiftReqVO;
import ai.enjoy.net.api.cultivation.LocationItemsGoodsConfigVO;
import ai.enjoy.net.api.cultivation.OutfitUseReqVO;
import ai.enjoy.net.api.cultivation.PetUseOutfitResultVO;
import ai.enjoy.net.api.cultivation.PetVO;
import ai.enjoy.net.api.cultivation.UserFavorActionDTO;
import ai.enjoy.net.api.cultivation.UserFavorFeatureTypeEnum;
import ai.enjoy.net.api.cultivation.UserStartSocialInteractivityReqVO;
import ai.enjoy.net.api.cultivation.UserStartSocialInteractivityRespVO;
import ai.enjoy.net.api.interactivity.InteractivityTypeEnum;
import ai.enjoy.net.api.moment.UseOutfitFailTypeVO;
import ai.enjoy.net.api.user.CompanionTypeEnum;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.DeviceTerritoryUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.dialog.TextDialog;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;
import ai.enjoy.widgets.twoleveltabview.GridItemData;
import ai.enjoy.widgets.twoleveltabview.PrimaryTabData;
import ai.enjoy.widgets.twoleveltabview.SecondaryTabData;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基于双级TabGrid组件的聊天互动面板Presenter
 * <p>
 * Presenter职责：
 * - 管理View和Model的交互
 * - 处理业务逻辑（分页、缓存、tab切换等）
 * - 数据转换逻辑
 * - 异步请求管理和分页cursor维护
 */
public class ChatTabGridPresenter implements ChatTabGridContract.Presenter {

    private static final String TAG = "ChatTabGridPresenter";

    /**
     * Set by attachView and cleared by detachView; every UI path that can run after an async call
     * checks it for null first.
     */
    @Nullable
    private ChatTabGridContract.View view;
    /**
     * Holds the cached tab tree, the per-tab paging cursors and the network calls; every
     * index-to-id lookup in this class is answered from this cache.
     */
    private ChatTabGridContract.Model model;

    /**
     * presenter是否激活
     */
    private volatile boolean isActivated = true;

    /**
     * Null until a successful loadInitialData; refreshGridItems, loadMore and
     * refreshGridItemsKeepSelection do nothing while it or chatInfoProvider is null.
     */
    private PlaceInfoProvider placeInfoProvider;
    /**
     * Source of the target user id, name, type, session, conversation and group ids used in every
     * request and posted message.
     */
    private ChatInfoProvider chatInfoProvider;
    /**
     * Chooses which secondary tabs are fetched, which add button is inserted and which purchase
     * endpoint a give action uses; callbacks read this field when they run, not when they were
     * created.
     */
    private ChatInteractiveType chatInteractiveType;
    /**
     * 是否免费试用
     */
    private boolean freeTry;

    /**
     * Optional hook that can veto a grid response using the fetch context captured before the
     * request; when absent every response is applied.
     */
    @Nullable
    private GridItemsResponseValidator gridItemsResponseValidator;

    /**
     * 默认构造函数，使用默认Model实现
     */
    public ChatTabGridPresenter() {
        // The no-argument constructor uses the default model implementation.
        this.model = new ChatTabGridModel();
    }

    /**
     * 构造函数，允许注入自定义Model
     */
    public ChatTabGridPresenter(ChatTabGridContract.Model model) {
        // The injected model is used as given, with no null check.
        this.model = model;
    }

    @Override
    public void attachView(@NonNull ChatTabGridContract.View view) {
        // Attaching also reactivates the presenter, so callbacks started after this point update
        // the new view.
        this.isActivated = true;
        this.view = view;
    }

    @Override
    public void detachView() {
        // Clearing the flag and the view makes any callback still in flight return at its first
        // guard instead of touching a detached view.
        this.isActivated = false;
        this.view = null;
    }

    @Override
    public void active() {
        // Only flips the flag; cached data and the view reference are left as they are.
        this.isActivated = true;
    }

    @Override
    public void deactive() {
        // Unlike detachView, this keeps the view reference but wipes both the model cache and the
        // view's data, so the panel must be loaded again through loadInitialData.
        this.isActivated = false;
        if (model != null) {
            model.clearCache();
        }
        if (view != null) {
            view.clearAllData();
        }
    }

    @Override
    public void updateBusinessId(Long businessId, String dataIdentifier) {
        // Passed straight to the model, which owns the business id and data identifier used in its
        // requests.
        model.updateBusinessId(businessId, dataIdentifier);
    }

    @Override
    public void setGridItemsResponseValidator(@Nullable GridItemsResponseValidator gridItemsResponseValidator) {
        // Passing null removes the hook, after which shouldApplyGridResponse accepts every
        // response.
        this.gridItemsResponseValidator = gridItemsResponseValidator;
    }

    private GridFetchContext captureFetchContext(int primaryIndex, int secondaryIndex,
                                                 PrimaryTabData primaryTabData,
                                                 SecondaryTabData secondaryTabData) {
        // Snapshots the indices together with the ids, business id and data identifier at request
        // time, so the validator can compare them with whatever the panel shows when the response
        // arrives.
        return new GridFetchContext(primaryIndex, secondaryIndex,
                primaryTabData.getId(), secondaryTabData.getId(),
                primaryTabData.getBusinessId(), primaryTabData.getDataIdentifier());
    }

    private boolean shouldApplyGridResponse(GridFetchContext fetchContext) {
        // With no validator installed the response is always applied.
        return gridItemsResponseValidator == null || gridItemsResponseValidator.shouldApplyResponse(fetchContext);
    }

    private void recordValidatedPageCursor(String primaryId, String secondaryId, GridItemsFetchResult fetchResult) {
        // Called only after a response passed the validity checks, so a stale or rejected page
        // never moves the paging cursor of its tab.
        if (fetchResult != null && fetchResult.getPageCursorResult() != null) {
            model.recordPageCursor(primaryId, secondaryId, fetchResult.getPageCursorResult());
        }
    }

    @Override
    public void loadInitialData(ChatInteractiveType chatInteractiveType, PlaceInfoProvider placeInfoProvider, ChatInfoProvider chatInfoProvider) {
        // The short form always loads with freeTry set to false, which also resets the flag from
        // any earlier call.
        loadInitialData(chatInteractiveType, placeInfoProvider, chatInfoProvider, false);
    }

    @Override
    public void loadInitialData(ChatInteractiveType chatInteractiveType, PlaceInfoProvider placeInfoProvider, ChatInfoProvider chatInfoProvider, boolean freeTry) {
        // On this early return the earlier providers, type and free-try flag stay in place
        // untouched.
        if (!isActivated || view == null || placeInfoProvider == null) {
            return;
        }

        // freeTry is later sent with the outfit purchase request built in payAndFinishSocial.
        this.freeTry = freeTry;
        this.chatInteractiveType = chatInteractiveType;
        this.placeInfoProvider = placeInfoProvider;
        this.chatInfoProvider = chatInfoProvider;

        // The cache is cleared before the defaults for the new type are cached, so tab lookups
        // never mix tabs of two interactive types.
        model.clearCache();

        // 获取默认数据并展示
        List<PrimaryTabData> defaultData = model.getDefaultData(chatInteractiveType);
        // Caching before handing the list to the view lets lookups made from view callbacks
        // resolve against the same tabs.
        model.cacheData(defaultData);  // 缓存数据
        // The view shows the default tabs at once; for the types handled below they may be
        // replaced when the server categories arrive.
        view.setInitialData(defaultData);

        // 以下类型无需异步加载二级标签数据
        if (ChatInteractiveType.OUTFIT.equals(this.chatInteractiveType)
                || ChatInteractiveType.PET_OUTFIT.equals(this.chatInteractiveType)
                || ChatInteractiveType.BABY_OUTFIT.equals(this.chatInteractiveType)
                || ChatInteractiveType.PET_ADOPT.equals(this.chatInteractiveType)
                || ChatInteractiveType.DECORATE_ITEMS.equals(this.chatInteractiveType)) {
            return;
        }

        // 异步加载二级标签数据
        model.fetchInitialData(chatInteractiveType, placeInfoProvider.getLocationId(), new DataCallback<LocationItemsGoodsConfigVO>() {
            @Override
            public void onSuccess(LocationItemsGoodsConfigVO result) {
                // The callback can arrive after deactive or detachView, so it re-checks before
                // writing the cache or the view.
                if (!isActivated || view == null) return;
                // 更新二级标签并刷新UI
                if (ChatInteractiveType.FOOD.equals(ChatTabGridPresenter.this.chatInteractiveType)
                        || ChatInteractiveType.COCKTAIL.equals(ChatTabGridPresenter.this.chatInteractiveType)
                        || ChatInteractiveType.COFFEE.equals(ChatTabGridPresenter.this.chatInteractiveType)) {
                    // Food, cocktail and coffee use only the consumable categories; when they are
                    // null the default secondary tabs under the buy primary are kept.
                    if (result.getConsumeCategories() != null) {
                        List<SecondaryTabData> secondaryTabs = TabGridDataConverter.convert(result.getConsumeCategories());
                        // The cache is updated before the view so later index lookups by id match
                        // what the view now shows.
                        model.updateCachedSecondaryTabsByTypeID(GridTabType.PRIMARY_BUY.getTypeId(), secondaryTabs);
                        view.refreshSecondaryTabsByCustomType(GridTabType.PRIMARY_BUY, secondaryTabs);
                    }
                } else if (ChatInteractiveType.GIFT.equals(ChatTabGridPresenter.this.chatInteractiveType)) {
                    // Gifts fill two primaries: purchasable categories under the buy primary and
                    // owned ones under the owned primary, each checked for null on its own, so one
                    // can update while the other keeps its defaults.
                    if (result.getGiftsCategories() != null) {
                        List<SecondaryTabData> secondaryTabs = TabGridDataConverter.convert(result.getGiftsCategories());
                        model.updateCachedSecondaryTabsByTypeID(GridTabType.PRIMARY_BUY.getTypeId(), secondaryTabs);
                        view.refreshSecondaryTabsByCustomType(GridTabType.PRIMARY_BUY, secondaryTabs);
                    }
                    if (result.getOwnedGiftsCategories() != null) {
                        List<SecondaryTabData> secondaryTabs = TabGridDataConverter.convert(result.getOwnedGiftsCategories());
                        model.updateCachedSecondaryTabsByTypeID(GridTabType.PRIMARY_OWNED.getTypeId(), secondaryTabs);
                        view.refreshSecondaryTabsByCustomType(GridTabType.PRIMARY_OWNED, secondaryTabs);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A failed category fetch shows the message while the default tabs stay visible.
                if (!isActivated || view == null) return;
                view.showError(errorMessage);
            }
        });
    }

    // ========== 缓存查询辅助方法 ==========

    private int getPrimaryIndexById(String primaryId) {
        // Callers treat -1 as the primary tab no longer being in the cache.
        return model.getPrimaryIndexById(primaryId);
    }

    private int getSecondaryIndexById(String primaryId, String secondaryId) {
        // Returns -1 when either id is no longer cached; grid callbacks use that to drop results
        // for tabs that were removed.
        return model.getSecondaryIndexById(primaryId, secondaryId);
    }

    private String getPrimaryIdByIndex(int primaryIndex) {
        // Null when no primary exists at that index, which refreshSecondaryTabs and
        // onSecondaryTabChanged check.
        return model.getPrimaryIdByIndex(primaryIndex);
    }

    private String getSecondaryIdByIndex(int primaryIndex, int secondaryIndex) {
        return model.getSecondaryIdByIndex(primaryIndex, secondaryIndex);
    }

    private PrimaryTabData getPrimaryTabDataByIndex(int primaryIndex) {
        // Null for an index outside the cached tabs; every caller checks for it.
        return model.getPrimaryTabDataByIndex(primaryIndex);
    }

    private SecondaryTabData getSecondaryTabDataByIndex(int primaryIndex, int secondaryIndex) {
        return model.getSecondaryTabDataByIndex(primaryIndex, secondaryIndex);
    }

    private int getPrimaryIndexByCustomTypeId(int customTypeId) {
        // Negative when no primary tab of that custom type is cached.
        return model.getPrimaryIndexByCustomTypeId(customTypeId);
    }

    // ========== 业务方法实现 ==========

    @Override
    public void onPrimaryTabChanged(int primaryIndex) {
        // 无需处理
    }

    /**
     * Fetches the secondary tabs of one primary; the primary is captured by id so its position can
     * be looked up again when the response arrives.
     */
    @Override
    public void refreshSecondaryTabs(int primaryIndex) {
        if (!isActivated || view == null) {
            return;
        }

        // The id rather than the index is kept, because indices can shift while the request is
        // running.
        String primaryId = getPrimaryIdByIndex(primaryIndex);
        if (primaryId == null) {
            return;
        }

        model.fetchSecondaryTabs(primaryId, new DataCallback<List<SecondaryTabData>>() {
            @Override
            public void onSuccess(List<SecondaryTabData> result) {
                if (!isActivated || view == null) return;

                // 更新缓存
                model.updateCachedSecondaryTabs(primaryId, result);

                // 刷新二级Tab
                int primaryIndex = getPrimaryIndexById(primaryId);
                // The cache is updated even if the primary has gone, but the view is only touched
                // when the primary still has a position.
                if (primaryIndex != -1) {
                    view.refreshSecondaryTabs(primaryIndex, result);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Errors only surface a message; cached and displayed tabs stay as they were.
                if (!isActivated || view == null) return;
                view.showError(errorMessage);
            }
        });
    }

    /**
     * 刷新除指定二级标签外的其他二级标签下的GridItems
     * 用于收藏等操作后，刷新其他标签的数据
     *
     * @param primaryIndex         一级标签索引
     * @param excludeSecondaryIndex 要排除的二级标签索引（不刷新）
     */
    private void refreshOtherGridItems(int primaryIndex, int excludeSecondaryIndex) {
        // Only the activation flag is checked here, because refreshGridItems does its own view and
        // provider checks. Example: with four secondary tabs and an excluded index of 1, tabs 0, 2
        // and 3 are reloaded without resetting selection.
        if (!isActivated) {
            return;
        }

        PrimaryTabData primaryTab = getPrimaryTabDataByIndex(primaryIndex);
        if (primaryTab == null || primaryTab.getSecondaryTabs() == null) {
            return;
        }

        // 刷新所有其他二级标签（resetItemSelection = false）
        for (int i = 0; i < primaryTab.getSecondaryTabs().size(); i++) {
            // The excluded tab is the one the favor action happened on, and its view state is not
            // reloaded.
            if (i != excludeSecondaryIndex) {
                refreshGridItems(primaryIndex, i, false);
            }
        }
    }

    /**
     * Reloads just the latest and designed-by-me secondary tabs of the primary of the given type,
     * for example after an outfit was created.
     */
    @Override
    public void refreshPrimaryLatestAndDesignedByMeTabGrids(GridTabType primaryTabType) {
        if (!isActivated || view == null) {
            return;
        }
        // A negative index means that primary type is not part of the current panel, so nothing is
        // reloaded.
        int primaryIndex = getPrimaryIndexByCustomTypeId(primaryTabType.getTypeId());
        if (primaryIndex < 0) {
            return;
        }
        PrimaryTabData primaryTabData = getPrimaryTabDataByIndex(primaryIndex);
        if (primaryTabData == null || primaryTabData.getSecondaryTabs() == null) {
            return;
        }
        List<SecondaryTabData> secondaryTabDataList = primaryTabData.getSecondaryTabs();
        // -1 marks a tab that was not found; if a type appears more than once the last matching
        // index wins.
        int secondaryLatestIndex = -1;
        int secondaryDesignedByMeIndex = -1;
        for (int i = 0; i < secondaryTabDataList.size(); i++) {
            SecondaryTabData tabData = secondaryTabDataList.get(i);
            int typeId = tabData.getCustomTypeId();
            if (typeId == GridTabType.SECONDARY_OUTFIT_LATEST.getTypeId()) {
                secondaryLatestIndex = i;
            } else if (typeId == GridTabType.SECONDARY_DESIGNED_BY_ME.getTypeId()) {
                secondaryDesignedByMeIndex = i;
            }
        }

        // Each tab is refreshed on its own request, and only if it was found.
        if (secondaryLatestIndex >= 0) {
            refreshGridItems(primaryIndex, secondaryLatestIndex, false);
        }

        if (secondaryDesignedByMeIndex >= 0) {
            refreshGridItems(primaryIndex, secondaryDesignedByMeIndex, false);
        }
    }

    /**
     * 遍历所有一级、二级标签，刷新其下的GridItems
     */
    @Override
    public void refreshGridItemsKeepSelection() {
        // Same guards as refreshGridItems, checked once before looping over the whole cached tree.
        if (!isActivated || view == null || placeInfoProvider == null || chatInfoProvider == null) {
            return;
        }

        int primaryCount = model.getPrimaryTabCount();
        // Walks every cached primary and every secondary tab, issuing one request each with
        // resetItemSelection passed as true; two primaries with three and two secondary tabs send
        // five requests.
        for (int i = 0; i < primaryCount; i++) {
            PrimaryTabData primaryTab = getPrimaryTabDataByIndex(i);
            if (primaryTab != null && primaryTab.getSecondaryTabs() != null) {
                List<SecondaryTabData> secondaryTabs = primaryTab.getSecondaryTabs();
                for (int j = 0; j < secondaryTabs.size(); j++) {
                    refreshGridItems(i, j, true);
                }
            }
        }
    }

    @Override
    public void refreshGridItems(int primaryIndex, int secondaryIndex, boolean resetItemSelection) {
        // Grid loading needs the view and both providers, because the location ids and target user
        // id come from them.
        if (!isActivated || view == null || placeInfoProvider == null || chatInfoProvider == null) {
            return;
        }

        // 从缓存获取索引数据
        PrimaryTabData primaryTab = getPrimaryTabDataByIndex(primaryIndex);
        // Both tabs are looked up from the cache; an index outside the cache ends the call
        // silently.
        SecondaryTabData secondaryTab = getSecondaryTabDataByIndex(primaryIndex, secondaryIndex);
        if (primaryTab == null || secondaryTab == null) {
            return;
        }

        // 清除游标
        model.clearCursorMap(primaryTab.getId(), secondaryTab.getId());

        // The cursor for this tab has just been cleared, so the has-more state is reset and
        // loading more is disabled before the first page is requested.
        view.resetHasMore(primaryIndex, secondaryIndex);
        view.setLoadMoreEnabled(primaryIndex, secondaryIndex, false);

        // A room id is only sent when the place is a house; any other place sends null.
        Long roomId = (placeInfoProvider instanceof HouseInfoProvider)
                ? ((HouseInfoProvider) placeInfoProvider).getRoomId() : null;

        // Captured before the request so the validator sees the state at request time.
        GridFetchContext fetchContext = captureFetchContext(primaryIndex, secondaryIndex, primaryTab, secondaryTab);
        model.fetchGridItems(
                this.chatInteractiveType,
                primaryTab,
                secondaryTab,
                placeInfoProvider.getLocationId(),
                placeInfoProvider.getUserLocationId(),
                roomId,
                chatInfoProvider.targetUserId(),
                new DataCallback<GridItemsFetchResult>() {
                    @Override
                    public void onSuccess(GridItemsFetchResult result) {
                        // Drops the result if the presenter was deactivated or detached meanwhile.
                        if (!isActivated || view == null) return;

                        // 在异步操作完成后再次校验标签位置是否仍然有效
                        int currentPrimaryIndex = getPrimaryIndexById(primaryTab.getId());
                        int currentSecondaryIndex = getSecondaryIndexById(primaryTab.getId(), secondaryTab.getId());
                        // The tab is gone from the cache, so the spinner is stopped at the indices
                        // used for the request, since no current position exists.
                        if (currentPrimaryIndex == -1 || currentSecondaryIndex == -1) {
                            view.finishRefreshing(primaryIndex, secondaryIndex);
                            return;
                        }
                        // A rejected response only stops the spinner; cache, cursor and items stay
                        // as they were.
                        if (!shouldApplyGridResponse(fetchContext)) {
                            view.finishRefreshing(currentPrimaryIndex, currentSecondaryIndex);
                            return;
                        }

                        // A null result is treated the same as an empty page.
                        List<GridItemData> items = result != null ? result.getItems() : null;
                        // The cursor is recorded before isCursorNoMore is asked below, so that
                        // check reflects this page.
                        recordValidatedPageCursor(primaryTab.getId(), secondaryTab.getId(), result);

                        // The cache is replaced with the fetched page before adjustSpecialData
                        // runs.
                        model.updateCachedGridItems(primaryTab.getId(), secondaryTab.getId(), items);

                        // No-more is shown for an empty page or when the cursor reports the end;
                        // the add button is still inserted after this, so an empty tab can show
                        // just that button.
                        if (items == null || items.isEmpty() || model.isCursorNoMore(primaryTab.getId(), secondaryTab.getId())) {
                            view.showNoMoreData(currentPrimaryIndex, currentSecondaryIndex);
                        }
                        // 插入特殊数据（添加按钮）
                        items = adjustSpecialData(chatInteractiveType, items != null ? items : new ArrayList<>(), primaryTab, secondaryTab);

                        // The items go to the tab's current position, which can differ from the
                        // position at request time if tabs moved.
                        view.refreshGridItems(currentPrimaryIndex, currentSecondaryIndex, items, resetItemSelection);
                        // Refresh is finished first, then listeners are told the tab was
                        // refreshed.
                        view.finishRefreshing(currentPrimaryIndex, currentSecondaryIndex);
                        view.notifyGridItemsRefreshed(currentPrimaryIndex, currentSecondaryIndex);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // Same activation and detach check as the success path.
                        if (!isActivated || view == null) return;

                        // 在异步操作完成后再次校验标签位置是否仍然有效
                        int currentPrimaryIndex = getPrimaryIndexById(primaryTab.getId());
                        int currentSecondaryIndex = getSecondaryIndexById(primaryTab.getId(), secondaryTab.getId());
                        // As on success, a vanished tab is finished at its request-time indices.
                        if (currentPrimaryIndex == -1 || currentSecondaryIndex == -1) {
                            view.finishRefreshing(primaryIndex, secondaryIndex);
                            return;
                        }

                        // 错误码 -1001 不弹出错误提示
                        if (errorCode != -1001) {
                            view.showError(errorMessage);
                        }
                        // The spinner stops in all remaining error cases, whether or not a message
                        // was shown.
                        view.finishRefreshing(currentPrimaryIndex, currentSecondaryIndex);
                    }
                });
    }

    /**
     * Inserts one ADD_BUTTON item at position 0 for tab combinations where the user can create
     * content; the button's subtype names the kind of creation. The given list is changed in place
     * and also returned. Example: a UGC primary with the created-by-me tab gets a PROP_TREAT
     * button for coffee, cocktail or food, a PROP_GIFT button for gifts, and nothing for any other
     * type.
     */
    private List<GridItemData> adjustSpecialData(ChatInteractiveType chatInteractiveType, List<GridItemData> items, PrimaryTabData primaryTab, SecondaryTabData secondaryTab) {
        if (GridTabType.PRIMARY_OUTFIT.getTypeId() == primaryTab.getCustomTypeId()
                && (GridTabType.SECONDARY_DESIGNED_BY_ME.getTypeId() == secondaryTab.getCustomTypeId()
                || GridTabType.SECONDARY_OUTFIT_LATEST.getTypeId() == secondaryTab.getCustomTypeId())) {
            // Outfit primaries get an OUTFIT button on their designed-by-me and latest tabs.
            ChatGridItemData itemData = new ChatGridItemData(GridItemData.ItemType.ADD_BUTTON);
            itemData.setSubType(GridItemData.ItemType.OUTFIT);
            items.add(0, itemData);
        } else if (GridTabType.PRIMARY_UGC.getTypeId() == primaryTab.getCustomTypeId()
                && (GridTabType.SECONDARY_CREATED_BY_ME.getTypeId() == secondaryTab.getCustomTypeId() || GridTabType.SECONDARY_ALL_LATEST.getTypeId() == secondaryTab.getCustomTypeId())) {
            // The UGC primary's button depends on the interactive type, not only on the tab types.
            if (ChatInteractiveType.COFFEE.equals(chatInteractiveType) || ChatInteractiveType.COCKTAIL.equals(chatInteractiveType) || ChatInteractiveType.FOOD.equals(chatInteractiveType)) {
                ChatGridItemData itemData = new ChatGridItemData(GridItemData.ItemType.ADD_BUTTON);
                itemData.setSubType(GridItemData.ItemType.PROP_TREAT);
                items.add(0, itemData);
            } else if (ChatInteractiveType.GIFT.equals(chatInteractiveType)) {
                ChatGridItemData itemData = new ChatGridItemData(GridItemData.ItemType.ADD_BUTTON);
                itemData.setSubType(GridItemData.ItemType.PROP_GIFT);
                items.add(0, itemData);
            }
        } else if (GridTabType.PRIMARY_PET_OUTFIT.getTypeId() == primaryTab.getCustomTypeId()
                && (GridTabType.SECONDARY_DESIGNED_BY_ME.getTypeId() == secondaryTab.getCustomTypeId()
                || GridTabType.SECONDARY_OUTFIT_LATEST.getTypeId() == secondaryTab.getCustomTypeId())) {
            // 宠物装扮
            ChatGridItemData itemData = new ChatGridItemData(GridItemData.ItemType.ADD_BUTTON);
            // Pet outfit primaries use the same two secondary tabs as outfits but the OUTFIT_PET
            // subtype.
            itemData.setSubType(GridItemData.ItemType.OUTFIT_PET);
            items.add(0, itemData);
        } else if (GridTabType.PRIMARY_PET_ADOPT_UGC.getTypeId() == primaryTab.getCustomTypeId()
                && (GridTabType.SECONDARY_PET_ADOPT_ALL_LATEST.getTypeId() == secondaryTab.getCustomTypeId()
                || GridTabType.SECONDARY_PET_ADOPT_CREATED_BY_ME.getTypeId() == secondaryTab.getCustomTypeId())) {
            // 宠物领养
            ChatGridItemData itemData = new ChatGridItemData(GridItemData.ItemType.ADD_BUTTON);
            // Pet adoption UGC tabs use their own secondary tab types and a PROP_PET button.
            itemData.setSubType(GridItemData.ItemType.PROP_PET);
            items.add(0, itemData);
        } else if (GridTabType.PRIMARY_DECORATE_UGC.getTypeId() == primaryTab.getCustomTypeId()
                && (GridTabType.SECONDARY_DECORATE_ALL_LATEST.getTypeId() == secondaryTab.getCustomTypeId()
                || GridTabType.SECONDARY_DECORATE_CREATED_BY_ME.getTypeId() == secondaryTab.getCustomTypeId())) {
            // 装饰道具
            ChatGridItemData itemData = new ChatGridItemData(GridItemData.ItemType.ADD_BUTTON);
            // Decorate UGC tabs get a PROP_DECORATE button on their all-latest and created-by-me
            // tabs.
            itemData.setSubType(GridItemData.ItemType.PROP_DECORATE);
            items.add(0, itemData);
        }
        // Any combination not listed above returns the list unchanged.
        return items;
    }

    /**
     * Fetches the next page of one tab; unlike refreshGridItems it leaves the cursor in place, so
     * the model continues from the cursor recorded by the earlier page.
     */
    @Override
    public void loadMore(int primaryIndex, int secondaryIndex) {
        // Same guards as a refresh; nothing is loaded before loadInitialData has stored the
        // providers.
        if (!isActivated || view == null || placeInfoProvider == null || chatInfoProvider == null) {
            return;
        }
        PrimaryTabData primaryTab = getPrimaryTabDataByIndex(primaryIndex);
        SecondaryTabData secondaryTab = getSecondaryTabDataByIndex(primaryIndex, secondaryIndex);

        if (primaryTab == null || secondaryTab == null) {
            return;
        }

        // Room id is derived exactly as for a refresh, so both requests carry the same location
        // arguments.
        Long roomId = (placeInfoProvider instanceof HouseInfoProvider)
                ? ((HouseInfoProvider) placeInfoProvider).getRoomId() : null;

        // Captured before the request, as in refreshGridItems.
        GridFetchContext fetchContext = captureFetchContext(primaryIndex, secondaryIndex, primaryTab, secondaryTab);
        model.fetchGridItems(
                this.chatInteractiveType,
                primaryTab,
                secondaryTab,
                placeInfoProvider.getLocationId(),
                placeInfoProvider.getUserLocationId(),
                roomId,
                chatInfoProvider.targetUserId(),
                new DataCallback<GridItemsFetchResult>() {
                    @Override
                    public void onSuccess(GridItemsFetchResult result) {
                        // Results arriving after deactivation or detaching are dropped.
                        if (!isActivated || view == null) return;
                        int currentPrimaryIndex = getPrimaryIndexById(primaryTab.getId());
                        int currentSecondaryIndex = getSecondaryIndexById(primaryTab.getId(), secondaryTab.getId());
                        // Unlike a refresh, a vanished tab returns without finishing the load-more
                        // state, because there is no current position to finish it at.
                        if (currentPrimaryIndex == -1 || currentSecondaryIndex == -1) {
                            return;
                        }
                        // A rejected response stops the load-more spinner and adds nothing.
                        if (!shouldApplyGridResponse(fetchContext)) {
                            view.finishLoadMore(currentPrimaryIndex, currentSecondaryIndex);
                            return;
                        }
                        List<GridItemData> items = result != null ? result.getItems() : null;

                        // The cursor advances only for a response that passed the checks above.
                        recordValidatedPageCursor(primaryTab.getId(), secondaryTab.getId(), result);

                        // Only a non-empty page is appended to both the cache and the view, so an
                        // empty page leaves the grid unchanged.
                        if (items != null && !items.isEmpty()) {
                            model.appendCachedGridItems(primaryTab.getId(), secondaryTab.getId(), items);
                            view.addGridItems(currentPrimaryIndex, currentSecondaryIndex, items);
                            view.notifyGridItemsLoadMore(currentPrimaryIndex, currentSecondaryIndex);
                        }

                        // The end of data is shown for an empty page or when the recorded cursor
                        // says there is nothing more.
                        if (items == null || items.isEmpty() || model.isCursorNoMore(primaryTab.getId(), secondaryTab.getId())) {
                            view.showNoMoreData(currentPrimaryIndex, currentSecondaryIndex);
                        }
                        // Load more is finished after any no-more marker was set.
                        view.finishLoadMore(currentPrimaryIndex, currentSecondaryIndex);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (!isActivated || view == null) return;
                        // The tab position is resolved again by id before any view call.
                        int currentPrimaryIndex = getPrimaryIndexById(primaryTab.getId());
                        int currentSecondaryIndex = getSecondaryIndexById(primaryTab.getId(), secondaryTab.getId());
                        if (currentPrimaryIndex == -1 || currentSecondaryIndex == -1) {
                            return;
                        }
                        // A failed page marks load-more as failed on the tab rather than showing
                        // an error message.
                        view.showLoadMoreFailed(currentPrimaryIndex, currentSecondaryIndex);
                        view.finishLoadMore(currentPrimaryIndex, currentSecondaryIndex);
                    }
                });
    }

    /**
     * Switching to a secondary tab loads it only when the model has no cursor for it yet; a tab
     * that already has one keeps its cached items.
     */
    @Override
    public void onSecondaryTabChanged(int primaryIndex, int secondaryIndex) {
        // 从缓存获取ID信息
        String primaryId = getPrimaryIdByIndex(primaryIndex);
        String secondaryId = getSecondaryIdByIndex(primaryIndex, secondaryIndex);

        // Either id is null when the index is outside the cached tabs, and then nothing is loaded.
        if (primaryId != null && secondaryId != null) {
            if (!model.isCursorExist(primaryId, secondaryId)) {
                // Selection is not reset for this first load.
                refreshGridItems(primaryIndex, secondaryIndex, false);
            }
        }
    }

    @Override
    public void onGridItemClick(GridItemData gridItemData, int primaryIndex, int secondaryIndex) {
        // 无需处理
    }

    /**
     * Gives, uses or buys a prop for the chat target: only prop items with a prop id go ahead, and
     * on success a message, an animation and possibly a loading message are posted.
     */
    @Override
    public void onGiveClick(ChatGridItemData gridItemData, int position, int primaryIndex, int secondaryIndex) {
        // 赠送、使用、购买并使用，都是发送道具消息和赠送动画，同时调用接口赠送道具

        Long propId = null;

        // Items of other classes leave propId null and the click is ignored.
        if (gridItemData instanceof ChatPropItemData) {
            propId = ((ChatPropItemData) gridItemData).getPropId();
        }

        if (propId == null) {
            return;
        }

        // The primary tab's custom type decides below whether a gift comes from owned assets or is
        // bought.
        PrimaryTabData primaryTabData = this.getPrimaryTabDataByIndex(primaryIndex);
        if (primaryTabData == null) {
            XLog.tag(TAG).e("onGiveClick: can not get primaryTabData");
            return;
        }
        // Converts the primary's custom type id to a tab type; only PRIMARY_OWNED changes the gift
        // endpoint.
        GridTabType grabType = GridTabType.fromTypeId(primaryTabData.getCustomTypeId());

        // The target's id and name are read once here, so the messages posted later name the user
        // who was the target at click time.
        final Long userIdF = chatInfoProvider.targetUserId();
        final String userNameF = chatInfoProvider.targetUserName();

        // One unit with a hit count of one is sent to the chat's group.
        this.sendPropWithType(
                this.chatInteractiveType,
                grabType,
                1,
                propId,
                1,
                chatInfoProvider.getGroupId(),
                new DataCallback<Boolean>() {
                    // The Boolean result is not inspected; reaching onSuccess is enough to post
                    // the messages.
                    @Override
                    public void onSuccess(Boolean result) {
                        // 成功后，发送赠送道具消息（发送动画）
                        if (chatInfoProvider != null && gridItemData != null) {
                            // 1. 发送赠送道具消息
                            ChatMessageArrivedEventResolver.post(
                                    MessageConverter.assembleInteractivityMessage(
                                            chatInfoProvider.getSessionId(),
                                            chatInfoProvider.getConversationId(),
                                            String.valueOf(userIdF),
                                            userNameF,
                                            chatInteractiveType,
                                            gridItemData.getName(),
                                            null,
                                            null
                                    )
                            );

                            // 2. 播放送礼动画
                            ChatPropAnimationEventResolver.post(
                                    gridItemData.getImageUrl(),
                                    chatInfoProvider.getSessionId(),
                                    chatInteractiveType
                            );

                            // 3. 发送loading消息
                            if (!UserTypeEnum.NORMAL.equals(chatInfoProvider.targetUserType())) {
                                // The loading placeholder is added only when the target is not a
                                // NORMAL user type.
                                ChatMessageArrivedEventResolver.post(
                                        MessageConverter.assembleLoadingMessage(
                                                chatInfoProvider.getSessionId(),
                                                chatInfoProvider.getConversationId(),
                                                String.valueOf(userIdF),
                                                userNameF,
                                                MessageDirection.RECEIVED
                                        )
                                );
                            }

                            // Coin balance is refreshed with no callback after the messages are
                            // posted.
                            RightsManager.getInstance().refreshCoin(null);
                        }
                    }

                    // Failures are ignored, so nothing is posted and the user sees no message
                    // here.
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // 失败时不做处理
                    }
                }
        );
    }

    // ========== 私有辅助方法 ==========

    private void sendPropWithType(ChatInteractiveType chatInteractiveType, GridTabType gridTabType, int quantity, Long goodsId, int hitCount, Long groupId, DataCallback<Boolean> giftCallback) {
        // Food, cocktail and coffee use buy-and-consume; gifts use the owned-asset endpoint when
        // the primary tab is PRIMARY_OWNED and buy-and-send otherwise. Any other type sends no
        // request and the callback is never called.
        if (ChatInteractiveType.COCKTAIL.equals(chatInteractiveType)
                || ChatInteractiveType.FOOD.equals(chatInteractiveType)
                || ChatInteractiveType.COFFEE.equals(chatInteractiveType)) {
            // Consumables are always bought and used in one request, whichever primary tab they
            // came from.
            this.buyAndConsumeProp(quantity, goodsId, hitCount, groupId, giftCallback);
        } else if (ChatInteractiveType.GIFT.equals(chatInteractiveType)) {
            if (GridTabType.PRIMARY_OWNED.equals(gridTabType)) {
                // Owned gifts pass no hit count, because the gift request has no such field.
                this.giftProp(quantity, goodsId, groupId, giftCallback);
            } else {
                // Every non-owned gift primary falls back to buying and sending.
                this.buyAndSendProp(quantity, goodsId, hitCount, groupId, giftCallback);
            }
        }
    }

    /**
     * 购买并使用道具
     */
    private void buyAndConsumeProp(int quantity, Long goodsId, int hitCount, Long groupId, DataCallback<Boolean> giftCallback) {
        // Both providers are required; when either is missing no request is made and the callback
        // is never called.
        if (placeInfoProvider != null && chatInfoProvider != null) {
            // The request carries the session, location type, receiver, user location, quantity,
            // hit count, group and the goods id.
            BuyAndSendItemsGoodsReqVO req = new BuyAndSendItemsGoodsReqVO();
            req.setConversationSessionId(chatInfoProvider.getSessionId());
            req.setLocationType(placeInfoProvider.getLocationType());
            req.setReceiverUserId(chatInfoProvider.targetUserId());
            req.setUserLocationId(placeInfoProvider.getUserLocationId());
            req.setQuantity(quantity);
            req.setHitCount(hitCount);
            req.setGroupId(groupId);
            req.setItemsGoodsId(goodsId);
            // The model performs the call and reports to the callback passed down from
            // onGiveClick.
            model.buyAndConsumeProp(req, giftCallback);
        }
    }

    /**
     * 购买并赠送道具
     */
    private void buyAndSendProp(int quantity, Long goodsId, int hitCount, Long groupId, DataCallback<Boolean> giftCallback) {
        // Builds the same request as buyAndConsumeProp; only the model endpoint called below
        // differs.
        if (placeInfoProvider != null && chatInfoProvider != null) {
            BuyAndSendItemsGoodsReqVO req = new BuyAndSendItemsGoodsReqVO();
            req.setConversationSessionId(chatInfoProvider.getSessionId());
            req.setLocationType(placeInfoProvider.getLocationType());
            req.setReceiverUserId(chatInfoProvider.targetUserId());
            req.setUserLocationId(placeInfoProvider.getUserLocationId());
            req.setQuantity(quantity);
            req.setHitCount(hitCount);
            req.setGroupId(groupId);
            req.setItemsGoodsId(goodsId);
            // Routed to the model's buy-and-send call instead of buy-and-consume.
            model.buyAndSendProp(req, giftCallback);
        }
    }

    /**
     * 赠送道具（使用已拥有的道具）
     */
    private void giftProp(int quantity, Long propId, Long groupId, DataCallback<Boolean> giftCallback) {
        // Same provider guard as the buy paths; with either provider missing the callback is never
        // called.
        if (placeInfoProvider != null && chatInfoProvider != null) {
            GiftReqVO req = new GiftReqVO();
            req.setConversationSessionId(chatInfoProvider.getSessionId());
            req.setLocationType(placeInfoProvider.getLocationType());
            req.setReceiverUserId(chatInfoProvider.targetUserId());
            req.setUserLocationId(placeInfoProvider.getUserLocationId());
            req.setQuantity(quantity);
            req.setGroupId(groupId);
            // The id given by the caller is sent as the user assets id, not as a goods id.
            req.setUserAssetsId(propId);
            model.giftProp(req, giftCallback);
        }
    }

    /**
     * Applies an outfit to the chat target. Own creations skip validation; others are checked by
     * the server first and may lead to the subscription page, a toast, a trial dialog or the
     * change itself.
     */
    @Override
    public void onChangeClick(ChatOutfitItemData data, int primaryIndex, int secondaryIndex) {
        // Needs the view for loading and toasts and the chat provider for the target, so it
        // returns without either.
        if (view == null || chatInfoProvider == null) {
            return;
        }
        // 获取装扮所在的一级标签数据
        PrimaryTabData primaryTabData = getPrimaryTabDataByIndex(primaryIndex);
        // The primary tab type tells a pet outfit apart from a companion outfit.
        if (primaryTabData == null) {
            return;
        }

        // The user's own outfit goes straight to the change without the usage check.
        if (data.isMyCreate()) {
            // A NORMAL target is a real user, so a change request event is posted instead of
            // changing the outfit directly.
            if (UserTypeEnum.NORMAL.equals(chatInfoProvider.targetUserType())) {
                // 对方是真实用户，发送换装申请
                ChatRealityDoInteractiveEventResolver.postOutfitChangeApply(chatInfoProvider.getConversationId(), chatInfoProvider.targetUserId(), data);
            } else {
                // The pet outfit primary uses the pet endpoint with the item's feature id; any
                // other primary uses the paid social interaction.
                if (GridTabType.PRIMARY_PET_OUTFIT.getTypeId() == primaryTabData.getCustomTypeId()) {
                    // 宠物装扮，调用宠物换装接口
                    usePetOutfit(data.getFeatureId(), data.getOutfitId(), data.getImageKey());
                } else {
                    // 调用付费接口直接换装
                    payAndFinishSocial(data);
                }
            }
        } else {
            // 非自己创作的装扮，先校验能否使用
            GlobalLoadingHelper.showLoading(view.getActivity());
            // The check is sent with the source "chat" for the current target and this outfit id.
            this.validateUseOutfit(data.getOutfitId(), "chat", new DataCallback<UseOutfitFailTypeVO>() {
                @Override
                public void onSuccess(UseOutfitFailTypeVO useOutfitFailTypeVO) {
                    // Loading is hidden first, before any branch below runs.
                    GlobalLoadingHelper.hideLoading();
                    // 是否可以使用
                    if ("quote".equals(useOutfitFailTypeVO.getErrorType())) {
                        if (view != null) {
                            RouterNav.launchFlutterActivity(view.getActivity(), "/flutter/subscription", null);
                        }
                        return;
                    }
                    // A level error and a stand-scene error only show a toast, and the outfit is
                    // not applied.
                    if ("level".equals(useOutfitFailTypeVO.getErrorType())) {
                        if (view != null) {
                            EToast.showCustom(view.getActivity(), "You have to reach LV1 to do this.", Toast.LENGTH_SHORT);
                        }
                    } else if ("stand_scene".equals(useOutfitFailTypeVO.getErrorType())) {
                        if (view != null) {
                            EToast.showCustom(view.getActivity(), "This is a real user. Request to change their outfit within a live chat.", Toast.LENGTH_SHORT);
                        }
                    } else if (useOutfitFailTypeVO.getAvailableCount() != null) {
                        // A count of zero or less opens the subscription page instead of applying
                        // the outfit.
                        if (useOutfitFailTypeVO.getAvailableCount() <= 0) {
                            // 可用次数用完，跳转订阅
                            if (view != null) {
                                RouterNav.launchFlutterActivity(view.getActivity(), "/flutter/subscription", null);
                            }
                            return;
                        }
                        // A count from 1 to 99 shows the trial dialog, for example 3 shows the
                        // dialog with that count, while 100 or more applies the outfit directly;
                        // with a null count and no known error type nothing happens.
                        if (useOutfitFailTypeVO.getAvailableCount() > 0 && useOutfitFailTypeVO.getAvailableCount() < 100) {
                            // The dialog is told whether the primary is the pet outfit tab, so its
                            // confirm button takes the same pet or paid path as the direct branch
                            // below.
                            showOutfitFreeTipsDialog(useOutfitFailTypeVO.getAvailableCount(), data, GridTabType.PRIMARY_PET_OUTFIT.getTypeId() == primaryTabData.getCustomTypeId());
                            return;
                        }

                        // Same routing as for the user's own outfit, now reached after the check
                        // allowed use.
                        if (chatInfoProvider != null && UserTypeEnum.NORMAL.equals(chatInfoProvider.targetUserType())) {
                            // 对方是真实用户，发送换装申请
                            ChatRealityDoInteractiveEventResolver.postOutfitChangeApply(chatInfoProvider.getConversationId(), chatInfoProvider.targetUserId(), data);
                        } else {
                            if (GridTabType.PRIMARY_PET_OUTFIT.getTypeId() == primaryTabData.getCustomTypeId()) {
                                // 宠物装扮，调用宠物换装接口
                                usePetOutfit(data.getFeatureId(), data.getOutfitId(), data.getImageKey());
                            } else {
                                // 调用付费接口直接换装
                                payAndFinishSocial(data);
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // Any check failure hides loading and shows the server's message.
                    GlobalLoadingHelper.hideLoading();
                    if (view != null) {
                        EToast.showCustom(view.getActivity(), errorMessage, Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    /**
     * Shows the trial dialog for a limited number of uses; confirming applies the outfit through
     * the pet or paid path, cancelling does nothing.
     */
    private void showOutfitFreeTipsDialog(Long availableCount, ChatOutfitItemData data, final boolean isPetOutfit) {
        if (view == null || view.getActivity() == null || data == null) {
            return;
        }
        final Activity activity = view.getActivity();
        // The count is formatted into the localized dialog text.
        String content = activity.getString(R.string.outfits_free_content, String.valueOf(availableCount));
        final String subStr = activity.getString(R.string.subscribe);
        final SpannableString ss = new SpannableString(content);
        // The last occurrence of the localized subscribe word becomes the link; if the word is not
        // found the text stays plain.
        int subStartIndex = content.lastIndexOf(subStr);
        if (subStartIndex >= 0) {
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    RouterNav.launchFlutterActivity(activity, "/flutter/subscription", null);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // The link is drawn in the brand color with an underline.
                    ds.setColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.brand_600_alpha_70));
                    ds.setUnderlineText(true);
                }
            };
            // Exclusive flags keep the link from spreading to text inserted at its edges.
            ss.setSpan(clickSpan, subStartIndex, subStartIndex + subStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        TextDialog dialog = new TextDialog();
        dialog.setMainTitle(activity.getString(R.string.outfits_free_title));
        dialog.setSubText(ss);
        dialog.setPositiveButtonText(activity.getString(R.string.use_trial));
        dialog.setNegativeButtonText(activity.getString(R.string.cancel));
        dialog.setButtonClickListener(new OnButtonClickListener() {
            @Override
            public void onPositiveClick(View view) {
                // The flag captured when the dialog was built picks the pet endpoint or the paid
                // social change.
                if (isPetOutfit) {
                    usePetOutfit(data.getFeatureId(), data.getOutfitId(), data.getImageKey());
                } else {
                    payAndFinishSocial(data);
                }
            }

            @Override
            public void onNegativeClick(View view) {

            }
        });
        // Shown with a fixed tag string.
        dialog.show(activity, "outfitFreeTips");
    }

    /**
     * Without a chat provider no request is made and the callback is never called.
     */
    private void validateUseOutfit(Long outfitId, String source, DataCallback<UseOutfitFailTypeVO> useOutfitFailTypeVODataCallback) {
        if (chatInfoProvider != null) {
            model.validateUseOutfit(chatInfoProvider.targetUserId(), outfitId, source, useOutfitFailTypeVODataCallback);
        }
    }

    /**
     * Performs the paid outfit change through doRemotePayAndFinishSocial; it reads the activity
     * from the view without a null check, so it must only run while a view is attached.
     */
    private void payAndFinishSocial(ChatOutfitItemData data) {
        GlobalLoadingHelper.showLoading(view.getActivity());
        // Uses the role USER and the free-try flag stored by the last loadInitialData.
        doRemotePayAndFinishSocial(chatInfoProvider, placeInfoProvider, view.getActivity(), model, data.isMyCreate(), ChatRoleEnum.USER, data.getOutfitId(), freeTry, new DataCallback<UserStartSocialInteractivityRespVO>() {
            @Override
            public void onSuccess(UserStartSocialInteractivityRespVO result) {
                // The success work needs both providers; without them only loading is hidden.
                if (placeInfoProvider != null && chatInfoProvider != null) {
                    // 重新加载装扮面板数据
                    loadInitialData(ChatInteractiveType.OUTFIT, placeInfoProvider, chatInfoProvider);

                    // Tells the action button for this target to drop its free-try state for
                    // outfits.
                    ChatActionButtonRefreshEventResolver.postClearFreeTry(chatInfoProvider.targetUserId(), ChatInteractiveType.OUTFIT);

                    // The companion list refresh event depends on location type: customized
                    // venues, bars and coffee shops, or homes with a house provider; any other
                    // type posts no refresh.
                    if (LocationTypeEnum.UserCustomize.equals(placeInfoProvider.getLocationType())) {
                        VenuesCompanionsRefreshEventResolver.post(placeInfoProvider.getLocationId(), placeInfoProvider.getUserLocationId());
                    } else if (LocationTypeEnum.Bar.equals(placeInfoProvider.getLocationType()) || LocationTypeEnum.CoffeeShop.equals(placeInfoProvider.getLocationType())) {
                        BarCompanionsRefreshEventResolver.post(placeInfoProvider.getLocationId(), placeInfoProvider.getUserLocationId());
                    } else if (LocationTypeEnum.MyHome.equals(placeInfoProvider.getLocationType()) && placeInfoProvider instanceof HouseInfoProvider) {
                        HouseCompanionsRefreshEventResolver.postRefreshExist(placeInfoProvider.getLocationId(), placeInfoProvider.getUserLocationId(), ((HouseInfoProvider) placeInfoProvider).getRoomId());
                    }

                    // For a baby companion this also reloads the pet body image.
                    refreshBabyImageView();

                    // 插入loading消息
                    ChatMessageArrivedEventResolver.post(
                            MessageConverter.assembleLoadingMessage(
                                    chatInfoProvider.getSessionId(),
                                    chatInfoProvider.getConversationId(),
                                    String.valueOf(chatInfoProvider.targetUserId()),
                                    chatInfoProvider.targetUserName(),
                                    MessageDirection.RECEIVED
                            )
                    );
                    if (view != null) {
                        EToast.showCustom(view.getActivity(), view.getActivity().getString(R.string.outfit_changed_tips), Toast.LENGTH_SHORT);
                    }
                    // Loading is hidden last, after the toast.
                    GlobalLoadingHelper.hideLoading();
                } else {
                    GlobalLoadingHelper.hideLoading();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                GlobalLoadingHelper.hideLoading();
                if (view != null) {
                    EToast.showCustom(view.getActivity(), errorMessage, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Static so it can run without a presenter instance; builds a social interaction request for
     * one companion and hands it to the given model. When any of chat provider, place provider or
     * context is null no request is made and the callback is never called.
     */
    public static void doRemotePayAndFinishSocial(ChatInfoProvider chatInfoProvider, PlaceInfoProvider placeInfoProvider, Context context, ChatTabGridContract.Model model, boolean isMyCreate, ChatRoleEnum chatRoleEnum, Long outfitId, Boolean freeTry, DataCallback<UserStartSocialInteractivityRespVO> respVODataCallback) {
        if (chatInfoProvider != null && placeInfoProvider != null && context != null) {
            UserStartSocialInteractivityReqVO req = new UserStartSocialInteractivityReqVO();
            // The outfit's ownership picks between the use-my-outfit and use-other-outfit
            // interactivity types.
            req.setInteractivityType(isMyCreate ? InteractivityTypeEnum.USE_MY_OUTFIT : InteractivityTypeEnum.USE_OTHER_OUTFIT);
            req.setChatRole(chatRoleEnum);
            // The territory is taken from the application context, not from the passed context.
            req.setTerritory(DeviceTerritoryUtil.getDeviceTerritory(EnjoyApplication.getAppInstance()));
            // Creates a list subclass via an instance initializer that holds only the target user
            // id.
            req.setCompanionUserIds(new ArrayList<Long>() {{
                add(chatInfoProvider.targetUserId());
            }});
            req.setLocationType(placeInfoProvider.getLocationType());
            req.setConversationSessionId(chatInfoProvider.getSessionId());
            // The language comes from the passed context.
            req.setLanguage(LanguageManager.getCurrentLanguage(context));
            req.setFreeTry(freeTry);
            // Custom parameters carry the outfit id, the fixed feature type "COMPANION" and the
            // target id as the feature id.
            Map<String, Object> customParamsMap = new HashMap<>();
            customParamsMap.put("outfitId", outfitId);
            customParamsMap.put("featureType", "COMPANION");
            customParamsMap.put("featureId", chatInfoProvider.targetUserId());
            req.setCustomParams(customParamsMap);
            // Group and user location ids are the last fields set before the model call.
            req.setGroupId(chatInfoProvider.getGroupId());
            req.setUserLocationId(placeInfoProvider.getUserLocationId());
            model.payAndFinishSocial(req, respVODataCallback);
        }
    }

    /**
     * Only for a baby companion with a known id: fetches its pet info and posts the new body image
     * to the room and the pet interaction listeners.
     */
    private void refreshBabyImageView() {
        if (chatInfoProvider != null && CompanionTypeEnum.BABY.equals(chatInfoProvider.targetCompanionType()) && chatInfoProvider.targetUserId() != null) {
            // List.of rejects null elements, which is why the id is checked for null first.
            new PetInteractModel().listPetsInfo(List.of(chatInfoProvider.targetUserId()), new DataCallback<List<PetVO>>() {
                @Override
                public void onSuccess(List<PetVO> result) {
                    // Only the first returned pet is used; an empty list does nothing.
                    if (!result.isEmpty()) {
                        PetVO vo = result.get(0);
                        // A pet with an empty body image posts nothing.
                        if (vo != null && !TextUtils.isEmpty(vo.getBody())) {
                            // The room change event needs house and room ids, so it is posted only
                            // for house places.
                            if (placeInfoProvider instanceof HouseInfoProvider) {
                                HouseInfoProvider houseInfoProvider = (HouseInfoProvider) placeInfoProvider;
                                PetRoomOutfitChangeEventResolver.post(houseInfoProvider.getHouseId(), houseInfoProvider.getRoomId(), chatInfoProvider.targetUserId(), vo.getBody());
                            }
                            // Posted with a null message, carrying only the body image and target
                            // id.
                            PetInteractEventResolver.postUpdate(null, vo.getBody(), chatInfoProvider.targetUserId());
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }
    }

    /**
     * Applies an outfit to a pet; like payAndFinishSocial it reads the activity from the view and
     * needs one attached.
     */
    private void usePetOutfit(Long featureId, Long outfitId, String imageUrl) {
        GlobalLoadingHelper.showLoading(view.getActivity());
        OutfitUseReqVO req = new OutfitUseReqVO();
        req.setOutfitId(outfitId);
        req.setFeatureId(featureId);
        // The request carries only the outfit and feature ids.
        model.usePetOutfit(req, new DataCallback<PetUseOutfitResultVO>() {
            @Override
            public void onSuccess(PetUseOutfitResultVO result) {
                GlobalLoadingHelper.hideLoading();
                // Reloads the pet outfit panel, which also resets the free-try flag to false.
                loadInitialData(ChatInteractiveType.PET_OUTFIT, placeInfoProvider, chatInfoProvider);

                // The room event passes the image key that the callers supply as imageUrl.
                if (placeInfoProvider instanceof HouseInfoProvider) {
                    HouseInfoProvider houseInfoProvider = (HouseInfoProvider) placeInfoProvider;
                    PetRoomOutfitChangeEventResolver.post(houseInfoProvider.getHouseId(), houseInfoProvider.getRoomId(), chatInfoProvider.targetUserId(), imageUrl);
                }
                // The pet interaction update is posted only when the server returned a non-empty
                // pet message.
                if (result.getPetMessage() != null && !TextUtils.isEmpty(result.getPetMessage().getMessage())) {
                    PetInteractEventResolver.postUpdate(result.getPetMessage().getMessage(), imageUrl, featureId);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Errors only hide loading; no message is shown.
                GlobalLoadingHelper.hideLoading();
            }
        });
    }

    /**
     * Toggles a favor: outfits are sent as MOMENT features with their outfit id, props as THING
     * features with their prop id; any other item leaves the id null and is logged and ignored.
     */
    @Override
    public void onFavorClick(ChatGridItemData gridItemData, boolean isFavored, int primaryIndex, int secondaryIndex) {
        // MOMENT is only a starting value; it is kept for outfits and replaced for props.
        UserFavorFeatureTypeEnum featureType = UserFavorFeatureTypeEnum.MOMENT;
        Long featureId = null;

        if (gridItemData instanceof ChatOutfitItemData) {
            featureId = ((ChatOutfitItemData) gridItemData).getOutfitId();
            featureType = UserFavorFeatureTypeEnum.MOMENT;
        } else if (gridItemData instanceof ChatPropItemData) {
            featureId = ((ChatPropItemData) gridItemData).getPropId();
            featureType = UserFavorFeatureTypeEnum.THING;
        }
        if (featureId == null) {
            XLog.tag(TAG).e("onFavorClick: featureId is null, may have wrong data class type");
            return;
        }
        // An item shown as favored is unfavored, otherwise it is favored; no callback is passed
        // either way.
        if (isFavored) {
            cancelFavor(featureId, featureType, gridItemData.getItemType(), primaryIndex, secondaryIndex, null);
        } else {
            addFavor(featureId, featureType, gridItemData.getItemType(), primaryIndex, secondaryIndex, null);
        }
    }

    /**
     * Sends a favor request, adding the target's companion id when the feature id is zero or less
     * or the item is a pet outfit. Example: a feature id of 0 gets a companion id, while a
     * positive id on a plain outfit does not.
     */
    private void addFavor(Long featureId, UserFavorFeatureTypeEnum featureType, GridItemData.ItemType gridItemType, int primaryIndex, int secondaryIndex, DataCallback<Boolean> callback) {
        UserFavorActionDTO req = new UserFavorActionDTO();
        req.setFeatureId(featureId);
        req.setFeatureType(featureType);
        // The feature id is unboxed for the comparison; onFavorClick has already ruled out null.
        if (chatInfoProvider != null && (featureId <= 0 || GridItemData.ItemType.OUTFIT_PET.equals(gridItemType))) {
            req.setCompanionId(chatInfoProvider.targetUserId());
        }
        // After the request, success refreshes the other tabs of the same primary, while failure
        // reloads the panel.
        model.addFavor(req, new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // The Boolean is unboxed; a false result counts as failure.
                if (result) {
                    // 刷新其他二级标签的数据
                    refreshOtherGridItems(primaryIndex, secondaryIndex);
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                } else {
                    // 收藏/取消收藏失败后重新刷新列表
                    loadInitialData(ChatInteractiveType.OUTFIT, placeInfoProvider, chatInfoProvider);
                    if (callback != null) {
                        // A false result reports code -5 to the optional callback.
                        callback.onError(-5, "收藏失败");
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A request error reloads the panel with the OUTFIT type, as for a false result,
                // whatever type the panel was opened with.
                loadInitialData(ChatInteractiveType.OUTFIT, placeInfoProvider, chatInfoProvider);
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Mirrors addFavor with the cancel endpoint, including the same companion id rule.
     */
    private void cancelFavor(Long featureId, UserFavorFeatureTypeEnum featureType, GridItemData.ItemType gridItemType, int primaryIndex, int secondaryIndex, DataCallback<Boolean> callback) {
        UserFavorActionDTO req = new UserFavorActionDTO();
        req.setFeatureId(featureId);
        req.setFeatureType(featureType);
        // Same rule as addFavor: a non-positive id or a pet outfit item carries the target's
        // companion id.
        if (chatInfoProvider != null && (featureId <= 0 || GridItemData.ItemType.OUTFIT_PET.equals(gridItemType))) {
            req.setCompanionId(chatInfoProvider.targetUserId());
        }
        model.cancelFavor(req, new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // A true result refreshes the other secondary tabs of the primary.
                if (result) {
                    // 刷新其他二级标签的数据
                    refreshOtherGridItems(primaryIndex, secondaryIndex);
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                } else {
                    // 收藏/取消收藏失败后重新刷新列表
                    loadInitialData(ChatInteractiveType.OUTFIT, placeInfoProvider, chatInfoProvider);
                    if (callback != null) {
                        // A false result reports code -5 to the optional callback.
                        callback.onError(-5, "取消收藏失败");
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // 收藏/取消收藏失败后重新刷新列表
                loadInitialData(ChatInteractiveType.OUTFIT, placeInfoProvider, chatInfoProvider);
                // The original error code and message are passed on to the optional callback.
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }
}
