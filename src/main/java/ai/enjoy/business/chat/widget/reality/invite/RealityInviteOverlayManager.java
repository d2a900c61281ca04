/*
 * Shows one invite card at a time as a sliding overlay on the current activity's decor view, and
 * queues later invites in FIFO order. Calls from any thread are moved to the main thread. There
 * showInviteOnMain makes a model current, starts a 30s timeout unless the invite is a live group,
 * attaches or reuses the tagged view and reports onShown. Button clicks, the timeout and
 * dismissCurrent all end in dismissCurrentOnMain, which clears the current model, slides the view
 * out and then shows the next queued invite. Lifecycle callbacks detach the view on pause and
 * re-attach the current invite, without animation, on resume.
 */
package ai.enjoy.business.chat.widget.reality.invite;

import ai.enjoy.business.chat.reality.invite.enums.RealityInviteAcceptCase;
import ai.enjoy.business.chat.reality.invite.enums.RealityInviteAutoCase;
import ai.enjoy.business.notification.NotificationSocialInvite;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ImmersiveUtil;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvishew.xlog.XLog;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * 接受邀请悬浮管理者（App 级，进程内单例，仅主线程交互）。
 * - 平台数据（isCurrentUserAutopilotOn / canShowOnActivity / resolveInChatType）通过 RealityInviteDataProvider 反向注入
 * - 业务回调（accept / reject / autopilot / onShown / onTimeout）通过 RealityInviteActionHandler 反向注入
 * - 文案通过 setTexts 注入，调用方负责处理多语言
 */
public class RealityInviteOverlayManager {

    private static final String TAG = "RealityInviteOverlay";

    /**
     * Timeout for non-live-group invites. A pause does not cancel it, so it keeps running while
     * the view is detached.
     */
    private static final long COUNTDOWN_DURATION_MS = 30_000L;
    /**
     * Shared by the slide-in and the slide-out, so a dismissal takes this long before the next
     * queued invite can appear.
     */
    private static final long ANIMATION_DURATION_MS = 400L;

    /** 悬浮 z 轴为 200dp */
    private static final float OVERLAY_ELEVATION_DP = 200f;

    /**
     * findViewWithTag compares tags with equals, so the first view in the decor tree carrying an
     * equal string is taken as the overlay.
     */
    private static final Object VIEW_TAG = "ai.enjoy.business.chat.widget.reality.RealityInviteAcceptView";

    // ==================== 单例 ====================

    private static class Holder {
        /**
         * The holder class is loaded on the first getInstance call, so JVM class initialization
         * creates the instance lazily and only once, without explicit locking.
         */
        private static final RealityInviteOverlayManager INSTANCE = new RealityInviteOverlayManager();
    }

    public static RealityInviteOverlayManager getInstance() {
        return Holder.INSTANCE;
    }

    private RealityInviteOverlayManager() {
        // 主线程 Handler：子线程调用时通过它切回主线程
        mainHandler = new Handler(Looper.getMainLooper());
    }

    // ==================== 内部状态（仅主线程访问） ====================

    private final Handler mainHandler;

    /**
     * Stops the lifecycle listener from being registered twice. Only uninit resets it.
     */
    private boolean isInitialized;
    private RealityInviteDataProvider provider;
    private RealityInviteActionHandler actionHandler;
    private ActivityLifecycleManager.ActivityLifecycleListener lifecycleListener;

    /**
     * Weak so that a destroyed activity can still be collected. It is set on every resume and
     * cleared when that same activity is destroyed.
     */
    private WeakReference<Activity> currentActivityRef;
    /**
     * Non-null from the moment an invite is made current until a dismissal starts. While it is
     * set, new invites go to the queue, even if no view is attached.
     */
    private RealityInviteMessageModel currentModel;
    /**
     * FIFO of invites waiting behind currentModel. Entries with the same groupId can pile up here;
     * they are pruned only when an invite of that group becomes current.
     */
    private final Deque<RealityInviteMessageModel> pendingQueue = new ArrayDeque<>();

    // 30s 倒计时
    private boolean countdownRunning;
    private long countdownStartElapsedMs;
    /**
     * A single Runnable instance, so removeCallbacks in cancelCountdown can find and remove the
     * posted timeout.
     */
    private final Runnable countdownTimeoutRunnable = this::onCountdownTimeout;

