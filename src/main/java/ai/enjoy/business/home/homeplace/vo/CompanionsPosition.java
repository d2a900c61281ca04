/*
 * Companion placement that adds an optional mapping position to the shared PositionBase fields;
 * null when unset.
 */
package ai.enjoy.business.home.homeplace.vo;

/**
 * @desc: 同伴位置
 */
public class CompanionsPosition extends PositionBase {
    private Integer mappingPosition;

    public Integer getMappingPosition() {
        return mappingPosition;
    }

    public void setMappingPosition(Integer mappingPosition) {
        this.mappingPosition = mappingPosition;
    }
}
