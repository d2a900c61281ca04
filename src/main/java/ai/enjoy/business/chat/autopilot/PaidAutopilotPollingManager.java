/*
 * Runs a repeating cycle of paid autopilot chat requests and hands each round's replies to the
 * chat as staggered message events. Each round builds fresh session values from the bound place
 * and chat providers and posts a request. On success, the replies are converted to messages, and
 * the next round is scheduled once the last message's delay has passed. The self flag flips after
 * every successful round, and a true flag adds a PAID_SUBMIT_INTERVAL_MS wait before the next
 * request; failures retry under the same rule. A balance of zero or less stops the cycle and
 * notifies the DepletionHandler. stopInternal cancels the current call, the pending schedule
 * runnable and the pending delivery continuation, each held in one field.
 */
package ai.enjoy.business.chat.autopilot;

import ai.enjoy.business.chat.adapter.MessageConverter;
import ai.enjoy.business.chat.vo.ChatMessage;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.event.ChatMessageArrivedEventResolver;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.conversation.ConversationReqVO;
import ai.enjoy.net.api.conversation.ConversationRespVO;
import ai.enjoy.net.api.conversation.ConversationTypeEnum;
import ai.enjoy.net.api.interactivity.InteractivityApiService;
import ai.enjoy.net.api.interactivity.InteractivitySceneEnum;
import ai.enjoy.net.response.BaseResponse;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 付费 autopilot 轮询：
 * 每轮 POST 成功后依次投递返回的消息，全部投递完成后调度下一轮；
 * 响应中 autopilot 余额 ≤ 0 时停止轮询。
 */
public final class PaidAutopilotPollingManager {

    /** self 为 true 的请求前的等待间隔 */
    public static final long PAID_SUBMIT_INTERVAL_MS = 5000L;
    /** 沉浸模式下：首条消息投递的基础延迟 */
    private static final long IMMERSIVE_BASE_DELAY_MS = 1000L;
    /** 同一批内：相邻两条消息之间的额外延迟 */
    private static final long MESSAGE_STAGGER_MS = 1500L;

    /**
     * Called on the main thread from handleSubmitSuccess: onCountLeft gets the latest positive
     * balance, while onPaidAutopilotRoundsExhausted comes after polling has already been stopped.
     */
    public interface DepletionHandler {
        void onCountLeft(int countLeft);
        void onPaidAutopilotRoundsExhausted();
    }

    /**
     * Immutable snapshot that buildSessionParams creates anew for every request, so provider
     * changes apply from the next round; groupId is passed through unchecked and may be null.
     */
    public static final class SessionParams {
        public final long companionUserId;
        public final String conversationSessionId;
        public final Long groupId;
        public final long userLocationId;
        public final LocationTypeEnum locationType;
        public final InteractivitySceneEnum scene;

        public SessionParams(long companionUserId, String conversationSessionId, Long groupId,
                             long userLocationId, LocationTypeEnum locationType, InteractivitySceneEnum scene) {
            this.companionUserId = companionUserId;
            this.conversationSessionId = conversationSessionId;
            this.groupId = groupId;
            this.userLocationId = userLocationId;
            this.locationType = locationType;
            this.scene = scene;
        }
    }

    /**
     * Retrofit results are re-posted here so the handle methods, the schedule runnables and the
     * delivery continuation all run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlaceInfoProvider placeInfoProvider;
    private ChatInfoProvider chatInfoProvider;
    private DepletionHandler depletionHandler;
    /**
     * Checked by every queued runnable and response handler, so callbacks that arrive after a stop
     * return without effect.
     */
    private boolean running;
    /**
     * Sent as self on the next request and decides the wait before it. It is set to true by start
     * and toggled only after a successful round, so a failed request is retried with the same
     * value.
     */
    private boolean selfFlagForNextRequest = true;
    /**
     * The most recently enqueued call, kept so stopInternal can cancel it; set to null once its
     * response is handled.
     */
    @Nullable
    private Call<?> inflightCall;
    /** 待执行的下一次 POST 调度回调，用于 stop 时取消 */
    @Nullable
    private Runnable pendingScheduleRunnable;
    /** 延迟交付聊天列队的收口回调，用于 stop 时取消 */
    @Nullable
    private Runnable pendingDeliveryContinuationRunnable;

    public void bind(@Nullable PlaceInfoProvider placeInfoProvider, @Nullable ChatInfoProvider chatInfoProvider) {
        this.placeInfoProvider = placeInfoProvider;
        this.chatInfoProvider = chatInfoProvider;
    }

    public void setDepletionHandler(@Nullable DepletionHandler handler) {
        this.depletionHandler = handler;
    }

    /**
     * Besides stopping, this drops the providers, so canStart returns false until bind is called
     * again.
     */
    public void release() {
        stopInternal();
        placeInfoProvider = null;
        chatInfoProvider = null;
        depletionHandler = null;
    }

    /**
     * Uses the same check that executePaidSubmit uses; start does not check, and if no params can
     * be built the first round silently does nothing.
     */
    public boolean canStart() {
        return buildSessionParams() != null;
    }

