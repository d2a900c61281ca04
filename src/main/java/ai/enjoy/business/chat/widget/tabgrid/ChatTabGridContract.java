package ai.enjoy.business.chat.widget.tabgrid;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.tabgrid.ChatGridItemData;
import ai.enjoy.business.chat.vo.tabgrid.ChatOutfitItemData;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.net.api.common.PageCursorResult;
import ai.enjoy.net.api.cultivation.BuyAndSendItemsGoodsReqVO;
import ai.enjoy.net.api.cultivation.GiftReqVO;
import ai.enjoy.net.api.cultivation.LocationItemsGoodsConfigVO;
import ai.enjoy.net.api.cultivation.OutfitUseReqVO;
import ai.enjoy.net.api.cultivation.PetUseOutfitResultVO;
import ai.enjoy.net.api.cultivation.UserFavorActionDTO;
import ai.enjoy.net.api.cultivation.UserStartSocialInteractivityReqVO;
import ai.enjoy.net.api.cultivation.UserStartSocialInteractivityRespVO;
import ai.enjoy.net.api.moment.UseOutfitFailTypeVO;
import ai.enjoy.widgets.twoleveltabview.GridItemData;
import ai.enjoy.widgets.twoleveltabview.PrimaryTabData;
import ai.enjoy.widgets.twoleveltabview.SecondaryTabData;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * TabGrid 组件 MVP 契约接口
 */
public interface ChatTabGridContract {

    // ==================== View 接口 ====================

    /**
     * TabGrid 视图接口
     */
    interface View {

        /**
         * 设置初始化数据
         */
        void setInitialData(List<PrimaryTabData> primaryTabs);

        /**
         * 刷新二级 Tab 列表
         *
         * @param primaryIndex 一级 Tab 索引
         * @param secondaryTabs 二级 Tab 列表
         */
        void refreshSecondaryTabs(int primaryIndex, List<SecondaryTabData> secondaryTabs);

        /**
         * 根据自定义 Tab 类型刷新二级 Tab 数据
         *
         * @param customTab 自定义 Tab 类型
         */
        void refreshSecondaryTabsByCustomType(GridTabType customTab, List<SecondaryTabData> secondaryTabs);

        /**
         * 刷新格子项数据
         *
         * @param primaryIndex 一级 Tab 索引
         * @param secondaryIndex 二级 Tab 索引
         * @param items 格子项数据列表
         * @param hasNextPage 是否还有更多数据
         */
        void refreshGridItems(int primaryIndex, int secondaryIndex,
                              List<GridItemData> items, boolean hasNextPage);

        /**
         * 添加格子项数据（分页加载更多）
         *
         * @param primaryIndex 一级 Tab 索引
         * @param secondaryIndex 二级 Tab 索引
         * @param items 新增的格子项数据列表
         */
        void addGridItems(int primaryIndex, int secondaryIndex, List<GridItemData> items);

        /**
         * 设置加载更多可用状态
         *
         * @param primaryIndex 一级 Tab 索引
         * @param secondaryIndex 二级 Tab 索引
         * @param hasMore 是否还有更多数据
         */
        void setLoadMoreEnabled(int primaryIndex, int secondaryIndex, boolean hasMore);

        /**
         * 完成下拉刷新
         *
         * @param primaryIndex 一级 Tab 索引
         * @param secondaryIndex 二级 Tab 索引
         */
        void finishRefreshing(int primaryIndex, int secondaryIndex);

        /**
         * 完成加载更多
         *
         * @param primaryIndex 一级 Tab 索引
         * @param secondaryIndex 二级 Tab 索引
         */
        void finishLoadMore(int primaryIndex, int secondaryIndex);

        /**
         * 显示无更多数据提示
         *
         * @param primaryIndex 一级 Tab 索引
         * @param secondaryIndex 二级 Tab 索引
         */
        void showNoMoreData(int primaryIndex, int secondaryIndex);

