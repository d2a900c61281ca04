/*
 * Backs the chat prop and gift panel: it builds skeleton two-level tab trees per interaction type,
 * turns a selected primary and secondary tab into one paged request on a Retrofit service, and
 * converts each page through TabGridDataConverter into GridItemData. The tab tree is cached in
 * cachedPrimaryTabs under cacheLock, while page cursors live in cursorHandler keyed by primary id
 * plus secondary id. A fetch only reads the stored cursor; the cursor advances only when the
 * caller passes the returned page to recordPageCursor. The remaining methods forward buy, gift,
 * favor and outfit actions and hand the server result to the callback.
 */
package ai.enjoy.business.chat.widget.tabgrid;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.base.ListDataCursorHandler;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.tabgrid.ChatPropItemData;
import ai.enjoy.business.chat.widget.tabgrid.items.TabGridDataConverter;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.OutfitFilterTypeEnum;
import ai.enjoy.net.api.common.PageCursorResult;
import ai.enjoy.net.api.cultivation.BuyAndSendItemsGoodsReqVO;
import ai.enjoy.net.api.cultivation.FurnitureItemsAssetsVO;
import ai.enjoy.net.api.cultivation.GiftReqVO;
import ai.enjoy.net.api.cultivation.ItemsAssetsVO;
import ai.enjoy.net.api.cultivation.ItemsGoodsVO;
import ai.enjoy.net.api.cultivation.ListFurnitureFilterEnum;
import ai.enjoy.net.api.cultivation.ListPetFilterEnum;
import ai.enjoy.net.api.cultivation.LocationItemsGoods2VO;
import ai.enjoy.net.api.cultivation.LocationItemsGoodsConfigVO;
import ai.enjoy.net.api.cultivation.OutfitItemVO;
import ai.enjoy.net.api.cultivation.OutfitUseReqVO;
import ai.enjoy.net.api.cultivation.PetApiService;
import ai.enjoy.net.api.cultivation.PetItemsGoodsVO2;
import ai.enjoy.net.api.cultivation.PetUseOutfitResultVO;
import ai.enjoy.net.api.cultivation.UserFavorActionDTO;
import ai.enjoy.net.api.cultivation.UserItemsApiService;
import ai.enjoy.net.api.cultivation.UserStartSocialInteractivityReqVO;
import ai.enjoy.net.api.cultivation.UserStartSocialInteractivityRespVO;
import ai.enjoy.net.api.interactivity.InteractivityApiService;
import ai.enjoy.net.api.location.HouseApiService;
import ai.enjoy.net.api.moment.MomentApiService;
import ai.enjoy.net.api.moment.UseOutfitFailTypeVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.widgets.twoleveltabview.GridItemData;
import ai.enjoy.widgets.twoleveltabview.PrimaryTabData;
import ai.enjoy.widgets.twoleveltabview.SecondaryTabData;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 聊天礼物/道具面板数据模型（Model） - MVP模式
 */
public class ChatTabGridModel implements ChatTabGridContract.Model {

    /**
     * Page size for the Buy, Owned and goods UGC routes and for both person outfit routes in
     * fetchGridItems.
     */
    private static final int TAB_GRID_LIST_PAGESIZE = 18; // 通用每页加载数量
    /**
     * Page size for the pet outfit and pet adoption routes, smaller than the general 18.
     */
    private static final int PET_TAB_GRID_LIST_PAGESIZE = 10; // Pet Tab的每页加载数量
    /**
     * Page size for the decoration routes, both the furniture list and the owned furniture list.
     */
    private static final int DECORATE_ITEMS_GRID_LIST_PAGESIZE = 12; // 装饰道具Tab的每页加载数量

    /**
     * Bound to the main looper; only the mock fetchSecondaryTabs posts through it, so its
     * callbacks arrive on the main thread rather than on the sleeping worker thread. The network
     * fetches deliver through CommonCallback instead.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The cached tab tree exactly as handed to cacheData, null when nothing is cached. Every read
     * and write of it in this class happens inside cacheLock, and the lookups below treat null as
     * empty and answer -1, null or 0.
     */
    private volatile List<PrimaryTabData> cachedPrimaryTabs;
    /**
     * Guards cachedPrimaryTabs and the tab objects reached through it, and also covers the full
     * cursor reset in clearCache.
     */
    private final Object cacheLock = new Object();


    /**
     * Page cursors per tab pair, keyed by assembleCursorMapKey. It is wiped whole in
     * fetchInitialData and clearCache, and read, recorded or removed per key elsewhere without
     * holding cacheLock.
     */
    private ListDataCursorHandler cursorHandler = new ListDataCursorHandler();

    /**
     * 提供初始的Tab轮廓（骨架数据）。
     */
    @Override
    public List<PrimaryTabData> getDefaultData(ChatInteractiveType chatInteractiveType) {
        // Returned as is, empty, for any interaction type the switch does not list; a null type
        // throws NullPointerException at the enum switch.
        List<PrimaryTabData> primaryTabs = new ArrayList<>();
        // Each case hands its primary tab types to assembleData in display order, and that order
        // fixes the generated ids: the first type becomes primary_0, the second primary_1, and so
        // on.
        switch (chatInteractiveType) {
            // Coffee, food and cocktail share a two-tab layout, Buy then UGC, so primary_1 is the
            // UGC tab for these types.
            case COFFEE:
            case FOOD:
            case COCKTAIL:
            {
                return assembleData(GridTabType.PRIMARY_BUY,
                        GridTabType.PRIMARY_UGC);
            }
            // Gifts add the Owned tab between Buy and UGC, which shifts UGC to primary_2; cursor
            // keys and getPrimaryIndexById lookups follow these positional ids.
            case GIFT: {
                return assembleData(GridTabType.PRIMARY_BUY,
                        GridTabType.PRIMARY_OWNED,
                        GridTabType.PRIMARY_UGC);
            }

            // Person and baby outfits share one outfit primary; fetchGridItems tells them apart
            // only through the interaction type passed at fetch time.
            case OUTFIT:
            case BABY_OUTFIT:{
                return assembleData(GridTabType.PRIMARY_OUTFIT);
            }
            // Pet outfits get a single primary whose secondary tabs map to OutfitFilterTypeEnum
            // values in fetchGridItems.
            case PET_OUTFIT:{
                return assembleData(GridTabType.PRIMARY_PET_OUTFIT);

            }
            // Adoption splits into a Buy tab, always fetched with the SYSTEM filter, and a UGC tab
            // with four filtered secondaries.
            case PET_ADOPT:{
                return assembleData(GridTabType.PRIMARY_PET_ADOPT_BUY,
                        GridTabType.PRIMARY_PET_ADOPT_UGC);

            }
            // Decoration has three primaries; Buy and Owned hide their secondary tab bar in
            // assembleData, and all three need a business id before fetchGridItems will request
            // anything.
            case DECORATE_ITEMS:{
                return assembleData(GridTabType.PRIMARY_DECORATE_BUY,
                        GridTabType.PRIMARY_DECORATE_OWNED,
                        GridTabType.PRIMARY_DECORATE_UGC);

            }
        }
        // Only reached for interaction types not matched above.
        return primaryTabs;
    }

