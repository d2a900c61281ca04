package ai.enjoy.stubs.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The backend stand-in's PaymentApiService endpoints: web (Stripe) orders and the Google Play
 * purchase checks. There is no payment provider here: a Stripe order stays PENDING until a test
 * reports it paid (markStripeOrderPaid, what the provider's notice would do), and Google Play
 * purchases can't be verified, so the Play callbacks refuse and a restore finds nothing.
 */
public class PaymentApiStub implements ApiStub {

    static final class Order {
        final long orderId;
        final long userId;
        final long goodsId;
        volatile String status = "PENDING";
        volatile String orderPrice;
        volatile String currency;

        Order(long orderId, long userId, long goodsId) {
            this.orderId = orderId;
            this.userId = userId;
            this.goodsId = goodsId;
        }
    }

    private static final Map<Long, Order> ORDERS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_ORDER_ID = new AtomicLong(900001);
    /** The Google Play purchase tokens the app handed in for checking, oldest first. */
    public static final List<String> PLAY_TOKENS_SUBMITTED = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** A test's stand-in for the provider's payment notice: the order is paid with this amount. */
    public static void markStripeOrderPaid(long orderId, String price, String currency) {
        Order order = ORDERS.get(orderId);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        order.orderPrice = price;
        order.currency = currency;
        order.status = "SUCCESS";
    }

    @Override
    public void register(BackendStub backend) {
        backend.route("POST", "/payments/stripe/create", this::createStripePayment);
        backend.route("GET", "/order/getUserOrderStatus", this::getUserOrderStatus);
        backend.route("POST", "/order/googlePlay/payFinish/callback", this::googlePayFinish);
        backend.route("POST", "/order/googlePlay/payFinish/callback2", this::googlePayFinish);
        backend.route("POST", "/order/googlePlay/restore", req -> {
            req.requireUser();
            return false;
        });
    }

    private Object createStripePayment(BackendStub.Request req) {
        long userId = req.requireUser();
        JsonObject body = req.json();
        if (!body.has("goodsId") || body.get("goodsId").isJsonNull()) {
            throw new BackendStub.ApiError(400, "goodsId is required");
        }
        Order order = new Order(NEXT_ORDER_ID.getAndIncrement(), userId, body.get("goodsId").getAsLong());
        ORDERS.put(order.orderId, order);
        Map<String, Object> clientParams = new LinkedHashMap<>();
        clientParams.put("sessionUrl", "https://api.release-server.example/payments/stripe/session/" + order.orderId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderId", order.orderId);
        data.put("paymentChannel", "STRIPE");
        data.put("clientParams", clientParams);
        return data;
    }

    private Object getUserOrderStatus(BackendStub.Request req) {
        long userId = req.requireUser();
        List<Map<String, Object>> result = new ArrayList<>();
        String ids = req.query("orderIds");
        if (ids == null) {
            return result;
        }
        for (String id : ids.split(",")) {
            Order order = id.isEmpty() ? null : ORDERS.get(Long.parseLong(id.trim()));
            if (order == null || order.userId != userId) {
                continue;
            }
            Map<String, Object> vo = new LinkedHashMap<>();
            vo.put("orderId", order.orderId);
            vo.put("status", order.status);
            vo.put("productId", String.valueOf(order.goodsId));
            vo.put("orderPrice", order.orderPrice);
            vo.put("currency", order.currency);
            vo.put("goodsGroup", null);
            result.add(vo);
        }
        return result;
    }

    private Object googlePayFinish(BackendStub.Request req) {
        req.requireUser();
        JsonObject body = req.json();
        PLAY_TOKENS_SUBMITTED.add(body.has("purchaseToken") ? body.get("purchaseToken").getAsString() : "");
        throw new BackendStub.ApiError(400, "the Google Play purchase can't be verified");
    }
}
