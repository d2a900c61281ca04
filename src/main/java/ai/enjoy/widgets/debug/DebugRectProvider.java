package ai.enjoy.widgets.debug;

import android.graphics.RectF;

/**
 * 描述一个调试矩形：提供矩形坐标和描边颜色。
 * 由 overlay 内部调用 {@link #fillRectInParent(RectF)} 获取父容器坐标系下的矩形，
 * 然后直接用持有的 {@code strokeColor} 进行描边。
 */
public interface DebugRectProvider {

    /**
     * 将该矩形填充到 {@code out}（父容器坐标系）。
     *
     * @return true 表示成功填充；false 表示无可用数据（跳过绘制）
     */
    boolean fillRectInParent(RectF out);

    /** 获取此矩形的描边颜色 */
    int getStrokeColor();

    /** 设置此矩形的描边颜色 */
    void setStrokeColor(int color);
}
