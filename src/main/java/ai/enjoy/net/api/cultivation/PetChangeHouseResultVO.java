package ai.enjoy.net.api.cultivation;

/**
 * Where a relocated pet now lives.
 */
public class PetChangeHouseResultVO {
    private Long houseId;
    private Long roomId;

    public Long getHouseId() {
        return houseId;
    }

    public Long getRoomId() {
        return roomId;
    }
}
