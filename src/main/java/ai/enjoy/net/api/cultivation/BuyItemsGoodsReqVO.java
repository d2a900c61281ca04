/*
 * Serializable request body for buying a quantity of a goods item. It is tagged with where the
 * purchase happens: location type, conversation session, user location id and room id.
 * BuyAndSendItemsGoodsReqVO extends it and inherits all of these fields.
 */
package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.api.common.LocationTypeEnum;

import java.io.Serializable;

public class BuyItemsGoodsReqVO  implements Serializable {
    /**
     * Java serialization matches stored objects to this class by this fixed value, so it must
     * change when the field layout changes incompatibly.
     */
    private static final long serialVersionUID = 1L;
    private Long itemsGoodsId;

    private Integer quantity;

    private LocationTypeEnum locationType;

    private String conversationSessionId;

    private Long userLocationId;

    private Long roomId;


    public Long getItemsGoodsId() {
        return itemsGoodsId;
    }

    public void setItemsGoodsId(Long itemsGoodsId) {
        this.itemsGoodsId = itemsGoodsId;
    }

    /**
     * quantity is a boxed Integer with no range check here, so null, zero or negative values pass
     * through.
     */
    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public LocationTypeEnum getLocationType() {
        return locationType;
    }

    public void setLocationType(LocationTypeEnum locationType) {
        this.locationType = locationType;
    }

    public String getConversationSessionId() {
        return conversationSessionId;
    }

    public void setConversationSessionId(String conversationSessionId) {
        this.conversationSessionId = conversationSessionId;
    }

    public Long getUserLocationId() {
        return userLocationId;
    }

    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }

    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }
}
