/*
 * Serializable description of one location entry. It carries ids (location, user location,
 * interactivity, generator log), generation state (status, progress, resource list, audit status)
 * and usage (open and use flags, use count, whether the place can be used or visited). It also
 * carries display data (name, indoor type, image style, AI users) and ordering data (creation
 * time, sort time, featured and main-home flags). Every field is a nullable boxed or reference
 * type with a plain getter and setter, and the class keeps no rule tying fields together.
 */
package ai.enjoy.net.api.user;

import ai.enjoy.net.api.common.AiGeneratorOrderStatusEnum;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;
import ai.enjoy.net.api.resource.CustomizeLocationAuditStatusEnum;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

public class RandomLocationDTO implements Serializable {
    private static final long serialVersionUID = 1L;


    /**
     * Nullable Boolean, so null, true and false are three distinct states, and no default applies.
     */
    private Boolean openType;

    /**
     * Boxed Long that stays null when the entry has no interactivity id.
     */
    private Long userInteractivityId;

    /**
     * Nullable Boolean like openType; nothing here relates it to useCount.
     */
    private Boolean useType;

    /**
     * 使用次数
     */
    private Integer useCount;

    /**
     * 交互成品资源内容
     */
    private List<ResourceContentOptimizeDTO> resource;

    /**
     * 交互成品进度
     */
    private Integer progress;

    /**
     * 创建时间
     */
    private Timestamp gmtCreated;

    /**
     * 交互状态
     */
    private AiGeneratorOrderStatusEnum status;

    /**
     * location名称
     */
    private String name;

    /**
     * ai生成表的id
     */
    private Long aiGeneratorLogId;

    /**
     * 是否是用户生成
     */
    private Boolean selfCreate;

    /**
     * 用户location id
     */
    private Long userLocationId;

    /**
     * 用户生成venue审核状态
     */
    private CustomizeLocationAuditStatusEnum auditStatus;

    /**
     * 可用地点
     */
    private Boolean canUseLocation;

    /**
     * 可前往地点
     */
    private Boolean canGoLocation;

    /**
     * ai用户
     */
    private List<UserBasicInfoVO> userList;

    /**
     * 室内类型
     */
    private String indoorType;

    /**
     * 图片风格
     */
    private String imageStyle;

    /**
     * Kept apart from userLocationId; the class does not keep the two in step.
     */
    private Long locationId;

    /**
     * Shared location type enum, null when not set.
     */
    private LocationTypeEnum locationType;

    /**
     * 是否为精选地点
     */
    private Boolean featuredRecommend;

    /**
     * 排序使用的时间
     */
    private Timestamp timeForSort;

    /**
     * 是否为主主页
     */
    private Boolean majorHome;

    public Boolean getOpenType() {
        return openType;
    }

    public void setOpenType(Boolean openType) {
        this.openType = openType;
    }

    public Long getUserInteractivityId() {
        return userInteractivityId;
    }

    public void setUserInteractivityId(Long userInteractivityId) {
        this.userInteractivityId = userInteractivityId;
    }

    public Boolean getUseType() {
        return useType;
    }

    public void setUseType(Boolean useType) {
        this.useType = useType;
    }

    /**
     * Boxed Integer, null when no count is sent, so check it before doing arithmetic.
     */
    public Integer getUseCount() {
        return useCount;
    }

    public void setUseCount(Integer useCount) {
        this.useCount = useCount;
    }

    /**
     * Returns the list itself, not a copy, so changes made by the caller alter this object.
     */
    public List<ResourceContentOptimizeDTO> getResource() {
        return resource;
    }

    public void setResource(List<ResourceContentOptimizeDTO> resource) {
        this.resource = resource;
    }

    /**
     * Boxed Integer whose range is not checked here.
     */
    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    /**
     * Returns the stored Timestamp object itself, and Timestamp is mutable, so a caller's setTime
     * changes this entry too.
     */
    public Timestamp getGmtCreated() {
        return gmtCreated;
    }

    public void setGmtCreated(Timestamp gmtCreated) {
        this.gmtCreated = gmtCreated;
    }

    /**
     * Status comes from the shared AI generator order status enum and is null if not set.
     */
    public AiGeneratorOrderStatusEnum getStatus() {
        return status;
    }

    public void setStatus(AiGeneratorOrderStatusEnum status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getAiGeneratorLogId() {
        return aiGeneratorLogId;
    }

    public void setAiGeneratorLogId(Long aiGeneratorLogId) {
        this.aiGeneratorLogId = aiGeneratorLogId;
    }

    public Boolean getSelfCreate() {
        return selfCreate;
    }

    public void setSelfCreate(Boolean selfCreate) {
        this.selfCreate = selfCreate;
    }

    public Long getUserLocationId() {
        return userLocationId;
    }

    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }

    /**
     * Audit status enum from the resource package, null when the entry has none.
     */
    public CustomizeLocationAuditStatusEnum getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(CustomizeLocationAuditStatusEnum auditStatus) {
        this.auditStatus = auditStatus;
    }

    /**
     * Nullable Boolean, stored independently of canGoLocation.
     */
    public Boolean getCanUseLocation() {
        return canUseLocation;
    }

    public void setCanUseLocation(Boolean canUseLocation) {
        this.canUseLocation = canUseLocation;
    }

    public Boolean getCanGoLocation() {
        return canGoLocation;
    }

    public void setCanGoLocation(Boolean canGoLocation) {
        this.canGoLocation = canGoLocation;
    }

    /**
     * Returns the same list object, so edits by the caller show up here.
     */
    public List<UserBasicInfoVO> getUserList() {
        return userList;
    }

    public void setUserList(List<UserBasicInfoVO> userList) {
        this.userList = userList;
    }

    public String getIndoorType() {
        return indoorType;
    }

    public void setIndoorType(String indoorType) {
        this.indoorType = indoorType;
    }

    public String getImageStyle() {
        return imageStyle;
    }

    public void setImageStyle(String imageStyle) {
        this.imageStyle = imageStyle;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public LocationTypeEnum getLocationType() {
        return locationType;
    }

    public void setLocationType(LocationTypeEnum locationType) {
        this.locationType = locationType;
    }

    public Boolean getFeaturedRecommend() {
        return featuredRecommend;
    }

    public void setFeaturedRecommend(Boolean featuredRecommend) {
        this.featuredRecommend = featuredRecommend;
    }

    /**
     * Like the creation time, the same mutable Timestamp object is returned.
     */
    public Timestamp getTimeForSort() {
        return timeForSort;
    }

    public void setTimeForSort(Timestamp timeForSort) {
        this.timeForSort = timeForSort;
    }

    /**
     * Nullable Boolean, so callers should treat null separately from false.
     */
    public Boolean getMajorHome() {
        return majorHome;
    }

    public void setMajorHome(Boolean majorHome) {
        this.majorHome = majorHome;
    }
}
