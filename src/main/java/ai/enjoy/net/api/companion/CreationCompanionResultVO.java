/*
 * Extends UgcTaskResultVO with two lists of CompanionHistoryResultVO, one for finished entries and
 * one for those in process. The lists are stored and returned by reference, and either may be
 * null.
 */
package ai.enjoy.net.api.companion;

import java.util.List;

public class CreationCompanionResultVO extends UgcTaskResultVO {
    private List<CompanionHistoryResultVO> finishList;
    private List<CompanionHistoryResultVO> inprocessList;

    public List<CompanionHistoryResultVO> getFinishList() {
        return finishList;
    }

    public void setFinishList(List<CompanionHistoryResultVO> finishList) {
        this.finishList = finishList;
    }

    public List<CompanionHistoryResultVO> getInprocessList() {
        return inprocessList;
    }

    public void setInprocessList(List<CompanionHistoryResultVO> inprocessList) {
        this.inprocessList = inprocessList;
    }
}
