package ai.enjoy.business.purchase;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.purchase.google.GooglePayment;
import ai.enjoy.business.purchase.stripe.StripePayment;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.flutter.FlutterChannelManager;
import ai.enjoy.net.api.payment.PaymentCreateRespDTO;

import com.elvishew.xlog.XLog;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付通道（MethodChannel）的处理实现
 * 负责处理来自 Flutter 的支付相关消息，并调用相应的平台能力
 * 
 * <h3>架构定位：</h3>
 * 构造时将自己注册给 PurchaseManager，
 * 实现 MethodChannel.MethodCallHandler 接口，专门负责处理来自 Flutter 的 MethodChannel 支付相关消息
 * 
 * <h3>使用方式：</h3>
 * <pre>{@code
 * purchaseMethodChannel = new PurchaseMethodChannel(
 *     new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), 
 *         PurchaseMethodChannel.getChannelName())
 * );
 * }  
 * </pre>
 * 
 * <h3>需要保存 MethodChannel 实例的原因：</h3>
 * MethodChannel 是双向通信通道，支持两种调用方式：
 * <ul>
 *   <li><b>Native 主动调用 Flutter（需要保存引用）</b>：支付结果通过 {@code FlutterChannelManager.safeInvokeMethod()} 回调 Flutter</li>
 *   <li><b>Flutter 调用 Native</b>：通过 {@code MethodChannel.setMethodCallHandler} 接收，由 {@code onMethodCall()} 处理</li>
 * </ul>
 * 
 * <h3>消息流向：</h3>
 * <pre>
 * Flutter 端 → PurchaseMethodChannel → PurchaseManager.providePayment() → 具体实现类
 * 具体实现类 → PaymentResultListener（PurchaseManager 设置）→ PurchaseMethodChannel.notifyXxxPaymentResult() → Flutter 端
 * </pre>
 * 
 * @see PurchaseManager 内购与支付管理器（统一管理内购和支付）
 * @see GooglePayment Google Play 支付实现类
 * @see StripePayment Stripe 支付实现类
 */
public class PurchaseMethodChannel implements MethodChannel.MethodCallHandler {
    
    private static final String TAG = "PurchaseMethodChannel";
    /**
     * The Dart side must open its MethodChannel under this exact name, or no calls reach this
     * handler.
     */
    private static final String CHANNEL_NAME = "ai.enjoy.purchase/channel";

    
    // 方法名常量
    private static final String METHOD_CREATE_GOOGLE_PAYMENT = "createGooglePlayPayment";
    /**
     * Each name here must match the string used on the Dart side exactly. Renaming one without the
     * other makes the call fall through to notImplemented.
     */
    private static final String METHOD_GOOGLE_SUBSCRIPTION = "googleSubscription";
    /**
     * "restorePurchases" is routed to the Google subscription restore, not to Stripe.
     */
    private static final String METHOD_GOOGLE_SUBSCRIPTION_RESTORE = "restorePurchases";
    private static final String METHOD_CREATE_STRIPE_PAYMENT = "createStripePayment";
    /**
     * These two are invoked from native code toward Flutter, not received from it, so they are
     * absent from the switch.
     */
    private static final String METHOD_ON_GOOGLE_PAYMENT_RESULT = "onGooglePlayPaymentResult";
    private static final String METHOD_ON_STRIPE_PAYMENT_RESULT = "onStripePaymentResult";

    
    // MethodChannel 引用（用于主动调用 Flutter 方法）
    private final MethodChannel methodChannel;

    
    /**
     * 获取 MethodChannel 名称
     * 
     * @return MethodChannel 名称
     */
    public static String getChannelName() {
        return CHANNEL_NAME;
    }
    
    /**
     * 构造函数
     * 
     * @param methodChannel methodChannel 实例，用于设置 methodCallHandler 和保存引用
     */
    public PurchaseMethodChannel(MethodChannel methodChannel) {
        // 保存 MethodChannel 引用（用于 Native 主动推送消息到 Flutter：notifyGooglePaymentResult 等方法）
        this.methodChannel = methodChannel;
        // 设置 MethodCallHandler
        this.methodChannel.setMethodCallHandler(this);
        // 将自己设置给 PurchaseManager，用于转发支付结果
        PurchaseManager.getInstance().setPurchaseMethodChannel(this);
    }
    
