package ai.enjoy.business.purchase;

import ai.enjoy.business.purchase.google.GooglePayment;
import ai.enjoy.business.purchase.stripe.StripePayment;

import android.content.Context;

/**
 * 内购与支付统一管理器
 * 负责统一管理第三方内购和支付（Google Play、Stripe）
 * 
 * <h3>设计目的：</h3>
 * 作为全局单例，统一管理支付相关的能力提供和 Flutter 通信，
 * 确保所有支付相关的操作都通过这里统一管理。
 * 
 * <h3>使用方式：</h3>
 * <pre>{@code
 * // 获取支付实现类实例（通过泛型，类型安全）
 * StripePayment stripePayment = PurchaseManager.getInstance().providePayment(StripePayment.class);
 * GooglePayment googlePayment = PurchaseManager.getInstance().providePayment(GooglePayment.class);
 * 
 * // 调用支付实现类方法
 * stripePayment.createStripePayment(goodsId, dataCallback);
 * }</pre>
 * 
 * <h3>架构设计：</h3>
 * <pre>
 * ┌─────────────────────────────────────────┐
 * │         PurchaseManager                  │
 * │  ┌─────────────────────────────────┐   │
 * │  │  Flutter 通信桥接层              │   │
 * │  │  - PurchaseMethodChannel        │   │
 * │  └─────────────────────────────────┘   │
 * │  ┌─────────────────────────────────┐   │
 * │  │  动态 Payment 提供              │   │
 * │  │  providePayment(Class<T>)       │   │
 * │  │  - StripePayment (Stripe SDK)   │   │
 * │  │  - GooglePayment (Google Play)  │   │
 * │  └─────────────────────────────────┘   │
 * └─────────────────────────────────────────┘
 * </pre>
 * 
 * <h3>新增支付或内购方式时的改造方法：</h3>
 * <ol>
 *   <li>创建新的支付实现类 Or GooglePayment 添加方法即可</li>
 *   <li>在 providePayment 中添加对应的类型分支，并在创建实例时设置 PaymentResultListener</li>
 *   <li>在 PurchaseMethodChannel 中添加对应的 MethodChannel 处理方法</li>
 * </ol>
 * 
 * @see StripePayment Stripe 支付实现类
 * @see GooglePayment Google Play 支付实现类
 * @see PurchaseMethodChannel Flutter 与支付的桥接实现类
 */
public class PurchaseManager {
    
    /**
     * Both instances are created lazily by providePayment; each gets its result listener only when
     * it is first created.
     */
    private static final String TAG = "PurchaseManager";
    
    // Payment 实现类实例（懒加载，通过泛型 providePayment 方法提供）
    // 通过设置监听器实现 PurchaseManager 和各个 channel 的通信
    private StripePayment stripePayment;
    /**
     * Holds the shared GooglePayment.getInstance() object rather than a new one, so every caller
     * of providePayment gets the same instance.
     */
    private GooglePayment googlePayment;
    
    // Flutter 通信桥接层
    private PurchaseMethodChannel purchaseMethodChannel;
    
    /**
     * 静态内部类单例模式
     */
    private static class Holder {
        /**
         * Built on the first getInstance() call. JVM class initialization makes this creation
         * happen exactly once, even across threads.
         */
        private static final PurchaseManager INSTANCE = new PurchaseManager();
    }
    
    /**
     * 获取单例实例
     *
     * @return PurchaseManager 单例实例
     */
    public static PurchaseManager getInstance() {
        return Holder.INSTANCE;
    }
    
    /**
     * 私有构造函数，防止外部直接创建实例
     * 保持单例模式
     */
    private PurchaseManager() {}
    
