package ai.enjoy.net.api.interactivity;

/**
 * Tells the group whether the user is typing ("active") or not ("inactive").
 */
public class ClientTypingStateVO {
    private Long groupId;
    private String state;

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setState(String state) {
        this.state = state;
    }
}
