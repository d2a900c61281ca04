/*
 * Login reward state returned to the client: whether it was already received, the streak length, a
 * VIP flag and the list of granted items.
 */
package ai.enjoy.net.api.activity;

import java.util.List;

public class LoginRewardVO {

    /**
     * The three flags and counters are primitives, so a missing JSON field leaves false or 0
     * rather than null.
     */
    private boolean received;

    private int continueDays;

    private boolean vipPrivileges;

    /**
     * Each entry pairs a reward content type with a count, as defined in LoginRewardContentVO; the
     * list itself can be null when absent.
     */
    private List<LoginRewardContentVO> content;

    public boolean isReceived() {
        return received;
    }

    public void setReceived(boolean received) {
        this.received = received;
    }

    public int getContinueDays() {
        return continueDays;
    }

    public void setContinueDays(int continueDays) {
        this.continueDays = continueDays;
    }

    public boolean isVipPrivileges() {
        return vipPrivileges;
    }

    public void setVipPrivileges(boolean vipPrivileges) {
        this.vipPrivileges = vipPrivileges;
    }

    public List<LoginRewardContentVO> getContent() {
        return content;
    }

    public void setContent(List<LoginRewardContentVO> content) {
        this.content = content;
    }
}