    /**
     * 设置 Flutter 通信桥接层
     * 
     * @param purchaseMethodChannel 支付方法通道接口实现
     */
    public void setPurchaseMethodChannel(PurchaseMethodChannel purchaseMethodChannel) {
        // The listeners read this field each time a result arrives, not when they are created.
        // Setting a new channel redirects later results to it.
        this.purchaseMethodChannel = purchaseMethodChannel;
    }

    
    /**
     * 动态提供支付实现类实例（类型安全）
     * 根据传入的类型返回对应的支付实现类实例，避免维护过多的公开变量
     * 支持的支付实现类：StripePayment、GooglePayment，其他类型返回 null
     * 
     * 例如：
     * StripePayment stripePayment = PurchaseManager.getInstance().providePayment(StripePayment.class);
     * GooglePayment googlePayment = PurchaseManager.getInstance().providePayment(GooglePayment.class);
     * 
     * @param paymentClass 支付实现类的 Class 对象
     * @param <T> 支付实现类类型（泛型，类型安全）
     * @return 对应的支付实现类实例，不支持的类型返回 null
     */
    @SuppressWarnings("unchecked")
    public <T> T providePayment(Class<T> paymentClass) {
        // The check compares Class objects by identity, so a subclass or any other type falls
        // through to null. Callers that chain a call on the result must pass exactly one of these
        // two classes.
        if (paymentClass == StripePayment.class) {
            createStripePaymentInstance();
            return (T) stripePayment;
        } else if (paymentClass == GooglePayment.class) {
            createGooglePaymentInstance();
            return (T) googlePayment;
        }
        return null;
    }
    
    /**
     * 创建 StripePayment 实例（如果已存在则复用）并设置监听器
     */
    private void createStripePaymentInstance() {
        // The listener is attached only here. Later calls reuse the instance and do not attach it
        // again.
        if(stripePayment == null){
            stripePayment = new StripePayment();
            // 设置支付结果回调，转发给 Flutter
            stripePayment.setPaymentResultListener(new PaymentResultListener() {
                @Override
                public void onPaymentResult(boolean isSuccess, String errorType, String orderId, String goodsGroup, String productId) {
                    // Results that arrive before a channel is registered are dropped, not queued.
                    if (purchaseMethodChannel != null){
                        // 失败且 errorType 为 restoreStripePayPurchases 时，不通知 Flutter
                        if (isSuccess || !"restoreStripePayPurchases".equals(errorType)){
                            purchaseMethodChannel.notifyStripePaymentResult(isSuccess, errorType, orderId, goodsGroup, productId);
                        }
                    }
                }
            });
        }
    }
    
    /**
     * 创建 GooglePayment 实例（如果已存在则复用）并设置监听器
     */
    private void createGooglePaymentInstance() {
        if (googlePayment == null) {
            // GooglePayment keeps its own singleton, and this field only caches that reference.
            googlePayment = GooglePayment.getInstance();
            // 设置支付结果回调，转发给 Flutter
            googlePayment.setPaymentResultListener(new PaymentResultListener() {
                @Override
                public void onPaymentResult(boolean isSuccess, String errorType, String orderId, String goodsGroup, String productId) {
                    // As with Stripe, results are dropped while no channel is set, but here every
                    // failure type is forwarded.
                    if(purchaseMethodChannel != null){
                        purchaseMethodChannel.notifyGooglePaymentResult(isSuccess, errorType, orderId, goodsGroup, productId);
                    }
                }
            });
        }
    }

    
    /**
     * 初始化（Application 创建时调用）
     * 
     * @param context ApplicationContext
     */
    public void init(Context context) {
        // 初始化 GooglePayment（Google Play 支付的初始化）
        GooglePayment.init(context, null);
    }
    
    /**
     * 支付结果回调接口（用于直接接收支付类对象并返回成功与否，适合 Java 端直接使用）
     */
    public interface PaymentResultListener {
        /**
         * 支付结果回调
         * @param isSuccess 支付是否成功
         * @param errorType 失败类型
         * @param orderId 订单ID
         * @param goodsGroup 商品分组
         * @param productId 产品ID
         */
        void onPaymentResult(boolean isSuccess, String errorType, String orderId, String goodsGroup, String productId);
    }
}
