package ai.enjoy.net.api.cultivation;

/**
 * What a shared link points at.
 */
public class ShareDecodeVO {
    private Long featureId;

    public Long getFeatureId() {
        return featureId;
    }
}
