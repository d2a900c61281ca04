/*
 * Read-only shop entry for furniture. It carries two ids (itemsGoodsId and itemsId), a display
 * name and picture, a boxed unitPrice, a favourite flag, a rarity string and an open property map.
 */
package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;
import java.util.Map;

/**
 * Furniture on sale for a house.
 */
public class LocationItemsGoods2VO {
    private Long itemsGoodsId;
    private Long itemsId;
    private String name;
    private ResourceContentOptimizeDTO resource;
    private Integer unitPrice;
    private Boolean isFavor;
    private String itemsRarity;
    /**
     * Untyped map, so each value has to be type-checked before it is cast.
     */
    private Map<String,Object> propertyConfig;

    public Long getItemsGoodsId() {
        return itemsGoodsId;
    }

    public Long getItemsId() {
        return itemsId;
    }

    public String getName() {
        return name;
    }

    public ResourceContentOptimizeDTO getResource() {
        return resource;
    }

    public Integer getUnitPrice() {
        return unitPrice;
    }

    /**
     * Returns the isFavor field under the name getFavor; it is null when the response omits the
     * flag.
     */
    public Boolean getFavor() {
        return isFavor;
    }

    public String getItemsRarity() {
        return itemsRarity;
    }

    public Map<String,Object> getPropertyConfig() {
        return propertyConfig;
    }
}
