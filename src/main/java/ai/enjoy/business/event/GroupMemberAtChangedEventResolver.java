/*
 * Switches the selected member in a group chat when an @ event arrives for that chat's
 * conversation. The two postChange overloads differ only in the autoClickButtonIndex: the first
 * leaves it at -1, and the second sets it before posting. handleEvent compares conversation ids,
 * then passes the at-user id, a fixed true flag and the index to switchSelectedMember.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.chat.groupchat.PlaceGroupChatController;

public class GroupMemberAtChangedEventResolver extends EventResolver<GroupMemberAtChangedEventResolver.GroupMemberAtChangedEvent> {

    public static void postChange(String conversationId, Long atUserId) {

        post(new GroupMemberAtChangedEvent(conversationId, atUserId));
    }


    public static void postChange(String conversationId, Long atUserId, int autoClickButtonIndex) {
        // The index is set after construction because the constructor takes only the conversation
        // and user ids.
        GroupMemberAtChangedEvent event = new GroupMemberAtChangedEvent(conversationId, atUserId);
        event.setAutoClickButtonIndex(autoClickButtonIndex);
        post(event);
    }

    private final PlaceGroupChatController placeGroupChatController;

    public GroupMemberAtChangedEventResolver(PlaceGroupChatController placeGroupChatController) {
        this.placeGroupChatController = placeGroupChatController;
    }

    @Override
    public void handleEvent(GroupMemberAtChangedEvent event) {

        // A null controller, provider or event conversation id drops the event. Matching is by
        // string equality, so an event for conversation "a" while "b" is open returns.
        if (placeGroupChatController == null || placeGroupChatController.getChatInfoProvider() == null || event.getConversationId() == null
                || !event.getConversationId().equals(placeGroupChatController.getChatInfoProvider().getConversationId())) {
            return;
        }
        // The at-user id may be null; how that case is handled is left to switchSelectedMember.
        placeGroupChatController.switchSelectedMember(event.getAtUserId(), true, event.getAutoClickButtonIndex());
    }



    public static class GroupMemberAtChangedEvent{

        /**
         * Stays -1 when the overload without an index is used.
         */
        private int autoClickButtonIndex = -1;

        private final String conversationId;

        private final Long atUserId;

        public GroupMemberAtChangedEvent(String conversationId, Long atUserId) {
            this.conversationId = conversationId;
            this.atUserId = atUserId;
        }

        public String getConversationId() {
            return conversationId;
        }

        public Long getAtUserId() {
            return atUserId;
        }

        public int getAutoClickButtonIndex() {
            return autoClickButtonIndex;
        }

        public void setAutoClickButtonIndex(int autoClickButtonIndex) {
            this.autoClickButtonIndex = autoClickButtonIndex;
        }
    }

}
