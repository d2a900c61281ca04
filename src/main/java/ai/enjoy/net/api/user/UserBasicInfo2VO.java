package ai.enjoy.net.api.user;

import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;
import java.io.Serializable;

/**
 * A user or pet on the map, with its avatar file.
 */
public class UserBasicInfo2VO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long userId;
    private ResourceContentOptimizeDTO avatarResource;

    public Long getUserId() {
        return userId;
    }

    public ResourceContentOptimizeDTO getAvatarResource() {
        return avatarResource;
    }
}
