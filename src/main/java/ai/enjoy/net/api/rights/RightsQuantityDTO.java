/*
 * Holds one entry of the list returned by listRightsTotalQuantity: which right, its total quantity
 * and an effective time.
 */
package ai.enjoy.net.api.rights;

public class RightsQuantityDTO {
    private RightsEnum rightsEnum;
    /**
     * Boxed, so it stays null when absent, and unboxing it then throws NullPointerException.
     */
    private Integer totalQuantity;
    /**
     * Primitive, so an absent value reads as 0.
     */
    private long effectiveTime;

    public RightsEnum getRightsEnum() {
        return rightsEnum;
    }

    public void setRightsEnum(RightsEnum rightsEnum) {
        this.rightsEnum = rightsEnum;
    }

    public Integer getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(Integer totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public long getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(long effectiveTime) {
        this.effectiveTime = effectiveTime;
    }
}