    /**
     * 处理来自 Flutter 的方法调用
     * 
     * @param call Flutter 调用的方法信息
     * @param result 用于返回结果的 Result 对象
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        switch (method) {
            case METHOD_CREATE_GOOGLE_PAYMENT:
                handleCreateGooglePayment(call, result);
                break;
            case METHOD_GOOGLE_SUBSCRIPTION:
                handleGoogleSubscription(call, result);
                break;
            case METHOD_GOOGLE_SUBSCRIPTION_RESTORE:
                handleGoogleSubscriptionRestore(call, result);
                break;
            case METHOD_CREATE_STRIPE_PAYMENT:
                handleCreateStripePayment(call, result);
                break;
            default:
                // notImplemented makes the Dart caller see a missing-plugin error instead of
                // hanging on a reply that never comes.
                result.notImplemented();
                break;
        }
    }

    
    /**
     * 处理创建 Stripe 支付（单次购买）
     * 
     * 方法名: "createStripePayment"
     * 参数:
     *   - goodsId (Integer/Long): 商品ID，商品的唯一标识
     * 返回值:
     *   - 成功：返回 {"orderId": "订单ID", "sessionUrl": "支付会话URL"}
     *   - 失败：返回 errorCode 和 errorMessage
     * 
     * @param call Flutter 调用的方法信息
     * @param result 用于返回结果的 Result 对象
     */
    private void handleCreateStripePayment(MethodCall call, MethodChannel.Result result) {
        // The catch only covers synchronous failures while starting the request. Errors in the
        // async callbacks are reported through onError instead.
        try {
            // 从 call 中获取 goodsId 参数
            Object goodsIdObj = call.argument("goodsId");
            if (goodsIdObj == null) {
                result.error("INVALID_ARGUMENT", "goodsId is required", null);
                return;
            }

            // 转换为 Long（Flutter 端传递的可能是 Integer 或 Long）
            Long goodsId;
            // Flutter's standard codec sends a Dart int as Integer when it fits in 32 bits and as
            // Long otherwise. For example, 42 arrives as Integer and 5000000000 as Long. A double
            // or string is rejected below.
            if (goodsIdObj instanceof Integer) {
                goodsId = ((Integer) goodsIdObj).longValue();
            } else if (goodsIdObj instanceof Long) {
                goodsId = (Long) goodsIdObj;
            } else {
                result.error("INVALID_ARGUMENT", "goodsId must be a number", null);
                return;
            }

            XLog.tag(TAG).d("createStripePayment called with goodsId: %d", goodsId);

            // 调用 StripePayment 类的 createStripePayment 方法，传入 DataCallback
            PurchaseManager.getInstance().providePayment(StripePayment.class).createStripePayment(
                    goodsId, 
                    new DataCallback<PaymentCreateRespDTO>() {
                        @Override
                        public void onSuccess(PaymentCreateRespDTO data) {
                            XLog.tag(TAG).d("createStripePayment success: orderId=%d", data.getOrderId());
                            Map<String, String> resultMap = new HashMap<>();
                            // orderId is sent to Dart as a string, whatever its numeric type is
                            // here.
                            resultMap.put("orderId", String.valueOf(data.getOrderId()));
                            resultMap.put("sessionUrl", data.getSessionUrl());
                            result.success(resultMap);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            XLog.tag(TAG).e("createStripePayment error: errCode=%d, errorMessage=%s", errorCode, errorMessage);
                            // The numeric error code is turned into the error code string, so 401
                            // becomes "401".
                            result.error(String.valueOf(errorCode), errorMessage, null);
                        }
                    }
            );

        } catch (Exception e) {
            XLog.tag(TAG).e("handleCreateStripePayment: ", e);
            // Exceptions share the single code "EXCEPTION", with the exception message as the
            // detail.
            result.error("EXCEPTION", e.getMessage(), null);
        }
    }
    
