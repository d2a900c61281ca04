/*
 * Request body for retrying a chat, naming the original request by its id.
 */
package ai.enjoy.net.api.companion;

public class ChatRetryReqVO {
    /**
     * 原请求id
     */
    private Long originOrderId;

    public Long getOriginOrderId() {
        return originOrderId;
    }

    public void setOriginOrderId(Long originOrderId) {
        this.originOrderId = originOrderId;
    }
}
