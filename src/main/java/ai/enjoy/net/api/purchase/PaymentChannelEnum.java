package ai.enjoy.net.api.purchase;

/**
 * Who takes a payment.
 */
public enum PaymentChannelEnum {
    STRIPE, GOOGLE_PLAY
}
