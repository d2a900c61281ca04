/*
 * Holds a companion id, session id, location id, location type, scene, conversation id and two
 * content strings. It is a plain mutable bean with no field defaults, so every value is null until
 * its setter is called.
 */
package ai.enjoy.net.api.conversation;

import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.interactivity.InteractivitySceneEnum;

public class SubmitRefreshConversationReqVO {

    private Long companionUserId;

    private String conversationSessionId;
    /**
     * userLocationId
     */
    private Long userLocationId;

    private String content;
    /**
     * 聊天场景
     */
    private LocationTypeEnum location;
    /**
     * 交互场景
     */
    private InteractivitySceneEnum scene;
    private Long conversationId;
    /**
     * content and aiSuggestContent are separate strings. Setting one never fills or clears the
     * other.
     */
    private String aiSuggestContent;

    public Long getCompanionUserId() {
        return companionUserId;
    }

    /**
     * The parameter is spelled companionUserid, unlike the field, but it is assigned straight to
     * companionUserId.
     */
    public void setCompanionUserId(Long companionUserid) {
        this.companionUserId = companionUserid;
    }

    public String getConversationSessionId() {
        return conversationSessionId;
    }

    public void setConversationSessionId(String conversationSessionId) {
        this.conversationSessionId = conversationSessionId;
    }

    public Long getUserLocationId() {
        return userLocationId;
    }

    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    /**
     * Unlike the other conversation requests here, scene has no initial value, so it stays null
     * unless this setter is called.
     */
    public void setScene(InteractivitySceneEnum scene) {
        this.scene = scene;
    }

    public Long getConversationId() {
        return conversationId;
    }

    public void setConversationId(Long conversationId) {
        this.conversationId = conversationId;
    }

    public String getAiSuggestContent() {
        return aiSuggestContent;
    }

    public void setAiSuggestContent(String aiSuggestContent) {
        this.aiSuggestContent = aiSuggestContent;
    }
}
