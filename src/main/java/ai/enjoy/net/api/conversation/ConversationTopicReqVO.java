/*
 * Carries the request for generating the next question or options. It adds conversation, location,
 * scene, time zone, group and manual fields to those inherited from TextGenerateBasicVO. It is a
 * mutable bean whose setters store values as given, so the scene default of normal is the only
 * preset value.
 */
package ai.enjoy.net.api.conversation;

import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.interactivity.InteractivitySceneEnum;

/*
    生成下一个问题/选项
 */
public class ConversationTopicReqVO extends TextGenerateBasicVO {
    /**
     * All ids are boxed and unset by default. Nothing here requires companionUserId or groupId, or
     * checks that the ids agree with each other.
     */
    private Long companionUserId;
    private Long conversationId;
    private String conversationSessionId;
    private Long userLocationId;
    private Long roomId;
    private LocationTypeEnum location;

    /**
     * 提问场景/选项生成模式/剧情
     */
    private InteractivitySceneEnum scene = InteractivitySceneEnum.normal;
    /**
     * 时区
     */
    private String timeZone;

    private Long groupId;

    /**
     * Starts null, unlike OneMoreActionReqVO, where manual defaults to true. An unset value here
     * therefore stays null rather than true.
     */
    private Boolean manual;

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
     * No fallback: setScene(null) leaves scene null even though it starts as normal.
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
