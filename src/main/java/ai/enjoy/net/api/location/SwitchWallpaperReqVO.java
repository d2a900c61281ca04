/*
 * Holds three Long ids, a resourceId plus the place and area ids it applies to, and each stays
 * null until its setter is called.
 */
package ai.enjoy.net.api.location;

/**
 * 壁纸
 */
public class SwitchWallpaperReqVO {
    /**
     * All three ids are boxed, so an unset id reads back as null rather than 0.
     */
    private Long resourceId;
    private Long userLocationAreaId;
    private Long userLocationId;

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    public Long getUserLocationAreaId() {
        return userLocationAreaId;
    }

    public void setUserLocationAreaId(Long userLocationAreaId) {
        this.userLocationAreaId = userLocationAreaId;
    }

    public Long getUserLocationId() {
        return userLocationId;
    }

    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }
}