        /**
         * 显示加载失败提示
         *
         * @param primaryIndex 一级 Tab 索引
         * @param secondaryIndex 二级 Tab 索引
         */
        void showLoadMoreFailed(int primaryIndex, int secondaryIndex);

        /**
         * 显示错误提示
         */
        void showError(String message);

        /**
         * 显示加载中状态
         */
        void showLoading();

        /**
         * 隐藏加载中状态
         */
        void hideLoading();

        /**
         * 获取当前 Activity 引用
         */
        Activity getActivity();

        /**
         * 重置是否有更多数据的状态
         */
        void resetHasMore(int primaryIndex, int secondaryIndex);

        /**
         * 通知格子数据已刷新
         */
        void notifyGridItemsRefreshed(int primaryIndex, int secondaryIndex);

        /**
         * 通知格子数据已加载更多
         */
        void notifyGridItemsLoadMore(int primaryIndex, int secondaryIndex);

        /**
         * 清除所有数据
         */
        void clearAllData();
    }

    // ==================== Presenter 接口 ====================

    /**
     * TabGrid 控制器接口
     */
    interface Presenter {

        /**
         * 绑定视图
         */
        void attachView(View view);

        /**
         * 解绑视图
         */
        void detachView();

        /**
         * 加载初始化数据（根据组件类型）
         *
         * @param componentType 组件类型
         * @param placeInfo 场所信息
         * @param chatInfo 聊天信息
         */
        void loadInitialData(ChatInteractiveType componentType,
                             PlaceInfoProvider placeInfo,
                             ChatInfoProvider chatInfo);

        /**
         * 加载初始化数据（根据组件类型），可选择是否强制刷新
         *
         * @param componentType 组件类型
         * @param placeInfo 场所信息
         * @param chatInfo 聊天信息
         * @param forceRefresh 是否强制刷新
         */
        void loadInitialData(ChatInteractiveType componentType,
                          PlaceInfoProvider placeInfo,
                          ChatInfoProvider chatInfo,
                          boolean forceRefresh);

        /**
         * 加载指定二级 Tab 的更多数据
         *
         * @param primaryIndex 一级 Tab 索引
         * @param secondaryIndex 二级 Tab 索引
         */
        void loadMore(int primaryIndex, int secondaryIndex);

        /**
         * 一级Tab切换
         */
        void onPrimaryTabChanged(int primaryIndex);

        /**
         * 二级Tab切换
         */
        void onSecondaryTabChanged(int primaryIndex, int secondaryIndex);

        /**
         * 处理格子项点击
         *
         * @param item 格子项数据
         * @param primaryIndex 一级 Tab 索引
         * @param secondaryIndex 二级 Tab 索引
         */
        void onGridItemClick(GridItemData item, int primaryIndex, int secondaryIndex);

        /**
         * 处理格子项点赞
         *
         * @param item 数据实体 ChatGridItemData
         * @param actionFavor 点赞动作
         * @param primaryIndex 一级 Tab 索引
         * @param secondaryIndex 二级 Tab 索引
         */
        void onFavorClick(ChatGridItemData item, boolean actionFavor, int primaryIndex, int secondaryIndex);

        /**
         * 处理送礼按钮点击
         *
         * @param item 格子项数据
         * @param primaryIndex 一级 Tab 索引
         */
        void onGiveClick(ChatGridItemData item, int primaryIndex, int secondaryIndex, int position);

        /**
         * 处理换装按钮点击
         *
         * @param item 格子项数据
         * @param primaryIndex 一级 Tab 索引
         */
        void onChangeClick(ChatOutfitItemData item, int primaryIndex, int secondaryIndex);

        /**
         * 刷新指定二级 Tab 的格子数据
         *
         * @param primaryIndex 一级 Tab 索引
         * @param secondaryIndex 二级 Tab 索引
         * @param clearCursor 是否清除分页游标
         */
        void refreshGridItems(int primaryIndex, int secondaryIndex, boolean clearCursor);

