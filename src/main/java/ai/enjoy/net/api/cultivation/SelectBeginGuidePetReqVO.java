package ai.enjoy.net.api.cultivation;

/**
 * The pet picked in the tutorial and the room it moves into.
 */
public class SelectBeginGuidePetReqVO {
    private Long itemsGoodsId;
    private Long houseId;
    private Long roomId;

    public void setItemsGoodsId(Long itemsGoodsId) {
        this.itemsGoodsId = itemsGoodsId;
    }

    public void setHouseId(Long houseId) {
        this.houseId = houseId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }
}
