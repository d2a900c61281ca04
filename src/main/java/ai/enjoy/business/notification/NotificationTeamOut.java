/*
 * Holds a team-membership notification payload that Gson fills from the keys named in each
 * @SerializedName. Most fields are boxed types that stay null when their key is absent; only
 * loyalty is primitive. The class only stores and returns values, with no checks between fields.
 */
package ai.enjoy.business.notification;

import ai.enjoy.business.notification.base.NotificationContent;

import com.google.gson.annotations.SerializedName;

public class NotificationTeamOut extends NotificationContent {

    /**
     * The only primitive here: a missing loyalty key leaves 0, and a JSON null is skipped for
     * primitive fields, so 0 cannot be told apart from an absent value.
     */
    @SerializedName("loyalty")
    private int loyalty;

    @SerializedName("memberType")
    private String memberType;

    /**
     * Long rather than long, so gmtCreated and gmtModified are null when absent and must be
     * checked before unboxing.
     */
    @SerializedName("gmtCreated")
    private Long gmtCreated;

    @SerializedName("gmtModified")
    private Long gmtModified;

    @SerializedName("userId")
    private Long userId;

    @SerializedName("userTeamId")
    private Long userTeamId;

    @SerializedName("memberUserId")
    private Long memberUserId;

    @SerializedName("ability")
    private Integer ability;

    /**
     * isInTeam and deleted are three-state Booleans (true, false or null); test them null-safely.
     */
    @SerializedName("isInTeam")
    private Boolean isInTeam;

    @SerializedName("deleted")
    private Boolean deleted;

    public int getLoyalty() {
        return loyalty;
    }

    public void setLoyalty(int loyalty) {
        this.loyalty = loyalty;
    }

    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public Long getGmtCreated() {
        return gmtCreated;
    }

    public void setGmtCreated(Long gmtCreated) {
        this.gmtCreated = gmtCreated;
    }

    public Long getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(Long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getUserTeamId() {
        return userTeamId;
    }

    public void setUserTeamId(Long userTeamId) {
        this.userTeamId = userTeamId;
    }

    public Long getMemberUserId() {
        return memberUserId;
    }

    public void setMemberUserId(Long memberUserId) {
        this.memberUserId = memberUserId;
    }

    public Integer getAbility() {
        return ability;
    }

    public void setAbility(Integer ability) {
        this.ability = ability;
    }

    public Boolean getIsInTeam() {
        return isInTeam;
    }

    public void setIsInTeam(Boolean inTeam) {
        isInTeam = inTeam;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }
}
