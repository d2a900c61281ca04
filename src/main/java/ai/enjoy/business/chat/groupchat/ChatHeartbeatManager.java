/*
 * Runs a repeating heartbeat request for one chat at a time: a group heartbeat keyed by user
 * interactivity id every 20 s, or a private social heartbeat keyed by group id every 10 s. A start
 * call checks the id and clears any earlier timer, pending request and ids through stopInternal.
 * It then stores the new mode and id and posts a Runnable on a main-looper Handler, and each tick
 * sends the request for the current mode and reposts itself. Only the latest heartbeat request is
 * tracked, and sending a new one cancels the older one. After release, start calls do nothing.
 */
package ai.enjoy.business.chat.groupchat;

import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.cultivation.GroupApiService;
import ai.enjoy.net.response.BaseResponse;

import android.os.Handler;
import android.os.Looper;

import com.elvishew.xlog.XLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;

/**
 * <p>
 * 聊天域心跳管理器。
 * 支持两种模式：
 * 1) 当前页面发送群聊心跳（20s）；
 * 2) 发送私密社交心跳（10s）。
 * </p>
 */
public class ChatHeartbeatManager {

    private static final String TAG = "ChatHeartbeatManager";

    //群聊心跳间隔，单位毫秒
    private static final long GROUP_HEARTBEAT_INTERVAL_MS = 20 * 1000L;

    //私密社交心跳间隔，单位毫秒
    private static final long PRIVATE_HEARTBEAT_INTERVAL_MS = 10 * 1000L;

    public enum Mode {
        //群聊心跳
        GROUP,

        //私密社交心跳
        PRIVATE_SOCIAL
    }

    /**
     * Bound to the main looper, so the timer runnable and every repost run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    //当前心跳是否激活
    private boolean mRunning;

    //生命周期/主动释放标记
    private boolean mReleased;

    //当前正在执行的心跳请求
    private Call<BaseResponse<Boolean>> mInFlightCall;

    //当前心跳模式
    private Mode mMode;

    //群聊模式下使用
    private Long mUserInteractivityId;

    //私密社交模式下使用
    private Long mGroupId;

    //定时任务
    private Runnable mTimerRunnable;

    /**
     * 启动当前页面群聊心跳（20s）
     */
    public void startGroupHeartbeat(Long userInteractivityId) {
        // After release every start is ignored, even with a valid id.
        if (mReleased) {
            XLog.tag(TAG).w("startGroupHeartbeat: already released, abort");
            return;
        }
        // A null or non-positive id is treated as a request to stop, so whatever heartbeat ran
        // before, in either mode, is ended.
        if (userInteractivityId == null || userInteractivityId <= 0) {
            XLog.tag(TAG).w("startGroupHeartbeat: invalid userInteractivityId=%s, stop instead",
                    String.valueOf(userInteractivityId));
            stopInternal();
            return;
        }
        //切换模式或参数变化时重置定时器
        if (mRunning && mMode == Mode.GROUP && Objects.equals(userInteractivityId, mUserInteractivityId)) {
            // Same mode and same id while running: returning keeps the existing countdown, so
            // calling again every few seconds never pushes the next beat back.
            return;
        }
        // stopInternal also clears mMode and both ids, so they must be set after it, not before.
        stopInternal();
        mMode = Mode.GROUP;
        mUserInteractivityId = userInteractivityId;
        mGroupId = null;
        // The first request goes out one full interval after this call, not at once; a start at
        // time 0 sends at 20 s, 40 s, 60 s and so on.
        startTimerLocked(GROUP_HEARTBEAT_INTERVAL_MS);
        XLog.tag(TAG).d("startGroupHeartbeat: userInteractivityId=%d", userInteractivityId);
    }

    /**
     * 启动私密社交心跳（10s）
     */
    public void startPrivateSocialHeartbeat(Long groupId) {
        if (mReleased) {
            XLog.tag(TAG).w("startPrivateSocialHeartbeat: already released, abort");
            return;
        }
        if (groupId == null || groupId <= 0) {
            XLog.tag(TAG).w("startPrivateSocialHeartbeat: invalid groupId=%s, stop instead",
                    String.valueOf(groupId));
            stopInternal();
            return;
        }
        // Same check as the group path: running in private mode with an equal group id leaves the
        // 10 s timer untouched.
        if (mRunning && mMode == Mode.PRIVATE_SOCIAL && Objects.equals(groupId, mGroupId)) {
            return;
        }
        stopInternal();
        mMode = Mode.PRIVATE_SOCIAL;
        mGroupId = groupId;
        mUserInteractivityId = null;
        startTimerLocked(PRIVATE_HEARTBEAT_INTERVAL_MS);
        XLog.tag(TAG).d("startPrivateSocialHeartbeat: groupId=%d", groupId);
    }

