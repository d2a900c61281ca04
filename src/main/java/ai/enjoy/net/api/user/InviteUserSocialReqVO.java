/*
 * Serializable request for inviting another user. It holds the inviter's room, the receiving user,
 * a location and the inviter's user location, all as nullable Long ids with plain accessors.
 */
package ai.enjoy.net.api.user;

import java.io.Serializable;

public class InviteUserSocialReqVO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Ids are passed on as set; nothing here drops nulls or checks that the four ids agree with
     * one another.
     */
    private Long inviterRoomId;

    private Long receiveUserId;

    private Long locationId;

    private Long inviterUserLocationId;

    public Long getReceiveUserId() {
        return receiveUserId;
    }

    public void setReceiveUserId(Long receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public Long getInviterUserLocationId() {
        return inviterUserLocationId;
    }

    public void setInviterUserLocationId(Long inviterUserLocationId) {
        this.inviterUserLocationId = inviterUserLocationId;
    }

    public Long getInviterRoomId() {
        return inviterRoomId;
    }

    public void setInviterRoomId(Long inviterRoomId) {
        this.inviterRoomId = inviterRoomId;
    }
}