    // 文案默认值（英文兜底，可通过 setTexts 覆盖）
    private String textInvitingToChatAt = "is inviting you to chat at %1$s";
    private String textInvitingToGroupAt = "is inviting you to a group chat at %1$s";
    private String textInvitingToChat = "is inviting you to chat";
    private String textInvitingToGroup = "is inviting you to a group chat";
    private String textSendToAutopilot = "Send to Autopilot";
    private String textIgnore = "Ignore";
    private String textAddTo = "Add to";
    private String textJoin = "Join";

    // ==================== 初始化 / 反初始化 ====================

    /**
     * 初始化。
     * 注册 ActivityLifecycleListener；记录 provider 与 actionHandler；默认文案为最低兜底。
     *
     * @param application    android Application 上下文（实际未使用，预留）
     * @param provider       平台数据读取接口反向注入，为悬浮提供决策支撑
     * @param actionHandler  业务回调实现注入
     */
    @MainThread
    public synchronized void init(@NonNull Application application,
                                  @NonNull RealityInviteDataProvider provider,
                                  @NonNull RealityInviteActionHandler actionHandler) {
        if (isInitialized) {
            // 已初始化时仅替换 provider/handler（幂等）
            this.provider = provider;
            this.actionHandler = actionHandler;
            return;
        }
        this.provider = provider;
        this.actionHandler = actionHandler;
        this.lifecycleListener = new ActivityLifecycleManager.ActivityLifecycleListener() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Recorded first so that getCurrentActivity prefers the activity that has just
                // resumed.
                currentActivityRef = new WeakReference<>(activity);
                if (currentModel != null) {
                    RealityInviteDataProvider p = provider;
                    // With no provider the invite is re-shown without a check; attachAndShow
                    // repeats the canShowOnActivity check itself. animate is false, so returning
                    // to an activity shows the card in place instead of sliding it in again.
                    if (p == null || p.canShowOnActivity(activity)) {
                        attachAndShow(activity, currentModel, true, /* animate */ false);
                    }
                } else if (!pendingQueue.isEmpty()) {
                    // Only the head of the queue is started here. The rest wait for later
                    // dismissals, which advance the queue one invite at a time.
                    showInviteOnMain(pendingQueue.poll());
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Only the view is removed; currentModel and the countdown stay, so the next
                // resume re-attaches the same invite. If a slide-out is running, the cancel inside
                // detachImmediately fires its end callback, and that dismissal finishes at once.
                detachImmediately(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                detachImmediately(activity);
                // The reference is cleared only when it points at this activity, so destroying a
                // background activity does not lose the resumed one.
                Activity current = currentActivityRef != null ? currentActivityRef.get() : null;
                if (current == activity) {
                    currentActivityRef = null;
                }
            }
        };
        // isInitialized keeps this to one registration; uninit is the only place that unregisters
        // it.
        ActivityLifecycleManager.getInstance().registerListener(lifecycleListener);
        isInitialized = true;
    }

    /**
     * 反初始化。释放所有 currentModel / view / 倒计时 / 队列。
     */
    @MainThread
    public synchronized void uninit() {
        if (!isInitialized) {
            return;
        }
        if (lifecycleListener != null) {
            ActivityLifecycleManager.getInstance().unregisterListener(lifecycleListener);
            lifecycleListener = null;
        }
        // clearAll empties the queue before dismissing, so the follow-up poll after the dismissal
        // finds nothing to show. On the main thread it runs inline, though a slide-out may still
        // finish afterwards.
        clearAll();
        provider = null;
        actionHandler = null;
        isInitialized = false;
    }

    // ==================== 文案注入 ====================

    public void setTexts(@Nullable String textInvitingToChatAt,
                         @Nullable String textInvitingToGroupAt,
                         @Nullable String textInvitingToChat,
                         @Nullable String textInvitingToGroup,
                         @Nullable String textSendToAutopilot,
                         @Nullable String textIgnore,
                         @Nullable String textAddTo,
                         @Nullable String textJoin) {
        // Values are stored as given, including null, and are read only when a new overlay view is
        // created. A view that is already attached keeps its texts until a pause detaches it and a
        // later resume rebuilds it.
        this.textInvitingToChatAt = textInvitingToChatAt;
        this.textInvitingToGroupAt = textInvitingToGroupAt;
        this.textInvitingToChat = textInvitingToChat;
        this.textInvitingToGroup = textInvitingToGroup;
        this.textSendToAutopilot = textSendToAutopilot;
        this.textIgnore = textIgnore;
        this.textAddTo = textAddTo;
        this.textJoin = textJoin;
    }

