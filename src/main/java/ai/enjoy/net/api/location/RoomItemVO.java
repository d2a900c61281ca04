/*
 * Room entry for a picker. The backend fields are boxed and may be null, while select is a
 * primitive that starts false and is only changed through setSelect.
 */
package ai.enjoy.net.api.location;

import java.io.Serializable;

/**
 * A room of a house; select is only the picker's state.
 */
public class RoomItemVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long roomId;
    private String roomName;
    /**
     * Getter only, and null when the response omits it, so check it before unboxing.
     */
    private Boolean roomPetCapacityIsFull;
    /**
     * Primitive boolean, so it defaults to false rather than null.
     */
    private boolean select;

    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public Boolean getRoomPetCapacityIsFull() {
        return roomPetCapacityIsFull;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
