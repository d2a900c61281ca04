/*
 * Response of finishRecruit with typed team and member fields plus loosely typed parts kept as
 * generic maps and lists, so their structure is not checked at parse time.
 */
package ai.enjoy.net.api.lucky;

import java.util.List;
import java.util.Map;

public class LuckyFinishRecruitVO {
    private Long teamId;
    private String memberType;
    private Integer ability;
    private Integer connections;
    /**
     * Declared as Number, so the converter picks the concrete numeric type; read it with intValue
     * or doubleValue rather than casting to a specific subclass.
     */
    private Number loyalty;
    private String teamTask;
    /**
     * Each range is a raw map; under Gson's default number policy, numbers inside such maps come
     * back as Double, so 100 reads as 100.0.
     */
    private List<Map<String, Object>> weeklyIncomeRanges;
    /**
     * Untyped map: values are read by string key and cast by the caller, and a missing key gives
     * null.
     */
    private Map<String, Object> companionInfo;

    public Long getTeamId() {
        return teamId;
    }

    public void setTeamId(Long teamId) {
        this.teamId = teamId;
    }

    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public Integer getAbility() {
        return ability;
    }

    public void setAbility(Integer ability) {
        this.ability = ability;
    }

    public Integer getConnections() {
        return connections;
    }

    public void setConnections(Integer connections) {
        this.connections = connections;
    }

    public Number getLoyalty() {
        return loyalty;
    }

    public void setLoyalty(Number loyalty) {
        this.loyalty = loyalty;
    }

    public String getTeamTask() {
        return teamTask;
    }

    public void setTeamTask(String teamTask) {
        this.teamTask = teamTask;
    }

    public List<Map<String, Object>> getWeeklyIncomeRanges() {
        return weeklyIncomeRanges;
    }

    public void setWeeklyIncomeRanges(List<Map<String, Object>> weeklyIncomeRanges) {
        this.weeklyIncomeRanges = weeklyIncomeRanges;
    }

    public Map<String, Object> getCompanionInfo() {
        return companionInfo;
    }

    public void setCompanionInfo(Map<String, Object> companionInfo) {
        this.companionInfo = companionInfo;
    }
}
