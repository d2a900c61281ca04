package ai.enjoy.net.api.user;

import java.io.Serializable;

/**
 * A voice file of the tutorial.
 */
public class GuidanceConversationFileDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String fileUrl;

    public String getFileUrl() {
        return fileUrl;
    }
}
