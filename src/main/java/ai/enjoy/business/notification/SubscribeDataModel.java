/*
 * Plain data holder read and written by Gson, with each field bound to a JSON key through
 * @SerializedName. The getter and setter pairs only read and assign the fields, with no
 * validation, defaults or derived values. Every field is a reference type, so a key missing from
 * the JSON leaves its field null rather than 0 or false.
 */
package ai.enjoy.business.notification;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubscribeDataModel {
    @SerializedName("currentStep")
    private Integer currentStep;
    @SerializedName("currentStepName")
    private String currentStepName;
    @SerializedName("nextStep")
    private Integer nextStep;
    @SerializedName("nextStepName")
    private String nextStepName;
    /**
     * A JSON array of strings becomes this list, and the field stays null when the key is absent,
     * not an empty list.
     */
    @SerializedName("interactivityTypes")
    private List<String> interactivityTypes;
    /**
     * Declared as Object, so Gson fills it with a generic structure: a LinkedTreeMap for a JSON
     * object, a Double for any number, and a String, Boolean or ArrayList otherwise. Callers must
     * cast it or re-parse it rather than expect a typed plan object.
     */
    @SerializedName("planVO")
    private Object planVO;
    /**
     * These counts are Integer, so an absent key gives null, and unboxing it into an int throws
     * NullPointerException.
     */
    @SerializedName("loverCount")
    private Integer loverCount;
    @SerializedName("companionCount")
    private Integer companionCount;
    @SerializedName("subscriptionType")
    private String subscriptionType;
    /**
     * Boolean has three states here: true, false, and null when the payload omitted the key, which
     * must not be read as false without a check.
     */
    @SerializedName("hasSubscribed")
    private Boolean hasSubscribed;
    @SerializedName("firstKissShareLink")
    private String firstKissShareLink;
    @SerializedName("referralCode")
    private String referralCode;
    @SerializedName("reachWhiteListLimit")
    private Boolean reachWhiteListLimit;
    @SerializedName("upgradeRightPayByLove")
    private Boolean upgradeRightPayByLove;
    @SerializedName("upgradeRightPaidLoveCount")
    private Integer upgradeRightPaidLoveCount;


    public Integer getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(Integer currentStep) {
        this.currentStep = currentStep;
    }

    public String getCurrentStepName() {
        return currentStepName;
    }

    public void setCurrentStepName(String currentStepName) {
        this.currentStepName = currentStepName;
    }

    public Integer getNextStep() {
        return nextStep;
    }

    public void setNextStep(Integer nextStep) {
        this.nextStep = nextStep;
    }

    public String getNextStepName() {
        return nextStepName;
    }

    public void setNextStepName(String nextStepName) {
        this.nextStepName = nextStepName;
    }

    /**
     * Returns the stored list itself, so changes made through the result show up in this model.
     */
    public List<String> getInteractivityTypes() {
        return interactivityTypes;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy.
     */
    public void setInteractivityTypes(List<String> interactivityTypes) {
        this.interactivityTypes = interactivityTypes;
    }

    public Object getPlanVO() {
        return planVO;
    }

    public void setPlanVO(Object planVO) {
        this.planVO = planVO;
    }

    public Integer getLoverCount() {
        return loverCount;
    }

    public void setLoverCount(Integer loverCount) {
        this.loverCount = loverCount;
    }

    public Integer getCompanionCount() {
        return companionCount;
    }

    public void setCompanionCount(Integer companionCount) {
        this.companionCount = companionCount;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(String subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public Boolean getHasSubscribed() {
        return hasSubscribed;
    }

    public void setHasSubscribed(Boolean hasSubscribed) {
        this.hasSubscribed = hasSubscribed;
    }

    public String getFirstKissShareLink() {
        return firstKissShareLink;
    }

    public void setFirstKissShareLink(String firstKissShareLink) {
        this.firstKissShareLink = firstKissShareLink;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public Boolean getReachWhiteListLimit() {
        return reachWhiteListLimit;
    }

    public void setReachWhiteListLimit(Boolean reachWhiteListLimit) {
        this.reachWhiteListLimit = reachWhiteListLimit;
    }

    public Boolean getUpgradeRightPayByLove() {
        return upgradeRightPayByLove;
    }

    public void setUpgradeRightPayByLove(Boolean upgradeRightPayByLove) {
        this.upgradeRightPayByLove = upgradeRightPayByLove;
    }

    public Integer getUpgradeRightPaidLoveCount() {
        return upgradeRightPaidLoveCount;
    }

    public void setUpgradeRightPaidLoveCount(Integer upgradeRightPaidLoveCount) {
        this.upgradeRightPaidLoveCount = upgradeRightPaidLoveCount;
    }
}
