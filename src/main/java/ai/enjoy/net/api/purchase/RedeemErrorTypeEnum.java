/*
 * Two named redeem failure kinds, a code not found or already used.
 */
package ai.enjoy.net.api.purchase;

public enum RedeemErrorTypeEnum {
    NOT_FOUND,
    CODE_USED
}