    /**
     * Builds one PrimaryTabData per given type, each holding secondary tabs whose grids start with
     * skeleton items from TabGridDataConverter. The primary title and custom type id come from the
     * GridTabType, and the secondary custom type ids set here are what fetchGridItems tests to
     * pick an endpoint. A type with no branch below still gets a primary, but with an empty
     * secondary list.
     */
    private List<PrimaryTabData> assembleData(GridTabType ...gridTabTypes){
        List<PrimaryTabData> primaryTabDataList = new ArrayList<>();
        GridTabType gridTabType;
        List<SecondaryTabData> secondaryTabList;
        // The index i, not the type, becomes part of the primary id, so the same type gets a
        // different id in different layouts.
        for(int i=0; i < gridTabTypes.length; i++){
            gridTabType = gridTabTypes[i];
            // A new list per primary keeps secondary tabs from being shared between primaries.
            secondaryTabList = new ArrayList<>();
            // The Buy tab starts with one All secondary that carries no custom type id.
            // fetchGridItems reads a Buy secondary id as a numeric category id, and a non-numeric
            // id such as prop_all goes to its -1001 error path instead of a request.
            if(GridTabType.PRIMARY_BUY.equals(gridTabType)){
                // 构建2级Tab的All
                secondaryTabList.add(new SecondaryTabData("prop_all", "All",
                        TabGridDataConverter.generateSkeletonGridItems()));

            }else if(GridTabType.PRIMARY_OWNED.equals(gridTabType)){
                // Owned follows the same rule as Buy: fetchGridItems parses this secondary id as a
                // category id, so prop_all itself ends in the -1001 error.
                secondaryTabList.add(new SecondaryTabData("prop_all", "All",
                        TabGridDataConverter.generateSkeletonGridItems()));
            }else if(GridTabType.PRIMARY_UGC.equals(gridTabType)){
                // UGC Tab
                // Prop Creation 发布的全部
                secondaryTabList.add(new SecondaryTabData("prop_al", GridTabType.SECONDARY_ALL_LATEST.getTabTitle(EnjoyApplication.getAppInstance()),
                        TabGridDataConverter.generateSkeletonGridItems(), GridTabType.SECONDARY_ALL_LATEST.getTypeId()));

                // 我创建的PROP Creations
                secondaryTabList.add(new SecondaryTabData("prop_cbm",
                        GridTabType.SECONDARY_CREATED_BY_ME.getTabTitle(EnjoyApplication.getAppInstance()),
                        TabGridDataConverter.generateSkeletonGridItems(), GridTabType.SECONDARY_CREATED_BY_ME.getTypeId()));

                // 他人创建的Prop Creations
                secondaryTabList.add(new SecondaryTabData("prop_cbo",
                        GridTabType.SECONDARY_CREATED_BY_OTHERS.getTabTitle(EnjoyApplication.getAppInstance()),
                        TabGridDataConverter.generateSkeletonGridItems(), GridTabType.SECONDARY_CREATED_BY_OTHERS.getTypeId()));

                // Liked by me
                secondaryTabList.add(new SecondaryTabData("prop_lbm",
                        GridTabType.SECONDARY_LIKED_BY_ME.getTabTitle(EnjoyApplication.getAppInstance()),
                        TabGridDataConverter.generateSkeletonGridItems(), GridTabType.SECONDARY_LIKED_BY_ME.getTypeId()));

            }else if(GridTabType.PRIMARY_OUTFIT.equals(gridTabType)){
                // 人Tab Outfits下的分类Tab
                secondaryTabList.add(new SecondaryTabData("prop_ola", GridTabType.SECONDARY_OUTFIT_LATEST.getTabTitle(EnjoyApplication.getAppInstance()),
                        TabGridDataConverter.generateSkeletonGridItems(), GridTabType.SECONDARY_OUTFIT_LATEST.getTypeId()));

                // Routed in fetchGridItems as designedByMe = true with latest left null.
                secondaryTabList.add(new SecondaryTabData("prop_dbm", GridTabType.SECONDARY_DESIGNED_BY_ME.getTabTitle(EnjoyApplication.getAppInstance()),
                        TabGridDataConverter.generateSkeletonGridItems(), GridTabType.SECONDARY_DESIGNED_BY_ME.getTypeId()));

                // Routed as designedByMe = false with latest left null.
                secondaryTabList.add(new SecondaryTabData("prop_dbo", GridTabType.SECONDARY_DESIGNED_BY_OTHERS.getTabTitle(EnjoyApplication.getAppInstance()),
                        TabGridDataConverter.generateSkeletonGridItems(), GridTabType.SECONDARY_DESIGNED_BY_OTHERS.getTypeId()));

                // Routed to listFavorOutfits instead of listCompanionOutfit under the person
                // outfit primary.
                secondaryTabList.add(new SecondaryTabData("prop_olbm",GridTabType.SECONDARY_OUTFIT_LIKED_BY_ME.getTabTitle(EnjoyApplication.getAppInstance()),
                        TabGridDataConverter.generateSkeletonGridItems(), GridTabType.SECONDARY_OUTFIT_LIKED_BY_ME.getTypeId()));

            }else if(GridTabType.PRIMARY_PET_OUTFIT.equals(gridTabType)){
                // The pet outfit primary reuses the person outfit string ids and custom type ids;
                // fetchGridItems separates them by the primary's type and maps this one to
                // OutfitFilterTypeEnum.LATEST on the pet endpoint.
                secondaryTabList.add(new SecondaryTabData("prop_ola", GridTabType.SECONDARY_OUTFIT_LATEST.getTabTitle(EnjoyApplication.getAppInstance()),
                        TabGridDataConverter.generateSkeletonGridItems(),GridTabType.SECONDARY_OUTFIT_LATEST.getTypeId()));

                // Mapped to OutfitFilterTypeEnum.MY under the pet primary.
                secondaryTabList.add(new SecondaryTabData("prop_dbm", GridTabType.SECONDARY_DESIGNED_BY_ME.getTabTitle(EnjoyApplication.getAppInstance()),
                        TabGridDataConverter.generateSkeletonGridItems(), GridTabType.SECONDARY_DESIGNED_BY_ME.getTypeId()));

                // Mapped to OutfitFilterTypeEnum.OTHERS under the pet primary.
                secondaryTabList.add(new SecondaryTabData("prop_dbo", GridTabType.SECONDARY_DESIGNED_BY_OTHERS.getTabTitle(EnjoyApplication.getAppInstance()),
                        TabGridDataConverter.generateSkeletonGridItems(), GridTabType.SECONDARY_DESIGNED_BY_OTHERS.getTypeId()));

                // Mapped to OutfitFilterTypeEnum.FAVORED under the pet primary.
                secondaryTabList.add(new SecondaryTabData("prop_olbm", GridTabType.SECONDARY_OUTFIT_LIKED_BY_ME.getTabTitle(EnjoyApplication.getAppInstance()),
                        TabGridDataConverter.generateSkeletonGridItems(), GridTabType.SECONDARY_OUTFIT_LIKED_BY_ME.getTypeId()));
            }else if(GridTabType.PRIMARY_PET_ADOPT_BUY.equals(gridTabType)){
                // Pet领养Tab
                secondaryTabList.add(new SecondaryTabData("prop_all", "All",
                        TabGridDataConverter.generateSkeletonGridItems()));
            }else if(GridTabType.PRIMARY_PET_ADOPT_UGC.equals(gridTabType)){
                // Mapped to ListPetFilterEnum.ALL in fetchGridItems.
                secondaryTabList.add(new SecondaryTabData("prop_al", GridTabType.SECONDARY_PET_ADOPT_ALL_LATEST.getTabTitle(EnjoyApplication.getAppInstance()),
                        TabGridDataConverter.generateSkeletonGridItems(), GridTabType.SECONDARY_PET_ADOPT_ALL_LATEST.getTypeId()));
                // Mapped to ListPetFilterEnum.CREATED.
                secondaryTabList.add(new SecondaryTabData("prop_cbm", GridTabType.SECONDARY_PET_ADOPT_CREATED_BY_ME.getTabTitle(EnjoyApplication.getAppInstance()),
                        TabGridDataConverter.generateSkeletonGridItems(), GridTabType.SECONDARY_PET_ADOPT_CREATED_BY_ME.getTypeId()));
                // Mapped to ListPetFilterEnum.UGC.
                secondaryTabList.add(new SecondaryTabData("prop_cbo", GridTabType.SECONDARY_PET_ADOPT_CREATED_BY_OTHERS.getTabTitle(EnjoyApplication.getAppInstance()),
                        TabGridDataConverter.generateSkeletonGridItems(), GridTabType.SECONDARY_PET_ADOPT_CREATED_BY_OTHERS.getTypeId()));
                // Mapped to ListPetFilterEnum.FAVORED.
                secondaryTabList.add(new SecondaryTabData("prop_lbm", GridTabType.SECONDARY_PET_ADOPT_LIKED_BY_ME.getTabTitle(EnjoyApplication.getAppInstance()),
                        TabGridDataConverter.generateSkeletonGridItems(), GridTabType.SECONDARY_PET_ADOPT_LIKED_BY_ME.getTypeId()));
            }else if(GridTabType.PRIMARY_DECORATE_BUY.equals(gridTabType)){
                // 装饰购买Tab
                secondaryTabList.add(new SecondaryTabData("prop_buy_all", "All",
                        TabGridDataConverter.generateSkeletonGridItems()));
            }else if(GridTabType.PRIMARY_DECORATE_OWNED.equals(gridTabType)){
                // The owned decoration grid gets its own id, prop_own_all, distinct from the Buy
                // tab's prop_buy_all.
                SecondaryTabData secondaryTabData = new SecondaryTabData("prop_own_all", "All",
                        TabGridDataConverter.generateSkeletonGridItems());
                // Only this tab, among all layouts built here, gets extra top content padding; its
                // secondary tab bar is hidden further down.
                secondaryTabData.setContentPaddingTopDp(8);
                secondaryTabList.add(secondaryTabData);
            }else if(GridTabType.PRIMARY_DECORATE_UGC.equals(gridTabType)){
                // Decoration UGC secondaries map to ListFurnitureFilterEnum ALL, CREATED, UGC and
                // FAVORED in fetchGridItems; this one is ALL.
                secondaryTabList.add(new SecondaryTabData("prop_al", GridTabType.SECONDARY_DECORATE_ALL_LATEST.getTabTitle(EnjoyApplication.getAppInstance()),
                        TabGridDataConverter.generateSkeletonGridItems(), GridTabType.SECONDARY_DECORATE_ALL_LATEST.getTypeId()));
                // Mapped to ListFurnitureFilterEnum.CREATED.
                secondaryTabList.add(new SecondaryTabData("prop_cbm", GridTabType.SECONDARY_DECORATE_CREATED_BY_ME.getTabTitle(EnjoyApplication.getAppInstance()),
                        TabGridDataConverter.generateSkeletonGridItems(), GridTabType.SECONDARY_DECORATE_CREATED_BY_ME.getTypeId()));
                // Mapped to ListFurnitureFilterEnum.UGC.
                secondaryTabList.add(new SecondaryTabData("prop_cbo", GridTabType.SECONDARY_DECORATE_CREATED_BY_OTHERS.getTabTitle(EnjoyApplication.getAppInstance()),
                        TabGridDataConverter.generateSkeletonGridItems(), GridTabType.SECONDARY_DECORATE_CREATED_BY_OTHERS.getTypeId()));
                // Mapped to ListFurnitureFilterEnum.FAVORED.
                secondaryTabList.add(new SecondaryTabData("prop_lbm", GridTabType.SECONDARY_DECORATE_LIKED_BY_ME.getTabTitle(EnjoyApplication.getAppInstance()),
                        TabGridDataConverter.generateSkeletonGridItems(), GridTabType.SECONDARY_DECORATE_LIKED_BY_ME.getTypeId()));
            }
            // Example: for GIFT, i = 1 gives id primary_1 with the Owned title and type id. That
            // id plus a secondary id forms the cursor key, and the type id is what fetchGridItems
            // and getPrimaryIndexByCustomTypeId compare.
            PrimaryTabData primaryTabData = new PrimaryTabData("primary_" + i,
                    gridTabType.getTabTitle(EnjoyApplication.getAppInstance()),
                    secondaryTabList,
                    gridTabType.getTypeId());
            // The decoration Buy tab shows the home style tip above its grid and hides the
            // secondary bar, since it holds a single All secondary.
            if(GridTabType.PRIMARY_DECORATE_BUY.equals(gridTabType)){
                primaryTabData.setTopTipTextResId(R.string.hp_home_style_tip);
                primaryTabData.setSecondaryTabBarVisible(false);
            }else if(GridTabType.PRIMARY_DECORATE_OWNED.equals(gridTabType)){
                // Owned decoration hides the bar too; the tip is set for Buy only.
                primaryTabData.setSecondaryTabBarVisible(false);
            }
            primaryTabDataList.add(primaryTabData);
        }
        return primaryTabDataList;
    }

