/*
 * Refreshes the group chat's focused-member display when a focus-change event names the
 * conversation the controller currently shows. Callers use the static post, which wraps the
 * conversation id and focused user id in an immutable event and hands it to the base resolver.
 * handleEvent receives that event, compares conversation ids, and looks the member up through the
 * controller's chat info provider.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.chat.groupchat.PlaceGroupChatController;
import ai.enjoy.net.api.companion.UserCompanionVO;

public class GroupMemberFocusChangedEventResolver extends EventResolver<GroupMemberFocusChangedEventResolver.GroupMemberFocusChangedEvent> {

    private final PlaceGroupChatController placeGroupChatController;

    public GroupMemberFocusChangedEventResolver(PlaceGroupChatController placeGroupChatController) {
        this.placeGroupChatController = placeGroupChatController;
    }

    @Override
    public void handleEvent(GroupMemberFocusChangedEvent data) {
        // Without a controller or a chat info provider there is no current conversation to compare
        // against, so the event is dropped.
        if(placeGroupChatController == null || placeGroupChatController.getChatInfoProvider() == null){
            return;
        }
        // A null conversation id never matches, and events for any other conversation are ignored.
        if(data.getConversationId() != null && data.getConversationId().equals(placeGroupChatController.getChatInfoProvider().getConversationId())){
            UserCompanionVO companionVO = placeGroupChatController.getChatInfoProvider().getGroupUser(data.getFocusedUserId());
            // The companion is passed exactly as getGroupUser returns it, together with the true
            // flag.
            placeGroupChatController.refreshFocusedMemberDisplay(true, companionVO);
        }
    }

    public static void post(String conversationId, Long focusedUserId){
        EventResolver.post(new GroupMemberFocusChangedEvent(conversationId, focusedUserId));
    }

    public static class GroupMemberFocusChangedEvent{
        private final String conversationId;
        private final Long focusedUserId;

        public GroupMemberFocusChangedEvent(String conversationId, Long focusedUserId) {
            this.conversationId = conversationId;
            this.focusedUserId = focusedUserId;
        }

        public String getConversationId() {
            return conversationId;
        }

        public Long getFocusedUserId() {
            return focusedUserId;
        }
    }
}
