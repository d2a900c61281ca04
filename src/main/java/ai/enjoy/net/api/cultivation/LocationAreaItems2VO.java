/*
 * Describes one placed item in a location area: its area position, display name and description,
 * item id, background and cover resource paths, ordering, rarity and a free-form property map.
 * Compared with LocationAreaItemsVO it uses path fields instead of URL fields. It also adds
 * ordering, rarity, the conversion flag and the property map.
 */
package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.api.resource.AreaPositionVO;

import java.util.Map;

public class LocationAreaItems2VO {
    /**
     * 位置
     */
    private AreaPositionVO areaPosition;

    /**
     * baike-地点名称
     */
    private String name;


    /**
     * baike-地点简介
     */
    private String description;

    /**
     * Boxed, so it reads as null until set.
     */
    private Long itemsId;

    /**
     * baike-地点背景图
     */
    private String resourcePath;

    /**
     * baike-地点封面图
     */
    private String coverResourcePath;

    /**
     * baike-家具排序
     */
    private Integer position;


    /**
     * 是否从地图资源转换得 默认false
     */
    private boolean isFromLocalConvert;

    /**
     * baike-家具对应物品的星品级
     */
    private String itemsRarity;


    /**
     * 物品属性扩展
     */
    private Map<String, Object> propertyConfig;


    /**
     * Position data is kept as the AreaPositionVO reference passed to the setter.
     */
    public AreaPositionVO getAreaPosition() {
        return areaPosition;
    }


    public void setAreaPosition(AreaPositionVO areaPosition) {
        this.areaPosition = areaPosition;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getItemsId() {
        return itemsId;
    }

    public void setItemsId(Long itemsId) {
        this.itemsId = itemsId;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public String getCoverResourcePath() {
        return coverResourcePath;
    }

    public void setCoverResourcePath(String coverResourcePath) {
        this.coverResourcePath = coverResourcePath;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    /**
     * The primitive field starts false, matching its declared default; the accessor pair yields a
     * JavaBeans property named fromLocalConvert.
     */
    public boolean isFromLocalConvert() {
        return isFromLocalConvert;
    }

    public void setFromLocalConvert(boolean fromLocalConvert) {
        isFromLocalConvert = fromLocalConvert;
    }

    public String getItemsRarity() {
        return itemsRarity;
    }

    public void setItemsRarity(String itemsRarity) {
        this.itemsRarity = itemsRarity;
    }

    /**
     * Values are untyped Objects, so readers must check or cast each entry. The getter hands back
     * the stored map itself, so edits made through it change this object.
     */
    public Map<String, Object> getPropertyConfig() {
        return propertyConfig;
    }

    public void setPropertyConfig(Map<String, Object> propertyConfig) {
        this.propertyConfig = propertyConfig;
    }
}
