/*
 * Runs the Stripe checkout flow. A payment request for a goods id creates a server-side session;
 * its order id is cached, and the session URL is opened. When the result comes back, a success
 * triggers one status query covering every cached order. That query reports purchase analytics for
 * each successful order, prunes the cache, and reports the current order's status to the listener.
 * A failure result only logs and reports failure. The local order cache is the state shared
 * between these paths: the status check fails when the cache is empty or when the current order is
 * missing from the server's reply.
 */
package ai.enjoy.business.purchase.stripe;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.adjust.AdjustManager;
import ai.enjoy.business.purchase.PurchaseManager;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.mgr.firebase.FirebaseAnalyticsManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.payment.OrderStatusVO;
import ai.enjoy.net.api.payment.PaymentApiService;
import ai.enjoy.net.api.payment.PaymentCreateRespDTO;
import ai.enjoy.net.api.payment.PaymentRequestVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.DeviceTerritoryUtil;
import ai.enjoy.utils.EnjoyBuildConfig;

import android.text.TextUtils;

import com.elvishew.xlog.XLog;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import retrofit2.Call;
import retrofit2.Response;

public class StripePayment {
    private static final String TAG = "StripePayment";
    public static final String FROM_KEY_RESTORE = "restoreStripePayPurchases";

    /**
     * Each instance builds its own store, and every store reads and writes the same preference
     * key.
     */
    private final StripeOrderCacheStore stripeOrderCacheStore = new StripeOrderCacheStore();

    /**
     * May be null; every report checks for null before calling it, so results that arrive with no
     * listener are dropped.
     */
    private PurchaseManager.PaymentResultListener paymentResultListener;

    public void setPaymentResultListener(PurchaseManager.PaymentResultListener paymentResultListener) {
        this.paymentResultListener = paymentResultListener;
    }

    public void createStripePayment(Long currentGoodsId, DataCallback<PaymentCreateRespDTO> callback) {
        createStripePaymentRequest(currentGoodsId, new DataCallback<PaymentCreateRespDTO>() {
            @Override
            public void onSuccess(PaymentCreateRespDTO resp) {
                // Only a non-empty session URL leads to caching and navigation; the caller's
                // callback still receives the response either way.
                if (!TextUtils.isEmpty(resp.getSessionUrl())) {
                    Long orderId = resp.getOrderId();
                    if (orderId != null) {
                        // The order must be cached before checkout opens, because the later status
                        // check only asks the server about cached ids.
                        stripeOrderCacheStore.addOrder(orderId);
                        Set<Long> snapshot = stripeOrderCacheStore.getAllOrderIdsSnapshot();
                        XLog.tag(TAG).d("Added orderId to cache: %d, current cache size: %d", orderId, snapshot.size());
                    }
                    RouterNav.navWithUrl(EnjoyApplication.getAppInstance(), resp.getSessionUrl());
                }
                if (callback != null) {
                    callback.onSuccess(resp);
                }
            }

            @Override
            public void onError(int code, String error) {
                if (callback != null) {
                    callback.onError(code, error);
                }
            }
        });
    }

