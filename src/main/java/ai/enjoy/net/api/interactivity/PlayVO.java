/*
 * Carries the identifiers for starting a play interaction: the user-interactivity and
 * interactivity ids, a location type with a user location id, a room id, a conversation session id
 * and a scene string. It is a Serializable bean with no logic, so every field a caller never sets
 * stays null. Nothing here ties locationType to userLocationId or checks that any of the ids agree
 * with each other.
 */
package ai.enjoy.net.api.interactivity;

import ai.enjoy.net.api.common.LocationTypeEnum;

import java.io.Serializable;

public class PlayVO implements Serializable {
    private Long userInteractivityId;
    private Long interactivityId;
    private LocationTypeEnum locationType;
    private Long userLocationId;
    private Long roomId;
    private String conversationSessionId;
    private String scene;

    public Long getUserInteractivityId() {
        return userInteractivityId;
    }

    public void setUserInteractivityId(Long userInteractivityId) {
        this.userInteractivityId = userInteractivityId;
    }

    public Long getInteractivityId() {
        return interactivityId;
    }

    public void setInteractivityId(Long interactivityId) {
        this.interactivityId = interactivityId;
    }

    public LocationTypeEnum getLocationType() {
        return locationType;
    }

    public void setLocationType(LocationTypeEnum locationType) {
        this.locationType = locationType;
    }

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

    /**
     * The session id is a String while the other ids are Long, so it passes through as text with
     * no numeric parsing.
     */
    public String getConversationSessionId() {
        return conversationSessionId;
    }

    public void setConversationSessionId(String conversationSessionId) {
        this.conversationSessionId = conversationSessionId;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }
}
