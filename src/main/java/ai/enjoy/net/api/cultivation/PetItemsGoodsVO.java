package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;

/**
 * A pet on offer in the tutorial adoption.
 */
public class PetItemsGoodsVO {
    private Long itemsGoodsId;
    private ResourceContentOptimizeDTO resourceInfo;

    public Long getItemsGoodsId() {
        return itemsGoodsId;
    }

    public ResourceContentOptimizeDTO getResourceInfo() {
        return resourceInfo;
    }
}
