/*
 * Reward kinds accepted by the watch-ads reward endpoint.
 */
package ai.enjoy.net.api.activity;

public enum RewardEnum {
    /**
     * Lower-case constant names become the query value, so LOVE is sent as "love".
     */
    love, gold_coin;
}
