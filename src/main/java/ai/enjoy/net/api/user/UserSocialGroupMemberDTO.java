/*
 * One entry of UpdateOnlineInfoVO's groupMemberList, linking a userId to a groupId with sequence,
 * presence, session and two switches. All fields are nullable wrappers that stay unset until their
 * setters run.
 */
package ai.enjoy.net.api.user;

import java.io.Serializable;

public class UserSocialGroupMemberDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sequenceNo;

    private Long groupId;

    private Long userId;

    private Boolean groupAutoPilot;

    private Long presenceTime;

    private String sessionId;

    public Long getSequenceNo() {
        return sequenceNo;
    }

    public void setSequenceNo(Long sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Boolean getGroupAutoPilot() {
        return groupAutoPilot;
    }

    public void setGroupAutoPilot(Boolean groupAutoPilot) {
        this.groupAutoPilot = groupAutoPilot;
    }

    public Long getPresenceTime() {
        return presenceTime;
    }

    public void setPresenceTime(Long presenceTime) {
        this.presenceTime = presenceTime;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Declared after the other accessors but serialized like the other fields. The getter is named
     * getPaid, without the is prefix.
     */
    private Boolean isPaid;

    public Boolean getPaid() {
        return isPaid;
    }

    public void setPaid(Boolean paid) {
        isPaid = paid;
    }
}
