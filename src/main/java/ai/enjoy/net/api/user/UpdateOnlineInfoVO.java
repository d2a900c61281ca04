/*
 * Response holding the caller's global social status, the members of its group, an optional
 * chatting error and a set of user ids. Every field stays null until its setter is called.
 */
package ai.enjoy.net.api.user;

import java.util.List;
import java.util.Set;

public class UpdateOnlineInfoVO {

    private static final long serialVersionUID = 1L;

    private String memberMood;
    private UserSocialGlobalStatusDTO globalStatus;
    private List<UserSocialGroupMemberDTO> groupMemberList;
    /**
     * Null when there is no error, otherwise one of the two UserChattingErrorStatusEnum values.
     */
    private UserChattingErrorStatusEnum errorStatus;

    /**
     * A Set, so duplicate ids collapse into one entry. The setter stores the given set itself, so
     * changes the caller makes to it afterwards show through the getter.
     */
    private Set<Long> irlUserIdsInLocation;
    public UserSocialGlobalStatusDTO getGlobalStatus() {
        return globalStatus;
    }

    public void setGlobalStatus(UserSocialGlobalStatusDTO globalStatus) {
        this.globalStatus = globalStatus;
    }

    public List<UserSocialGroupMemberDTO> getGroupMemberList() {
        return groupMemberList;
    }

    public void setGroupMemberList(List<UserSocialGroupMemberDTO> groupMemberList) {
        this.groupMemberList = groupMemberList;
    }

    public UserChattingErrorStatusEnum getErrorStatus() {
        return errorStatus;
    }

    public void setErrorStatus(UserChattingErrorStatusEnum errorStatus) {
        this.errorStatus = errorStatus;
    }

    public String getMemberMood() {
        return memberMood;
    }

    public void setMemberMood(String memberMood) {
        this.memberMood = memberMood;
    }

    public Set<Long> getIrlUserIdsInLocation() {
        return irlUserIdsInLocation;
    }

    public void setIrlUserIdsInLocation(Set<Long> irlUserIdsInLocation) {
        this.irlUserIdsInLocation = irlUserIdsInLocation;
    }
}
