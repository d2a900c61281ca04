package ai.enjoy.business.chat.widget.tabgrid;

/**
 * 列表请求的标识上下文。
 *
 * 用于描述“这份响应原本是为哪一个 Tab / 哪一个业务上下文发起的”，
 * 便于在异步回调返回时，判定该响应是否仍然允许作用到当前的 UI。
 */
public class GridFetchContext {
    /**
     * An immutable snapshot taken when a request starts. It keeps both the indices and the tab
     * ids, so a validator can tell when the same index now holds a different tab after the tab
     * data was reloaded.
     */
    private final int primaryIndex;
    private final int secondaryIndex;
    private final String primaryTabId;
    private final String secondaryTabId;
    /**
     * A boxed Long, so it may be null when the list depends on no business entity.
     */
    private final Long businessId;
    private final String dataIdentifier;

    /**
     * 创建一个数据请求上下文。
     *
     * @param primaryIndex 发起请求时对应的一级 Tab 位置
     * @param secondaryIndex 发起请求时对应的二级 Tab 位置
     * @param primaryTabId 一级 Tab 对应的数据标识
     * @param secondaryTabId 二级 Tab 对应的数据标识
     * @param businessId 当前列表依赖的业务实体 ID
     * @param dataIdentifier 当前列表的数据语义标识
     */
    public GridFetchContext(int primaryIndex, int secondaryIndex, String primaryTabId, String secondaryTabId, Long businessId, String dataIdentifier) {
        // Values are stored as given with no null checks. The ids and the identifier may be null.
        this.primaryIndex = primaryIndex;
        this.secondaryIndex = secondaryIndex;
        this.primaryTabId = primaryTabId;
        this.secondaryTabId = secondaryTabId;
        this.businessId = businessId;
        this.dataIdentifier = dataIdentifier;
    }

    /**
     * 发起请求时对应的一级 Tab 位置。
     *
     * @return 一级 Tab 位置索引
     */
    public int getPrimaryIndex() {
        return primaryIndex;
    }

    /**
     * 发起请求时对应的二级 Tab 位置。
     *
     * @return 二级 Tab 位置索引
     */
    public int getSecondaryIndex() {
        return secondaryIndex;
    }

    /**
     * 当前请求上下文对应的一级 Tab 数据标识。
     *
     * @return 一级 Tab 的业务标识
     */
    public String getPrimaryTabId() {
        return primaryTabId;
    }

    /**
     * 当前请求上下文对应的二级 Tab 数据标识。
     *
     * @return 二级 Tab 的业务标识
     */
    public String getSecondaryTabId() {
        return secondaryTabId;
    }

    /**
     * 当前列表依赖的业务实体标识。
     *
     * @return 业务实体 ID，可能为空
     */
    public Long getBusinessId() {
        return businessId;
    }

    /**
     * 当前列表对应的语义标识。
     *
     * @return 列表语义标识
     */
    public String getDataIdentifier() {
        return dataIdentifier;
    }
}
