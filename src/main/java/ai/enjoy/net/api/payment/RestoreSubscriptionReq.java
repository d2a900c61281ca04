/*
 * Write-only request body carrying a single purchase token.
 */
package ai.enjoy.net.api.payment;

public class RestoreSubscriptionReq {
    private String purchaseToken;

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
