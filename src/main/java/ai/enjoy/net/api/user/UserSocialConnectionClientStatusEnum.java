/*
 * Client-side connection states, each ranked by an explicit number.
 */
package ai.enjoy.net.api.user;

public enum UserSocialConnectionClientStatusEnum {
    ONLINE (1),
    CHATTING_WITH_AUTOPILOT (2),
    BUSY (3),
    OFFLINE (4),
    CONNECT (5),
    PAID_WITH_AUTOPILOT (6);

    /**
     * Ranks run 1 to 6 in declaration order, so today the rank equals ordinal()+1 (BUSY: ordinal
     * 2, order 3). Reordering the constants changes ordinal() but not this rank.
     */
    private final Integer order;

    UserSocialConnectionClientStatusEnum(Integer order) {
        this.order = order;
    }

    public Integer getOrder() {
        return order;
    }
}
