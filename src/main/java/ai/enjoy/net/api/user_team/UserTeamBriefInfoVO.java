/*
 * Holds one entry of the brief team list: id, name, mission, task and members, read and written
 * only through getters and setters, with every field null until a setter runs.
 */
package ai.enjoy.net.api.user_team;

import java.util.List;

public class UserTeamBriefInfoVO {
    private Long teamId;
    private String teamName;
    private String teamMission;
    private String teamTask;
    /**
     * The member type is shared with the detail view; the setter stores the given list reference
     * as is, so later changes to that list are seen here.
     */
    private List<UserTeamMemberInfoVO> members;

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
}
