/*
 * Drives background music from activity and app lifecycle events. An activity implementing
 * PlaySceneProvider starts its scene's playlist when created, unless it asks for manual start, and
 * pops that scene by identifier when destroyed. Going to the background pauses music, and
 * returning to the foreground resumes it one second later if the activity on top allows it.
 * Playback goes through the MusicPlayManager singleton, and nothing is observed until init()
 * registers both listeners.
 */
package ai.enjoy.business.ugc.place.music;

import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.utils.ThreadUtil;

import android.app.Activity;
import android.os.Bundle;

import com.elvishew.xlog.XLog;

public class MusicPlayLifecycleObserver implements ActivityLifecycleManager.ActivityLifecycleListener,
        ActivityLifecycleManager.AppLifecycleListener {

    private static volatile MusicPlayLifecycleObserver sInstance;
    private static final String TAG = "MusicPlayLifecycle";
    
    private MusicPlayLifecycleObserver() {
    }

    public static MusicPlayLifecycleObserver getInstance() {
        if (sInstance == null) {
            synchronized (MusicPlayLifecycleObserver.class) {
                if (sInstance == null) {
                    sInstance = new MusicPlayLifecycleObserver();
                }
            }
        }
        return sInstance;
    }

    public void init() {
        ActivityLifecycleManager.getInstance().registerListener(this);
        ActivityLifecycleManager.getInstance().registerAppLifecycleListener(this);
    }

    @SuppressWarnings("unused")
    public void destroy() {
        // Removes only the activity listener; the app foreground and background listener stays
        // registered.
        ActivityLifecycleManager.getInstance().unregisterListener(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof PlaySceneProvider) {
            PlaySceneProvider provider = (PlaySceneProvider) activity;
            PlaySceneProvider.PlaySceneInfo sceneInfo = provider.getPlayScene();
            // A null scene means the activity has no music; manualStart lets the activity start
            // playback itself instead of at creation.
            if (sceneInfo != null && !provider.manualStart()) {
                String identifier = provider.getPlaySceneIdentifier();
                XLog.tag(TAG).d("push scene: %s, identifier=%s", sceneInfo.scene, identifier);
                MusicPlayManager.getInstance().loadAndPlayPlaylist(
                        sceneInfo.scene,
                        sceneInfo.subScene,
                        identifier,
                        provider.getPlaceId(),
                        provider.getPlayDelay(),
                        provider.getPlayerLifeTime(),
                        provider.needSilent(),
                        provider.getVolume()
                );
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof PlaySceneProvider) {
            PlaySceneProvider provider = (PlaySceneProvider) activity;
            PlaySceneProvider.PlaySceneInfo sceneInfo = provider.getPlayScene();
            // Pops whenever a scene exists, including for manual-start activities, using the same
            // identifier the push used.
            if (sceneInfo != null) {
                String identifier = provider.getPlaySceneIdentifier();
                XLog.tag(TAG).d("pop scene: identifier=%s", identifier);
                MusicPlayManager.getInstance().pop(identifier);
            }
        }
    }

    @Override
    public void onAppForeground() {
        ThreadUtil.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // The current activity is read when the delayed task runs, one second after the
                // foreground event, not when the event arrived.
                resumeBgMusicByCase(ActivityLifecycleManager.getInstance().getCurrentActivity());
            }
        }, 1000);
    }

    private void resumeBgMusicByCase(Activity currentActivity) {
        // When the top activity is not a PlaySceneProvider, music stays paused.
        if (currentActivity instanceof PlaySceneProvider) {
            PlaySceneProvider provider = (PlaySceneProvider) currentActivity;
            if (provider.canResumeMusic()) {
                MusicPlayManager.getInstance().resume();
            }
        }
    }

    @Override
    public void onAppBackground() {
        // Pauses whatever is playing, without checking which activity is on top.
        MusicPlayManager.getInstance().pause();
    }
}
