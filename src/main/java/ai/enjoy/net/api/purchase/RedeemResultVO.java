package ai.enjoy.net.api.purchase;

import java.math.BigDecimal;

/**
 * Result of redeeming a code: the order it made, or why it failed.
 */
public class RedeemResultVO {
    private RedeemErrorTypeEnum errorType;
    private Long orderId;
    private String productId;
    private BigDecimal orderPrice;
    private String currency;

    public RedeemErrorTypeEnum getErrorType() {
        return errorType;
    }

    public Long getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public BigDecimal getOrderPrice() {
        return orderPrice;
    }

    public String getCurrency() {
        return currency;
    }
}
