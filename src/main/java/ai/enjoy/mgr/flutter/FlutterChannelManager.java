/*
 * Wires native feature handlers to Flutter. For each feature, setupChannels creates a
 * MethodChannel on the engine's binary messenger, builds a handler, attaches it and keeps the
 * reference so Activity or Fragment code can reach it through the getters. Purchase and team are
 * the exceptions: their objects only receive the channel, and this class never calls
 * setMethodCallHandler for them. MessageDispatcherChannel builds its own channel from the engine.
 * Handler fields and getters stay null until setupChannels has run. The static safeInvokeMethod
 * helpers send Native-to-Dart calls on the main looper.
 */
package ai.enjoy.mgr.flutter;

import ai.enjoy.business.applovin.AppLovinMethodCallHandler;
import ai.enjoy.business.home.floatbar.FloatBarMethodCallHandler;
import ai.enjoy.business.login.LoginMethodCallHandler;
import ai.enjoy.business.purchase.PurchaseMethodChannel;
import ai.enjoy.business.share.ShareMethodCallHandler;
import ai.enjoy.business.story.StoryVoiceTrialMethodCallHandler;
import ai.enjoy.business.team.TeamMethodChannel;
import ai.enjoy.mgr.msgdispatcher.flutter.MessageDispatcherChannel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

/**
 * Flutter Channel 管理器
 * 集中管理所有 MethodChannel 的设置
 *
 * 使用方式:
 * FlutterChannelManager channelManager = new FlutterChannelManager();
 * channelManager.setupChannels(this.getApplicationContext(), this, flutterEngine);
 *
 * 后续新增 Channel:
 * 1. 创建对应的 MethodCallHandler
 * 2. 在 setupChannels 中添加 setup 方法
 * 3. 可选：添加 getter 方法用于 Activity/Fragment 访问 handler
 */
public class FlutterChannelManager {

    // Channel 名称常量
    private static final String LOGIN_CHANNEL = "ai.enjoy/login";
    /**
     * Each name must match the string the Dart side opens. The purchase channel's name comes from
     * PurchaseMethodChannel and the AppLovin name is a literal, so neither appears in this list.
     */
    private static final String LOADING_CHANNEL = "ai.enjoy/loading";
    private static final String SYSTEM_CONFIG_CHANNEL = "ai.enjoy/system_config";
    private static final String LOCALE_CHANNEL = "ai.enjoy/locale";
    private static final String SHARE_CHANNEL = "ai.enjoy/share";
    private static final String LOG_CHANNEL = "ai.enjoy/log";
    private static final String TEAM_CHANNEL = "ai.enjoy/team";

    private static final String CONTACT_US_CHANNEL = "ai.enjoy/contact_us";
    private static final String FLOAT_BAR_CHANNEL = "ai.enjoy/home_float_bar";
    private static final String NATIVE_FONTS_CHANNEL = "ai.enjoy/native_fonts";
    /**
     * Holds the same string as BackgroundMusicMethodCallHandler.CHANNEL_NAME; keep the two equal.
     */
    private static final String BACKGROUND_MUSIC_CHANNEL = "ai.enjoy/background_music";
    private static final String STORY_VOICE_TRIAL_CHANNEL = "ai.enjoy/story_voice_trial";


    /**
     * Every handler field is null until setupChannels runs its setup method; the getters return
     * whatever is held at that moment.
     */
    private FloatBarMethodCallHandler floatBarHandler;
    // Handler 实例
    private LoginMethodCallHandler loginHandler;
    private LoadingMethodCallHandler loadingHandler;
    private SystemConfigFlutterPlugin systemHandler;
    private LocaleMethodCallHandler localeHandler;
    private ShareMethodCallHandler shareHandler;
    private PurchaseMethodChannel purchaseHandler;
    private FlutterLogMethodCallHandler flutterLogHandler;
    private ContactUsMethodCallHandler contactUsHandler;

    private NativeFontMethodCallHandler nativeFontHandler;

    private BackgroundMusicMethodCallHandler backgroundMusicHandler;
    private StoryVoiceTrialMethodCallHandler storyVoiceTrialHandler;
    private AppLovinMethodCallHandler appLovinHandler;

    // Message Dispatcher Channel
    private MessageDispatcherChannel messageDispatcherChannel;

