package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.api.resource.ResourceContentDTO;

/**
 * A pet on offer in the tutorial adoption.
 */
public class PetItemsGoodsVO {
    private Long itemsGoodsId;
    private ResourceContentDTO resourceInfo;

    public Long getItemsGoodsId() {
        return itemsGoodsId;
    }

    public ResourceContentDTO getResourceInfo() {
        return resourceInfo;
    }
}
