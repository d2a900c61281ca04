package ai.enjoy.splash;

import android.content.Intent;
import android.os.Bundle;

/**
 * Splash 启动上下文。
 * <p>
 * 由 SplashLaunchSourceHandler 解析 Intent 后构建。
 * 各实现通过 {@link #getIntentExtras()} 获取完整的 Intent Bundle，自行提取所需参数。
 */
public final class SplashLaunchContext {

    /**
     * 识别出的冷启动来源。
     */
    private final SplashLaunchSource source;

    /**
     * 解析后的 deep link URL，可能为空。
     */
    private final String redirectUrl;

    /**
     * 当前 SplashActivity 是否为冷创建。
     */
    private final boolean coldActivityCreate;

    /**
     * 原始 Intent Extras，各 Handler 可从中提取平台特定参数。
     */
    private final Bundle intentExtras;

    /**
     * The Bundle is stored as passed, with no copy, and may be null.
     */
    public SplashLaunchContext(SplashLaunchSource source, String redirectUrl,
                               boolean coldActivityCreate, Bundle intentExtras) {
        this.source = source;
        this.redirectUrl = redirectUrl;
        this.coldActivityCreate = coldActivityCreate;
        this.intentExtras = intentExtras;
    }

    public SplashLaunchSource getSource() {
        return source;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public boolean isColdActivityCreate() {
        return coldActivityCreate;
    }

    /**
     * 获取原始 Intent Extras。
     *
     * @return Intent Extras Bundle，可能为 null
     */
    public Bundle getIntentExtras() {
        return intentExtras;
    }

    /**
     * 是否为 Launcher 图标冷启动，用于判断是否恢复上次聊天页。
     */
    public boolean isLauncherIconColdStart() {
        // Both conditions are required, so a launcher source on a recreated SplashActivity (one
        // with saved state) does not restore the last chat.
        return source == SplashLaunchSource.LAUNCHER_ICON && coldActivityCreate;
    }

    /**
     * 从 Intent 解析，构建完整的启动上下文。
     *
     * @param intent             启动 Intent
     * @param coldActivityCreate SplashActivity 是否为冷创建
     * @param redirectUrl        已解析的 deep link URL
     */
    public static SplashLaunchContext from(Intent intent,
                                           boolean coldActivityCreate,
                                           String redirectUrl) {
        SplashLaunchSource source = SplashLaunchSourceHandler.resolve(intent, redirectUrl);
        // intent must be non-null here, because getExtras is called on it without a check.
        Bundle extras = intent.getExtras();
        return new SplashLaunchContext(source, redirectUrl, coldActivityCreate, extras);
    }
}
