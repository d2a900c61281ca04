package com.applovin.mediation;

/** Stand-in for AppLovin's SDK: the reward a rewarded ad grants, as set up for its ad unit. */
public final class MaxReward {
    private final String label;
    private final int amount;

    public MaxReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public String getLabel() {
        return label;
    }

    public int getAmount() {
        return amount;
    }
}
