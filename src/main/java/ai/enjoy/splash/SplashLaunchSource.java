package ai.enjoy.splash;

/**
 * 应用启动来源枚举。
 */
public enum SplashLaunchSource {

    /**
     * 从桌面/Launcher 图标点击启动。
     */
    LAUNCHER_ICON,

    /**
     * 带有 deep link URL，但无法确认为 deep link 意图。
     */
    DEEP_LINK_FALLBACK,

    /**
     * 已确认为 deep link 意图。
     */
    DEEP_LINK,

    /**
     * 恢复已有 Activity。
     */
    ACTIVITY_RESTORE,

    /**
     * 应用重启。
     */
    APP_RESTART,

    /**
     * 崩溃后的恢复启动。
     */
    CRASH_RECOVERY,

    /**
     * 登录重置触发的重新启动。
     */
    LOGIN_RESET,

    /**
     * 找不到明确来源，作为兜底分支。
     */
    UNKNOWN
}
