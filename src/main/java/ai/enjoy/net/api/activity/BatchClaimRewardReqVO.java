/*
 * Request body for the tutorial batch reward claim, naming the locations whose rewards should be
 * claimed together.
 */
package ai.enjoy.net.api.activity;

import ai.enjoy.net.api.common.LocationTypeEnum;

import java.util.List;

public class BatchClaimRewardReqVO {
    /**
     * The list may be null or empty when it is left unset; this class does no checking itself.
     */
    private List<LocationTypeEnum> locationTypeEnums;

    public List<LocationTypeEnum> getLocationTypeEnums() {
        return locationTypeEnums;
    }

    public void setLocationTypeEnums(List<LocationTypeEnum> locationTypeEnums) {
        this.locationTypeEnums = locationTypeEnums;
    }
}
