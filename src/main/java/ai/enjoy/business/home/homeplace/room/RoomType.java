/*
 * Maps the room type strings sent by the server to enum constants, with ERROR_NULL as the
 * fallback.
 */
package ai.enjoy.business.home.homeplace.room;

public enum RoomType {

    Living_Room("LivingRoom"),
    Bed_Room("Bedroom"),
    Studio("Studio"),
    ERROR_NULL("errorNull"),
    ;

    private final String serverKey;

    RoomType(String serverKey) {
        this.serverKey = serverKey;
    }

    public String getServerKey() {
        return serverKey;
    }

    /**
     * Null or unrecognised keys give ERROR_NULL; matching ignores case, so "bedroom" yields
     * Bed_Room.
     */
    public static RoomType fromServerKey(String serverKey) {
        if (null == serverKey) {
            return ERROR_NULL;
        }
        String lowerKey = serverKey.toLowerCase();
        for (RoomType type : RoomType.values()) {
            if (type.serverKey.equalsIgnoreCase(lowerKey)) {
                return type;
            }
        }
        return ERROR_NULL;
    }
}
