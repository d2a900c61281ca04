/*
 * Read-only shop entry for a pet: goods and item ids, a name, a picture resource, a boxed
 * unitPrice and a favourite flag. None of these has a setter, so absent values read as null.
 */
package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;

/**
 * A pet on sale in the shop.
 */
public class PetItemsGoodsVO2 {
    private Long itemsGoodsId;
    private Long itemsId;
    private String name;
    private ResourceContentOptimizeDTO resourceInfo;
    private Integer unitPrice;
    private Boolean isFavor;

    public Long getItemsGoodsId() {
        return itemsGoodsId;
    }

    public Long getItemsId() {
        return itemsId;
    }

    public String getName() {
        return name;
    }

    public ResourceContentOptimizeDTO getResourceInfo() {
        return resourceInfo;
    }

    public Integer getUnitPrice() {
        return unitPrice;
    }

    /**
     * Reads the isFavor field, although the getter is named getFavor; the result may be null.
     */
    public Boolean getFavor() {
        return isFavor;
    }
}
