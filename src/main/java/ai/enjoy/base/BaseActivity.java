/*
 * Common base for native screens: it locks portrait, lets ActivityRestorer abort creation when
 * process state is missing, then makes the system bars transparent and hidden and fetches the
 * Firebase analytics and remote config instances. The font scale is pinned to 1.0 both when the
 * context is attached, on top of the language context from LanguageManager, and on every
 * configuration change. The page identifier is the class name, and screens that play music call
 * notifyPlaySceneReady to pass their play-scene settings to MusicPlayManager.
 */
package ai.enjoy.base;

import ai.enjoy.business.ugc.place.music.MusicPlayManager;
import ai.enjoy.business.ugc.place.music.PlaySceneProvider;
import ai.enjoy.mgr.LanguageManager;
import ai.enjoy.utils.ImmersiveUtil;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.elvishew.xlog.XLog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class BaseActivity extends AppCompatActivity implements IPageIdentifier, PlaySceneProvider {

    private static final String TAG = "BaseActivity";

    /**
     * Both Firebase fields stay null when checkRestore redirected, because onCreate returns before
     * assigning them; subclass code that runs after a redirect must cope with null.
     */
    protected FirebaseAnalytics mFirebaseAnalytics;
    protected FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 锁定竖向屏幕
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 检查Activity是否需要恢复
        if (ActivityRestorer.checkRestore(this)) {
            return; // 如果需要恢复，直接返回，不继续初始化
        }

        // 设置透明状态栏和导航栏
        ImmersiveUtil.applyTransparentSystemBars(this);

        // 隐藏Android系统状态栏&底部按键导航栏, 占满全屏
        ImmersiveUtil.hideSystemBars(this);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // 返回Firebase远程配置管理器
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    }

    /**
     * Installs a back callback whose action is null, so back presses are consumed and nothing
     * happens.
     */
    protected void setBackPressDisabled() {
        setBackPressAction(null);
    }

    /**
     * 后退拦截
     */
    protected void setBackPressAction(Runnable onBackPress) {
        // Each call adds another enabled callback tied to this lifecycle; the dispatcher runs the
        // most recently added enabled one, so the latest action wins.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {
                if (onBackPress != null) {
                    onBackPress.run();
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language-adjusted context comes first, then a copy of its configuration with font
        // scale 1.0, so text size ignores the system font setting.
        Context context = LanguageManager.attachBaseContext(newBase);

        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.fontScale = 1.0f;

        context = context.createConfigurationContext(configuration);
        super.attachBaseContext(context);
    }

    /**
     * 重写 onConfigurationChanged 强制恢复系统字体大小异常调整
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // The incoming config is changed before super, so the framework also receives scale 1.0.
        newConfig.fontScale = 1.0f;
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Class getJavaClass() {
        return getClass();
    }

    @Override
    public String getClassName() {
        return getClass().getCanonicalName();
    }

    @Override
    public String getIdentifier() {
        // getCanonicalName returns null for anonymous or local classes, so such subclasses would
        // report a null identifier.
        return getClassName();
    }

    /**
     * 需要播放音乐的Activity均应调用该方法
     */
    protected void notifyPlaySceneReady() {
        // A null scene means this screen plays nothing; otherwise every playback parameter comes
        // from this object's play-scene getters.
        PlaySceneInfo info = getPlayScene();
        if (info == null) {
            return;
        }
        String playSceneIdentifier = getPlaySceneIdentifier();
        XLog.tag(TAG).d("notifyPlaySceneReady: push scene: %s, identifier=%s", info.scene, playSceneIdentifier);
        MusicPlayManager.getInstance()
                .loadAndPlayPlaylist(info.scene, info.subScene,
                        playSceneIdentifier, getPlaceId(),
                        getPlayDelay(), getPlayerLifeTime(),
                        needSilent(), getVolume());
    }
}
