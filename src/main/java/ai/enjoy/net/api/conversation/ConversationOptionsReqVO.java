/*
 * Carries the request for generating reply options. It adds conversation, location, scene, time
 * zone, model and group fields to those inherited from TextGenerateBasicVO. It is a plain mutable
 * bean: setters store values as given and getters return them. The only preset values are scene,
 * which starts as normal, and modelUseSeed, which starts as false.
 */
package ai.enjoy.net.api.conversation;

import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.interactivity.InteractivitySceneEnum;

/**
 * AI 生成回复选项的请求
*/
public class ConversationOptionsReqVO extends TextGenerateBasicVO {
    /**
     * The identifiers are boxed Longs with no defaults, so any left unset stay null. The class
     * does not check that they agree with each other.
     */
    private Long companionUserId;
    private Long conversationId;
    private String conversationSessionId;

    private Long userLocationId;
    private Long roomId;
    private LocationTypeEnum location;
    /**
     * 聊天交互场景
     */
    private InteractivitySceneEnum scene = InteractivitySceneEnum.normal;
    /**
     * 时区
     */
    private String timeZone;
    /**
     * 模型参数
     */
    private TextGenerationModelConfig modelConfig;
    /**
     * 模型使用seed参数，默认为false
     */
    private Boolean modelUseSeed = false;

    /**
     * Unset by default. Nothing here ties it to companionUserId or requires exactly one of the
     * two.
     */
    private Long groupId;

    public Long getCompanionUserId() {
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }

    public Long getConversationId() {
        return conversationId;
    }

    public void setConversationId(Long conversationId) {
        this.conversationId = conversationId;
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

    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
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
     * The setter has no fallback, so setScene(null) replaces the initial normal with null.
     */
    public void setScene(InteractivitySceneEnum scene) {
        this.scene = scene;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public TextGenerationModelConfig getModelConfig() {
        return modelConfig;
    }

    public void setModelConfig(TextGenerationModelConfig modelConfig) {
        this.modelConfig = modelConfig;
    }

    public Boolean getModelUseSeed() {
        return modelUseSeed;
    }

    /**
     * Like scene, a later setModelUseSeed(null) leaves the field null rather than restoring false.
     */
    public void setModelUseSeed(Boolean modelUseSeed) {
        this.modelUseSeed = modelUseSeed;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
}
