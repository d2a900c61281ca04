package ai.enjoy.business.chat.widget.chatbutton;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.IconButtonState;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.home.homeplace.HouseView;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.net.api.interactivity.CustomInteractivityVO;

import android.content.Context;

import java.util.List;

/**
 * 聊天底部按钮容器 - 契约接口
 *
 * <p>定义 View 和 Presenter 之间的交互契约：
 * <ul>
 *   <li>View: 负责 UI 渲染和用户交互</li>
 *   <li>Presenter: 负责业务逻辑和状态管理</li>
 * </ul>
 */
public interface ChatBottomButtonContainerContract {
    /**
     * View 接口 - 负责 UI 渲染和用户交互
     */
    interface View {
        // ==================== 初始化 ====================

        /**
         * @return Context
         */
        Context getContext();

        /**
         * @return 按钮容器视图
         */
        android.view.View getView();

        /**
         * 设置按钮
         *
         * @param buttonModels 按钮数据模型列表
         */
        void setButtonsView(List<ChatBottomButtonModel> buttonModels);

        // ==================== UI 更新 ====================

        /**
         * 更新单个按钮 UI
         *
         * @param index         按钮索引
         * @param withAnimation 是否带动画
         */
        void updateButtonUI(int index, boolean withAnimation);

        /**
         * 更新所有按钮 UI
         *
         * @param state         全局状态
         * @param withAnimation 是否带动画
         */
        void updateAllButtonsUI(IconButtonState state, boolean withAnimation);

        /**
         * 滚动到指定位置
         *
         * @param index 位置索引
         */
        void scrollToButton(int index);

        // ==================== 资源访问 ====================

        /**
         * 获取指定位置的按钮视图
         *
         * @param index 位置索引
         * @return 按钮视图，可能为 null
         */
        ChatBottomButton getButton(int index);

        /**
         * 获取所有按钮视图
         *
         * @return 按钮视图列表
         */
        List<ChatBottomButton> getButtonViews();

        /**
         * 获取按钮数量
         *
         * @return 按钮数量
         */
        int getButtonCount();

        /**
         * The container returns the presenter it created in its own constructor, the same instance
         * for its whole life.
         */
        Presenter getPresenter();

        /**
         * The container returns whatever was last passed to setHouseView, which is null until a
         * caller sets it. Implementations must allow for that.
         */
        HouseView getHouseView();
    }


    /**
     * Presenter 接口
     *
     * <p>定义容器的业务逻辑和状态管理契约
     */
    interface Presenter {

        /**
         * Results arrive through the callback rather than as a return value. The two providers
         * supply the place and chat context that the button list is built from.
         */
        void loadData(PlaceInfoProvider placeInfoProvider, ChatInfoProvider chatInfoProvider, DataCallback<List<ChatBottomButtonModel>> callback);

        // ==================== 生命周期管理 ====================

        /**
         * 激活
         */
        void active();

        /**
         * 失活
         */
        void deactive();

        /**
         * 绑定 View
         *
         * @param view UI View 接口实现
         */
        void attachView(ChatBottomButtonContainerContract.View view);

        /**
         * 解绑 View
         */
        void detachView();

        // ==================== 数据管理 ====================

        /**
         * 设置按钮数据
         *
         * @param models 按钮数据模型列表
         */
        void setButtons(List<ChatBottomButtonModel> models);

        /**
         * 获取按钮数据
         *
         * @param index 按钮索引
         * @return 按钮数据模型，可能为 null
         */
        ChatBottomButtonModel getButtonModel(int index);

        /**
         * 获取按钮数量
         *
         * @return 按钮数量
         */
        int getButtonModelsSize();

        // ==================== 状态管理 ====================

        /**
         * 更新全部按钮状态
         *
         * @param state 全局状态
         */
        void updateAllStates(IconButtonState state, boolean solo, boolean withAnimation);

        /**
         * 获取全局状态
         *
         * @return 全局状态
         */
        IconButtonState getAllState();

        /**
         * 收起所有按钮
         */
        void collapseAllButtons();

        /**
         * 检查是否有展开的按钮
         *
         * @return 是否有展开的按钮
         */
        boolean hasExpandedButton();

        /**
         * 根据类型查找按钮位置
         *
         * @param type 按钮类型
         * @return 按钮位置
         */
        int findButtonPosition(ChatInteractiveType type);

        // ==================== 事件处理 ====================

        /**
         * 处理按钮点击事件
         *
         * @param index 按钮索引
         */
        void onButtonClick(int index);

        /**
         * 处理确认按钮点击事件
         *
         * @param index 按钮索引
         */
        void onConfirmClick(int index);

        /**
         * 处理视频按钮点击事件
         *
         * @param index 按钮索引
         */
        void onVideoClick(int index);

        /**
         * 刷新所有按钮
         */
        void refreshButtons();

        // ==================== 监听器 ====================

        /**
         * 设置事件监听器
         *
         * @param listener 事件监听器
         */
        void setEventListener(ChatBottomButtonContainerContract.EventListener listener);

        /**
         * 获取缓存的互动VO数据
         *
         * @return 互动VO，可能为null
         */
        CustomInteractivityVO getCachedActionInfo();
    }


    // ==================== EventListener 接口 ====================

    /**
     * 容器事件监听器
     *
     * <p>用于将内部事件透传给外部处理
     */
    interface EventListener {

        /**
         * 互动触发事件
         *
         * @param buttonModel 按钮数据模型
         * @param index       按钮索引
         */
        void onInteractionTriggered(ChatBottomButtonModel buttonModel, int index);

        /**
         * 请求视频互动
         *
         * @param buttonModel 按钮数据模型
         * @param index       按钮索引
         */
        void onVideoInteractionRequested(ChatBottomButtonModel buttonModel, int index);


        /**
         * 爱心不足事件
         *
         * @param index    按钮索引
         * @param costLove 所需爱心
         */
        void onInsufficientLove(int index, int costLove);

        /**
         * 请求显示购买列表
         *
         * @param type        互动类型
         * @param position    按钮索引
         * @param buttonModel 按钮模型
         */
        void onPurchaseViewRequested(ChatInteractiveType type, int position, ChatBottomButtonModel buttonModel);

        /**
         * 请求刷新购买列表
         *
         * @param type        互动类型
         * @param position    按钮索引
         * @param buttonModel 按钮模型
         */
        void onPurchaseViewRefreshed(ChatInteractiveType type, int position, ChatBottomButtonModel buttonModel);

        /**
         * 请求关闭购买列表
         *
         * @param type     互动类型
         * @param position 按钮索引
         */
        void onPurchaseViewClosed(ChatInteractiveType type, int position);

        /**
         * Takes no arguments, so a listener learns only that the other side's autopilot is active,
         * not which button or index was involved.
         */
        void onOtherAutoPilotActive();
    }
}
