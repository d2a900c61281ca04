/*
 * Maps each named app event to the Adjust event token string it carries, and getEventToken returns
 * that string for a constant.
 */
package ai.enjoy.business.adjust;

/**
 * Adjust 事件类型
 *
 * 通过事件类型映射到对应的 Adjust eventToken。
 */
public enum AdjustEventType {
    new11reply("ADJUST_EVENT_TOKEN_01"),
    new21reply("ADJUST_EVENT_TOKEN_02"),
    new50reply("ADJUST_EVENT_TOKEN_03"),
    new100reply("ADJUST_EVENT_TOKEN_04"),
    createUserAvatarSuccess("ADJUST_EVENT_TOKEN_05"),
    createPublicCompanionSuccess_3("ADJUST_EVENT_TOKEN_06"),
    createPublicCompanionSuccess_6("ADJUST_EVENT_TOKEN_07"),
    createPublicCompanionSuccess_9("ADJUST_EVENT_TOKEN_08"),
    freetrial("ADJUST_EVENT_TOKEN_09"),
    freetrailRecommend("ADJUST_EVENT_TOKEN_10"),
    AllPurchases("ADJUST_EVENT_TOKEN_11");

    /**
     * Fixed per constant at declaration. The enum offers no lookup from a token back to its
     * constant.
     */
    private final String eventToken;

    AdjustEventType(String eventToken) {
        this.eventToken = eventToken;
    }

    public String getEventToken() {
        return eventToken;
    }
}
