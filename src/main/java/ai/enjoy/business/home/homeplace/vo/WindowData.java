/*
 * Holds two PositionBase rectangles, one for the window and one for the curtain. Both references
 * stay null until set, so readers check them before use.
 */
package ai.enjoy.business.home.homeplace.vo;

/**
 * @desc: 窗户数据（窗帘矩形，窗户相对窗帘的矩形）
 */
public class WindowData {
    private PositionBase window;
    private PositionBase curtain;

    public PositionBase getWindow() {
        return window;
    }

    public void setWindow(PositionBase window) {
        this.window = window;
    }

    public PositionBase getCurtain() {
        return curtain;
    }

    public void setCurtain(PositionBase curtain) {
        this.curtain = curtain;
    }
}
