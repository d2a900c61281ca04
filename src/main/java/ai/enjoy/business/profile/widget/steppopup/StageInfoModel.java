/*
 * Holds one stage row for the stage-up popup, either deserialized by Gson through the
 * SerializedName keys or filled field by field by StageInfoModelMapper.fromVo. Every numeric field
 * is boxed, so a value the source omits stays null rather than 0, and readers such as
 * StageInteractiveCell branch on that null. The same class carries relationship stages, described
 * by stepType and levelRange, and growth stages, described by growthStage.
 */
package ai.enjoy.business.profile.widget.steppopup;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 阶段信息数据模型（对应 getAllStageInfo 接口的单个数据项）
 */
public class StageInfoModel {
    /**
     * 伴侣金币
     */
    @SerializedName("companionGoldCoin")
    private Integer companionGoldCoin;

    /**
     * 伴侣爱心值
     */
    @SerializedName("companionLove")
    private Integer companionLove;

    /**
     * 当前等级分数
     */
    @SerializedName("currentLevelScore")
    private Integer currentLevelScore;

    /**
     * 成长阶段枚举值
     * 仅成长阶段接口使用
     */
    @SerializedName("growthStage")
    private String growthStage;

    /**
     * 等级范围 [最小级别, 最大级别]
     */
    @SerializedName("levelRange")
    private List<Integer> levelRange;

    /**
     * 新解锁互动类型列表
     */
    @SerializedName("newInteractivityTypes")
    private List<String> newInteractivityTypes;

    /**
     * Server key of the single highlighted interaction for this stage; StageInteractiveCell
     * resolves it with ChatInteractiveType.fromServerKey and hides the iconic button when the key
     * is null.
     */
    @SerializedName("iconicInteractivityType")
    private String iconicInteractivityType;

    /**
     * 下一等级分数
     */
    @SerializedName("nextLevelScore")
    private Integer nextLevelScore;

    /**
     * 阶段类型标识
     */
    @SerializedName("stepType")
    private String stepType;

    /**
     * 升级所需经验值
     */
    @SerializedName("upgradeExp")
    private Integer upgradeExp;

    /**
     * 用户金币
     */
    @SerializedName("userGoldCoin")
    private Integer userGoldCoin;

    /**
     * 用户爱心值
     */
    @SerializedName("userLove")
    private Integer userLove;

    public Integer getCompanionGoldCoin() {
        return companionGoldCoin;
    }

    public void setCompanionGoldCoin(Integer companionGoldCoin) {
        this.companionGoldCoin = companionGoldCoin;
    }

    public Integer getCompanionLove() {
        return companionLove;
    }

    public void setCompanionLove(Integer companionLove) {
        this.companionLove = companionLove;
    }

    public Integer getCurrentLevelScore() {
        return currentLevelScore;
    }

    public void setCurrentLevelScore(Integer currentLevelScore) {
        this.currentLevelScore = currentLevelScore;
    }

    /**
     * Returns the held list itself. StageInteractiveCell reads only index 0: a first value above 3
     * shows the love reward, and a first value of 0 or null hides the LV label; e.g. [5, 9] is
     * labelled LV5.
     */
    public List<Integer> getLevelRange() {
        return levelRange;
    }

    public void setLevelRange(List<Integer> levelRange) {
        this.levelRange = levelRange;
    }

    /**
     * StageInteractiveCell treats an empty list and null alike: either one hides the interaction
     * button container.
     */
    public List<String> getNewInteractivityTypes() {
        return newInteractivityTypes;
    }

    public void setNewInteractivityTypes(List<String> newInteractivityTypes) {
        this.newInteractivityTypes = newInteractivityTypes;
    }

    public String getIconicInteractivityType() {
        return iconicInteractivityType;
    }

    public void setIconicInteractivityType(String iconicInteractivityType) {
        this.iconicInteractivityType = iconicInteractivityType;
    }

    public Integer getNextLevelScore() {
        return nextLevelScore;
    }

    public void setNextLevelScore(Integer nextLevelScore) {
        this.nextLevelScore = nextLevelScore;
    }

    /**
     * StageInfoModelMapper stores the enum name in lowercase, and StageDataManager.getStageInfo
     * compares ignoring case, so lookups work with either casing.
     */
    public String getStepType() {
        return stepType;
    }

    public void setStepType(String stepType) {
        this.stepType = stepType;
    }

    /**
     * Holds an enum name; StageInteractiveCell uses it for the label only when levelRange is null
     * or empty.
     */
    public String getGrowthStage() {
        return growthStage;
    }

    public void setGrowthStage(String growthStage) {
        this.growthStage = growthStage;
    }

    public Integer getUpgradeExp() {
        return upgradeExp;
    }

    public void setUpgradeExp(Integer upgradeExp) {
        this.upgradeExp = upgradeExp;
    }

    /**
     * Null means no coin reward: the cell then keeps an invisible 30 dp placeholder instead of a
     * coin capsule.
     */
    public Integer getUserGoldCoin() {
        return userGoldCoin;
    }

    public void setUserGoldCoin(Integer userGoldCoin) {
        this.userGoldCoin = userGoldCoin;
    }

    public Integer getUserLove() {
        return userLove;
    }

    public void setUserLove(Integer userLove) {
        this.userLove = userLove;
    }
}