    /** 立即拉取第一轮 */
    public void start() {
        // Cancels any earlier call or pending runnable so a restart begins from a single fresh
        // round.
        stopInternal();
        running = true;
        selfFlagForNextRequest = true;
        // The first request goes out at once with self true; the interval wait applies only to
        // later rounds.
        executePaidSubmit();
    }

    /**
     * 聊天列队消息全部出列完成后调用：
     * 下一次请求 self 为 true 时延迟 {@link #PAID_SUBMIT_INTERVAL_MS} 后 POST，否则立即 POST。
     */
    public void scheduleAfterMessageBatchFinished() {
        if (!running) return;
        // Replacing the previous runnable keeps one pending submit. With self true the submit
        // waits 5000 ms; with self false it is posted for immediate execution.
        cancelScheduleRunnable();
        long delay = selfFlagForNextRequest ? PAID_SUBMIT_INTERVAL_MS : 0L;
        Runnable r = () -> {
            // Clears its own field first; running is rechecked because stop may have run between
            // posting and execution.
            pendingScheduleRunnable = null;
            if (!running) return;
            executePaidSubmit();
        };
        pendingScheduleRunnable = r;
        if (delay <= 0L) {
            mainHandler.post(r);
        } else {
            mainHandler.postDelayed(r, delay);
        }
    }

    /**
     * 单轮提交失败后重试：
     * 下一次请求 self 为 true 时延迟 {@link #PAID_SUBMIT_INTERVAL_MS} 后 POST，否则立即 POST。
     */
    public void scheduleAfterSubmitFailure() {
        // Shares pendingScheduleRunnable with the batch-finished path. Since the flag does not
        // toggle on failure, a failed self-true request is retried after 5000 ms, still with self
        // true.
        if (!running) return;
        cancelScheduleRunnable();
        long delay = selfFlagForNextRequest ? PAID_SUBMIT_INTERVAL_MS : 0L;
        Runnable r = () -> {
            pendingScheduleRunnable = null;
            if (!running) return;
            executePaidSubmit();
        };
        pendingScheduleRunnable = r;
        if (delay <= 0L) {
            mainHandler.post(r);
        } else {
            mainHandler.postDelayed(r, delay);
        }
    }

    public void stop() {
        stopInternal();
    }

    private void stopInternal() {
        // running is cleared before anything is cancelled, so handler callbacks that are already
        // queued see false and return early.
        running = false;
        cancelScheduleRunnable();
        cancelDeliveryContinuationRunnable();
        if (inflightCall != null) {
            // A cancelled call ends in onFailure with isCanceled true, which schedules no retry.
            inflightCall.cancel();
            inflightCall = null;
        }
    }

    private void cancelScheduleRunnable() {
        if (pendingScheduleRunnable != null) {
            mainHandler.removeCallbacks(pendingScheduleRunnable);
            pendingScheduleRunnable = null;
        }
    }

    private void cancelDeliveryContinuationRunnable() {
        if (pendingDeliveryContinuationRunnable != null) {
            mainHandler.removeCallbacks(pendingDeliveryContinuationRunnable);
            pendingDeliveryContinuationRunnable = null;
        }
    }

    @Nullable
    private SessionParams buildSessionParams() {
        // Returns null when either provider is unbound, the session id is empty, there is no
        // target user, or the location type or scene is missing.
        if (placeInfoProvider == null || chatInfoProvider == null) return null;
        String conversationSessionId = chatInfoProvider.getSessionId();
        if (TextUtils.isEmpty(conversationSessionId)) return null;
        Long companionUserId = chatInfoProvider.targetUserId();
        if (companionUserId == null) return null;
        if (placeInfoProvider.getLocationType() == null || placeInfoProvider.getScene() == null) return null;
        return new SessionParams(
                companionUserId,
                conversationSessionId,
                chatInfoProvider.getGroupId(),
                placeInfoProvider.getUserLocationId(),
                placeInfoProvider.getLocationType(),
                placeInfoProvider.getScene());
    }

