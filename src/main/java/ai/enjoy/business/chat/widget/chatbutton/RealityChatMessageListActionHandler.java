/*
 * Turns a tap on an actionable chat message into a reply. When both providers are set and the
 * companion resolves to a NORMAL user type, the interactivity type picks one
 * RealitySocialChatController broadcast. Each broadcast carries the agree state and the current
 * group id, and most are followed by events that drop the answered action messages. Every other
 * user type, and a few interactivity types, fall back to the parent handler.
 */
package ai.enjoy.business.chat.widget.chatbutton;

import ai.enjoy.business.chat.RealitySocialChatController;
import ai.enjoy.business.chat.vo.ActionableMessage;
import ai.enjoy.business.chat.vo.ChatInteractiveActionState;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.InteractivityTextHelper;
import ai.enjoy.business.event.ChatMessageUpdateEventResolver;
import ai.enjoy.net.api.common.UserTypeEnum;

public class RealityChatMessageListActionHandler extends ChatMessageListActionHandler {
    public RealityChatMessageListActionHandler(ChatBottomButtonContainerPresenter presenter) {
        super(presenter);
    }

    @Override
    public void handle(ActionableMessage data) {
        // Both providers are inherited fields. Without them no user type or group id can be looked
        // up, so the tap is ignored.
        if (placeInfoProvider == null || chatInfoProvider == null) {
            return;
        }
        // Only an exact NORMAL match takes the reality path. Any other type, including a null
        // lookup result, goes to the parent handling.
        UserTypeEnum userTypeEnum = ChatInfoProvider.getCompatUserType(data.companionUserId, chatInfoProvider);
        if (UserTypeEnum.NORMAL.equals(userTypeEnum)) {
            handleRealityAction(data);
        } else {
            super.handle(data);
        }
    }


    private void handleRealityAction(ActionableMessage data) {
        if (data.interactivityType == null) {
            return;
        }
        // Every case ends in return, so a tap sends at most one broadcast. A null type has already
        // returned above, and unlisted types reach default and do nothing.
        switch (data.interactivityType) {
            case KISS:
            case HOLD_HANDS:
            case CROSS_LINE:
            case FIRST_KISS:
            case SECRET_HANDSHAKE:
            case CONFESSION:
            case PINKY_PACT:
            case LONG_HUG:
            case HUG:
                // All nine touch-style actions share one broadcast that carries both interactivity
                // ids. Afterwards, pending action messages of the same type in this conversation
                // are removed.
                RealitySocialChatController.broadcastHugKissHandMessage(chatInfoProvider.getGroupId(),
                        ChatInteractiveActionState.agree, data.interactivityType,
                        data.userInteractivityId, data.interactivityId);
                ChatMessageUpdateEventResolver.postRemoveActionMessages(
                        data.getConversationId(), data.interactivityType);
                return;
            // Visit and venue invites send the location details only. Unlike the touch actions,
            // they post no removal event.
            case VISIT:
            case VENUES_INVITE:
                RealitySocialChatController.broadcastVisitMessage(chatInfoProvider.getGroupId(),
                        ChatInteractiveActionState.agree,
                        data.locationId, data.userLocationId, data.locationName, data.locationType, data.venuesImage);
                return;
            // These types get the same parent handling that non-normal users get.
            case BACK_FRIEND:
                super.handle(data);
                return;
            case SET_SCENE:
                super.handle(data);
                return;
            // The removal targets only the offer with this outfit id, and only when outfit data is
            // present. The broadcast is sent either way, with an empty string as its last
            // argument.
            case APPLY_OUTFIT:
                if (data.outfitItemData != null) {
                    ChatMessageUpdateEventResolver.postRemoveOutfitActionMessage(data.getConversationId(), data.interactivityType,
                            data.outfitItemData.getOutfitId());
                }
                RealitySocialChatController.broadcastOutfitChangeMessage(chatInfoProvider.getGroupId(),
                        ChatInteractiveActionState.agree, data.outfitItemData, "");
                return;
            case INTERACTION_VIDEO:
                RealitySocialChatController.broadcastInteractionVideoMessage(
                        chatInfoProvider.getGroupId(),
                        ChatInteractiveActionState.agree,
                        data.subActionTypeStr);
                ChatMessageUpdateEventResolver.postRemoveActionMessages(data.getConversationId(),
                        data.interactivityType);

                // With no target user name the notice reads "Companion can now create a video
                // memory of you " followed by the action name from InteractivityTextHelper and a
                // period.
                String tips = String.format(
                        "%s can now create a video memory of you %s.",
                        chatInfoProvider != null && chatInfoProvider.targetUserName() != null
                                ? chatInfoProvider.targetUserName()
                                : "Companion",
                        InteractivityTextHelper.interactionVideoActionName(data.subActionTypeStr));
                ChatMessageUpdateEventResolver.postAddSystemMessage(data.getConversationId(), tips);
                return;
            case CAPTURE_MOMENT:
                super.handle(data);
                return;
            default:
                break;
        }
    }
}
