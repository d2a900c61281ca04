/*
 * Holds one owned item record: asset id, feature type, quantity, the nested item info, and
 * creation and modification times.
 */
package ai.enjoy.net.api.cultivation;

import java.sql.Timestamp;

public class ItemsAssetsVO {
    private Long userAssetsId;
    private String featureType;
    private Integer quantity;
    private ItemsInfoVO items;

    /**
     * java.sql.Timestamp adds nanoseconds to a Date. The getters return the stored mutable objects
     * themselves, so changes made through them alter this record.
     */
    private Timestamp gmtCreate;
    private Timestamp gmtModified;

    public Long getUserAssetsId() {
        return userAssetsId;
    }

    public void setUserAssetsId(Long userAssetsId) {
        this.userAssetsId = userAssetsId;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    /**
     * The nested item info is returned by reference and is null until set.
     */
    public ItemsInfoVO getItems() {
        return items;
    }

    public void setItems(ItemsInfoVO items) {
        this.items = items;
    }

    public String getFeatureType() {
        return featureType;
    }

    public void setFeatureType(String featureType) {
        this.featureType = featureType;
    }

    public Timestamp getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Timestamp gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Timestamp getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(Timestamp gmtModified) {
        this.gmtModified = gmtModified;
    }
}
