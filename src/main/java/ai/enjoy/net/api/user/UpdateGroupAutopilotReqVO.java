package ai.enjoy.net.api.user;

/**
 * Turns autopilot on or off in a companion chat (sessionId) or a group (groupId).
 */
public class UpdateGroupAutopilotReqVO {
    private Long groupId;
    private String sessionId;
    private Boolean isOpen;
    private Boolean isPaid;

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setOpen(Boolean isOpen) {
        this.isOpen = isOpen;
    }

    public void setPaid(Boolean isPaid) {
        this.isPaid = isPaid;
    }
}
