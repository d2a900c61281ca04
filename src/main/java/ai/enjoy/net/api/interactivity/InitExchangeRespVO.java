/*
 * Holds the reply to initConversation. It carries the companion's opening replies, session data
 * (whether an exchange started, whether the session is new, its id and due time) and a page of
 * earlier messages with the highest conversation id. It also carries mood text for the companion,
 * for each companion in a group, and for the user. Every field starts null and is filled only
 * through its setter.
 */
package ai.enjoy.net.api.interactivity;

import ai.enjoy.net.api.conversation.ConversationRespVO;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public class InitExchangeRespVO {
    /**
     * 角色用户id
     */
    private Long companionUserId;

    /**
     * 回复列表
     */
    private List<String> replies;

    /**
     * 是否开始交流
     */
    private Boolean startExchange;

    /**
     * sessionDueTime
     */
    private Timestamp sessionDueTime;

    /**
     * 是否新会话
     */
    private Boolean newSession;

    /**
     * 会话ID
     */
    private String sessionId;

    /**
     * 会话历史记录
     */
    private List<ConversationRespVO> history;

    /**
     * 最大会话ID
     */
    private Long maxConversationId;

    /**
     * 互动获取好感度时的角色情绪
     */
    private String companionMood;

    /**
     * 群聊中角色与情绪的对应关系
     */
    private Map<Long, String> companionMoods;

    /**
     * 用户自己的情绪
     */
    private String selfMood;


    public Long getCompanionUserId() {
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }

    public List<String> getReplies() {
        return replies;
    }

    public void setReplies(List<String> replies) {
        this.replies = replies;
    }

    /**
     * startExchange and newSession are Boolean objects that stay null until set. Testing them with
     * Boolean.TRUE.equals avoids a NullPointerException from unboxing.
     */
    public Boolean getStartExchange() {
        return startExchange;
    }

    public void setStartExchange(Boolean startExchange) {
        this.startExchange = startExchange;
    }

    public Timestamp getSessionDueTime() {
        return sessionDueTime;
    }

    public void setSessionDueTime(Timestamp sessionDueTime) {
        this.sessionDueTime = sessionDueTime;
    }

    public Boolean getNewSession() {
        return newSession;
    }

    public void setNewSession(Boolean newSession) {
        this.newSession = newSession;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public List<ConversationRespVO> getHistory() {
        return history;
    }

    /**
     * history is stored as given, not copied, so the caller's list and this object share later
     * changes.
     */
    public void setHistory(List<ConversationRespVO> history) {
        this.history = history;
    }

    public Long getMaxConversationId() {
        return maxConversationId;
    }

    /**
     * listHistoryMessage in InteractivityApiService takes a query parameter with the same name as
     * a primitive long. Passing a null value from here into that call would throw
     * NullPointerException when unboxed.
     */
    public void setMaxConversationId(Long maxConversationId) {
        this.maxConversationId = maxConversationId;
    }

    public String getCompanionMood() {
        return companionMood;
    }

    public void setCompanionMood(String companionMood) {
        this.companionMood = companionMood;
    }

    public Map<Long, String> getCompanionMoods() {
        return companionMoods;
    }

    /**
     * companionMoods maps each companion id to its mood text and can hold several entries in a
     * group. companionMood holds a single value.
     */
    public void setCompanionMoods(Map<Long, String> companionMoods) {
        this.companionMoods = companionMoods;
    }

    public String getSelfMood() {
        return selfMood;
    }

    public void setSelfMood(String selfMood) {
        this.selfMood = selfMood;
    }
}
