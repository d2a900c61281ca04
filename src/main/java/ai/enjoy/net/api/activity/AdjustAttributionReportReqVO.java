/*
 * Holds the attribution request body, filled through setters. Each field stays null until it is
 * set. trackerName has only a setter and no getter, so code here can write it but cannot read it
 * back.
 */
package ai.enjoy.net.api.activity;

/**
 * Adjust attribution fields reported to the backend.
 */
public class AdjustAttributionReportReqVO {
    private String trackerToken;
    private String trackerName;
    private String network;
    private String campaign;

    public String getTrackerToken() {
        return trackerToken;
    }

    public void setTrackerToken(String trackerToken) {
        this.trackerToken = trackerToken;
    }

    public void setTrackerName(String trackerName) {
        this.trackerName = trackerName;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getCampaign() {
        return campaign;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }
}
