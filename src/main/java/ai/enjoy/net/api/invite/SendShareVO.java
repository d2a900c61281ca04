package ai.enjoy.net.api.invite;

/**
 * Answer to a share: the text shown to the user.
 */
public class SendShareVO {
    private String desc;

    public String getDesc() {
        return desc;
    }
}