        /**
         * 刷新最新及由我设计的一级 Tab 格子数据
         */
        void refreshPrimaryLatestAndDesignedByMeTabGrids(GridTabType element);

        /**
         * 刷新一级 Tab 指定的二级 Tab 信息
         *
         * @param primaryIndex 一级 Tab 索引
         */
        @Deprecated
        void refreshSecondaryTabs(int primaryIndex);

        /**
         * 刷新格子数据并保持当前选中状态
         */
        void refreshGridItemsKeepSelection();

        /**
         * 激活组件
         */
        void active();

        /**
         * 停用组件
         */
        void deactive();

        /**
         * 设置格子数据响应校验器
         *
         * @param validator 校验器
         */
        void setGridItemsResponseValidator(GridItemsResponseValidator validator);

        /**
         * 更新业务 ID
         *
         * @param id 业务 ID
         * @param source 数据来源标识
         */
        void updateBusinessId(Long id, String source);
    }

    // ==================== Model 接口 ====================

    /**
     * TabGrid 数据模型接口
     */
    interface Model {

        /**
         * 拉取初始化数据（一级Tab数据）
         */
        void fetchInitialData(ChatInteractiveType componentType, Long petId,
                             DataCallback<LocationItemsGoodsConfigVO> callback);

        /**
         * 拉取二级 Tab 列表
         *
         * @param primaryTabId 一级 Tab ID
         * @param callback     数据回调
         */
        @Deprecated
        void fetchSecondaryTabs(String primaryTabId, DataCallback<List<SecondaryTabData>> callback);

        /**
         * 分页拉取格子数据
         */
        void fetchGridItems(ChatInteractiveType componentType,
                            PrimaryTabData primaryTabData,
                            SecondaryTabData secondaryTabData,
                            Long templateId,
                            Long locationId,
                            Long userId,
                            Long cursorId,
                            DataCallback<GridItemsFetchResult> callback);

        /**
         * 记录分页游标
         *
         * @param primaryTabId 一级 Tab ID
         * @param secondaryTabId 二级 Tab ID
         * @param cursorResult 分页游标
         */
        void recordPageCursor(String primaryTabId, String secondaryTabId, PageCursorResult cursorResult);

        /**
         * 缓存初始化数据（一级Tab结构）
         */
        void cacheData(List<PrimaryTabData> primaryTabs);

        /**
         * 更新缓存的格子数据
         */
        void updateCachedGridItems(String primaryTabId, String secondaryTabId, List<GridItemData> newData);

        /**
         * 附加缓存的格子数据
         */
        void appendCachedGridItems(String primaryTabId, String secondaryTabId, List<GridItemData> newData);

        /**
         * 更新缓存的二级 Tab 数据
         */
        void updateCachedSecondaryTabs(String primaryTabId, List<SecondaryTabData> secondaryTabs);

        /**
         * 根据自定义类型ID更新二级Tab数据
         *
         * @param customTypeId 自定义类型ID
         * @param secondaryTabs 二级Tab数据列表
         */
        void updateCachedSecondaryTabsByTypeID(int customTypeId, List<SecondaryTabData> secondaryTabs);

        /**
         * 清理分页游标
         *
         * @param customTypeId 自定义类型ID
         * @param secondaryTabId 二级tabId
         */
        void clearCursorMap(String customTypeId, String secondaryTabId);

        /**
         * 判断指定一级 Tab 的 Cursor 是否存在
         */
        boolean isCursorExist(String primaryTabId, String secondaryTabId);

        /**
         * 判断指定二级 Tab 的 Cursor 是否已无更多数据
         */
        boolean isCursorNoMore(String primaryTabId, String secondaryTabId);

        /**
         * 获取一级 Tab 数量
         */
        int getPrimaryTabCount();

        /**
         * 获取一级 Tab 数据
         *
         * @param primaryIndex 一级 Tab 索引
         * @return 一级 Tab 数据
         */
        @Nullable
        PrimaryTabData getPrimaryTabDataByIndex(int primaryIndex);

