/*
 * Serializable record of how a chat was entered: the target user, the source type, private or
 * group mode, and optional extras. The extras are the interactivity and group ids, the invite
 * action state, a received location, the invite result and the companion type, all filled in by
 * setters after construction. Only userId is fixed once built. The is... helpers compare with the
 * enum constant as the receiver, so a null sourceType or companionTypeEnum gives false rather than
 * throwing.
 */
package ai.enjoy.business.chat;

import ai.enjoy.business.chat.vo.ChatInteractiveActionState;
import ai.enjoy.net.api.user.CompanionTypeEnum;
import ai.enjoy.net.api.user.InviteUserSocialVO;

import java.io.Serializable;

public class FromSourceInfo implements Serializable  {

    /**
     * 聊天来源类型
     */
    public enum SourceType {
        /**
         * isFromVisit, isFromInvite and isFromTempBack test for these kinds; NORMAL has no check
         * of its own.
         */
        NORMAL, VISIT, INVITE, TEMP_BACK
    }

    /**
     * 目标用户标识
     */
    private final Long userId;
    /**
     * 来源标志
     */
    private SourceType sourceType;

    /**
     * 是否是私聊（否-群聊）
     */
    private boolean isPrivateChat;

    /**
     * 用户互动Id
     */
    private Long userInteractivityId;

    /**
     * 群聊Id
     */
    private Long groupId;

    /**
     * 聊天邀约Action状态
     */
    private ChatInteractiveActionState actionState;

    /**
     * 接到的Location信息
     */
    private String receivedLocationName;
    /**
     * Set separately from receivedLocationName, so either one may stay null while the other holds
     * a value.
     */
    private String receivedLocationImage;

    /**
     * 邀约结果及玩伴类型
     */
    private InviteUserSocialVO socialInviteResult;
    private CompanionTypeEnum companionTypeEnum;

    /**
     * Only these three values are set here; the group id, interactivity id, action state, location
     * fields, invite result and companion type stay null until their setters run.
     */
    public FromSourceInfo(Long userId, SourceType sourceType, boolean isPrivateChat){
        this.userId = userId;
        this.sourceType = sourceType;
        this.isPrivateChat = isPrivateChat;
    }

    public Long getUserId() {
        return userId;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public boolean isPrivateChat() {
        return isPrivateChat;
    }

    public void setPrivateChat(boolean privateChat) {
        isPrivateChat = privateChat;
    }

    public Long getUserInteractivityId() {
        return userInteractivityId;
    }

    public void setUserInteractivityId(Long userInteractivityId) {
        this.userInteractivityId = userInteractivityId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public ChatInteractiveActionState getActionState() {
        return actionState;
    }

    public void setActionState(ChatInteractiveActionState actionState) {
        this.actionState = actionState;
    }

    public String getReceivedLocationName() {
        return receivedLocationName;
    }

    public void setReceivedLocationName(String receivedLocationName) {
        this.receivedLocationName = receivedLocationName;
    }

    public String getReceivedLocationImage() {
        return receivedLocationImage;
    }

    public void setReceivedLocationImage(String receivedLocationImage) {
        this.receivedLocationImage = receivedLocationImage;
    }

    public InviteUserSocialVO getSocialInviteResult() {
        return socialInviteResult;
    }

    public void setSocialInviteResult(InviteUserSocialVO socialInviteResult) {
        this.socialInviteResult = socialInviteResult;
    }

    public CompanionTypeEnum getCompanionTypeEnum() {
        return companionTypeEnum;
    }

    public void setCompanionTypeEnum(CompanionTypeEnum companionTypeEnum) {
        this.companionTypeEnum = companionTypeEnum;
    }

    public boolean isFromVisit(){
        return SourceType.VISIT.equals(sourceType);
    }

    public boolean isFromInvite(){
        return SourceType.INVITE.equals(sourceType);
    }

    public boolean isFromTempBack(){
        return SourceType.TEMP_BACK.equals(sourceType);
    }

    /**
     * Stays false until setCompanionTypeEnum stores BABY, because the field starts null.
     */
    public boolean isBaby(){
        return CompanionTypeEnum.BABY.equals(this.companionTypeEnum);
    }
}
