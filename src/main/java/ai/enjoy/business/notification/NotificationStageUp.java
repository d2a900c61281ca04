/*
 * Carries the payload of one stage-up notification, and Gson fills its annotated fields from JSON.
 * The fields companionType and isFamily have no @SerializedName, so under default Gson field
 * naming they are bound by their Java names. isBaby is the only derived value; every other method
 * just stores or returns a field.
 */
package ai.enjoy.business.notification;

import ai.enjoy.business.notification.base.NotificationContent;
import ai.enjoy.net.api.common.RelationLineEnum;
import ai.enjoy.net.api.user.CompanionTypeEnum;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationStageUp extends NotificationContent {

    @SerializedName("notificationId")
    private Long notificationId;

    @SerializedName("eventType")
    private EventType eventType;

    @SerializedName("goldCoin")
    private Integer goldCoin;

    /**
     * The getter returns and the setter stores this same list reference, so a caller that mutates
     * the returned list changes this object's state.
     */
    @SerializedName("interactivityTypes")
    private List<String> interactivityTypes;

    @SerializedName("currentStepName")
    private String currentStepName;

    @SerializedName("nextStepName")
    private String nextStepName;

    @SerializedName("prevStepName")
    private String prevStepName;

    /**
     * Nullable Integer: a missing currentLevel is null, not 0.
     */
    @SerializedName("currentLevel")
    private Integer currentLevel;

    @SerializedName("companionUserId")
    private Long companionUserId;

    @SerializedName("userId")
    private Long userId;

    @SerializedName("relationTag")
    private String relationTag;

    @SerializedName("userName")
    private String userName;

    @SerializedName("companionAvatar")
    private String companionAvatar;

    @SerializedName("groupId")
    private Long groupId;

    @SerializedName("relationLine")
    private RelationLineEnum relationLine;

    /**
     * No annotation, so the JSON key is the field name itself; renaming this field changes the
     * wire key, unlike the annotated fields above.
     */
    private CompanionTypeEnum companionType;

    /**
     * Primitive with an explicit false initializer, so when the implicit no-argument constructor
     * runs and no isFamily key arrives, it reads false rather than null. Its accessors follow the
     * boolean bean style isFamily and setFamily.
     */
    private boolean isFamily = false;

    public Long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(Long notificationId) {
        this.notificationId = notificationId;
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public Integer getGoldCoin() {
        return goldCoin;
    }

    public void setGoldCoin(Integer goldCoin) {
        this.goldCoin = goldCoin;
    }

    public List<String> getInteractivityTypes() {
        return interactivityTypes;
    }

    public void setInteractivityTypes(List<String> interactivityTypes) {
        this.interactivityTypes = interactivityTypes;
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

    public String getPrevStepName() {
        return prevStepName;
    }

    public void setPrevStepName(String prevStepName) {
        this.prevStepName = prevStepName;
    }

    public Integer getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(Integer currentLevel) {
        this.currentLevel = currentLevel;
    }

    public Long getCompanionUserId() {
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getRelationTag() {
        return relationTag;
    }

    public void setRelationTag(String relationTag) {
        this.relationTag = relationTag;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCompanionAvatar() {
        return companionAvatar;
    }

    public void setCompanionAvatar(String companionAvatar) {
        this.companionAvatar = companionAvatar;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public RelationLineEnum getRelationLine() {
        return relationLine;
    }

    public void setRelationLine(RelationLineEnum relationLine) {
        this.relationLine = relationLine;
    }

    public CompanionTypeEnum getCompanionType() {
        return companionType;
    }

    public void setCompanionType(CompanionTypeEnum companionType) {
        this.companionType = companionType;
    }

    public boolean isFamily() {
        return isFamily;
    }

    public void setFamily(boolean family) {
        isFamily = family;
    }

    /**
     * Calling equals on the constant rather than on companionType keeps this null-safe: with
     * companionType null it returns false instead of throwing.
     */
    public boolean isBaby() {
        return CompanionTypeEnum.BABY.equals(companionType);
    }
}