    /**
     * 处理创建 Google Play 支付（单次购买）
     * 
     * 方法名: "createGooglePlayPayment"
     * 参数:
     *   - featureId (String): 产品ID
     *   - ipaIdStr (String, 可选): IAP ID，非字符串时按 null 处理
     * 返回值: 
     *   - 成功：支付流程启动后返回 null
     *   - 失败：返回错误码和错误信息
     * 
     * 注意：此方法会启动原生支付流程，支付结果通过 onGooglePlayPaymentResult 异步回调到 Flutter
     * 
     * @param call Flutter 调用的方法信息
     * @param result 用于返回结果的 Result 对象
     */
    private void handleCreateGooglePayment(MethodCall call, MethodChannel.Result result) {
        try {
            // 从 call 中获取 featureId 参数
            Object featureIdObj = call.argument("featureId");
            // The null check comes before the type check, so a missing key reports "required" and
            // a wrong type reports "must be a string".
            if (featureIdObj == null) {
                result.error("INVALID_ARGUMENT", "featureId is required", null);
                return;
            }
            
            // 从 call 中获取 ipaIdStr 参数（可选）
            Object ipaIdStrObj = call.argument("ipaIdStr");
            
            // 转换为 String（如果类型不匹配则返回错误）
            if (!(featureIdObj instanceof String)) {
                result.error("INVALID_ARGUMENT", "featureId must be a string", null);
                return;
            }
            String featureId = (String) featureIdObj;
            
            // ipaIdStr 不是字符串时按 null 处理
            String ipaIdStr = ipaIdStrObj instanceof String ? (String) ipaIdStrObj : null;
            
            // The reply is sent as soon as the flow is started. The purchase outcome arrives later
            // through onGooglePlayPaymentResult.
            XLog.tag(TAG).d("createGooglePayment called with featureId: %s", featureId);
            
            // 调用 GooglePayment 的 purchaseProductById 方法，启动支付流程
            PurchaseManager.getInstance().providePayment(GooglePayment.class).purchaseProductById(
                    ActivityLifecycleManager.getInstance().getCurrentActivity(),
                    featureId,
                    ipaIdStr
            );
            
            // 支付流程已启动，返回 null（实际支付结果通过 onGooglePlayPaymentResult 异步发送到 Flutter）
            result.success(null);
            
        } catch (Exception e) {
            XLog.tag(TAG).e("handleCreateGooglePayment: ", e);
            result.error("EXCEPTION", e.getMessage(), null);
        }
    }
    
    /**
     * 处理 Google Play 订阅
     * 
     * 方法名: "googleSubscription"
     * 参数:
     *   - featureId (String): 功能ID
     *   - ipaIdStr (String): Google Play 的 basePlanId
     * 返回值: 支付流程启动后返回 null
     * 
     * 注意：此方法会启动原生支付流程，支付结果通过 onGooglePlayPaymentResult 异步回调到 Flutter
     * 
     * @param call Flutter 调用的方法信息
     * @param result 用于返回结果的 Result 对象
     */
    private void handleGoogleSubscription(MethodCall call, MethodChannel.Result result) {
        try {
            // 从 call 中获取 featureId 参数
            Object featureIdObj = call.argument("featureId");
            if (featureIdObj == null) {
                result.error("INVALID_ARGUMENT", "featureId is required", null);
                return;
            }
            
            // 从 call 中获取 ipaIdStr 参数（必须）
            Object ipaIdStrObj = call.argument("ipaIdStr");
            // Unlike the one-time purchase, ipaIdStr is mandatory here. The key Flutter sends is
            // "ipaIdStr", while the error message calls it basePlanId.
            if (ipaIdStrObj == null) {
                result.error("INVALID_ARGUMENT", "basePlanId is required", null);
                return;
            }
            
            // 转换为 String（如果类型不匹配则返回错误）
            if (!(featureIdObj instanceof String)) {
                result.error("INVALID_ARGUMENT", "featureId must be a string", null);
                return;
            }
            String featureId = (String) featureIdObj;
            
            // A non-string value is an error here, whereas handleCreateGooglePayment treats it as
            // null.
            if (!(ipaIdStrObj instanceof String)) {
                result.error("INVALID_ARGUMENT", "iapId must be a string", null);
                return;
            }
            String ipaIdStr = (String) ipaIdStrObj;
            
            XLog.tag(TAG).d("startGoogleSubscription called with featureId: %s, basePlanId: %s", 
                    featureId, ipaIdStr);
            
            // 调用 GooglePayment 的 purchaseSubscriptionById 方法，启动支付流程
            PurchaseManager.getInstance().providePayment(GooglePayment.class).purchaseSubscriptionById(
                    ActivityLifecycleManager.getInstance().getCurrentActivity(),
                    featureId,
                    ipaIdStr
            );
            
            // 支付流程已启动，返回 null（实际支付结果通过 onGooglePlayPaymentResult 异步发送到 Flutter）
            result.success(null);
            
        } catch (Exception e) {
            XLog.tag(TAG).e("handleGoogleSubscription: ", e);
            result.error("EXCEPTION", e.getMessage(), null);
        }
    }
    
