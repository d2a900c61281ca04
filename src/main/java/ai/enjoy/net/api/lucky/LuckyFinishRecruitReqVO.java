/*
 * Request body for finishRecruit, holding the chanceEventUserRecordId taken from a tryOnce
 * response.
 */
package ai.enjoy.net.api.lucky;

public class LuckyFinishRecruitReqVO {

    private Long chanceEventUserRecordId;

    /**
     * No default constructor; the record ID is stored unchecked, so null is accepted.
     */
    public LuckyFinishRecruitReqVO(Long chanceEventUserRecordId) {
        this.chanceEventUserRecordId = chanceEventUserRecordId;
    }

    public Long getChanceEventUserRecordId() {
        return chanceEventUserRecordId;
    }

    public void setChanceEventUserRecordId(Long chanceEventUserRecordId) {
        this.chanceEventUserRecordId = chanceEventUserRecordId;
    }
}
