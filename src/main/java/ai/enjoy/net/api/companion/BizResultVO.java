/*
 * Carries the backend's answer to a join request. result, code and errorMsg report whether the
 * join worked, and the three ids with locationType say where to go. The class has no setters or
 * constructor, so any field the response leaves out stays null.
 */
package ai.enjoy.net.api.companion;

import ai.enjoy.net.api.common.LocationTypeEnum;

/**
 * Outcome of joining a live group; on success it names the place the group meets in.
 */
public class BizResultVO {
    /**
     * Boxed Boolean, so a missing value is null rather than false; check it before unboxing.
     */
    private Boolean result;
    private Integer code;
    private String errorMsg;
    private Long locationId;
    private Long userLocationId;
    private Long roomId;
    private LocationTypeEnum locationType;

    public Boolean getResult() {
        return result;
    }

    public Integer getCode() {
        return code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public Long getLocationId() {
        return locationId;
    }

    public Long getUserLocationId() {
        return userLocationId;
    }

    public Long getRoomId() {
        return roomId;
    }

    public LocationTypeEnum getLocationType() {
        return locationType;
    }
}
