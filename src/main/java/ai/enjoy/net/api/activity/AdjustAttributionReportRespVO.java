/*
 * Response body of the attribution report call, carrying one nullable flag.
 */
package ai.enjoy.net.api.activity;

public class AdjustAttributionReportRespVO {

    /**
     * Boxed Boolean, so callers must handle null as well as true and false.
     */
    private Boolean adsUser;


    public Boolean getAdsUser() {
        return adsUser;
    }

    public void setAdsUser(Boolean adsUser) {
        this.adsUser = adsUser;
    }
}
