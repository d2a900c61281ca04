/*
 * Describes one generated decoration result: its location type, order status and creation time,
 * progress given both as a plain integer and as a progress object, the produced resource, and ids
 * that link it to an interactivity record and a generator log entry. It only carries state,
 * through getters and setters without logic.
 */
package ai.enjoy.net.api.location;

import ai.enjoy.net.api.common.AiGeneratorOrderStatusEnum;
import ai.enjoy.net.api.common.AiGeneratorProgressVO;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;

public class DecorateItemVO  {
    private LocationTypeEnum locationType;
    /**
     * status and the two progress fields are separate values that nothing here keeps consistent,
     * so do not infer one from another when reading this object.
     */
    private AiGeneratorOrderStatusEnum status;
    private Long gmtCreated;
    private AiGeneratorProgressVO aiTaskProgress;
    /**
     * progress is a nullable Integer and this class does not enforce any range on it.
     */
    private Integer progress;
    /**
     * 生成的图片或者模型的资源
     */
    private ResourceContentOptimizeDTO resource;
    /**
     * useType is a Boolean rather than a type value, and it may be null when absent.
     */
    private Boolean useType;
    private Long userInteractivityId;
    private String styleType;
    private Long aiGeneratorLogId;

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

    public ResourceContentOptimizeDTO getResource() {
        return resource;
    }

    public void setResource(ResourceContentOptimizeDTO resource) {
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

    public Long getGmtCreated() {
        return gmtCreated;
    }

    public void setGmtCreated(Long gmtCreated) {
        this.gmtCreated = gmtCreated;
    }

    public AiGeneratorOrderStatusEnum getStatus() {
        return status;
    }

    public void setStatus(AiGeneratorOrderStatusEnum status) {
        this.status = status;
    }

    public LocationTypeEnum getLocationType() {
        return locationType;
    }

    public void setLocationType(LocationTypeEnum locationType) {
        this.locationType = locationType;
    }

    public String getStyleType() {
        return styleType;
    }

    public void setStyleType(String styleType) {
        this.styleType = styleType;
    }

    public Long getAiGeneratorLogId() {
        return aiGeneratorLogId;
    }

    public void setAiGeneratorLogId(Long aiGeneratorLogId) {
        this.aiGeneratorLogId = aiGeneratorLogId;
    }
}
