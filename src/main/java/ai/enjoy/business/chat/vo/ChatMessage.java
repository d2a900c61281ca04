/*
 * Abstract base for every chat message, holding identity, routing, role, timestamps, per-message
 * flags and business tags; subclasses add their payload and report a MessageType. Both
 * constructors stamp timestamp and localTimestamp with the current time, and the setters may
 * overwrite either. getUniqId joins id and content index so that parts of one message get distinct
 * keys. The tag helpers classify the sender from bizTags, and the refresh auto-dismiss fields pair
 * a flag with a version counter that is bumped to invalidate callbacks scheduled earlier.
 */
package ai.enjoy.business.chat.vo;

import ai.enjoy.net.api.conversation.ChatRoleEnum;
import ai.enjoy.net.api.conversation.ConversationBizTagsEnum;

import java.util.Set;

/**
 * 聊天消息基类
 */
public abstract class ChatMessage {

    /**
     * 消息唯一ID
     */
    private String id;
    /**
     * 内容序号
     */
    private int contentIndex;
    /**
     * 所属会话ID
     */
    private String conversationId;
    /**
     * 发送者ID
     */
    private String senderId;
    /**
     * 发送者名称
     */
    private String senderName;
    /**
     * 消息方向：SENT 或 RECEIVED
     */
    private MessageDirection direction;
    /**
     * 消息角色：user/assistant/system
     */
    private ChatRoleEnum role;
    /**
     * 时间戳
     */
    private long timestamp;
    /**
     * 本地时间戳
     */
    private long localTimestamp;
    /**
     * 会话id
     */
    private String sessionId;
    /**
     * 提交id (submitId)
     */
    private String submitId;
    /**
     * 是否使用了翻白眼
     */
    private boolean useRollsEye;
    /**
     * 是否使用未响应
     */
    private boolean useNoResponse;

    /**
     * 非活跃持续的毫秒数
     */
    private Integer nonActiveMilliseconds;

    /**
     * Whether this message has already entered the refreshable state.
     */
    private boolean hasAppearedRefresh;

    /**
     * Whether an auto-dismiss callback has already been scheduled for this message.
     */
    private boolean refreshAutoDismissScheduled;

    /**
     * Version incremented to invalidate stale auto-dismiss callbacks.
     */
    private int refreshAutoDismissVersion;

    /**
     * Toast消息
     */
    private String toastMessage;

    /**
     * 业务类型标签
     */
    private Set<ConversationBizTagsEnum> bizTags;

    /**
     * 被回复的用户
     */
    private Long repliedUserId;
    private String repliedUserName;

    /**
     * 地点的开启状态
     */
    private Boolean locationOpening;

    /**
     * The two stamps come from separate clock reads, so they can differ by a millisecond.
     */
    public ChatMessage() {
        this.timestamp = System.currentTimeMillis();
        this.localTimestamp = System.currentTimeMillis();
    }

    public ChatMessage(String id, int contentIndex, String conversationId, String senderId, String senderName, MessageDirection direction) {
        this.id = id;
        this.contentIndex = contentIndex;
        this.conversationId = conversationId;
        this.senderId = senderId;
        this.senderName = senderName;
        this.direction = direction;
        this.timestamp = System.currentTimeMillis();
        this.localTimestamp = System.currentTimeMillis();
    }

    // Getter & Setter

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getContentIndex() {
        return contentIndex;
    }

    public void setContentIndex(int contentIndex) {
        this.contentIndex = contentIndex;
    }

