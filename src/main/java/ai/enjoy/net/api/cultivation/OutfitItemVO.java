/*
 * Data object for one outfit entry in the paged results of PetApiService.listPetOutfit, holding
 * plain fields with getters and setters and no logic. It combines who and what the outfit belongs
 * to (feature, creator, user type), its usage state flags, generated image resources and progress,
 * moderation level, and the attached clothing item with its prices. Every flag is a Boolean
 * wrapper, so null means the value was not sent and must be told apart from false.
 */
package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.api.common.AiGeneratorProgressVO;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.CompanionMomentStatusEnum;
import ai.enjoy.net.api.companion.RelationBasicInfoVO;
import ai.enjoy.net.api.infrastructure.RiskLevelEnum;
import ai.enjoy.net.api.resource.ResourceContentDTO;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public class OutfitItemVO {
    /**
     * Identifier passed back in OutfitUseReqVO.outfitId when this outfit is applied.
     */
    private Long outfitId;

    private Long featureId;
    private UserTypeEnum userType;

    /**
     * Values are untyped Objects, so readers must check and cast each entry themselves; the map
     * may also be null.
     */
    private Map<String, Object> customParams;

    private String featureName;

    private String featureAvatar;

    /**
     * Creation moment as a java.sql.Timestamp.
     */
    private Timestamp gmtCreated;

    private Long createUserId;

    private Boolean hasOtherOutfitUseRights;

    /**
     * 是否在使用中
     */
    private Boolean inUse;
    /**
     * 服饰当前是否可用
     */
    private Boolean canUse;
    /**
     * 服饰是否过期
     */
    private Boolean outdated;

    /**
     * 公开展示可见与否
     */
    private Boolean publicVisible;
    /**
     * 建立关系信息
     */
    private RelationBasicInfoVO userRelation;

    /**
     * Resource list may be null or empty; check before indexing.
     */
    private List<ResourceContentDTO> resource;

    /**
     * The Deprecated marker only raises compiler warnings; the field and its accessors are still
     * carried next to aiTaskProgress.
     */
    @Deprecated
    private Integer progress;

    private AiGeneratorProgressVO aiTaskProgress;

    private CompanionMomentStatusEnum genStatus;

    /**
     * Moderation level of the generated image, from RiskLevelEnum.
     */
    private RiskLevelEnum imageRiskLevel;

    private Boolean visibleSwitch;

    private Boolean canDeleted;

    private Boolean isFavor;

    private Long momentId;

    private String subFeatureType;

    //附属外观物品id
    private Long clothingItemsGoodsId;

    //附属外观价格
    private Long clothingUnitPrice;

    //穿搭品类类型
    private ItemsGoodsClothingTypeEnum clothingTypeEnum;

    private Boolean isMain;

    /**
     * Integer, unlike clothingUnitPrice, which is a Long.
     */
    private Integer accessoryPrice;

    private Boolean outgrown;

    //佩饰图地址
    private String outfitFileURl;

    public Boolean getInUse() {
        return inUse;
    }

    public void setInUse(Boolean inUse) {
        this.inUse = inUse;
    }

    public List<ResourceContentDTO> getResource() {
        return resource;
    }

    public void setResource(List<ResourceContentDTO> resource) {
        this.resource = resource;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public AiGeneratorProgressVO getAiTaskProgress() {
        return aiTaskProgress;
    }

    public void setAiTaskProgress(AiGeneratorProgressVO aiTaskProgress) {
        this.aiTaskProgress = aiTaskProgress;
    }

    public CompanionMomentStatusEnum getGenStatus() {
        return genStatus;
    }

    public void setGenStatus(CompanionMomentStatusEnum genStatus) {
        this.genStatus = genStatus;
    }

    public Long getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(Long createUserId) {
        this.createUserId = createUserId;
    }

    public Long getOutfitId() {
        return outfitId;
    }

    public void setOutfitId(Long outfitId) {
        this.outfitId = outfitId;
    }

    public Boolean getHasOtherOutfitUseRights() {
        return hasOtherOutfitUseRights;
    }

    public void setHasOtherOutfitUseRights(Boolean hasOtherOutfitUseRights) {
        this.hasOtherOutfitUseRights = hasOtherOutfitUseRights;
    }

    public Timestamp getGmtCreated() {
        return gmtCreated;
    }

    public void setGmtCreated(Timestamp gmtCreated) {
        this.gmtCreated = gmtCreated;
    }

    public Long getFeatureId() {
        return featureId;
    }

    public void setFeatureId(Long featureId) {
        this.featureId = featureId;
    }

    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public String getFeatureAvatar() {
        return featureAvatar;
    }

    public void setFeatureAvatar(String featureAvatar) {
        this.featureAvatar = featureAvatar;
    }

    public UserTypeEnum getUserType() {
        return userType;
    }

    public void setUserType(UserTypeEnum userType) {
        this.userType = userType;
    }

    public RelationBasicInfoVO getUserRelation() {
        return userRelation;
    }

    public void setUserRelation(RelationBasicInfoVO userRelation) {
        this.userRelation = userRelation;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public Boolean getCanUse() {
        return canUse;
    }

    public void setCanUse(Boolean canUse) {
        this.canUse = canUse;
    }

    public Boolean getOutdated() {
        return outdated;
    }

    public void setOutdated(Boolean outdated) {
        this.outdated = outdated;
    }

    public Boolean getVisibleSwitch() {
        return visibleSwitch;
    }

    public void setVisibleSwitch(Boolean visibleSwitch) {
        this.visibleSwitch = visibleSwitch;
    }

    public Boolean getPublicVisible() {
        return publicVisible;
    }

    public void setPublicVisible(Boolean publicVisible) {
        this.publicVisible = publicVisible;
    }

    public RiskLevelEnum getImageRiskLevel() {
        return imageRiskLevel;
    }

    public void setImageRiskLevel(RiskLevelEnum imageRiskLevel) {
        this.imageRiskLevel = imageRiskLevel;
    }

    public Boolean getCanDeleted() {
        return canDeleted;
    }

    public void setCanDeleted(Boolean canDeleted) {
        this.canDeleted = canDeleted;
    }

    /**
     * Named getFavor rather than getIsFavor, so JavaBeans-style tools see a property called favor,
     * not isFavor.
     */
    public Boolean getFavor() {
        return isFavor;
    }

    public void setFavor(Boolean favor) {
        isFavor = favor;
    }

    public Long getMomentId() {
        return momentId;
    }

    public void setMomentId(Long momentId) {
        this.momentId = momentId;
    }

    public String getSubFeatureType() {
        return subFeatureType;
    }

    public void setSubFeatureType(String subFeatureType) {
        this.subFeatureType = subFeatureType;
    }

    public Long getClothingItemsGoodsId() {
        return clothingItemsGoodsId;
    }

    public void setClothingItemsGoodsId(Long clothingItemsGoodsId) {
        this.clothingItemsGoodsId = clothingItemsGoodsId;
    }

    public Long getClothingUnitPrice() {
        return clothingUnitPrice;
    }

    public void setClothingUnitPrice(Long clothingUnitPrice) {
        this.clothingUnitPrice = clothingUnitPrice;
    }

    public ItemsGoodsClothingTypeEnum getClothingTypeEnum() {
        return clothingTypeEnum;
    }

    public void setClothingTypeEnum(ItemsGoodsClothingTypeEnum clothingTypeEnum) {
        this.clothingTypeEnum = clothingTypeEnum;
    }

    /**
     * Named getMain, so JavaBeans-style tools see a property called main, not isMain.
     */
    public Boolean getMain() {
        return isMain;
    }

    public void setMain(Boolean main) {
        isMain = main;
    }

    public Integer getAccessoryPrice() {
        return accessoryPrice;
    }

    public void setAccessoryPrice(Integer accessoryPrice) {
        this.accessoryPrice = accessoryPrice;
    }

    public Boolean getOutgrown() {
        return outgrown;
    }

    public void setOutgrown(Boolean outgrown) {
        this.outgrown = outgrown;
    }

    public String getOutfitFileURl() {
        return outfitFileURl;
    }

    public void setOutfitFileURl(String outfitFileURl) {
        this.outfitFileURl = outfitFileURl;
    }
}
