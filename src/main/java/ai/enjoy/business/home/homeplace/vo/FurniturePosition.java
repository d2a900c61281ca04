/*
 * The position of one piece of furniture. It takes the slot number and rectangle from PositionBase
 * and adds a layer plus the name and id of its category.
 */
package ai.enjoy.business.home.homeplace.vo;

/**
 * @desc: 家具位置
 */
public class FurniturePosition extends PositionBase {
    private int layer;
    private String categoryName;
    /**
     * A primitive long, so an unset category reads 0 rather than null.
     */
    private long categoryId;

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }
}
