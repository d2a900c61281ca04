/*
 * Holds optional filter criteria for relation queries and turns them into a query map in which a
 * null field means no filter and is left out.
 */
package ai.enjoy.net.api.relation;

import ai.enjoy.net.api.common.UserTypeEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelationFilterVO {
    /**
     * 使用场景
     */
    private RelationUseSceneEnum useScene;

    private Integer maxLevel;

    private List<UserTypeEnum> relateUserType;

    private Boolean isFamily;

    public RelationUseSceneEnum getUseScene() {
        return useScene;
    }

    public void setUseScene(RelationUseSceneEnum useScene) {
        this.useScene = useScene;
    }

    public Integer getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(Integer maxLevel) {
        this.maxLevel = maxLevel;
    }

    public List<UserTypeEnum> getRelateUserType() {
        return relateUserType;
    }

    public void setRelateUserType(List<UserTypeEnum> relateUserType) {
        this.relateUserType = relateUserType;
    }

    /**
     * The accessors are named getFamily and setFamily, so bean introspection sees a property named
     * family even though the field and the query key are both isFamily.
     */
    public Boolean getFamily() {
        return isFamily;
    }

    public void setFamily(Boolean family) {
        isFamily = family;
    }

    /**
     * Builds a new HashMap on each call holding only the non-null fields, each as its String form.
     * For example, useScene OUTFIT and maxLevel 3 give {useScene=OUTFIT, maxLevel=3}, with
     * isFamily and relateUserType absent; an all-null filter gives an empty map.
     */
    public Map<String, Object> toQueryMap() {
        Map<String, Object> map = new HashMap<>();
        if (useScene != null) {
            map.put("useScene", useScene.toString());
        }
        if (isFamily != null) {
            map.put("isFamily", isFamily.toString());
        }
        if (maxLevel != null) {
            map.put("maxLevel", maxLevel.toString());
        }
        if (relateUserType != null) {
            // For standard Java lists, toString yields one bracketed, comma-separated string, so
            // the whole list goes out as a single text value rather than as repeated parameters.
            map.put("relateUserType", relateUserType.toString());
        }
        return map;
    }
}
