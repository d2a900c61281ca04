/*
 * Holds one priced goods entry as plain mutable state: unit and discount prices, a unit type, the
 * nested item details, two forms of generation progress and two flags. Each field is read and
 * written only through its own getter and setter, with no checks or derived values.
 */
package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.api.common.AiGeneratorProgressVO;

public class ItemsGoodsVO {
    private Long itemsGoodsId;
    /**
     * Boxed prices start null, so readers that unbox them into int must handle an unset value
     * first.
     */
    private Integer unitPrice;
    private Integer discountPrice;
    private String unitType;
    private ItemsInfoVO items;
    /**
     * genProgress and aiTaskProgress are set separately; neither setter updates the other.
     */
    private Integer genProgress;
    private AiGeneratorProgressVO aiTaskProgress;
    private Boolean isFavor;
    private Boolean isAdvanced;

    public Long getItemsGoodsId() {
        return itemsGoodsId;
    }

    public void setItemsGoodsId(Long itemsGoodsId) {
        this.itemsGoodsId = itemsGoodsId;
    }

    public Integer getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(Integer unitPrice) {
        this.unitPrice = unitPrice;
    }

    public Integer getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(Integer discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getUnitType() {
        return unitType;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public ItemsInfoVO getItems() {
        return items;
    }

    public void setItems(ItemsInfoVO items) {
        this.items = items;
    }

    public Integer getGenProgress() {
        return genProgress;
    }

    public void setGenProgress(Integer genProgress) {
        this.genProgress = genProgress;
    }

    public AiGeneratorProgressVO getAiTaskProgress() {
        return aiTaskProgress;
    }

    public void setAiTaskProgress(AiGeneratorProgressVO aiTaskProgress) {
        this.aiTaskProgress = aiTaskProgress;
    }

    /**
     * The accessor pair is named getFavor/setFavor, so JavaBeans introspection sees a property
     * called favor although the field is isFavor; the same holds for advanced below.
     */
    public Boolean getFavor() {
        return isFavor;
    }

    public void setFavor(Boolean favor) {
        isFavor = favor;
    }

    public Boolean getAdvanced() {
        return isAdvanced;
    }

    public void setAdvanced(Boolean advanced) {
        isAdvanced = advanced;
    }
}
