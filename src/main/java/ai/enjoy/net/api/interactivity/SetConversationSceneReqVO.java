/*
 * Carries the request for setting a conversation scene. It holds the scene text, location data
 * (user location id, location type and location id), the companion user id, the conversation
 * session id, a chat role, a custom opening, a territory string, conversation ids to remove and a
 * group id. It has no logic or validation. Each field is a plain property that stays null until
 * its setter runs, so the receiving side decides which ones a request must fill.
 */
package ai.enjoy.net.api.interactivity;

import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.conversation.ChatRoleEnum;

import java.util.List;

public class SetConversationSceneReqVO {
    // 场景
    private String scene;

    private Long userLocationId;

    private LocationTypeEnum locationType;

    private Long companionUserId;

    private String conversationSessionId;

    private Long locationId;

    private ChatRoleEnum chatRole;

    private String customOpening;

    private String territory;

    private List<Long> removedConversationIds;

    // 群聊id
    private Long groupId;

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public Long getUserLocationId() {
        return userLocationId;
    }

    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }

    public LocationTypeEnum getLocationType() {
        return locationType;
    }

    public void setLocationType(LocationTypeEnum locationType) {
        this.locationType = locationType;
    }

    public Long getCompanionUserId() {
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }

    public String getConversationSessionId() {
        return conversationSessionId;
    }

    public void setConversationSessionId(String conversationSessionId) {
        this.conversationSessionId = conversationSessionId;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public ChatRoleEnum getChatRole() {
        return chatRole;
    }

    public void setChatRole(ChatRoleEnum chatRole) {
        this.chatRole = chatRole;
    }

    public String getCustomOpening() {
        return customOpening;
    }

    public void setCustomOpening(String customOpening) {
        this.customOpening = customOpening;
    }

    public String getTerritory() {
        return territory;
    }

    public void setTerritory(String territory) {
        this.territory = territory;
    }

    /**
     * Returns the stored list by reference, not a copy; it is null if no ids were set, which
     * differs from an empty list for a caller that checks its size.
     */
    public List<Long> getRemovedConversationIds() {
        return removedConversationIds;
    }

    /**
     * Keeps the caller's list itself, so later edits to it through either reference show up here.
     */
    public void setRemovedConversationIds(List<Long> removedConversationIds) {
        this.removedConversationIds = removedConversationIds;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
}
