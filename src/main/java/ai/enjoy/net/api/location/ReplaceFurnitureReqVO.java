package ai.enjoy.net.api.location;

public class ReplaceFurnitureReqVO {
    private Long roomId;
    private Long itemsId;
    private String position;

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public void setItemsId(Long itemsId) {
        this.itemsId = itemsId;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
