package ai.enjoy.net.api.user;

/**
 * Why the user deletes the account.
 */
public class UserDeleteVO {
    private String mark;
    private String reason;

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
