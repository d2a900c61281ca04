/*
 * Data record payload: the business id, the event type and the app type that produced the event.
 */
package ai.enjoy.net.api.common;

public class DataRecordVO {

    /**
     * Boxed Long, so it can be null when no business object applies.
     */
    private Long bizId;
    private DataRecordEventTypeEnum eventType;

    /**
     * AppTypeEnum is declared outside this package's shown types; the field is just stored and
     * returned.
     */
    private AppTypeEnum appType;

    public Long getBizId() {
        return bizId;
    }

    public void setBizId(Long bizId) {
        this.bizId = bizId;
    }

    public DataRecordEventTypeEnum getEventType() {
        return eventType;
    }

    public void setEventType(DataRecordEventTypeEnum eventType) {
        this.eventType = eventType;
    }

    public AppTypeEnum getAppType() {
        return appType;
    }

    public void setAppType(AppTypeEnum appType) {
        this.appType = appType;
    }
}
