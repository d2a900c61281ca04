/*
 * Placeholder chat message that carries only the shared sender header and always reports
 * MessageType.LOADING, whose server key is empty.
 */
package ai.enjoy.business.chat.vo;

public class LoadingMessage extends ChatMessage {

    public LoadingMessage(String messageId, int sendAt, String senderId, String senderAvatarUrl, 
                         String senderName, MessageDirection direction) {
        super(messageId, sendAt, senderId, senderAvatarUrl, senderName, direction);
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.LOADING;
    }
}
