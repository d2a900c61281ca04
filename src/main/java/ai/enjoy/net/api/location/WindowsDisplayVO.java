/*
 * Holds display settings for a window: PositionConfigVO entries for the window and the curtain, an
 * Integer layer, and four strings named main, animation, day and night.
 */
package ai.enjoy.net.api.location;

import ai.enjoy.net.api.resource.PositionConfigVO;

public class WindowsDisplayVO {

    private PositionConfigVO window;
    private PositionConfigVO curtain;
    /**
     * layer is an Integer, so it reads back as null when unset.
     */
    private Integer layer;
    /**
     * The four strings are stored and returned unchanged. The class does not check them or choose
     * between day and night, so any such choice happens outside this class.
     */
    private String main;
    private String animation;
    private String day;
    private String night;

    public PositionConfigVO getWindow() {
        return window;
    }

    public void setWindow(PositionConfigVO window) {
        this.window = window;
    }

    public PositionConfigVO getCurtain() {
        return curtain;
    }

    public void setCurtain(PositionConfigVO curtain) {
        this.curtain = curtain;
    }

    public Integer getLayer() {
        return layer;
    }

    public void setLayer(Integer layer) {
        this.layer = layer;
    }

    public String getMain() {
        return main;
    }

    public void setMain(String main) {
        this.main = main;
    }

    public String getAnimation() {
        return animation;
    }

    public void setAnimation(String animation) {
        this.animation = animation;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getNight() {
        return night;
    }

    public void setNight(String night) {
        this.night = night;
    }
}
