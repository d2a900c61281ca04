package ai.enjoy.stubs.backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The backend stand-in's PurchaseApiService endpoint: redeem codes. Codes are issued by the
 * backend's operators, here by a test's call (issueCode); an unknown code is NOT_FOUND and a code
 * already redeemed is CODE_USED.
 */
public class PurchaseApiStub implements ApiStub {

    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final Map<String, Long> REDEEMED_BY = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_ORDER_ID = new AtomicLong(700001);

    public static void issueCode(String code, String productId) {
        CODES.put(code, productId);
    }

    @Override
    public void register(BackendStub backend) {
        backend.route("POST", "/purchase/redeem", req -> {
            long userId = req.requireUser();
            String code = req.json().has("code") ? req.json().get("code").getAsString().trim() : "";
            Map<String, Object> result = new LinkedHashMap<>();
            String productId = CODES.get(code);
            if (productId == null) {
                result.put("errorType", "NOT_FOUND");
            } else if (REDEEMED_BY.putIfAbsent(code, userId) != null) {
                result.put("errorType", "CODE_USED");
            } else {
                result.put("orderId", NEXT_ORDER_ID.getAndIncrement());
                result.put("productId", productId);
            }
            return result;
        });
    }
}
