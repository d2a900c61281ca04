/*
 * Sends actionable chat messages to a handler, but only for the conversation currently open. The
 * provider is not set by the constructor, so every event is dropped until setChatInfoProvider is
 * called. The handler can also be swapped later through setActionMessageHandler.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.chat.vo.ActionableMessage;
import ai.enjoy.business.chat.widget.ChatInfoProvider;

public class ChatListActionMessageEventResolver extends EventResolver<ChatListActionMessageEventResolver.ActionMessageEvent> {

    public static void postAction(ActionableMessage actionMessage) {
        // This calls the post inherited from EventResolver.
        post(new ActionMessageEvent(actionMessage));
    }

    private IActionMessageHandler actionMessageHandler;
    private ChatInfoProvider chatInfoProvider;

    public ChatListActionMessageEventResolver(IActionMessageHandler actionMessageHandler) {
        this.actionMessageHandler = actionMessageHandler;
    }

    public void setChatInfoProvider(ChatInfoProvider chatInfoProvider) {
        this.chatInfoProvider = chatInfoProvider;
    }

    @Override
    public void handleEvent(ActionMessageEvent message) {
        // All of these must hold: handler set, provider set, message present, a non-null open
        // conversation id, and that id equal to the message's conversation id. Otherwise the event
        // is ignored silently.
        if (actionMessageHandler != null && chatInfoProvider != null && message.getActionMessage() != null
                && chatInfoProvider.getConversationId() != null && chatInfoProvider.getConversationId().equals(message.getActionMessage().getConversationId())) {
            actionMessageHandler.handleActionMessage(message.getActionMessage());
        }
    }

    public static class ActionMessageEvent {
        private final ActionableMessage actionableMessage;

        public ActionMessageEvent(ActionableMessage actionableMessage) {
            this.actionableMessage = actionableMessage;
        }

        public ActionableMessage getActionMessage() {
            return actionableMessage;
        }
    }

    public interface IActionMessageHandler {
        void handleActionMessage(ActionableMessage actionableMessage);
    }

    public void setActionMessageHandler(IActionMessageHandler actionMessageHandler) {
        this.actionMessageHandler = actionMessageHandler;
    }
}
