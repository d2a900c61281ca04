/*
 * Chat message for an interactivity notice, holding an interaction type, its text and the
 * companion user id, and reporting MessageType.INTERACTIVITY. Having no constructor, it uses the
 * base no-argument constructor, which stamps both timestamps and leaves the id null until it is
 * set.
 */
package ai.enjoy.business.chat.vo;

/**
 * 互动信息提示消息
 */
public class InteractivityMessage extends ChatMessage {

    private ChatInteractiveType interactiveType;

    /**
     * Public, yet also exposed through a getter and setter; both paths read and write this same
     * field.
     */
    public Long companionUserId;

    private String content;
    @Override
    public MessageType getMessageType() {
        return MessageType.INTERACTIVITY;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ChatInteractiveType getInteractiveType() {
        return interactiveType;
    }

    public void setInteractiveType(ChatInteractiveType interactiveType) {
        this.interactiveType = interactiveType;
    }

    public Long getCompanionUserId() {
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }
}
