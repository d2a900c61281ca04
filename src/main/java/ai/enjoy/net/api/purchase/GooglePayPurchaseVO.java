/*
 * Read-only purchase record. Two order ids sit side by side: the Long orderId and the String
 * playOrderId.
 */
package ai.enjoy.net.api.purchase;

import java.math.BigDecimal;

/**
 * The backend's record of a verified Google Play purchase.
 */
public class GooglePayPurchaseVO {
    private Long orderId;
    private String playOrderId;
    private String productId;
    private String productType;
    /**
     * BigDecimal keeps the exact price; compare with compareTo, because equals also checks scale,
     * so 2.0 and 2.00 differ.
     */
    private BigDecimal orderPrice;
    private String currency;
    private Boolean isTestAccount;

    public Long getOrderId() {
        return orderId;
    }

    public String getPlayOrderId() {
        return playOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public BigDecimal getOrderPrice() {
        return orderPrice;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Keeps the is prefix in the getter name, and returns null when the flag is absent.
     */
    public Boolean getIsTestAccount() {
        return isTestAccount;
    }
}
