/*
 * A horizontally scrolling strip of chat interaction buttons that forms the View half of a
 * presenter pair. It builds one ChatBottomButton per model inside a single LinearLayout and sends
 * main, confirm and video clicks to the presenter by position. The presenter is created and
 * attached in the constructor, and it calls back into setButtonsView, updateButtonUI,
 * updateAllButtonsUI and scrollToButton, so a button's position in buttonViews must match its
 * model's position in the presenter. Two conditions block interaction: interactionDisabled, set by
 * the caller, and the other side's autopilot flag, which is re-read from the presenter's
 * ChatInfoProvider. While blocked, buttons are dimmed, their clicks show a toast instead, and
 * onDestroy detaches the presenter.
 */
package ai.enjoy.business.chat.widget.chatbutton;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.IconButtonState;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.home.homeplace.HouseView;
import ai.enjoy.net.api.common.RelationLineEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EToast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天底部按钮容器
 *
 * <p>职责：
 * <ul>
 *   <li>横向排列并展示互动按钮</li>
 *   <li>将点击事件交给 Presenter 处理</li>
 *   <li>管理 Presenter 的绑定与解绑</li>
 *   <li>控制子组件是否可操作</li>
 * </ul>
 */
public class ChatBottomButtonContainer extends HorizontalScrollView 
        implements ChatBottomButtonContainerContract.View {

    // ==================== 常量定义 ====================
    private static final float DISABLED_ALPHA = 0.3F;
    /**
     * DISABLED_ALPHA is applied whenever a button is blocked. ENABLED_ALPHA is used only when the
     * button is not blocked and the presenter has no model at that position; otherwise
     * setButtonEnabled decides how the button looks.
     */
    private static final float ENABLED_ALPHA = 1f;

    // ==================== 尺寸配置 ====================
    private static final int HORIZONTAL_PADDING_DP = 25;
    /**
     * Padding values are in dp and are converted in init. The horizontal value is also added as a
     * margin when scrollToButton brings a button into view.
     */
    private static final int TOP_PADDING_DP = 10;
    private static final int BOTTOM_PADDING_DP = 3;

    // ==================== 业务组件 ====================
    private HouseView houseView;

    /**
     * The house view is only stored here and handed back through getHouseView, which the contract
     * exposes to the presenter.
     */
    public void setHouseView(HouseView houseView) {
        this.houseView = houseView;
    }

    @Override
    public HouseView getHouseView() {
        return houseView;
    }

    // ==================== 子组件 ====================
    private ChatBottomButtonContainerPresenter presenter;
    private LinearLayout contentLayout;
    /**
     * Entry i is the view for presenter model i, and click handlers capture that same i.
     * setButtonsView and clear replace the whole list at once, so indices never shift one by one.
     */
    private List<ChatBottomButton> buttonViews;

    // ==================== 状态 ====================
    private int buttonSpacing;
    /**
     * This flag is checked before the autopilot rule in every click handler, so its toast takes
     * priority.
     */
    private boolean interactionDisabled;

    // ==================== 构造方法 ====================
    public ChatBottomButtonContainer(Context context) {
        this(context, null);
    }

    public ChatBottomButtonContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here, so init always runs and the presenter exists
     * before any public method can be called.
     */
    public ChatBottomButtonContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // ==================== 初始化 ====================
    
    private void init() {
        // 初始化列表
        buttonViews = new ArrayList<>();

        // 初始化默认值
        buttonSpacing = dp2px(10.0F);
        interactionDisabled = false;

        // 创建并初始化 Presenter
        presenter = new ChatBottomButtonContainerPresenter();
        // The presenter holds this view from construction until onDestroy calls detachView.
        presenter.attachView(this);

        // 构建布局
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setPadding(
                dp2px(HORIZONTAL_PADDING_DP),
                dp2px(TOP_PADDING_DP),
                dp2px(HORIZONTAL_PADDING_DP),
                dp2px(BOTTOM_PADDING_DP)
        );
        // A HorizontalScrollView accepts a single child. contentLayout is that child, and its
        // wrap_content width lets it grow wider than the viewport so it can scroll.
        addView(contentLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ));

        // 设置滚动条
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    // ==================== View 接口实现 ====================
    
    @Override
    public void setButtonsView(List<ChatBottomButtonModel> models) {
        // Each call rebuilds the strip from scratch. A null list leaves it empty, and three models
        // produce buttons at positions 0, 1 and 2.
        contentLayout.removeAllViews();
        buttonViews.clear();

        if (models == null) {
            return;
        }

        for (int i = 0; i < models.size(); i++) {
            ChatBottomButton buttonView = createButton(models.get(i), i);
            buttonViews.add(buttonView);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // Spacing goes only between buttons, because the first one is already offset by the
            // layout's padding. With the default 10dp, buttons 1 and 2 each get a 10dp left
            // margin.
            if (i > 0) {
                params.leftMargin = buttonSpacing;
            }
            contentLayout.addView(buttonView, params);
        }
    }

    /**
     * 创建按钮
     */
    private ChatBottomButton createButton(ChatBottomButtonModel model, int index) {
        ChatBottomButton button = new ChatBottomButton(getContext());
        button.setType(model.getType());
        // The first state is applied without animation because the button is not on screen yet.
        button.setState(model.getState(), false);
        button.setCostLove(model.getCostLove());
        button.setCostCoin(model.getCostCoin());
        button.setFreeTry(model.isFreeTry());
        button.setButtonEnabled(model.isEnabled());
        // A button is marked for autopilot if either the live provider flag or its own model says
        // so.
        button.setOtherAutoPilot(resolveOtherAutoPilot(model));
        button.setActivated(model.isActivated());
        button.setRelationLine(resolveRelationLine());

        // BACK_FRIEND 按钮使用紧凑布局
        if (ChatInteractiveType.BACK_FRIEND.equals(model.getType())) {
            button.setCompactLayout(true);
        }

        // 设置点击监听
        ThrottleUtils.setThrottleClick(button, v -> {
            if (interactionDisabled) {
                showInteractionDisabledToast();
                return;
            }
            if (isDisabledByOtherAutoPilot(button)) {
                showOtherAutoPilotDisabledToast();
                return;
            }
            presenter.onButtonClick(index);
        }, 1000L);

        // 设置确认按钮监听
        button.setOnConfirmClickListener(v -> {
            if (interactionDisabled) {
                showInteractionDisabledToast();
                return;
            }
            if (isDisabledByOtherAutoPilot(button)) {
                showOtherAutoPilotDisabledToast();
                return;
            }
            presenter.onConfirmClick(index);
        });

        // 设置视频按钮监听
        button.setOnVideoClickListener(v -> {
            if (interactionDisabled) {
                showInteractionDisabledToast();
                return;
            }
            // The video path blocks only KISS and HUG under autopilot. Main and confirm clicks
            // instead use the wider ChatInteractiveType.isDisabledByOtherAutoPilot check.
            if (isVideoDisabledByOtherAutoPilot(button)) {
                showOtherAutoPilotDisabledToast();
                return;
            }
            presenter.onVideoClick(index);
        });

        // This reads presenter.getButtonModel(index). If the presenter has no model at that
        // position yet, the button falls back to full alpha.
        applyDisabledVisual(button, index);

        return button;
    }

    @Override
    public void updateButtonUI(int index, boolean withAnimation) {
        // Out-of-range indices are ignored. Values come from the presenter's model, not from
        // arguments, so the presenter must update the model before calling this.
        if (index < 0 || index >= buttonViews.size()) {
            return;
        }

        ChatBottomButton button = buttonViews.get(index);
        ChatBottomButtonModel model = presenter.getButtonModel(index);
        if (model == null) {
            return;
        }

        // Only state, costs, the free-try and enabled flags, autopilot and relation line are
        // refreshed. The type and compact layout stay as they were at creation.
        button.setState(model.getState(), withAnimation);
        button.setCostLove(model.getCostLove());
        button.setCostCoin(model.getCostCoin());
        button.setFreeTry(model.isFreeTry());
        button.setButtonEnabled(model.isEnabled());
        button.setOtherAutoPilot(resolveOtherAutoPilot(model));
        button.setRelationLine(resolveRelationLine());
        applyDisabledVisual(button, index);
    }

    /**
     * Returns null if the presenter, the info provider or the companion is missing.
     */
    private RelationLineEnum resolveRelationLine() {
        if (presenter == null) {
            return null;
        }
        ChatInfoProvider chatInfoProvider = presenter.getChatInfoProvider();
        if (chatInfoProvider == null) {
            return null;
        }
        UserCompanionVO companionVO = chatInfoProvider.getCompanionVO();
        return companionVO != null ? companionVO.getRelationLine() : null;
    }

    @Override
    public void updateAllButtonsUI(IconButtonState state, boolean withAnimation) {
        // The relation line is resolved once before the loop, since it is the same for every
        // button. The shared state replaces each button's own state.
        RelationLineEnum relationLineEnum = resolveRelationLine();
        for (int i = 0; i < buttonViews.size(); i++) {
            ChatBottomButton button = buttonViews.get(i);
            button.setRelationLine(relationLineEnum);
            button.setOtherAutoPilot(resolveOtherAutoPilot(presenter.getButtonModel(i)));
            button.setState(state, withAnimation);
            applyDisabledVisual(button, i);
        }
    }

    @Override
    public void scrollToButton(int index) {
        if (index < 0 || index >= buttonViews.size()) {
            return;
        }

        ChatBottomButton button = buttonViews.get(index);
        // The work is posted so it runs after layout, when getLeft and getRight hold real
        // positions. For example, with scrollX 0, width 1000 and a button right edge at 1200, it
        // scrolls to 200 plus the padding in px.
        post(() -> {
            int buttonLeft = button.getLeft();
            int buttonRight = button.getRight();
            int scrollX = getScrollX();
            int scrollWidth = getWidth();

            if (buttonRight > scrollX + scrollWidth) {
                // 按钮在右边，滚动到显示
                smoothScrollTo(buttonRight - scrollWidth + dp2px(HORIZONTAL_PADDING_DP), 0);
            } else if (buttonLeft < scrollX) {
                // 按钮在左边，滚动到显示
                smoothScrollTo(buttonLeft - dp2px(HORIZONTAL_PADDING_DP), 0);
            }
        });
    }

    @Override
    public int getButtonCount() {
        return buttonViews.size();
    }

    // ==================== 状态管理 API（委托给 Presenter） ====================

    /**
     * 更新全部按钮状态
     */
    public void updateAllStates(IconButtonState state, boolean withAnimation, boolean force) {
        presenter.updateAllStates(state, withAnimation, force);
    }

    /**
     * 获取全局状态
     *
     * @return 全局状态
     */
    public IconButtonState getAllState() {
        return presenter.getAllState();
    }

    /**
     * 收起所有按钮
     */
    public void collapseAllButtons() {
        presenter.collapseAllButtons();
    }

    /**
     * 检查是否有展开的按钮
     */
    public boolean hasExpandedButton() {
        return presenter.hasExpandedButton();
    }

    /**
     * 根据类型查找按钮位置
     */
    public int findButtonPosition(ChatInteractiveType type) {
        return presenter.findButtonPosition(type);
    }

    /**
     * 设置事件监听器
     */
    public void setEventListener(ChatBottomButtonContainerContract.EventListener eventListener) {
        presenter.setEventListener(eventListener);
    }

    /**
     * 收起当前选中的按钮
     *
     * @return 是否成功收起
     */
    public boolean collapseSelectedButton() {
        // Collapses whatever the presenter reports as selected. The return value is the
        // presenter's result.
        return presenter.handleCollapseButton(presenter.getSelectedPosition());
    }

    // ==================== 资源访问 API ====================

    /**
     * 获取 Presenter
     */
    @Override
    public ChatBottomButtonContainerPresenter getPresenter() {
        return presenter;
    }

    /**
     * 获取按钮视图
     */
    @Override
    public ChatBottomButton getButton(int index) {
        if (index >= 0 && index < buttonViews.size()) {
            return buttonViews.get(index);
        }
        return null;
    }

    /**
     * 获取所有按钮视图
     */
    @Override
    public List<ChatBottomButton> getButtonViews() {
        // Returns a copy, so callers cannot add or remove entries in the internal list.
        return new ArrayList<>(buttonViews);
    }

    // ==================== 滚动控制 ====================

    /**
     * 滚动到开头
     */
    public void scrollToStart() {
        smoothScrollTo(0, 0);
    }

    /**
     * 滚动到末尾
     */
    public void scrollToEnd() {
        post(() -> {
            // If the content is no wider than the viewport, maxScrollX is zero or less and nothing
            // scrolls.
            int maxScrollX = contentLayout.getWidth() - getWidth();
            if (maxScrollX > 0) {
                smoothScrollTo(maxScrollX, 0);
            }
        });
    }

    // ==================== 清理操作 ====================

    /**
     * 清空所有按钮
     */
    public void clear() {
        // The presenter's models are emptied as well, which keeps view and model positions aligned
        // at zero.
        contentLayout.removeAllViews();
        buttonViews.clear();
        presenter.setButtons(new ArrayList<>());
    }

    // ==================== 控制接口 ====================

    /**
     * 设置交互是否被禁用
     */
    public void setInteractionDisabled(boolean disabled) {
        // Visuals are re-applied only when the flag actually changes.
        if (interactionDisabled != disabled) {
            interactionDisabled = disabled;
            for (int i = 0; i < buttonViews.size(); i++) {
                applyDisabledVisual(buttonViews.get(i), i);
            }
        }
    }

    /**
     * 查询交互是否被禁用
     */
    public boolean isInteractionDisabled() {
        return interactionDisabled;
    }

    // ==================== 样式配置 ====================

    /**
     * 设置按钮间距
     */
    public void setButtonSpacing(int spacingDp) {
        // The spacing is read only inside setButtonsView, so it affects buttons only once they are
        // re-added; that is why the presenter is asked to refresh.
        this.buttonSpacing = dp2px(spacingDp);
        // 重新布局
        presenter.refreshButtons();
    }

    // ==================== 生命周期 ====================

    /**
     * 销毁组件，解绑 Presenter
     */
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
    }

    // ==================== 辅助方法 ====================
    
    /**
     * dp 转 px
     */
    private int dp2px(float dp) {
        // Conversion uses the application instance, not this view's context.
        return DensityUtil.dpToPx(EnjoyApplication.getAppInstance(), dp);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * 显示交互被禁用的提示
     */
    private void showInteractionDisabledToast() {
        // Group chats get a prompt to pick a participant first; other chats get the generic
        // disabled message.
        if (presenter != null && presenter.isInGroup()) {
            EToast.showCustom(UIUtil.getActivity(getContext()), "Select someone first to interact", Toast.LENGTH_SHORT);
        } else {
            EToast.showCustom(UIUtil.getActivity(getContext()), R.string.chat_interaction_disabled, Toast.LENGTH_SHORT);
        }
    }

    private void showOtherAutoPilotDisabledToast() {
        EToast.showCustom(UIUtil.getActivity(getContext()), R.string.not_available_on_autopilot, Toast.LENGTH_SHORT);
    }

    private void applyDisabledVisual(ChatBottomButton button, int position) {
        if (button == null || position < 0) {
            return;
        }

        // When blocked, social interaction is switched off and alpha drops to 0.3. Otherwise the
        // model's enabled flag restyles the button through setButtonEnabled.
        boolean disabled = interactionDisabled || isDisabledByOtherAutoPilot(button);
        if (disabled) {
            button.setSocialEnabled(false);
            button.setAlpha(DISABLED_ALPHA);
        } else {
            button.setSocialEnabled(true);
            ChatBottomButtonModel model = presenter.getButtonModel(position);
            if (model != null) {
                button.setButtonEnabled(model.isEnabled());
            } else {
                button.setAlpha(ENABLED_ALPHA);
            }
        }
    }

    public void setOtherAutoPilotOn(boolean onAutoPilot) {
        // The stored value survives only while there is no info provider: the next
        // isOtherAutoPilotActive call, which runs inside applyDisabledVisual, overwrites it with
        // the provider's value.
        if (this.otherAutoPilotOn != onAutoPilot) {
            this.otherAutoPilotOn = onAutoPilot;
            for (int i = 0; i < buttonViews.size(); i++) {
                ChatBottomButton button = buttonViews.get(i);
                button.setOtherAutoPilot(onAutoPilot);
                applyDisabledVisual(button, i);
            }
        }
    }

    /**
     * Returns false for a null button or when autopilot is off; otherwise it checks only the KISS
     * and HUG types.
     */
    private boolean isVideoDisabledByOtherAutoPilot(ChatBottomButton button) {
        if (button == null || !isOtherAutoPilotActive()) {
            return false;
        }
        ChatInteractiveType type = button.getCurrentType();
        return ChatInteractiveType.KISS.equals(type) || ChatInteractiveType.HUG.equals(type);
    }

    private boolean isDisabledByOtherAutoPilot(ChatBottomButton button) {
        if (button == null || !isOtherAutoPilotActive()) {
            return false;
        }
        return ChatInteractiveType.isDisabledByOtherAutoPilot(button.getCurrentType());
    }

    private boolean otherAutoPilotOn;

    /**
     * Each call re-reads the provider and caches the answer in otherAutoPilotOn. Without a
     * provider, it returns the last cached or set value.
     */
    private boolean isOtherAutoPilotActive() {
        if (presenter != null && presenter.getChatInfoProvider() != null) {
            otherAutoPilotOn = presenter.getChatInfoProvider().getOtherAutopilot();
        }

        return otherAutoPilotOn;
    }

    /**
     * Combines the live flag with the model's own flag, so a null model depends only on the live
     * flag.
     */
    private boolean resolveOtherAutoPilot(ChatBottomButtonModel model) {
        return isOtherAutoPilotActive() || (model != null && model.isOtherAutoPilot());
    }
}
