/*
 * Uploads the logged-in user's Adjust attribution to the server once per distinct fingerprint.
 * Data enters through requestCurrentAttribution, which asks the SDK and passes the answer on, or
 * directly through onAttributionReceived, which drops empty data and hands off to syncAttribution.
 * syncAttribution needs a user id, then passes three dedup layers: one in-memory key, a per-user
 * preferences entry, and a set of keys whose upload is in flight. A successful response writes
 * both dedup stores. An error only frees the in-flight key, so a later call can retry.
 */
package ai.enjoy.business.adjust;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.activity.AdjustAttributionReportReqVO;
import ai.enjoy.net.api.activity.AdjustAttributionReportRespVO;
import ai.enjoy.net.api.activity.AnalysisApiService;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.utils.CommonSPUtil;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionReadListener;
import com.elvishew.xlog.XLog;

import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Adjust 归因上传管理器
 *
 * 作用：
 * 1. 主动读取 Adjust 当前归因
 * 2. 在 Adjust SDK 回调归因时统一处理上传逻辑
 * 3. 对相同归因内容进行去重，减少重复上传
 */
public class AdjustAttributionSyncManager {

    private static final String TAG = "AdjustAttributionSyncManager";

    /**
     * Suffixed with the cache identity. For example, user 42 reads and writes
     * "adjust_attr_last_fingerprint_user_42", so each user keeps a separate last uploaded
     * fingerprint.
     */
    private static final String KEY_LAST_FINGERPRINT_PREFIX = "adjust_attr_last_fingerprint_";

    /**
     * Single monitor for both lastHandledFingerprint and runningRequestKeys. Preferences reads and
     * writes happen outside it.
     */
    private final Object lock = new Object();

    /**
     * 当前进程内最近一次成功处理的归因指纹
     * 仅保存在内存中，应用重启后置空
     */
    private String lastHandledFingerprint;

    /**
     * 正在发送中的归因请求键，避免同一条归因并发重复发起上传
     */
    private final Set<String> runningRequestKeys = new HashSet<>();

    private AdjustAttributionSyncManager() {
    }

    /**
     * The JVM initializes Holder once, on the first getInstance call, so the singleton is created
     * lazily without explicit locking.
     */
    private static class Holder {
        private static final AdjustAttributionSyncManager INSTANCE =
                new AdjustAttributionSyncManager();
    }

    public static AdjustAttributionSyncManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 主动向 Adjust 查询当前归因
     *
     * 读到之后会继续走“是否已登录 / 是否已上传 / 是否去重 / 是否上传服务端”流程
     */
    public void requestCurrentAttribution() {
        // The result arrives asynchronously in the listener. The source label "getAttribution"
        // tags every later log line for this read.
        Adjust.getAttribution(new OnAttributionReadListener() {
            @Override
            public void onAttributionRead(AdjustAttribution attribution) {
                XLog.tag(TAG).d("onAttributionRead: %s", attribution == null ? "null" : attribution.toString());
                onAttributionReceived(attribution, "getAttribution");
            }
        });
    }

    /**
     * Adjust 归因处理入口
     */
    public void onAttributionReceived(@Nullable AdjustAttribution attribution, String source) {
        // A null attribution, or one with all six fingerprint fields empty, stops here without
        // touching login state or either cache.
        AdjustAttributionInfo info = AdjustAttributionInfo.from(attribution);
        if (info == null) {
            XLog.tag(TAG).d("skip sync from %s, attribution is null", source);
            return;
        }

        if (!info.hasMeaningfulData()) {
            XLog.tag(TAG).d("skip sync from %s, attribution has no meaningful data", source);
            return;
        }

        syncAttribution(info, source);
    }

