/*
 * Request body for RelationApiService.recovery, identifying the relation to restore by relationId
 * together with the location type and conversation session id. It is a mutable bean filled through
 * setters, and unset fields stay null.
 */
package ai.enjoy.net.api.relation;

import ai.enjoy.net.api.common.LocationTypeEnum;

public class RelationRecoveryReqDTO {
    private Long relationId;

    private LocationTypeEnum locationType;

    private String conversationSessionId;

    public Long getRelationId() {
        return relationId;
    }

    public void setRelationId(Long relationId) {
        this.relationId = relationId;
    }

    public LocationTypeEnum getLocationType() {
        return locationType;
    }

    public void setLocationType(LocationTypeEnum locationType) {
        this.locationType = locationType;
    }

    public String getConversationSessionId() {
        return conversationSessionId;
    }

    public void setConversationSessionId(String conversationSessionId) {
        this.conversationSessionId = conversationSessionId;
    }
}
