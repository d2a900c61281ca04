package ai.enjoy.business.chat.vo;

/**
 * Side of the chat a message belongs to. It is null for system, narration and separation entries.
 */
public enum MessageDirection {
    /**
     * Sent message
     */
    SENT,
    
    /**
     * Received message
     */
    RECEIVED
}