    /**
     * 设置所有 Channel
     *
     * @param context       Application Context
     * @param activity      Activity
     * @param flutterEngine FlutterEngine 实例
     */
    public void setupChannels(Context context, Activity activity, FlutterEngine flutterEngine) {
        // Each setup makes a new MethodChannel on the same messenger. A messenger keeps one
        // handler per channel name, so a second setupChannels call replaces the earlier handlers
        // and field references.
        setupNativeFontsChannel(context, flutterEngine);
        setupLoginChannel(context, activity, flutterEngine);
        setupSystemChannel(context, flutterEngine);
        setupLocaleChannel(context, flutterEngine);
        setupShareChannel(context, activity, flutterEngine);
        setupLoadingChannel(flutterEngine);
        setupMessageDispatcherChannel(flutterEngine);
        setupPurchaseChannel(flutterEngine);  // 支付渠道
        setupTeamChannel(flutterEngine);      // 团队渠道
        setupLogChannel(flutterEngine);       // Flutter 日志渠道
        setupContactUsChannel(context, flutterEngine);
        setupBackgroundMusicChannel(flutterEngine);
        setupStoryVoiceTrialChannel(flutterEngine);
        setupAppLovinChannel(flutterEngine);
        setupFloatBarChannel(flutterEngine);
    }

