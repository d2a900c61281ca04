/*
 * Reacts to group-change notifications in two settings. With a group chat controller, it matches
 * the notification's group id against the open group and reloads the group list. After the reload
 * it redraws the member avatars and personal info and rechecks that the group is valid. It also
 * adds each content line as a system message and, for companion invitations, shows the lines as
 * staggered in-app notifications. With a private chat controller and provider, it handles user
 * invitations while the invite cover is visible: it validates the invited group and then opens
 * that place.
 */
package ai.enjoy.business.event;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.FromSourceInfo;
import ai.enjoy.business.chat.PlaceChatBaseController;
import ai.enjoy.business.chat.groupchat.GroupChatInfoProvider;
import ai.enjoy.business.chat.groupchat.GroupChatManager;
import ai.enjoy.business.chat.groupchat.LiveGroupChatInfoProvider;
import ai.enjoy.business.chat.groupchat.PlaceGroupChatController;
import ai.enjoy.business.chat.privatechat.PlacePrivateChatController;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.notification.INGroupType;
import ai.enjoy.business.notification.NotificationGroupBegin;
import ai.enjoy.business.notification.handler.InAppNotificationManager;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.net.api.cultivation.LiveGroupVO;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.ThreadUtil;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.text.TextUtils;

import java.util.List;

public class GroupChangeEventResolver extends EventResolver<NotificationGroupBegin> {


    private static final String TAG = "GroupChangeEventResolver";

    /**
     * The notification is posted as its own class, so resolvers receive it by registering
     * NotificationGroupBegin.class.
     */
    public static void postChange(NotificationGroupBegin message) {

        post(message);
    }

    private final PlaceChatBaseController chatController;

    private final ChatInfoProvider chatInfoProvider;

    /**
     * Set to true by the two-argument constructor, but a group controller still takes the group
     * branch, because the instanceof test runs first.
     */
    private final boolean isAttachInPrivateChat;

    public GroupChangeEventResolver(PlaceChatBaseController chatController) {
        this.chatController = chatController;
        // The provider is read once here and is not refreshed later.
        this.chatInfoProvider = chatController.getChatInfoProvider();
        isAttachInPrivateChat = false;
    }

    public GroupChangeEventResolver(PlaceChatBaseController chatController, ChatInfoProvider chatInfoProvider) {
        this.chatController = chatController;
        this.chatInfoProvider = chatInfoProvider;
        isAttachInPrivateChat = true;
    }

