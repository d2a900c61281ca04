/*
 * Extends PositionConfigVO with an area's category, a UGC flag and a layer.
 */
package ai.enjoy.net.api.resource;

public class AreaPositionVO extends PositionConfigVO {

    private static final long serialVersionUID = 1L;

    /** 分类ID */
    private Long categoryId;

    /** 分类名 */
    private String categoryName;

    /** 是否是ugc */
    private Boolean isUgc;

    /**
     * Integer wrapper, so it can be null.
     */
    private Integer layer;
}
