/*
 * Saves a snapshot of the last private chat the user opened from a place page, as Gson JSON under
 * one SPUtil key, and reopens that chat after a launcher-icon cold start. On save it requires a
 * non-normal target user, the cold-start A/B flag and an unpaid user, plus positive ids and a
 * location type. On restore it reloads and validates the snapshot, then posts a navigation task to
 * the main thread after RESTORE_DELAY_MS. It rechecks the user first because login may change
 * during the delay. Paid users have the snapshot cleared on both the save and restore paths. One
 * shared instance comes from the holder class.
 */
package ai.enjoy.splash.chatrestore;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.business.chat.privatechat.PrivateChatInfoProvider;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.mgr.ABTestManager;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.login.UserInfoVO;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.splash.SplashLaunchContext;
import ai.enjoy.utils.SPUtil;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;

import java.util.Collections;

/**
 * 启动图标冷启动恢复聊天处理器
 *
 * 负责:
 * 1. 保存用户从场所页进入聊天时的最后聊天快照
 * 2. 在冷启动后恢复用户最后一次聊天
 */
public class ChatRestoreHandler {

    private static final String TAG = "ChatRestoreHandler";

    /** 冷启动后延迟恢复聊天的时间 */
    private static final long RESTORE_DELAY_MS = 800;

    /** 冷启动恢复聊天上下文持久化 key */
    public static final String SP_KEY_LAST_CHAT_CONTEXT = "enjoy_last_chat_context_v1";

    /**
     * One Gson instance does both the encoding in saveSnapshot and the decoding in loadSnapshot,
     * so both sides use the same JSON format.
     */
    private final Gson gson = RetrofitAPIManager.getInstance().createGson();
    /**
     * Bound to the main looper, so the delayed restore runs on the UI thread whatever thread calls
     * tryRestoreLastChatIfNeeded.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The Holder class is initialized on the first call, so the single instance is created lazily
     * and only once.
     */
    public static ChatRestoreHandler getInstance() {
        return Holder.INSTANCE;
    }

    // ==================== 保存聊天快照 ====================

    /**
     * 在场所页发起非普通用户私聊时保存最后聊天快照
     *
     * @param placeInfoProvider 场所信息提供者
     * @param privateChatInfoProvider 私聊信息提供者
     */
    public void saveLastChatContextIfNeeded(PlaceInfoProvider placeInfoProvider,
                                            PrivateChatInfoProvider privateChatInfoProvider) {
        // Missing providers leave any existing snapshot untouched rather than clearing it.
        if (placeInfoProvider == null || privateChatInfoProvider == null) {
            return;
        }
        // 普通用户不保存
        if (UserTypeEnum.NORMAL.equals(privateChatInfoProvider.targetUserType())) {
            return;
        }
        // With the experiment off, nothing is written, but an older snapshot stays stored.
        if (!ABTestManager.getInstance().isColdStartEntryChat()) {
            return;
        }
        // A paid user gets the stored snapshot removed, so a chat saved before payment is never
        // restored.
        if (isUserPaid()) {
            clearLastChatContext();
            return;
        }

        Long companionUserId = privateChatInfoProvider.targetUserId();
        Long userLocationId = placeInfoProvider.getUserLocationId();
        LocationTypeEnum locationType = placeInfoProvider.getLocationType();
        // These checks match isSnapshotFieldsValid, so a saved snapshot always passes the field
        // checks on restore.
        if (companionUserId == null || companionUserId <= 0
                || userLocationId == null || userLocationId <= 0
                || locationType == null) {
            return;
        }

        ChatRestoreSnapshot snapshot = new ChatRestoreSnapshot();
        // Stored as the enum constant name and read back with valueOf, so renaming a constant
        // makes older snapshots fail to navigate.
        snapshot.setLocationType(locationType.name());
        snapshot.setUserLocationId(userLocationId);
        snapshot.setCompanionUserId(companionUserId);
        Long locationId = placeInfoProvider.getLocationId();
        // locationId is optional; when absent it stays null and is passed on as null when
        // launching the place.
        if (locationId != null && locationId > 0) {
            snapshot.setLocationId(locationId);
        }
        Long userId = LoginManager.getInstance().getUserId();
        // Without a logged-in id, userId stays null and the restore-side ownership check is
        // skipped.
        if (userId != null) {
            snapshot.setUserId(String.valueOf(userId));
        }
        // Stored in seconds, for example 12345678 ms becomes 12345.
        snapshot.setSaveTime(System.currentTimeMillis() / 1000);

        // One key holds one snapshot, so each save replaces the previous one.
        saveSnapshot(snapshot);
        XLog.tag(TAG).d("saveLastChatContextIfNeeded: companionUserId=%d, locationType=%s",
                companionUserId, locationType.name());
    }

    /**
     * 清除最后聊天快照
     */
    public void clearLastChatContext() {
        SPUtil.remove(EnjoyApplication.getAppInstance(), SP_KEY_LAST_CHAT_CONTEXT);
    }

    // ==================== 冷启动恢复聊天 ====================

    /**
     * 在冷启动首页加载完成后尝试恢复最后一次聊天
     *
     * @param homeActivity 首页 Activity
     * @param launchContext 冷启动上下文
     * @return true 表示已调度恢复聊天任务(异步), false 表示跳过
     */
    public boolean tryRestoreLastChatIfNeeded(Activity homeActivity, SplashLaunchContext launchContext) {
        // 仅启动图标冷启动触发
        if (launchContext != null && !launchContext.isLauncherIconColdStart()) {
            // A null launchContext does not block the restore; only a context that reports a
            // non-launcher start does.
            return false;
        }

        ChatRestoreSnapshot resolved = resolveRestorableSnapshot();
        if (resolved == null) {
            return false;
        }

        // 延迟执行，等首页加载完成
        mainHandler.postDelayed(() -> {
            // If the home activity has finished during the delay, the foreground activity from the
            // lifecycle manager is used instead.
            Activity activity = homeActivity;
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
            }
            if (activity == null) {
                return;
            }

            // 登录状态可能在延迟期间变化，重新检查
            if (!isRestoreAllowedForCurrentUser()) {
                return;
            }

            // The stored snapshot is not removed here, so it stays in place after navigation.
            navigateToRestoredChat(activity, resolved);
        }, RESTORE_DELAY_MS);

