/*
 * Divider entry for the chat list; create() builds one locally with only an id and a SEPARATION
 * type.
 */
package ai.enjoy.business.chat.vo;

/**
 * 消息分割标记类
 * 用于在聊天列表中显示分割线
 */
public class SeparationMessage extends ChatMessage {

    public SeparationMessage(String messageId, int sendAt, String senderId, 
                           String senderAvatarUrl, String senderName, MessageDirection direction) {
        super(messageId, sendAt, senderId, senderAvatarUrl, senderName, direction);
    }

    /**
     * 创建分割标记消息的便捷方法
     */
    public static SeparationMessage create() {
        // The id is the current time in milliseconds, so two calls within the same millisecond
        // produce equal ids; sendAt is 0, and the sender fields and direction are null.
        String messageId = "local_separation_" + System.currentTimeMillis();
        return new SeparationMessage(messageId, 0, null, null, null, null);
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.SEPARATION;
    }
}