    @Override
    public void handleEvent(NotificationGroupBegin message) {

        if (chatController instanceof  PlaceGroupChatController){
            PlaceGroupChatController groupChatController = (PlaceGroupChatController) chatController;
            // An unknown or mismatched group id ends handling; for example, with group 100 open, a
            // message for group 200 returns.
            if (groupChatController.getChatInfoProvider() == null || groupChatController.getChatInfoProvider().getGroupId() == null
                    || !groupChatController.getChatInfoProvider().getGroupId().equals(message.getGroupId())) {
                return;
            }
            // A null type or INIT_GROUP causes no refresh and no system message.
            if (message.getType() == null || INGroupType.INIT_GROUP.equals(message.getType())) {
                return;
            }
            // Kept in a local variable so the callbacks below use the same provider instance.
            GroupChatInfoProvider groupChatInfoProvider = groupChatController.getChatInfoProvider();
            //获取群信息列表
            GroupChatManager.getInstance().refreshLiveGroupList(new DataCallback<List<LiveGroupVO>>(){

                @Override
                public void onSuccess(List<LiveGroupVO> liveGroupVOS) {
                    if (groupChatController != null) {
                        if (groupChatInfoProvider instanceof LiveGroupChatInfoProvider) {
                            ((LiveGroupChatInfoProvider)groupChatInfoProvider).clearCachedMemberList();
                        }
                        groupChatController.refreshMemberAvatarListView();
                        groupChatController.refreshPersonalInfoView(true, null);

                        //检查群组是否仍然有效
                        checkGroupValidate(message.getType());
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });

            // This loop runs right after the reload is requested, without waiting for its result.
            if (message.getContent() != null && !message.getContent().isEmpty()) {

                // The delay grows by 3000 for every non-empty line, so three lines are scheduled
                // at 0, 3000 and 6000. Empty lines are skipped without adding delay.
                int delay = 0;
                for (String content: message.getContent()) {
                    if (TextUtils.isEmpty(content)) {
                        continue;
                    }
                    if (groupChatInfoProvider != null) {
                        //添加一条系统消息
                        ChatMessageUpdateEventResolver.postAddSystemMessage(groupChatInfoProvider.getConversationId(), content );
                    }
                    //如果是添加伴侣，以通知形式显示，其他类型仅更新系统消息
                    if (INGroupType.INVITE_COMPANION.equals(message.getType())) {

                        ThreadUtil.postToMainThread(new Runnable() {
                            @Override
                            public void run() {

                                InAppNotificationManager.show(content);
                            }
                        }, delay);
                    }
                    delay += 3000;
                }

            }
            if (INGroupType.COMPANION_LEAVE.equals(message.getType())) {
            }
        } else if (isAttachInPrivateChat) {

            // A missing or non-positive target user id stops private-chat handling.
            if (chatInfoProvider == null || chatInfoProvider.targetUserId() == null || chatInfoProvider.targetUserId() <= 0) {
                return;
            }
            if (message.getType() == null) {
                return;
            }
            // INVITE_USER is the only type that private chats act on.
            if  (INGroupType.INVITE_USER.equals(message.getType())) {
                if (chatController instanceof PlacePrivateChatController) {

                    PlacePrivateChatController placePrivateChatController = (PlacePrivateChatController) chatController;
                    // The invitation is acted on only while the reality-social invite cover is
                    // showing.
                    if (placePrivateChatController.getRealitySocialChatController() != null &&
                            placePrivateChatController.getRealitySocialChatController().isInviteCoverVisible()) {

                        // The loading indicator is hidden in both callbacks, so it does not stay
                        // up after a failed check.
                        GlobalLoadingHelper.showLoading(ActivityLifecycleManager.getInstance().getCurrentActivity());
                        //获取邀请的群id详情
                        GroupChatManager.getInstance().checkGroupValid(message.getGroupId(), new DataCallback<LiveGroupVO>() {
                            @Override
                            public void onSuccess(LiveGroupVO liveGroupVO) {
                                GlobalLoadingHelper.hideLoading();

                                // forceOpen is false; a null companion id from the message is
                                // resolved inside navToPlaceChat.
                                navToPlaceChat(false, message.getGroupId(), liveGroupVO, message.getCompanionUserId());

                            }

                            @Override
                            public void onError(int code, String msg) {
                                GlobalLoadingHelper.hideLoading();
                            }
                        });



                    }
                }
            }
        }
    }

    /**
     * Needs both a group id and group info. When no companion is given, it falls back to the
     * group's first valid normal user, and it stops if none is found. It then launches the group's
     * place with that companion in both lists and an INVITE source carrying the group id.
     */
    private void navToPlaceChat(boolean forceOpen, Long groupId, LiveGroupVO vo, Long companionUserId) {
        if (groupId == null || vo == null) {
            return;
        }
        if (companionUserId == null) {
            //自动选择首个有效普通用户
            companionUserId = GroupChatManager.getFirstValidNormalUserId(vo);
        }
        if (companionUserId == null) {
            return;
        }
        // The place type is mapped from the group's server location type.
        PlaceTypeEnum pte = PlaceTypeEnum.fromServerType(vo.getLocationType());
        FromSourceInfo fromSourceInfo = new FromSourceInfo(companionUserId,
                FromSourceInfo.SourceType.INVITE, forceOpen);
        fromSourceInfo.setGroupId(groupId);
        RouterNav.launchPlaceActivity(ActivityLifecycleManager.getInstance().getCurrentActivity(),
                pte, vo.getLocationId(), vo.getUserLocationId(), null,
                List.of(companionUserId), List.of(companionUserId), fromSourceInfo, null);
    }

    /**
     * Does nothing unless the controller is a group chat controller; the validity check itself is
     * delegated to GroupChatManager with the notification type.
     */
    private void checkGroupValidate(INGroupType type) {

        if (chatController instanceof PlaceGroupChatController) {

            PlaceGroupChatController controller = (PlaceGroupChatController)chatController;

            GroupChatManager.getInstance().checkCurrentGroupValid(controller, type);
        }
    }

}
