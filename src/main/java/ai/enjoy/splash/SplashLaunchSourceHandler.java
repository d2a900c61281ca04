package ai.enjoy.splash;

import ai.enjoy.SplashActivity;
import ai.enjoy.business.event.flutter.bizlifecycle.IntoHomepageEvent;
import ai.enjoy.business.guide.sheet.GuideSheetActivity;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.notification.handler.FamilyPushCoordinator;
import ai.enjoy.business.pushguide.PushGuideManager;
import ai.enjoy.business.shared_state.PushGuideStateStore;
import ai.enjoy.pages.HomepageActivity;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.splash.chatrestore.ChatRestoreHandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvishew.xlog.XLog;

/**
 * 应用启动来源处理基类。
 * <p>
 * 解析 Intent 并构建 {@link SplashLaunchContext}，
 * 然后根据 {@link SplashLaunchSource} 分发到对应的 onXxx 钩子。
 * <p>
 * 通过 {@link #putLaunchSource(Intent, SplashLaunchSource)} 和
 * {@link #createLaunchIntent(Context, SplashLaunchSource)} 两个静态方法，
 * 提供统一的启动来源标记。
 */
public class SplashLaunchSourceHandler {

    /** 启动来源 Intent Extra key。 */
    public static final String EXTRA_LAUNCH_SOURCE = "splash_launch_source";

    private static final String TAG = "SplashLaunchSourceHandler";
    private Activity activity;
    private SplashLaunchContext launchContext;
    private String redirectUrl;

    public SplashLaunchSourceHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * The URL is taken from the argument first, then the "nav_url" extra, then the "url" extra.
     * With a null intent, launchContext is left unset. Saved state being null marks a cold create.
     */
    public void parseIntent(Intent intent, String redirectUrl, Bundle savedInstanceState) {
        this.redirectUrl = redirectUrl;
        if (intent == null) {
            return;
        }

        if (TextUtils.isEmpty(redirectUrl)) {
            this.redirectUrl = intent.getStringExtra("nav_url");
        }
        if (TextUtils.isEmpty(this.redirectUrl)) {
            this.redirectUrl = intent.getStringExtra("url");
        }

        this.launchContext = SplashLaunchContext.from(
                intent,
                savedInstanceState == null,
                this.redirectUrl
        );
    }

    public SplashLaunchContext getLaunchContext() {
        return launchContext;
    }

    // ==================== Intent 构建 ====================

    /**
     * 在 Intent extras 中写入启动来源标记。
     *
     * @param intent 目标 Intent
     * @param source 启动来源
     * @return 同一 Intent（支持链式调用）
     */
    public static Intent putLaunchSource(Intent intent, SplashLaunchSource source) {
        // The name is stored as a string and read back with valueOf. Renaming a constant makes
        // intents carrying the old name fall through to inference.
        intent.putExtra(EXTRA_LAUNCH_SOURCE, source.name());
        return intent;
    }

    /**
     * 创建带启动来源标记的通用启动 Intent。
     *
     * @param context 上下文
     * @param source  启动来源
     * @return 配置好的 Intent
     */
    public static Intent createLaunchIntent(Context context, SplashLaunchSource source) {
        Intent intent = new Intent(context, SplashActivity.class);
        return putLaunchSource(intent, source);
    }

    /**
     * 创建带启动来源标记和导航 URL 的启动 Intent。
     * <p>
     * 适用于需要携带 deep link 或导航 URL 的场景。
     *
     * @param context 上下文
     * @param source  启动来源
     * @param navUrl  导航 URL（为空则忽略）
     * @return 配置好的 Intent
     */
    public static Intent createLaunchIntent(Context context, SplashLaunchSource source, String navUrl) {
        Intent intent = createLaunchIntent(context, source);
        if (!TextUtils.isEmpty(navUrl)) {
            // "nav_url" is the same key parseIntent and resolve read.
            intent.putExtra("nav_url", navUrl);
        }
        return intent;
    }

