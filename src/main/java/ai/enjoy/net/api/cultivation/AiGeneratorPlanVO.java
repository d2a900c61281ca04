/*
 * Holds one plan for an AI generation task. It records which generator and feature the plan
 * targets, its display and family names, a feature type and subtype, and progress both as a plain
 * integer and as a progress object. It also carries linked interactivity and moment ids, a pet
 * position and free-form parameters. Every field is a nullable reference reached through a
 * matching getter and setter with no checks, so callers must handle nulls themselves.
 */
package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.api.common.AiGeneraterFeatureTypeEnum;
import ai.enjoy.net.api.common.AiGeneratorProgressVO;

import java.util.Map;

public class AiGeneratorPlanVO {


    /**
     * The plan id is the only String id in this class; every other id here is a Long.
     */
    private String generatorPlanId;
    // 创作Id
    private Long aiGeneratorId;
    // 特征Id
    private Long featureId;
    // 展示名称
    private String displayName;
    // 家族名称
    private String familyName;

    /**
     * {@link AiGeneraterFeatureTypeEnum}
     * 特征类型
     */
    private AiGeneraterFeatureTypeEnum featureType;
    // 子特征类型
    private String subFeatureType;
    // 进度
    private Integer process;
    // 任务 进度信息
    private AiGeneratorProgressVO aiTaskProgress;
    // 用户特征表Id
    private Long userInteractivityId;

    /**
     * This class fixes no unit for lastAttemptTime; the Long is stored and returned unchanged.
     */
    private Long lastAttemptTime;

    /**
     * companionMomentId is a nullable Long that this class only stores and returns.
     */
    private Long companionMomentId;

    // 宠物的位置
    private PetPositionVO petPosition;

    // 自定义扩展参数
    private Map<String, Object> customParams;

    public PetPositionVO getPetPosition() {
        return petPosition;
    }

    public void setPetPosition(PetPositionVO petPosition) {
        this.petPosition = petPosition;
    }

    public String getGeneratorPlanId() {
        return generatorPlanId;
    }

    public void setGeneratorPlanId(String generatorPlanId) {
        this.generatorPlanId = generatorPlanId;
    }

    public Long getAiGeneratorId() {
        return aiGeneratorId;
    }

    public void setAiGeneratorId(Long aiGeneratorId) {
        this.aiGeneratorId = aiGeneratorId;
    }

    public Long getFeatureId() {
        return featureId;
    }

    public void setFeatureId(Long featureId) {
        this.featureId = featureId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public AiGeneraterFeatureTypeEnum getFeatureType() {
        return featureType;
    }

    public void setFeatureType(AiGeneraterFeatureTypeEnum featureType) {
        this.featureType = featureType;
    }

    /**
     * subFeatureType is a free String while featureType is an enum, so subtypes are not limited to
     * a fixed set here.
     */
    public String getSubFeatureType() {
        return subFeatureType;
    }

    public void setSubFeatureType(String subFeatureType) {
        this.subFeatureType = subFeatureType;
    }

    /**
     * process and aiTaskProgress are set separately, and nothing in this class keeps the two in
     * step.
     */
    public Integer getProcess() {
        return process;
    }

    public void setProcess(Integer process) {
        this.process = process;
    }

    public AiGeneratorProgressVO getAiTaskProgress() {
        return aiTaskProgress;
    }

    public void setAiTaskProgress(AiGeneratorProgressVO aiTaskProgress) {
        this.aiTaskProgress = aiTaskProgress;
    }

    public Long getUserInteractivityId() {
        return userInteractivityId;
    }

    public void setUserInteractivityId(Long userInteractivityId) {
        this.userInteractivityId = userInteractivityId;
    }

    public Long getLastAttemptTime() {
        return lastAttemptTime;
    }

    public void setLastAttemptTime(Long lastAttemptTime) {
        this.lastAttemptTime = lastAttemptTime;
    }

    public Long getCompanionMomentId() {
        return companionMomentId;
    }

    public void setCompanionMomentId(Long companionMomentId) {
        this.companionMomentId = companionMomentId;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    /**
     * The map reference is stored as given and the getter returns that same reference, so later
     * changes to the caller's map show up here. Its values are untyped Objects that readers must
     * cast.
     */
    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }
}
