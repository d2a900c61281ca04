/*
 * Only Adjust.processDeeplink fills fields here, six of them; the rest, cost ones included, stay
 * null.
 */
package com.adjust.sdk;

/** Stand-in for the attribution SDK's (Adjust) attribution: who the install is credited to. */
public class AdjustAttribution {
    public String trackerToken;
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String clickLabel;
    public String costType;
    public Double costAmount;
    public String costCurrency;
    public String fbInstallReferrer;
    public String jsonResponse;

    @Override
    public String toString() {
        return "tt:" + trackerToken + " tn:" + trackerName + " net:" + network + " cam:" + campaign
                + " adg:" + adgroup + " cre:" + creative + " cl:" + clickLabel;
    }
}
