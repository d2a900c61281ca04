/*
 * Converts the server's stage payload, a map from line name to IntimacyStepVO lists, into an
 * AllStageInfoResponse holding StageInfoModel lists. fromApiMap looks up the four relation lines
 * by their RelationLineEnum server names and the growth line by the literal key "growthStage".
 * Each list goes through convertLine or convertGrowthLine, and those call fromVo for each item.
 * Relationship lines are capped at 8 items and the growth line at 7, the same counts
 * StageDataManager reports for the popup. A missing or empty line, or one with no convertible
 * items, becomes null in the response rather than an empty list.
 */
package ai.enjoy.business.profile.widget.steppopup;

import ai.enjoy.net.api.common.CompanionGrowthStageEnum;
import ai.enjoy.net.api.common.IntimacyStepEnum;
import ai.enjoy.net.api.common.RelationLineEnum;
import ai.enjoy.net.api.interactivity.InteractivityTypeEnum;
import ai.enjoy.net.api.interactivity.IntimacyStepVO;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 服务端分阶数据 → {@link AllStageInfoResponse}（分阶弹窗 {@link StageInfoModel}）。
 */
public final class StageInfoModelMapper {
    /**
     * Same value as StageDataManager.STAGE_DATA_LIST_COUNT, but declared separately, so changing
     * one does not change the other.
     */
    private static final int MAX_STAGE_COUNT = 8;
    /**
     * 成长阶段 7 个状态。
     */
    private static final int MAX_GROWTH_STAGE_COUNT = 7;

    private StageInfoModelMapper() {
    }

    @Nullable
    public static AllStageInfoResponse fromApiMap(
            @Nullable Map<String, List<IntimacyStepVO>> apiData) {
        // Null or empty input yields no response at all, so callers must handle null rather than
        // an object whose lines are null.
        if (apiData == null || apiData.isEmpty()) {
            return null;
        }

        AllStageInfoResponse response = new AllStageInfoResponse();
        response.setRomance(
                convertLine(apiData.get(RelationLineEnum.ROMANCE.getServerName())));
        response.setToxicRomance(
                convertLine(apiData.get(RelationLineEnum.TOXIC_ROMANCE.getServerName())));
        response.setFriendship(
                convertLine(apiData.get(RelationLineEnum.FRIENDSHIP.getServerName())));
        response.setRivalry(
                convertLine(apiData.get(RelationLineEnum.RIVALRY.getServerName())));
        response.setGrowthStage(
                convertGrowthLine(apiData.get("growthStage")));
        return response;
    }

    @Nullable
    private static List<StageInfoModel> convertLine(@Nullable List<IntimacyStepVO> voList) {
        if (voList == null || voList.isEmpty()) {
            return null;
        }
        List<StageInfoModel> models = new ArrayList<>();
        // Only the first 8 entries are considered, and null entries among them are dropped without
        // pulling in later ones; e.g. 10 entries with a null at index 2 produce 7 models.
        int limit = Math.min(voList.size(), MAX_STAGE_COUNT);
        for (int i = 0; i < limit; i++) {
            StageInfoModel model = fromVo(voList.get(i));
            if (model != null) {
                models.add(model);
            }
        }
        // Returns null instead of an empty list, so a line whose entries were all null looks the
        // same as a missing line.
        return models.isEmpty() ? null : models;
    }

    @Nullable
    private static List<StageInfoModel> convertGrowthLine(@Nullable List<IntimacyStepVO> voList) {
        if (voList == null || voList.isEmpty()) {
            return null;
        }
        List<StageInfoModel> models = new ArrayList<>();
        // Same capping as convertLine but at 7; e.g. 9 growth entries keep only indices 0 to 6.
        int limit = Math.min(voList.size(), MAX_GROWTH_STAGE_COUNT);
        for (int i = 0; i < limit; i++) {
            StageInfoModel model = fromVo(voList.get(i));
            if (model != null) {
                models.add(model);
            }
        }
        return models.isEmpty() ? null : models;
    }

    @Nullable
    public static StageInfoModel fromVo(@Nullable IntimacyStepVO vo) {
        // Returns null only for a null VO; any non-null VO yields a model, even when every field
        // on it is null.
        if (vo == null) {
            return null;
        }
        StageInfoModel model = new StageInfoModel();
        IntimacyStepEnum stepType = vo.getStepType();
        if (stepType != null) {
            // The constant's name is stored in lowercase; StageDataManager.getStageInfo matches
            // ignoring case, so callers may pass either casing.
            model.setStepType(stepType.name().toLowerCase());
        }
        CompanionGrowthStageEnum growthStage = vo.getGrowthStage();
        if (growthStage != null) {
            // The growth stage keeps the enum name in its own case, unlike stepType.
            model.setGrowthStage(growthStage.name());
        }
        if (vo.getLevelRange() != null) {
            // Copied into a new list so the model does not share storage with the VO.
            List<Integer> range = new ArrayList<>();
            Collections.addAll(range, vo.getLevelRange());
            model.setLevelRange(range);
        }
        if (vo.getCurrentLevelScore() != null) {
            model.setCurrentLevelScore(vo.getCurrentLevelScore());
        }
        if (vo.getNextLevelScore() != null) {
            model.setNextLevelScore(vo.getNextLevelScore());
        }
        if (vo.getUpgradeExp() != null) {
            model.setUpgradeExp(vo.getUpgradeExp());
        }
        if (vo.getUserGoldCoin() != null) {
            model.setUserGoldCoin(vo.getUserGoldCoin());
        }
        if (vo.getUserLove() != null) {
            model.setUserLove(vo.getUserLove());
        }
        if (vo.getCompanionGoldCoin() != null) {
            model.setCompanionGoldCoin(vo.getCompanionGoldCoin());
        }
        if (vo.getCompanionLove() != null) {
            model.setCompanionLove(vo.getCompanionLove());
        }
        if (vo.getNewInteractivityTypes() != null) {
            // Null entries are skipped; a non-null but empty source gives an empty list, not null.
            List<String> types = new ArrayList<>();
            for (InteractivityTypeEnum type : vo.getNewInteractivityTypes()) {
                if (type != null) {
                    types.add(type.getType());
                }
            }
            model.setNewInteractivityTypes(types);
        }
        if (vo.getIconicInteractivityType() != null) {
            model.setIconicInteractivityType(vo.getIconicInteractivityType().getType());
        }
        return model;
    }
}
