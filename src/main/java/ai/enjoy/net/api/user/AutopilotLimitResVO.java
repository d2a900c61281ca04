/*
 * Serializable response holding one nullable Integer limit amount, read and written through a
 * getter and setter.
 */
package ai.enjoy.net.api.user;

import java.io.Serializable;

public class AutopilotLimitResVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer limitAmount;

    public Integer getLimitAmount() {
        return limitAmount;
    }

    public void setLimitAmount(Integer limitAmount) {
        this.limitAmount = limitAmount;
    }
    
}
