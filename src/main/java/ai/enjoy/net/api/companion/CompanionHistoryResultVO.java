/*
 * A history entry for a companion, extending UgcTaskResultVO with a deprecated convert status,
 * activatable, creator, favor and advanced flags, and the creator's basic info. Its
 * companionUserId, creator and advanced accessors override those of UgcTaskResultVO and read and
 * write fields declared here.
 */
package ai.enjoy.net.api.companion;

import ai.enjoy.net.api.user.ConvertToEnjoyStatusEnum;
import ai.enjoy.net.api.user.UserBasicInfoVO;

public class CompanionHistoryResultVO extends UgcTaskResultVO {
    private Long companionUserId;
    /**
     * Deprecated, but still kept with a getter and setter.
     */
    @Deprecated
    private ConvertToEnjoyStatusEnum convertStatus;
    private Boolean activatable;
    private Boolean isCreator;
    private Boolean isFavor;
    private Boolean isAdvanced;
    private UserBasicInfoVO creatorUserInfo;

    @Override
    public Long getCompanionUserId() {
        return companionUserId;
    }

    @Override
    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }

    public ConvertToEnjoyStatusEnum getConvertStatus() {
        return convertStatus;
    }

    public void setConvertStatus(ConvertToEnjoyStatusEnum convertStatus) {
        this.convertStatus = convertStatus;
    }

    public Boolean getActivatable() {
        return activatable;
    }

    public void setActivatable(Boolean activatable) {
        this.activatable = activatable;
    }

    /**
     * The field isCreator is reached through getCreator and setCreator, so the is prefix is
     * dropped from the accessor names. The same holds for isFavor and isAdvanced.
     */
    @Override
    public Boolean getCreator() {
        return isCreator;
    }

    @Override
    public void setCreator(Boolean creator) {
        isCreator = creator;
    }

    public Boolean getFavor() {
        return isFavor;
    }

    public void setFavor(Boolean favor) {
        isFavor = favor;
    }

    @Override
    public Boolean getAdvanced() {
        return isAdvanced;
    }

    @Override
    public void setAdvanced(Boolean advanced) {
        isAdvanced = advanced;
    }

    public UserBasicInfoVO getCreatorUserInfo() {
        return creatorUserInfo;
    }

    public void setCreatorUserInfo(UserBasicInfoVO creatorUserInfo) {
        this.creatorUserInfo = creatorUserInfo;
    }
}
