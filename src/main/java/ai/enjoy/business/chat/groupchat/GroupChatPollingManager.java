/*
 * Drives a group chat's recurring work from one loop that runs every 2 seconds on the main thread.
 * Each tick checks whether to ask the message model for a suggested topic, advances the typing
 * heartbeat, and counts ticks toward the one-time opening topic. attach supplies the model, member
 * provider and location that the suggest checks and typing uploads read; while any of the model or
 * provider is missing those calls return early. Suggest results and failures go to the registered
 * SuggestTopicCallback. Keyboard and quick-reply panel changes set flags that the heartbeat reads,
 * and they also send typing and keyboard broadcasts right away.
 */
package ai.enjoy.business.chat.groupchat;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.refresh.ChatRefreshTimerPauseTracker;
import ai.enjoy.business.chat.vo.ChatMessage;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.ChatMessagesContract;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.conversation.ConversationTopicReqVO;
import ai.enjoy.net.api.interactivity.ClientTypingStateVO;
import ai.enjoy.net.api.interactivity.InteractivityApiService;
import ai.enjoy.net.api.interactivity.InteractivitySceneEnum;
import ai.enjoy.net.api.notification.NotificationChannelEnum;
import ai.enjoy.net.api.user.BroadcastReqVO;
import ai.enjoy.net.api.user.UserApiService;
import ai.enjoy.net.response.BaseResponse;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 群聊轮询定时器管理
 * 管理定时器生命周期，定期触发 suggest-topic 刷新，管理 keyboard 心跳
 */
public class GroupChatPollingManager {

    private static final String TAG = "GroupChatPollingManager";

    /**
     * Tick period, and the unit for both tick thresholds below.
     */
    private static final int TIMER_INTERVAL_MS = 2000;
    /**
     * Ticks with the keyboard or quick-reply panel open between typing re-uploads, so at 2000 ms
     * per tick one upload goes out about every 6 s.
     */
    private static final int KEYBOARD_HEARTBEAT_TICKS = 3;
    /**
     * The opening topic is tried only on the tick that reads the counter at exactly this value.
     * The counter starts at 0 and is read before it is incremented, so this is the 11th tick,
     * about 22 s after start.
     */
    private static final int FIRST_BEGIN_TOPIC_WAIT_TICKS = 10;

    /**
     * Bound to the main looper, so ticks and every piece of state they touch run on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable timerRunnable;
    /**
     * Checked inside the runnable as well as in start, so a tick already taken off the queue after
     * stop does nothing and does not re-post itself.
     */
    private boolean isRunning;

    // 数据依赖
    private ChatMessagesContract.Model chatMessagesModel;
    private LiveGroupChatInfoProvider chatInfoProvider;
    private LocationTypeEnum locationType;

    /**
     * While this reports paused, only a manual trigger passes. Its paused duration is subtracted
     * from both elapsed times in checkSuggestTopic.
     */
    private final ChatRefreshTimerPauseTracker refreshTimerPauseTracker = new ChatRefreshTimerPauseTracker();

    // 键盘心跳
    private boolean isShowKeyboard;
    private boolean isShowQuickView;
    private int keyboardShowTicks;
    /**
     * While true, every suggest check returns at once, manual ones included. It is also cleared by
     * start and stop.
     */
    private boolean isInHighlight;

    // 首次 beginTopic 等待
    private int firstBeginTopicWaitTicks;

    // 上次触发 beginTopic 的时间戳（用于计算请求间隔）
    private long lastTopicRequestTime;

    // suggest-topic 回调
    public interface SuggestTopicCallback {
        /**
         * clickContinueBtn tells the receiver whether the request came from
         * triggerSuggestTopicManually or from a timer tick.
         */
        void onSuggestTopicSuccess(List<ChatMessage> messages, boolean clickContinueBtn);

        void onSuggestTopicError(boolean clickContinueBtn);
    }

    /**
     * Read when each request completes, not when it is sent, so replacing it redirects the results
     * of requests already in flight.
     */
    private SuggestTopicCallback suggestTopicCallback;
    /**
     * Picks which member a topic request is addressed to.
     */
    private final java.util.Random random = new java.util.Random();

    /**
     * Call before start. With a null model or provider, the suggest checks and typing uploads
     * return early. A null locationType falls back to CoffeeShop in requests.
     */
    public void attach(ChatMessagesContract.Model model, LiveGroupChatInfoProvider provider,
            LocationTypeEnum locationType) {
        this.chatMessagesModel = model;
        this.chatInfoProvider = provider;
        this.locationType = locationType;
    }

    public void setSuggestTopicCallback(SuggestTopicCallback callback) {
        this.suggestTopicCallback = callback;
    }

