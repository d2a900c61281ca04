/*
 * Routes peer keyboard visibility, keyed by group id, to the SocialChatIdleAutopilotTimer watching
 * that group, with at most one weakly held timer per group. register replaces the current entry.
 * unregister removes it only when the same timer is still registered. Every operation prunes
 * entries whose timer has been collected.
 */
package ai.enjoy.business.chat.autopilot;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按群组 ID 将对端键盘可见性变化转发给已注册的 {@link SocialChatIdleAutopilotTimer}。
 */
public final class SocialChatPeerKeyboardRelay {

    /**
     * The concurrent map allows removal while iterating in pruneEmptyRefs and tolerates calls from
     * different threads.
     */
    private static final Map<Long, WeakReference<SocialChatIdleAutopilotTimer>> REGISTRY = new ConcurrentHashMap<>();

    private SocialChatPeerKeyboardRelay() {
    }

    public static void register(long groupId, SocialChatIdleAutopilotTimer timer) {
        if (groupId <= 0L || timer == null) {
            return;
        }
        pruneEmptyRefs();
        REGISTRY.put(groupId, new WeakReference<>(timer));
    }

    public static void unregister(long groupId, SocialChatIdleAutopilotTimer timer) {
        if (groupId <= 0L || timer == null) {
            return;
        }
        WeakReference<SocialChatIdleAutopilotTimer> ref = REGISTRY.get(groupId);
        // The identity check keeps an older timer's unregister from removing a newer timer
        // registered for the same group.
        if ((ref != null ? ref.get() : null) == timer) {
            REGISTRY.remove(groupId);
        }
        pruneEmptyRefs();
    }

    /** 收到对端键盘状态时调用。 */
    public static void notifyPeerKeyboard(long groupId, boolean visible) {
        if (groupId <= 0L) {
            return;
        }
        WeakReference<SocialChatIdleAutopilotTimer> ref = REGISTRY.get(groupId);
        SocialChatIdleAutopilotTimer timer = ref != null ? ref.get() : null;
        if (timer != null) {
            timer.notifyPeerKeyboardVisible(visible);
        } else {
            // With no live timer, the entry is dropped and the event is discarded.
            REGISTRY.remove(groupId);
        }
        pruneEmptyRefs();
    }

    private static void pruneEmptyRefs() {
        Iterator<Map.Entry<Long, WeakReference<SocialChatIdleAutopilotTimer>>> it = REGISTRY.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, WeakReference<SocialChatIdleAutopilotTimer>> e = it.next();
            WeakReference<SocialChatIdleAutopilotTimer> w = e.getValue();
            if (w == null || w.get() == null) {
                it.remove();
            }
        }
    }
}
