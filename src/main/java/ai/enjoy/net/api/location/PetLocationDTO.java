/*
 * Carries the petLocation response: a place id, a room id and two flags. Every field is boxed, so
 * any of them can be null.
 */
package ai.enjoy.net.api.location;

import java.io.Serializable;

public class PetLocationDTO implements Serializable {
    private Long userLocationId;

    private Long roomId;

    /**
     * A Boolean wrapper can be null, so unboxing it directly, as in if (getMajorHome()), throws
     * NullPointerException; Boolean.TRUE.equals avoids that.
     */
    private Boolean majorHome;

    private Boolean goOut;

    public Long getUserLocationId() {
        return userLocationId;
    }

    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }

    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public Boolean getMajorHome() {
        return majorHome;
    }

    public void setMajorHome(Boolean majorHome) {
        this.majorHome = majorHome;
    }

    public Boolean getGoOut() {
        return goOut;
    }

    public void setGoOut(Boolean goOut) {
        this.goOut = goOut;
    }
}
