/*
 * Read-only order snapshot. status, price and currency are all strings, so status is compared by
 * value and orderPrice has to be parsed before any arithmetic.
 */
package ai.enjoy.net.api.payment;

/**
 * State of a web (Stripe) order; status SUCCESS once paid.
 */
public class OrderStatusVO {
    private Long orderId;
    private String status;
    private String productId;
    private String goodsGroup;
    /**
     * Held as a String, unlike the BigDecimal price in the purchase records.
     */
    private String orderPrice;
    private String currency;

    public Long getOrderId() {
        return orderId;
    }

    public String getStatus() {
        return status;
    }

    public String getProductId() {
        return productId;
    }

    public String getGoodsGroup() {
        return goodsGroup;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public String getCurrency() {
        return currency;
    }
}
