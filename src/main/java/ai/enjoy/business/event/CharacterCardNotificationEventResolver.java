/*
 * Passes relation and photo notifications on to one chat character card view. handleEvent checks
 * the content's notification type against five types: relation exp, step and level upgrades, new
 * photo, and companion growth stage upgrade. For each of them it hands the whole content to the
 * card, and it ignores every other type.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.charactercard.ChatCharacterCardView;
import ai.enjoy.business.notification.base.NotificationContent;
import ai.enjoy.business.notification.base.NotificationType;

public class CharacterCardNotificationEventResolver extends EventResolver<NotificationContent>{
    private final ChatCharacterCardView chatCharacterCardView;
    private ChatInfoProvider chatInfoProvider;

    /**
     * Unlike the info-change resolver, this one makes no user id match, so the card receives every
     * notification of the listed types.
     */
    public CharacterCardNotificationEventResolver(ChatCharacterCardView chatCharacterCardView, ChatInfoProvider chatInfoProvider) {
        this.chatCharacterCardView = chatCharacterCardView;
        this.chatInfoProvider = chatInfoProvider;
    }

    public void setChatInfoProvider(ChatInfoProvider chatInfoProvider) {
        this.chatInfoProvider = chatInfoProvider;
    }

    @Override
    public void handleEvent(NotificationContent content) {
        // The constant on the left keeps a null notification type from throwing; the card is used
        // without a null check, so it must be non-null whenever one of these types arrives.
        if (NotificationType.RELATION_EXP_UPGRADE.equals(content.getNotificationType())) {
            chatCharacterCardView.handleNotificationContent(content);
        } else if (NotificationType.RELATION_STEP_UPGRADE.equals(content.getNotificationType())) {
            chatCharacterCardView.handleNotificationContent(content);
        } else if (NotificationType.RELATION_LEVEL_UPGRADE.equals(content.getNotificationType())) {
            chatCharacterCardView.handleNotificationContent(content);
        } else if (NotificationType.PHOTO_NEW.equals(content.getNotificationType())) {
            chatCharacterCardView.handleNotificationContent(content);
        } else if (NotificationType.COMPANION_GROWTH_STAGE_UPGRADE.equals(content.getNotificationType())) {
            chatCharacterCardView.handleNotificationContent(content);
        }
    }
}
