package ai.enjoy.net.api.purchase;

/**
 * Subscription plans, by the backend's names.
 */
public enum SubscriptionGoodsNameEnum {
    basic, popular, royal
}
