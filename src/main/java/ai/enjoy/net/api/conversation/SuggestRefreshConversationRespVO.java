package ai.enjoy.net.api.conversation;

/**
 * A rewritten message suggested by the backend.
 */
public class SuggestRefreshConversationRespVO {
    private String content;

    public String getContent() {
        return content;
    }
}
