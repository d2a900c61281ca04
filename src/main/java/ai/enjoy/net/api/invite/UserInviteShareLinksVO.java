package ai.enjoy.net.api.invite;

import java.io.Serializable;

/**
 * One link the user can invite friends with.
 */
public class UserInviteShareLinksVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String channel;
    private String url;

    public String getChannel() {
        return channel;
    }

    public String getUrl() {
        return url;
    }
}
