/*
 * Request body naming a companion user, the user location to invite them to and the live-together
 * type, with one getter and setter per field.
 */
package ai.enjoy.net.api.location;

import ai.enjoy.net.api.cultivation.LiveTogetherEnum;

public class InviteCompanionToHomeReqVO {
    private Long companionUserId;
    private Long userLocationId;
    /**
     * type is a nullable enum, and nothing here requires it to be set.
     */
    private LiveTogetherEnum type;

    public Long getCompanionUserId() {
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }

    public Long getUserLocationId() {
        return userLocationId;
    }

    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }

    public LiveTogetherEnum getType() {
        return type;
    }

    public void setType(LiveTogetherEnum type) {
        this.type = type;
    }
}
