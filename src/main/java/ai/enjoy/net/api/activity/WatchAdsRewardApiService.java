/*
 * Retrofit call that asks for an ad-watching reward of the given kind and gets a Boolean result
 * back.
 */
package ai.enjoy.net.api.activity;

import ai.enjoy.net.response.BaseResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WatchAdsRewardApiService {
    /**
     * Retrofit turns the enum into text for the "type" query parameter, for example
     * ?type=gold_coin.
     */
    @GET("/watchAds/reward")
    Call<BaseResponse<Boolean>> getReward(@Query("type") RewardEnum type);
}
