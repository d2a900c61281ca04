/*
 * Serializable result of buying more autopilot limit: a success flag and the limit amount, both
 * nullable.
 */
package ai.enjoy.net.api.user;

import java.io.Serializable;

public class PurchaseAutopilotLimitResVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private Boolean isSuccess;

    private Integer limitAmount;

    /**
     * Boxed Boolean, so null means unset, and unboxing it throws.
     */
    public Boolean getSuccess() {
        return isSuccess;
    }

    public void setSuccess(Boolean success) {
        isSuccess = success;
    }

    public Integer getLimitAmount() {
        return limitAmount;
    }

    public void setLimitAmount(Integer limitAmount) {
        this.limitAmount = limitAmount;
    }
}
