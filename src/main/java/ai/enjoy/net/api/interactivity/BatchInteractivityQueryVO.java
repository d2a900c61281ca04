/*
 * Carries the body for batchGetAvailableInteractivity, so one request can cover several companions
 * at once. getAvailableInteractivity, by contrast, takes a single companion id as a query
 * parameter.
 */
package ai.enjoy.net.api.interactivity;

import ai.enjoy.net.api.common.LocationTypeEnum;

import java.util.List;

public class BatchInteractivityQueryVO {
    private List<Long> companionUserIds;
    private Long groupId;
    private LocationTypeEnum locationType;
    /**
     * scene is a plain String here, unlike the InteractivitySceneEnum used by
     * getAvailableInteractivity and ActionReqVO. No enum value check happens when it is set.
     */
    private String scene;
    private Long userLocationId;

    public List<Long> getCompanionUserIds() {
        return companionUserIds;
    }

    /**
     * The list is stored as passed, not copied, so later changes the caller makes to it appear in
     * this request.
     */
    public void setCompanionUserIds(List<Long> companionUserIds) {
        this.companionUserIds = companionUserIds;
    }

    public LocationTypeEnum getLocationType() {
        return locationType;
    }

    public void setLocationType(LocationTypeEnum locationType) {
        this.locationType = locationType;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getUserLocationId() {
        return userLocationId;
    }

    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }
}