    /**
     * 停止心跳，不释放管理器
     */
    public void stop() {
        // Nothing to stop, so returning early skips the log line.
        if (!mRunning && mTimerRunnable == null && mInFlightCall == null) {
            return;
        }
        stopInternal();
        XLog.tag(TAG).d("stop: heartbeat stopped");
    }

    /**
     * 释放心跳管理器资源，释放后不可继续使用
     */
    public void release() {
        if (mReleased) {
            return;
        }
        // Set before stopInternal so the runnable, which checks mReleased, sees it at once.
        mReleased = true;
        stopInternal();
        // Clears anything still queued on this Handler, beyond the timer runnable removed by
        // stopInternal.
        mHandler.removeCallbacksAndMessages(null);
        XLog.tag(TAG).d("release: heartbeat released");
    }

    public boolean isRunning() {
        return mRunning;
    }

    public Mode getMode() {
        return mMode;
    }

    private void startTimerLocked(long intervalMs) {
        mRunning = true;
        // A runnable is built only when none exists; stopInternal nulls the field, so every start
        // after a stop builds a new one.
        if (mTimerRunnable == null) {
            mTimerRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!mRunning || mReleased) {
                        return;
                    }
                    sendHeartbeat();
                    if (mRunning && !mReleased && mTimerRunnable != null) {
                        // The delay is read from mMode on every tick rather than taken from
                        // intervalMs, so it follows the mode current when the tick runs.
                        long delay = (mMode == Mode.GROUP) ? GROUP_HEARTBEAT_INTERVAL_MS : PRIVATE_HEARTBEAT_INTERVAL_MS;
                        mHandler.postDelayed(mTimerRunnable, delay);
                    }
                }
            };
        }
        // Schedules only the first tick; later ticks are posted by the runnable itself.
        mHandler.postDelayed(mTimerRunnable, intervalMs);
    }

    private void stopInternal() {
        mRunning = false;
        if (mTimerRunnable != null) {
            mHandler.removeCallbacks(mTimerRunnable);
            mTimerRunnable = null;
        }
        // Cancelling here means a request sent for the old mode is no longer tracked after a
        // switch.
        cancelInFlightCall();
        mMode = null;
        mUserInteractivityId = null;
        mGroupId = null;
    }

    private void cancelInFlightCall() {
        if (mInFlightCall != null) {
            try {
                // Any Throwable from cancel is swallowed so the field is still cleared.
                if (!mInFlightCall.isCanceled()) {
                    mInFlightCall.cancel();
                }
            } catch (Throwable ignored) {
            }
            mInFlightCall = null;
        }
    }

    private void sendHeartbeat() {
        // mMode is null after stopInternal; a tick in that state sends nothing.
        if (mMode == null) {
            return;
        }
        switch (mMode) {
            case GROUP:
                sendGroupHeartbeat();
                break;
            case PRIVATE_SOCIAL:
                sendPrivateSocialHeartbeat();
                break;
            default:
                break;
        }
    }

    private void sendGroupHeartbeat() {
        // The id is read from the field at tick time and checked again before building the
        // request.
        Long uid = mUserInteractivityId;
        if (uid == null || uid <= 0) {
            XLog.tag(TAG).w("sendGroupHeartbeat: userInteractivityId is invalid, skip");
            return;
        }
        Map<String, Object> params = new HashMap<>(1);
        params.put("userInteractivityId", uid);
        // The group heartbeat calls normalUserInHeartbeat with the single key userInteractivityId,
        // while the private one calls normalUserInHeartbeat2 with groupId.
        Call<BaseResponse<Boolean>> call = RetrofitAPIManager.getInstance()
                .provideClientApi(GroupApiService.class)
                .normalUserInHeartbeat(params);
        enqueueHeartbeat(call);
    }

    private void sendPrivateSocialHeartbeat() {
        Long gid = mGroupId;
        if (gid == null || gid <= 0) {
            XLog.tag(TAG).w("sendPrivateSocialHeartbeat: groupId is invalid, skip");
            return;
        }
        Map<String, Object> params = new HashMap<>(1);
        params.put("groupId", gid);
        Call<BaseResponse<Boolean>> call = RetrofitAPIManager.getInstance()
                .provideClientApi(GroupApiService.class)
                .normalUserInHeartbeat2(params);
        enqueueHeartbeat(call);
    }

    private void enqueueHeartbeat(Call<BaseResponse<Boolean>> call) {
        //取消上一次未完成请求
        cancelInFlightCall();
        // The new call is stored before enqueue so both callbacks can compare against it.
        mInFlightCall = call;
        call.enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(null) {
            @Override
            public void onResponseDo(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response, Boolean bool) {
                // Clears the field only if it still holds this call, so a late callback from an
                // older request cannot drop the tracking of a newer one.
                if (mInFlightCall == call) {
                    mInFlightCall = null;
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<Boolean>> call, Throwable t) {
                super.onFailure(call, t);
                // Same identity check as on success, run after the superclass failure handling.
                if (mInFlightCall == call) {
                    mInFlightCall = null;
                }
            }
        });
    }

}
