/*
 * Holds the current onboarding step and some per-session guide flags in a lazily created
 * singleton. Only the step is persisted: setGuideStep writes its enum name to SharedPreferences,
 * and getGuideStep reads it back with valueOf when memory holds none. The scroller, companion,
 * wait-count and pet flags live only in memory. isFinished builds on getGuideStep, and clear drops
 * both the cached and the saved step.
 */
package ai.enjoy.business.guide;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.business.guide.vo.GuideStepEnum;
import ai.enjoy.utils.SPUtil;

import android.text.TextUtils;

import com.elvishew.xlog.XLog;

/**
 * 引导管理器
 * 管理引导状态、缓存引导相关数据、控制引导流程
 */
public class GuideManager {
    // SharedPreferences 键名常量
    private static final String SP_KEY_GUIDE_STEP = "guide_step";
    private static final String TAG = "GuideManager";

    // 当前引导步骤
    private GuideStepEnum guideStep;

    // 本局用户是否操作过滚轮
    private boolean isUserTouchScroller = false;

    // 本局用户是否操作过陪伴宠物
    private boolean isUserTouchCompanion = false;

    // 用户滚轮停止等待的次数
    private int userStopScrollerTime = 0;

    // 引导过程中是否已展示过陪伴宠物
    private boolean isGuideShowPet = false;

    /**
     * 获取单例实例
     */
    public static GuideManager getInstance() {
        // The nested holder class is initialized on the first call, so the instance is created
        // once and only when first requested.
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final GuideManager INSTANCE = new GuideManager();
    }


    /**
     * 设置当前引导步骤
     * 会同步更新内存和SharedPreferences
     *
     * @param step 引导步骤
     */
    public void setGuideStep(GuideStepEnum step) {
        // A null step is ignored rather than clearing anything; clear() is the way to drop the
        // step.
        if (step == null) return;
        // An equal step returns before the SharedPreferences write, so repeated calls with the
        // same step cost no disk write.
        if (step.equals(guideStep)) return;
        this.guideStep = step;
        // 同步到SharedPreferences（使用name()保存，重启后可通过valueOf恢复）
        SPUtil.put(EnjoyApplication.getAppInstance(), SP_KEY_GUIDE_STEP, step.name());
    }

    /**
     * 获取当前引导步骤
     * 内存中没有时从SharedPreferences恢复
     *
     * @return 引导步骤，没有则返回null
     */
    public GuideStepEnum getGuideStep() {
        // Only a null cached step triggers the read, so after one successful restore later calls
        // never touch SharedPreferences.
        if(guideStep==null){
            String stepName = SPUtil.getString(EnjoyApplication.getAppInstance(), SP_KEY_GUIDE_STEP, "");
            if (!TextUtils.isEmpty(stepName)) {
                try {
                    // valueOf throws when the saved name matches no current constant; the error is
                    // logged and the step stays null.
                    guideStep = GuideStepEnum.valueOf(stepName);
                } catch (Exception e) {
                    XLog.tag(TAG).e("getGuideStep: ", e);
                }
            }
        }
        return guideStep;
    }

    /**
     * 判断引导是否已完成
     *
     * @return true 已完成，false 未完成
     */
    public boolean isFinished() {
        GuideStepEnum step = getGuideStep();
        // A step that was never set or could not be restored counts as finished, so such a user is
        // treated as past the guide.
        if (step == null) return true;
        return GuideStepEnum.ENDING.equals(step);
    }

    /**
     * 用户是否操作过滚轮
     *
     * @return true 操作过，false 未操作过
     */
    public boolean isUserTouchScroller() {
        return isUserTouchScroller;
    }

    public void setUserTouchScroller(boolean userTouchScroller) {
        isUserTouchScroller = userTouchScroller;
    }

    /**
     * 用户是否操作过陪伴宠物
     *
     * @return true 操作过，false 未操作过
     */
    public boolean isUserTouchCompanion() {
        return isUserTouchCompanion;
    }

    public void setUserTouchCompanion(boolean userTouchCompanion) {
        isUserTouchCompanion = userTouchCompanion;
    }

    public int getUserStopScrollerTime() {
        return userStopScrollerTime;
    }

    public void setUserStopScrollerTime(int userStopScrollerTime) {
        this.userStopScrollerTime = userStopScrollerTime;
    }

    public void incrementUserStopScrollerTime() {
        // There is no upper bound; only setUserStopScrollerTime, resetCoffeeGuideData or clear
        // bring the count back to zero.
        this.userStopScrollerTime++;
    }

    /**
     * 重置咖啡馆引导状态
     */
    public void resetCoffeeGuideData() {
        // isGuideShowPet is not touched here, and so it also survives clear().
        isUserTouchScroller = false;
        isUserTouchCompanion = false;
        userStopScrollerTime = 0;
    }

    /**
     * 引导过程中是否已展示过陪伴宠物
     */
    public boolean isGuideShowPet() {
        return isGuideShowPet;
    }

    public void setGuideShowPet(boolean guideShowPet) {
        isGuideShowPet = guideShowPet;
    }

    /**
     * 清除所有引导数据
     */
    public void clear() {
        resetCoffeeGuideData();
        // Both the cached field and the saved key must go; otherwise getGuideStep would keep
        // returning the cached value.
        guideStep = null;
        SPUtil.remove(EnjoyApplication.getAppInstance(), SP_KEY_GUIDE_STEP);
    }
}
