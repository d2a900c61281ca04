/*
 * Inserts one separator into a newest-first message list at a session boundary. insertIfNeeded
 * selects the comparison message with findComparisonMessage, finds it by id in a reversed,
 * oldest-first copy with findIndexByIdentity, inserts the separator before it there, and reverses
 * the copy back. containsSeparation checks whether a list already holds a separator. All members
 * are static and the private constructor prevents instances.
 */
package ai.enjoy.business.chat.widget;

import ai.enjoy.business.chat.vo.ChatMessage;
import ai.enjoy.business.chat.vo.MessageType;
import ai.enjoy.business.chat.vo.SeparationMessage;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 会话隔离线插入逻辑。
 * 规则：非首次加载时插入，基于当前 sessionId 与列表中最早一条其他会话消息对比。
 * 插入时在该消息对应位置前插入隔离线。
 */
public final class ChatSessionSeparationInserter {

    private ChatSessionSeparationInserter() {}

    /**
     * 判断消息列表中是否存在隔离线
     */
    public static boolean containsSeparation(List<ChatMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return false;
        }
        for (ChatMessage message : messages) {
            if (message != null && MessageType.SEPARATION.equals(message.getMessageType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将隔离线插入到历史消息列表中
     * @param messages 最新在前的消息列表
     * @param currentSessionId 当前会话ID
     * @param isInitialLoad 是否为首次加载
     */
    public static List<ChatMessage> insertIfNeeded(List<ChatMessage> messages,
                                                   String currentSessionId,
                                                   boolean isInitialLoad) {
        // A null list gives an empty list. An empty list or an empty session id returns the input
        // unchanged.
        if (messages == null || messages.isEmpty() || TextUtils.isEmpty(currentSessionId)) {
            return messages != null ? messages : Collections.emptyList();
        }
        if (isInitialLoad) {
            // 首次加载不插入隔离线
            return messages;
        }

        // Null when no message has a non-empty session id that differs from the current one, so no
        // separator is added.
        ChatMessage comparison = findComparisonMessage(messages, currentSessionId);
        if (comparison == null) {
            return messages;
        }

        // Works on copies, so the caller's list is not modified. Example: newest-first [m4 cur, m3
        // cur, m2 old, m1 old] selects m1. Reversed this is [m1,m2,m3,m4], the anchor is 0,
        // insertion gives [sep,m1,m2,m3,m4], and the method returns [m4,m3,m2,m1,sep].
        final List<ChatMessage> reversed = new ArrayList<>(messages);
        Collections.reverse(reversed); // 最早在前，时间正序
        int anchorIndex = findIndexByIdentity(reversed, comparison.getId());
        if (anchorIndex < 0) {
            return messages;
        }

        ChatMessage separator = SeparationMessage.create();
        reversed.add(anchorIndex, separator);

        List<ChatMessage> result = new ArrayList<>(reversed);
        Collections.reverse(result);
        return result;
    }

    /**
     * 选择用于对比的会话消息（最后一条 sessionId 与当前会话不同的消息）
     */
    private static ChatMessage findComparisonMessage(List<ChatMessage> messages, String currentSessionId) {
        // Walks from newest to oldest and overwrites the result on every match, so it ends with
        // the oldest message whose non-empty session id differs from the current one.
        ChatMessage comparison = null;
        for (ChatMessage message : messages) {
            if (message == null) {
                continue;
            }
            String sessionId = message.getSessionId();
            if (TextUtils.isEmpty(sessionId) || currentSessionId.equals(sessionId)) {
                continue;
            }
            comparison = message;
        }
        return comparison;
    }

    /**
     * 根据消息id定位锚点位置，未找到返回 -1
     */
    private static int findIndexByIdentity(List<ChatMessage> messages, String id) {
        // Compares getId with equals and returns the first match in the given order. A null id
        // returns -1.
        if (messages == null || messages.isEmpty() || id == null) {
            return -1;
        }
        for (int i = 0; i < messages.size(); i++) {
            ChatMessage message = messages.get(i);
            if (message == null) {
                continue;
            }
            if (id.equals(message.getId())) {
                return i;
            }
        }
        return -1;
    }
}
