package ai.enjoy.widgets.debug;

import java.util.List;

/**
 * 提供盒子坐标数据的接口。
 * 可由外部宿主调用方实现，返回 BoundingBox 四个坐标值 [x1, y1, x2, y2]。
 */
@FunctionalInterface
public interface BoxDataProvider {
    /**
     * @return 包含 4 个 Integer 的列表 [x1, y1, x2, y2]，或 null
     */
    List<Integer> getBox();
}
