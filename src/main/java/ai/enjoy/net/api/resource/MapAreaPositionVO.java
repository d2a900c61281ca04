/*
 * Position config for a map area, adding a location type string and a stacking order.
 */
package ai.enjoy.net.api.resource;

public class MapAreaPositionVO extends PositionConfigVO{

    private static final long serialVersionUID = 1L;

    /**
     * A plain String here, unlike the LocationTypeEnum used in the relation classes.
     */
    private String locationType;

    private Integer zIndex;

    /**
     * The lowercase z after "get" keeps the bean property name as zIndex. A name like getZIndex
     * would turn the property into ZIndex.
     */
    public Integer getzIndex() {
        return zIndex;
    }

    public void setzIndex(Integer zIndex) {
        this.zIndex = zIndex;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }
}
