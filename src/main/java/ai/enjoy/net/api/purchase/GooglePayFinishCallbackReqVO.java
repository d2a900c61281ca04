/*
 * Write-only request body whose five String fields are each set by their own setter. Any field
 * left unset stays null.
 */
package ai.enjoy.net.api.purchase;

/**
 * A Google Play purchase handed to the backend to verify and fulfil.
 */
public class GooglePayFinishCallbackReqVO {
    private String productId;
    private String orderId;
    private String purchaseToken;
    private String signature;
    /**
     * A String here, while UgcOrderInfoVO carries a Long bizId, so callers convert between the
     * two.
     */
    private String bizId;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }
}
