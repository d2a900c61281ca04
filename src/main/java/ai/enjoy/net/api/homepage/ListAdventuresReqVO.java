package ai.enjoy.net.api.homepage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListAdventuresReqVO {
    private ListFilterEnum filterType;
    private List<String> tagGroups;

    public ListFilterEnum getFilterType() {
        return filterType;
    }

    public void setFilterType(ListFilterEnum filterType) {
        this.filterType = filterType;
    }

    public List<String> getTagGroups() {
        return tagGroups;
    }

    public void setTagGroups(List<String> tagGroups) {
        this.tagGroups = tagGroups;
    }

    /**
     * 手动转换为 Map，用于 @QueryMap
     * 注意：
     * - 枚举值会自动转换为 name
     * - List 会自动转换为逗号分隔的字符串
     * - null 值会被跳过
     */
    public Map<String, Object> toQueryMap() {
        // A new HashMap on each call, so the caller may add or change entries without touching
        // this object.
        Map<String, Object> map = new HashMap<>();
        
        // 枚举需要转换为 name
        if (filterType != null) {
            // name() gives the constant's declared name, so SUGGESTED is sent as the text
            // SUGGESTED.
            map.put("filterType", filterType.name());
        }
        
        // 字符串数组（逗号分隔）
        if (tagGroups != null && !tagGroups.isEmpty()) {
            // 使用逗号分隔
            map.put("tagGroups", String.join(",", tagGroups));
        }
        
        // Example: filterType ALL_LATEST and tagGroups ["a","b"] give {filterType=ALL_LATEST,
        // tagGroups="a,b"}. A null filter, and a null or empty tag list, add no key, so with
        // nothing set the map is empty.
        return map;
    }

    public enum ListFilterEnum{
        SUGGESTED, ALL_LATEST
    }
}