    private void syncAttribution(@NonNull AdjustAttributionInfo info, String source) {
        Context context = EnjoyApplication.getAppInstance().getApplicationContext();

        LoginManager loginManager = LoginManager.getInstance(context);
        // 以用户维度为准，未登录时不发送，也不写入去重缓存。
        if (!loginManager.isLoggedIn()) {
            XLog.tag(TAG).d("skip sync from %s, user is not logged in", source);
            return;
        }

        // Null when the login manager has no user id. The upload is then skipped even though
        // isLoggedIn returned true.
        String cacheIdentity = cacheIdentity(loginManager);
        if (TextUtils.isEmpty(cacheIdentity)) {
            XLog.tag(TAG).w("skip sync from %s, cache identity is empty", source);
            return;
        }

        String fingerprint = info.buildFingerprint();

        // Checked before the per-user cache so repeats avoid reading preferences. It holds one
        // fingerprint for the process, prefixed with cacheIdentity.
        if (shouldSkipByInMemoryDedup(cacheIdentity + ":" + fingerprint)) {
            XLog.tag(TAG).d("skip sync from %s, same fingerprint already handled in memory: %s", source, fingerprint);
            return;
        }

        // On a preferences hit, the key is copied into memory, so the next identical call stops at
        // the cheaper check above.
        if (shouldSkipByCache(context, cacheIdentity, fingerprint)) {
            XLog.tag(TAG).d("skip sync from %s, fingerprint unchanged in local cache: %s", source, fingerprint);
            markHandledInMemory(cacheIdentity + ":" + fingerprint);
            return;
        }

        // Same identity-prefixed key as the in-memory check. If a second call arrives before the
        // first upload answers, markRequestRunning rejects it.
        String runningRequestKey = cacheIdentity + ":" + fingerprint;
        if (!markRequestRunning(runningRequestKey)) {
            XLog.tag(TAG).d("skip sync from %s, same attribution request is running: %s", source, fingerprint);
            return;
        }

        XLog.tag(TAG).d("prepare sync from %s, fingerprint=%s", source, fingerprint);

        // Only campaign, network, tracker token and tracker name are sent. A new fingerprint
        // caused by ad group, creative or click label alone therefore resends an identical
        // payload.
        AdjustAttributionReportReqVO vo = new AdjustAttributionReportReqVO();
        vo.setCampaign(info.getCampaign());
        vo.setNetwork(info.getNetwork());
        vo.setTrackerToken(info.getTrackerToken());
        vo.setTrackerName(info.getTrackerName());

        reportToServer(vo, new DataCallback<AdjustAttributionReportRespVO>() {
            @Override
            public void onSuccess(AdjustAttributionReportRespVO respVo) {
                try {
                    // Both dedup stores are written only after the server accepts the upload, so
                    // after a failure the same attribution is tried again later. The finally block
                    // frees the in-flight key even if writing preferences throws.
                    saveCache(context, cacheIdentity, fingerprint);
                    markHandledInMemory(cacheIdentity + ":" + fingerprint);
                    XLog.tag(TAG).d("sync attribution success from %s, fingerprint=%s", source, fingerprint);
                } finally {
                    clearRequestRunning(runningRequestKey);
                }
            }

            @Override
            public void onError(int errorCode, String reason) {
                // Nothing is cached on error; only the in-flight key is released.
                try {
                    XLog.tag(TAG).w("sync attribution failed from %s, reason=%s, fingerprint=%s", source, reason, fingerprint);
                } finally {
                    clearRequestRunning(runningRequestKey);
                }
            }
        });
    }

    private void reportToServer(
            @NonNull AdjustAttributionReportReqVO vo,
            DataCallback<AdjustAttributionReportRespVO> callback) {
        XLog.tag(TAG).d(
                "reportToServer stub, trackerToken=%s, network=%s, campaign=%s",
                vo.getTrackerToken(),
                vo.getNetwork(),
                vo.getCampaign()
        );
        // The call is enqueued asynchronously, so syncAttribution returns before the server
        // answers. The DataCallback is passed to CommonCallback's constructor, and onResponseDo
        // forwards the parsed body to its onSuccess.
        AnalysisApiService service = RetrofitAPIManager.getInstance().provideClientApi(AnalysisApiService.class);
        Call<BaseResponse<AdjustAttributionReportRespVO>> call = service.adjustAttributionReport(vo);

        call.enqueue(new CommonCallback<BaseResponse<AdjustAttributionReportRespVO>,AdjustAttributionReportRespVO>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<AdjustAttributionReportRespVO>> call, Response<BaseResponse<AdjustAttributionReportRespVO>> response, AdjustAttributionReportRespVO respVo) {
                callback.onSuccess(respVo);
            }
        });

    }

    /**
     * 内存中避免重复处理相同归因
     */
    private boolean shouldSkipByInMemoryDedup(String fingerprint) {
        // Compares against the single stored key. Alternating between two users or two
        // attributions therefore always misses here and falls through to the preferences lookup.
        synchronized (lock) {
            return fingerprint.equals(lastHandledFingerprint);
        }
    }

    private void markHandledInMemory(String fingerprint) {
        synchronized (lock) {
            this.lastHandledFingerprint = fingerprint;
        }
    }

    /**
     * 本地缓存用于去重，避免 app 重启后重复上传同一份归因
     */
    private boolean shouldSkipByCache(Context context, String cacheIdentity, String fingerprint) {
        // Stores the bare fingerprint without the identity prefix, because the key name already
        // carries the identity. A missing entry reads as null, which never equals a fingerprint.
        String lastUploadedFingerprint = CommonSPUtil.getString(
                context,
                KEY_LAST_FINGERPRINT_PREFIX + cacheIdentity,
                null
        );
        return fingerprint.equals(lastUploadedFingerprint);
    }

    private void saveCache(Context context, String cacheIdentity, String fingerprint) {
        CommonSPUtil.put(context, KEY_LAST_FINGERPRINT_PREFIX + cacheIdentity, fingerprint);
    }

    /**
     * The check and the insert happen under one lock, so of two concurrent callers with the same
     * key exactly one gets true.
     */
    private boolean markRequestRunning(String requestKey) {
        synchronized (lock) {
            if (runningRequestKeys.contains(requestKey)) {
                return false;
            }
            runningRequestKeys.add(requestKey);
            return true;
        }
    }

    private void clearRequestRunning(String requestKey) {
        synchronized (lock) {
            runningRequestKeys.remove(requestKey);
        }
    }

    /**
     * Example: userId 42 gives "user_42"; a null id gives null.
     */
    private String cacheIdentity(@NonNull LoginManager loginManager) {
        Long userId = loginManager.getUserId();
        if (userId != null) {
            return "user_" + userId;
        }
        return null;
    }
}
