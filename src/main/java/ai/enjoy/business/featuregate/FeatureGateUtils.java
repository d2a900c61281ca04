/*
 * Decides whether the main feature gate is open for the current user by trying each user-info
 * source in turn and then a stored offline flag.
 */
package ai.enjoy.business.featuregate;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.api.login.UserInfoVO;
import ai.enjoy.net.api.user.AppUsageStageEnum;
import ai.enjoy.utils.SPUtil;

/**
 * 主功能门禁控制：当前用户的 appUsageStage 是否已达到 ENGAGED。
 *
 * 数据源（按优先级）：
 * 1. BusinessDataCacheManager.getCachedUserInfo()
 * 2. LoginManager.getUserInfo()
 * 3. 离线兜底：SPUtil 中的 ifEngaged 标记
 */
public final class FeatureGateUtils {

    private FeatureGateUtils() {
    }

    private static final String KEY_IF_ENGAGED = "ifEngaged";

    public static boolean isUnlocked() {
        // Sources are tried in order and the first unlocked one wins; a locked cached user info
        // does not stop the next check.
        if (isUnlocked(BusinessDataCacheManager.getInstance().getCachedUserInfo())) {
            return true;
        }
        if (isUnlocked(LoginManager.getInstance().getUserInfo())) {
            return true;
        }
        // Last fallback: reads the stored ifEngaged flag, which defaults to false, and gives false
        // when the application instance is not yet available.
        return EnjoyApplication.getAppInstance() != null
                && SPUtil.getBoolean(EnjoyApplication.getAppInstance(), KEY_IF_ENGAGED, false);
    }

    public static boolean isUnlocked(UserInfoVO userInfoVO) {
        // Compares enum ordinals, so it relies on AppUsageStageEnum declaring its stages in order;
        // any stage declared at or after ENGAGED unlocks, and a null stage stays locked.
        return userInfoVO != null
                && userInfoVO.getAppUsageStage() != null
                && userInfoVO.getAppUsageStage().ordinal() >=
                AppUsageStageEnum.ENGAGED.ordinal();
    }
}
