/*
 * Gathers the state of one task order for a response. It holds identifiers, the
 * AiGeneratorOrderStatusEnum status with progress and queue figures, result content, retry
 * previews, face-detection data, and sharing, relation and creator details. Every field is a
 * nullable wrapper or reference with no default, so unset values stay null, and callers must
 * null-check the Boolean fields before unboxing them. Setters and getters store and return
 * references directly, so lists and maps passed in stay shared with the caller. It nests
 * RelationBasicInfoVO and UgcTaskSubmitPreviewVO, which carry relation progress and the inputs for
 * a retry.
 */
package ai.enjoy.net.api.companion;

import ai.enjoy.net.api.common.AiGeneraterFeatureTypeEnum;
import ai.enjoy.net.api.common.AiGeneratorOrderStatusEnum;
import ai.enjoy.net.api.common.AiGeneratorProgressVO;
import ai.enjoy.net.api.common.FaceDetectEnum;
import ai.enjoy.net.api.common.SystemShareVO;
import ai.enjoy.net.api.user.UserBasicInfoVO;

import java.util.List;
import java.util.Map;

public class UgcTaskResultVO {

	private Long orderId;

	private AiGeneraterFeatureTypeEnum taskType;

	private Long companionUserId;

	private AiGeneratorOrderStatusEnum status;

	private List<AiTaskResultContentVO> taskResult;

	/**
	 * The structured progress object and the Integer progress below are set independently; nothing
	 * here keeps them consistent.
	 */
	private AiGeneratorProgressVO aiTaskProgress;

	private Integer progress;
	
	private Integer connections;

	private SystemShareVO shareVO;

	/**
	 * Embedding the relation lets a caller use its getProgress and isFlirtationshipOrAbove helpers
	 * directly from this result.
	 */
	private RelationBasicInfoVO relation;

	/**
	 * Two retry previews of different types are held side by side. They and canRetry are set
	 * separately, so a preview can be present while canRetry is false or null.
	 */
	private UgcTaskSubmitPreviewVO retryPreview;

	private BabyRetryPreviewVO babyRetryPreview;

	private String failMessage;

	private List<String> traits;

	private List<LocationMusicVO> locationMusic;

    private Integer processingQueues;

	private Long bizId;
	
	private Boolean canRetry;

	/**
	 * faceDetectType and imageFaceNum are independent fields; neither is derived from the other.
	 */
	private FaceDetectEnum faceDetectType;

	private Integer imageFaceNum;

	/**
	 * The map is stored as given and its keys are free-form strings, so this class fixes no key
	 * set.
	 */
	private Map<String,Object> customParams;

	private String scenario;

	/**
	 * Both creation times are plain Long values. This class neither converts them nor keeps them
	 * equal.
	 */
	private Long gmtCreated;

	private Long orderCreatedTime;

	private UgcUserInfoVO ugcUserInfo;

	/**
	 * isCreator is a flag, while creator below holds user details; the two are written by
	 * different setCreator overloads.
	 */
	private Boolean isCreator;

	private Boolean canOpen;

	private Boolean isOpen;

	private UserBasicInfoVO creator;

	private Long locationId;

	private Boolean isAdvanced;
	
	private Boolean canModified;

	

	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	public AiGeneraterFeatureTypeEnum getTaskType() {
		return taskType;
	}

	public void setTaskType(AiGeneraterFeatureTypeEnum taskType) {
		this.taskType = taskType;
	}

	public UgcUserInfoVO getUgcUserInfo() {
		return ugcUserInfo;
	}

	public void setUgcUserInfo(UgcUserInfoVO ugcUserInfo) {
		this.ugcUserInfo = ugcUserInfo;
	}

	public Long getCompanionUserId() {
		return companionUserId;
	}

