package ai.enjoy.net.api.notification;

/**
 * Where a broadcast notification shows: as a bubble or in the conversation.
 */
public enum NotificationChannelEnum {
    BUBBLE, CONVERSATION
}
