package ai.enjoy.net.api.cultivation;

/**
 * Kind of room in a house, by the backend's names; getType() is the key RoomType.fromServerKey reads.
 */
public enum LocationAreaTypeEnum {
    LivingRoom, Bedroom, Studio;

    public String getType() {
        return name();
    }
}
