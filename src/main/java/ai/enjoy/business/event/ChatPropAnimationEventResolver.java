/*
 * The static post wraps an image URL, a session id and an interaction type into a
 * PropAnimationEvent and posts it. Each resolver plays the animation through its
 * GiftAnimationHelper only when the event's session id equals the current session id of its
 * ChatInfoProvider. The image URL is expanded to a full resource URL first, and the provider can
 * be swapped later, which changes which session the resolver responds to.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.widgets.giftanim.GiftAnimationHelper;

/**
 * 聊天道具动画事件处理器，负责处理聊天界面中道具动画的显示。
 */
public class ChatPropAnimationEventResolver extends EventResolver<ChatPropAnimationEventResolver.PropAnimationEvent> {

    static public void post(String imageUrl, String sessionId, ChatInteractiveType chatInteractiveType) {
        EventResolver.post(new PropAnimationEvent(imageUrl, sessionId, chatInteractiveType));
    }

    /**
     * Fixed at construction, whereas the provider can be replaced through setChatInfoProvider.
     */
    private final GiftAnimationHelper giftAnimationHelper;
    private ChatInfoProvider chatInfoProvider;

    public ChatPropAnimationEventResolver(GiftAnimationHelper giftAnimationHelper, ChatInfoProvider chatInfoProvider) {
        this.giftAnimationHelper = giftAnimationHelper;
        this.chatInfoProvider = chatInfoProvider;
    }

    /**
     * Setting null makes handleEvent ignore every event until a provider is set again.
     */
    public void setChatInfoProvider(ChatInfoProvider chatInfoProvider) {
        this.chatInfoProvider = chatInfoProvider;
    }


    @Override
    public void handleEvent(PropAnimationEvent event) {
        // An event with a null session id is dropped, and a provider whose session id is null
        // matches nothing, since equals(null) returns false.
        if (event != null && chatInfoProvider != null
                && event.getSessionId() != null
                && event.getSessionId().equals(chatInfoProvider.getSessionId())) {
            // The stored image URL is passed through ResourceConfig to get a full URL before
            // playback.
            giftAnimationHelper.playPropAnimationWithType(event.getType(), ResourceConfig.getInstance().getFullResourceUrl(event.getImageUrl()));
        }
    }

    public static class PropAnimationEvent {
        private String imageUrl;
        private String sessionId;
        private ChatInteractiveType type;

        public PropAnimationEvent(String imageUrl, String sessionId, ChatInteractiveType type) {
            this.imageUrl = imageUrl;
            this.sessionId = sessionId;
            this.type = type;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public ChatInteractiveType getType() {
            return type;
        }

        public void setType(ChatInteractiveType type) {
            this.type = type;
        }
    }

}
