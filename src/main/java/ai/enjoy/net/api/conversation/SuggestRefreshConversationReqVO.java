/*
 * Request body for asking for a conversation-refresh suggestion. It carries the companion user,
 * the current conversation and its session, the user's location id and location type, the
 * interactivity scene and a group id. Every field is a boxed or reference type with a plain getter
 * and setter, so any of them may be left null. Nothing here validates the fields or ties them to
 * each other.
 */
package ai.enjoy.net.api.conversation;

import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.interactivity.InteractivitySceneEnum;

public class SuggestRefreshConversationReqVO {
    // 伴侣用户Id
    private Long companionUserId;
    private Long conversationId;
    /**
     * The session is identified by a String while the conversation is identified by a Long, so the
     * two ids come in different forms.
     */
    private String conversationSessionId;
    private Long userLocationId;
    private InteractivitySceneEnum scene;
    private Long groupId;
    private LocationTypeEnum location;

    public Long getCompanionUserId(){
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId){
        this.companionUserId = companionUserId;
    }

    public Long getConversationId() {
        return conversationId;
    }

    public void setConversationId(Long conversationId) {
        this.conversationId = conversationId;
    }

    public Long getUserLocationId() {
        return userLocationId;
    }

    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }

    public String getConversationSessionId() {
        return conversationSessionId;
    }

    public void setConversationSessionId(String conversationSessionId) {
        this.conversationSessionId = conversationSessionId;
    }

    public LocationTypeEnum getLocation() {
        return location;
    }

    public void setLocation(LocationTypeEnum location) {
        this.location = location;
    }

    public InteractivitySceneEnum getScene() {
        return scene;
    }

    public void setScene(InteractivitySceneEnum scene) {
        this.scene = scene;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
}