    /**
     * Login Channel - 登录功能
     */
    private void setupLoginChannel(Context context, Activity activity, FlutterEngine flutterEngine) {
        MethodChannel channel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                LOGIN_CHANNEL
        );
        // The login handler gets the channel as well as the context and activity; the loading and
        // log handlers get none of these.
        loginHandler = new LoginMethodCallHandler(context, activity, channel);
        channel.setMethodCallHandler(loginHandler);
    }

    /**
     * System Channel - 系统配置
     */
    private void setupSystemChannel(Context context, FlutterEngine flutterEngine) {
        MethodChannel channel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                SYSTEM_CONFIG_CHANNEL
        );
        // SystemConfigFlutterPlugin is handed the channel and is then attached as that channel's
        // call handler.
        systemHandler = new SystemConfigFlutterPlugin(context, channel);
        channel.setMethodCallHandler(systemHandler);
    }

    /**
     * Locale Channel - 语言设置
     */
    private void setupLocaleChannel(Context context, FlutterEngine flutterEngine) {
        MethodChannel channel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                LOCALE_CHANNEL
        );
        // The locale handler takes the application context and the channel before being attached.
        localeHandler = new LocaleMethodCallHandler(context, channel);
        channel.setMethodCallHandler(localeHandler);
    }

    /**
     * Share Channel - 分享功能
     */
    private void setupShareChannel(Context context, Activity activity, FlutterEngine flutterEngine) {
        MethodChannel channel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                SHARE_CHANNEL
        );
        // Share takes the activity as well as the application context.
        shareHandler = new ShareMethodCallHandler(context, activity, channel);
        channel.setMethodCallHandler(shareHandler);
    }

    /**
     * Loading Channel - 加载状态
     */
    private void setupLoadingChannel(FlutterEngine flutterEngine) {
        MethodChannel channel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                LOADING_CHANNEL
        );
        // Built with no arguments, so this class gives it no channel or context.
        loadingHandler = new LoadingMethodCallHandler();
        channel.setMethodCallHandler(loadingHandler);
    }


    /**
     * Message Dispatcher Channel - 消息分发
     */
    private void setupMessageDispatcherChannel(FlutterEngine flutterEngine) {
        // MessageDispatcherChannel opens its own channel from the engine; its name is not held in
        // this class.
        messageDispatcherChannel = new MessageDispatcherChannel();
        messageDispatcherChannel.setupChannel(flutterEngine);
    }

    /**
     * Log Channel - Flutter 日志
     */
    private void setupLogChannel(FlutterEngine flutterEngine) {
        MethodChannel channel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                LOG_CHANNEL
        );
        // The Flutter log handler is built without arguments and held for getFlutterLogHandler.
        flutterLogHandler = new FlutterLogMethodCallHandler();
        channel.setMethodCallHandler(flutterLogHandler);
    }

    private void setupContactUsChannel(Context context, FlutterEngine flutterEngine) {
        MethodChannel channel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                CONTACT_US_CHANNEL
        );
        // Only the context is passed in. The handler reads its files and cache directories from it
        // and replies through each call's Result, so it needs no channel reference.
        contactUsHandler = new ContactUsMethodCallHandler(context);
        channel.setMethodCallHandler(contactUsHandler);
    }

    private void setupNativeFontsChannel(Context context, FlutterEngine flutterEngine) {
        MethodChannel channel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                NATIVE_FONTS_CHANNEL
        );
        // Runs first in setupChannels, ahead of every other channel.
        nativeFontHandler = new NativeFontMethodCallHandler(context);
        channel.setMethodCallHandler(nativeFontHandler);
    }

    private void setupBackgroundMusicChannel(FlutterEngine flutterEngine) {
        MethodChannel channel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                BACKGROUND_MUSIC_CHANNEL
        );
        // No arguments are passed; the handler works through the MusicPlayManager singleton.
        backgroundMusicHandler = new BackgroundMusicMethodCallHandler();
        channel.setMethodCallHandler(backgroundMusicHandler);
    }

    private void setupStoryVoiceTrialChannel(FlutterEngine flutterEngine) {
        MethodChannel channel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                STORY_VOICE_TRIAL_CHANNEL
        );
        // The story voice trial handler is built with no arguments before being attached.
        storyVoiceTrialHandler = new StoryVoiceTrialMethodCallHandler();
        channel.setMethodCallHandler(storyVoiceTrialHandler);
    }

    /**
     * AppLovin Channel
     */
    private void setupAppLovinChannel(FlutterEngine flutterEngine) {
        MethodChannel channel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                "ai.enjoy/applovin"
        );
        appLovinHandler = new AppLovinMethodCallHandler();
        channel.setMethodCallHandler(appLovinHandler);
    }

    private void setupFloatBarChannel(FlutterEngine flutterEngine) {
        MethodChannel channel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                FLOAT_BAR_CHANNEL
        );
        // Runs last in setupChannels.
        floatBarHandler = new FloatBarMethodCallHandler();
        channel.setMethodCallHandler(floatBarHandler);
    }

    // ==================== Getter 方法 ====================

    public LoginMethodCallHandler getLoginHandler() {
        // Getters exist only for the login, system, share, loading, dispatcher, purchase, team and
        // log handlers; the other handlers are held but not exposed.
        return loginHandler;
    }

    public SystemConfigFlutterPlugin getSystemHandler() {
        return systemHandler;
    }

    public ShareMethodCallHandler getShareHandler() {
        return shareHandler;
    }

    public LoadingMethodCallHandler getLoadingHandler() {
        return loadingHandler;
    }

    public MessageDispatcherChannel getMessageDispatcherChannel() {
        return messageDispatcherChannel;
    }

    // ==================== Purchase Channel (支付渠道) ====================

    /**
     * Setup purchase channel for payment functionality
     */
    private void setupPurchaseChannel(FlutterEngine flutterEngine) {
        MethodChannel channel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                PurchaseMethodChannel.getChannelName()
        );
        // The channel is passed in, but setMethodCallHandler is not called here; any attachment is
        // left to PurchaseMethodChannel.
        purchaseHandler = new PurchaseMethodChannel(channel);
    }

    /**
     * Get the purchase method channel handler
     *
     * @return PurchaseMethodChannel instance
     */
    public PurchaseMethodChannel getPurchaseHandler() {
        return purchaseHandler;
    }

    // ==================== Team Channel (团队渠道) ====================

    // Team Channel 处理器（可能为 null）
    private TeamMethodChannel teamHandler;

    /**
     * Setup team channel
     */
    private void setupTeamChannel(FlutterEngine flutterEngine) {
        MethodChannel channel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                TEAM_CHANNEL
        );
        // Like purchase, the team object only receives the channel. This class does not attach a
        // handler to it.
        teamHandler = new TeamMethodChannel(channel);
    }

    /**
     * Get the team method channel handler
     *
     * @return TeamMethodChannel instance
     */
    public TeamMethodChannel getTeamHandler() {
        return teamHandler;
    }

    // ==================== Flutter Log Channel ====================

    /**
     * Get the Flutter log method call handler
     */
    public FlutterLogMethodCallHandler getFlutterLogHandler() {
        return flutterLogHandler;
    }

    // ==================== Method Channel Helpers ====================

    /**
     * 安全调用 MethodChannel.invokeMethod，自动切换到主线程
     *
     * @param channel   MethodChannel 实例
     * @param method    方法名
     * @param arguments 参数
     */
    public static void safeInvokeMethod(MethodChannel channel, String method, Object arguments) {
        // A null channel turns the call into a silent no-op. On the main thread the call is sent
        // at once. From any other thread it is posted to the main looper and runs after this
        // method returns, so callers off the main thread cannot assume it has been sent yet.
        if (channel == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            channel.invokeMethod(method, arguments);
        } else {
            // A new Handler is created for each posted call. Calls posted from one thread still
            // run in order, because the main looper processes its queue first in, first out.
            new Handler(Looper.getMainLooper()).post(() -> channel.invokeMethod(method, arguments));
        }
    }

    /**
     * 安全调用 MethodChannel.invokeMethod（带回调），自动切换到主线程
     *
     * @param channel   MethodChannel 实例
     * @param method    方法名
     * @param arguments 参数
     * @param result    结果回调
     */
    public static void safeInvokeMethod(MethodChannel channel, String method, Object arguments, MethodChannel.Result result) {
        // Uses the same thread switching as the overload above. The Result is passed through
        // unchanged and is dropped along with the call when channel is null.
        if (channel == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            channel.invokeMethod(method, arguments, result);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> channel.invokeMethod(method, arguments, result));
        }
    }
}
