/*
 * Holds a group id with a list of conversations and a list of basic user records. It is a mutable
 * bean whose lists are stored and returned by reference, never copied, and every field stays null
 * until set.
 */
package ai.enjoy.net.api.conversation;

import ai.enjoy.net.api.user.UserBasicInfoVO;

import java.util.List;

public class GroupConversationQueryRespVO {
    private List<ConversationRespVO> conversations;

    private Long groupId;

    private List<UserBasicInfoVO> users;

    public List<ConversationRespVO> getConversations() {
        return conversations;
    }

    public void setConversations(List<ConversationRespVO> conversations) {
        this.conversations = conversations;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public List<UserBasicInfoVO> getUsers() {
        return users;
    }

    public void setUsers(List<UserBasicInfoVO> users) {
        this.users = users;
    }
}