    // ==================== 对外原子能力 ====================

    /**
     * 显示接受邀请悬浮窗。
     * <p>
     * 渲染决策：inChatType / autopilotOn 由 provider 反向注入。
     * <p>
     * 非主线程调用会强制切回主线程；实例未 init 时打 warn 并 drop。
     */
    public void showInvite(@NonNull final RealityInviteMessageModel model) {
        // On the main thread this runs synchronously. From any other thread it is posted, so it
        // completes after the call returns, in post order with other posted calls.
        runOnMain(() -> showInviteOnMain(model));
    }

    /**
     * 兼容重载：从 NotificationSocialInvite 转为 RealityInviteMessageModel 后调用 showInvite。
     */
    public void showInvite(@NonNull NotificationSocialInvite invite) {
        showInvite(RealityInviteMessageModel.from(invite));
    }

    /**
     * 立即关闭当前悬浮窗（含取消 30s 倒计时）。
     */
    public void dismissCurrent() {
        // Uses the same dismissal path as the buttons but fires no business callback. The next
        // queued invite appears after the slide-out.
        runOnMain(() -> dismissCurrentOnMain(null));
    }

    /**
     * 清空全部 currentModel + pendingQueue。
     */
    public void clearAll() {
        // The queue is cleared first, so the poll that follows the dismissal finds nothing and no
        // further invite starts.
        runOnMain(() -> {
            pendingQueue.clear();
            dismissCurrentOnMain(null);
        });
    }

    /** 是否存在 currentModel != null。 */
    public boolean isShowing() {
        // Read without switching threads. It is true while an invite is current even when its view
        // is detached, such as during a pause. It turns false as soon as a dismissal starts,
        // before the slide-out ends.
        return currentModel != null;
    }

    @Nullable
    public RealityInviteMessageModel getCurrentModel() {
        return currentModel;
    }

    /**
     * 业务组件调用：主动确保当前已挂载的邀请悬浮窗在最上层（避免被 z 轴更高的其它浮层盖住）。
     * <p>
     * — 无 currentModel：无操作；
     * — 有 currentModel 但当前容器尚无悬浮视图（含仅在队列中 / 已 paused 的场景）：
     *   不主动创建视图，由 activity resume 周期自然恢复；
     * — 已有悬浮视图且已 attach：刷新 z 轴确保置顶。
     *
     * @param activity 调用业务组件所在的 Activity
     */
    public void bringOverlayToFrontIfShowing(@Nullable Activity activity) {
        runOnMain(() -> {
            if (currentModel == null) {
                return;
            }
            Activity target = activity != null ? activity : getCurrentActivity();
            if (target == null || target.isFinishing()) {
                return;
            }
            RealityInviteAcceptView view = findExistingView(target);
            if (view != null) {
                applyOverlayZOrder(view);
            }
        });
    }

    // ==================== 内部实现（主线程） ====================

    private void showInviteOnMain(@NonNull final RealityInviteMessageModel model) {
        // provider is required as well, so after uninit, or before init, the invite is dropped
        // rather than queued.
        if (!isInitialized || provider == null) {
            XLog.tag(TAG).w("showInvite called before init");
            return;
        }
        if (currentModel != null) {
            // 已有展示中的邀请时入队
            pendingQueue.offer(model);
            XLog.tag(TAG).d("queued invite groupId=%d, queueSize=%d", model.getGroupId(), pendingQueue.size());
            return;
        }
        // 移除队列中与本次展示同 groupId 的邀请
        removeFromQueueByGroupId(model.getGroupId());

        // With no live activity, the invite goes to the tail of the queue without a countdown, and
        // the next onActivityResumed polls the head and tries again.
        Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            // 当前无可用 Activity，放回队列
            pendingQueue.offer(model);
            return;
        }

