/*
 * Chat message holding plain content. The content constructor fixes the sender name to "System"
 * and leaves avatar and direction null; the no-argument constructor leaves content null until
 * setContent is called.
 */
package ai.enjoy.business.chat.vo;

public class SystemMessage extends ChatMessage {
    
    private String content;
    
    public SystemMessage() {
        super();
    }
    
    public SystemMessage(String messageId, int sendAt, String senderId, String content) {
        super(messageId, sendAt, senderId, null, "System", null);
        this.content = content;
    }
    
    @Override
    public MessageType getMessageType() {
        return MessageType.SYSTEM;
    }
    
    public String getContent() { 
        return content; 
    }
    
    public void setContent(String content) { 
        this.content = content; 
    }
}
