/*
 * Holds a snapshot of one relation for output: a score band and level, the intimacy step as both
 * an enum and a name string, status flags, and family or friendship labels. Three derived readers
 * sit on top of the stored fields. getProgress turns the score band into a fraction from 0 to 1,
 * isFlirtationshipOrAbove tests the step name against four IntimacyEnum server keys, and isRival
 * tests the friendship label. None of them caches or writes state, so each result reflects
 * whatever the setters last stored.
 */
package ai.enjoy.net.api.companion;

import ai.enjoy.business.chat.vo.IntimacyEnum;
import ai.enjoy.net.api.common.IntimacyStepEnum;
import ai.enjoy.net.api.common.RelationLineEnum;
import ai.enjoy.net.api.relation.UserRelationStatusEnum;

import java.sql.Timestamp;

public class RelationBasicInfoVO {

    private Long relationId;


    /**
     * Lower bound of the current level's score band. Together with currentLevelScore and
     * currentLevelMaxScore it feeds getProgress, which returns 0 when any of the three is null.
     */
    private Integer currentLevelMinScore;

    private Integer currentLevelScore;

    private Integer currentLevelMaxScore;

    /**
     * 当前亲密度等级
     */
    private Integer currentLevel;

    /**
     * 当前亲密度阶段
     */
    private IntimacyStepEnum currentStep;


    private Integer nextLevel;


    /**
     * Stored separately from currentStep and not kept in step with it; isFlirtationshipOrAbove
     * reads only this string, so setting only the enum leaves that check false.
     */
    private String currentStepName;

    private String nextStepName;

    private Boolean breakUp;

    private Timestamp updated;

    private Boolean restrict;

    private UserRelationStatusEnum relationStatus;

    /**
     * By JavaBeans naming, the getFamily/setFamily pair exposes this as a property called family,
     * not isFamily.
     */
    private Boolean isFamily;

    private String familyRelationName;

    private RelationLineEnum relationLine;

    private String friendship;


    public Long getRelationId() {
        return relationId;
    }

    public void setRelationId(Long relationId) {
        this.relationId = relationId;
    }

    public Integer getCurrentLevelMinScore() {
        return currentLevelMinScore;
    }

    public void setCurrentLevelMinScore(Integer currentLevelMinScore) {
        this.currentLevelMinScore = currentLevelMinScore;
    }

    public Integer getCurrentLevelScore() {
        return currentLevelScore;
    }

    public void setCurrentLevelScore(Integer currentLevelScore) {
        this.currentLevelScore = currentLevelScore;
    }

    public Integer getCurrentLevelMaxScore() {
        return currentLevelMaxScore;
    }

    public void setCurrentLevelMaxScore(Integer currentLevelMaxScore) {
        this.currentLevelMaxScore = currentLevelMaxScore;
    }

    public Integer getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(Integer currentLevel) {
        this.currentLevel = currentLevel;
    }

    public IntimacyStepEnum getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(IntimacyStepEnum currentStep) {
        this.currentStep = currentStep;
    }

    public Integer getNextLevel() {
        return nextLevel;
    }

    public void setNextLevel(Integer nextLevel) {
        this.nextLevel = nextLevel;
    }

    public String getCurrentStepName() {
        return currentStepName;
    }

    public void setCurrentStepName(String currentStepName) {
        this.currentStepName = currentStepName;
    }

    public String getNextStepName() {
        return nextStepName;
    }

    public void setNextStepName(String nextStepName) {
        this.nextStepName = nextStepName;
    }

    public Boolean getBreakUp() {
        return breakUp;
    }

    public void setBreakUp(Boolean breakUp) {
        this.breakUp = breakUp;
    }

    public Timestamp getUpdated() {
        return updated;
    }

    public void setUpdated(Timestamp updated) {
        this.updated = updated;
    }

    public Boolean getRestrict() {
        return restrict;
    }

    public void setRestrict(Boolean restrict) {
        this.restrict = restrict;
    }

    public UserRelationStatusEnum getRelationStatus() {
        return relationStatus;
    }

    public void setRelationStatus(UserRelationStatusEnum relationStatus) {
        this.relationStatus = relationStatus;
    }

    public Boolean getFamily() {
        return isFamily;
    }

    public void setFamily(Boolean family) {
        isFamily = family;
    }

    public String getFamilyRelationName() {
        return familyRelationName;
    }

    public void setFamilyRelationName(String familyRelationName) {
        this.familyRelationName = familyRelationName;
    }

    public RelationLineEnum getRelationLine() {
        return relationLine;
    }

    public void setRelationLine(RelationLineEnum relationLine) {
        this.relationLine = relationLine;
    }

    public String getFriendship() {
        return friendship;
    }

    public void setFriendship(String friendship) {
        this.friendship = friendship;
    }

    /**
     * The comparison ignores case, so "rival" and "RIVAL" both match; a null friendship gives
     * false because equalsIgnoreCase(null) returns false.
     */
    public boolean isRival() {
        return "Rival".equalsIgnoreCase(friendship);
    }

    /**
     * The match is exact and case-sensitive against the getServerKey value of four IntimacyEnum
     * constants; any other step name gives false.
     */
    public boolean isFlirtationshipOrAbove() {
        

        if(currentStepName == null){
            return false;
        }

        return currentStepName.equals(IntimacyEnum.FLIRTATIONSHIP.getServerKey())||
            currentStepName.equals(IntimacyEnum.SITUATIONSHIP.getServerKey())||
            currentStepName.equals(IntimacyEnum.COHABITATION.getServerKey())||
            currentStepName.equals(IntimacyEnum.COPARENTING.getServerKey());
    }

    /**
     * Returns how far the score sits inside the current band, clamped to 0..1. For example, min
     * 100, max 200 and score 150 give range 100 and (150-100)/100 = 0.5. A score of 250 gives 1.5,
     * clamped to 1.0, and a score of 80 gives -0.2, clamped to 0.0.
     */
    public float getProgress() {
        if(currentLevelMaxScore == null || currentLevelMinScore == null || currentLevelScore == null ){
            return 0.0f;
        }
        int range = currentLevelMaxScore - currentLevelMinScore;
        // A zero or inverted band returns 0 instead of dividing, which would otherwise yield an
        // infinite or NaN fraction.
        if (range <= 0) return 0.0f;
        return Math.max(0.0f, Math.min(1.0f, (float) (currentLevelScore - currentLevelMinScore) / range));
    }
}
