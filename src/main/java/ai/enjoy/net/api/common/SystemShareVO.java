package ai.enjoy.net.api.common;

import java.io.Serializable;

/**
 * Share text and link the backend makes for a shared item.
 */
public class SystemShareVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String content;
    private String url;

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
