/*
 * Narration message whose content constructor, like SystemMessage, sets the sender name to
 * "System" with null avatar and direction. It reports TEXT_NARRATION instead, which maps to the
 * "text_narration" server key.
 */
package ai.enjoy.business.chat.vo;

/**
 * 文本描述消息类
 * 用于显示系统发送的描述性文本消息
 */
public class TextNarrationMessage extends ChatMessage {
    
    private String content;  // 消息内容
    
    public TextNarrationMessage() {
        super();
    }
    
    public TextNarrationMessage(String messageId, int sendAt, String senderId, String content) {
        super(messageId, sendAt, senderId, null, "System", null);
        this.content = content;
    }
    
    @Override
    public MessageType getMessageType() {
        return MessageType.TEXT_NARRATION;
    }
    
    public String getContent() { 
        return content; 
    }
    
    public void setContent(String content) { 
        this.content = content; 
    }
}
