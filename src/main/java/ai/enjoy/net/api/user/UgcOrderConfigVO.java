/*
 * Serializable configuration for ordering user-generated content. It holds the per-task cost list,
 * avatar and free flags with a paid reason, baby pricing with age tiers, and text length limits
 * for venues, custom photos and custom videos. The only constructor takes all ten values in a
 * fixed order. Fields are public and also have getters and setters, so code may read or write them
 * either way.
 */
package ai.enjoy.net.api.user;

import ai.enjoy.net.api.common.UserAvatarPaidTypeEnum;

import android.util.Pair;

import java.io.Serializable;
import java.util.List;

public class UgcOrderConfigVO implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 费用
     */
    public List<UgcTaskCostConfigVO> orderCost;

    /**
     * 是否有头像
     */
    public Boolean hasAvatar;

    /**
     * 是否免费
     */
    public Boolean isFree;

    /**
     * 付费原因
     */
    public UserAvatarPaidTypeEnum paidReason;

    /**
     * 付费baby的单价
     */
    public Integer babyUnitPrice;

    /**
     * 付费baby的高级档位单价
     */
    public Integer babyAdvPrice;

    /**
     * baby档位内容，key为年龄
     */
    public List<Pair<Integer, String>> babyAgeValue;

    /**
     * venues描述限制长度
     */
    public Integer venuesTextLimit;

    /**
     * custom photo描述限制长度
     */
    public Integer customPhotoTextLimit;

    /**
     * custom video描述限制长度
     */
    public Integer customVideoTextLimit;

    /**
     * Parameters are positional, and several share a type (three Integer limits, two Integer
     * prices), so swapping two arguments compiles but stores the wrong values; for example passing
     * 50, 20 instead of 20, 50 for babyUnitPrice and babyAdvPrice swaps the two prices.
     */
    public UgcOrderConfigVO(List<UgcTaskCostConfigVO> orderCost, Boolean hasAvatar, Boolean isFree, UserAvatarPaidTypeEnum paidReason, Integer babyUnitPrice, Integer babyAdvPrice, List<Pair<Integer, String>> babyAgeValue, Integer venuesTextLimit, Integer customPhotoTextLimit, Integer customVideoTextLimit) {
        this.orderCost = orderCost;
        this.hasAvatar = hasAvatar;
        this.isFree = isFree;
        this.paidReason = paidReason;
        this.babyUnitPrice = babyUnitPrice;
        this.babyAdvPrice = babyAdvPrice;
        // Stores the list reference as given; in each Pair, first is the Integer key and second
        // the String content.
        this.babyAgeValue = babyAgeValue;
        this.venuesTextLimit = venuesTextLimit;
        this.customPhotoTextLimit = customPhotoTextLimit;
        this.customVideoTextLimit = customVideoTextLimit;
    }

    /**
     * Returns the shared list, so edits made by the caller change this config.
     */
    public List<UgcTaskCostConfigVO> getOrderCost() {
        return orderCost;
    }

    public void setOrderCost(List<UgcTaskCostConfigVO> orderCost) {
        this.orderCost = orderCost;
    }

    public Boolean getHasAvatar() {
        return hasAvatar;
    }

    public void setHasAvatar(Boolean hasAvatar) {
        this.hasAvatar = hasAvatar;
    }

    /**
     * Bean accessor for the public isFree field, named getFree rather than getIsFree.
     */
    public Boolean getFree() {
        return isFree;
    }

    public void setFree(Boolean free) {
        isFree = free;
    }

    public UserAvatarPaidTypeEnum getPaidReason() {
        return paidReason;
    }

    public void setPaidReason(UserAvatarPaidTypeEnum paidReason) {
        this.paidReason = paidReason;
    }

    public Integer getBabyUnitPrice() {
        return babyUnitPrice;
    }

    public void setBabyUnitPrice(Integer babyUnitPrice) {
        this.babyUnitPrice = babyUnitPrice;
    }

    public Integer getBabyAdvPrice() {
        return babyAdvPrice;
    }

    public void setBabyAdvPrice(Integer babyAdvPrice) {
        this.babyAdvPrice = babyAdvPrice;
    }

    public List<Pair<Integer, String>> getBabyAgeValue() {
        return babyAgeValue;
    }

    public void setBabyAgeValue(List<Pair<Integer, String>> babyAgeValue) {
        this.babyAgeValue = babyAgeValue;
    }

    /**
     * Limits are boxed Integers and may be null; nothing here checks that they are positive.
     */
    public Integer getVenuesTextLimit() {
        return venuesTextLimit;
    }

    public void setVenuesTextLimit(Integer venuesTextLimit) {
        this.venuesTextLimit = venuesTextLimit;
    }

    public Integer getCustomPhotoTextLimit() {
        return customPhotoTextLimit;
    }

    public void setCustomPhotoTextLimit(Integer customPhotoTextLimit) {
        this.customPhotoTextLimit = customPhotoTextLimit;
    }

    public Integer getCustomVideoTextLimit() {
        return customVideoTextLimit;
    }

    public void setCustomVideoTextLimit(Integer customVideoTextLimit) {
        this.customVideoTextLimit = customVideoTextLimit;
    }
}
