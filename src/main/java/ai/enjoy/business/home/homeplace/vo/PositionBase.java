/*
 * A plain bean for a slot number and its rectangle, all ints that read 0 until set.
 * FurniturePosition extends it, and WindowData uses it for both of its rectangles.
 */
package ai.enjoy.business.home.homeplace.vo;

/**
 * @desc: 位置基类（房间配置中的位置序号与矩形，单位为配置像素）
 */
public class PositionBase {
    /**
     * The slot number is kept apart from the rectangle, and no setter checks for negative or zero
     * sizes.
     */
    private int position;
    private int x;
    private int y;
    private int width;
    private int height;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
