/*
 * Body of the showTeamBriefInfo response: two limit counts sitting beside the list of brief team
 * entries, each field null until set.
 */
package ai.enjoy.net.api.user_team;

import java.util.List;

public class UserTeamBriefListRespVO {
    /**
     * Both limits are boxed Integers, so they can be null; unboxing a null one into an int throws
     * NullPointerException.
     */
    private Integer teamMaxLimit;
    private Integer teamMaxMemberLimit;
    private List<UserTeamBriefInfoVO> teams;

    public Integer getTeamMaxLimit() {
        return teamMaxLimit;
    }

    public void setTeamMaxLimit(Integer teamMaxLimit) {
        this.teamMaxLimit = teamMaxLimit;
    }

    public Integer getTeamMaxMemberLimit() {
        return teamMaxMemberLimit;
    }

    public void setTeamMaxMemberLimit(Integer teamMaxMemberLimit) {
        this.teamMaxMemberLimit = teamMaxMemberLimit;
    }

    public List<UserTeamBriefInfoVO> getTeams() {
        return teams;
    }

    public void setTeams(List<UserTeamBriefInfoVO> teams) {
        this.teams = teams;
    }
}
