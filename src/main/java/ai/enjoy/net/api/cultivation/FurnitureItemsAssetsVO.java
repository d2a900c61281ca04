/*
 * Describes one owned item asset as shown to the user: name, description, category, main and cover
 * resources, feature type, quantity, rarity, item id and a property map. Two flags record its
 * state. placed false means furniture is still in its box, and inUsed true means clothing is being
 * worn.
 */
package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;

import java.util.Map;

public class FurnitureItemsAssetsVO {
    private String name;
    private String description;
    private String category;
    private ResourceContentOptimizeDTO resource;

    private String featureType;

    private Integer quantity;

    private Boolean placed;// false 表示家具等在盒子里


    private Long userAssetsId;

    private ResourceContentOptimizeDTO coverResource;

    private Boolean inUsed; // 如果是服饰类型：true 表示服饰已穿在身上

    private String itemsRarity;
    private Long itemsId;
    private Map<String, Object> propertyConfig;

    /**
     * placed and inUsed are boxed Booleans, so null is possible besides true and false, and
     * callers that test them must handle null.
     */
    public Boolean getPlaced() {
        return placed;
    }

    public void setPlaced(Boolean placed) {
        this.placed = placed;
    }

    public Boolean getInUsed() {
        return inUsed;
    }

    public void setInUsed(Boolean inUsed) {
        this.inUsed = inUsed;
    }

    public Long getUserAssetsId() {
        return userAssetsId;
    }

    public void setUserAssetsId(Long userAssetsId) {
        this.userAssetsId = userAssetsId;
    }

    /**
     * featureType is a String here rather than an enum, so any value can be set.
     */
    public String getFeatureType() {
        return featureType;
    }

    public void setFeatureType(String featureType) {
        this.featureType = featureType;
    }

    /**
     * quantity is a boxed Integer, and this class does not check it against null, zero or
     * negatives.
     */
    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Long getItemsId() {
        return itemsId;
    }

    public void setItemsId(Long itemsId) {
        this.itemsId = itemsId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public ResourceContentOptimizeDTO getResource() {
        return resource;
    }

    public void setResource(ResourceContentOptimizeDTO resource) {
        this.resource = resource;
    }

    public ResourceContentOptimizeDTO getCoverResource() {
        return coverResource;
    }

    public void setCoverResource(ResourceContentOptimizeDTO coverResource) {
        this.coverResource = coverResource;
    }

    public String getItemsRarity() {
        return itemsRarity;
    }

    public void setItemsRarity(String itemsRarity) {
        this.itemsRarity = itemsRarity;
    }

    public Map<String, Object> getPropertyConfig() {
        return propertyConfig;
    }

    /**
     * The map reference is stored and returned as is. Edits made through either the caller's map
     * or the getter's result change this object's config.
     */
    public void setPropertyConfig(Map<String, Object> propertyConfig) {
        this.propertyConfig = propertyConfig;
    }
}
