/*
 * Result of starting a social interactivity. It names the started record (userInteractivityId,
 * groupId), describes it (name, type as text, iconic flag, chat role, companions), reports its
 * coin cost and whether it started together with an error message, and carries media for the
 * opening (initial audios, speech rate, avatar resources). It is a plain data holder with a getter
 * and setter per field.
 */
package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.api.common.FileInfoVO;
import ai.enjoy.net.api.conversation.ChatRoleEnum;

import java.util.List;
import java.util.Map;

public class UserStartSocialInteractivityRespVO {

    private Long groupId;

    private String interactivityName;

    /**
     * Typed as a String here, while the request uses InteractivityTypeEnum; this class does no
     * conversion between the two.
     */
    private String interactivityType;

    private Boolean isIconic;

    private List<Long> companionUserIds;

    private ChatRoleEnum chatRole;

    private Integer coinCost;

    private Long userInteractivityId;

    private Map<String, Object> params;

    /**
     * Primitive boolean, so unlike every other field it can't be null and reads false until
     * setStart(true) is called.
     */
    private boolean isStart;

    private String errorMsg;

    private List<FileInfoVO> initAudios;
    /**
     * Declared as Number, so it may hold an integer or a decimal; readers choose a conversion such
     * as doubleValue().
     */
    private Number speechRate;

    private List<CompanionSocialResourceVO> avatar;

    /**
     * The accessors are named getIconic/setIconic although the field is isIconic, so tools that
     * read bean properties see a property called iconic.
     */
    public Boolean getIconic() {
        return isIconic;
    }

    public void setIconic(Boolean iconic) {
        isIconic = iconic;
    }

    public String getInteractivityName() {
        return interactivityName;
    }

    public void setInteractivityName(String interactivityName) {
        this.interactivityName = interactivityName;
    }

    public String getInteractivityType() {
        return interactivityType;
    }

    public void setInteractivityType(String interactivityType) {
        this.interactivityType = interactivityType;
    }

    public ChatRoleEnum getChatRole() {
        return chatRole;
    }

    public void setChatRole(ChatRoleEnum chatRole) {
        this.chatRole = chatRole;
    }

    public List<Long> getCompanionUserIds() {
        return companionUserIds;
    }

    public void setCompanionUserIds(List<Long> companionUserIds) {
        this.companionUserIds = companionUserIds;
    }

    public Integer getCoinCost() {
        return coinCost;
    }

    public void setCoinCost(Integer coinCost) {
        this.coinCost = coinCost;
    }

    public Long getUserInteractivityId() {
        return userInteractivityId;
    }

    public void setUserInteractivityId(Long userInteractivityId) {
        this.userInteractivityId = userInteractivityId;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    /**
     * Same naming split as getIconic: the property seen through isStart/setStart is start, while
     * the field is isStart.
     */
    public boolean isStart() {
        return isStart;
    }

    public void setStart(boolean start) {
        isStart = start;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public List<FileInfoVO> getInitAudios() {
        return initAudios;
    }

    public void setInitAudios(List<FileInfoVO> initAudios) {
        this.initAudios = initAudios;
    }

    public Number getSpeechRate() {
        return speechRate;
    }

    public void setSpeechRate(Number speechRate) {
        this.speechRate = speechRate;
    }

    public List<CompanionSocialResourceVO> getAvatar() {
        return avatar;
    }

    public void setAvatar(List<CompanionSocialResourceVO> avatar) {
        this.avatar = avatar;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
}
