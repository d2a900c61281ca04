/*
 * Prepares and checks NotificationStageUp data before the stage-up popup is shown, using static
 * helpers only. One group fills in or tests the rival relation tag from a companion's friendship.
 * Another turns a NotificationGrowthStageUp into a NotificationStageUp marked as a baby companion,
 * and a third resolves and compares growth stage names by their step number.
 * shouldSkipStageUpDialog decides whether the popup is suppressed for a family companion about to
 * enter the friend stage.
 */
package ai.enjoy.business.profile.widget.steppopup;

import ai.enjoy.business.chat.vo.IntimacyEnum;
import ai.enjoy.business.home.homeplace.baby.GrowthStageEnum;
import ai.enjoy.business.notification.NotificationGrowthStageUp;
import ai.enjoy.business.notification.NotificationStageUp;
import ai.enjoy.net.api.common.CompanionGrowthStageEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.user.CompanionTypeEnum;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 升阶弹窗数据转换（静态方法，无状态）。
 */
public final class StageUpDialogDataHelper {

    /**
     * Lowercase tag written by enrichRelationTagFromFriendship and compared ignoring case by
     * isFriendshipRivalTag.
     */
    @NonNull
    public static final String RELATION_TAG_RIVAL = "rival";

    private StageUpDialogDataHelper() {
    }

    /**
     * relationTag 为空、当前阶段为 Friend 且 friendship 为 Rival 时补齐 rival 标签。
     */
    public static void enrichRelationTagFromFriendship(
            @Nullable NotificationStageUp stageUp,
            @Nullable UserCompanionVO userCompanion) {
        // Each guard returns without change, so the tag is written only when all conditions hold:
        // both inputs non-null, tag empty, current step matching the friend key, and friendship
        // equal to "Rival" in any case.
        if (stageUp == null || userCompanion == null) {
            return;
        }
        // An existing tag is never overwritten.
        if (!TextUtils.isEmpty(stageUp.getRelationTag())) {
            return;
        }
        if (!IntimacyEnum.FRIEND.getServerKey().equalsIgnoreCase(stageUp.getCurrentStepName())) {
            return;
        }
        if (!"Rival".equalsIgnoreCase(userCompanion.getFriendship())) {
            return;
        }
        stageUp.setRelationTag(RELATION_TAG_RIVAL);
    }

    public static boolean isFriendshipRivalTag(
            @Nullable NotificationStageUp stageUp,
            @Nullable IntimacyEnum displayLine) {
        // Requires the displayed line to be FRIEND and the tag to equal "rival" ignoring case, so
        // "RIVAL" also counts.
        return stageUp != null
                && displayLine != null
                && IntimacyEnum.FRIEND.equals(displayLine)
                && RELATION_TAG_RIVAL.equalsIgnoreCase(stageUp.getRelationTag());
    }

    /**
     * 成长阶段升阶通知转为弹窗用的 {@link NotificationStageUp}；弹窗仍通过 {@code isBaby()} 走成长线。
     */
    @Nullable
    public static NotificationStageUp toStageUpForDialog(@Nullable NotificationGrowthStageUp growthNotification) {
        // Returns null when there is no notification or no new stage.
        if (growthNotification == null || growthNotification.getNewGrowthStage() == null) {
            return null;
        }
        CompanionGrowthStageEnum newStage = growthNotification.getNewGrowthStage();
        NotificationStageUp stageUp = new NotificationStageUp();
        stageUp.setCompanionUserId(growthNotification.getCompanionUserId());
        stageUp.setCompanionType(CompanionTypeEnum.BABY);
        stageUp.setCurrentStepName(newStage.name());
        // The current level is the stage's step number, and the neighbouring names come from the
        // step minus and plus one; e.g. step 3 looks up steps 2 and 4, and a neighbour that
        // fromStep cannot find leaves that name unset.
        stageUp.setCurrentLevel(newStage.getStep());

        CompanionGrowthStageEnum prevStage = CompanionGrowthStageEnum.fromStep(newStage.getStep() - 1);
        if (prevStage != null) {
            stageUp.setPrevStepName(prevStage.name());
        }
        CompanionGrowthStageEnum nextStage = CompanionGrowthStageEnum.fromStep(newStage.getStep() + 1);
        if (nextStage != null) {
            stageUp.setNextStepName(nextStage.name());
        }
        return stageUp;
    }

    @NonNull
    public static GrowthStageEnum resolveGrowthStage(@Nullable String stageName) {
        // Empty or null names map to NONE; otherwise the CompanionGrowthStageEnum lookup is tried
        // first and GrowthStageEnum.fromServerName is the fallback.
        if (TextUtils.isEmpty(stageName)) {
            return GrowthStageEnum.NONE;
        }
        CompanionGrowthStageEnum companionStage = CompanionGrowthStageEnum.of(stageName);
        if (companionStage != null) {
            return GrowthStageEnum.from(companionStage);
        }
        return GrowthStageEnum.fromServerName(stageName);
    }

    /**
     * 成长阶段序号；未知名称返回 0。
     */
    public static int growthStageOrder(@Nullable String stageName) {
        CompanionGrowthStageEnum companionStage = CompanionGrowthStageEnum.of(stageName);
        return companionStage != null ? companionStage.getStep() : 0;
    }

    public static boolean isSameGrowthStage(@Nullable String stageName, @Nullable String otherStageName) {
        int current = growthStageOrder(stageName);
        int other = growthStageOrder(otherStageName);
        // Unknown names give order 0, and the guard makes two unknown names compare unequal rather
        // than equal.
        return current > 0 && current == other;
    }

    public static boolean isGrowthStageLessThan(@Nullable String stageName, @Nullable String otherStageName) {
        int current = growthStageOrder(stageName);
        int other = growthStageOrder(otherStageName);
        // Both orders must be positive, so any comparison with an unknown name is false in both
        // directions; e.g. steps 2 and 5 give true here and false in isGrowthStageGreaterThan.
        return current > 0 && other > 0 && current < other;
    }

    public static boolean isGrowthStageGreaterThan(@Nullable String stageName, @Nullable String otherStageName) {
        int current = growthStageOrder(stageName);
        int other = growthStageOrder(otherStageName);
        return current > 0 && other > 0 && current > other;
    }

    /**
     * 是否跳过升阶弹窗：Family 角色且准备进入 Friend 阶段。
     */
    public static boolean shouldSkipStageUpDialog(
            @Nullable NotificationStageUp stageUp,
            @Nullable UserCompanionVO userCompanion) {
        if (stageUp == null || userCompanion == null) {
            return false;
        }
        // isFamily is a Boolean; null counts as not family.
        if (!Boolean.TRUE.equals(userCompanion.isFamily())) {
            return false;
        }
        // Checks the next step, not the current one, against the friend key, ignoring case.
        return IntimacyEnum.FRIEND.getServerKey().equalsIgnoreCase(stageUp.getNextStepName());
    }
}
