/*
 * Write-only request body carrying one referral code string.
 */
package ai.enjoy.net.api.invite;

public class UserRedeemReqVO {
    private String referralCode;

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }
}
