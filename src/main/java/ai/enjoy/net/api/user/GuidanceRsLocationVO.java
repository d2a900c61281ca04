package ai.enjoy.net.api.user;

import java.util.List;

/**
 * The place the tutorial opens and the companions waiting there.
 */
public class GuidanceRsLocationVO {
    private Long locationId;
    private List<Long> companionUserIds;

    public Long getLocationId() {
        return locationId;
    }

    public List<Long> getCompanionUserIds() {
        return companionUserIds;
    }
}
