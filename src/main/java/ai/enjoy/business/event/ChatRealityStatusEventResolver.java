/*
 * Handles group status notifications and group-validity checks for the group chat shown by the
 * attached controller. postGroupStatus wraps a group id and a NotificationGroupAction, and
 * postGroupCheck posts an event with no group id and the check flag set. handleEvent routes events
 * for the matching group by type string to the join, keyboard, finish or temp-leave handling, and
 * handles the check flag only when the group does not match. Join handling and the validity check
 * both refresh the live group list through GroupChatManager and act in its success callback. A
 * finish notice or a failed check exits the chat and shows an ended toast.
 */
package ai.enjoy.business.event;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.PlaceChatBaseController;
import ai.enjoy.business.chat.autopilot.SocialChatPeerKeyboardRelay;
import ai.enjoy.business.chat.groupchat.GroupChatInfoProvider;
import ai.enjoy.business.chat.groupchat.GroupChatManager;
import ai.enjoy.business.chat.groupchat.LiveGroupChatInfoProvider;
import ai.enjoy.business.chat.groupchat.PlaceGroupChatController;
import ai.enjoy.business.chat.widget.rightstoast.RightsToast;
import ai.enjoy.business.notification.NotificationGroupAction;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.api.common.LiveGroupStatusEnum;
import ai.enjoy.net.api.cultivation.LiveGroupVO;
import ai.enjoy.utils.CommonUtil;

import android.app.Activity;

import com.elvishew.xlog.XLog;

import java.util.List;

public class ChatRealityStatusEventResolver extends EventResolver<ChatRealityStatusEventResolver.GroupRealityStatusEvent> {
    private static final String TAG = "ChatRealityStatusEventResolver";
    private final PlaceChatBaseController chatController;

    public static void postGroupStatus(Long groupId, NotificationGroupAction groupStatusData) {
        post(new GroupRealityStatusEvent(groupId, groupStatusData));
    }

    /**
     * Because the group id is null, the group-match test in handleEvent fails for an open chat, so
     * this event always reaches the check branch.
     */
    public static void postGroupCheck() {
        GroupRealityStatusEvent event = new GroupRealityStatusEvent(null, null);
        event.setCheckCurrentGroupValid(true);
        post(event);
    }

    public ChatRealityStatusEventResolver(PlaceChatBaseController chatController) {
        this.chatController = chatController;
    }

    @Override
    public void handleEvent(GroupRealityStatusEvent event) {
        // A group match takes precedence; the check flag is read only when the match fails, which
        // is always the case for events from postGroupCheck.
        if (chatController != null && chatController.getChatInfoProvider() != null
                && chatController.getChatInfoProvider().getGroupId() != null
                && chatController.getChatInfoProvider().getGroupId().equals(event.getGroupId())) {
            // Unknown types are ignored, and a matched event with null data does nothing.
            if (event.getGroupStatusData() != null) {
                if ("GROUP_STATUS_JOIN".equals(event.getGroupStatusData().getType())) {
                    handleGroupJoin(event.getGroupStatusData());
                } else if ("GROUP_STATUS_KEYBOARD".equals(event.getGroupStatusData().getType())) {
                    handleKeyboardChange(event.getGroupId(), event.getGroupStatusData());
                } else if ("GROUP_STATUS_FINISH".equals(event.getGroupStatusData().getType())) {
                    handleGroupFinish(event.getGroupStatusData());
                } else if ("GROUP_STATUS_TEMP_LEAVE".equals(event.getGroupStatusData().getType())) {
                    handleGroupMemberLeave(event.getGroupStatusData());
                }
            }
        } else if (event.isCheckCurrentGroupValid()) {
            handleCurrentGroupCheck();
        }
    }