    /**
     * Copies one business id and data identifier onto every cached primary. It does nothing while
     * the cache is null, so it has to run after cacheData; the decoration branches of
     * fetchGridItems skip the request while the primary's business id is still null.
     */
    @Override
    public void updateBusinessId(Long businessId, String dataIdentifier) {
        synchronized (cacheLock) {
            if (cachedPrimaryTabs != null) {
                for (PrimaryTabData primaryTabData : cachedPrimaryTabs) {
                    // Null entries in the cached list are skipped rather than failing the whole
                    // update.
                    if (primaryTabData != null) {
                        primaryTabData.setBusinessId(businessId);
                        primaryTabData.setDataIdentifier(dataIdentifier);
                    }
                }
            }
        }
    }

    /**
     *
     * 一级Tab
     */
    @Override
    public void fetchInitialData(ChatInteractiveType interactiveType, Long companionId, DataCallback<LocationItemsGoodsConfigVO> callback) {
        // Loads the category configuration for the companion through getPropCategoryList and
        // passes the result straight to the callback. The callback is also handed to the
        // CommonCallback constructor, which deals with the other outcomes; onResponseDo only
        // covers a delivered result.
        RetrofitAPIManager.getInstance()
                .provideClientApi(UserItemsApiService.class)
                .getPropCategoryList(companionId)
                .enqueue(new CommonCallback<BaseResponse<LocationItemsGoodsConfigVO>, LocationItemsGoodsConfigVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<LocationItemsGoodsConfigVO>> call, Response<BaseResponse<LocationItemsGoodsConfigVO>> response, LocationItemsGoodsConfigVO result) {
                        // Clearing before onSuccess means any grid fetch the callback starts finds
                        // no cursor left from the previous tab set.
                        cursorHandler.clear(); // 一级Tab刷新，需要清除全部Cursor缓存
                        if(callback != null){
                            callback.onSuccess(result);
                        }
                    }
                });
    }

    /**
     *
     * 模拟刷新二级Tab数据，返回模拟数据。
     */
    @Override
    @Deprecated
    public void fetchSecondaryTabs(String primaryTabId, DataCallback<List<SecondaryTabData>> callback) {
        // Marked deprecated and network free: a worker thread waits 500 ms, builds two fixed
        // secondary tabs of mock items and posts them to the main thread; if the sleep is
        // interrupted it posts onError(-1) instead. The primary tab id is not read.
        new Thread(() -> {
            try {
                Thread.sleep(500);
                List<SecondaryTabData> mockSecondary = new ArrayList<>();
                // Mock items numbered 1 to 10 here and 1 to 8 on the next line, since both use
                // page 1.
                mockSecondary.add(new SecondaryTabData("refreshed_1", "Refreshed 1", generateMockGridItems("refreshed_1", 1, 10)));
                mockSecondary.add(new SecondaryTabData("refreshed_2", "Refreshed 2", generateMockGridItems("refreshed_2", 1, 8)));
                // Posting through mainHandler moves the callback off the worker thread onto the
                // main looper.
                mainHandler.post(() -> callback.onSuccess(mockSecondary));
            } catch (InterruptedException e) {
                mainHandler.post(() -> callback.onError(-1, "Failed to refresh secondary tabs"));
            }
        }).start();
    }

    /**
     * Routes the selected tab pair to exactly one private fetch. Branches are tested in order: Buy
     * and Owned by primary type, then the four goods UGC secondaries by secondary type under any
     * primary, then the outfit, pet outfit, adoption and decoration primaries. Every route reads
     * the cursor stored under primary id plus secondary id and never updates it. Null tabs produce
     * onError(-1001); a pair that matches no branch or no filter, and a decoration tab without
     * business id, returns without calling the callback.
     */
    @Override
    public void fetchGridItems(ChatInteractiveType interactiveType, PrimaryTabData currentPrimary, SecondaryTabData currentSecondary,
                               Long userId, Long houseId, Long ownerId, Long loginPetId,
                               DataCallback<GridItemsFetchResult> callback) {
        if(null != currentPrimary && null != currentSecondary){
            // Buy: the secondary id must be a numeric category id, and the scene comes from
            // PRIMARY_BUY for the current interaction type. userId is passed into the companion id
            // parameter of fetchGridItems_system.
            if(GridTabType.PRIMARY_BUY.getTypeId() == currentPrimary.getCustomTypeId()){
                // 2级Tab的id是categoryId
                long categorId;
                try {
                    // Example: id "12" gives category 12 and, under primary_0, cursor key
                    // primary_0_12; id "prop_all" throws NumberFormatException and ends in
                    // onError(-1001) with no request sent.
                    categorId = Long.parseLong(currentSecondary.getId());
                } catch (Exception e) {
                    if(callback != null){
                        callback.onError(-1001, "categoryId格式异常, categoryId=" + currentSecondary.getId());
                    }
                    // Returning here also keeps the fetch below from running without a category
                    // id.
                    return;
                }
                fetchGridItems_system(GridTabType.PRIMARY_BUY.getItemsScene(interactiveType), interactiveType,
                        categorId, userId, TAB_GRID_LIST_PAGESIZE, cursorHandler.getCursor(assembleCursorMapKey(currentPrimary.getId(),
                        currentSecondary.getId())), currentPrimary, currentSecondary, callback);

            }else if(GridTabType.PRIMARY_OWNED.getTypeId() == currentPrimary.getCustomTypeId()){
                // 2级Tab的id是categoryId
                long categorId;
                try {
                    categorId = Long.parseLong(currentSecondary.getId());
                } catch (Exception e) {
                    if(callback != null){
                        callback.onError(-1001, "categoryId格式异常, categoryId=" + currentSecondary.getId());
                    }
                    return;
                }
                // Owned items need only the category, page size and cursor; no scene or user id is
                // sent.
                fetchGridItems_owned(interactiveType,
                        categorId, TAB_GRID_LIST_PAGESIZE, cursorHandler.getCursor(assembleCursorMapKey(currentPrimary.getId(),
                        currentSecondary.getId())), currentPrimary, currentSecondary, callback);
            }else if(GridTabType.SECONDARY_CREATED_BY_ME.getTypeId() == currentSecondary.getCustomTypeId()){
                // Goods UGC branches take the scene from whichever primary the secondary sits
                // under, via GridTabType.fromTypeId, so the same secondary type can query
                // different scenes. Created by me sends that secondary type's filter string.
                fetchGridItems_ugc_normal(GridTabType.fromTypeId(currentPrimary.getCustomTypeId()).getItemsScene(interactiveType),
                        interactiveType, GridTabType.SECONDARY_CREATED_BY_ME.getFilter(), userId, TAB_GRID_LIST_PAGESIZE,
                        cursorHandler.getCursor(assembleCursorMapKey(currentPrimary.getId(), currentSecondary.getId())), currentPrimary, currentSecondary, callback);
            }else if(GridTabType.SECONDARY_LIKED_BY_ME.getTypeId() == currentSecondary.getCustomTypeId()){
                // Liked by me uses the same listUgcGoods endpoint as created by me, differing only
                // in the filter string.
                fetchGridItems_ugc_normal(GridTabType.fromTypeId(currentPrimary.getCustomTypeId()).getItemsScene(interactiveType),
                        interactiveType, GridTabType.SECONDARY_LIKED_BY_ME.getFilter(), userId, TAB_GRID_LIST_PAGESIZE,
                        cursorHandler.getCursor(assembleCursorMapKey(currentPrimary.getId(), currentSecondary.getId())), currentPrimary, currentSecondary, callback);
            }else if(GridTabType.SECONDARY_CREATED_BY_OTHERS.getTypeId() == currentSecondary.getCustomTypeId()) {
                // Created by others uses the mixed sort endpoint, which takes loginPetId and
                // userId instead of a filter.
                fetchGridItems_ugc_others(GridTabType.fromTypeId(currentPrimary.getCustomTypeId()).getItemsScene(interactiveType),
                        interactiveType, loginPetId, userId, TAB_GRID_LIST_PAGESIZE,
                        cursorHandler.getCursor(assembleCursorMapKey(currentPrimary.getId(), currentSecondary.getId())), currentPrimary, currentSecondary, callback);

            }else if(GridTabType.SECONDARY_ALL_LATEST.getTypeId() == currentSecondary.getCustomTypeId()){
                // All latest uses listLatestUgcGoods with only the scene and userId.
                fetchGridItems_ugc_latest(GridTabType.fromTypeId(currentPrimary.getCustomTypeId()).getItemsScene(interactiveType),
                        interactiveType, userId, TAB_GRID_LIST_PAGESIZE,
                        cursorHandler.getCursor(assembleCursorMapKey(currentPrimary.getId(), currentSecondary.getId())), currentPrimary, currentSecondary, callback);
            } else if(GridTabType.PRIMARY_OUTFIT.getTypeId() == currentPrimary.getCustomTypeId()){
                // 人的一级Tab，二级Tab获取
                if(GridTabType.SECONDARY_OUTFIT_LIKED_BY_ME.getTypeId() == currentSecondary.getCustomTypeId()){
                    // Liked by me under the person outfit primary ignores designedByMe and latest;
                    // babyOutfit is true only when the interaction type is BABY_OUTFIT.
                    fetchGridItems_outfit_favor(loginPetId, ChatInteractiveType.BABY_OUTFIT.equals(interactiveType),
                            TAB_GRID_LIST_PAGESIZE, cursorHandler.getCursor(assembleCursorMapKey(currentPrimary.getId(),
                            currentSecondary.getId())), currentPrimary, currentSecondary, callback);
                }else {
                    // designedByMe is a three-state flag: true for designed by me, false for
                    // designed by others, and null for any other secondary, which leaves that
                    // filter unset.
                    Boolean designedByMe = null;
                    if(GridTabType.SECONDARY_DESIGNED_BY_ME.getTypeId() == currentSecondary.getCustomTypeId()){
                        designedByMe = true;
                    }else if(GridTabType.SECONDARY_DESIGNED_BY_OTHERS.getTypeId() == currentSecondary.getCustomTypeId()){
                        designedByMe = false;
                    }
                    // latest is either true, only for the latest tab, or null, never false.
                    // Example: designed by others sends designedByMe = false and latest = null.
                    Boolean latest = null;
                    if(GridTabType.SECONDARY_OUTFIT_LATEST.getTypeId() == currentSecondary.getCustomTypeId()){
                        latest = true;
                    }
                    fetchGridItems_outfit_normal(
                            loginPetId, ChatInteractiveType.BABY_OUTFIT.equals(interactiveType),
                            designedByMe, latest, TAB_GRID_LIST_PAGESIZE, cursorHandler.getCursor(assembleCursorMapKey(currentPrimary.getId(),
                                    currentSecondary.getId())), currentPrimary, currentSecondary, callback);
                }

            }else if(GridTabType.PRIMARY_PET_OUTFIT.getTypeId() == currentPrimary.getCustomTypeId()){
                // 宠物的一级Tab，二级Tab获取
                OutfitFilterTypeEnum outfitFilterType = null;
                // Under the pet primary each of the four outfit secondaries maps to one
                // OutfitFilterTypeEnum value.
                if(GridTabType.SECONDARY_DESIGNED_BY_ME.getTypeId() == currentSecondary.getCustomTypeId()){
                    outfitFilterType = OutfitFilterTypeEnum.MY;
                }else if(GridTabType.SECONDARY_DESIGNED_BY_OTHERS.getTypeId() == currentSecondary.getCustomTypeId()){
                    outfitFilterType = OutfitFilterTypeEnum.OTHERS;
                }else if(GridTabType.SECONDARY_OUTFIT_LATEST.getTypeId() == currentSecondary.getCustomTypeId()){
                    outfitFilterType = OutfitFilterTypeEnum.LATEST;
                }else if(GridTabType.SECONDARY_OUTFIT_LIKED_BY_ME.getTypeId() == currentSecondary.getCustomTypeId()){
                    outfitFilterType = OutfitFilterTypeEnum.FAVORED;
                }

                // A secondary type outside those four sends no request and no callback.
                if(null != outfitFilterType){
                    fetchGridItems_outfit_pet(loginPetId, outfitFilterType, PET_TAB_GRID_LIST_PAGESIZE,
                            cursorHandler.getCursor(assembleCursorMapKey(currentPrimary.getId(), currentSecondary.getId())),
                            currentPrimary, currentSecondary, callback);
                }
            }
            else if(GridTabType.PRIMARY_PET_ADOPT_BUY.getTypeId() == currentPrimary.getCustomTypeId()){
                // 领养的一级Tab，二级Tab获取
                fetchGridItems_adopt_pet(interactiveType, ListPetFilterEnum.SYSTEM, PET_TAB_GRID_LIST_PAGESIZE,
                        cursorHandler.getCursor(assembleCursorMapKey(currentPrimary.getId(), currentSecondary.getId())),currentPrimary, currentSecondary, callback);
            }
            else if(GridTabType.PRIMARY_PET_ADOPT_UGC.getTypeId() == currentPrimary.getCustomTypeId()){
                // 领养的一级Tab，二级Tab获取
                ListPetFilterEnum listPetFilterEnum = null;

                // Adoption UGC secondaries map one to one onto the ALL, CREATED, UGC and FAVORED
                // filters.
                if(GridTabType.SECONDARY_PET_ADOPT_ALL_LATEST.getTypeId() == currentSecondary.getCustomTypeId()){
                    listPetFilterEnum = ListPetFilterEnum.ALL;
                }else if(GridTabType.SECONDARY_PET_ADOPT_CREATED_BY_ME.getTypeId() == currentSecondary.getCustomTypeId()){
                    listPetFilterEnum = ListPetFilterEnum.CREATED;
                }else if(GridTabType.SECONDARY_PET_ADOPT_CREATED_BY_OTHERS.getTypeId() == currentSecondary.getCustomTypeId()){
                    listPetFilterEnum = ListPetFilterEnum.UGC;

                }else if(GridTabType.SECONDARY_PET_ADOPT_LIKED_BY_ME.getTypeId() == currentSecondary.getCustomTypeId()){
                    listPetFilterEnum = ListPetFilterEnum.FAVORED;

                }

                // No request and no callback for an unmapped secondary.
                if(null != listPetFilterEnum) {
                    fetchGridItems_adopt_pet(interactiveType, listPetFilterEnum, PET_TAB_GRID_LIST_PAGESIZE,
                            cursorHandler.getCursor(assembleCursorMapKey(currentPrimary.getId(), currentSecondary.getId())),
                            currentPrimary, currentSecondary, callback);
                }
            }else if(GridTabType.PRIMARY_DECORATE_BUY.getTypeId() == currentPrimary.getCustomTypeId() ||
                GridTabType.PRIMARY_DECORATE_UGC.getTypeId() == currentPrimary.getCustomTypeId()){
                // Decoration Buy and UGC share listFurniture2. Any secondary that is not one of
                // the four decoration UGC types, such as the Buy tab's prop_buy_all, falls through
                // to SYSTEM.
                ListFurnitureFilterEnum filterEnum = null;
                if(GridTabType.SECONDARY_DECORATE_ALL_LATEST.getTypeId() == currentSecondary.getCustomTypeId()){
                    filterEnum = ListFurnitureFilterEnum.ALL;
                }else if(GridTabType.SECONDARY_DECORATE_CREATED_BY_ME.getTypeId() == currentSecondary.getCustomTypeId()){
                    filterEnum = ListFurnitureFilterEnum.CREATED;
                }else if(GridTabType.SECONDARY_DECORATE_CREATED_BY_OTHERS.getTypeId() == currentSecondary.getCustomTypeId()){
                    filterEnum = ListFurnitureFilterEnum.UGC;
                }else if(GridTabType.SECONDARY_DECORATE_LIKED_BY_ME.getTypeId() == currentSecondary.getCustomTypeId()){
                    filterEnum = ListFurnitureFilterEnum.FAVORED;
                }else {
                    filterEnum = ListFurnitureFilterEnum.SYSTEM;
                }

                // The primary's business id, set through updateBusinessId, is sent as the house
                // id; while it is null nothing is requested and the callback is not called.
                if(null != filterEnum && null != currentPrimary.getBusinessId()) {
                    fetchGridItems_decorate_items(interactiveType, currentPrimary.getBusinessId(), currentPrimary.getDataIdentifier(), filterEnum, DECORATE_ITEMS_GRID_LIST_PAGESIZE,
                            cursorHandler.getCursor(assembleCursorMapKey(currentPrimary.getId(), currentSecondary.getId())),
                            currentPrimary, currentSecondary, callback);
                }

            }else if(GridTabType.PRIMARY_DECORATE_OWNED.getTypeId() == currentPrimary.getCustomTypeId()){
                // Owned decoration also waits for a business id. The call passes the business id
                // as houseId, then ownerId, and puts this method's houseId argument into the
                // pageKey parameter, which listOwnedFurniture receives in that order.
                if(null != currentPrimary.getBusinessId()) {
                    fetchGridItems_decorate_owned(interactiveType, currentPrimary.getBusinessId(),
                            currentPrimary.getDataIdentifier(), ownerId, houseId, DECORATE_ITEMS_GRID_LIST_PAGESIZE,
                            cursorHandler.getCursor(assembleCursorMapKey(currentPrimary.getId(), currentSecondary.getId())),
                            currentPrimary, currentSecondary, callback);
                }
            }
        }else {
            // Reached only when the primary or the secondary tab is null; the callback may itself
            // be null.
            if(callback != null){
                callback.onError(-1001, "PrimaryTabData 或 SecondaryTabData 为空");
            }
        }
    }

    /**
     * Lists system goods for one category. Like every fetch helper here, it converts
     * result.getList() into grid items and returns them together with the raw page result. Both
     * converter flags are false here, while the UGC goods helpers pass true as the last one.
     */
    private void fetchGridItems_system(String scene, ChatInteractiveType interactiveType,
                                       long categoryId, Long companionId,
                                       int pageSize, Long page,
                                       PrimaryTabData primaryTabData, SecondaryTabData secondaryTabData,
                                       DataCallback<GridItemsFetchResult> callback){
        RetrofitAPIManager.getInstance().provideClientApi(UserItemsApiService.class)
                .listSocialItemsGoods(scene, categoryId, companionId, pageSize, page)
                .enqueue(new CommonCallback<BaseResponse<PageCursorResult<ItemsGoodsVO>>, PageCursorResult<ItemsGoodsVO>>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<PageCursorResult<ItemsGoodsVO>>> call,
                                                Response<BaseResponse<PageCursorResult<ItemsGoodsVO>>> response,
                                                PageCursorResult<ItemsGoodsVO> result) {
                        List<GridItemData> gridItemDataList;

                        // The item type comes from the interaction type, not from the tab.
                        gridItemDataList = TabGridDataConverter.convertItemsGoodsVOList(result.getList(),
                                GridItemData.ItemType.fromInteractive(interactiveType), false, false);

                        if(callback != null){
                            // GridItemsFetchResult keeps the raw PageCursorResult beside the
                            // items, so the caller can pass it to recordPageCursor and advance the
                            // cursor for this tab pair.
                            callback.onSuccess(new GridItemsFetchResult(gridItemDataList, result));
                        }
                    }
                });
    }

    /**
     * Lists owned gifts by category through listOwnedGifts; its conversion takes asset objects and
     * a single true flag instead of the two goods flags.
     */
    private void fetchGridItems_owned(ChatInteractiveType interactiveType, long categoryId, int pageSize, Long page,
                                      PrimaryTabData primaryTabData, SecondaryTabData secondaryTabData,
                                      DataCallback<GridItemsFetchResult> callback){
        RetrofitAPIManager.getInstance().provideClientApi(UserItemsApiService.class)
                .listOwnedGifts(categoryId, pageSize, page)
                .enqueue(new CommonCallback<BaseResponse<PageCursorResult<ItemsAssetsVO>>, PageCursorResult<ItemsAssetsVO>>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<PageCursorResult<ItemsAssetsVO>>> call,
                                                Response<BaseResponse<PageCursorResult<ItemsAssetsVO>>> response,
                                                PageCursorResult<ItemsAssetsVO> result) {
                        List<GridItemData> gridItemDataList;

                        gridItemDataList = TabGridDataConverter.convertItemsAssetsVOList(result.getList(),
                                GridItemData.ItemType.fromInteractive(interactiveType), true);

                        if(callback != null){
                            callback.onSuccess(new GridItemsFetchResult(gridItemDataList, result));
                        }
                    }
                });
    }

    /**
     * Lists UGC goods for a scene narrowed by a filter string; it serves both created by me and
     * liked by me.
     */
    private void fetchGridItems_ugc_normal(String scene, ChatInteractiveType interactiveType,
                                              String filter, Long companionId,
                                              int pageSize, Long page,
                                              PrimaryTabData primaryTabData, SecondaryTabData secondaryTabData,
                                              DataCallback<GridItemsFetchResult> callback){
        RetrofitAPIManager.getInstance().provideClientApi(UserItemsApiService.class)
                .listUgcGoods(scene, filter, companionId, pageSize, page)
                .enqueue(new CommonCallback<BaseResponse<PageCursorResult<ItemsGoodsVO>>, PageCursorResult<ItemsGoodsVO>>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<PageCursorResult<ItemsGoodsVO>>> call,
                                                Response<BaseResponse<PageCursorResult<ItemsGoodsVO>>> response,
                                                PageCursorResult<ItemsGoodsVO> result) {
                        List<GridItemData> gridItemDataList;

                        gridItemDataList = TabGridDataConverter.convertItemsGoodsVOList(result.getList(),
                                GridItemData.ItemType.fromInteractive(interactiveType), false, true);

                        if(callback != null){
                            callback.onSuccess(new GridItemsFetchResult(gridItemDataList, result));
                        }
                    }
                });
    }

    /**
     * Lists other users' UGC goods through listUgcGoodsMixedSort, keyed by loginPetId and userId.
     */
    private void fetchGridItems_ugc_others(String scene, ChatInteractiveType interactiveType,
                                           Long loginPetId, Long userId, int pageSize, Long page,
                                           PrimaryTabData primaryTabData, SecondaryTabData secondaryTabData,
                                           DataCallback<GridItemsFetchResult> callback){
        RetrofitAPIManager.getInstance().provideClientApi(UserItemsApiService.class)
                .listUgcGoodsMixedSort(scene, loginPetId, userId, pageSize, page)
                .enqueue(new CommonCallback<BaseResponse<PageCursorResult<ItemsGoodsVO>>, PageCursorResult<ItemsGoodsVO>>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<PageCursorResult<ItemsGoodsVO>>> call,
                                                Response<BaseResponse<PageCursorResult<ItemsGoodsVO>>> response,
                                                PageCursorResult<ItemsGoodsVO> result) {
                        List<GridItemData> gridItemDataList;

                        gridItemDataList = TabGridDataConverter.convertItemsGoodsVOList(result.getList(),
                                GridItemData.ItemType.fromInteractive(interactiveType), false, true);

                        if(callback != null){
                            callback.onSuccess(new GridItemsFetchResult(gridItemDataList, result));
                        }
                    }
                });
    }

    /**
     * Lists the latest UGC goods for a scene and companion.
     */
    private void fetchGridItems_ugc_latest(String scene, ChatInteractiveType interactiveType,
                                           Long companionId, int pageSize, Long page,
                                           PrimaryTabData primaryTabData, SecondaryTabData secondaryTabData,
                                           DataCallback<GridItemsFetchResult> callback){
        RetrofitAPIManager.getInstance().provideClientApi(UserItemsApiService.class)
                .listLatestUgcGoods(scene, companionId, pageSize, page)
                .enqueue(new CommonCallback<BaseResponse<PageCursorResult<ItemsGoodsVO>>, PageCursorResult<ItemsGoodsVO>>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<PageCursorResult<ItemsGoodsVO>>> call,
                                                Response<BaseResponse<PageCursorResult<ItemsGoodsVO>>> response,
                                                PageCursorResult<ItemsGoodsVO> result) {
                        List<GridItemData> gridItemDataList;

                        gridItemDataList = TabGridDataConverter.convertItemsGoodsVOList(result.getList(),
                                GridItemData.ItemType.fromInteractive(interactiveType), false, true);

                        if(callback != null){
                            callback.onSuccess(new GridItemsFetchResult(gridItemDataList, result));
                        }
                    }
                });
    }


    /**
     * Lists companion outfits filtered by the nullable designByMe and latest flags.
     * MomentApiService takes the cursor before the page size, the reverse of the goods endpoints,
     * so the argument order must not be copied from them.
     */
    private void fetchGridItems_outfit_normal(
            Long companionId, boolean babyOutfit, Boolean designByMe, Boolean latest, int pageSize, Long page,
            PrimaryTabData primaryTabData, SecondaryTabData secondaryTabData,
            DataCallback<GridItemsFetchResult> callback){
        RetrofitAPIManager.getInstance().provideClientApi(MomentApiService.class)
                .listCompanionOutfit(companionId, designByMe, latest, page, pageSize)
                .enqueue(new CommonCallback<BaseResponse<PageCursorResult<OutfitItemVO>>, PageCursorResult<OutfitItemVO>>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<PageCursorResult<OutfitItemVO>>> call,
                                                Response<BaseResponse<PageCursorResult<OutfitItemVO>>> response,
                                                PageCursorResult<OutfitItemVO> result) {
                        List<GridItemData> gridItemDataList;

                        // The last flag is the inverse of babyOutfit: true for person outfits,
                        // false for baby outfits.
                        gridItemDataList = TabGridDataConverter.convertOutfitItemVOList(result.getList(),
                                GridItemData.ItemType.OUTFIT, true, !babyOutfit);

                        if(callback != null){
                            callback.onSuccess(new GridItemsFetchResult(gridItemDataList, result));
                        }

                    }
                });
    }

    /**
     * Lists the outfits favored for the companion, converted exactly like
     * fetchGridItems_outfit_normal.
     */
    private void fetchGridItems_outfit_favor(
            Long companionId, boolean babyOutfit, int pageSize, Long page,
            PrimaryTabData primaryTabData, SecondaryTabData secondaryTabData,
            DataCallback<GridItemsFetchResult> callback){
        RetrofitAPIManager.getInstance().provideClientApi(MomentApiService.class)
                .listFavorOutfits(companionId, page, pageSize)
                .enqueue(new CommonCallback<BaseResponse<PageCursorResult<OutfitItemVO>>, PageCursorResult<OutfitItemVO>>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<PageCursorResult<OutfitItemVO>>> call,
                                                Response<BaseResponse<PageCursorResult<OutfitItemVO>>> response,
                                                PageCursorResult<OutfitItemVO> result) {
                        List<GridItemData> gridItemDataList;

                        gridItemDataList = TabGridDataConverter.convertOutfitItemVOList(result.getList(),
                                GridItemData.ItemType.OUTFIT, true, !babyOutfit);

                        if(callback != null){
                            callback.onSuccess(new GridItemsFetchResult(gridItemDataList, result));
                        }

                    }
                });
    }

    /**
     * Lists pet outfits for one OutfitFilterTypeEnum value, also cursor before page size, and
     * converts them as OUTFIT_PET items with the last flag fixed at false.
     */
    private void fetchGridItems_outfit_pet(Long companionId, OutfitFilterTypeEnum outfitFilterTypeEnum,
                                           int pageSize, Long page,
                                           PrimaryTabData primaryTabData, SecondaryTabData secondaryTabData,
                                           DataCallback<GridItemsFetchResult> callback){
        RetrofitAPIManager.getInstance().provideClientApi(PetApiService.class)
                .listPetOutfit(companionId, outfitFilterTypeEnum, page, pageSize)
                .enqueue(new CommonCallback<BaseResponse<PageCursorResult<OutfitItemVO>>, PageCursorResult<OutfitItemVO>>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<PageCursorResult<OutfitItemVO>>> call,
                                                Response<BaseResponse<PageCursorResult<OutfitItemVO>>> response,
                                                PageCursorResult<OutfitItemVO> result) {
                        List<GridItemData> gridItemDataList;

                        gridItemDataList = TabGridDataConverter.convertOutfitItemVOList(result.getList(),
                                GridItemData.ItemType.OUTFIT_PET, true, false);

                        if(callback != null){
                            callback.onSuccess(new GridItemsFetchResult(gridItemDataList, result));
                        }
                    }
                });
    }


    /**
     * Lists adoptable pets for a filter. The converter flag is false only for SYSTEM, so the Buy
     * tab and the UGC tabs share an item type and differ only in that flag.
     */
    private void fetchGridItems_adopt_pet(ChatInteractiveType interactiveType, ListPetFilterEnum listPetFilterEnum,
                                          int pageSize, Long page,
                                          PrimaryTabData primaryTabData, SecondaryTabData secondaryTabData,
                                          DataCallback<GridItemsFetchResult> callback){
        RetrofitAPIManager.getInstance().provideClientApi(PetApiService.class)
                .listAdoptPets(listPetFilterEnum, page, pageSize)
                .enqueue(new CommonCallback<BaseResponse<PageCursorResult<PetItemsGoodsVO2>>, PageCursorResult<PetItemsGoodsVO2>>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<PageCursorResult<PetItemsGoodsVO2>>> call,
                                                Response<BaseResponse<PageCursorResult<PetItemsGoodsVO2>>> response,
                                                PageCursorResult<PetItemsGoodsVO2> result) {
                        List<GridItemData> gridItemDataList;

                        gridItemDataList = TabGridDataConverter.convertPetItemGoodsVOList(result.getList(),
                                GridItemData.ItemType.fromInteractive(interactiveType), !ListPetFilterEnum.SYSTEM.equals(listPetFilterEnum));

                        if(callback != null){
                            callback.onSuccess(new GridItemsFetchResult(gridItemDataList, result));
                        }
                    }
                });
    }

    /**
     * 获取二级Tab装饰道具列表
     */
    private void fetchGridItems_decorate_items(ChatInteractiveType interactiveType, Long houseId, String dataIdentifier, ListFurnitureFilterEnum listPetFilterEnum,
                                          int pageSize, Long page,
                                          PrimaryTabData primaryTabData, SecondaryTabData secondaryTabData,
                                          DataCallback<GridItemsFetchResult> callback){
        // Lists furniture for the house id taken from the primary's business id; the parameter
        // named listPetFilterEnum holds a ListFurnitureFilterEnum. The flag is true for any filter
        // except SYSTEM, and dataIdentifier is passed into the conversion.
        RetrofitAPIManager.getInstance().provideClientApi(HouseApiService.class)
                .listFurniture2(houseId, listPetFilterEnum, page, pageSize)
                .enqueue(new CommonCallback<BaseResponse<PageCursorResult<LocationItemsGoods2VO>>, PageCursorResult<LocationItemsGoods2VO>>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<PageCursorResult<LocationItemsGoods2VO>>> call,
                                                Response<BaseResponse<PageCursorResult<LocationItemsGoods2VO>>> response,
                                                PageCursorResult<LocationItemsGoods2VO> result) {
                        List<GridItemData> gridItemDataList;

                        gridItemDataList = TabGridDataConverter.convertDecorateItemsVOList(result.getList(),
                                GridItemData.ItemType.fromInteractive(interactiveType), !ListFurnitureFilterEnum.SYSTEM.equals(listPetFilterEnum),
                                dataIdentifier);

                        if(callback != null){
                            callback.onSuccess(new GridItemsFetchResult(gridItemDataList, result));
                        }
                    }
                });
    }


    /**
     * 获取二级Tab装饰包列表
     */
    private void fetchGridItems_decorate_owned(ChatInteractiveType interactiveType, Long houseId, String dataIdentifier,
                                               Long ownerId, Long pageKey,
                                               int pageSize, Long page,
                                               PrimaryTabData primaryTabData, SecondaryTabData secondaryTabData,
                                               DataCallback<GridItemsFetchResult> callback){
        // Lists the furniture the owner holds in the house, with pageKey as the third argument,
        // and passes dataIdentifier into the conversion.
        RetrofitAPIManager.getInstance().provideClientApi(HouseApiService.class)
                .listOwnedFurniture(houseId, ownerId, pageKey, page, pageSize)
                .enqueue(new CommonCallback<BaseResponse<PageCursorResult<FurnitureItemsAssetsVO>>, PageCursorResult<FurnitureItemsAssetsVO>>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<PageCursorResult<FurnitureItemsAssetsVO>>> call,
                                                Response<BaseResponse<PageCursorResult<FurnitureItemsAssetsVO>>> response,
                                                PageCursorResult<FurnitureItemsAssetsVO> result) {
                        List<GridItemData> gridItemDataList;

                        gridItemDataList = TabGridDataConverter.convertDecorateAssetsVOList(result.getList(),
                                GridItemData.ItemType.fromInteractive(interactiveType), dataIdentifier);

                        if(callback != null){
                            callback.onSuccess(new GridItemsFetchResult(gridItemDataList, result));
                        }
                    }
                });
    }

    /**
     * The only method that advances a cursor: the caller hands back the PageCursorResult from a
     * fetch and cursorHandler updates the entry for that tab pair. A null result leaves the stored
     * cursor as it was.
     */
    @Override
    public void recordPageCursor(String primaryId, String secondId, PageCursorResult result){
        if(result != null) {
            cursorHandler.handlePageCursorRecord(assembleCursorMapKey(primaryId, secondId), result);
        }
    }

    /**
     * Example: primary_2 and prop_cbm give primary_2_prop_cbm. Every cursor read, record and
     * removal in this class goes through this key.
     */
    private String assembleCursorMapKey(String primaryId, String secondaryId){
        return primaryId + "_" + secondaryId;
    }

    /**
     * Buys a prop and consumes it in one request and forwards the server's Boolean; buyAndSendProp
     * and giftProp below follow the same shape with buySend and giftProp.
     */
    @Override
    public void buyAndConsumeProp(BuyAndSendItemsGoodsReqVO vo, DataCallback<Boolean> resultCallBack) {
        RetrofitAPIManager.getInstance().provideClientApi(UserItemsApiService.class)
                .buyConsume(vo)
                .enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(resultCallBack) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response, Boolean result) {
                        if(resultCallBack != null){
                            resultCallBack.onSuccess(result);
                        }
                    }
                });
    }

    /**
     * Buys and sends a prop; only a delivered result reaches onSuccess here.
     */
    @Override
    public void buyAndSendProp(BuyAndSendItemsGoodsReqVO vo, DataCallback<Boolean> resultCallBack) {
        RetrofitAPIManager.getInstance().provideClientApi(UserItemsApiService.class)
                .buySend(vo)
                .enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(resultCallBack) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response, Boolean result) {
                        if(resultCallBack != null){
                            resultCallBack.onSuccess(result);
                        }
                    }
                });
    }

    /**
     * Gives a prop through giftProp, forwarding the Boolean result.
     */
    @Override
    public void giftProp(GiftReqVO vo, DataCallback<Boolean> resultCallBack) {
        RetrofitAPIManager.getInstance().provideClientApi(UserItemsApiService.class)
                .giftProp(vo)
                .enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(resultCallBack) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response, Boolean result) {
                        if(resultCallBack != null){
                            resultCallBack.onSuccess(result);
                        }
                    }
                });
    }

    /**
     * Asks MomentApiService whether the outfit can be used for this user, companion and scene, and
     * passes the UseOutfitFailTypeVO on unchanged.
     */
    @Override
    public void validateUseOutfit(Long userId, Long companionId, String scene, DataCallback<UseOutfitFailTypeVO> callback) {
        RetrofitAPIManager.getInstance().provideClientApi(MomentApiService.class)
                .validateUseOutfit(userId, companionId, scene)
                .enqueue(new CommonCallback<BaseResponse<UseOutfitFailTypeVO>, UseOutfitFailTypeVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<UseOutfitFailTypeVO>> call, Response<BaseResponse<UseOutfitFailTypeVO>> response, UseOutfitFailTypeVO result) {
                        if(callback != null){
                            callback.onSuccess(result);
                        }
                    }
                });
    }

    /**
     * Sends the social interaction request to payAndFinishSocial and forwards the response object
     * unchanged.
     */
    @Override
    public void payAndFinishSocial(UserStartSocialInteractivityReqVO vo, DataCallback<UserStartSocialInteractivityRespVO> callback) {
        RetrofitAPIManager.getInstance().provideClientApi(InteractivityApiService.class)
                .payAndFinishSocial(vo)
                .enqueue(new CommonCallback<BaseResponse<UserStartSocialInteractivityRespVO>, UserStartSocialInteractivityRespVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<UserStartSocialInteractivityRespVO>> call,
                                                Response<BaseResponse<UserStartSocialInteractivityRespVO>> response,
                                                UserStartSocialInteractivityRespVO result) {
                        if(callback != null){
                            callback.onSuccess(result);
                        }
                    }
                });
    }

    /**
     * Adds a favor; cancelFavor below is the same call against the cancelFavor endpoint.
     */
    @Override
    public void addFavor(UserFavorActionDTO dto, DataCallback<Boolean> callback) {
        RetrofitAPIManager.getInstance().provideClientApi(UserItemsApiService.class)
                .addFavor(dto)
                .enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response, Boolean result) {
                        if(callback != null){
                            callback.onSuccess(result);
                        }
                    }
                });
    }

    /**
     * Removes a favor and forwards the Boolean result.
     */
    @Override
    public void cancelFavor(UserFavorActionDTO dto, DataCallback<Boolean> callback) {
        RetrofitAPIManager.getInstance().provideClientApi(UserItemsApiService.class)
                .cancelFavor(dto)
                .enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response, Boolean result) {
                        if(callback != null){
                            callback.onSuccess(result);
                        }
                    }
                });
    }

    /**
     * 宠物使用装扮
     */
    @Override
    public void usePetOutfit(OutfitUseReqVO outfitUseReqVO, DataCallback<PetUseOutfitResultVO> callback) {
        // Applies an outfit to a pet through PetApiService and forwards the result object
        // unchanged.
        RetrofitAPIManager.getInstance().provideClientApi(PetApiService.class)
                .usePetOutfit(outfitUseReqVO)
                .enqueue(new CommonCallback<BaseResponse<PetUseOutfitResultVO>, PetUseOutfitResultVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<PetUseOutfitResultVO>> call, Response<BaseResponse<PetUseOutfitResultVO>> response, PetUseOutfitResultVO result) {
                        if(callback != null){
                            callback.onSuccess(result);
                        }
                    }
                });
    }

    // --- 生成模拟数据 ---
    private List<GridItemData> generateMockGridItems(String prefix, int page, int count) {
        // Builds count mock gift items whose numbers assume 15 items per page, regardless of the
        // page size constants above. The first three positions get special states; every later
        // item keeps its plain defaults.
        List<GridItemData> items = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            // Example: page 2, i = 0 gives (2 - 1) * 15 + 0 + 1 = 16, so page 2 starts at Item 16
            // while page 1 starts at Item 1.
            int realPosition = (page - 1) * 15 + i + 1;
            // The image URL and the title both embed the position, so items stay distinct; the
            // third argument is the same for every item.
            ChatPropItemData itemData = ChatPropItemData.createGift(
                    "https://picsum.photos/200/300?random=" + realPosition,
                    "Item " + realPosition,
                    12
            );
            // Index 0 gets a different image and a long title.
            if(i == 0){
                itemData.setImageUrl("https://static.cdn.example/sample_item.webp");
                itemData.setTitle("跑马灯效果1跑马灯效果2跑马灯效果3跑马灯效果4");
            }else if(i == 1){
                // Index 1 is shown in owned mode with quantity 3 and the same long title.
                itemData.setOwnedMode(true);
                itemData.setQuantity(3);
                itemData.setTitle("跑马灯效果1跑马灯效果2跑马灯效果3跑马灯效果4");
            }else if(i == 2){
                // Index 2 is owned, quantity 13, marked as a received gift, with a shorter title.
                itemData.setOwnedMode(true);
                itemData.setQuantity(13);
                itemData.setReceivedGift(true);
                itemData.setTitle("跑马灯效果1跑马灯效果2");
            }

            items.add(itemData);
        }

        return items;
    }

    // --- 缓存管理方法 ---

    @Override
    public void cacheData(List<PrimaryTabData> data) {
        // Stores the caller's list itself, not a copy, so the setters used by the update methods
        // below change the same tab objects the caller holds.
        synchronized (cacheLock) {
            this.cachedPrimaryTabs = data;
        }
    }

    @Override
    public void clearCache() {
        // Drops the tab tree and every cursor together, so the next fetch for any pair starts
        // without a stored cursor.
        synchronized (cacheLock) {
            this.cachedPrimaryTabs = null;
            cursorHandler.clear();
        }
    }

    @Override
    public void clearCursorMap(String primaryId, String secondaryId){
        // Removes only this pair's cursor; the other tabs keep their paging position.
        String key = assembleCursorMapKey(primaryId, secondaryId);
        cursorHandler.remove(key);
    }

    @Override
    public boolean isCursorExist(String primaryId, String secondaryId) {
        // Delegates to cursorHandler with the same composed key that recordPageCursor writes
        // under.
        String key = assembleCursorMapKey(primaryId, secondaryId);
        return cursorHandler.isCursorExist(key);
    }

    @Override
    public boolean isCursorNoMore(String primaryId, String secondaryId) {
        // Same key again; whether the recorded page was the last one is decided inside
        // cursorHandler.
        String key = assembleCursorMapKey(primaryId, secondaryId);
        return cursorHandler.isCursorNoMore(key);
    }
    @Override
    public int getPrimaryIndexById(String primaryTabId) {
        // A null id answers -1 before taking the lock.
        if (primaryTabId == null) return -1;
        synchronized (cacheLock) {
            if (cachedPrimaryTabs == null) return -1;
            // Linear search returning the first position whose id matches; ids built by
            // assembleData differ within one layout because they embed the index.
            for (int i = 0; i < cachedPrimaryTabs.size(); i++) {
                if (primaryTabId.equals(cachedPrimaryTabs.get(i).getId())) {
                    return i;
                }
            }
            return -1;
        }
    }

    @Override
    public int getPrimaryIndexByCustomTypeId(int customTypeId) {
        // Matches by custom type id and skips null entries; the first match wins if two primaries
        // share a type.
        synchronized (cacheLock) {
            if (cachedPrimaryTabs == null) return -1;
            for (int i = 0; i < cachedPrimaryTabs.size(); i++) {
                PrimaryTabData tab = cachedPrimaryTabs.get(i);
                if (tab != null && tab.getCustomTypeId() == customTypeId) {
                    return i;
                }
            }
            return -1;
        }
    }

    @Override
    public int getSecondaryIndexById(String primaryTabId, String secondaryTabId) {
        // Either id null, the cache empty, the primary missing or the secondary missing all give
        // -1.
        if (primaryTabId == null || secondaryTabId == null) return -1;
        synchronized (cacheLock) {
            if (cachedPrimaryTabs == null) return -1;
            for (PrimaryTabData primary : cachedPrimaryTabs) {
                if (primaryTabId.equals(primary.getId())) {
                    List<SecondaryTabData> subList = primary.getSecondaryTabs();
                    if (subList == null) return -1;
                    for (int i = 0; i < subList.size(); i++) {
                        if (secondaryTabId.equals(subList.get(i).getId())) {
                            return i;
                        }
                    }
                    return -1; // 找到一级但没找到二级
                }
            }
            return -1; // 没找到一级
        }
    }

    // 根据索引获取Tab的ID
    @Override
    public String getPrimaryIdByIndex(int index) {
        // An index outside 0 to size - 1 or an empty cache gives null instead of throwing.
        synchronized (cacheLock) {
            if (cachedPrimaryTabs == null || index < 0 || index >= cachedPrimaryTabs.size()) {
                return null;
            }
            return cachedPrimaryTabs.get(index).getId();
        }
    }

    @Override
    public String getSecondaryIdByIndex(int primaryIndex, int secondaryIndex) {
        // Both indexes are range checked; a primary with a null secondary list also gives null.
        synchronized (cacheLock) {
            if (cachedPrimaryTabs == null || primaryIndex < 0 || primaryIndex >= cachedPrimaryTabs.size()) {
                return null;
            }
            PrimaryTabData primaryTab = cachedPrimaryTabs.get(primaryIndex);
            List<SecondaryTabData> subList = primaryTab.getSecondaryTabs();
            if (subList == null || secondaryIndex < 0 || secondaryIndex >= subList.size()) {
                return null;
            }
            return subList.get(secondaryIndex).getId();
        }
    }


    @Override
    public PrimaryTabData getPrimaryTabDataByIndex(int index) {
        // Returns the cached object itself, so changes made through it show up in the cache.
        synchronized (cacheLock) {
            if (cachedPrimaryTabs == null || index < 0 || index >= cachedPrimaryTabs.size()) {
                return null;
            }
            return cachedPrimaryTabs.get(index);
        }
    }

    @Override
    public int getPrimaryTabCount() {
        // Zero when nothing is cached.
        synchronized (cacheLock) {
            return (cachedPrimaryTabs == null) ? 0 : cachedPrimaryTabs.size();
        }
    }

    @Override
    public SecondaryTabData getSecondaryTabDataByIndex(int primaryIndex, int secondaryIndex) {
        // Same checks as getSecondaryIdByIndex, but returns the live SecondaryTabData rather than
        // its id.
        synchronized (cacheLock) {
            if (cachedPrimaryTabs == null || primaryIndex < 0 || primaryIndex >= cachedPrimaryTabs.size()) {
                return null;
            }
            List<SecondaryTabData> secondaryTabs = cachedPrimaryTabs.get(primaryIndex).getSecondaryTabs();
            if (secondaryTabs == null || secondaryIndex < 0 || secondaryIndex >= secondaryTabs.size()) {
                return null;
            }
            return secondaryTabs.get(secondaryIndex);
        }
    }

    @Override
    public void updateCachedSecondaryTabs(String primaryTabId, List<SecondaryTabData> newSecondaryTabs) {
        // Replaces the secondary list of the first primary whose id matches; nothing happens when
        // the cache is null or no id matches.
        synchronized (cacheLock) {
            if (cachedPrimaryTabs == null) return;

            for (PrimaryTabData primary : cachedPrimaryTabs) {
                if (primaryTabId.equals(primary.getId())) {
                    primary.setSecondaryTabs(newSecondaryTabs);
                    break;
                }
            }
        }
    }

    @Override
    public void updateCachedSecondaryTabsByTypeID(int customTypeID, List<SecondaryTabData> newSecondaryTabs) {
        // Same as updateCachedSecondaryTabs but matched by custom type id, so a primary can be
        // found without knowing its positional id.
        synchronized (cacheLock) {
            if (cachedPrimaryTabs == null) return;

            for (PrimaryTabData primary : cachedPrimaryTabs) {
                if (customTypeID == primary.getCustomTypeId()) {
                    primary.setSecondaryTabs(newSecondaryTabs);
                    break;
                }
            }
        }
    }

    @Override
    public void updateCachedGridItems(String primaryTabId, String secondaryTabId, List<GridItemData> gridItems) {
        // Sets the grid list of one secondary under the first primary with that id, replacing any
        // earlier pages; a null list is stored as given.
        synchronized (cacheLock) {
            if (cachedPrimaryTabs == null) return;
            for (PrimaryTabData primary : cachedPrimaryTabs) {
                if (primaryTabId.equals(primary.getId())) {
                    List<SecondaryTabData> subList = primary.getSecondaryTabs();
                    if (subList != null) {
                        for (SecondaryTabData secondary : subList) {
                            if (secondaryTabId.equals(secondary.getId())) {
                                secondary.setGridItems(gridItems);
                                return;
                            }
                        }
                    }
                    // Stops after the first matching primary even when its secondaries lack the
                    // requested id.
                    return;
                }
            }
        }
    }

    @Override
    public void appendCachedGridItems(String primaryTabId, String secondaryTabId, List<GridItemData> newGridItems) {
        synchronized (cacheLock) {
            // A null page of new items is ignored, unlike updateCachedGridItems, which stores
            // null.
            if (cachedPrimaryTabs == null || newGridItems == null) return;
            for (PrimaryTabData primary : cachedPrimaryTabs) {
                if (primaryTabId.equals(primary.getId())) {
                    List<SecondaryTabData> subList = primary.getSecondaryTabs();
                    if (subList != null) {
                        for (SecondaryTabData secondary : subList) {
                            if (secondaryTabId.equals(secondary.getId())) {
                                List<GridItemData> oldGridItems = secondary.getGridItems();
                                // A secondary with no list gets a new ArrayList attached before
                                // appending.
                                if(oldGridItems == null) {
                                    oldGridItems = new ArrayList<>();
                                    secondary.setGridItems(oldGridItems);
                                }
                                // Appends in place to the list the tab already holds, so that list
                                // must allow additions; the caller's reference to it sees the new
                                // items too.
                                oldGridItems.addAll(newGridItems);
                                return;
                            }
                        }
                    }
                    return;
                }
            }
        }
    }
}
