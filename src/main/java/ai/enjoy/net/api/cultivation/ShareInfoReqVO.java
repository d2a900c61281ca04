/*
 * Collects the parameters of a share-info request and flattens them into a query map. Callers set
 * the share type and whichever ids apply, then call toQueryMap, which leaves out every null field.
 */
package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.api.companion.ShareTypeEnum;

import java.util.HashMap;
import java.util.Map;

public class ShareInfoReqVO {

    /**
     * 分享类型 {@link ShareTypeEnum}
     */
    private ShareTypeEnum shareType;

    private Long featureId;

    /**
     * Held as one String, so several ids must already be joined into it before it is set.
     */
    private String featureIds;

    /**
     * 伙伴Id
     */
    private Long companionUserId;

    private Long petId;

    private Long goodId;

    public ShareTypeEnum getShareType() {
        return shareType;
    }

    public void setShareType(ShareTypeEnum shareType) {
        this.shareType = shareType;
    }

    public Long getFeatureId() {
        return featureId;
    }

    public void setFeatureId(Long featureId) {
        this.featureId = featureId;
    }

    public String getFeatureIds() {
        return featureIds;
    }

    public void setFeatureIds(String featureIds) {
        this.featureIds = featureIds;
    }

    public Long getCompanionUserId() {
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }

    public Long getPetId() {
        return petId;
    }

    public void setPetId(Long petId) {
        this.petId = petId;
    }

    public Long getGoodId() {
        return goodId;
    }

    public void setGoodId(Long goodId) {
        this.goodId = goodId;
    }

    /**
     * True unless the type is good and goodId is null: good with goodId 42 passes, good with no
     * goodId fails, and any other type, or a null type, passes because equals is called on the
     * enum constant.
     */
    private boolean validateGoodTypeWithID() {
        return !ShareTypeEnum.good.equals(shareType) || null != goodId;
    }

    /**
     * Sends shareType as its constant's name() text and builds a new HashMap on each call.
     */
    public Map<String, Object> toQueryMap() {
        Map<String, Object> map = new HashMap<>();
        if (null != shareType)
            map.put("shareType", shareType.name());
        if (null != featureId)
            map.put("featureId", featureId);
        if (null != featureIds)
            map.put("featureIds", featureIds);
        if (null != companionUserId)
            map.put("companionUserId", companionUserId);
        if (null != petId)
            map.put("petId", petId);
        if (null != goodId)
            map.put("goodId", goodId);
        return map;
    }
}