    /**
     * For example id "abc" with index 2 gives "abc_2"; a null id gives "null_2".
     */
    public String getUniqId() {
        return String.format("%s_%d", id, contentIndex);
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public Long getRepliedUserId() {
        return repliedUserId;
    }

    public void setRepliedUserId(Long repliedUserId) {
        this.repliedUserId = repliedUserId;
    }

    public String getRepliedUserName() {
        return repliedUserName;
    }

    public void setRepliedUserName(String repliedUserName) {
        this.repliedUserName = repliedUserName;
    }

    public MessageDirection getDirection() {
        return direction;
    }

    public void setDirection(MessageDirection direction) {
        this.direction = direction;
    }

    public ChatRoleEnum getRole() {
        return role;
    }

    public void setRole(ChatRoleEnum role) {
        this.role = role;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getLocalTimestamp() {
        return localTimestamp;
    }

    public void setLocalTimestamp(long localTimestamp) {
        this.localTimestamp = localTimestamp;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSubmitId() {
        return submitId;
    }

    public void setSubmitId(String submitId) {
        this.submitId = submitId;
    }

    public boolean isUseRollsEye() {
        return useRollsEye;
    }

    public void setUseRollsEye(boolean useRollsEye) {
        this.useRollsEye = useRollsEye;
    }

    public boolean isUseNoResponse() {
        return useNoResponse;
    }

    public void setUseNoResponse(boolean useNoResponse) {
        this.useNoResponse = useNoResponse;
    }

    public Integer getNonActiveMilliseconds() {
        return nonActiveMilliseconds;
    }

    public void setNonActiveMilliseconds(Integer nonActiveMilliseconds) {
        this.nonActiveMilliseconds = nonActiveMilliseconds;
    }

    public boolean hasAppearedRefresh() {
        return hasAppearedRefresh;
    }

    public void setHasAppearedRefresh(boolean hasAppearedRefresh) {
        this.hasAppearedRefresh = hasAppearedRefresh;
    }

    public boolean isRefreshAutoDismissScheduled() {
        return refreshAutoDismissScheduled;
    }

    public void setRefreshAutoDismissScheduled(boolean refreshAutoDismissScheduled) {
        this.refreshAutoDismissScheduled = refreshAutoDismissScheduled;
    }

    public int getRefreshAutoDismissVersion() {
        return refreshAutoDismissVersion;
    }

    /**
     * Clears the scheduled flag and increments the version. A callback that captured the version
     * before this call no longer matches getRefreshAutoDismissVersion.
     */
    public void invalidateRefreshAutoDismissSchedule() {
        this.refreshAutoDismissScheduled = false;
        this.refreshAutoDismissVersion++;
    }

    public String getToastMessage() {
        return toastMessage;
    }

    public void setToastMessage(String toastMessage) {
        this.toastMessage = toastMessage;
    }

    public Set<ConversationBizTagsEnum> getBizTags() {
        return bizTags;
    }

    public void setBizTags(Set<ConversationBizTagsEnum> bizTags) {
        this.bizTags = bizTags;
    }

    /**
     * False when no tags are set.
     */
    public boolean isAutopilotPaid() {
        return bizTags != null && bizTags.contains(ConversationBizTagsEnum.autopilotPaid);
    }

    /**
     * 是否包含 action 业务标签
     */
    public boolean hasActionBizTag() {
        return ConversationBizTagsEnum.Companion.containsActionBizTagTyped(this.getBizTags());
    }

    /**
     * 本条消息是否具备“最后一条 companion 消息”的候选资格。
     */
    public boolean isLastCompanionCandidate() {
        // True for ASSISTANT-role messages and for any message carrying an action tag, so a
        // USER-role message with an action tag also qualifies.
        return ChatRoleEnum.ASSISTANT.equals(this.role) || this.hasActionBizTag();
    }

    /**
     * 获取消息发送源：无标签或含 companion 标签时为 companion，否则为 normal
     */
    public ConversationBizTagsEnum getMessageSenderType() {
        // Null or empty tags count as companion. A set that contains companion returns companion
        // even if other tags are present, and any other set, such as one holding only
        // autopilotPaid, returns normal.
        Set<ConversationBizTagsEnum> tags = this.bizTags;
        if (tags == null || tags.isEmpty()) {
            return ConversationBizTagsEnum.companion;
        }
        if (tags.contains(ConversationBizTagsEnum.companion)) {
            return ConversationBizTagsEnum.companion;
        }
        return ConversationBizTagsEnum.normal;
    }

    // ★ 判断方法
    public boolean isSent() {
        // With a null direction both isSent and isReceived return false.
        return direction == MessageDirection.SENT;
    }

    public boolean isReceived() {
        return direction == MessageDirection.RECEIVED;
    }

    /**
     * Nullable, so null is a third state separate from true and false.
     */
    public Boolean getLocationOpening() {
        return locationOpening;
    }

    public void setLocationOpening(Boolean locationOpening) {
        this.locationOpening = locationOpening;
    }

    // ★ 抽象方法
    public abstract MessageType getMessageType();
}
