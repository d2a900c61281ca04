/*
 * Request for the companion history list: a filter type plus an onlyProgress flag. Both are boxed
 * and may be null.
 */
package ai.enjoy.net.api.companion;

import ai.enjoy.net.api.common.CompanionHistoryFilterTypeEnum;

public class CompanionHistoryReqVO {
    private CompanionHistoryFilterTypeEnum filterType;
    private Boolean onlyProgress;

    public CompanionHistoryFilterTypeEnum getFilterType() {
        return filterType;
    }

    public void setFilterType(CompanionHistoryFilterTypeEnum filterType) {
        this.filterType = filterType;
    }

    public Boolean getOnlyProgress() {
        return onlyProgress;
    }

    public void setOnlyProgress(Boolean onlyProgress) {
        this.onlyProgress = onlyProgress;
    }
}