    // ==================== 冷启动来源解析 ====================

    /**
     * 根据 Intent 和 redirectUrl 解析冷启动来源。
     * <p>
     * 优先级规则：
     * <ol>
     *   <li>若 Intent 携带显式来源标记（通过 {@link #putLaunchSource} 写入），直接使用</li>
     *   <li>LAUNCHER Intent 且无重定向 URL → {@link SplashLaunchSource#LAUNCHER_ICON}</li>
     *   <li>其余来源默认为 {@link SplashLaunchSource#DEEP_LINK_FALLBACK} 或 {@link SplashLaunchSource#UNKNOWN}</li>
     * </ol>
     *
     * @param intent      启动 Intent
     * @param redirectUrl 已解析的 deep link URL
     * @return 解析出的 app 启动来源
     */
    public static SplashLaunchSource resolve(Intent intent, String redirectUrl) {
        // The order is: explicit marker, then launcher with no URL, then any URL, then UNKNOWN. A
        // launcher intent that carries a URL becomes DEEP_LINK_FALLBACK. The method never returns
        // null.
        if (intent == null) {
            return SplashLaunchSource.UNKNOWN;
        }

        // 优先读取显式来源标记
        SplashLaunchSource explicitSource = parseExplicitSource(
                intent.getStringExtra(EXTRA_LAUNCH_SOURCE));
        if (explicitSource != null) {
            return explicitSource;
        }

        // LAUNCHER Intent 且无重定向 URL
        if (isLauncherIntent(intent)
                && TextUtils.isEmpty(redirectUrl)) {
            return SplashLaunchSource.LAUNCHER_ICON;
        }

        // 带有任一 URL 时按 deep link 兜底处理
        if (!TextUtils.isEmpty(redirectUrl)
                || !TextUtils.isEmpty(intent.getStringExtra("nav_url"))
                || !TextUtils.isEmpty(intent.getStringExtra("url"))) {
            return SplashLaunchSource.DEEP_LINK_FALLBACK;
        }

        return SplashLaunchSource.UNKNOWN;
    }

