/*
 * Holds who the current private chat is with and exposes it through the ChatInfoProvider
 * interface. Callers fill it with setters, read it through the interface methods and clear it with
 * reset before reusing it for another target. The conversation id depends on the target's user
 * type: a NORMAL target maps to a group conversation built from groupId, and any other type,
 * including null, maps to a conversation keyed by the target user id. Companion details are not
 * stored here; they are fetched on demand through an injected CompanionGetter using the current
 * targetUserId.
 */
package ai.enjoy.business.chat.privatechat;

import ai.enjoy.business.chat.adapter.MessageConverter;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.user.CompanionTypeEnum;

public class PrivateChatInfoProvider implements ChatInfoProvider {

    private String sessionId;
    private Long targetUserId;
    private String targetUserName;
    private String targetUserAvatar;
    private UserTypeEnum targetUserType;
    /**
     * Not touched by reset, so a getter injected once stays in place across targets.
     */
    private CompanionGetter companionGetter;
    private CompanionTypeEnum targetCompanionType;
    private String imageStyle;
    private Long groupId;
    private boolean isOwnAutopilot;
    /**
     * These four flags are plain values set by callers and read back unchanged; nothing here
     * derives or combines them.
     */
    private boolean isOtherAutopilot;
    private boolean isOwnPaidAutopilot;
    private boolean isOtherPaidAutopilot;

    @Override
    public String getConversationId() {
        // Calling equals on the constant lets a null targetUserType fall through to the user-id
        // branch instead of throwing.
        if (UserTypeEnum.NORMAL.equals(targetUserType)){
            // 普通用户进群聊
            return MessageConverter.assembleGroupConversationId(groupId);
        }
        // The boxed id is turned into text before the conversation id is assembled, for example
        // targetUserId 42 becomes "42".
        return MessageConverter.assembleConversationId(String.valueOf(targetUserId));
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public Long targetUserId() {
        return targetUserId;
    }

    @Override
    public String targetUserName() {
        return targetUserName;
    }

    @Override
    public String targetUserAvatar() {
        return targetUserAvatar;
    }

    @Override
    public UserTypeEnum targetUserType() {
        return targetUserType;
    }

    @Override
    public CompanionTypeEnum targetCompanionType() {
        return targetCompanionType;
    }

    @Override
    public String getImageStyle() {
        return imageStyle;
    }

    @Override
    public Long getGroupId() {
        return groupId;
    }

    @Override
    public UserCompanionVO getCompanionVO() {
        // Returns null when no getter was injected; otherwise the lookup uses the current
        // targetUserId, so set the target before asking.
        if (companionGetter == null) {
            return null;
        }
        return companionGetter.getCompanion(targetUserId);
    }

    @Override
    public boolean getOwnAutopilot() {
        return isOwnAutopilot;
    }

    @Override
    public boolean getOtherAutopilot() {
        return isOtherAutopilot;
    }

    @Override
    public boolean getOwnPaidAutopilot() {
        return isOwnPaidAutopilot;
    }

    @Override
    public boolean getOtherPaidAutopilot() {
        return isOtherPaidAutopilot;
    }

    @Override
    public void reset() {
        // Strings go to empty and targetUserId to 0L rather than null, while the enums and groupId
        // go to null; after reset getConversationId therefore takes the user-id branch with "0".
        sessionId = "";
        targetUserId = 0L;
        targetUserName = "";
        targetUserAvatar = "";
        targetUserType = null;
        targetCompanionType = null;
        imageStyle = "";
        groupId = null;
        isOwnAutopilot = false;
        isOtherAutopilot = false;
        isOwnPaidAutopilot = false;
        isOtherPaidAutopilot = false;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTargetUserId(Long targetUserId) {
        this.targetUserId = targetUserId;
    }

    public void setTargetUserName(String targetUserName) {
        this.targetUserName = targetUserName;
    }

    public void setTargetUserAvatar(String targetUserAvatar) {
        this.targetUserAvatar = targetUserAvatar;
    }

    public void setTargetUserType(UserTypeEnum targetUserType) {
        this.targetUserType = targetUserType;
    }

    public void setTargetCompanionType(CompanionTypeEnum targetCompanionType) {
        this.targetCompanionType = targetCompanionType;
    }

    public void setCompanionGetter(CompanionGetter companionGetter) {
        this.companionGetter = companionGetter;
    }

    public CompanionGetter getCompanionGetter() {
        return companionGetter;
    }

    public void setImageStyle(String imageStyle) {
        this.imageStyle = imageStyle;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setOwnAutopilot(boolean ownAutopilot) {
        isOwnAutopilot = ownAutopilot;
    }

    public void setOtherAutopilot(boolean otherAutopilot) {
        isOtherAutopilot = otherAutopilot;
    }

    public void setOwnPaidAutopilot(boolean ownPaidAutopilot) {
        isOwnPaidAutopilot = ownPaidAutopilot;
    }

    public void setOtherPaidAutopilot(boolean otherPaidAutopilot) {
        isOtherPaidAutopilot = otherPaidAutopilot;
    }
}
