/*
 * Request body for giving a quantity of an owned asset to a receiver. It also records where the
 * gift happens: user location id, location type, conversation session, group and room. Unlike the
 * buy requests, it names a userAssetsId instead of a goods id and does not implement Serializable.
 */
package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.api.common.LocationTypeEnum;

public class GiftReqVO {

    private Long receiverUserId;

    private Long userAssetsId;

    private Integer quantity;

    private Long userLocationId;

    private LocationTypeEnum locationType;

    private String conversationSessionId;

    private Long groupId;


    private Long roomId;


    public Long getReceiverUserId() {
        return receiverUserId;
    }

    public void setReceiverUserId(Long receiverUserId) {
        this.receiverUserId = receiverUserId;
    }

    public Long getUserAssetsId() {
        return userAssetsId;
    }

    public void setUserAssetsId(Long userAssetsId) {
        this.userAssetsId = userAssetsId;
    }

    public Integer getQuantity() {
        return quantity;
    }

    /**
     * quantity is a boxed Integer with no bounds check here, so null, zero or negative values
     * reach whatever sends this body.
     */
    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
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

    /**
     * groupId and roomId are independent fields; nothing here requires either one or both.
     */
    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
}
