/*
 * Collects the inputs of one generation submission. These cover profile attributes (language,
 * race, gender, profession, body, clothes, flaw, age, birth data, orientation), persona text
 * (traits, conversation style, relationship, scenario, backstory, opening line and action),
 * reference images, style, voice, and bookkeeping identifiers. UgcTaskResultVO carries an instance
 * as retryPreview, so these values travel back with a result for resubmission. Every field except
 * noFaceDetected starts null, and no setter validates or copies its argument. Several concepts are
 * stored twice in different forms, and those pairs are not synchronised.
 */
package ai.enjoy.net.api.companion;

import ai.enjoy.net.api.common.AiGeneraterFeatureTypeEnum;
import ai.enjoy.net.api.common.AiGeneratorStyleEnum;
import ai.enjoy.net.api.common.FaceDetectEnum;
import ai.enjoy.net.api.common.FileInfoVO;
import ai.enjoy.net.api.common.GenderEnum;
import ai.enjoy.net.api.common.SexualOrientationEnum;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

public class UgcTaskSubmitPreviewVO {
	private String language;
	private String race;
	/**
	 * gender describes the subject itself, while referenceGender is a separate GenderEnum set on
	 * its own; neither is derived from the other.
	 */
	private GenderEnum gender;
	private String profession;
	private String bodySize;
	private String clothes;
	private String flaw;
	private Integer appearanceAge;
	/**
	 * birthDate (a Long) and birthday (a LocalDate) are held independently. Setting one leaves the
	 * other unchanged, so code reading one cannot assume the other is filled.
	 */
	private Long birthDate;
	private LocalDate birthday;
	/**
	 * This free-text description and the sexualOrientation enum below are independent fields.
	 */
	private String sexualOrientationDesc;

	private List<String> traits;
	private String conversationStyle;
	private String relationship;
	private String scenario;

	private String familyName;
	private String additionalDetails;
	/**
	 * The user-entered opening line and action are kept apart from the aiGen variants below; this
	 * class does not choose between them.
	 */
	private String openingLine;
	private String openingAction;
	private String aiGenOpeningLine;
	private String aiGenOpeningAction;

	private String givenName;



	private AiGeneraterFeatureTypeEnum taskType;

	private GenderEnum referenceGender;
	/**
	 * referenceImages is an ordered list, while otherReferImages is a map under string keys that
	 * this class does not constrain.
	 */
	private List<FileInfoVO> referenceImages;

	private Map<String,FileInfoVO> otherReferImages;

	private AiGeneratorStyleEnum imageStyle;

	private SexualOrientationEnum sexualOrientation;

	private String voiceId;

	/**
	 * getOpen/setOpen exposes this flag as a property called open under JavaBeans naming.
	 */
	private Boolean isOpen;

	//原始订单
	private Long originOrderId;

	/**
	 * The only field with a default: a new instance reports false rather than null until set. The
	 * setter still accepts null, and the value is not kept consistent with faceDetectType or
	 * imageFaceNum.
	 */
	private Boolean noFaceDetected = false;

	private FaceDetectEnum faceDetectType;

	private Integer imageFaceNum;

	private String backstory;

	//进阶性格
	private List<AdvancedTraitsVO> advancedTraits;

	/**
	 * Nullable identifiers and a Boolean flag with no defaults; a missing abTest stays null rather
	 * than false.
	 */
	private Long campaignPlanId;


	private Boolean abTest;

	/**
	 * Stored as given; this class does not relate it to originOrderId or to any other identifier.
	 */
	private Long sourceUserId;

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public AiGeneraterFeatureTypeEnum getTaskType() {
		return taskType;
	}

	public void setTaskType(AiGeneraterFeatureTypeEnum taskType) {
		this.taskType = taskType;
	}

	public GenderEnum getGender() {
		return gender;
	}

	public void setGender(GenderEnum gender) {
		this.gender = gender;
	}

	public Long getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(Long birthDate) {
		this.birthDate = birthDate;
	}

	public LocalDate getBirthday() {
		return birthday;
	}

	public void setBirthday(LocalDate birthday) {
		this.birthday = birthday;
	}

	public String getRace() {
		return race;
	}

	public void setRace(String race) {
		this.race = race;
	}

	public List<FileInfoVO> getReferenceImages() {
		return referenceImages;
	}

	public void setReferenceImages(List<FileInfoVO> referenceImages) {
		this.referenceImages = referenceImages;
	}

	public GenderEnum getReferenceGender() {
		return referenceGender;
	}

	public void setReferenceGender(GenderEnum referenceGender) {
		this.referenceGender = referenceGender;
	}

	public AiGeneratorStyleEnum getImageStyle() {
		return imageStyle;
	}

