/*
 * Carries the user's subscription state and per-feature flags returned by getUserRights, as plain
 * fields with getters and setters. Every field is a boxed type or an enum, so any value the
 * response leaves out stays null. Code that unboxes a Boolean or number field, or switches on an
 * enum field, throws NullPointerException in that case.
 */
package ai.enjoy.net.api.rights;

import ai.enjoy.net.api.purchase.SubscriptionGoodsNameEnum;
import ai.enjoy.net.api.user.AppUsageStageEnum;

public class UserSubscriptionRightsVO {

    private Boolean inSubscription;// 是否在订阅中
    private Boolean highSubscription;// 是否高级订阅
    /**
     * Typed as SubscriptionGoodsNameEnum from the purchase package, so the level shares its values
     * with the purchase API.
     */
    private SubscriptionGoodsNameEnum level;// 订阅等级名称
    /**
     * A Long, so an absent value is null instead of 0.
     */
    private Long inactiveTime;// 用户不在线时间
    private Boolean hasVoice;// 是否具有音频
    private Boolean hasVipLogo;// 是否有vip标志背景
    /**
     * An Integer count rather than a flag; null, when absent, is distinct from 0.
     */
    private Integer companionCount;
    private Boolean hasLocationDecorate;
    private Boolean hasOtherOutfitUseRights;
    private Boolean hasOtherLocationUseRights;

    /**
     * Boolean.TRUE.equals(getSkipAd()) reads null as false without unboxing, and the same pattern
     * fits every Boolean field here.
     */
    private Boolean skipAd;
    /**
     * Uses AppUsageStageEnum from the user package, so adding a stage there changes what this
     * field can hold.
     */
    private AppUsageStageEnum appUsageStage;

    public Boolean getInSubscription() {
        return inSubscription;
    }

    public void setInSubscription(Boolean inSubscription) {
        this.inSubscription = inSubscription;
    }

    public Boolean getHighSubscription() {
        return highSubscription;
    }

    public void setHighSubscription(Boolean highSubscription) {
        this.highSubscription = highSubscription;
    }

    public SubscriptionGoodsNameEnum getLevel() {
        return level;
    }

    public void setLevel(SubscriptionGoodsNameEnum level) {
        this.level = level;
    }

    public Long getInactiveTime() {
        return inactiveTime;
    }

    public void setInactiveTime(Long inactiveTime) {
        this.inactiveTime = inactiveTime;
    }

    public Boolean getHasVoice() {
        return hasVoice;
    }

    public void setHasVoice(Boolean hasVoice) {
        this.hasVoice = hasVoice;
    }

    public Boolean getHasVipLogo() {
        return hasVipLogo;
    }

    public void setHasVipLogo(Boolean hasVipLogo) {
        this.hasVipLogo = hasVipLogo;
    }

    public Integer getCompanionCount() {
        return companionCount;
    }

    public void setCompanionCount(Integer companionCount) {
        this.companionCount = companionCount;
    }

    public Boolean getHasLocationDecorate() {
        return hasLocationDecorate;
    }

    public void setHasLocationDecorate(Boolean hasLocationDecorate) {
        this.hasLocationDecorate = hasLocationDecorate;
    }

    public Boolean getHasOtherOutfitUseRights() {
        return hasOtherOutfitUseRights;
    }

    public void setHasOtherOutfitUseRights(Boolean hasOtherOutfitUseRights) {
        this.hasOtherOutfitUseRights = hasOtherOutfitUseRights;
    }

    public Boolean getHasOtherLocationUseRights() {
        return hasOtherLocationUseRights;
    }

    public void setHasOtherLocationUseRights(Boolean hasOtherLocationUseRights) {
        this.hasOtherLocationUseRights = hasOtherLocationUseRights;
    }

    public Boolean getSkipAd() {
        return skipAd;
    }

    public void setSkipAd(Boolean skipAd) {
        this.skipAd = skipAd;
    }

    public AppUsageStageEnum getAppUsageStage() {
        return appUsageStage;
    }

    public void setAppUsageStage(AppUsageStageEnum appUsageStage) {
        this.appUsageStage = appUsageStage;
    }
}
