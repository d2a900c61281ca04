/*
 * Holds an area item's position, name, description, item id, and background and cover image URLs
 * as private fields, like LocationAreaItems2VO but with URL fields.
 */
package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.api.resource.AreaPositionVO;

public class LocationAreaItemsVO {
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

    private Long itemsId;

    /**
     * baike-地点背景图
     */
    private String resourceUrl;

    /**
     * baike-地点封面图
     */
    private String coverResourceUrl;


}
