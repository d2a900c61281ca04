/*
 * One entry of the list that listRecentUserConnections returns: a contact state string, display
 * info for both the user and the companion, and location info for the connection. It is a plain
 * bean without logic, so fields left unset stay null.
 */
package ai.enjoy.net.api.relation;

public class RecentUserContactRespVO {
    /**
     * A plain String rather than an enum, so any state text passes through unchanged and must be
     * compared with equals.
     */
    private String contactState;
    private RecentContactUserInfoVO userInfo;
    private RecentContactUserInfoVO companionInfo;

    private UserConnectionLocationInfoVO locationInfo;

    public String getContactState() {
        return contactState;
    }

    public void setContactState(String contactState) {
        this.contactState = contactState;
    }

    public RecentContactUserInfoVO getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(RecentContactUserInfoVO userInfo) {
        this.userInfo = userInfo;
    }

    public RecentContactUserInfoVO getCompanionInfo() {
        return companionInfo;
    }

    public void setCompanionInfo(RecentContactUserInfoVO companionInfo) {
        this.companionInfo = companionInfo;
    }

    public UserConnectionLocationInfoVO getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(UserConnectionLocationInfoVO locationInfo) {
        this.locationInfo = locationInfo;
    }
}
