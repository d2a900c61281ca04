/*
 * Extends the purchase request with a receiver, a hit count, a group and a mail-push flag, so one
 * body carries both the goods bought and where they go.
 */
package ai.enjoy.net.api.cultivation;

public class BuyAndSendItemsGoodsReqVO extends BuyItemsGoodsReqVO {
    /**
     * The parent implements Serializable, so this subclass is serializable too and keeps its own
     * fixed serialVersionUID.
     */
    private static final long serialVersionUID = 1L;
    private Long receiverUserId;
    private Integer hitCount;

    private Long groupId;

    private Boolean sendMailPush;

    public Long getReceiverUserId() {
        return receiverUserId;
    }

    public void setReceiverUserId(Long receiverUserId) {
        this.receiverUserId = receiverUserId;
    }

    public Integer getHitCount() {
        return hitCount;
    }

    public void setHitCount(Integer hitCount) {
        this.hitCount = hitCount;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Boolean getSendMailPush() {
        return sendMailPush;
    }

    public void setSendMailPush(Boolean sendMailPush) {
        this.sendMailPush = sendMailPush;
    }
}
