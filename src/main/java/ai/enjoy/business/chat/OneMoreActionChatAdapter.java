/*
 * Lets OneMoreActionFeature work through a PlaceChatBaseController without holding the controller
 * itself. Each method forwards to the controller's presenter, its message list adapter or its host
 * activity. The rest go to app-wide singletons for user info, heart count and navigation. When the
 * presenter or adapter is missing, the queries return false and action requests do nothing.
 */
package ai.enjoy.business.chat;

import ai.enjoy.R;
import ai.enjoy.business.chat.onemoreaction.OneMoreActionFeature;
import ai.enjoy.business.chat.vo.ActionMessage;
import ai.enjoy.business.chat.vo.ChatMessage;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.ChatMessagesContract;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.api.login.UserInfoVO;
import ai.enjoy.net.api.user.AppUsageStageEnum;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.widgets.EToast;

import android.widget.Toast;

class OneMoreActionChatAdapter implements OneMoreActionFeature.Host {

    private final PlaceChatBaseController controller;

    OneMoreActionChatAdapter(PlaceChatBaseController c) {
        this.controller = c;
    }

    @Override
    public boolean isLastActableMessage(ChatMessage message) {
        return controller.getChatMessagesPresenter() != null
                && controller.getChatMessagesPresenter().isLastActableMessage(message);
    }

    @Override
    public boolean areMessageActionsEnabled() {
        // Every link in the chain is null-checked, so a list view or adapter that is not yet
        // attached reports actions as disabled.
        return controller.chatMessageListView != null
                && controller.chatMessageListView.getAdapter() != null
                && controller.chatMessageListView.getAdapter().areMessageActionsEnabled();
    }

    @Override
    public ChatInfoProvider getChatInfoProvider() {
        return controller.getChatInfoProvider();
    }

    @Override
    public void showHighlightComingSoon() {
        EToast.showCustom(controller.hostActivity, R.string.coming_soon, Toast.LENGTH_SHORT);
    }

    @Override
    public boolean canShowActionHighlight() {
        // 新用户暂不展示 Action Highlight 入口
        UserInfoVO userInfoVO = BusinessDataCacheManager.getInstance().getCachedUserInfo();
        // Falls back to LoginManager only when the cache holds no user info.
        if (userInfoVO == null) {
            userInfoVO = LoginManager.getInstance().getUserInfo();
        }
        // Only a known NEW usage stage hides the entry. If both user info sources are null, or the
        // stage is null, the entry is shown.
        return userInfoVO == null || !AppUsageStageEnum.NEW.equals(userInfoVO.getAppUsageStage());
    }

    @Override
    public void requestOneMoreAction(ActionMessage message) {
        ChatMessagesContract.Presenter presenter = controller.getChatMessagesPresenter();
        if (presenter != null) {
            presenter.oneMoreAction(message);
        }
    }

    @Override
    public void openActionInput() {
        controller.activeActionInput();
    }

    @Override
    public int getHeartCount() {
        return RightsManager.getInstance().getHeartNum();
    }

    @Override
    public void openHeartStoreInsufficient() {
        // Opens the embedded Flutter page for insufficient hearts by its route path, with no
        // arguments.
        RouterNav.launchFlutterActivity(controller.hostActivity, "/flutter/iap/heart/insufficient", null);
    }
}
