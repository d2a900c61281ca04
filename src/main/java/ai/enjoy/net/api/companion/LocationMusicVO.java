package ai.enjoy.net.api.companion;

import java.io.Serializable;

/**
 * A piece of music generated for a place.
 */
public class LocationMusicVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String filePath;

    public String getName() {
        return name;
    }

    public String getFilePath() {
        return filePath;
    }
}
