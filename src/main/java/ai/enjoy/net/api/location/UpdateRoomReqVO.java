/*
 * Pairs a houseId with a list of RoomItemVO entries. The list is stored and returned as the same
 * object, not copied, and both fields start null.
 */
package ai.enjoy.net.api.location;

import java.util.List;

public class UpdateRoomReqVO {
    private Long houseId;
    private List<RoomItemVO> rooms;

    public Long getHouseId() {
        return houseId;
    }

    public void setHouseId(Long houseId) {
        this.houseId = houseId;
    }

    public List<RoomItemVO> getRooms() {
        return rooms;
    }

    public void setRooms(List<RoomItemVO> rooms) {
        this.rooms = rooms;
    }
}
