/*
 * Plain text chat message. The full constructor passes the sender header through to ChatMessage
 * and stores the content; getMessageType reports TEXT, whose server key is "text_message".
 */
package ai.enjoy.business.chat.vo;

public class TextMessage extends ChatMessage {
    
    private String content;
    
    public TextMessage() {
        super();
    }
    
    public TextMessage(String messageId, int sendAt, String senderId, 
                      String senderAvatarUrl, String senderName, MessageDirection direction, String content) {
        super(messageId, sendAt, senderId, senderAvatarUrl, senderName, direction);
        this.content = content;
    }
    
    @Override
    public MessageType getMessageType() {
        return MessageType.TEXT;
    }
    
    public String getContent() { 
        return content; 
    }
    
    public void setContent(String content) { 
        this.content = content; 
    }
}