        /**
         * 获取二级 Tab 数据
         *
         * @param primaryIndex 一级 Tab 索引
         * @param secondaryIndex 二级 Tab 索引
         * @return 二级 Tab 数据
         */
        @Nullable
        SecondaryTabData getSecondaryTabDataByIndex(int primaryIndex, final int secondaryIndex);

        /**
         * 根据 Index 获取 一级 Tab 的 id
         *
         * @param primaryIndex 一级 Tab 索引
         * @return String: 一级 Tab 的 id
         */
        @Nullable
        String getPrimaryIdByIndex(int primaryIndex);

        /**
         * 根据 Index 获取二级 Tab 的 id
         *
         * @param primaryIndex 一级 Tab 索引
         * @param secondaryIndex 二级 Tab 索引
         * @return String: 二级 Tab 的 id
         */
        String getSecondaryIdByIndex(int primaryIndex, int secondaryIndex);

        /**
         * 根据 id 获取一级 Tab 的 Index
         *
         * @param primaryId 一级 Tab 的 id
         * @return 一级 Tab 的 Index
         */
        int getPrimaryIndexById(String primaryId);

        /**
         * 根据自定义类型 ID 获取一级 Tab 的 Index
         */
        int getPrimaryIndexByCustomTypeId(int outfitTab);

        /**
         * 根据一级 Tab ID 和二级 Tab ID 获取二级 Tab 的索引位置
         *
         * @param primaryId 一级 Tab ID
         * @param secondaryId 二级 Tab ID
         * @return 二级 Tab 在列表中的索引位置
         */
        int getSecondaryIndexById(String primaryId, String secondaryId);

        /**
         * 获取组件类型对应的默认一级 Tab 数据
         */
        List<PrimaryTabData> getDefaultData(ChatInteractiveType componentType);

        /**
         * 赠送道具
         *
         * @param request  赠送请求
         * @param callback 数据回调
         */
        void giftProp(GiftReqVO request, DataCallback<Boolean> callback);

        /**
         * 清除缓存的数据
         */
        void clearCache();

        /**
         * 更新业务 ID
         *
         * @param id 业务 ID
         * @param source 数据来源标识
         */
        void updateBusinessId(Long id, String source);

        /**
         * 更换服饰
         *
         * @param request 更换服饰请求
         * @param callback 数据回调
         */
        void usePetOutfit(OutfitUseReqVO request, DataCallback<PetUseOutfitResultVO> callback);

        /**
         * 购买并使用道具
         *
         * @param request  购买请求
         * @param callback 数据回调
         */
        void buyAndConsumeProp(BuyAndSendItemsGoodsReqVO request, DataCallback<Boolean> callback);

        /**
         * 购买并赠送道具
         *
         * @param request  赠送请求
         * @param callback 数据回调
         */
        void buyAndSendProp(BuyAndSendItemsGoodsReqVO request, DataCallback<Boolean> callback);

        /**
         * 支付并完成社交互动
         *
         * @param request  社交互动请求
         * @param callback 数据回调
         */
        void payAndFinishSocial(UserStartSocialInteractivityReqVO request,
                                DataCallback<UserStartSocialInteractivityRespVO> callback);

        /**
         * 点赞
         *
         * @param reqVO    点赞请求
         * @param callback 数据回调
         */
        void addFavor(UserFavorActionDTO reqVO, DataCallback<Boolean> callback);

        /**
         * 取消点赞
         *
         * @param reqVO    取消点赞请求
         * @param callback 数据回调
         */
        void cancelFavor(UserFavorActionDTO reqVO, DataCallback<Boolean> callback);

        /**
         * 校验是否可以使用服饰
         * @param petId    形象配置ID
         * @param placeConfigId  地点配置ID
         * @param outfitId 服装配置ID
         * @param callback 数据回调
         */
        void validateUseOutfit(Long petId, Long placeConfigId, String outfitId, DataCallback<UseOutfitFailTypeVO> callback);
    }
}
