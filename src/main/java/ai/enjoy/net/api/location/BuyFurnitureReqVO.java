/*
 * Write-only request body naming a room, the goods id to buy and an Integer quantity. An unset
 * quantity stays null, not 0.
 */
package ai.enjoy.net.api.location;

public class BuyFurnitureReqVO {
    private Long roomId;
    private Long itemsGoodsId;
    private Integer quantity;

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public void setItemsGoodsId(Long itemsGoodsId) {
        this.itemsGoodsId = itemsGoodsId;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }
}
