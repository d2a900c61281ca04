/*
 * Records the screen density at init and reacts to later configuration changes. A density change
 * restarts the app process through AppProcessKiller. Any other change stores the new density,
 * reapplies the language through LanguageManager, and refreshes the debug banner and watermark on
 * the current and top activities. Until init runs, the stored density is 0, so the first change is
 * only recorded and never triggers a restart.
 */
package ai.enjoy.mgr;

import ai.enjoy.debug.EnvironmentBannerManager;
import ai.enjoy.debug.GlobalWatermarkManager;
import ai.enjoy.utils.AppProcessKiller;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 集中处理应用层配置变更（语言、显示密度）。
 */
public final class ConfigurationChangeManager {

    private static final ConfigurationChangeManager INSTANCE = new ConfigurationChangeManager();

    private int lastDensityDpi;

    private ConfigurationChangeManager() {
    }

    public static ConfigurationChangeManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        rememberDensity(context.getResources().getConfiguration());
    }

    public void onConfigurationChanged(Context context, Configuration newConfig) {
        // 显示密度变化时直接重启应用进程
        if (isDensityChanged(newConfig)) {
            AppProcessKiller.killAppAndRestart(context, "viewport_density_changed");
            return;
        }

        rememberDensity(newConfig);
        LanguageManager.attachBaseContext(context);
        refreshDebugOverlays();
    }

    private boolean isDensityChanged(Configuration newConfig) {
        int newDensityDpi = newConfig.densityDpi;
        // Both values must be positive to count as a change. For example, 440 to 480 restarts,
        // while 0 to 480 does not.
        return lastDensityDpi > 0 && newDensityDpi > 0 && lastDensityDpi != newDensityDpi;
    }

    private void rememberDensity(Configuration newConfig) {
        // Non-positive densities are ignored, so the last valid value is kept for the next
        // comparison.
        if (newConfig.densityDpi > 0) {
            lastDensityDpi = newConfig.densityDpi;
        }
    }

    private void refreshDebugOverlays() {
        Activity contextActivity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        EnvironmentBannerManager.getInstance().refreshBanner(contextActivity);
        GlobalWatermarkManager.getInstance().refreshWatermark(contextActivity);

        Activity topActivity = ActivityLifecycleManager.getInstance().getTopActivity();
        // The top activity is refreshed only when it differs from the current one, so the same
        // activity is not refreshed twice.
        if (topActivity != contextActivity) {
            EnvironmentBannerManager.getInstance().refreshBanner(topActivity);
            GlobalWatermarkManager.getInstance().refreshWatermark(topActivity);
        }
    }
}
