/*
 * Carries the result of submitting a conversation refresh: a list of conversation views and a
 * rejection reason string. Both are set and read through plain accessors with no checks.
 */
package ai.enjoy.net.api.conversation;

import java.util.List;

public class SubmitRefreshConversationRespVO {
    private List<ConversationRespVO> conversationList;
    private String rejectionReason;

    public List<ConversationRespVO> getConversationList() {
        return conversationList;
    }

    public void setConversationList(List<ConversationRespVO> conversationList) {
        this.conversationList = conversationList;
    }

    public String getRejectionReason() {
        return rejectionReason;
    }

    public void setRejectionReason(String rejectionReason) {
        this.rejectionReason = rejectionReason;
    }
}
