/*
 * Carries the request for one more action. It names the companion or group, the session, a
 * specific conversation record and the location context. Unlike the text-generation requests, it
 * extends no base class. It is a plain mutable bean whose setters store values as given.
 */
package ai.enjoy.net.api.conversation;

import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.interactivity.InteractivitySceneEnum;

/**
 * One more action 调用
 */
public class OneMoreActionReqVO {

    /**
     * ai 用户 ID
     */
    private Long companionUserId;
    /**
     * 群组 Id
     */
    private Long groupId;
    /**
     * 会话 ID
     */
    private String conversationSessionId;
    /**
     * 指定聊天记录
     */
    private Long conversationId;
    /**
     * 用户所在城市
     */
    private Long userLocationId;
    /**
     * 房间ID
     */
    private Long roomId;
    /**
     * 聊天场景
     */
    private LocationTypeEnum location;
    /**
     * 提问场景/选项生成模式/剧情
     */
    private InteractivitySceneEnum scene = InteractivitySceneEnum.normal;

    /**
     * Defaults to true, while the same flag on ConversationTopicReqVO starts null. Calling
     * setManual(null) removes this default.
     */
    private Boolean manual = true;
    public Long getCompanionUserId() {
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }

    /**
     * Held separately from the session id, and this class requires neither of them.
     */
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
     * scene starts as normal, but this setter applies no fallback, so passing null leaves it null.
     */
    public void setScene(InteractivitySceneEnum scene) {
        this.scene = scene;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Boolean getManual() {
        return manual;
    }

    public void setManual(Boolean manual) {
        this.manual = manual;
    }
}
