/*
 * Handles social lifecycle notifications for the private chat that is open: invite accepted,
 * rejected or auto-invited, a relation-line change, a temporary leave and return, and a user
 * leaving. postAction hands a NotificationSocialAction to the inherited post. handleEvent acts
 * only when the sender and group match the controller's provider and a RealitySocialChatController
 * has been supplied through the setter, so every event is dropped until
 * setRealitySocialChatController is called. Each message type is compared with NotificationType
 * names and routed to the reality chat controller, the chat controller's tips and chat area, the
 * contacts repository or RelationLineSyncHelper.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.chat.PlaceChatBaseController;
import ai.enjoy.business.chat.RealitySocialChatController;
import ai.enjoy.business.chat.RelationLineSyncHelper;
import ai.enjoy.business.chat.tempexit.TempExitManager;
import ai.enjoy.business.home.contacts.HomeContactsRepository;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.notification.NotificationSocialAction;
import ai.enjoy.business.notification.base.NotificationType;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.widgets.EToast;

import android.app.Activity;
import android.widget.Toast;

/**
 * 当前私聊会话内处理 SOCIAL 生命周期事件（邀请、退出社交、中间态离开等）。
 */
public class ChatRealitySocialLifecycleEventResolver extends EventResolver<NotificationSocialAction> {

    private final PlaceChatBaseController placeChatController;
    /**
     * This field is not final and is injected after construction; while it is null, handleEvent
     * ignores all events.
     */
    private RealitySocialChatController realitySocialChatController;
    private final HomeContactsRepository homeContactsRepository = new HomeContactsRepository();

    public static void postAction(NotificationSocialAction socialAction) {
        post(socialAction);
    }

    public ChatRealitySocialLifecycleEventResolver(PlaceChatBaseController placeChatController) {
        this.placeChatController = placeChatController;
    }

    public void setRealitySocialChatController(RealitySocialChatController realitySocialChatController) {
        this.realitySocialChatController = realitySocialChatController;
    }

    @Override
    public void handleEvent(NotificationSocialAction socialAction) {
        // A match requires the sender to be the chat's target user and the group ids to agree.
        if (!isMatchedConversation(socialAction) || realitySocialChatController == null) {
            return;
        }
        if (NotificationType.SOCIAL_ACCEPT_INVITE.name().equals(socialAction.getSocialMessageType())) {
            realitySocialChatController.endSocialInvite();
        } else if (NotificationType.SOCIAL_REJECT_INVITE.name().equals(socialAction.getSocialMessageType())) {
            Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
            // The sender name goes into the toast as it is, so a null name appears as the text
            // "null".
            EToast.showCustom(activity, String.format("%s is currently busy. Please try someone else.", socialAction.getSenderName()), Toast.LENGTH_SHORT);
            // A rejection closes the chat area and, when a provider exists, records INVITE_FAILED
            // for the target contact.
            placeChatController.hideChatArea();
            if (placeChatController.getChatInfoProvider() != null) {
                homeContactsRepository.updateContactStatus("INVITE_FAILED", placeChatController.getChatInfoProvider().targetUserId(), null);
            }
        } else if (NotificationType.SOCIAL_AURO_INVITE.name().equals(socialAction.getSocialMessageType())) {
            realitySocialChatController.endSocialInvite();
        } else if (NotificationType.RELATIONLINE_CHANGE.name().equals(socialAction.getSocialMessageType())) {
            RelationLineSyncHelper.applyRelationLine(placeChatController.getChatInfoProvider(), socialAction.getRelationLine(), false);
        } else if (NotificationType.MINUTE_LEAVE.name().equals(socialAction.getSocialMessageType())) {
            // The tips show only for the user named by acceptId, not for every member of the
            // matched conversation.
            if (isMinuteLeaveRecipient(socialAction)) {
                placeChatController.showTempLeaveTips(resolveCompanionDisplayName(socialAction));
            }
        } else if (NotificationType.MINUTE_BACK.name().equals(socialAction.getSocialMessageType())) {
            if (isMatchedConversation(socialAction)) {
                placeChatController.hideTempLeaveTips();
            }
        } else if (NotificationType.SOCIAL_USER_LEAVE.name().equals(socialAction.getSocialMessageType())) {
            if (isMatchedConversation(socialAction)) {
                placeChatController.hideTempLeaveTips();
            }
        }
    }

    /**
     * 中间态 tips 仅展示给接受方（acceptId 为当前用户）。
     */
    private boolean isMinuteLeaveRecipient(NotificationSocialAction socialAction) {
        // acceptId arrives as a string and is compared as a Long, so "42" matches user id 42; a
        // blank or non-numeric id gives false.
        if (!isMatchedConversation(socialAction)) {
            return false;
        }
        Long currentUserId = LoginManager.getInstance().getUserId();
        Long acceptUserId = parseAcceptUserId(socialAction.getAcceptId());
        return currentUserId != null && acceptUserId != null && currentUserId.equals(acceptUserId);
    }

    /**
     * Returns null instead of throwing for null, empty or non-numeric input, so callers treat a
     * bad id as no match.
     */
    private static Long parseAcceptUserId(String acceptId) {
        if (acceptId == null || acceptId.isEmpty()) {
            return null;
        }
        try {
            return Long.parseLong(acceptId);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Resolves the name in this order: the provider's target user name, then the name
     * TempExitManager finds from the group, the sender and the current user, then the sender name
     * from the notification.
     */
    private String resolveCompanionDisplayName(NotificationSocialAction socialAction) {
        if (placeChatController.getChatInfoProvider() != null
                && placeChatController.getChatInfoProvider().targetUserName() != null) {
            return placeChatController.getChatInfoProvider().targetUserName();
        }
        String companionName = TempExitManager.getInstance().resolveTempLeaveCompanionName(
                socialAction.getGroupId(),
                socialAction.getSenderId(),
                LoginManager.getInstance().getUserId());
        if (companionName != null) {
            return companionName;
        }
        return socialAction.getSenderName();
    }

    /**
     * Every value must be non-null and equal. For example, sender 7 in group 3 matches only a chat
     * whose target user is 7 and whose group is 3.
     */
    private boolean isMatchedConversation(NotificationSocialAction socialAction) {
        return socialAction != null
                && placeChatController != null
                && placeChatController.getChatInfoProvider() != null
                && placeChatController.getChatInfoProvider().targetUserId() != null
                && placeChatController.getChatInfoProvider().targetUserId().equals(socialAction.getSenderId())
                && placeChatController.getChatInfoProvider().getGroupId() != null
                && placeChatController.getChatInfoProvider().getGroupId().equals(socialAction.getGroupId());
    }
}
