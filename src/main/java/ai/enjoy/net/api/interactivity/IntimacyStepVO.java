/*
 * Holds a mutable snapshot of one intimacy step: its step type and relation line, the level with
 * its in-level and next-level scores, the love and gold-coin balances for both the user and the
 * companion, the interactions it unlocks, and the companion's growth stage. It adds no logic. Each
 * field is read and written only through its paired getter and setter, on top of whatever
 * LogicDeleteBaseEntity supplies. Every numeric field is a boxed Integer, so an unset value reads
 * back as null, and unboxing it throws a NullPointerException.
 */
package ai.enjoy.net.api.interactivity;

import ai.enjoy.net.api.common.CompanionGrowthStageEnum;
import ai.enjoy.net.api.common.IntimacyStepEnum;
import ai.enjoy.net.api.common.RelationLineEnum;
import ai.enjoy.net.api.infrastructure.LogicDeleteBaseEntity;

import java.util.List;

public class IntimacyStepVO extends LogicDeleteBaseEntity {
    // 当前步骤的类型
    private IntimacyStepEnum stepType;
    // 情感关系类型
    private RelationLineEnum relationLine;
    // 当前等级
    private Integer level;
    // 当前等级内的亲密度
    private Integer currentLevelScore;
    // 下一等级所需要亲密度
    private Integer nextLevelScore;
    // 升级所需要的经验
    private Integer upgradeExp;
    // 用户爱意值
    private Integer userLove;
    // 角色爱意值
    private Integer companionLove;

    // 当前步骤解锁的交互列表
    private List<InteractivityTypeEnum> newInteractivityTypes;
    // 当前等级具有标志性的交互类型
    private InteractivityTypeEnum iconicInteractivityType;
    // 用户魔晶值
    private Integer userGoldCoin;
    // 角色魔晶值
    private Integer companionGoldCoin;

    // AI角色当前的亲密度范围
    private Integer[] levelRange;
    // AI角色的成长阶段
    private CompanionGrowthStageEnum growthStage;

    public IntimacyStepEnum getStepType() {
        return stepType;
    }

    public void setStepType(IntimacyStepEnum stepType) {
        this.stepType = stepType;
    }

    public RelationLineEnum getRelationLine() {
        return relationLine;
    }

    public void setRelationLine(RelationLineEnum relationLine) {
        this.relationLine = relationLine;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getCurrentLevelScore() {
        return currentLevelScore;
    }

    public void setCurrentLevelScore(Integer currentLevelScore) {
        this.currentLevelScore = currentLevelScore;
    }

    public Integer getNextLevelScore() {
        return nextLevelScore;
    }

    public void setNextLevelScore(Integer nextLevelScore) {
        this.nextLevelScore = nextLevelScore;
    }

    public Integer getUpgradeExp() {
        return upgradeExp;
    }

    public void setUpgradeExp(Integer upgradeExp) {
        this.upgradeExp = upgradeExp;
    }

    public Integer getUserLove() {
        return userLove;
    }

    public void setUserLove(Integer userLove) {
        this.userLove = userLove;
    }

    public Integer getCompanionLove() {
        return companionLove;
    }

    public void setCompanionLove(Integer companionLove) {
        this.companionLove = companionLove;
    }

    /**
     * Returns the stored list itself, not a copy, so any change a caller makes to it shows up in
     * this object; it is null if never set.
     */
    public List<InteractivityTypeEnum> getNewInteractivityTypes() {
        return newInteractivityTypes;
    }

    /**
     * Keeps the caller's list by reference, so later edits to that list from either side change
     * what getNewInteractivityTypes returns.
     */
    public void setNewInteractivityTypes(List<InteractivityTypeEnum> newInteractivityTypes) {
        this.newInteractivityTypes = newInteractivityTypes;
    }

    public InteractivityTypeEnum getIconicInteractivityType() {
        return iconicInteractivityType;
    }

    public void setIconicInteractivityType(InteractivityTypeEnum iconicInteractivityType) {
        this.iconicInteractivityType = iconicInteractivityType;
    }

    public Integer getUserGoldCoin() {
        return userGoldCoin;
    }

    public void setUserGoldCoin(Integer userGoldCoin) {
        this.userGoldCoin = userGoldCoin;
    }

    public Integer getCompanionGoldCoin() {
        return companionGoldCoin;
    }

    public void setCompanionGoldCoin(Integer companionGoldCoin) {
        this.companionGoldCoin = companionGoldCoin;
    }

    /**
     * Hands out the internal array directly, so writing an element through the returned array
     * changes this object's range; it is null if never set.
     */
    public Integer[] getLevelRange() {
        return levelRange;
    }

    /**
     * Stores the given array without copying it or checking its length, so the caller still shares
     * it and nothing here enforces a two-element range.
     */
    public void setLevelRange(Integer[] levelRange) {
        this.levelRange = levelRange;
    }

    public CompanionGrowthStageEnum getGrowthStage() {
        return growthStage;
    }

    public void setGrowthStage(CompanionGrowthStageEnum growthStage) {
        this.growthStage = growthStage;
    }
}
