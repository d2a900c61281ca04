/*
 * Describes one wallpaper choice: its resource id and resource data, an AiGeneratorStyleEnum
 * style, and whether it is in use.
 */
package ai.enjoy.net.api.location;

import ai.enjoy.net.api.common.AiGeneratorStyleEnum;
import ai.enjoy.net.api.resource.ResourceOptimizeDTO;

public class WallpaperVO {
    /**
     * resourceId is a primitive long, so an unset value reads 0. inUse is a Boolean, so an unset
     * value reads null.
     */
    private long resourceId;
    private ResourceOptimizeDTO resource;
    private AiGeneratorStyleEnum imageStyle;

    private Boolean inUse;

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public ResourceOptimizeDTO getResource() {
        return resource;
    }

    public void setResource(ResourceOptimizeDTO resource) {
        this.resource = resource;
    }

    public AiGeneratorStyleEnum getImageStyle() {
        return imageStyle;
    }

    public void setImageStyle(AiGeneratorStyleEnum imageStyle) {
        this.imageStyle = imageStyle;
    }

    public Boolean getInUse() {
        return inUse;
    }

    public void setInUse(Boolean inUse) {
        this.inUse = inUse;
    }
}