    private static SplashLaunchSource parseExplicitSource(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            // The match is exact and case-sensitive. An unknown name returns null, and resolve
            // then falls back to inference.
            return SplashLaunchSource.valueOf(name);
        } catch (IllegalArgumentException e) {
            XLog.tag(TAG).w("parseExplicitSource: unknown source=%s", name);
            return null;
        }
    }

    /**
     * 判断 Intent 是否为 LAUNCHER 类型。
     */
    public static boolean isLauncherIntent(Intent intent) {
        // Both ACTION_MAIN and CATEGORY_LAUNCHER must be present.
        return Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER);
    }

    public void handleRedirect() {
        // A missing user, or a null tutorial flag, counts as not completed. In that case the guide
        // sheet opens and all launch-source handling, including Family Push, is skipped. Otherwise
        // parseIntent must have run first so launchContext is set.
        boolean completed = LoginManager.getInstance().getUserInfo() != null && LoginManager.getInstance().getUserInfo().getTutorialCompleted() != null && LoginManager.getInstance().getUserInfo().getTutorialCompleted();
        if (!completed) {
            GuideSheetActivity.launch();
            return;
        } else {
            handle(activity, launchContext);
        }

    }

    private boolean isTutorialCompleted() {
        return LoginManager.getInstance().getUserInfo() != null
                && LoginManager.getInstance().getUserInfo().getTutorialCompleted() != null
                && LoginManager.getInstance().getUserInfo().getTutorialCompleted();
    }

    // ==================== 重定向入口 ====================

    /**
     * 统一处理入口。
     * <p>首先尝试处理 Family Push 启动，若已处理则直接返回，不执行后续导航；
     * 否则根据 {@link SplashLaunchSource} 分发到对应的 onXxx 钩子。
     *
     * @param activity 当前预热页 Activity
     * @param context  启动上下文（包含来源、原始 Extras 等）
     */
    public void handle(Activity activity, SplashLaunchContext context) {
        XLog.tag(TAG).i("handle: source=%s, coldActivityCreate=%s, redirectUrl=%s",
                context.getSource().name(),
                context.isColdActivityCreate(),
                context.getRedirectUrl());

        // 1. Family Push 启动处理（最高优先级）
        if (FamilyPushCoordinator.tryHandleFamilyPush(activity, context.getIntentExtras())) {
            XLog.tag(TAG).i("handle: family push launch handled");
            return;
        }

        // 2. 正常启动分发
        switch (context.getSource()) {
            case LAUNCHER_ICON:
                onLauncherIcon(activity, context);
                break;
            case DEEP_LINK_FALLBACK:
            case DEEP_LINK:
                onDeepLink(activity, context);
                break;
            default:
                onUnknown(activity, context);
                break;
        }
    }

    // ==================== 按来源分发的钩子（子类重写） ====================

    /**
     * Launcher 图标点击。
     * <p>默认行为：导航首页，冷启动时尝试恢复上次聊天页。
     */
    protected void onLauncherIcon(Activity activity, SplashLaunchContext context) {
        defaultNav(activity);
        // The homepage is launched before any restore is attempted, and the restore runs only on a
        // cold create from the launcher.
        if (context.isLauncherIconColdStart()) {
            // 仅在 SplashActivity 冷创建时尝试恢复上次聊天页
            ChatRestoreHandler.getInstance().tryRestoreLastChatIfNeeded(activity, context);
        }
        //发送 Flutter bizLifecycle into_homepage
        IntoHomepageEvent.instance.dispatch();
    }

    /** Deep link 启动。默认尝试使用 redirectUrl 导航，失败后 fallback 到首页。 */
    protected void onDeepLink(Activity activity, SplashLaunchContext context) {
        // This uses the field set by parseIntent, which holds the same value as
        // context.getRedirectUrl().
        boolean handled = RouterNav.navWithUrl(activity, redirectUrl);
        XLog.tag(TAG).d("onDeepLink: handledByRedirect=%b", handled);
        if (!handled) {
            defaultNav(activity);
        }
    }

    /** Activity 恢复（非冷创建）。默认不干预。 */
    protected void onActivityRestore(Activity activity, SplashLaunchContext context) {

    }

    /** 应用重启。默认不干预。 */
    protected void onAppRestart(Activity activity, SplashLaunchContext context) {

    }

    /** 崩溃恢复。默认不干预。 */
    protected void onCrashRecovery(Activity activity, SplashLaunchContext context) {

    }

    /** 登录重置。默认不干预。 */
    protected void onLoginReset(Activity activity, SplashLaunchContext context) {

    }

    /** 未知来源（兜底）。默认导航首页。 */
    protected void onUnknown(Activity activity, SplashLaunchContext context) {
        defaultNav(activity);
    }


    // ==================== 内部工具方法 ====================

    /**
     * 跳转到首页，并按冷启动推送引导状态触发引导或系统权限申请。
     */
    private void defaultNav(Activity activity) {
        // Every call records a launch in PushGuideStateStore, so each path that reaches defaultNav
        // counts once. Actions other than the two checked below do nothing.
        HomepageActivity.launch(activity);

        PushGuideStateStore.ColdStartGuideAction action = PushGuideStateStore.getInstance()
                .recordLaunchAndResolveAction(isTutorialCompleted());
        if (action == PushGuideStateStore.ColdStartGuideAction.SHOW_FIRST_COLD_START_GUIDE) {
            PushGuideManager.getInstance().showColdStartFirstGuideWhenReady();
        } else if (action == PushGuideStateStore.ColdStartGuideAction.REQUEST_SYSTEM_PERMISSION) {
            PushGuideManager.getInstance().requestColdStartSystemPermissionWhenReady();
        }
    }
}
