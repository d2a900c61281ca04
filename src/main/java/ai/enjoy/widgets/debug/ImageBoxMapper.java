package ai.enjoy.widgets.debug;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

import java.util.List;

/**
 * 把 BoundingBox（[x1,y1,x2,y2]，基于 ImageView 的 drawable 坐标系）
 * 按 imageView 的 imageMatrix 映射并转换为宿主容器（父 view）坐标系。
 */
public final class ImageBoxMapper {

    private ImageBoxMapper() {
    }

    /**
     * @param imageView imageView 本体
     * @param box       [x1,y1,x2,y2]，基于 drawable 坐标系
     * @param out       输出矩形（父容器坐标系）
     * @return true 表示成功填充 out；false 表示无可用数据
     */
    public static boolean mapBoxToParentRect(ImageView imageView, List<Integer> box, RectF out) {
        // Cleared first so that every false return leaves out empty.
        out.setEmpty();
        // Elements beyond the first four are ignored.
        if (box == null || box.size() < 4) {
            return false;
        }
        if (imageView.getDrawable() == null) {
            return false;
        }

        Integer x1 = box.get(0);
        Integer y1 = box.get(1);
        Integer x2 = box.get(2);
        Integer y2 = box.get(3);
        if (x1 == null || y1 == null || x2 == null || y2 == null) {
            return false;
        }

        // 1) 原始矩形（基于 drawable 坐标系）
        out.set(x1, y1, x2, y2);

        // 2) imageMatrix 映射到 imageView 内部坐标系
        Matrix m = new Matrix();
        m.set(imageView.getImageMatrix());
        // mapRect stores the bounds of the mapped corners, so the result is sorted even if x2 <
        // x1.
        m.mapRect(out);

        // 3) 转换为宿主容器（父 view）坐标系：加上 imageView 的 left/top
        float dx = imageView.getLeft();
        float dy = imageView.getTop();
        out.offset(dx, dy);

        // A zero-area box, such as x1 == x2, reports false and is not drawn.
        return out.width() > 0 && out.height() > 0;
    }
}