	public void setImageStyle(AiGeneratorStyleEnum imageStyle) {
		this.imageStyle = imageStyle;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public List<String> getTraits() {
		return traits;
	}

	public void setTraits(List<String> traits) {
		this.traits = traits;
	}

	public String getBodySize() {
		return bodySize;
	}

	public void setBodySize(String bodySize) {
		this.bodySize = bodySize;
	}

	public String getClothes() {
		return clothes;
	}

	public void setClothes(String clothes) {
		this.clothes = clothes;
	}

	public Integer getAppearanceAge() {
		return appearanceAge;
	}

	public void setAppearanceAge(Integer appearanceAge) {
		this.appearanceAge = appearanceAge;
	}

	public String getAdditionalDetails() {
		return additionalDetails;
	}

	public void setAdditionalDetails(String additionalDetails) {
		this.additionalDetails = additionalDetails;
	}

	public String getConversationStyle() {
		return conversationStyle;
	}

	public void setConversationStyle(String conversationStyle) {
		this.conversationStyle = conversationStyle;
	}

	public String getRelationship() {
		return relationship;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

	public String getFlaw() {
		return flaw;
	}

	public void setFlaw(String flaw) {
		this.flaw = flaw;
	}

	public String getOpeningLine() {
		return openingLine;
	}

	public void setOpeningLine(String openingLine) {
		this.openingLine = openingLine;
	}

	public String getOpeningAction() {
		return openingAction;
	}

	public void setOpeningAction(String openingAction) {
		this.openingAction = openingAction;
	}

	public SexualOrientationEnum getSexualOrientation() {
		return sexualOrientation;
	}

	public void setSexualOrientation(SexualOrientationEnum sexualOrientation) {
		this.sexualOrientation = sexualOrientation;
	}

	public String getSexualOrientationDesc() {
		return sexualOrientationDesc;
	}

	public void setSexualOrientationDesc(String sexualOrientationDesc) {
		this.sexualOrientationDesc = sexualOrientationDesc;
	}

	public String getVoiceId() {
		return voiceId;
	}

	public void setVoiceId(String voiceId) {
		this.voiceId = voiceId;
	}

	public Boolean getOpen() {
		return isOpen;
	}

	public void setOpen(Boolean open) {
		isOpen = open;
	}

	/**
	 * Returns the stored id as is, which is null until setOriginOrderId is called.
	 */
	public Long getOriginOrderId() {

		return originOrderId;
	}

	public void setOriginOrderId(Long originOrderId) {
		this.originOrderId = originOrderId;
	}


	public String getScenario() {
		return scenario;
	}

	public void setScenario(String scenario) {
		this.scenario = scenario;
	}

	/**
	 * Starts as false, but returns null if null was passed to the setter, so callers should
	 * null-check before unboxing.
	 */
	public Boolean getNoFaceDetected() {
		return noFaceDetected;
	}

	public void setNoFaceDetected(Boolean noFaceDetected) {
		this.noFaceDetected = noFaceDetected;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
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

	public String getAiGenOpeningLine() {
		return aiGenOpeningLine;
	}

	public void setAiGenOpeningLine(String aiGenOpeningLine) {
		this.aiGenOpeningLine = aiGenOpeningLine;
	}

	public String getAiGenOpeningAction() {
		return aiGenOpeningAction;
	}

	public void setAiGenOpeningAction(String aiGenOpeningAction) {
		this.aiGenOpeningAction = aiGenOpeningAction;
	}

	public Boolean getAbTest() {
		return abTest;
	}

	public void setAbTest(Boolean abTest) {
		this.abTest = abTest;
	}

	/**
	 * Returns the same map instance that was set, so changes made through it are visible to every
	 * holder of the reference.
	 */
	public Map<String, FileInfoVO> getOtherReferImages() {
		return otherReferImages;
	}

	public void setOtherReferImages(Map<String, FileInfoVO> otherReferImages) {
		this.otherReferImages = otherReferImages;
	}

	public Long getSourceUserId() {
		return sourceUserId;
	}

	public void setSourceUserId(Long sourceUserId) {
		this.sourceUserId = sourceUserId;
	}

	public String getBackstory() {
		return backstory;
	}

	public void setBackstory(String backstory) {
		this.backstory = backstory;
	}

	/**
	 * Returns the stored list reference directly; callers that modify it also change this object's
	 * state.
	 */
	public List<AdvancedTraitsVO> getAdvancedTraits() {
		return advancedTraits;
	}

	public void setAdvancedTraits(List<AdvancedTraitsVO> advancedTraits) {
		this.advancedTraits = advancedTraits;
	}

	public Long getCampaignPlanId() {
		return campaignPlanId;
	}

	public void setCampaignPlanId(Long campaignPlanId) {
		this.campaignPlanId = campaignPlanId;
	}
}
