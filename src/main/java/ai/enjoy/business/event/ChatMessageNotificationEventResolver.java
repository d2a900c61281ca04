/*
 * Turns incoming notification content into updates for the chat that is currently open.
 * handleEvent accepts only INTERACTIVITY_INFORM content. It drops anything outside the open
 * conversation, except capture moments, and lets an optional NotificationMessageHandler consume
 * the rest first. Mystery images may be claimed through the model before delivery, and leave
 * notices schedule a delayed hide. Every other item becomes an ActionableMessage whose
 * conversation id is chosen here and which is posted through ChatMessageArrivedEventResolver. The
 * view, providers and handler come from setters after construction, and nothing is handled until a
 * view is set.
 */
package ai.enjoy.business.event;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.adapter.MessageConverter;
import ai.enjoy.business.chat.vo.ActionableMessage;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.ChatMessagesContract;
import ai.enjoy.business.notification.NotificationNormalData;
import ai.enjoy.business.notification.base.NotificationContent;
import ai.enjoy.business.notification.base.NotificationType;
import ai.enjoy.business.notification.handler.InAppNotificationManager;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.utils.PermissionHelper;
import ai.enjoy.utils.ThreadUtil;
import ai.enjoy.widgets.EToast;

import android.app.Activity;
import android.text.TextUtils;

public class ChatMessageNotificationEventResolver extends EventResolver<NotificationContent> {

    private ChatMessagesContract.View view;
    private final ChatMessagesContract.Model chatMessagesModel;
    private PlaceInfoProvider placeInfoProvider;
    /**
     * Supplies the open conversation's id, target user and image style; handleEvent returns early
     * while it is null.
     */
    private ChatInfoProvider chatInfoProvider;
    private NotificationMessageHandler notificationMessageHandler;

    /**
     * Returning true means an enclosing layer handled the notification, so this resolver stops
     * before any button refresh or delivery.
     */
    public interface NotificationMessageHandler {
        boolean onNotificationMessage(NotificationNormalData notificationNormalData);
    }

    public ChatMessageNotificationEventResolver(ChatMessagesContract.Model chatMessagesModel) {
        this.chatMessagesModel = chatMessagesModel;
    }

    public void setMessageView(ChatMessagesContract.View messageView) {
        this.view = messageView;
    }

    public void setPlaceInfoProvider(PlaceInfoProvider placeInfoProvider, ChatInfoProvider chatInfoProvider) {
        this.placeInfoProvider = placeInfoProvider;
        this.chatInfoProvider = chatInfoProvider;
    }

    public void setNotificationMessageHandler(NotificationMessageHandler notificationMessageHandler) {
        this.notificationMessageHandler = notificationMessageHandler;
    }

    @Override
    public void handleEvent(NotificationContent content) {
        if (view == null) return;
        // The content is cast to NotificationNormalData, so any content carrying this notification
        // type must be of that class.
        if (NotificationType.INTERACTIVITY_INFORM.equals(content.getNotificationType())) {
                NotificationNormalData notificationNormalData = (NotificationNormalData) content;
                // The id is built from the companion user and group ids and compared with the open
                // conversation. A capture moment passes even when the ids differ, but an empty id
                // or a missing model or provider still drops it.
                String conversationId = MessageConverter.assembleCompatConversationId(notificationNormalData.getCompanionUserId(),
                        notificationNormalData.getGroupId());
                //如果当前聊天会话不是通知的会话，则不处理
                if (chatMessagesModel == null || chatInfoProvider == null || TextUtils.isEmpty(conversationId)
                        || (!ChatInteractiveType.CAPTURE_MOMENT.getServerKey().equals(notificationNormalData.getInteractivityType()) && !conversationId.equals(chatInfoProvider.getConversationId())))
                    return;
                //如果消息由上一层处理了，则不再处理
                if (notificationMessageHandler != null && notificationMessageHandler.onNotificationMessage(notificationNormalData))
                    return;
                // Iconic types also request a refresh of the target user's chat action buttons,
                // whichever branch below then handles the message.
                if (ChatInteractiveType.isIconic(notificationNormalData.getInteractivityType()))
                    ChatActionButtonRefreshEventResolver.post(chatMessagesModel.getTargetUserId());
                if (ChatInteractiveType.MYSTERY_IMAGE.getServerKey().equals(notificationNormalData.getInteractivityType())) {
                    handleMysteryBoxMessage(view.getActivity(), notificationNormalData);
                } else if (ChatInteractiveType.LEAVE.getServerKey().equals(notificationNormalData.getInteractivityType())) {
                    handleLeaveChat(view.getActivity());
                } else {
                    deliverMessageToChatList(notificationNormalData, false);
                }
        }
    }