    /**
     * 启动定时器
     */
    public void start() {
        // A second start while running is ignored, so the runnable is never posted twice.
        if (isRunning)
            return;
        isRunning = true;
        // Clearing state here starts the opening-topic countdown from zero.
        resetState();

        timerRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isRunning)
                    return;
                onTimerTick();
                // Re-posting after the tick's work means the 2000 ms is measured from the end of
                // one tick, not at a fixed rate.
                handler.postDelayed(this, TIMER_INTERVAL_MS);
            }
        };
        handler.postDelayed(timerRunnable, TIMER_INTERVAL_MS);
    }

    /**
     * 停止定时器
     */
    public void stop() {
        isRunning = false;
        if (timerRunnable != null) {
            handler.removeCallbacks(timerRunnable);
            timerRunnable = null;
        }
        // This also clears the highlight and panel flags, so callers must set them again after a
        // restart.
        resetState();
    }

    private void resetState() {
        isShowKeyboard = false;
        isShowQuickView = false;
        isInHighlight = false;
        keyboardShowTicks = 0;
        firstBeginTopicWaitTicks = 0;
        lastTopicRequestTime = 0;
        refreshTimerPauseTracker.reset();
    }

    /**
     * 定时器 tick
     */
    private void onTimerTick() {
        // 检查是否需要触发 suggest-topic
        checkSuggestTopic(false);
        // 更新 keyboard 心跳
        checkKeyboardHeartbeat();
        // 递增等待计数
        firstBeginTopicWaitTicks++;
    }

    /**
     * Decides whether to send a suggest-topic request. Guards run in this order: highlight,
     * missing dependencies, no messages, then paused (automatic calls only). With no received text
     * or audio message, only the opening request can fire. Otherwise the last received message
     * must allow no-response triggering (automatic calls only) and carry a threshold. Both the
     * time since that message and the time since the last request must exceed the threshold. A
     * manual call skips the pause and both time checks, but not highlight, an empty message list
     * or a missing threshold.
     */
    private void checkSuggestTopic(boolean clickContinueBtn) {
        if (isInHighlight) {
            XLog.tag(TAG).d("checkSuggestTopic: in highlight, skip");
            return;
        }

        if (chatMessagesModel == null || chatInfoProvider == null) {
            return;
        }

        List<ChatMessage> messages = chatMessagesModel.getAllMessages();
        if (messages == null || messages.isEmpty()) {
            XLog.tag(TAG).d("checkSuggestTopic: no messages, skip");
            return;
        }

        if (refreshTimerPauseTracker.isPaused() && !clickContinueBtn) {
            XLog.tag(TAG).d("checkSuggestTopic: refresh edit dialog showing, skip");
            return;
        }

        ChatMessage lastMessage = chatMessagesModel.getLastReceivedTextOrAudioMessage();
        if (lastMessage == null) {
            // 无消息：首次 beginTopic
            if (firstBeginTopicWaitTicks == FIRST_BEGIN_TOPIC_WAIT_TICKS) {
                // The current user is excluded, so the opening topic goes to another member; with
                // no other member nothing is sent. If an earlier guard returns on that one tick,
                // the opening topic is not tried again until the counter is reset. A manual
                // trigger also reaches this branch and likewise fires only on that exact tick.
                Long companionUserId = getRandomCompanionId(LoginManager.getInstance().getUserId());
                if (companionUserId != null) {
                    XLog.tag(TAG).d("checkSuggestTopic: no received msg, first begin trigger");
                    doSuggestTopic(null, companionUserId, false);
                }
            }
            return;
        }

        // 手动触发（点击继续按钮）：始终执行
        // 自动触发：只有 useNoResponse == true 的消息才触发 suggest-topic
        if (!lastMessage.isUseNoResponse() && !clickContinueBtn) {
            return;
        }

        // 校验间隔
        Integer nonActiveMs = lastMessage.getNonActiveMilliseconds();
        // A message without a threshold never triggers a request, even a manual one.
        if (nonActiveMs == null) {
            return;
        }

        // 双重条件必须同时满足：
        // 1. 距离最后一条消息时间 > nonActiveMilliseconds（自动触发时检查，手动触发跳过）
        // 2. 距离上次 /beginTopic 请求的时间 > nonActiveMilliseconds（避免重复触发）
        long now = System.currentTimeMillis();
        // Pause time tied to this message is subtracted from both gaps, so time spent paused does
        // not count toward the threshold.
        long pausedTime = refreshTimerPauseTracker.getPausedDuration(lastMessage, now);
        // Example: threshold 30000, message sent 36000 ms ago, 5000 ms paused gives 31000, which
        // exceeds the threshold and passes. With 8000 ms paused it gives 28000 and waits. Math.max
        // keeps a large pause or a clock change from going negative.
        long timeSinceMsg = Math.max(0, now - lastMessage.getLocalTimestamp() - pausedTime);
        // A zero request time means no request has been sent since the last reset; that case
        // passes the spacing check below on its own.
        long timeSinceReq = lastTopicRequestTime == 0 ? 0 : Math.max(0, now - lastTopicRequestTime - pausedTime);

        boolean isSpaceFromMsg = timeSinceMsg > nonActiveMs || clickContinueBtn;
        boolean isSpaceFromReq = lastTopicRequestTime == 0 || timeSinceReq > nonActiveMs || clickContinueBtn;
        if (isSpaceFromMsg && isSpaceFromReq) {
            // A message id that is not a number yields null and silently skips the request, manual
            // triggers included.
            Long conversationId = parseConversationId(lastMessage);
            Long companionUserId = getRandomCompanionId(LoginManager.getInstance().getUserId());
            if (conversationId != null && companionUserId != null) {
                XLog.tag(TAG).d("checkSuggestTopic: triggering, timeSinceMsg=%d, timeSinceReq=%d, threshold=%d",
                        timeSinceMsg, timeSinceReq, nonActiveMs);
                doSuggestTopic(conversationId, companionUserId, clickContinueBtn);
            }
        }
    }

    /**
     * 手动触发 suggest-topic
     */
    public void triggerSuggestTopicManually() {
        // Runs the same checks at once instead of waiting for a tick. The result still arrives
        // through SuggestTopicCallback with clickContinueBtn true.
        checkSuggestTopic(true);
    }

    /**
     * 设置刷新自动对话定时器是否暂停
     */
    public void setNoResponseTimerPaused(boolean paused) {
        // The tracker is handed the current last received message so the pause can be tied to it;
        // with no model it receives null.
        refreshTimerPauseTracker.setPaused(paused, getCurrentLastReceivedMessage());
    }

    private ChatMessage getCurrentLastReceivedMessage() {
        if (chatMessagesModel == null) {
            return null;
        }
        return chatMessagesModel.getLastReceivedTextOrAudioMessage();
    }

    private void doSuggestTopic(Long conversationId, Long companionUserId, boolean clickContinueBtn) {
        if (chatMessagesModel == null || chatInfoProvider == null) {
            return;
        }
        String sessionId = chatMessagesModel.getSessionId();
        // An empty session id aborts before lastTopicRequestTime is stamped, so the request
        // spacing is not restarted.
        if (android.text.TextUtils.isEmpty(sessionId)) {
            XLog.tag(TAG).w("doSuggestTopic: sessionId is empty, abort");
            return;
        }
        // Stamped before the request is sent, so a failed request still counts toward the spacing
        // for the next automatic one.
        lastTopicRequestTime = System.currentTimeMillis();
        ConversationTopicReqVO reqVO = new ConversationTopicReqVO();
        reqVO.setCompanionUserId(companionUserId);
        reqVO.setConversationSessionId(sessionId);
        reqVO.setLocation(locationType != null ? locationType : LocationTypeEnum.CoffeeShop);
        reqVO.setScene(InteractivitySceneEnum.normal);
        reqVO.setConversationId(conversationId);
        reqVO.setGroupId(chatInfoProvider.getGroupId());
        reqVO.setManual(clickContinueBtn);

        chatMessagesModel.suggestTopic(reqVO, new DataCallback<List<ChatMessage>>() {
            @Override
            public void onSuccess(List<ChatMessage> messages) {
                if (suggestTopicCallback != null) {
                    suggestTopicCallback.onSuggestTopicSuccess(messages, clickContinueBtn);
                }
            }

            @Override
            public void onError(int code, String msg) {
                XLog.tag(TAG).w("suggestTopic failed: code=%d, msg=%s", code, msg);
                if (suggestTopicCallback != null) {
                    suggestTopicCallback.onSuggestTopicError(clickContinueBtn);
                }
            }
        });
    }

    // ========== Keyboard 广播 ==========

    /**
     * 发送键盘状态广播
     */
    public static void sendKeyboardBroadcast(boolean isShow, ChatInfoProvider chatInfoProvider) {
        // Static, so it works with any ChatInfoProvider. A missing provider or group id sends
        // nothing. The response body is not used here.
        if (chatInfoProvider == null || chatInfoProvider.getGroupId() == null) {
            return;
        }
        BroadcastReqVO req = new BroadcastReqVO();
        req.setGroupId(chatInfoProvider.getGroupId());
        req.setNotificationType("GROUP_STATUS_KEYBOARD");
        req.setChannel(NotificationChannelEnum.BUBBLE);
        Map<String, Object> params = new HashMap<>();
        params.put("type", "GROUP_STATUS_KEYBOARD");
        params.put("senderId", String.valueOf(LoginManager.getInstance().getUserId()));
        params.put("isKebordShow", isShow);
        params.put("groupId", chatInfoProvider.getGroupId());
        req.setParams(params);
        RetrofitAPIManager.getInstance().provideClientApi(UserApiService.class)
                .broadcast(req)
                .enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(null) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response,
                            Boolean s) {
                    }
                });
    }

    /**
     * 发送 typing 状态更新
     */
    public void uploadTypingState(boolean isTyping) {
        // Sends nothing until attach has supplied a provider with a group id. It reports active or
        // inactive, and the response body is not used.
        if (chatInfoProvider == null || chatInfoProvider.getGroupId() == null) {
            return;
        }
        ClientTypingStateVO vo = new ClientTypingStateVO();
        vo.setGroupId(chatInfoProvider.getGroupId());
        vo.setState(isTyping ? "active" : "inactive");
        RetrofitAPIManager.getInstance()
                .provideClientApi(InteractivityApiService.class)
                .updateGroupTyping(vo)
                .enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(null) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response,
                            Boolean s) {
                    }
                });
    }

    /**
     * 通知键盘状态变化，同时触发 typing 状态更新
     */
    public void onKeyboardStateChanged(boolean isShow) {
        isShowKeyboard = isShow;
        uploadTypingState(isShow);
        // On hide, the typing state is still uploaded as inactive, but the keyboard broadcast is
        // skipped while the model is loading. The heartbeat count also restarts.
        if (!isShow) {
            if (chatMessagesModel != null && !chatMessagesModel.isLoading()) {
                sendKeyboardBroadcast(false, chatInfoProvider);
            }
            keyboardShowTicks = 0;
        } else {
            // Showing broadcasts at once; after that, the heartbeat re-uploads active typing every
            // 3 ticks while the panel stays open.
            sendKeyboardBroadcast(true, chatInfoProvider);
        }
    }

    /**
     * 通知快捷回复面板状态变化（快捷回复 panel 显示/隐藏时调用）
     */
    public void onQuickViewStateChanged(boolean isShow) {
        // Shares keyboardShowTicks and the typing upload with the keyboard. Hiding this panel
        // therefore resets the heartbeat and reports inactive even if the keyboard stays open.
        isShowQuickView = isShow;
        // 快捷回复状态变化也触发 typing 上报
        uploadTypingState(isShow);
        if (!isShow) {
            if (chatMessagesModel != null && !chatMessagesModel.isLoading()) {
                sendKeyboardBroadcast(false, chatInfoProvider);
            }
            keyboardShowTicks = 0;
        } else {
            sendKeyboardBroadcast(true, chatInfoProvider);
        }
    }

    private void checkKeyboardHeartbeat() {
        // Either panel open counts. Example: with the keyboard open from tick 1, the count reaches
        // 3 on tick 3, uploads active typing, and starts again from 0.
        if (isShowKeyboard || isShowQuickView) {
            keyboardShowTicks++;
        } else {
            keyboardShowTicks = 0;
        }
        if (keyboardShowTicks == KEYBOARD_HEARTBEAT_TICKS) {
            keyboardShowTicks = 0;
            uploadTypingState(true);
        }
    }

    /**
     * 设置高亮状态（高亮期间不触发 suggest-topic）
     */
    public void setInHighlight(boolean inHighlight) {
        this.isInHighlight = inHighlight;
    }

    /**
     * 获取随机 companion ID
     */
    private Long getRandomCompanionId(Long excludeUserId) {
        // Picks at random from the provider's member ids, which LiveGroupChatInfoProvider fills
        // from both companion and normal users.
        if (chatInfoProvider == null) {
            return null;
        }
        List<Long> companionIds = chatInfoProvider.getCompanionUserIds();
        if (companionIds == null || companionIds.isEmpty()) {
            return null;
        }
        if (excludeUserId != null) {
            // Copied so the provider's list is not changed. remove receives a Long, so it drops
            // the first equal id, not an index; an id listed twice keeps one copy.
            companionIds = new java.util.ArrayList<>(companionIds);
            companionIds.remove(excludeUserId);
        }
        if (companionIds.isEmpty()) {
            return null;
        }
        // Example: ids [5, 7, 9] with self 7 leave [5, 9]. nextInt(2) returns 0 or 1, which picks
        // 5 or 9.
        return companionIds.get(random.nextInt(companionIds.size()));
    }

    /**
     * 从消息里解析会话id（message id）
     */
    private Long parseConversationId(ChatMessage message) {
        // The message id string is used as the conversation id; a null or non-numeric id gives
        // null.
        if (message != null && message.getId() != null) {
            try {
                return Long.parseLong(message.getId());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

}