        XLog.tag(TAG).i("tryRestoreLastChatIfNeeded: scheduled restore, companionUserId=%s",
                resolved.getCompanionUserId());
        // True only means the task was posted; the delayed checks can still skip navigation.
        return true;
    }

    /**
     * 跳转到恢复的聊天页面
     */
    private void navigateToRestoredChat(Activity activity, ChatRestoreSnapshot snapshot) {
        LocationTypeEnum locationTypeEnum;
        try {
            // valueOf throws for an unknown or null name; either case is caught, logged and skips
            // navigation.
            locationTypeEnum = LocationTypeEnum.valueOf(snapshot.getLocationType());
        } catch (Exception e) {
            XLog.tag(TAG).e("navigateToRestoredChat: invalid locationType=%s", snapshot.getLocationType());
            return;
        }

        // A location type that maps to UNKNOWN has no page to open, so the restore stops.
        PlaceTypeEnum placeTypeEnum = PlaceTypeEnum.fromServerType(locationTypeEnum);
        if (placeTypeEnum == PlaceTypeEnum.UNKNOWN) {
            XLog.tag(TAG).w("navigateToRestoredChat: unknown placeType for %s", locationTypeEnum.name());
            return;
        }

        Long companionUserId = snapshot.getCompanionUserId();
        // The companion is passed as a one-element list next to the place and user-location ids.
        RouterNav.launchPlaceActivity(activity, placeTypeEnum,
                snapshot.getLocationId(), snapshot.getUserLocationId(),
                null, Collections.singletonList(companionUserId), null);
        XLog.tag(TAG).i("navigateToRestoredChat: placeType=%s, companionUserId=%d",
                placeTypeEnum.name(), companionUserId);
    }

    // ==================== 恢复条件检查 ====================

    private ChatRestoreSnapshot resolveRestorableSnapshot() {
        // The user check runs before loading, and for a paid user it also clears the snapshot.
        if (!isRestoreAllowedForCurrentUser()) {
            return null;
        }
        ChatRestoreSnapshot snapshot = loadSnapshot();
        if (!isSnapshotFieldsValid(snapshot)) {
            return null;
        }
        return snapshot;
    }

    /**
     * 检查当前用户是否允许恢复聊天
     */
    private boolean isRestoreAllowedForCurrentUser() {
        UserInfoVO currentUser = LoginManager.getInstance().getUserInfo();
        // 未登录
        if (currentUser == null) {
            return false;
        }
        // 未完成教程
        if (!Boolean.TRUE.equals(currentUser.getTutorialCompleted())) {
            return false;
        }
        // 已付费用户
        if (isUserPaid()) {
            clearLastChatContext();
            return false;
        }

        return true;
    }

    /**
     * 检查快照字段是否有效
     */
    private boolean isSnapshotFieldsValid(ChatRestoreSnapshot snapshot) {
        if (snapshot == null) {
            return false;
        }
        if (TextUtils.isEmpty(snapshot.getLocationType())) {
            return false;
        }
        if (snapshot.getCompanionUserId() == null || snapshot.getCompanionUserId() <= 0L) {
            return false;
        }
        if (snapshot.getUserLocationId() == null || snapshot.getUserLocationId() <= 0L) {
            return false;
        }

        Long currentUserId = LoginManager.getInstance().getUserId();
        String savedUserId = snapshot.getUserId();
        // A mismatch rejects the snapshot only when both ids are present; for example, current 42
        // with saved "7" fails, while an empty saved id passes.
        if (currentUserId != null && !TextUtils.isEmpty(savedUserId) &&
                !String.valueOf(currentUserId).equals(savedUserId)) {
            return false;
        }

        return true;
    }

    private boolean isUserPaid() {
        UserInfoVO currentUser = LoginManager.getInstance().getUserInfo();
        // A null hasPaid value counts as unpaid.
        return currentUser != null && Boolean.TRUE.equals(currentUser.getHasPaid());
    }

    // ==================== 持久化 ====================

    private ChatRestoreSnapshot loadSnapshot() {
        // A missing key yields the empty default, which maps to null.
        String json = SPUtil.getString(EnjoyApplication.getAppInstance(), SP_KEY_LAST_CHAT_CONTEXT, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Malformed JSON is logged and treated as no snapshot.
            return gson.fromJson(json, ChatRestoreSnapshot.class);
        } catch (Exception e) {
            XLog.tag(TAG).e("loadSnapshot: decode failed", e);
            return null;
        }
    }

    private void saveSnapshot(ChatRestoreSnapshot snapshot) {
        try {
            String json = gson.toJson(snapshot);
            // If encoding fails, the error is logged and the previously stored value is kept.
            SPUtil.put(EnjoyApplication.getAppInstance(), SP_KEY_LAST_CHAT_CONTEXT, json);
        } catch (Exception e) {
            XLog.tag(TAG).e("saveSnapshot: encode failed", e);
        }
    }

    // ==================== 单例 ====================

    private static class Holder {
        private static final ChatRestoreHandler INSTANCE = new ChatRestoreHandler();
    }
}
