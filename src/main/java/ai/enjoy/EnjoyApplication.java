package ai.enjoy;

import ai.enjoy.base.CrashHandler;
import ai.enjoy.business.allprogress.AIGenProgressManager;
import ai.enjoy.business.chat.reality.invite.impl.RealityInviteActionHandlerImpl;
import ai.enjoy.business.chat.reality.invite.impl.RealityInviteDataProviderImpl;
import ai.enjoy.business.chat.tempexit.TempExitActionHandlerImpl;
import ai.enjoy.business.chat.tempexit.TempExitManager;
import ai.enjoy.business.chat.widget.reality.invite.RealityInviteOverlayManager;
import ai.enjoy.business.purchase.PurchaseManager;
import ai.enjoy.business.status.UserPresenceManager;
import ai.enjoy.business.ugc.place.music.MusicPlayLifecycleObserver;
import ai.enjoy.debug.EnvironmentBannerManager;
import ai.enjoy.debug.GlobalWatermarkManager;
import ai.enjoy.mgr.AblyManager;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.AppExecutors;
import ai.enjoy.mgr.ConfigurationChangeManager;
import ai.enjoy.mgr.DataRefreshManager;
import ai.enjoy.mgr.LanguageManager;
import ai.enjoy.mgr.ShakeOpenDevManager;
import ai.enjoy.mgr.SystemManager;
import ai.enjoy.mgr.crash.EnjoyCrashReporter;
import ai.enjoy.mgr.deviceid.DeviceIdManager;
import ai.enjoy.mgr.downloader.DownloadManager;
import ai.enjoy.mgr.filecache.FileCacheManager;
import ai.enjoy.mgr.firebase.FirebaseAnalyticsManager;
import ai.enjoy.mgr.sound.SoundEffectManager;
import ai.enjoy.net.ApiErrorHandler;
import ai.enjoy.pages.route.EnjoyFlutterBoostDelegate;
import ai.enjoy.utils.AppRestartActivity;
import ai.enjoy.utils.LogUtil;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.utils.Consts;
import com.elvishew.xlog.XLog;
import com.idlefish.flutterboost.FlutterBoost;

import io.ably.lib.types.AblyException;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The app's Application: keeps the instance the code reaches through getAppInstance() and starts
 * the app-wide managers, in the order they depend on each other. The separate restart process
 * (AppRestartActivity) only needs the instance.
 */
public class EnjoyApplication extends Application {

    private static final String AROUTER_TABLES = "com.alibaba.android.arouter.routes.ARouter$$";

    private static EnjoyApplication appInstance;

    public static EnjoyApplication getAppInstance() {
        return appInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageManager.attachBaseContext(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appInstance = this;
        String processName = getProcessName();
        if (processName != null && processName.endsWith(AppRestartActivity.PROCESS_SUFFIX)) {
            return;
        }
        LogUtil.getInstance().init(this);
        // the crash reporter's upload runs on AppExecutors
        AppExecutors.getInstance().initialize();
        DownloadManager.getInstance().setFileCacheManager(FileCacheManager.getInstance(this));
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        EnjoyCrashReporter.getInstance().scheduleUploadPendingCrashes(this);
        ActivityLifecycleManager.getInstance().init(this);
        DeviceIdManager.init(this);
        LanguageManager.init(this);
        seedRouteCache();
        ARouter.init(this);
        registerRouteGroups();
        FlutterBoost.instance().setup(this, new EnjoyFlutterBoostDelegate(), engine ->
                SystemManager.getInstance().getFlutterChannelManager().setupChannels(this, null, engine));
        ApiErrorHandler.init(this);
        SoundEffectManager.getInstance().initAsync(this, AppExecutors.getInstance().getBackgroundExecutor());
        DataRefreshManager.getInstance().init();
        ConfigurationChangeManager.getInstance().init(this);
        ShakeOpenDevManager.getInstance().init(this);
        EnvironmentBannerManager.getInstance().init();
        GlobalWatermarkManager.getInstance().init();
        // chats left for a moment float as a bubble; incoming reality invites show as an overlay
        TempExitManager.getInstance().init();
        TempExitManager.getInstance().setActionHandler(new TempExitActionHandlerImpl());
        RealityInviteOverlayManager.getInstance().init(this, new RealityInviteDataProviderImpl(), new RealityInviteActionHandlerImpl());
        // Billing before the login at start-up: UserPresenceManager asks GooglePayment for its instance.
        PurchaseManager.getInstance().init(this);
        FirebaseAnalyticsManager.init();
        initRealtime();
        AIGenProgressManager.getInstance().init();
        MusicPlayLifecycleObserver.getInstance().init();
        UserPresenceManager.getInstance().init();
    }

    /**
     * The realtime client connects once LoginManager gives it the user's id. The tree holds no key
     * for it, so none is passed.
     */
    private void initRealtime() {
        try {
            AblyManager.getInstance(this).initialize("");
        } catch (AblyException e) {
            XLog.tag("EnjoyApplication").e("realtime init failed", e);
        }
    }

    /**
     * ARouter finds its generated route tables by scanning the APK's dex files, which its Gradle
     * plugin spares it by registering them by class name. Here its own route cache hands it the
     * library's tables (its interceptor and autowired services) the same way.
     */
    private void seedRouteCache() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            getSharedPreferences(Consts.AROUTER_SP_CACHE_KEY, MODE_PRIVATE).edit()
                    .putStringSet(Consts.AROUTER_SP_KEY_MAP, new HashSet<>(Arrays.asList(
                            AROUTER_TABLES + "Root$$arouterapi", AROUTER_TABLES + "Providers$$arouterapi")))
                    .putString(Consts.LAST_VERSION_NAME, info.versionName)
                    .putInt(Consts.LAST_VERSION_CODE, info.versionCode)
                    .commit();
        } catch (PackageManager.NameNotFoundException e) {
            XLog.e("seedRouteCache", e);
        }
    }

    /** The app's own route group (the /page/* activities), added by class name. */
    private void registerRouteGroups() {
        try {
            ARouter.getInstance().addRouteGroup((IRouteGroup) Class.forName(AROUTER_TABLES + "Group$$page")
                    .getConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            XLog.e("registerRouteGroups", e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ConfigurationChangeManager.getInstance().onConfigurationChanged(this, newConfig);
    }
}
