/*
 * Pairs the grid items parsed from one page with that page's cursor result. Both are held in final
 * fields set once by the constructor.
 */
package ai.enjoy.business.chat.widget.tabgrid;

import ai.enjoy.net.api.common.PageCursorResult;
import ai.enjoy.widgets.twoleveltabview.GridItemData;

import java.util.List;

/**
 * 列表数据请求结果。
 *
 * 聚合列表条目与分页游标结果。
 */
public class GridItemsFetchResult {
    private final List<GridItemData> items;
    private final PageCursorResult pageCursorResult;

    /**
     * 创建一次列表请求结果。
     *
     * @param items 当前页解析出的列表条目
     * @param pageCursorResult 当前页对应的分页游标结果
     */
    public GridItemsFetchResult(List<GridItemData> items, PageCursorResult pageCursorResult) {
        // The list is kept by reference, so changes the caller makes to it after construction are
        // visible through getItems.
        this.items = items;
        this.pageCursorResult = pageCursorResult;
    }

    /**
     * 当前请求解析出的列表条目。
     *
     * @return 网格条目列表
     */
    public List<GridItemData> getItems() {
        return items;
    }

    /**
     * 当前请求对应的分页游标结果。
     *
     * @return 分页游标结果
     */
    public PageCursorResult getPageCursorResult() {
        return pageCursorResult;
    }
}
