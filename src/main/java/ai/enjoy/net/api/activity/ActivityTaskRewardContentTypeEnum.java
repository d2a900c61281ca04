/*
 * Lists the kinds of reward content an activity task can grant, and binds each to a lower-case
 * wire string, a channel and a notification parameter key. Gson reads and writes the lower-case
 * string from @SerializedName rather than the constant name, so JSON carries "gold_coin", not
 * "GOLD_COIN". The type field holds the same string, so code that needs it without Gson can call
 * getType. Four constants sit in the RIGHTS channel, and INTERACTIVITY is the only one in the
 * INTERACTIVITY channel.
 */
package ai.enjoy.net.api.activity;

import com.google.gson.annotations.SerializedName;

public enum ActivityTaskRewardContentTypeEnum {
    /**
     * gold_coin, love, ore, interactivity, token
     */
    @SerializedName("gold_coin")
    GOLD_COIN("gold_coin", ActivityTaskRewardContentChannelEnum.RIGHTS, "goldCoin"),
    @SerializedName("love")
    LOVE("love", ActivityTaskRewardContentChannelEnum.RIGHTS, "gainLove"),
    @SerializedName("ore")
    ORE("ore", ActivityTaskRewardContentChannelEnum.RIGHTS , "gainOre"),
    @SerializedName("interactivity")
    INTERACTIVITY("interactivity", ActivityTaskRewardContentChannelEnum.INTERACTIVITY, "interactivityTypes"),
    @SerializedName("token")
    TOKEN("token", ActivityTaskRewardContentChannelEnum.RIGHTS, "gainToken");

    /**
     * Each constant is a single instance shared across the JVM, so calling any of the setters
     * below changes the value seen by every user of that constant.
     */
    private String type;
    private ActivityTaskRewardContentChannelEnum channel;
    /**
     * Parameter name tied to this content type, for example GOLD_COIN maps to "goldCoin" and
     * INTERACTIVITY to "interactivityTypes".
     */
    private String notifyParamKey;
    ActivityTaskRewardContentTypeEnum(String type, ActivityTaskRewardContentChannelEnum channel, String notifyParamKey) {
        this.type = type;
        this.channel = channel;
        this.notifyParamKey = notifyParamKey;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ActivityTaskRewardContentChannelEnum getChannel() {
        return channel;
    }

    public void setChannel(ActivityTaskRewardContentChannelEnum channel) {
        this.channel = channel;
    }

    public String getNotifyParamKey() {
        return notifyParamKey;
    }

    public void setNotifyParamKey(String notifyParamKey) {
        this.notifyParamKey = notifyParamKey;
    }
}
