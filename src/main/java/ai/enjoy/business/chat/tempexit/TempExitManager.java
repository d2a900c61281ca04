package ai.enjoy.business.chat.tempexit;

import ai.enjoy.business.chat.privatechat.PrivateChatInfoProvider;
import ai.enjoy.business.chat.widget.reality.invite.RealityInviteOverlayManager;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.notification.NotificationSocialAction;
import ai.enjoy.business.status.LiveInfoUpdater;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.net.api.user.UpdateOnlineInfoVO;
import ai.enjoy.net.api.user.UserChattingErrorStatusEnum;
import ai.enjoy.utils.CommonUtil;
import ai.enjoy.utils.ThreadUtil;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvishew.xlog.XLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 暂离浮球管理器（单例）。
 * <p>
 * 统一管理暂离会话列表、浮球显隐、位置和红点。
 */
public class TempExitManager {

    private static final String TAG = "TempExitManager";
    /**
     * This is the countdown used when a notice carries no positive duration.
     */
    private static final long DEFAULT_PEER_MINUTE_LEAVE_SEC = 60L;

    private static final class PeerMinuteLeaveState {
        final long groupId;
        final long senderId;
        final String senderName;
        final long acceptUserId;
        long remainingSec;

        PeerMinuteLeaveState(long groupId, long senderId, String senderName, long acceptUserId, long remainingSec) {
            this.groupId = groupId;
            this.senderId = senderId;
            this.senderName = senderName;
            this.acceptUserId = acceptUserId;
            this.remainingSec = remainingSec;
        }
    }

    /**
     * The tag is stored as a boxed Integer, and findPopView looks it up through findViewWithTag,
     * so at most one pop view per content view is expected.
     */
    private static final int VIEW_TAG = 5200;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Sessions are kept in insertion order, with at most 8 entries and one per companion. They are
     * mutated only on the main thread.
     */
    private final List<TempExitChatSession> sessions = new ArrayList<>();
    private final Map<String, Boolean> reddotStates = new HashMap<>();
    private PeerMinuteLeaveState peerMinuteLeaveState;
    private Runnable peerMinuteLeaveTimerRunnable;

    private TempExitActionHandler actionHandler;
    private WeakReference<Activity> currentActivityRef;
    /**
     * 暂离浮球是否处于 App 内移除状态。
     * <p>
     * true 时禁止 pop 悬浮本身，但会话列表继续维护，恢复场景再按当前 Activity 白名单重新附着。
     */
    private volatile boolean popViewSuppressed;
    private boolean isInitialized;
    private ActivityLifecycleManager.ActivityLifecycleListener lifecycleListener;

    /**
     * 每次移除、添加、隐藏或清空浮球会话时递增，用于让过期的飞出动画 endAction 变成 no-op。
     * 避免「飞出未结束 → 又被添加/恢复」触发误 remove。
     */
    private int removeAnimationGeneration;

    private TempExitManager() {
    }

    private static class Holder {
        private static final TempExitManager INSTANCE = new TempExitManager();
    }

    public static TempExitManager getInstance() {
        return Holder.INSTANCE;
    }

    public void init() {
        if (isInitialized) {
            return;
        }

        lifecycleListener = new ActivityLifecycleManager.ActivityLifecycleListener() {
            @Override
            public void onActivityResumed(Activity activity) {
                // The reference is updated for every resumed activity, including pages where the
                // ball is not allowed.
                currentActivityRef = new WeakReference<>(activity);
                if (!TempExitPageVisibleResolver.canShow(activity)) {
                    removePopViewImmediately(activity);
                    return;
                }
                reattachPopViewOnResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Pages outside the allowed list already had the ball removed on resume.
                if (!TempExitPageVisibleResolver.canShow(activity)) {
                    return;
                }
                removePopViewImmediately(activity);
            }
        };

        ActivityLifecycleManager.getInstance().registerListener(lifecycleListener);
        isInitialized = true;
        XLog.tag(TAG).d("TempExitManager initialized");
    }

