/*
 * When the user in the open chat sends an invite-to-join notification, it joins that user's group
 * and moves into the group's place. handleEvent first checks the sender, then shows a global
 * loading overlay and asks GroupChatManager to join the group. The success callback builds an
 * INVITE source record and launches the place screen for the notified location and room. Both
 * callbacks hide the overlay, so it never stays up after the request finishes.
 */
package ai.enjoy.business.event;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.FromSourceInfo;
import ai.enjoy.business.chat.PlaceChatBaseController;
import ai.enjoy.business.chat.groupchat.GroupChatManager;
import ai.enjoy.business.notification.NotificationSocialInvite;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import java.util.List;

public class ChatRealityInviteForceJoinEventResolver extends EventResolver<NotificationSocialInvite> {

    /**
     * Publishes the raw notification; no wrapper type is used.
     */
    public static void postInviteJoin(NotificationSocialInvite socialInvite) {
        ChatRealityInviteForceJoinEventResolver.post(socialInvite);
    }

    // 主动注入 PlaceChatBaseController
    private final PlaceChatBaseController placeChatController;

    public ChatRealityInviteForceJoinEventResolver(PlaceChatBaseController placeChatController) {
        this.placeChatController = placeChatController;
    }

    @Override
    public void handleEvent(NotificationSocialInvite socialMessage) {
        // 邀请加入事件处理
        if (placeChatController == null || placeChatController.getChatInfoProvider() == null) {
            return;
        }
        //校验是否当前对话窗口的人
        if(placeChatController.getChatInfoProvider().targetUserId() == null || !placeChatController.getChatInfoProvider().targetUserId().equals(socialMessage.getUserId())){
            return;
        }
        // 显示全局的 Loading 界面
        GlobalLoadingHelper.showLoading(ActivityLifecycleManager.getInstance().getCurrentActivity(), true);
        // 处理 Group Invite Action
        GroupChatManager.getInstance().inviteJoin(socialMessage.getGroupId(), new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // 隐藏全局 Loading 界面
                GlobalLoadingHelper.hideLoading();
                // 跳转到对应的 Group Place
                PlaceTypeEnum pte = PlaceTypeEnum.fromServerKey(socialMessage.getLocationType());
                // The inviter and group are recorded as an INVITE source with the flag false,
                // unlike the VISIT path, which passes true.
                FromSourceInfo fromSourceInfo = new FromSourceInfo(socialMessage.getUserId(), FromSourceInfo.SourceType.INVITE, false);
                fromSourceInfo.setGroupId(socialMessage.getGroupId());
                RouterNav.launchPlaceActivity(ActivityLifecycleManager.getInstance().getCurrentActivity(),
                        pte,
                        Long.valueOf(socialMessage.getLocationId()), null,
                        socialMessage.getRoomId(), List.of(Long.valueOf(socialMessage.getUserId())),
                        List.of(Long.valueOf(socialMessage.getUserId())),fromSourceInfo,null);
            }

            @Override
            public void onError(int code, String message) {
                // 隐藏全局 Loading 界面
                GlobalLoadingHelper.hideLoading();
            }
        });
    }
}
