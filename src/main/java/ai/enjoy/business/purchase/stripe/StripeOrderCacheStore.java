/*
 * Keeps a persistent record of Stripe order ids and the local time each was first added, so that
 * pending orders survive a process restart. The map is loaded lazily from shared preferences on
 * the first public call. Every add or remove that changes it rewrites the whole map as JSON to a
 * single preference key while holding the lock. Reads take snapshots or single lookups without the
 * lock and rely on the concurrent map.
 */
package ai.enjoy.business.purchase.stripe;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.utils.SPUtil;

import android.text.TextUtils;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StripeOrderCacheStore {
    private static final String TAG = "StripeOrderCacheStore";
    private static final String SP_KEY_STRIPE_ORDER_CACHE = "stripe_order_cache_v1";
    /**
     * Expiry threshold for shouldClearByFailedTimeout: 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * Guards the one-time load and every change-then-persist pair, so that the JSON written
     * matches the map as it stood at that moment.
     */
    private final Object lock = new Object();
    private final Gson gson = new Gson();
    /**
     * Maps each order id to the epoch milliseconds when it was first added on this device.
     */
    private final ConcurrentHashMap<Long, Long> orderCreateTimeCache = new ConcurrentHashMap<>();
    /**
     * Set to true after the first load attempt even when that load failed, so loading runs at most
     * once per instance.
     */
    private boolean initialized;

    public void addOrder(Long orderId) {
        if (orderId == null) {
            return;
        }
        ensureInitialized();
        synchronized (lock) {
            // 幂等写入：同一订单重复进入时不增加重复记录。
            if (orderCreateTimeCache.containsKey(orderId)) {
                return;
            }
            // The device clock supplies the timestamp, and the 24-hour expiry is later measured
            // against it.
            orderCreateTimeCache.put(orderId, System.currentTimeMillis());
            persistLocked();
        }
    }

    public Set<Long> getAllOrderIdsSnapshot() {
        ensureInitialized();
        // Returns a copy, so callers can iterate or log it while other threads keep changing the
        // map.
        return new HashSet<>(orderCreateTimeCache.keySet());
    }

    public boolean removeOrder(Long orderId) {
        if (orderId == null) {
            return false;
        }
        ensureInitialized();
        synchronized (lock) {
            // A null result means the id was not cached, and in that case nothing is written to
            // storage.
            Long removed = orderCreateTimeCache.remove(orderId);
            if (removed != null) {
                persistLocked();
                return true;
            }
            return false;
        }
    }

    public boolean shouldClearByFailedTimeout(Long orderId, long nowMillis) {
        if (orderId == null) {
            return false;
        }
        ensureInitialized();
        Long createAt = orderCreateTimeCache.get(orderId);
        // Example: with createAt = 1,000 and now = 86,401,000, the difference is exactly
        // 86,400,000, so the method returns true. An id that is not in the cache returns false.
        return createAt != null && nowMillis - createAt >= ONE_DAY_MILLIS;
    }

    private void ensureInitialized() {
        if (initialized) {
            return;
        }
        synchronized (lock) {
            // Checked again under the lock, because another thread may have finished loading while
            // this one was waiting.
            if (initialized) {
                return;
            }
            loadFromSpLocked();
            initialized = true;
        }
    }

    private void loadFromSpLocked() {
        try {
            String json = SPUtil.getString(EnjoyApplication.getAppInstance(), SP_KEY_STRIPE_ORDER_CACHE, null);
            if (TextUtils.isEmpty(json)) {
                return;
            }
            StripeOrderCacheData cacheData = gson.fromJson(json, StripeOrderCacheData.class);
            if (cacheData == null || cacheData.orders == null || cacheData.orders.isEmpty()) {
                return;
            }
            for (StripeOrderRecord record : cacheData.orders) {
                // Records with a null id or a non-positive time are dropped, so a partly bad list
                // still loads its valid entries.
                if (record != null && record.orderId != null && record.createdAt > 0) {
                    orderCreateTimeCache.put(record.orderId, record.createdAt);
                }
            }
        } catch (JsonSyntaxException e) {
            XLog.tag(TAG).e("loadFromSpLocked parse error", e);
            // 缓存损坏时立即清空，避免后续每次都重复解析异常。
            SPUtil.remove(EnjoyApplication.getAppInstance(), SP_KEY_STRIPE_ORDER_CACHE);
        } catch (Exception e) {
            // For other errors the stored value is kept, and the map holds whatever entries were
            // read before the failure.
            XLog.tag(TAG).e("loadFromSpLocked error", e);
        }
    }

    private void persistLocked() {
        try {
            StripeOrderCacheData cacheData = new StripeOrderCacheData();
            cacheData.orders = new ArrayList<>();
            // Rebuilds the full list from the map on every call, so each write replaces the stored
            // value completely instead of applying a change.
            for (Long orderId : orderCreateTimeCache.keySet()) {
                Long createdAt = orderCreateTimeCache.get(orderId);
                if (orderId == null || createdAt == null || createdAt <= 0) {
                    continue;
                }
                cacheData.orders.add(new StripeOrderRecord(orderId, createdAt));
            }

            if (cacheData.orders.isEmpty()) {
                // When nothing is left, the key is deleted, and the next load returns early at the
                // empty-string check.
                SPUtil.remove(EnjoyApplication.getAppInstance(), SP_KEY_STRIPE_ORDER_CACHE);
            } else {
                // 落盘：保证进程重启后缓存可恢复。
                SPUtil.put(EnjoyApplication.getAppInstance(), SP_KEY_STRIPE_ORDER_CACHE, gson.toJson(cacheData));
            }
        } catch (Exception e) {
            XLog.tag(TAG).e("persistLocked error", e);
        }
    }

    // 缓存中的单条订单记录。
    private static class StripeOrderRecord {
        Long orderId;
        /**
         * A primitive field: a record whose JSON lacks this field reads back as 0 and is then
         * skipped on load.
         */
        long createdAt;

        StripeOrderRecord(Long orderId, long createdAt) {
            this.orderId = orderId;
            this.createdAt = createdAt;
        }
    }

    // SP 落盘对象，承载完整订单缓存列表。
    private static class StripeOrderCacheData {
        List<StripeOrderRecord> orders;
    }
}