        // currentModel and the countdown are set before attachAndShow, which can still return
        // without adding a view (the provider refuses the activity, or there is no root). The
        // invite then counts as showing, and onShown still fires.
        currentModel = model;
        startCountdownIfNeeded(model);
        attachAndShow(activity, model, /* updateInChatType */ true, /* animate */ true);

        RealityInviteActionHandler handler = actionHandler;
        if (handler != null) {
            try {
                // A throwing callback is logged and swallowed, so the invite stays shown and the
                // queue is unchanged.
                handler.onShown(model);
            } catch (Exception e) {
                XLog.tag(TAG).e("onShown callback throws %s", e.toString());
            }
        }
    }

    /**
     * 关闭当前 currentModel，并将下一条 pendingQueue 中的 model 自动展示。
     * triggerAfter 在 hide 完成后执行。
     */
    private void dismissCurrentOnMain(@Nullable Runnable triggerAfter) {
        // currentModel is cleared before the slide-out, so a showInvite that arrives during the
        // animation becomes current at once. attachAndShow then reuses the same tagged view and
        // drops the slide-out listener. This dismissal's queue step is skipped; the queue advances
        // when the new invite is dismissed.
        cancelCountdown();
        currentModel = null;
        Activity activity = getCurrentActivity();
        RealityInviteAcceptView view = activity != null ? findExistingView(activity) : null;
        if (view == null) {
            // With no view to animate, the follow-up is posted instead of run inline. The next
            // invite and triggerAfter therefore run after this call returns, as they do on the
            // animated path.
            mainHandler.postDelayed(() -> processQueueAfterDismiss(triggerAfter), 0);
            return;
        }
        slideOutView(view, () -> {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            processQueueAfterDismiss(triggerAfter);
        });
    }

    private void processQueueAfterDismiss(@Nullable Runnable triggerAfter) {
        // triggerAfter runs before the next invite is polled, so its effects are in place when
        // showInviteOnMain decides where to display that invite.
        if (triggerAfter != null) {
            try {
                triggerAfter.run();
            } catch (Exception e) {
                XLog.tag(TAG).e("triggerAfter throws %s", e.toString());
            }
        }
        // Only one invite is taken. If it is re-queued for lack of an activity, it goes to the
        // tail, behind the others.
        RealityInviteMessageModel next = pendingQueue.poll();
        if (next == null) {
            return;
        }
        showInviteOnMain(next);
    }

    private void removeFromQueueByGroupId(long groupId) {
        if (pendingQueue.isEmpty()) {
            return;
        }
        // Drains the deque and re-adds the survivors in their original order. Example: queue [A
        // g1, B g2, C g1] with groupId g1 leaves [B].
        List<RealityInviteMessageModel> keep = new ArrayList<>(pendingQueue.size());
        while (!pendingQueue.isEmpty()) {
            RealityInviteMessageModel m = pendingQueue.poll();
            if (m == null) continue;
            if (m.getGroupId() != groupId) {
                keep.add(m);
            }
        }
        pendingQueue.addAll(keep);
    }

    // ==================== 挂载 / 滑动 ====================

    /**
     * 把 RealityInviteAcceptView 挂到 Activity 的 DecorView 之上，
     * 用 FrameLayout LayoutParams gravity TOP + 顶部 status_bar 高度 + topOffsetBelowStatusBarPx 作为上边距，
     * 左右 margin = horizontalMarginPx。
     * <p>
     * 挂载后统一调用 applyOverlayZOrder，把 elevation / translationZ 设为 200dp 并置顶。
     */
    private void attachAndShow(@NonNull Activity activity,
                               @NonNull final RealityInviteMessageModel model,
                               boolean updateInChatType,
                               boolean animate) {
        // The provider can veto the activity. Nothing is then created or updated, although the
        // caller has already set currentModel.
        RealityInviteDataProvider p = provider;
        if (p != null && !p.canShowOnActivity(activity)) {
            return;
        }
        if (updateInChatType && provider != null) {
            // The chat type is resolved for the activity the card is about to appear on, before
            // applyModel renders it.
            model.setInChatType(provider.resolveInChatType(activity));
        }
        ViewGroup root = getOverlayRoot(activity);
        if (root == null) {
            return;
        }
        RealityInviteAcceptView view = findExistingView(activity);
        if (view == null) {
            // The tag, listener and texts are bound only at creation, so a later setTexts call
            // first reaches a view built afterwards, for example after a pause and a resume.
            view = new RealityInviteAcceptView(activity);
            view.setTag(VIEW_TAG);
            view.setOnInviteButtonClickListener(viewClickListener);
            view.setTexts(textInvitingToChatAt, textInvitingToGroupAt, textInvitingToChat,
                    textInvitingToGroup, textSendToAutopilot, textIgnore, textAddTo, textJoin);
            int totalH = RealityInviteAcceptView.totalHeightPx(activity);
            int margin = RealityInviteAcceptView.horizontalMarginPx(activity);
            // Example: totalH 300px, status bar 60px and offset 20px give a 300px-tall card whose
            // top edge sits 80px below the root's top, inset by margin on both sides.
            int topInsetPx = ImmersiveUtil.getStatusBarHeight(activity)
                    + RealityInviteAcceptView.topOffsetBelowStatusBarPx(activity);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, totalH);
            lp.gravity = Gravity.TOP | Gravity.START;
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            lp.topMargin = topInsetPx;
            root.addView(view, lp);
        } else if (view.getParent() != root) {
            ViewGroup oldParent = (ViewGroup) view.getParent();
            if (oldParent != null) oldParent.removeView(view);
            ViewGroup.LayoutParams existingLp = view.getLayoutParams();
            if (existingLp instanceof FrameLayout.LayoutParams) {
                root.addView(view, existingLp);
            } else {
                root.addView(view);
            }
        }
        RealityInviteDataProvider p2 = provider;
        // Autopilot state is read at attach time; a later change shows only on the next attach.
        boolean autopilotOn = p2 != null && p2.isCurrentUserAutopilotOn();
        view.applyModel(model, autopilotOn);
        // Raised on every attach, including the re-attach on resume, so a restored card comes back
        // above sibling overlays.
        applyOverlayZOrder(view);
        // Stops any slide still running on this view, so the translation set below is not
        // overwritten. The listener is dropped first so a pending slide-out callback does not run.
        view.animate().setListener(null);
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        if (!animate) {
            view.setTranslationY(0f);
            return;
        }
        // 滑入：从顶部不可见区（-totalH - topInset）平移到 0
        float startY = -(RealityInviteAcceptView.totalHeightPx(activity)
                + ImmersiveUtil.getStatusBarHeight(activity)
                + RealityInviteAcceptView.topOffsetBelowStatusBarPx(activity));
        view.setTranslationY(startY);
        view.animate().translationY(0f).setDuration(ANIMATION_DURATION_MS)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(null).start();
    }

    /**
     * 向上滑出后回调 onEnd。
     */
    private void slideOutView(@NonNull RealityInviteAcceptView view, @NonNull Runnable onEnd) {
        Activity activity = getCurrentActivity();
        float endY = -(RealityInviteAcceptView.totalHeightPx(view.getContext())
                + (activity != null ? ImmersiveUtil.getStatusBarHeight(activity) : 0)
                + RealityInviteAcceptView.topOffsetBelowStatusBarPx(view.getContext()));
        // Stops a running slide-in, which stays silent because its listener is null, so the
        // slide-out starts from the current translation.
        view.animate().cancel();
        view.animate().translationY(endY)
                .setDuration(ANIMATION_DURATION_MS)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    // A cancelled animator reports cancel and then end, so this flag makes onEnd
                    // run once. A cancel from detachImmediately therefore completes the dismissal
                    // at once.
                    private boolean handled = false;

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (handled) return;
                        handled = true;
                        onEnd.run();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if (handled) return;
                        handled = true;
                        onEnd.run();
                    }
                }).start();
    }

    /**
     * ActivityLifecycle 回调直接 detach（无动画）。
     */
    private void detachImmediately(@NonNull Activity activity) {
        RealityInviteAcceptView view = findExistingView(activity);
        if (view != null) {
            // Cancelling here runs a pending slide-out's end callback, which removes the view and
            // advances the queue. The parent check below then finds this view already removed.
            view.animate().cancel();
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
    }

    @Nullable
    private RealityInviteAcceptView findExistingView(@NonNull Activity activity) {
        ViewGroup root = getOverlayRoot(activity);
        if (root == null) {
            return null;
        }
        // The instanceof test keeps an unrelated view with an equal tag from being returned.
        View tagged = root.findViewWithTag(VIEW_TAG);
        if (tagged instanceof RealityInviteAcceptView) {
            return (RealityInviteAcceptView) tagged;
        }
        return null;
    }

    /**
     * 获取悬浮窗的挂载根：优先 Activity.getWindow().getDecorView()（为 ViewGroup 时），
     * 否则回退到 android.R.id.content。
     */
    @Nullable
    private ViewGroup getOverlayRoot(@NonNull Activity activity) {
        // DecorView is a FrameLayout, which is why the FrameLayout params and gravity used in
        // attachAndShow take effect. The content view is the fallback only when the decor is not a
        // ViewGroup.
        View decor = activity.getWindow().getDecorView();
        if (decor instanceof ViewGroup) {
            return (ViewGroup) decor;
        }
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /**
     * 把悬浮视图 z 轴抬到 200dp 并 bringChildToFront。
     * <p>
     * 调用场景：(1) 每次 attachAndShow 后；(2) bringOverlayToFrontIfShowing。
     */
    private void applyOverlayZOrder(@NonNull View view) {
        // Z is elevation plus translationZ, so the card sits at twice the constant: at density 3,
        // 200dp is 600px and the resulting Z is 1200px. Higher Z is drawn later among siblings.
        float elev = DensityUtil.dpToPx(view.getContext(), OVERLAY_ELEVATION_DP);
        view.setElevation(elev);
        view.setTranslationZ(elev);
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            // Moves the view to the end of the child list, which decides the drawing order among
            // siblings with equal Z.
            parent.bringChildToFront(view);
        }
    }

    @Nullable
    private Activity getCurrentActivity() {
        // Prefers the activity seen resuming here and falls back to the lifecycle manager's
        // current activity, for example before any resume has been seen since init.
        Activity current = currentActivityRef != null ? currentActivityRef.get() : null;
        if (current != null) {
            return current;
        }
        return ActivityLifecycleManager.getInstance().getCurrentActivity();
    }

    // ==================== 30s 倒计时 ====================

    private void startCountdownIfNeeded(@NonNull RealityInviteMessageModel model) {
        // Called at the start of every countdown and every dismissal, so at most one timeout is
        // pending at a time.
        cancelCountdown();
        if (model.isLiveGroup()) {
            // 直播分组邀请不做超时自动关闭
            return;
        }
        countdownRunning = true;
        countdownStartElapsedMs = System.currentTimeMillis();
        // Posted on the main handler, so the timeout runs on the main thread like every other
        // state change.
        mainHandler.postDelayed(countdownTimeoutRunnable, COUNTDOWN_DURATION_MS);
    }

    private void cancelCountdown() {
        countdownRunning = false;
        mainHandler.removeCallbacks(countdownTimeoutRunnable);
    }

    private void onCountdownTimeout() {
        if (!countdownRunning) {
            return;
        }
        countdownRunning = false;
        // onTimeout fires before the dismissal, so during the callback currentModel still equals
        // the invite that expired.
        final RealityInviteMessageModel modelSnapshot = currentModel;
        if (modelSnapshot == null) {
            return;
        }
        RealityInviteActionHandler handler = actionHandler;
        if (handler != null) {
            try {
                handler.onTimeout(modelSnapshot);
            } catch (Exception e) {
                XLog.tag(TAG).e("onTimeout callback throws %s", e.toString());
            }
        }
        dismissCurrentOnMain(null);
    }

    // ==================== 底部按钮点击 ====================

    private void handleAcceptClick() {
        // Without a model or a handler, the card is only dismissed and no callback fires. A
        // throwing onAccept is logged, and the card is still dismissed.
        RealityInviteMessageModel model = currentModel;
        if (model == null || actionHandler == null) {
            dismissCurrentOnMain(null);
            return;
        }
        RealityInviteAcceptCase acceptCase = resolveAcceptCase(model);
        try {
            actionHandler.onAccept(acceptCase, model);
        } catch (Exception e) {
            XLog.tag(TAG).e("onAccept callback throws %s", e.toString());
        }
        dismissCurrentOnMain(null);
    }

    private void handleCloseClick() {
        // The reject path reports onReject and then dismisses. The autopilot button also reaches
        // it when autopilot is off.
        RealityInviteMessageModel model = currentModel;
        if (model == null || actionHandler == null) {
            dismissCurrentOnMain(null);
            return;
        }
        try {
            actionHandler.onReject(model);
        } catch (Exception e) {
            XLog.tag(TAG).e("onReject callback throws %s", e.toString());
        }
        dismissCurrentOnMain(null);
    }

    private void handleAutopilotClick() {
        RealityInviteMessageModel model = currentModel;
        if (model == null || actionHandler == null || provider == null) {
            dismissCurrentOnMain(null);
            return;
        }
        // Autopilot state is read again at click time rather than taken from the render.
        RealityInviteAutoCase autoCase = resolveAutoCase(model, provider.isCurrentUserAutopilotOn());
        try {
            actionHandler.onAutopilot(autoCase, model);
        } catch (Exception e) {
            XLog.tag(TAG).e("onAutopilot callback throws %s", e.toString());
        }
        dismissCurrentOnMain(null);
    }

    // ==================== case 归类 ====================

    private RealityInviteAcceptCase resolveAcceptCase(@NonNull RealityInviteMessageModel model) {
        boolean isLiveGroup = model.isLiveGroup();
        // 按当前 Activity 刷新用户所在的聊天类型
        if (provider != null && ActivityLifecycleManager.getInstance().getCurrentActivity() != null) {
            model.setInChatType(provider.resolveInChatType(ActivityLifecycleManager.getInstance().getCurrentActivity()));
        }
        // Example: a live-group invite accepted from a private chat gives
        // LIVE_GROUP_FROM_PRIVATE_CHAT; a non-live invite with any other chat type gives NORMAL.
        switch (model.getInChatType()) {
            case PRIVATE_CHAT:
                return isLiveGroup
                        ? RealityInviteAcceptCase.LIVE_GROUP_FROM_PRIVATE_CHAT
                        : RealityInviteAcceptCase.IN_PRIVATE_CHAT;
            case GROUP_CHAT:
                return isLiveGroup
                        ? RealityInviteAcceptCase.LIVE_GROUP_FROM_GROUP_CHAT
                        : RealityInviteAcceptCase.IN_GROUP_CHAT;
            default:
                return isLiveGroup
                        ? RealityInviteAcceptCase.LIVE_GROUP_FROM_OUTSIDE_CHAT
                        : RealityInviteAcceptCase.NORMAL;
        }
    }

    private RealityInviteAutoCase resolveAutoCase(@NonNull RealityInviteMessageModel model,
                                                  boolean autopilotOn) {
        // 仅在聊天场景内且未开启 autopilot 时走拒绝分支
        boolean inside = model.isInChatScene();
        // Example: inside a chat with autopilot on gives SEND_TO_AUTOPILOT; outside a chat with
        // autopilot off also gives SEND_TO_AUTOPILOT.
        if (inside) {
            if (!autopilotOn) {
                return RealityInviteAutoCase.REJECT_AS_AUTO_OFF;
            }
            return RealityInviteAutoCase.SEND_TO_AUTOPILOT;
        }
        return RealityInviteAutoCase.SEND_TO_AUTOPILOT;
    }

    // ==================== view 点击 listener ====================

    private final RealityInviteAcceptView.OnInviteButtonClickListener viewClickListener =
            new RealityInviteAcceptView.OnInviteButtonClickListener() {
                @Override
                public void onAcceptClick() {
                    handleAcceptClick();
                }

                @Override
                public void onCloseClick() {
                    handleCloseClick();
                }

                @Override
                public void onAutopilotClick() {
                    // With autopilot off, or with no provider, the autopilot button acts as a
                    // rejection through handleCloseClick. onAutopilot is therefore invoked only
                    // while the provider reports autopilot on.
                    if (provider != null && provider.isCurrentUserAutopilotOn()) {
                        handleAutopilotClick();
                    } else {
                        handleCloseClick();
                    }
                }
            };

    // ==================== 线程工具 ====================

    private void runOnMain(@NonNull Runnable task) {
        // Matching loopers means the caller is already on the main thread. The task then runs
        // inline, so main-thread callers see the state change before the call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }
}
