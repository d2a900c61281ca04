/*
 * Carries the body for initConversation, describing where and how a conversation with a companion
 * begins. The place is given by location type and id, with an optional room. The client's time
 * zone and app type come along with any group, linked earlier interactivity or visit origin.
 * Opening lines for the companion can also be supplied. The class only stores and returns these
 * values, and all of them start null.
 */
package ai.enjoy.net.api.interactivity;

import ai.enjoy.net.api.common.AppTypeEnum;
import ai.enjoy.net.api.common.LocationTypeEnum;

import java.util.List;

public class InitExchangeReqVO {
    /**
     * 角色用户id
     */
    private Long companionUserId;

    /**
     * 所在地类型
     */
    private LocationTypeEnum locationType;

    /**
     * 所在地id
     */
    private Long userLocationId;

    /**
     * 仅当所在地类型为HOUSE
     */
    private Long roomId;

    /**
     * 初始化互动时的消息、甩图消息等
     *
     * @deprecated
     */
    @Deprecated
    private String initMessage;

    /**
     * 时区
     */
    private String timeZone;

    /**
     * 客户端类型
     */
    private AppTypeEnum appType;

    /**
     * 群id
     */
    private Long groupId;

    /**
     * 关联会话id
     */
    private Long relatedUserInteractivityId;

    /**
     * 是否来自visit互动
     */
    private Boolean fromVisit;

    /**
     * 角色会话调情语句
     */
    private List<String> companionPreContents;

    public Long getCompanionUserId() {
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }

    public LocationTypeEnum getLocationType() {
        return locationType;
    }

    public void setLocationType(LocationTypeEnum locationType) {
        this.locationType = locationType;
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

    /**
     * Nothing ties roomId to locationType here, so a room id set alongside a non-HOUSE location is
     * sent through unchanged.
     */
    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    /**
     * initMessage is marked deprecated, but its getter and setter are not. Callers using them get
     * no deprecation warning.
     */
    public String getInitMessage() {
        return initMessage;
    }

    public void setInitMessage(String initMessage) {
        this.initMessage = initMessage;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public AppTypeEnum getAppType() {
        return appType;
    }

    public void setAppType(AppTypeEnum appType) {
        this.appType = appType;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getRelatedUserInteractivityId() {
        return relatedUserInteractivityId;
    }

    public void setRelatedUserInteractivityId(Long relatedUserInteractivityId) {
        this.relatedUserInteractivityId = relatedUserInteractivityId;
    }

    public Boolean getFromVisit() {
        return fromVisit;
    }

    /**
     * fromVisit is a Boolean with three states: true, false, or null when never set. Unboxing it
     * directly would throw on null.
     */
    public void setFromVisit(Boolean fromVisit) {
        this.fromVisit = fromVisit;
    }

    public List<String> getCompanionPreContents() {
        return companionPreContents;
    }

    /**
     * The list is kept as given without copying, so edits the caller makes afterwards change what
     * this request sends.
     */
    public void setCompanionPreContents(List<String> companionPreContents) {
        this.companionPreContents = companionPreContents;
    }


}