    /**
     * 处理 Google Play 订阅恢复
     * 
     * 方法名: "restorePurchases"
     * 参数: 无
     * 返回值: 服务端返回 true 时返回 null，否则返回错误
     * 
     * @param call Flutter 调用的方法信息
     * @param result 用于返回结果的 Result 对象
     */
    private void handleGoogleSubscriptionRestore(MethodCall call, MethodChannel.Result result) {
        // The reply is sent only from the callback, so the Dart future stays pending until
        // restoreSubscription answers.
        PurchaseManager.getInstance().providePayment(GooglePayment.class).restoreSubscription(new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // 服务端返回 true 时返回 null 表示成功（不传递数据）
                if (data != null && data) {
                    result.success(null);
                } else {
                    // Both a null and a false from the server end here with the code "EXCEPTION".
                    // Only Boolean.TRUE counts as success.
                    result.error("EXCEPTION", "server return false", null);
                }
            }
            
            @Override
            public void onError(int errCode, String errorMessage) {
                // 业务操作失败，返回错误信息
                result.error(String.valueOf(errCode), errorMessage, null);
            }
        });
    }
    
    // ========== Native -> Flutter 消息方法（由外部主动调用）==========

    
    /**
     * 通知 Flutter Google Play 支付结果
     * 
     * @param isSuccess 是否支付成功
     * @param errorType 失败类型
     * @param orderId 订单ID
     * @param goodsGroup 商品分组
     * @param productId 产品ID
     */
    public void notifyGooglePaymentResult(boolean isSuccess, String errorType, String orderId, String goodsGroup, String productId) {
        XLog.tag(TAG).d("notifyGooglePaymentResult: isSuccess=%b, errorType=%s, orderId=%s, goodsGroup=%s", isSuccess, errorType, orderId, goodsGroup);
        Map<String, Object> data = new HashMap<>();
        // These map keys are what the Dart handler reads. Null values are passed through as null,
        // not omitted.
        data.put("isSuccess", isSuccess);
        data.put("errorType", errorType);
        data.put("orderId", orderId);
        data.put("goodsGroup", goodsGroup);
        data.put("productId", productId);
        // This uses the channel saved in the constructor, so results go to the engine this handler
        // was created for.
        FlutterChannelManager.safeInvokeMethod(methodChannel, METHOD_ON_GOOGLE_PAYMENT_RESULT, data);
    }
    
    /**
     * 通知 Flutter Stripe 支付结果
     * 
     * @param isSuccess 是否支付成功
     * @param errorType 失败类型
     * @param orderId 订单ID
     * @param goodsGroup 商品分组
     * @param productId 产品ID
     */
    public void notifyStripePaymentResult(boolean isSuccess, String errorType, String orderId, String goodsGroup, String productId) {
        XLog.tag(TAG).d("notifyStripePaymentResult: isSuccess=%b, errorType=%s, orderId=%s, goodsGroup=%s", isSuccess, errorType, orderId, goodsGroup);
        Map<String, Object> data = new HashMap<>();
        data.put("isSuccess", isSuccess);
        // The payload has the same shape as the Google result, so Dart can parse both with one
        // structure.
        data.put("errorType", errorType);
        data.put("orderId", orderId);
        data.put("goodsGroup", goodsGroup);
        data.put("productId", productId);
        FlutterChannelManager.safeInvokeMethod(methodChannel, METHOD_ON_STRIPE_PAYMENT_RESULT, data);
    }
}
