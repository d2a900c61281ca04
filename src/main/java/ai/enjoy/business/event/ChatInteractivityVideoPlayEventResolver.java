/*
 * Plays the video for an interactive action when an event arrives for the conversation currently
 * open. post builds an InteractivityVideoPlayEvent, and handleEvent filters on conversation id and
 * then switches on the type. Each listed type calls a VideoPlayerHelper method with the target
 * user, the interactivity id, the type's server key and the playOnly flag. Types without a case do
 * nothing.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.widgets.videoplayer.VideoPlayerHelper;

/**
 * 处理互动视频播放事件：会话匹配时按互动类型调用 VideoPlayerHelper 对应的播放方法。
 */
public class ChatInteractivityVideoPlayEventResolver extends EventResolver<ChatInteractivityVideoPlayEventResolver.InteractivityVideoPlayEvent> {
    /**
     * playOnly is passed through unchanged to whichever player method the type selects.
     */
    public static void post(ChatInteractiveType type, String conversationId, Long targetUserId, Long userInteractivityId, boolean playOnly) {
        EventResolver.post(new InteractivityVideoPlayEvent(type, conversationId, targetUserId, userInteractivityId, playOnly));
    }

    /**
     * Final and set only by the constructor. If it is null, every event is ignored.
     */
    private final VideoPlayerHelper videoPlayerHelper;
    private final ChatInfoProvider chatInfoProvider;

    public ChatInteractivityVideoPlayEventResolver(VideoPlayerHelper videoPlayerHelper, ChatInfoProvider chatInfoProvider) {
        this.videoPlayerHelper = videoPlayerHelper;
        this.chatInfoProvider = chatInfoProvider;
    }

    @Override
    public void handleEvent(InteractivityVideoPlayEvent message) {
        if (videoPlayerHelper == null) return;
        // The event is dropped when no conversation is open or the ids differ. A null conversation
        // id on the event never matches.
        if (chatInfoProvider == null || chatInfoProvider.getConversationId() == null
                || !chatInfoProvider.getConversationId().equals(message.getConversationId())) {
            return;
        }

        // Switching on a null type throws NullPointerException, because Java enum switches
        // dereference their operand.
        switch (message.getType()) {
            case FIRST_KISS:
                // Each case passes the server key of its own enum constant rather than reading it
                // from the event, so key and type always match.
                videoPlayerHelper.playFirstKiss(
                        message.getTargetUserId(),
                        message.getUserInteractivityId(),
                        ChatInteractiveType.FIRST_KISS.getServerKey(),
                        message.isPlayOnly()
                );
                break;
            case LONG_HUG:
                videoPlayerHelper.playLongHug(
                        message.getTargetUserId(),
                        message.getUserInteractivityId(),
                        ChatInteractiveType.LONG_HUG.getServerKey(),
                        message.isPlayOnly()
                );
                break;
            case CROSS_LINE:
                videoPlayerHelper.playCrossLine(
                        message.getTargetUserId(),
                        message.getUserInteractivityId(),
                        ChatInteractiveType.CROSS_LINE.getServerKey(),
                        message.isPlayOnly()
                );
                break;
            case CONFESSION:
                videoPlayerHelper.playConfession(
                        message.getTargetUserId(),
                        message.getUserInteractivityId(),
                        ChatInteractiveType.CONFESSION.getServerKey(),
                        message.isPlayOnly()
                );
                break;
            case PINKY_PACT:
                videoPlayerHelper.playPinkyPact(
                        message.getTargetUserId(),
                        message.getUserInteractivityId(),
                        ChatInteractiveType.PINKY_PACT.getServerKey(),
                        message.isPlayOnly()
                );
                break;
            case LIVE_TOGETHER:
                videoPlayerHelper.playLiveTogether(
                        message.getTargetUserId(),
                        message.getUserInteractivityId(),
                        ChatInteractiveType.LIVE_TOGETHER.getServerKey(),
                        message.isPlayOnly()
                );
                break;
            case MARRY:
                videoPlayerHelper.playMarry(
                        message.getTargetUserId(),
                        message.getUserInteractivityId(),
                        ChatInteractiveType.MARRY.getServerKey(),
                        message.isPlayOnly()
                );
                break;
            case TAKE_VOW:
                videoPlayerHelper.playTakeVow(
                        message.getTargetUserId(),
                        message.getUserInteractivityId(),
                        ChatInteractiveType.TAKE_VOW.getServerKey(),
                        message.isPlayOnly()
                );
                break;
            case FOREVER_SHIP:
                // FOREVER_SHIP is routed to playEverBind, whose name does not follow the enum
                // name.
                videoPlayerHelper.playEverBind(
                        message.getTargetUserId(),
                        message.getUserInteractivityId(),
                        ChatInteractiveType.FOREVER_SHIP.getServerKey(),
                        message.isPlayOnly()
                );
                break;
            case BREAK_UP:
                // BREAK_UP reuses playLongHug but passes BREAK_UP's server key, so the helper
                // receives a key different from the LONG_HUG case.
                videoPlayerHelper.playLongHug(
                        message.getTargetUserId(),
                        message.getUserInteractivityId(),
                        ChatInteractiveType.BREAK_UP.getServerKey(),
                        message.isPlayOnly()
                );
                break;
        }
    }

    /**
     * Immutable event. conversationId is used only for the open-conversation check, and the other
     * fields are forwarded to the player.
     */
    public static class InteractivityVideoPlayEvent {
        private final ChatInteractiveType type;
        private final String conversationId;
        private final Long targetUserId;
        private final Long userInteractivityId;
        private final boolean playOnly;

        public InteractivityVideoPlayEvent(ChatInteractiveType type, String conversationId, Long targetUserId, Long userInteractivityId, boolean playOnly) {
            this.type = type;
            this.conversationId = conversationId;
            this.targetUserId = targetUserId;
            this.userInteractivityId = userInteractivityId;
            this.playOnly = playOnly;
        }

        public ChatInteractiveType getType() {
            return type;
        }

        public String getConversationId() {
            return conversationId;
        }

        public Long getTargetUserId() {
            return targetUserId;
        }

        public Long getUserInteractivityId() {
            return userInteractivityId;
        }

        public boolean isPlayOnly() {
            return playOnly;
        }
    }
}
