/*
 * One message shown over a pet's head, giving its kind, text, possible coin and love rewards, and
 * the ids needed to act on it. notificationId and userActivityTaskRecordId are the same ids that
 * PetHeedMessageProcessReqVO sends back to processPetHeadMessage.
 */
package ai.enjoy.net.api.cultivation;

public class PetHeadMessageVO {

    private PetHeadMessageTypeEnum type;

    private Long notificationId;

    private String content;

    /**
     * Integer wrappers: either reward may be null when it is not sent, so check before unboxing.
     */
    private Integer goldCoin;

    private Integer gainLove;

    /**
     * Copy this into the process request together with notificationId.
     */
    private Long userActivityTaskRecordId;

    public PetHeadMessageTypeEnum getType() {
        return type;
    }

    public void setType(PetHeadMessageTypeEnum type) {
        this.type = type;
    }

    public Long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(Long notificationId) {
        this.notificationId = notificationId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getGoldCoin() {
        return goldCoin;
    }

    public void setGoldCoin(Integer goldCoin) {
        this.goldCoin = goldCoin;
    }

    public Integer getGainLove() {
        return gainLove;
    }

    public void setGainLove(Integer gainLove) {
        this.gainLove = gainLove;
    }

    public Long getUserActivityTaskRecordId() {
        return userActivityTaskRecordId;
    }

    public void setUserActivityTaskRecordId(Long userActivityTaskRecordId) {
        this.userActivityTaskRecordId = userActivityTaskRecordId;
    }
}
