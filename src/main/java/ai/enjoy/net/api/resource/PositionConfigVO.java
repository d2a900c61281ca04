package ai.enjoy.net.api.resource;

import java.io.Serializable;

/**
 * Where a thing sits in a scene, in the scene's coordinates.
 */
public class PositionConfigVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Double x;
    private Double y;
    private Double width;
    private Double height;

    public Double getX() {
        return x;
    }

    public Double getY() {
        return y;
    }

    public Double getWidth() {
        return width;
    }

    public Double getHeight() {
        return height;
    }
}
