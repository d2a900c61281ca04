/*
 * Gives every GooglePayCallback event an empty default method, so an implementer overrides only
 * the events it handles and the rest are silently dropped; it adds no state of its own.
 */
package ai.enjoy.business.purchase.google;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * 简化的 Google Pay 支付结果回调接口
 * 
 * <p>{@link GooglePayCallback} 的简化版本，所有方法都提供空的默认实现，
 * 只需重写关心的方法。适用于只需要处理基本购买流程的场景。</p>
 * 
 * <p><b>使用示例：</b></p>
 * <pre>
 * new SimpleGooglePayCallback() {
 *     {@literal @}Override
 *     public void onPurchaseSuccess(Purchase purchase) {
 *         // 购买成功
 *     }
 *     
 *     {@literal @}Override
 *     public void onPurchaseCanceled() {
 *         // 用户取消
 *     }
 * };
 * </pre>
 */
public interface SimpleGooglePayCallback extends GooglePayCallback {

    /**
     * Connection events do nothing by default, so a caller that must wait for the billing service
     * has to override these.
     */
    @Override
    default void onBillingServiceConnected() {
    }

    @Override
    default void onBillingServiceDisconnected() {
    }

    /**
     * A failed details load is ignored unless overridden, so overriding only
     * onProductDetailsLoaded gives no signal on failure.
     */
    @Override
    default void onProductDetailsLoadFailed(BillingResult billingResult) {
    }

    @Override
    default void onQueryPurchasesSuccess(List<Purchase> purchaseList) {
    }

    @Override
    default void onQueryPurchasesFailed(BillingResult billingResult) {
    }

    @Override
    default void onAcknowledgeSuccess(String purchaseToken) {
    }

    @Override
    default void onAcknowledgeFailed(BillingResult billingResult) {
    }

    @Override
    default void onConsumeSuccess(String purchaseToken) {
    }

    @Override
    default void onConsumeFailed(BillingResult billingResult) {
    }

    @Override
    default void onProductDetailsLoaded(List<ProductDetails> productDetailsList) {
    }

    /**
     * Success, failure and cancel also default to no-ops, so all three must be overridden to see
     * every purchase outcome.
     */
    @Override
    default void onPurchaseSuccess(Purchase purchase) {
    }

    @Override
    default void onPurchaseFailed(BillingResult billingResult) {
    }

    @Override
    default void onPurchaseCanceled() {
    }
}
