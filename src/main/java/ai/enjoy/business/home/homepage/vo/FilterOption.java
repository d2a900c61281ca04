/*
 * Describes one filter button: an id, the key of the group it belongs to (options sharing a key
 * are mutually exclusive, per the field notes), display text, and whether tapping it opens a
 * spinner. Equality and hashing use only the id.
 */
package ai.enjoy.business.home.homepage.vo;

public class FilterOption {
    private String id; //用于区分类型
    private String filterKey; //父类型key(互斥筛选的key相同)
    private String text; //显示文本
    private boolean isSpinnerItem; //是否是会触发Spinner弹出的按钮

    public FilterOption(String id, String filterKey, String text, boolean isSpinnerItem) {
        this.id = id;
        this.filterKey = filterKey;
        this.text = text;
        this.isSpinnerItem = isSpinnerItem;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFilterKey() {
        return filterKey;
    }

    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSpinnerItem() {
        return isSpinnerItem;
    }

    public void setSpinnerItem(boolean spinnerItem) {
        isSpinnerItem = spinnerItem;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        FilterOption filterOption = (FilterOption) obj;
        if (id != null && id.equals(filterOption.id)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (id != null) {
            return id.hashCode();
        }
        return 0;
    }

    @Override
    public String toString() {
        return "FilterOption{" +
                "id='" + id + '\'' +
                ", filterKey='" + filterKey + '\'' +
                ", text='" + text + '\'' +
                ", isSpinnerItem='" + isSpinnerItem + '\'' +
                '}';
    }
}