    /**
     * orderId arrives as text from the payment result; ok picks between the server status check
     * and an immediate failure report.
     */
    public void onStripePaymentResult(boolean ok, String errorType, String orderId, String goodsGroup) {
        XLog.tag(TAG).d("onStripePaymentResult: isSuccess=%b, errorType=%s, orderIdStr=%s, goodsGroup=%s", ok, errorType, orderId, goodsGroup);

        if (ok) {
            Long currentOrderId = null;
            try {
                // A null id becomes "" and fails to parse, the same as any non-numeric text, which
                // leaves currentOrderId null.
                currentOrderId = Long.parseLong(orderId != null ? orderId : "");
            } catch (NumberFormatException e) {
                XLog.tag(TAG).e("onStripePaymentResult: ", e);
            }

            if (currentOrderId != null) {
                checkStripeOrderStatus(currentOrderId, new DataCallback<OrderStatusVO>() {
                    @Override
                    public void onSuccess(OrderStatusVO data) {
                        // Currency and subscription rights are refreshed before the listener runs,
                        // whatever status the server returned for this order.
                        RightsManager.getInstance().refreshCurrency(null);
                        RightsManager.getInstance().refreshUserSubscriptionRights();
                        if (paymentResultListener != null) {
                            // Success is true only when the server status is exactly "SUCCESS"; a
                            // current order with a pending or failed status is reported as false,
                            // using the server's ids.
                            paymentResultListener.onPaymentResult("SUCCESS".equals(data.getStatus()), errorType, String.valueOf(data.getOrderId()), data.getGoodsGroup(), data.getProductId());
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        if (paymentResultListener != null) {
                            // On a check failure the listener receives the caller's original
                            // orderId and goodsGroup text and an empty product id.
                            paymentResultListener.onPaymentResult(false, errorType, orderId, goodsGroup, "");
                        }
                    }
                });
            } else {
                // No listener is notified on this path; the result is only logged.
                XLog.tag(TAG).e("Failed to parse orderId from callback: %s", orderId);
            }
        } else {
            // The snapshot is taken only for the log; a failed result leaves the cache unchanged.
            Set<Long> snapshot = stripeOrderCacheStore.getAllOrderIdsSnapshot();
            XLog.tag(TAG).e("stripe payment failed, errorType: %s, orderId: %s, goodsGroup: %s, cached orderIds: %s",
                    errorType == null ? "" : errorType,
                    orderId == null ? "" : orderId,
                    goodsGroup == null ? "" : goodsGroup,
                    snapshot.toString());

            if (paymentResultListener != null) {
                paymentResultListener.onPaymentResult(false, errorType, orderId, goodsGroup, "");
            }
        }
    }

    /**
     * Sends the goods id and the device territory; the server response is passed on through
     * onSuccess, and CommonCallback reports transport or API errors through the same callback.
     */
    private void createStripePaymentRequest(Long currentGoodsId, DataCallback<PaymentCreateRespDTO> callback) {
        PaymentRequestVO vo = new PaymentRequestVO();
        vo.setGoodsId(currentGoodsId);
        vo.setTerritory(DeviceTerritoryUtil.getDeviceTerritory(EnjoyApplication.getAppInstance()));

        RetrofitAPIManager.getInstance().provideClientApi(PaymentApiService.class)
                .createStripePayment(vo)
                .enqueue(new CommonCallback<BaseResponse<PaymentCreateRespDTO>, PaymentCreateRespDTO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<PaymentCreateRespDTO>> call, Response<BaseResponse<PaymentCreateRespDTO>> response, PaymentCreateRespDTO result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
    }

    /**
     * 检查缓存中的 Stripe orderId 状态，并执行订单清理策略：
     * - success：立即从缓存删除。
     * - 其他状态：仅当该单加入缓存已满 24h 后删除。
     *   入缓时间来自本地持久化 SP，应用重启后仍保留。
     * notice: 缓存为空、结果为空或结果中没有当前订单时回调失败。
     */
    private void checkStripeOrderStatus(Long currentOrderId, DataCallback<OrderStatusVO> callback) {
        // Every cached id is queried, not just the current one, so older orders left pending from
        // earlier attempts get rechecked and pruned here too.
        Set<Long> allStripeOrderIds = stripeOrderCacheStore.getAllOrderIdsSnapshot();

        if (allStripeOrderIds.isEmpty()) {
            if (callback != null) {
                callback.onError(-10003, "stripe cached orderIds is empty");
            }
            return;
        }

        getUserOrderStatusRequest(allStripeOrderIds, new DataCallback<List<OrderStatusVO>>() {
            @Override
            public void onSuccess(List<OrderStatusVO> result) {
                // Every entry is processed, not only the current one, so analytics and cache
                // pruning also cover other cached orders that the server reports.
                if (!result.isEmpty()) {
                    long now = System.currentTimeMillis();
                    OrderStatusVO current = null;
                    // 1 结果列表中的当前订单无论状态都交给回调，由回调根据状态判断是否支付成功
                    // 2 success 订单立即删除，其余按本地进缓存起算 24h 删除
                    for (OrderStatusVO e : result) {
                        if (e == null) {
                            continue;
                        }
                        Long orderId = e.getOrderId();
                        String status = e.getStatus();
                        // Status matching is case-sensitive; any other value, including null,
                        // takes the timeout branch below.
                        if ("SUCCESS".equals(status)) {
                            if (currentOrderId.equals(orderId)) {
                                current = e;
                            }
                            // Adjust receives "" for a missing product id and "USD" for a missing
                            // currency.
                            AdjustManager.getInstance().purchaseEvent(e.getProductId() == null ? "" : e.getProductId(),
                                    e.getOrderPrice(),
                                    e.getCurrency() == null ? "USD" : e.getCurrency());

                            // Firebase purchase events are skipped on stage builds; the Adjust
                            // event above is sent on every build.
                            if (!EnjoyBuildConfig.isStage()) {
                                FirebaseAnalyticsManager.purchaseEvent(Double.parseDouble(e.getOrderPrice()),
                                        e.getCurrency(),
                                        String.valueOf(e.getOrderId()),
                                        e.getProductId(),
                                        "");
                            }
                            // success 就立刻删除
                            removeOrderFromCaches(orderId, "success");
                        } else {
                            // The current order is reported back whatever its status, leaving the
                            // callback to decide whether the payment succeeded.
                            if (currentOrderId.equals(orderId)) {
                                current = e;
                            }
                            // 其余就要看是不是 24h 之前就缓存了，是的话就删除掉
                            if (stripeOrderCacheStore.shouldClearByFailedTimeout(orderId, now)) {
                                removeOrderFromCaches(orderId, "failed_timeout");
                            }
                        }
                    }

                    if (callback != null) {
                        // current is null when the server's list does not contain the current id,
                        // which gives error -10002.
                        if (current != null) {
                            callback.onSuccess(current);
                        } else {
                            callback.onError(-10002, "currentOrderId: " + currentOrderId + " is not success");
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(-10001, "result is empty");
                    }
                }
            }

            @Override
            public void onError(int code, String error) {
                if (callback != null) {
                    callback.onError(code, error);
                }
            }
        });
    }

    /**
     * Removes the id from the store and logs the reason and the remaining size; removedFromSp is
     * false when the id was already gone.
     */
    private void removeOrderFromCaches(Long orderId, String reason) {
        if (orderId == null) {
            return;
        }
        boolean removedFromSp = stripeOrderCacheStore.removeOrder(orderId);
        Set<Long> remaining = stripeOrderCacheStore.getAllOrderIdsSnapshot();
        XLog.tag(TAG).d("Removed orderId=%d from cache, reason=%s, removedFromStorage=%b, remainingCacheSize=%d",
                orderId,
                reason == null ? "" : reason,
                removedFromSp,
                remaining.size());
    }

    /**
     * 接口使用成功后的缓存更新在 回调的方法里面实现，这里只负责接口调用
     */
    private void getUserOrderStatusRequest(Set<Long> orderIds, DataCallback<List<OrderStatusVO>> callback) {
        // Returns without calling the callback for a null or empty set; checkStripeOrderStatus
        // rules out the empty case before calling.
        if (orderIds == null || orderIds.isEmpty()) {
            return;
        }
        // Example: ids {12, 34} become "12,34"; the order follows the set's iteration order.
        String orderIdStr = orderIds.stream().map(e -> "" + e).collect(Collectors.joining(","));
        RetrofitAPIManager.getInstance().provideClientApi(PaymentApiService.class)
                .getUserOrderStatus(orderIdStr, DeviceTerritoryUtil.getDeviceTerritory(EnjoyApplication.getAppInstance()))
                .enqueue(new CommonCallback<BaseResponse<List<OrderStatusVO>>, List<OrderStatusVO>>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<List<OrderStatusVO>>> call, Response<BaseResponse<List<OrderStatusVO>>> response, List<OrderStatusVO> result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
    }
}
