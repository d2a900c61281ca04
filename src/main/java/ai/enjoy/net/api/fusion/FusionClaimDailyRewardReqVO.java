/*
 * Write-only request body that identifies one item by room id, items id and an Integer position.
 * Unset fields stay null.
 */
package ai.enjoy.net.api.fusion;

public class FusionClaimDailyRewardReqVO {
    private Long roomId;
    private Long itemsId;
    private Integer position;

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public void setItemsId(Long itemsId) {
        this.itemsId = itemsId;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }
}
