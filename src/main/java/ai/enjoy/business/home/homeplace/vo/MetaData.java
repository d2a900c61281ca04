/*
 * Room size as an int width and height, both 0 until set; nothing here checks them.
 */
package ai.enjoy.business.home.homeplace.vo;

/**
 * @desc: 房间元数据（房间尺寸）
 */
public class MetaData {
    private int width;
    private int height;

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
