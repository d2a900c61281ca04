/*
 * Immutable request body whose code is fixed at construction.
 */
package ai.enjoy.net.api.purchase;

public class RedeemReqVO {
    private String code;

    public RedeemReqVO(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
