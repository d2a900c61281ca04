/*
 * Carries the result of createStripePayment: the order id, the payment channel and a loosely typed
 * map of client parameters. getSessionUrl pulls one entry out of that map with a type check, so
 * callers get a String or null instead of casting the value themselves.
 */
package ai.enjoy.net.api.payment;

import ai.enjoy.net.api.purchase.PaymentChannelEnum;

import java.util.Map;

public class PaymentCreateRespDTO {
    /**
     * Keys into clientParams; of these, only the session URL key is read inside this class.
     */
    public static final String CLIENT_PARAMS_MAP_KEY_SESSION_URL = "sessionUrl";
    public static final String CLIENT_PARAMS_MAP_KEY_PUBLISH_KEY = "publishableKey";
    public static final String CLIENT_PARAMS_MAP_KEY_SESSION_ID = "sessionId";
    /**
     * 订单ID
     */
    private Long orderId;

    /**
     * 支付渠道
     *
     */
    private PaymentChannelEnum paymentChannel;

    /**
     * 支付返回信息
     **/
    private Map<String, Object> clientParams;

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public PaymentChannelEnum getPaymentChannel() {
        return paymentChannel;
    }

    public void setPaymentChannel(PaymentChannelEnum paymentChannel) {
        this.paymentChannel = paymentChannel;
    }

    public Map<String, Object> getClientParams() {
        return clientParams;
    }

    public void setClientParams(Map<String, Object> clientParams) {
        this.clientParams = clientParams;
    }

    /**
     * Returns null when the map is absent, the key is missing, or the value is not a String. For
     * example, a number stored under sessionUrl yields null rather than a ClassCastException.
     */
    public String getSessionUrl() {
        if (clientParams != null && clientParams.get(CLIENT_PARAMS_MAP_KEY_SESSION_URL) instanceof String) {
            return (String) clientParams.get(CLIENT_PARAMS_MAP_KEY_SESSION_URL);
        }
        return null;
    }
}