    private void executePaidSubmit() {
        if (!running) return;
        SessionParams params = buildSessionParams();
        // Without params, nothing is sent or scheduled; running stays true, and the cycle resumes
        // only when start or a schedule method is called.
        if (params == null) return;

        // Paid request with empty content, carrying the current self flag.
        ConversationReqVO body = new ConversationReqVO.Builder(null)
                .companionUserId(params.companionUserId)
                .groupId(params.groupId)
                .conversationSessionId(params.conversationSessionId)
                .content("")
                .userLocationId(params.userLocationId)
                .location(params.locationType)
                .inTutorial(false)
                .paid(true)
                .self(selfFlagForNextRequest)
                .type(ConversationTypeEnum.text_message)
                .useSuggestOption(false)
                .scene(params.scene)
                .aiVoicePlay(false)
                .trialVoiceLimitExceeded(false)
                .build();

        // Uses a 24-second read timeout; a timeout arrives in onFailure and is retried like any
        // other error.
        Call<BaseResponse<List<ConversationRespVO>>> submitCall = RetrofitAPIManager.getInstance()
                .provideClientApiWithReadTimeout(InteractivityApiService.class, 24L, TimeUnit.SECONDS)
                .sendChatMessage(body);
        inflightCall = submitCall;
        submitCall.enqueue(new Callback<BaseResponse<List<ConversationRespVO>>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse<List<ConversationRespVO>>> call,
                                   @NonNull Response<BaseResponse<List<ConversationRespVO>>> response) {
                BaseResponse<List<ConversationRespVO>> resp = response.body();
                // A null body, an unsuccessful result or null data counts as an error; an empty
                // list counts as success.
                if (resp == null || !resp.isSuccess() || resp.getData() == null) {
                    mainHandler.post(() -> handleSubmitError());
                    return;
                }
                List<ConversationRespVO> data = resp.getData();
                mainHandler.post(() -> handleSubmitSuccess(data));
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse<List<ConversationRespVO>>> call, @NonNull Throwable t) {
                if (call.isCanceled()) return;
                mainHandler.post(() -> handleSubmitError());
            }
        });
    }

    private void handleSubmitSuccess(@NonNull List<ConversationRespVO> data) {
        if (!running) return;
        inflightCall = null;

        Integer latestAutopilot = null;
        // Walks from the end so that the last non-null balance wins; for example, balances [3,
        // null, 2, null] give 2.
        for (int i = data.size() - 1; i >= 0; i--) {
            Integer b = data.get(i).getAutopilotBalance();
            if (b != null) {
                latestAutopilot = b;
                break;
            }
        }

        // If no item carries a balance, the handler is not called and polling continues.
        if (latestAutopilot != null) {
            // Stops before notifying, so the handler already sees isRunning false; this round's
            // messages are not delivered and the flag is not toggled.
            if (latestAutopilot <= 0) {
                stopInternal();
                if (depletionHandler != null) {
                    depletionHandler.onPaidAutopilotRoundsExhausted();
                }
                return;
            }
            if (depletionHandler != null) {
                depletionHandler.onCountLeft(latestAutopilot);
            }
        }

        /* 每次成功后 self 标记交替：本次 true 则下次 false，反之亦然。 */
        selfFlagForNextRequest = !selfFlagForNextRequest;

        deliverResponsesAndScheduleNext(data);
    }

    /**
     * 将接口响应转换为聊天消息并按间隔依次投递，
     * 再根据沉浸模式与消息条数计算延迟，待最后一条投递后开启下一轮轮询。
     */
    private void deliverResponsesAndScheduleNext(@NonNull List<ConversationRespVO> data) {
        // Only the newest batch's continuation may trigger the next round.
        cancelDeliveryContinuationRunnable();
        if (!running) return;

        // With nothing to show, or no chat provider, the code goes straight to scheduling with the
        // self-based wait.
        if (data.isEmpty() || chatInfoProvider == null) {
            scheduleAfterMessageBatchFinished();
            return;
        }
        List<ChatMessage> messages = MessageConverter.convertMessageVOList(
                data,
                userId -> ChatInfoProvider.getCompatUserName(userId, chatInfoProvider));
        Boolean immersive = BusinessDataCacheManager.getInstance().getChatImmersiveMode(chatInfoProvider);

        // Example: immersive mode with 3 messages gives animation delays of 1000, 2500 and 4000
        // ms. Non-immersive mode starts at 0 ms.
        int delayIncrement = immersive ? (int) IMMERSIVE_BASE_DELAY_MS : 0;
        int animationDelayIncrement = delayIncrement;
        for (ChatMessage chatMessage : messages) {
            // The running delay is passed as the third argument, so each message appears 1500 ms
            // after the previous one.
            ChatMessageArrivedEventResolver.post(chatMessage, 0, (long) animationDelayIncrement);
            animationDelayIncrement += MESSAGE_STAGGER_MS;
        }

        // Based on the converted list's size. With the example above it is 1000 + 1500 × 2 = 4000
        // ms, matching the last message; Math.max keeps an empty list at the base delay.
        long deliveryDelayMs = delayIncrement + MESSAGE_STAGGER_MS * Math.max(0, messages.size() - 1);

        // The next request is therefore sent after the last message's delay plus the self-based
        // wait, for example 4000 + 5000 ms.
        Runnable r = () -> {
            pendingDeliveryContinuationRunnable = null;
            if (!running) return;
            scheduleAfterMessageBatchFinished();
        };
        pendingDeliveryContinuationRunnable = r;
        if (deliveryDelayMs <= 0L) {
            mainHandler.post(r);
        } else {
            mainHandler.postDelayed(r, deliveryDelayMs);
        }
    }

    private void handleSubmitError() {
        if (!running) return;
        // Clears the finished call before retrying under the same self-based wait.
        inflightCall = null;
        scheduleAfterSubmitFailure();
    }

    /**
     * Stays true through failures and waits; becomes false after stop, release or depletion.
     */
    public boolean isRunning() {
        return running;
    }
}