    /**
     * On success, the live provider's cached member list is cleared before the avatar list and
     * personal info are refreshed. The join toast names the sender and appears even when the
     * controller is not a group controller. On error nothing happens, so no toast is shown.
     */
    private void handleGroupJoin(NotificationGroupAction groupStatusData) {
        GroupChatManager.getInstance().refreshLiveGroupList(new DataCallback<List<LiveGroupVO>>() {
            @Override
            public void onSuccess(List<LiveGroupVO> data) {
                if (chatController instanceof PlaceGroupChatController) {
                    PlaceGroupChatController controller = (PlaceGroupChatController) chatController;
                    GroupChatInfoProvider provider = controller.getChatInfoProvider();
                    if (provider instanceof LiveGroupChatInfoProvider) {
                        ((LiveGroupChatInfoProvider) provider).clearCachedMemberList();
                    }
                    controller.refreshMemberAvatarListView();
                    controller.refreshPersonalInfoView(true, null);
                }
                // 提醒有一个新用户加入；
                if (ActivityLifecycleManager.getInstance().getCurrentActivity() != null) {
                    RightsToast.show(ActivityLifecycleManager.getInstance().getCurrentActivity(),
                            EnjoyApplication.getAppInstance().getString(R.string.someone_join_tips, groupStatusData.getSenderName()));
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }

    /**
     * Ignores a null or non-positive group id and null data, and a null getKebordShow counts as
     * closed. The peer relay is notified first. Then a loading-message update goes to
     * ChatMessageUpdateEventResolver, naming the sender through the group member lookup for group
     * providers and through the target user name otherwise.
     */
    private void handleKeyboardChange(Long groupId, NotificationGroupAction groupStatusData) {
        if (groupId == null || groupId <= 0 || groupStatusData == null) {
            return;
        }
        boolean opening = Boolean.TRUE.equals(groupStatusData.getKebordShow());
        SocialChatPeerKeyboardRelay.notifyPeerKeyboard(groupId, opening);
        if (chatController.getChatInfoProvider() != null) {
            String targetUserName = chatController.getChatInfoProvider().targetUserName();
            if (chatController.getChatInfoProvider() instanceof GroupChatInfoProvider) {
                targetUserName = ((GroupChatInfoProvider) chatController.getChatInfoProvider()).getGroupUserName(groupStatusData.getSenderId());
            }
            ChatMessageUpdateEventResolver.postUpdateLoadingMessage(chatController.getChatInfoProvider().getConversationId(),
                    opening, groupStatusData.getSenderId(), targetUserName);
        }
    }

    /**
     * Only group controllers exit. The Runnable given to directlyExitChat refreshes the live group
     * list without a callback and shows the ended toast when an activity is present.
     */
    private void handleGroupFinish(NotificationGroupAction groupStatusData) {
        // make a toast and exit
        if (chatController instanceof PlaceGroupChatController) {
            PlaceGroupChatController controller = (PlaceGroupChatController) chatController;
            XLog.tag(TAG).d("handleGroupFinish: receive group finish ably and auto exit group");
            controller.directlyExitChat(new Runnable() {
                @Override
                public void run() {
                    GroupChatManager.getInstance().refreshLiveGroupList(null);
                    Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
                    if (activity != null) {
                        RightsToast.show(activity, activity.getString(R.string.live_group_has_ended));
                    }
                }
            });
        }
    }

    /**
     * Runs for postGroupCheck events and needs a group controller with a positive group id. After
     * the list refresh succeeds, the group is looked up in BusinessDataCacheManager, and the chat
     * exits the same way as in handleGroupFinish. A refresh error leaves the chat open.
     */
    private void handleCurrentGroupCheck() {
        if (chatController instanceof PlaceGroupChatController) {
            PlaceGroupChatController controller = (PlaceGroupChatController) chatController;
            GroupChatInfoProvider chatInfoProvider = controller.getChatInfoProvider();
            if (chatInfoProvider == null || !CommonUtil.isPositive(chatInfoProvider.getGroupId())) {
                return;
            }
            // check group info and auto exit group
            GroupChatManager.getInstance().refreshLiveGroupList(new DataCallback<List<LiveGroupVO>>() {
                @Override
                public void onSuccess(List<LiveGroupVO> data) {
                    if (chatInfoProvider != null) {
                        LiveGroupVO groupVO = BusinessDataCacheManager.getInstance().getLiveGroupById(chatInfoProvider.getGroupId());
                        // A group that the cache does not hold is treated the same as one whose
                        // status is END.
                        if (groupVO == null || LiveGroupStatusEnum.END.equals(groupVO.getStatus())) {
                            XLog.tag(TAG).d("handleCurrentGroupCheck: app前后台切换, check group info and auto exit group");
                            controller.directlyExitChat(new Runnable() {
                                @Override
                                public void run() {
                                    GroupChatManager.getInstance().refreshLiveGroupList(null);
                                    Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
                                    if (activity != null) {
                                        RightsToast.show(activity, activity.getString(R.string.live_group_has_ended));
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }
    }

    private void handleGroupMemberLeave(NotificationGroupAction groupStatusData) {

    }

    /**
     * Event payload: status events carry groupId and groupStatusData, while check events carry
     * neither and set isCheckCurrentGroupValid, the only field with a setter.
     */
    public static class GroupRealityStatusEvent {
        private final Long groupId;
        private NotificationGroupAction groupStatusData;
        private boolean isCheckCurrentGroupValid;

        public GroupRealityStatusEvent(Long groupId, NotificationGroupAction groupStatusData) {
            this.groupId = groupId;
            this.groupStatusData = groupStatusData;
        }

        public Long getGroupId() {
            return groupId;
        }

        public NotificationGroupAction getGroupStatusData() {
            return groupStatusData;
        }

        public boolean isCheckCurrentGroupValid() {
            return isCheckCurrentGroupValid;
        }

        public void setCheckCurrentGroupValid(boolean checkCurrentGroupValid) {
            isCheckCurrentGroupValid = checkCurrentGroupValid;
        }
    }
}
