/*
 * Adapts a BoxDataProvider's [x1,y1,x2,y2] list into a DebugRectProvider by handing it, with its
 * ImageView, to ImageBoxMapper. The box is fetched again on each call, so new values show on the
 * next redraw.
 */
package ai.enjoy.widgets.debug;

import android.graphics.RectF;
import android.widget.ImageView;

/**
 * 将 BoundingBox 经 imageView 矩阵映射后填充到父容器坐标系。
 * 持有独立的 {@link #strokeColor}，不同实例之间互不影响。
 */
public class ImageBoxMappedDebugRectProvider implements DebugRectProvider {

    private final ImageView imageView;
    private final BoxDataProvider boxDataProvider;
    private int strokeColor;

    public ImageBoxMappedDebugRectProvider(ImageView imageView,
                                             BoxDataProvider boxDataProvider, int strokeColor) {
        this.imageView = imageView;
        this.boxDataProvider = boxDataProvider;
        this.strokeColor = strokeColor;
    }

    @Override
    public boolean fillRectInParent(RectF out) {
        // With no data provider a null box is passed, which the mapper rejects, so nothing is
        // drawn.
        return ImageBoxMapper.mapBoxToParentRect(imageView,
                boxDataProvider != null ? boxDataProvider.getBox() : null, out);
    }

    @Override
    public int getStrokeColor() {
        return strokeColor;
    }

    @Override
    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }
}
