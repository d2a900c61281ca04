/*
 * Holds a subscription notification payload: two nullable flags, an error message, and a nested
 * SubscribeDataModel under the JSON key params. Gson binds all four through their @SerializedName
 * keys, and the class adds no logic.
 */
package ai.enjoy.business.notification;

import ai.enjoy.business.notification.base.NotificationContent;

import com.google.gson.annotations.SerializedName;

public class NotificationSubscribeData extends NotificationContent {

    /**
     * Boolean, not boolean: an absent key leaves null, so callers should not unbox these flags
     * directly.
     */
    @SerializedName("loverCost")
    private Boolean loverCost;

    @SerializedName("start")
    private Boolean start;

    @SerializedName("errorMsg")
    private String errorMsg;

    @SerializedName("params")
    private SubscribeDataModel params;

    public Boolean getLoverCost() {
        return loverCost;
    }

    public void setLoverCost(Boolean loverCost) {
        this.loverCost = loverCost;
    }

    public Boolean getStart() {
        return start;
    }

    public void setStart(Boolean start) {
        this.start = start;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public SubscribeDataModel getParams() {
        return params;
    }

    public void setParams(SubscribeDataModel params) {
        this.params = params;
    }
}
