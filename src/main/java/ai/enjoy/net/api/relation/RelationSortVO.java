/*
 * Optional sort flags for relation lists, which toQueryMap turns into query parameters.
 */
package ai.enjoy.net.api.relation;

import java.util.HashMap;
import java.util.Map;

public class RelationSortVO {
    private Boolean sortExperience; // 按经验排序

    private Boolean sortCompanionName; // 按 companion 名称排序

    public Boolean getSortExperience() {
        return sortExperience;
    }

    public void setSortExperience(Boolean sortExperience) {
        this.sortExperience = sortExperience;
    }

    public Boolean getSortCompanionName() {
        return sortCompanionName;
    }

    public void setSortCompanionName(Boolean sortCompanionName) {
        this.sortCompanionName = sortCompanionName;
    }

    /**
     * Unlike RelationFilterVO, this puts the Boolean objects themselves rather than strings, and
     * it adds only non-null flags; sortExperience true alone gives {sortExperience=true}.
     */
    public Map<String,Object> toQueryMap() {
        Map<String, Object> map = new HashMap<>();
        if (sortExperience != null) {
            map.put("sortExperience", sortExperience);
        }
        if (sortCompanionName != null) {
            map.put("sortCompanionName", sortCompanionName);
        }
        return map;

    }
}
