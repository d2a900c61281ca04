package ai.enjoy.stubs.backend;

/**
 * Backend stand-in for WatchAdsRewardApiService: a watched rewarded ad grants the user one heart
 * (type love) or coins (type gold_coin), added to the rights RightsApiStub counts.
 */
public class WatchAdsRewardApiStub implements ApiStub {

    static final int REWARD_HEARTS = 1;
    static final int REWARD_COINS = 10;

    @Override
    public void register(BackendStub backend) {
        backend.route("GET", "/watchAds/reward", request -> {
            long userId = request.requireUser();
            String type = request.query("type");
            if ("love".equals(type)) {
                RightsApiStub.quantities(userId).merge("LOVE", REWARD_HEARTS, Integer::sum);
            } else if ("gold_coin".equals(type)) {
                RightsApiStub.quantities(userId).merge("GOLD_COIN", REWARD_COINS, Integer::sum);
            } else {
                throw new BackendStub.ApiError(400, "unknown reward type: " + type);
            }
            return true;
        });
    }
}
