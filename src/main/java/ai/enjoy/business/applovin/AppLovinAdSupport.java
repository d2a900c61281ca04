/*
 * Static helpers shared by the ad listeners. When an ad appears they pause music through
 * MusicPlayManager and hide the AIGenProgressManager building view. When an ad closes or fails to
 * show, they resume the music and show the view again on the current activity. They also compute
 * the capped exponential delay used between ad load retries.
 */
package ai.enjoy.business.applovin;

import ai.enjoy.business.allprogress.AIGenProgressManager;
import ai.enjoy.business.ugc.place.music.MusicPlayManager;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.utils.ThreadUtil;

import android.app.Activity;

final class AppLovinAdSupport {

    /**
     * Delay before music resumes after an ad closes; a failed display resumes the music at once
     * instead.
     */
    static final long AUDIO_RESTORE_DELAY_MS = 1000;
    /**
     * Caps the exponent in retryDelayMs, so no retry waits longer than 2^6 seconds.
     */
    static final int MAX_RETRY_EXPONENT = 6;

    private AppLovinAdSupport() {
    }

    static void pauseBackgroundMusic() {
        MusicPlayManager.getInstance().pause();
    }

    static void resumeBackgroundMusic() {
        ThreadUtil.postDelayed(
                () -> MusicPlayManager.getInstance().resume(),
                AUDIO_RESTORE_DELAY_MS
        );
    }

    static void resumeBackgroundMusicImmediately() {
        MusicPlayManager.getInstance().resume();
    }

    static void onAdDisplayedCommon() {
        pauseBackgroundMusic();
        AIGenProgressManager.getInstance().hideBuildingView();
    }

    static void onAdHiddenCommon() {
        resumeBackgroundMusic();
        Activity currentActivity = getCurrentActivitySafely();
        if (currentActivity != null) {
            AIGenProgressManager.getInstance().showBuildingView(currentActivity);
        }
    }

    static void onAdDisplayFailedCommon() {
        resumeBackgroundMusicImmediately();
        Activity currentActivity = getCurrentActivitySafely();
        if (currentActivity != null) {
            AIGenProgressManager.getInstance().showBuildingView(currentActivity);
        }
    }

    /**
     * Prefers the current activity and falls back to the top activity; both can be null, and then
     * the callers leave the building view hidden.
     */
    private static Activity getCurrentActivitySafely() {
        Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        if (activity != null) {
            return activity;
        }
        return ActivityLifecycleManager.getInstance().getTopActivity();
    }

    // 指数退避：2^min(6, retryAttempt) 秒
    static long retryDelayMs(double retryAttempt) {
        // retryAttempt 1 gives 2^1 s = 2000 ms, 3 gives 8000 ms, and 6 or more caps at 2^6 s =
        // 64000 ms; the double result is truncated to long.
        return (long) (1000 * (Math.pow(2, Math.min(MAX_RETRY_EXPONENT, retryAttempt))));
    }
}
