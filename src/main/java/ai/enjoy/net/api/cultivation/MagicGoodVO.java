package ai.enjoy.net.api.cultivation;

/**
 * A magic card on sale: the feature it opens and its price.
 */
public class MagicGoodVO {
    private String featureId;
    private String price;
    private String currency;

    public String getFeatureId() {
        return featureId;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}
