package ai.enjoy.business.purchase.google;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Google Pay 支付结果回调接口
 * 
 * <p>用于接收 Google Play Billing 支付流程中的各种事件回调。
 * 只需处理部分事件时可使用 {@link SimpleGooglePayCallback}。</p>
 * 
 * <p><b>回调方法说明：</b></p>
 * <ul>
 *   <li>{@link #onBillingServiceConnected()} - Billing 服务连接成功后调用</li>
 *   <li>{@link #onBillingServiceDisconnected()} - Billing 服务断开连接后调用</li>
 *   <li>{@link #onProductDetailsLoaded(List)} - 商品详情加载成功后调用</li>
 *   <li>{@link #onProductDetailsLoadFailed(BillingResult)} - 商品详情加载失败时调用</li>
 *   <li>{@link #onPurchaseSuccess(Purchase)} - 购买成功时调用</li>
 *   <li>{@link #onPurchaseFailed(BillingResult)} - 购买失败时调用</li>
 *   <li>{@link #onPurchaseCanceled()} - 用户取消购买时调用</li>
 *   <li>{@link #onQueryPurchasesSuccess(List)} - 查询历史购买记录成功后调用</li>
 *   <li>{@link #onQueryPurchasesFailed(BillingResult)} - 查询历史购买记录失败时调用</li>
 *   <li>{@link #onAcknowledgeSuccess(String)} - 确认购买成功后调用（用于非消耗型商品）</li>
 *   <li>{@link #onAcknowledgeFailed(BillingResult)} - 确认购买失败时调用</li>
 *   <li>{@link #onConsumeSuccess(String)} - 消耗商品成功后调用（用于消耗型商品）</li>
 *   <li>{@link #onConsumeFailed(BillingResult)} - 消耗商品失败时调用</li>
 * </ul>
 * 
 */
public interface GooglePayCallback {

    /**
     * Billing 服务连接成功后调用
     * 此时可以开始查询商品详情等操作
     */
    void onBillingServiceConnected();

    /**
     * Billing 服务断开连接后调用
     */
    void onBillingServiceDisconnected();

    /**
     * 商品详情加载成功后调用
     *
     * @param productDetailsList 商品详情列表
     */
    void onProductDetailsLoaded(List<ProductDetails> productDetailsList);

    /**
     * 商品详情加载失败时调用
     *
     * @param billingResult 错误结果，包含错误码和错误消息
     */
    void onProductDetailsLoadFailed(BillingResult billingResult);

    /**
     * 购买成功时调用
     *
     * @param purchase 购买记录
     */
    void onPurchaseSuccess(Purchase purchase);

    /**
     * 购买失败时调用
     *
     * @param billingResult 错误结果，包含错误码和错误消息
     */
    void onPurchaseFailed(BillingResult billingResult);

    /**
     * 用户取消购买时调用
     */
    void onPurchaseCanceled();

    /**
     * 查询历史购买记录成功后调用
     *
     * @param purchaseList 购买记录列表
     */
    void onQueryPurchasesSuccess(List<Purchase> purchaseList);

    /**
     * 查询历史购买记录失败时调用
     *
     * @param billingResult 错误结果，包含错误码和错误消息
     */
    void onQueryPurchasesFailed(BillingResult billingResult);

    /**
     * 确认购买成功后调用（用于非消耗型商品）
     *
     * @param purchaseToken 购买令牌
     */
    void onAcknowledgeSuccess(String purchaseToken);

    /**
     * 确认购买失败时调用
     *
     * @param billingResult 错误结果，包含错误码和错误消息
     */
    void onAcknowledgeFailed(BillingResult billingResult);

    /**
     * 消耗商品成功后调用（用于消耗型商品）
     *
     * @param purchaseToken 购买令牌
     */
    void onConsumeSuccess(String purchaseToken);

    /**
     * 消耗商品失败时调用
     *
     * @param billingResult 错误结果，包含错误码和错误消息
     */
    void onConsumeFailed(BillingResult billingResult);
}
