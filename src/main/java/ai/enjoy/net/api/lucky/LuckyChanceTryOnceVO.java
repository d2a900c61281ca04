/*
 * Response of tryOnce: identifies the drawn event's config and the user's record, gives its
 * category and good or bad type as raw strings, and nests the details in result. The record ID is
 * what LuckyFinishRecruitReqVO sends back to finishRecruit.
 */
package ai.enjoy.net.api.lucky;

public class LuckyChanceTryOnceVO {

    /**
     * 本次抽机会事件的事件规则ID，用于酒馆卡发牌顺序对应
     */
    private Long chanceEventConfigId;

    /**
     * 选牌记录id, 用于解锁结束奖励
     */
    private Long chanceEventUserRecordId;

    /**
     * 本次抽到的机会事件分类，
     * 机会事件分类，allIn(ALL_IN)：别无选择，allOrNothing(ALL_OR_NOTHING)：放手一搏，welfare(WELFARE)：小富即安
     */
    private String categoryType;

    /**
     * 本次抽到的机会事件的好坏类型，好事（good），坏事（bad），小确幸（littleJoy），做梦（dream）
     */
    private String eventType;

    /**
     * 本次抽到的机会事件信息
     */
    private LuckyChanceTryOnceResultVO result;

    public Long getChanceEventConfigId() {
        return chanceEventConfigId;
    }

    public void setChanceEventConfigId(Long chanceEventConfigId) {
        this.chanceEventConfigId = chanceEventConfigId;
    }

    /**
     * Raw string, not an enum, so unknown categories pass through unchecked; compare against the
     * values the server sends.
     */
    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    /**
     * Nested details; null if the payload omits them.
     */
    public LuckyChanceTryOnceResultVO getResult() {
        return result;
    }

    public void setResult(LuckyChanceTryOnceResultVO result) {
        this.result = result;
    }

    /**
     * Pass this into new LuckyFinishRecruitReqVO(...) to finish the draw.
     */
    public Long getChanceEventUserRecordId() {
        return chanceEventUserRecordId;
    }

    public void setChanceEventUserRecordId(Long chanceEventUserRecordId) {
        this.chanceEventUserRecordId = chanceEventUserRecordId;
    }
}
