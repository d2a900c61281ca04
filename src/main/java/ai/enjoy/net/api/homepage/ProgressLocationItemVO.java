package ai.enjoy.net.api.homepage;

/**
 * A place the user is still making.
 */
public class ProgressLocationItemVO {
    private Long locationId;
    private String name;
    private String locationType;

    public Long getLocationId() {
        return locationId;
    }

    public String getName() {
        return name;
    }

    public String getLocationType() {
        return locationType;
    }
}
