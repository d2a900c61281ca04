/*
 * Static gates that decide whether leaving a chat should be recorded as a temporarily exited
 * session. A companion chat qualifies only when all of these hold: the target is not a real user,
 * no date is in progress, the guide is finished, and the companion's intimacy step is at least
 * acquaintance. A baby chat needs only a target user and a finished guide.
 */
package ai.enjoy.business.chat.tempexit;

import ai.enjoy.business.chat.babychat.BabyChatInfoProvider;
import ai.enjoy.business.chat.privatechat.PrivateChatInfoProvider;
import ai.enjoy.business.chat.privatechat.dating.DatingChatInfoProvider;
import ai.enjoy.business.guide.GuideManager;
import ai.enjoy.net.api.common.IntimacyStepEnum;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;

import androidx.annotation.Nullable;

/**
 * 准出功能进入前置校验。
 * <p>注意：这里只判断是否可以"记录准出会话"，不包含任何 UI 文案。
 */
public final class TempExitEligibilityResolver {

    private TempExitEligibilityResolver() {}

    /**
     * 同伴聊天是否需要记录准出会话。
     */
    public static boolean shouldRecordCompanionTempExit(@Nullable PrivateChatInfoProvider privateChatInfoProvider) {
        if (privateChatInfoProvider == null) {
            return false;
        }
        // 真人用户不记录
        if (UserTypeEnum.NORMAL.equals(privateChatInfoProvider.targetUserType())) {
            return false;
        }
        // 约会中不记录
        if (DatingChatInfoProvider.isInDating(privateChatInfoProvider)) {
            return false;
        }
        // 新手引导未完成时不记录
        if (!GuideManager.getInstance().isFinished()) {
            return false;
        }
        UserCompanionVO userCompanionVO = privateChatInfoProvider.getCompanionVO();
        // Missing companion data or step means the relationship cannot be checked, so nothing is
        // recorded.
        if (userCompanionVO == null || userCompanionVO.getStep() == null) {
            return false;
        }
        return isAtLeastAcquaintance(userCompanionVO.getStep());
    }

    /**
     * 宝宝聊天是否需要记录准出会话。
     */
    public static boolean shouldRecordBabyTempExit(@Nullable BabyChatInfoProvider babyChatInfoProvider) {
        return babyChatInfoProvider != null
                && babyChatInfoProvider.targetUserId() != null
                && GuideManager.getInstance().isFinished();
    }

    /**
     * 关系断言：currentStep ≥ acquaintance。
     */
    public static boolean isAtLeastAcquaintance(IntimacyStepEnum currentStep) {
        // unknown is rejected by name, whatever step number it carries; the others compare their
        // numeric steps, and a null step on either side gives false.
        if (currentStep == null || currentStep == IntimacyStepEnum.unknown) {
            return false;
        }
        Integer acquaintanceStep = IntimacyStepEnum.acquaintance.getStep();
        Integer targetStep = currentStep.getStep();
        return targetStep != null && acquaintanceStep != null && targetStep >= acquaintanceStep;
    }
}
