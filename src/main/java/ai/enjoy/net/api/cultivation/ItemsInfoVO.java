/*
 * Serializable, read-only catalogue entry that pairs a Long id and a name with a
 * ResourceContentOptimizeDTO for its picture. There are no setters, so absent values stay null.
 */
package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;
import java.io.Serializable;

/**
 * An item of the catalogue: id, name and picture.
 */
public class ItemsInfoVO implements Serializable {
    /**
     * Fixed serial version, so serialized copies stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private Long itemsId;
    private String name;
    private ResourceContentOptimizeDTO resource;

    public Long getItemsId() {
        return itemsId;
    }

    public String getName() {
        return name;
    }

    public ResourceContentOptimizeDTO getResource() {
        return resource;
    }
}
