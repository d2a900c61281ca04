package ai.enjoy.net.api.membership;

import java.io.Serializable;

/**
 * A user's membership: the subscription plan name (basic, popular, royal) and its level.
 */
public class MembershipLevelVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String subscriptionGoodsName;
    private Integer level;

    public String getSubscriptionGoodsName() {
        return subscriptionGoodsName;
    }

    public Integer getLevel() {
        return level;
    }

    /** The level, 0 when absent. */
    public int safeLevel() {
        return level == null ? 0 : level;
    }
}
