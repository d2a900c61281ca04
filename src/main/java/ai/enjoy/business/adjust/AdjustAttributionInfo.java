/*
 * Copies the fields of an Adjust SDK attribution into an immutable, serializable value object, and
 * derives from it a dedup fingerprint and an emptiness test. from converts the SDK object.
 * buildFingerprint and hasMeaningfulData read the same six fields: tracker token, network,
 * campaign, ad group, creative and click label. The getters return every copied field unchanged.
 */
package ai.enjoy.business.adjust;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adjust.sdk.AdjustAttribution;

import java.io.Serializable;

public class AdjustAttributionInfo implements Serializable {
    private final String trackerToken;
    private final String trackerName;
    private final String network;
    private final String campaign;
    private final String adgroup;
    private final String creative;
    private final String clickLabel;
    private final String costType;
    /**
     * Kept as a boxed Double, so a null from the SDK object stays null instead of becoming zero.
     */
    private final Double costAmount;
    private final String costCurrency;
    private final String fbInstallReferrer;
    private final String jsonResponse;

    public AdjustAttributionInfo(
            String trackerToken,
            String trackerName,
            String network,
            String campaign,
            String adgroup,
            String creative,
            String clickLabel,
            String costType,
            Double costAmount,
            String costCurrency,
            String fbInstallReferrer,
            String jsonResponse) {
        this.trackerToken = trackerToken;
        this.trackerName = trackerName;
        this.network = network;
        this.campaign = campaign;
        this.adgroup = adgroup;
        this.creative = creative;
        this.clickLabel = clickLabel;
        this.costType = costType;
        this.costAmount = costAmount;
        this.costCurrency = costCurrency;
        this.fbInstallReferrer = fbInstallReferrer;
        this.jsonResponse = jsonResponse;
    }

    /**
     * Returns null for null input, so callers need test only one value. Otherwise it copies all
     * twelve fields one to one, with no trimming or defaults.
     */
    @Nullable
    public static AdjustAttributionInfo from(@Nullable AdjustAttribution attribution) {
        if (attribution == null) {
            return null;
        }

        return new AdjustAttributionInfo(
                attribution.trackerToken,
                attribution.trackerName,
                attribution.network,
                attribution.campaign,
                attribution.adgroup,
                attribution.creative,
                attribution.clickLabel,
                attribution.costType,
                attribution.costAmount,
                attribution.costCurrency,
                attribution.fbInstallReferrer,
                attribution.jsonResponse
        );
    }

    /**
     * Joins six fields with "|" and turns null into an empty string, so a null field and an empty
     * field give the same fingerprint. Example: trackerToken "abc", network "Organic" and the rest
     * null give "abc|Organic||||". Tracker name, the cost fields, the install referrer and the raw
     * JSON are left out, so a change in only those leaves the fingerprint unchanged.
     */
    @NonNull
    public String buildFingerprint() {
        return String.join("|",
                normalize(trackerToken),
                normalize(network),
                normalize(campaign),
                normalize(adgroup),
                normalize(creative),
                normalize(clickLabel)
        );
    }

    /**
     * True when any of the fingerprint's six fields is non-empty. TextUtils.isEmpty counts both
     * null and "" as empty, so an attribution whose fingerprint would be "|||||" is rejected.
     */
    public boolean hasMeaningfulData() {
        return !TextUtils.isEmpty(trackerToken)
                || !TextUtils.isEmpty(network)
                || !TextUtils.isEmpty(campaign)
                || !TextUtils.isEmpty(adgroup)
                || !TextUtils.isEmpty(creative)
                || !TextUtils.isEmpty(clickLabel);
    }

    private static String normalize(String value) {
        return value == null ? "" : value;
    }

    public String getTrackerToken() {
        return trackerToken;
    }

    public String getTrackerName() {
        return trackerName;
    }

    public String getNetwork() {
        return network;
    }

    public String getCampaign() {
        return campaign;
    }

    public String getAdgroup() {
        return adgroup;
    }

    public String getCreative() {
        return creative;
    }

    public String getClickLabel() {
        return clickLabel;
    }

    public String getCostType() {
        return costType;
    }

    public Double getCostAmount() {
        return costAmount;
    }

    public String getCostCurrency() {
        return costCurrency;
    }

    public String getFbInstallReferrer() {
        return fbInstallReferrer;
    }

    public String getJsonResponse() {
        return jsonResponse;
    }
}
