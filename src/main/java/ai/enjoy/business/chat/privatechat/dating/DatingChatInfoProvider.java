/*
 * Marks a private chat as being in a date and carries the ids and type of the date's
 * interactivity, all fixed at construction. Callers that hold a general provider use the static
 * asDating to get the dating form or null, and isInDating to test it. The instance isInDating
 * always returns true, so the static test only checks whether the provider is this class.
 */
package ai.enjoy.business.chat.privatechat.dating;

import ai.enjoy.business.chat.privatechat.PrivateChatInfoProvider;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.widget.ChatInfoProvider;

/**
 * DatingChatInfoProvider - PrivateChatInfoProvider used while a date is in progress.
 */
public class DatingChatInfoProvider extends PrivateChatInfoProvider {

    /**
     * Stored as given without null checks, so any of the three may be null and the getters return
     * it unchanged.
     */
    private final Long userInteractivityId;
    private final Long interactivityId;
    private final ChatInteractiveType interactivityType;

    public DatingChatInfoProvider(Long userInteractivityId, Long interactivityId, ChatInteractiveType interactivityType) {
        this.userInteractivityId = userInteractivityId;
        this.interactivityId = interactivityId;
        this.interactivityType = interactivityType;
    }

    // ---- Cast / static helpers ----

    public static DatingChatInfoProvider asDating(PrivateChatInfoProvider provider) {
        // instanceof is false for null, so a null provider gives null, just like a provider of any
        // other class.
        return provider instanceof DatingChatInfoProvider ? (DatingChatInfoProvider) provider : null;
    }

    public static boolean isInDating(PrivateChatInfoProvider provider) {
        DatingChatInfoProvider dating = asDating(provider);
        return dating != null && dating.isInDating();
    }

    public static DatingChatInfoProvider asDating(ChatInfoProvider provider) {
        return provider instanceof DatingChatInfoProvider ? (DatingChatInfoProvider) provider : null;
    }

    /**
     * Same result as the other overload; Java picks between them by the argument's compile-time
     * type.
     */
    public static boolean isInDating(ChatInfoProvider provider) {
        DatingChatInfoProvider dating = asDating(provider);
        return dating != null && dating.isInDating();
    }

    // ---- Accessors ----

    public Long getDatingUserInteractivityId() {
        return userInteractivityId;
    }

    public Long getDatingInteractivityId() {
        return interactivityId;
    }

    public ChatInteractiveType getDatingInteractivityType() {
        return interactivityType;
    }

    /**
     * Constant true: any instance counts as in a date for as long as it is the active provider.
     */
    public boolean isInDating() {
        return true;
    }
}
