/*
 * Body of the showTeamDetailInfo response for a single team. It carries the same five fields as a
 * brief entry plus the two limits from the brief list response, so the detail screen needs no
 * second call for them, and adds two event counts. Nothing here derives a value from another;
 * every getter returns the stored field unchanged.
 */
package ai.enjoy.net.api.user_team;

import java.util.List;

public class UserTeamDetailInfoVO {
    /**
     * Matches the teamId query parameter passed to showTeamDetailInfo; a Long, so it is null when
     * absent.
     */
    private Long teamId;
    private String teamName;
    private String teamMission;
    private String teamTask;
    private List<UserTeamMemberInfoVO> members;
    /**
     * Same two limit fields as UserTeamBriefListRespVO, repeated per team; both are boxed and may
     * be null.
     */
    private Integer teamMaxLimit;
    private Integer teamMaxMemberLimit;
    /**
     * eventsIncome and eventsLoss are held apart; no net figure is computed here, and either may
     * be null, so callers combining them must handle that.
     */
    private Integer eventsIncome;
    private Integer eventsLoss;

    public Long getTeamId() {
        return teamId;
    }

    public void setTeamId(Long teamId) {
        this.teamId = teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getTeamMission() {
        return teamMission;
    }

    public void setTeamMission(String teamMission) {
        this.teamMission = teamMission;
    }

    public String getTeamTask() {
        return teamTask;
    }

    public void setTeamTask(String teamTask) {
        this.teamTask = teamTask;
    }

    public List<UserTeamMemberInfoVO> getMembers() {
        return members;
    }

    public void setMembers(List<UserTeamMemberInfoVO> members) {
        this.members = members;
    }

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

    public Integer getEventsIncome() {
        return eventsIncome;
    }

    public void setEventsIncome(Integer eventsIncome) {
        this.eventsIncome = eventsIncome;
    }

    public Integer getEventsLoss() {
        return eventsLoss;
    }

    public void setEventsLoss(Integer eventsLoss) {
        this.eventsLoss = eventsLoss;
    }
}
