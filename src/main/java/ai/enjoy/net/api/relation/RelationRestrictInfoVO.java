/*
 * Carries what RelationApiService.getRestrictInfo returns for one companion id: day and count
 * figures, subscription and quota flags, an unlock flag and a list of related companions. Every
 * field is a boxed or reference type, so any may be null.
 */
package ai.enjoy.net.api.relation;

import java.util.List;

/**
 * 权限数据
 */
public class RelationRestrictInfoVO {
    /**
     * Integer, not int, so unboxing a null, as in int d = getLeaveDays(), throws
     * NullPointerException; the same holds for the other counts and flags.
     */
    private Integer leaveDays;

    private Integer maxCompanionCount;

    private Integer availableCount;
    private Boolean inSubscription;

    private Boolean useSelfCompanionQuote;

    /**
     * Each element is a full CompanionRespVO, so the list carries companion, relation and
     * membership data in the same shape used elsewhere.
     */
    private List<CompanionRespVO> relationData;

    // 是否解锁
    private Boolean unlock;

    public Integer getLeaveDays() {
        return leaveDays;
    }

    public void setLeaveDays(Integer leaveDays) {
        this.leaveDays = leaveDays;
    }

    public Boolean getInSubscription() {
        return inSubscription;
    }

    public void setInSubscription(Boolean inSubscription) {
        this.inSubscription = inSubscription;
    }

    public Boolean getUseSelfCompanionQuote() {
        return useSelfCompanionQuote;
    }

    public void setUseSelfCompanionQuote(Boolean useSelfCompanionQuote) {
        this.useSelfCompanionQuote = useSelfCompanionQuote;
    }

    public List<CompanionRespVO> getRelationData() {
        return relationData;
    }

    public void setRelationData(List<CompanionRespVO> relationData) {
        this.relationData = relationData;
    }

    public Boolean getUnlock() {
        return unlock;
    }

    public void setUnlock(Boolean unlock) {
        this.unlock = unlock;
    }

    public Integer getMaxCompanionCount() {
        return maxCompanionCount;
    }

    public void setMaxCompanionCount(Integer maxCompanionCount) {
        this.maxCompanionCount = maxCompanionCount;
    }

    public Integer getAvailableCount() {
        return availableCount;
    }

    public void setAvailableCount(Integer availableCount) {
        this.availableCount = availableCount;
    }
}