    /**
     * With notification permission, the image is first claimed through the model and delivered
     * with shouldLock true only on success. A failed claim toasts the error text and delivers
     * nothing. Without permission, the message is delivered at once with shouldLock false.
     */
    private void handleMysteryBoxMessage(Activity activity, NotificationNormalData notificationNormalData) {
        if (activity == null) return;
        if (PermissionHelper.hasPermission(activity, android.Manifest.permission.POST_NOTIFICATIONS)) {
            chatMessagesModel.mysteryBoxImageReceive(notificationNormalData.getUserInteractivityId(), new DataCallback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    deliverMessageToChatList(notificationNormalData, true);
                }

                @Override
                public void onError(int code, String error) {
                    EToast.showCustom(activity, error, 0);
                }
            });
        } else {
            deliverMessageToChatList(notificationNormalData, false);
        }
    }

    /**
     * A one-to-one chat whose target is not a NORMAL user, or that has no provider, gets the
     * companion user's conversation id. Otherwise a capture moment takes the id from the helper
     * below, which may be null, and anything else takes the group id. A null input or a null
     * converted message posts nothing.
     */
    private void deliverMessageToChatList(NotificationNormalData notificationNormalData, boolean shouldLock) {
        if (notificationNormalData != null) {
            String userName = chatInfoProvider == null ? null : ChatInfoProvider.getCompatUserName(notificationNormalData.getCompanionUserId(), chatInfoProvider);
            ActionableMessage message = ActionableMessage.fromNotificationData(notificationNormalData, userName,
                    chatInfoProvider == null ? "" : chatInfoProvider.getImageStyle(), shouldLock);
            if (message != null) {
                if (!chatMessagesModel.isInGroup() && (chatInfoProvider == null || !UserTypeEnum.NORMAL.equals(chatInfoProvider.targetUserType())))
                    message.setConversationId(MessageConverter.assembleConversationId(String.valueOf(notificationNormalData.getCompanionUserId())));
                else if (ChatInteractiveType.CAPTURE_MOMENT.equals(message.interactivityType))
                    message.setConversationId(assembleConversationIdFromCaptureMomentForNormalChat(notificationNormalData));
                else
                    message.setConversationId(MessageConverter.assembleGroupConversationId(notificationNormalData.getGroupId()));
                ChatMessageArrivedEventResolver.post(message);
            }
        }
    }

    /**
     * Returns the open chat's group conversation id only when the params flag a single chat and
     * the companion user is the chat's target. Null params, a missing or false flag, or a mismatch
     * give null.
     */
    private String assembleConversationIdFromCaptureMomentForNormalChat(NotificationNormalData notificationNormalData) {
        if (chatInfoProvider == null) return null;
        if (notificationNormalData.getParams() != null && Boolean.TRUE.equals(notificationNormalData.getParams().getSingleChat())
                && chatInfoProvider.targetUserId() != null && chatInfoProvider.targetUserId().equals(notificationNormalData.getCompanionUserId()))
            return MessageConverter.assembleGroupConversationId(chatInfoProvider.getGroupId());
        return null;
    }

    /**
     * Uses the configured leave delay, or 5000 ms when the cached system info, its chat section or
     * the value is missing; a configured 3000 waits three seconds.
     */
    private void handleLeaveChat(Activity activity) {
        if (placeInfoProvider == null) return;
        int waitMilliseconds = ResourceConfig.getInstance().getCachedSystemInfo() != null &&
                ResourceConfig.getInstance().getCachedSystemInfo().getChat() != null && ResourceConfig.getInstance().getCachedSystemInfo().getChat().getLeaveWaitMilliseconds() != null ?
                ResourceConfig.getInstance().getCachedSystemInfo().getChat().getLeaveWaitMilliseconds().intValue() : 5000;
        ThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The providers are read when the task runs, not when it is scheduled. An empty
                // target name at that moment cancels both the hide and the in-app notice.
                if (TextUtils.isEmpty(chatInfoProvider.targetUserName()))
                    return;
                ChatPlaceOperateEventResolver.post("chat_hide", placeInfoProvider.getUserLocationId());
                if (activity != null)
                    InAppNotificationManager.show(activity.getString(R.string.left_the_conversation, chatInfoProvider.targetUserName()));
            }
        }, waitMilliseconds);
    }
}
