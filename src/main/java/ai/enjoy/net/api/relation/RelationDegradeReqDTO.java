/*
 * Request body for RelationApiService.degradeStep, describing which companion relation to degrade,
 * the kind of degrade, what to do on break-up, and the location type and conversation session
 * involved. It is a mutable bean with only the implicit no-arg constructor, so callers fill it
 * through setters before posting it.
 */
package ai.enjoy.net.api.relation;

import ai.enjoy.net.api.common.LocationTypeEnum;

// 关系降级描述
public class RelationDegradeReqDTO {
    private Long companionUserId;

    /**
     * Deprecated Boolean kept beside breakUpOptions, which is the enum-valued field offering three
     * choices instead of two.
     */
    @Deprecated
    private Boolean storeMemory;

    private BreakUpOptionsEnum breakUpOptions;

    private IntimacyDegradeEnum degradeType;

    private LocationTypeEnum locationType;

    // 会话 id
    private String conversationSessionId;

    public Long getCompanionUserId() {
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }

    public Boolean getStoreMemory() {
        return storeMemory;
    }

    public void setStoreMemory(Boolean storeMemory) {
        this.storeMemory = storeMemory;
    }

    public BreakUpOptionsEnum getBreakUpOptions() {
        return breakUpOptions;
    }

    public void setBreakUpOptions(BreakUpOptionsEnum breakUpOptions) {
        this.breakUpOptions = breakUpOptions;
    }

    public IntimacyDegradeEnum getDegradeType() {
        return degradeType;
    }

    public void setDegradeType(IntimacyDegradeEnum degradeType) {
        this.degradeType = degradeType;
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