    public void setActionHandler(TempExitActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    /**
     * This returns a copy, so callers cannot change the internal list.
     */
    public List<TempExitChatSession> getSessions() {
        return new ArrayList<>(sessions);
    }

    public boolean hasTempExitSessions() {
        return !sessions.isEmpty();
    }

    /**
     * The scan runs from newest to oldest, so the most recently recorded session with a group id
     * wins. It returns null when there is none.
     */
    public Long resolveHeartbeatGroupId() {
        for (int i = sessions.size() - 1; i >= 0; i--) {
            Long groupId = sessions.get(i).getGroupId();
            if (groupId != null) {
                return groupId;
            }
        }
        return null;
    }

    public void recordTempExit(TempExitChatSession session) {
        runOnMain(() -> recordTempExitOnMain(session));
    }

    public void recordTempExit(PrivateChatInfoProvider provider, PlaceInfoProvider placeProvider) {
        // When no session can be built from the providers, nothing is recorded.
        TempExitChatSession session = TempExitChatSession.from(provider, placeProvider);
        if (session == null) {
            return;
        }
        recordTempExit(session);
    }

    /**
     * Off the main thread this blocks until the main-thread removal runs. If the wait is
     * interrupted, the flag is restored and false may be returned even though the posted removal
     * still runs later.
     */
    public boolean removeSession(Long companionUserId, Long groupId, boolean animated,
                                 TempExitEvictionReason reason) {
        if (ThreadUtil.isMainThread()) {
            return removeSessionOnMain(companionUserId, groupId, animated, reason);
        }
        AtomicBoolean result = new AtomicBoolean(false);
        CountDownLatch latch = new CountDownLatch(1);
        mainHandler.post(() -> {
            boolean removed = removeSessionOnMain(companionUserId, groupId, animated, reason);
            result.set(removed);
            latch.countDown();
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result.get();
    }

    /**
     * 隐藏浮球并标记为抑制状态，会话列表保持不变。
     */
    public void hidePopView() {
        runOnMain(this::hidePopViewOnMain);
    }

    /**
     * 解除抑制，并在当前页允许展示时重新附着浮球。
     */
    public void showPopViewIfNeeded() {
        runOnMain(() -> restorePopView(null));
    }

    /**
     * 解除抑制，并在指定 Activity 允许展示时重新附着浮球。
     */
    public void showPopViewIfNeeded(Activity activity) {
        runOnMain(() -> restorePopView(activity));
    }

    public boolean isPopViewSuppressed() {
        return popViewSuppressed;
    }

    /**
     * This always posts, even from the main thread, so the update runs after the current
     * main-thread task.
     */
    public void updateReddot(Long companionUserId, Long groupId, boolean hasUnread) {
        mainHandler.post(() -> updateReddotOnMain(companionUserId, groupId, hasUnread));
    }

    /**
     * 接收方为当前用户时，记录对方暂离提示状态并开始倒计时。
     */
    public void applyPeerMinuteLeave(NotificationSocialAction info) {
        runOnMain(() -> applyPeerMinuteLeaveOnMain(info));
    }

    public void clearPeerMinuteLeave(Long groupId, Long senderId) {
        runOnMain(() -> clearPeerMinuteLeaveOnMain(groupId, senderId));
    }

    public void clearPeerMinuteLeaveIfSender(Long senderId) {
        runOnMain(() -> {
            if (peerMinuteLeaveState != null && senderId != null
                    && peerMinuteLeaveState.senderId == senderId.longValue()) {
                clearPeerMinuteLeaveOnMain(peerMinuteLeaveState.groupId, senderId);
            }
        });
    }

    /**
     * This reads the state directly rather than on the main thread. It is true only while the
     * countdown has seconds left.
     */
    public boolean shouldShowTempLeaveTip(Long groupId, Long senderId, Long acceptUserId) {
        return peerMinuteLeaveState != null
                && groupId != null && senderId != null && acceptUserId != null
                && peerMinuteLeaveState.groupId == groupId.longValue()
                && peerMinuteLeaveState.senderId == senderId.longValue()
                && peerMinuteLeaveState.acceptUserId == acceptUserId.longValue()
                && peerMinuteLeaveState.remainingSec > 0;
    }

    public String resolveTempLeaveCompanionName(Long groupId, Long senderId, Long acceptUserId) {
        if (!shouldShowTempLeaveTip(groupId, senderId, acceptUserId)) {
            return null;
        }
        return peerMinuteLeaveState.senderName;
    }

    /**
     * 处理 updateOnlineInfo 返回的 errorStatus，用于暂离会话判死。
     */
    public void handleUpdateOnlineResult(UpdateOnlineInfoVO vo) {
        mainHandler.post(() -> handleUpdateOnlineResultOnMain(vo));
    }

    /**
     * 清除全部暂离会话、红点与浮球，并重置 popViewSuppressed。
     */
    public void clearAllTempExitData() {
        runOnMain(this::clearAllTempExitDataOnMain);
    }

    /**
     * vo must be non-null. A null inviting flag counts as not inviting. With a null group id no
     * session matches, but the chatting state is still reset.
     */
    private void handleUpdateOnlineResultOnMain(UpdateOnlineInfoVO vo) {
        // 状态异常且当前不在邀请中时，移除对应群的暂离会话并重置在聊状态。
        if (UserChattingErrorStatusEnum.CHATTING_WITHOUT_AUTOPILOT.equals(vo.getErrorStatus())
                && (LiveInfoUpdater.getInstance().getInviting() == null
                || !LiveInfoUpdater.getInstance().getInviting())) {
            Long groupId = vo.getGlobalStatus() == null ? null : vo.getGlobalStatus().getGroupId();
            removeSessionOnMain(null, groupId, true, TempExitEvictionReason.STATUS_ERROR);
            LiveInfoUpdater.getInstance().resetChatting();
        }
    }

    /**
     * The generation is bumped first so pending fly-out endActions cannot run against the cleared
     * state.
     */
    private void clearAllTempExitDataOnMain() {
        removeAnimationGeneration++;
        sessions.clear();
        reddotStates.clear();
        popViewSuppressed = false;
        clearPeerMinuteLeaveOnMain(null, null);
        Activity current = getCurrentActivity();
        if (current != null) {
            removePopViewImmediately(current);
        }
        WeakReference<Activity> ref = currentActivityRef;
        if (ref != null) {
            Activity refActivity = ref.get();
            if (refActivity != null && refActivity != current) {
                removePopViewImmediately(refActivity);
            }
        }
        XLog.tag(TAG).d("clearAllTempExitData: sessions and pop view cleared");
    }

    /* ============== internal main-thread ops ============== */

    private void recordTempExitOnMain(TempExitChatSession session) {
        removeAnimationGeneration++;
        // The replaced entry is dropped silently, without an eviction callback. Sessions therefore
        // hold at most one entry per companion.
        removeDuplicateSession(session.getCompanionUserId(), TempExitEvictionReason.REPLACED_BY_SAME_COMPANION,
                false);

        // 最多保留 8 个暂离会话，超出时淘汰最早离开的一个
        if (sessions.size() >= 8) {
            evictOldestSession();
        }

        sessions.add(session);
        // Recording a session lifts any suppression.
        popViewSuppressed = false;
        // A new session starts without a red dot.
        reddotStates.put(session.reddotKey(), false);

        Activity activity = getCurrentActivity();
        // The session stays recorded even when this page cannot show it. A later resume on an
        // allowed page attaches it.
        if (activity == null || activity.isFinishing()
                || !TempExitPageVisibleResolver.canShow(activity)) {
            return;
        }

        TempExitPopView popView = ensurePopView(activity);
        syncPopViewSessions(popView, true);
        popView.showWithAnimation();
    }

    private void evictOldestSession() {
        if (sessions.isEmpty()) {
            return;
        }
        TempExitChatSession oldest = findOldestSession();
        sessions.remove(oldest);
        reddotStates.remove(oldest.reddotKey());
        notifyEvicted(oldest, TempExitEvictionReason.CAPACITY_LIMIT);
    }

    /**
     * The caller must ensure sessions is non-empty. The smallest leaveTimestamp wins, and with
     * strict < ties keep the earliest entry in the list.
     */
    private TempExitChatSession findOldestSession() {
        TempExitChatSession oldest = sessions.get(0);
        for (TempExitChatSession session : sessions) {
            if (session.getLeaveTimestamp() < oldest.getLeaveTimestamp()) {
                oldest = session;
            }
        }
        return oldest;
    }

    /**
     * Only the first match is removed. This relies on sessions holding at most one entry per
     * companion.
     */
    private void removeDuplicateSession(long companionUserId, TempExitEvictionReason reason,
                                        boolean animateNewSession) {
        Iterator<TempExitChatSession> it = sessions.iterator();
        while (it.hasNext()) {
            TempExitChatSession session = it.next();
            if (session.getCompanionUserId().longValue() != companionUserId) {
                continue;
            }
            it.remove();
            reddotStates.remove(session.reddotKey());
            if (reason != TempExitEvictionReason.REPLACED_BY_SAME_COMPANION) {
                notifyEvicted(session, reason);
            }
            refreshPopView(animateNewSession);
            return;
        }
    }

    private boolean removeSessionOnMain(Long companionUserId, Long groupId, boolean animated,
                                        TempExitEvictionReason reason) {
        TempExitChatSession removed = null;
        Iterator<TempExitChatSession> it = sessions.iterator();
        while (it.hasNext()) {
            TempExitChatSession session = it.next();
            if (matchesSession(session, companionUserId, groupId)) {
                removed = session;
                it.remove();
                break;
            }
        }
        if (removed == null) {
            return false;
        }

        reddotStates.remove(removed.reddotKey());
        // The generation is captured after incrementing. Any later add, hide, clear or remove
        // changes it, so this animation's endAction becomes a no-op.
        final int generation = ++removeAnimationGeneration;

        // 用 removeAnimationGeneration 防止飞出动画期间又添加子项后执行过期的收尾。
        if (animated && !popViewSuppressed) {
            Activity activity = getCurrentActivity();
            TempExitPopView popView = activity != null ? findPopView(activity) : null;
            Long companionId = removed.getCompanionUserId();
            // The animated path needs an attached pop view and a positive companion id. Otherwise
            // the UI is finished at once.
            if (popView != null && companionId != null && companionId > 0) {
                popView.cancelCellAnimations();
                final TempExitPopView finalPopView = popView;
                popView.removeSessionAnimated(companionId, () -> {
                    if (generation != removeAnimationGeneration) {
                        return;
                    }
                    finishRemoveSessionUi(finalPopView);
                });
                // Removal listeners are notified before the fly-out animation ends.
                notifyRemovedIfNeeded(removed, reason);
                return true;
            }
        }
        finishRemoveSessionUi(null);
        notifyRemovedIfNeeded(removed, reason);
        return true;
    }

    /**
     * While suppressed, the view only stays GONE and is neither refreshed nor removed.
     */
    private void finishRemoveSessionUi(TempExitPopView popView) {
        if (popViewSuppressed) {
            Activity activity = getCurrentActivity();
            TempExitPopView effectivePopView = popView != null
                    ? popView
                    : (activity != null ? findPopView(activity) : null);
            if (effectivePopView != null) {
                effectivePopView.setVisibility(View.GONE);
            }
            return;
        }
        Activity activity = getCurrentActivity();
        TempExitPopView effectivePopView = popView != null
                ? popView
                : (activity != null ? findPopView(activity) : null);
        refreshPopView(false);
        // Removing the last session hides the ball with an animation instead of detaching it.
        if (sessions.isEmpty() && effectivePopView != null) {
            effectivePopView.hideWithAnimation();
        }
    }

    /**
     * When both ids are given, both must match. When one is given, only that one is compared. When
     * both are null, nothing matches.
     */
    private static boolean matchesSession(TempExitChatSession session, Long companionUserId, Long groupId) {
        if (companionUserId != null && groupId != null) {
            return CommonUtil.equalsNonNull(session.getCompanionUserId(), companionUserId)
                    && CommonUtil.equalsNonNull(session.getGroupId(), groupId);
        }
        if (companionUserId != null) {
            return CommonUtil.equalsNonNull(session.getCompanionUserId(), companionUserId);
        }
        if (groupId != null) {
            return CommonUtil.equalsNonNull(session.getGroupId(), groupId);
        }
        return false;
    }

    private void notifyRemovedIfNeeded(TempExitChatSession removed, TempExitEvictionReason reason) {
        if (reason == TempExitEvictionReason.CAPACITY_LIMIT
                || reason == TempExitEvictionReason.STATUS_ERROR) {
            notifyEvicted(removed, reason);
        }
    }

    /**
     * This only updates an already attached view and never creates one. It is a no-op while
     * suppressed.
     */
    private void refreshPopView(boolean animateNewSession) {
        if (popViewSuppressed) {
            return;
        }
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        TempExitPopView popView = findPopView(activity);
        if (popView == null) {
            return;
        }
        syncPopViewSessions(popView, animateNewSession);
        bringToFront(popView);
    }

    /**
     * The view stays attached but GONE, and sessions are kept, so restorePopView can bring it
     * back.
     */
    private void hidePopViewOnMain() {
        removeAnimationGeneration++;
        popViewSuppressed = true;
        Activity activity = getCurrentActivity();
        TempExitPopView popView = activity != null ? findPopView(activity) : null;
        if (popView != null) {
            popView.setVisibility(View.GONE);
        }
    }

    /**
     * A null activity falls back to getCurrentActivity().
     */
    private void restorePopView(Activity activity) {
        popViewSuppressed = false;
        attachPopViewToActivityIfNeeded(activity);
    }

    /**
     * Unlike an explicit restore, a resume leaves suppression in place.
     */
    private void reattachPopViewOnResume(Activity activity) {
        if (popViewSuppressed) {
            return;
        }
        attachPopViewToActivityIfNeeded(activity);
    }

    /**
     * 根据当前会话与 Activity 状态补齐浮球展示，供 resume、恢复等入口复用。
     */
    private void attachPopViewToActivityIfNeeded(Activity activity) {
        if (sessions.isEmpty()) {
            if (activity != null) {
                removePopViewImmediately(activity);
            } else {
                Activity current = getCurrentActivity();
                if (current != null) {
                    removePopViewImmediately(current);
                }
            }
            return;
        }
        if (activity == null) {
            activity = getCurrentActivity();
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!TempExitPageVisibleResolver.canShow(activity)) {
            removePopViewImmediately(activity);
            return;
        }
        attachPopViewIfNeeded(activity);
    }

    private void attachPopViewIfNeeded(Activity activity) {
        if (sessions.isEmpty() || popViewSuppressed) {
            removePopViewImmediately(activity);
            return;
        }
        TempExitPopView popView = ensurePopView(activity);
        syncPopViewSessions(popView, false);
        // Reattaching skips the entry animation that recordTempExitOnMain uses.
        popView.showImmediately();
    }

    /**
     * This only applies when the current user is the accept user. A new notice replaces any
     * earlier state, since only one is tracked.
     */
    private void applyPeerMinuteLeaveOnMain(NotificationSocialAction info) {
        Long groupId = info.getGroupId();
        Long senderId = info.getSenderId();
        Long acceptUserId = parseAcceptUserId(info.getAcceptId());
        Long currentUserId = LoginManager.getInstance().getUserId();
        if (groupId == null || senderId == null || acceptUserId == null || currentUserId == null) {
            return;
        }
        if (!currentUserId.equals(acceptUserId)) {
            return;
        }
        // A null or non-positive tempLeaveSec falls back to 60 s. For example, 0 becomes 60 and 45
        // stays 45.
        long tempLeaveSec = info.getTempLeaveSec() != null && info.getTempLeaveSec() > 0
                ? info.getTempLeaveSec()
                : DEFAULT_PEER_MINUTE_LEAVE_SEC;
        peerMinuteLeaveState = new PeerMinuteLeaveState(groupId, senderId, info.getSenderName(),
                acceptUserId, tempLeaveSec);
        schedulePeerMinuteLeaveTimer();
    }

    private void clearPeerMinuteLeaveOnMain(Long groupId, Long senderId) {
        if (peerMinuteLeaveState == null) {
            return;
        }
        if (groupId != null && senderId != null
                && (peerMinuteLeaveState.groupId != groupId
                || peerMinuteLeaveState.senderId != senderId)) {
            return;
        }
        // A null groupId or senderId clears the state unconditionally. When both are given, a
        // mismatch leaves the current state in place.
        peerMinuteLeaveState = null;
        cancelPeerMinuteLeaveTimer();
    }

    /**
     * The timer ticks once per second. With the default 60, the state is cleared on the 60th tick,
     * about 60 s after it is applied. Rescheduling cancels any earlier timer first.
     */
    private void schedulePeerMinuteLeaveTimer() {
        cancelPeerMinuteLeaveTimer();
        // The tick reads the field at run time. It must return right after clearing, because
        // clearing nulls peerMinuteLeaveTimerRunnable and re-posting it would fail.
        peerMinuteLeaveTimerRunnable = () -> {
            if (peerMinuteLeaveState == null) {
                return;
            }
            peerMinuteLeaveState.remainingSec--;
            if (peerMinuteLeaveState.remainingSec <= 0) {
                clearPeerMinuteLeaveOnMain(peerMinuteLeaveState.groupId, peerMinuteLeaveState.senderId);
                return;
            }
            mainHandler.postDelayed(peerMinuteLeaveTimerRunnable, 1000L);
        };
        mainHandler.postDelayed(peerMinuteLeaveTimerRunnable, 1000L);
    }

    private void cancelPeerMinuteLeaveTimer() {
        if (peerMinuteLeaveTimerRunnable != null) {
            mainHandler.removeCallbacks(peerMinuteLeaveTimerRunnable);
            peerMinuteLeaveTimerRunnable = null;
        }
    }

    /**
     * A null, empty or non-numeric id yields null, which makes applyPeerMinuteLeaveOnMain ignore
     * the notice.
     */
    private static Long parseAcceptUserId(String acceptId) {
        if (acceptId == null || acceptId.isEmpty()) {
            return null;
        }
        try {
            return Long.parseLong(acceptId);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * A null groupId clears every red dot. Otherwise the key is companionUserId_groupId, for
     * example 12_34, or null_34 when the companion id is null.
     */
    private void updateReddotOnMain(Long companionUserId, Long groupId, boolean hasUnread) {
        if (groupId == null) {
            reddotStates.clear();
        } else {
            String key = companionUserId + "_" + groupId;
            if (hasUnread) {
                reddotStates.put(key, true);
            } else {
                reddotStates.remove(key);
            }
        }
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        TempExitPopView popView = findPopView(activity);
        if (popView != null) {
            popView.applyReddotStates(reddotStates);
        }
    }

    /* ============== pop view management ============== */

    private void syncPopViewSessions(TempExitPopView popView, boolean animateNewSession) {
        popView.setSessions(sessions, animateNewSession, reddotStates);
    }

    /**
     * An existing view is reused and re-laid out. A new one is pinned top|end, with its height
     * sized for the current session count.
     */
    private TempExitPopView ensurePopView(Activity activity) {
        TempExitPopView popView = findPopView(activity);
        if (popView != null) {
            bringToFront(popView);
            return popView;
        }

        ViewGroup content = getContentView(activity);
        popView = new TempExitPopView(activity);
        popView.setTag(VIEW_TAG);
        popView.setCallback(new TempExitPopView.Callback() {
            @Override
            public void onSessionReturnClick(TempExitChatSession session) {
                if (actionHandler != null) {
                    actionHandler.onSessionReturnClick(session);
                }
            }

            @Override
            public void onSessionCloseClick(TempExitChatSession session) {
                if (actionHandler != null) {
                    actionHandler.onSessionCloseClick(session);
                }
            }
        });

        int w = TempExitPopView.resolveWidthPx(activity);
        int h = TempExitPopView.resolveHeightPx(activity, sessions.size());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
        lp.gravity = Gravity.TOP | Gravity.END;
        lp.topMargin = TempExitPopView.resolveTopMarginPx(activity);
        lp.rightMargin = TempExitPopView.resolveRightMarginPx(activity);

        content.addView(popView, lp);
        return popView;
    }

    private void removePopViewImmediately(Activity activity) {
        if (activity == null) {
            return;
        }
        TempExitPopView popView = findPopView(activity);
        if (popView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) popView.getParent();
        if (parent != null) {
            parent.removeView(popView);
        }
    }

    /**
     * A finishing activity yields null, so views on finishing activities are never touched.
     */
    private TempExitPopView findPopView(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        ViewGroup content = getContentView(activity);
        View view = content.findViewWithTag(VIEW_TAG);
        if (view instanceof TempExitPopView) {
            return (TempExitPopView) view;
        }
        return null;
    }

    private ViewGroup getContentView(Activity activity) {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        return root.findViewById(android.R.id.content);
    }

    /**
     * Raising the view also recomputes its size, because height depends on the session count. The
     * invite overlay is raised afterwards so it stays above the ball.
     */
    private void bringToFront(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.bringChildToFront(view);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
                flp.width = TempExitPopView.resolveWidthPx(view.getContext());
                flp.height = TempExitPopView.resolveHeightPx(view.getContext(), sessions.size());
                flp.topMargin = TempExitPopView.resolveTopMarginPx(view.getContext());
                flp.rightMargin = TempExitPopView.resolveRightMarginPx(view.getContext());
                view.setLayoutParams(flp);
            }
        }
        Activity activity = (view.getContext() instanceof Activity)
                ? (Activity) view.getContext()
                : getCurrentActivity();
        RealityInviteOverlayManager.getInstance().bringOverlayToFrontIfShowing(activity);
    }

    /**
     * This falls back to the lifecycle manager when the weak reference is unset or cleared.
     */
    private Activity getCurrentActivity() {
        if (currentActivityRef != null) {
            Activity activity = currentActivityRef.get();
            if (activity != null) {
                return activity;
            }
        }
        return ActivityLifecycleManager.getInstance().getCurrentActivity();
    }

    private void notifyEvicted(TempExitChatSession session, TempExitEvictionReason reason) {
        if (actionHandler != null) {
            actionHandler.onSessionEvicted(session, reason);
        }
    }

    private void runOnMain(Runnable action) {
        ThreadUtil.runOnMainThread(action);
    }
}