	public void setCompanionUserId(Long companionUserId) {
		this.companionUserId = companionUserId;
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

	public AiGeneratorOrderStatusEnum getStatus() {
		return status;
	}

	public void setStatus(AiGeneratorOrderStatusEnum status) {
		this.status = status;
	}

	public List<AiTaskResultContentVO> getTaskResult() {
		return taskResult;
	}

	public void setTaskResult(List<AiTaskResultContentVO> taskResult) {
		this.taskResult = taskResult;
	}

	public Integer getConnections() {
		return connections;
	}

	public void setConnections(Integer connections) {
		this.connections = connections;
	}

	public SystemShareVO getShareVO() {
		return shareVO;
	}

	public void setShareVO(SystemShareVO shareVO) {
		this.shareVO = shareVO;
	}

	public RelationBasicInfoVO getRelation() {
		return relation;
	}

	public void setRelation(RelationBasicInfoVO relation) {
		this.relation = relation;
	}

	/**
	 * By JavaBeans naming, getOpen/setOpen exposes this flag as a property called open, which sits
	 * alongside the separate canOpen flag.
	 */
	public Boolean getOpen() {
		return isOpen;
	}

	public void setOpen(Boolean open) {
		isOpen = open;
	}

	

	public UgcTaskSubmitPreviewVO getRetryPreview() {
		return retryPreview;
	}

	public void setRetryPreview(UgcTaskSubmitPreviewVO retryPreview) {
		this.retryPreview = retryPreview;
	}

	public BabyRetryPreviewVO getBabyRetryPreview() {
		return babyRetryPreview;
	}

	public void setBabyRetryPreview(BabyRetryPreviewVO babyRetryPreview) {
		this.babyRetryPreview = babyRetryPreview;
	}

	public String getFailMessage() {
		return failMessage;
	}

	public void setFailMessage(String failMessage) {
		this.failMessage = failMessage;
	}

    public Integer getProcessingQueues() {
        return processingQueues;
    }

    public void setProcessingQueues(Integer processingQueues) {
        this.processingQueues = processingQueues;
    }

	public Long getBizId() {
		return bizId;
	}

	public void setBizId(Long bizId) {
		this.bizId = bizId;
	}
	public Boolean getCanRetry() {
		return canRetry;
	}

	public void setCanRetry(Boolean canRetry) {
		this.canRetry = canRetry;
	}

	public FaceDetectEnum getFaceDetectType() {
		return faceDetectType;
	}

	public void setFaceDetectType(FaceDetectEnum faceDetectType) {
		this.faceDetectType = faceDetectType;
	}

	public Integer getImageFaceNum() {
		return imageFaceNum;
	}

	public void setImageFaceNum(Integer imageFaceNum) {
		this.imageFaceNum = imageFaceNum;
	}

	public Map<String, Object> getCustomParams() {
		return customParams;
	}

	public void setCustomParams(Map<String, Object> customParams) {
		this.customParams = customParams;
	}

	public String getScenario() {
		return scenario;
	}

	public void setScenario(String scenario) {
		this.scenario = scenario;
	}

	public Long getGmtCreated() {
		return gmtCreated;
	}

	public void setGmtCreated(Long gmtCreated) {
		this.gmtCreated = gmtCreated;
	}

	public Long getOrderCreatedTime() {
		return orderCreatedTime;
	}

	public void setOrderCreatedTime(Long orderCreatedTime) {
		this.orderCreatedTime = orderCreatedTime;
	}

	/**
	 * Returns only the Boolean isCreator flag, not the creator details.
	 */
	public Boolean getCreator() {
		return isCreator;
	}

	/**
	 * This overload writes the creator field and leaves isCreator untouched, so getCreator does
	 * not reflect it.
	 */
	public void setCreator(UserBasicInfoVO userBasicInfoVO) {
		creator = userBasicInfoVO;
	}
	
	/**
	 * This overload sets the isCreator flag that getCreator returns.
	 */
	public void setCreator(Boolean creator) {
		isCreator = creator;
	}
 

	public Boolean getCanOpen() {
		return canOpen;
	}

	public void setCanOpen(Boolean canOpen) {
		this.canOpen = canOpen;
	}

	public Long getLocationId() {
		return locationId;
	}

	public void setLocationId(Long locationId) {
		this.locationId = locationId;
	}

	

	public List<String> getTraits() {
		return traits;
	}

	public void setTraits(List<String> traits) {
		this.traits = traits;
	}

	public List<LocationMusicVO> getLocationMusic() {
		return locationMusic;
	}

	public void setLocationMusic(List<LocationMusicVO> locationMusic) {
		this.locationMusic = locationMusic;
	}

	/**
	 * The getAdvanced/setAdvanced pair exposes isAdvanced as a property called advanced under
	 * JavaBeans naming.
	 */
	public Boolean getAdvanced() {
		return isAdvanced;
	}

	public void setAdvanced(Boolean advanced) {
		isAdvanced = advanced;
	}

	public Boolean getCanModified() {
	    return canModified;
	}

	public void setCanModified(Boolean canModified) {
	    this.canModified = canModified;
	}

}
