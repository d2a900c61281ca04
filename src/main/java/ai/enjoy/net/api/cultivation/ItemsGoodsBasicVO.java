/*
 * Summarizes one goods listing: goods id, item id, integer unit price, a favourite flag, a display
 * resource and a title.
 */
package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;

public class ItemsGoodsBasicVO {
    private Long itemsGoodsId;
    private Long itemsId;

    private Integer unitPrice;

    private Boolean isFavor;
    /**
     * The field spells out the full package name, but it is the same ResourceContentOptimizeDTO
     * class that is imported above.
     */
    private ai.enjoy.net.api.common.ResourceContentOptimizeDTO resource;

    private String title;



    public Long getItemsGoodsId() {
        return itemsGoodsId;
    }

    public void setItemsGoodsId(Long itemsGoodsId) {
        this.itemsGoodsId = itemsGoodsId;
    }

    public Long getItemsId() {
        return itemsId;
    }

    public void setItemsId(Long itemsId) {
        this.itemsId = itemsId;
    }

    public ResourceContentOptimizeDTO getResource() {
        return resource;
    }

    public void setResource(ResourceContentOptimizeDTO resource) {
        this.resource = resource;
    }

    public Integer getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(Integer unitPrice) {
        this.unitPrice = unitPrice;
    }

    /**
     * The isFavor field is exposed as getFavor and setFavor. Tools that derive property names from
     * these accessors therefore see a property called favor, not isFavor.
     */
    public Boolean getFavor() {
        return isFavor;
    }

    public void setFavor(Boolean favor) {
        isFavor = favor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
