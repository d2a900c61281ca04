package ai.enjoy.net.api.cultivation;

/**
 * Adopts a pet on sale into a room of a house.
 */
public class PetBuyReqVO {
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
