/*
 * Holds the state of one live group as plain get/set fields: group and location identifiers,
 * background, participant count, member lists, status, sharing text, timing and a group-leader
 * flag. Member entries are LiveGroupUserInfo objects, each of which
 * LiveGroupUserInfo.toUserCompanionVO can turn into a UserCompanionVO. No method derives one field
 * from another.
 */
package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.api.common.LiveGroupStatusEnum;
import ai.enjoy.net.api.common.LocationTypeEnum;

import java.util.List;

public class LiveGroupVO {

    private Long groupId;

    /**
     * locationId and userLocationId are separate ids kept side by side; the class does not pick
     * between them.
     */
    private LocationTypeEnum locationType;

    private Long locationId;

    private Long userLocationId;

    private String backgroundUrl;

    /**
     * Stored on its own; it is not computed from the sizes of the member lists below.
     */
    private Integer participantsNum;

    /**
     * normalUserList, companionUserList and userList are three separate fields; setting one does
     * not fill or filter the others. The getters return the stored list reference, which is null
     * until set.
     */
    private List<LiveGroupUserInfo> normalUserList;

    private List<LiveGroupUserInfo> companionUserList;

    private List<LiveGroupUserInfo> userList;

    /**
     * Same name and type as the only field of LiveGroupStartReqVO.
     */
    private Long userInteractivityId;

    private LiveGroupStatusEnum status;

    private String shareUrl;

    private String shareDesc;

    /**
     * The field name says seconds; this class applies no unit conversion and does not relate it to
     * dueTime.
     */
    private Long waitingExpireSeconds;

    private Long dueTime;

    /**
     * Boxed Boolean, so it may be null as well as true or false; unboxing an unset value throws
     * NullPointerException.
     */
    private Boolean groupLeader;

    public Long getUserInteractivityId() {
        return userInteractivityId;
    }

    public void setUserInteractivityId(Long userInteractivityId) {
        this.userInteractivityId = userInteractivityId;
    }

    public Long getDueTime() {
        return dueTime;
    }

    public void setDueTime(Long dueTime) {
        this.dueTime = dueTime;
    }

    public List<LiveGroupUserInfo> getNormalUserList() {
        return normalUserList;
    }

    public void setNormalUserList(List<LiveGroupUserInfo> normalUserList) {
        this.normalUserList = normalUserList;
    }

    public List<LiveGroupUserInfo> getCompanionUserList() {
        return companionUserList;
    }

    public void setCompanionUserList(List<LiveGroupUserInfo> companionUserList) {
        this.companionUserList = companionUserList;
    }

    public List<LiveGroupUserInfo> getUserList() {
        return userList;
    }

    public void setUserList(List<LiveGroupUserInfo> userList) {
        this.userList = userList;
    }

    public Boolean getGroupLeader() {
        return groupLeader;
    }

    public void setGroupLeader(Boolean groupLeader) {
        this.groupLeader = groupLeader;
    }

    public LiveGroupStatusEnum getStatus() {
        return status;
    }

    public void setStatus(LiveGroupStatusEnum status) {
        this.status = status;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public Long getWaitingExpireSeconds() {
        return waitingExpireSeconds;
    }

    public void setWaitingExpireSeconds(Long waitingExpireSeconds) {
        this.waitingExpireSeconds = waitingExpireSeconds;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public LocationTypeEnum getLocationType() {
        return locationType;
    }

    public void setLocationType(LocationTypeEnum locationType) {
        this.locationType = locationType;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public Integer getParticipantsNum() {
        return participantsNum;
    }

    public void setParticipantsNum(Integer participantsNum) {
        this.participantsNum = participantsNum;
    }

    public Long getUserLocationId() {
        return userLocationId;
    }

    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }
}
