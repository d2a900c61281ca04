/*
 * Carries the outcome of an invite-visit call: a Boolean result plus a title and a description for
 * a pop-up. It implements Serializable, and all three fields are null until set.
 */
package ai.enjoy.net.api.interactivity;

import java.io.Serializable;

public class InviteVisitRespVO implements Serializable {
    private Boolean inviteResult;
    private String popTitle;
    private String popDescription;

    /**
     * Returns a boxed Boolean, so a caller testing it in a condition must guard against null
     * before unboxing.
     */
    public Boolean getInviteResult() {
        return inviteResult;
    }

    public void setInviteResult(Boolean inviteResult) {
        this.inviteResult = inviteResult;
    }

    public String getPopTitle() {
        return popTitle;
    }

    public void setPopTitle(String popTitle) {
        this.popTitle = popTitle;
    }

    public String getPopDescription() {
        return popDescription;
    }

    public void setPopDescription(String popDescription) {
        this.popDescription = popDescription;
    }
}
