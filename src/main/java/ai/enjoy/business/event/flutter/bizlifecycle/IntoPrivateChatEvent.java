/*
 * Lifecycle step for entering a private chat, carrying the chat partner's user id and user type.
 */
package ai.enjoy.business.event.flutter.bizlifecycle;

import ai.enjoy.net.api.common.UserTypeEnum;

/**
 * 进入私聊页面
 */
public class IntoPrivateChatEvent implements ApplicationBizLifecycle {
    /**
     * 私聊对象的userId
     */
    private final Long chatUserId;
    /**
     * 私聊对象的userType
     */
    private final UserTypeEnum userType;

    /**
     * The fields have no getters; they reach Flutter only through Gson serialisation in
     * ApplicationBizLifecycleEvent, so renaming them changes the keys that are sent.
     */
    public IntoPrivateChatEvent(Long chatUserId, UserTypeEnum userType) {
        this.chatUserId = chatUserId;
        this.userType = userType;
    }

    @Override
    public ApplicationBizLifecycleEnum type() {
        return ApplicationBizLifecycleEnum.IntoPrivateChat;
    }
}
