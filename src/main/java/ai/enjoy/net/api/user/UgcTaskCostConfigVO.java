/*
 * Holds one task's cost figures: final cost, retry cost, private-order cost and original price,
 * plus the rights constant used and a task type string. All values are nullable, and no relation
 * between them, such as final cost against original price, is checked.
 */
package ai.enjoy.net.api.user;

import ai.enjoy.net.api.rights.RightsEnum;

public class UgcTaskCostConfigVO{
    /**
     * 最终费用
     */
    private Integer cost;
    /**
     * 失败重试的费用
     */
    private Integer retryCost;
    /**
     * 私密订单所需币
     */
    private Integer privateCost;

    /**
     * 原价
     */
    private Integer oldCost;

    /**
     * 所使用的权益
     */
    private RightsEnum rights;

    /**
     * 任务类型
     */
    private String taskType;

    /**
     * Boxed Integer that is null if unset.
     */
    public Integer getCost() {
        return cost;
    }

    public void setCost(Integer cost) {
        this.cost = cost;
    }

    public Integer getPrivateCost() {
        return privateCost;
    }

    public void setPrivateCost(Integer privateCost) {
        this.privateCost = privateCost;
    }

    public Integer getRetryCost() {
        return retryCost;
    }

    public void setRetryCost(Integer retryCost) {
        this.retryCost = retryCost;
    }

    public Integer getOldCost() {
        return oldCost;
    }

    public void setOldCost(Integer oldCost) {
        this.oldCost = oldCost;
    }

    public RightsEnum getRights() {
        return rights;
    }

    public void setRights(RightsEnum rights) {
        this.rights = rights;
    }

    /**
     * Task type is a plain string, not an enum, so any value passes through.
     */
    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }
}
