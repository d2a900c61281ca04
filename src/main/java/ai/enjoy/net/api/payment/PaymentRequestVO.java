/*
 * Request body for createStripePayment, naming the goods to buy by id and the territory string;
 * both fields stay null until set.
 */
package ai.enjoy.net.api.payment;

public class PaymentRequestVO {
    /**
     * 商品id
     */
    private Long goodsId;
    /**
     * 国家
     */
    private String territory;

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public String getTerritory() {
        return territory;
    }

    public void setTerritory(String territory) {
        this.territory = territory;
    }
}
