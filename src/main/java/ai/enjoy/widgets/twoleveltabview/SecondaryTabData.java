/*
 * Holds the data for one secondary tab: an id, a title, the grid items it shows, an integer type
 * tag for custom handling, and an optional top content padding in dp. An unset padding is stored
 * as null and is treated as DEFAULT_CONTENT_PADDING_TOP_DP when resolved.
 */
package ai.enjoy.widgets.twoleveltabview;

import java.util.List;

/**
 * 二级标签数据模型
 * 支持动态ID和自定义扩展字段
 */
public class SecondaryTabData {
    private String id;               // 动态ID，支持唯一标识
    private String title;
    public static final int DEFAULT_CONTENT_PADDING_TOP_DP = 47;
    /**
     * Null means no padding was set. Unlike an explicit 0, null falls back to the 47dp default.
     */
    private Integer contentPaddingTopDp;
    /**
     * Stored by reference and may be null, because no constructor checks it.
     */
    private List<GridItemData> gridItems;
    private int customTypeId;        // 自定义类型ID，用于灵活扩展
    
    public SecondaryTabData(String id, String title, List<GridItemData> gridItems, int customTypeId) {
        this.id = id;
        this.title = title;
        this.gridItems = gridItems;
        this.customTypeId = customTypeId;
    }
    
    /**
     * customTypeId is left at 0 with this constructor.
     */
    public SecondaryTabData(String id, String title, List<GridItemData> gridItems) {
        this.id = id;
        this.title = title;
        this.gridItems = gridItems;
    }
    
    // 向后兼容的构造函数，自动生成ID
    @Deprecated
    public SecondaryTabData(String title, List<GridItemData> gridItems) {
        // The id is the current time in milliseconds, so two tabs created within the same
        // millisecond get the same id.
        this(String.valueOf(System.currentTimeMillis()), title, gridItems);
    }
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public List<GridItemData> getGridItems() {
        return gridItems;
    }
    
    public void setGridItems(List<GridItemData> gridItems) {
        this.gridItems = gridItems;
    }
    
    public int getCustomTypeId() {
        return customTypeId;
    }
    
    public void setCustomTypeId(int customTypeId) {
        this.customTypeId = customTypeId;
    }

    public Integer getContentPaddingTopDp() {
        return contentPaddingTopDp;
    }

    public void setContentPaddingTopDp(Integer contentPaddingTopDp) {
        this.contentPaddingTopDp = contentPaddingTopDp;
    }

    public boolean hasExplicitContentPaddingTopDp() {
        return contentPaddingTopDp != null;
    }

    public int resolveContentPaddingTopDp() {
        // For example, null resolves to 47, while an explicit 0 resolves to 0, so 0 removes the
        // padding instead of restoring the default.
        return contentPaddingTopDp != null ? contentPaddingTopDp : DEFAULT_CONTENT_PADDING_TOP_DP;
    }
}
