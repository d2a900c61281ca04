package ai.enjoy.business.chat.widget.reality.invite;

import ai.enjoy.business.chat.reality.invite.enums.RealityInviteAcceptCase;
import ai.enjoy.business.chat.reality.invite.enums.RealityInviteAutoCase;

import androidx.annotation.NonNull;

/**
 * User action callbacks for the reality invite popup.
 */
public interface RealityInviteActionHandler {

    /**
     * User tapped the accept button.
     *
     * @param page the accept case
     * @param model the invite message
     */
    void onAccept(@NonNull RealityInviteAcceptCase page, @NonNull RealityInviteMessageModel model);

    /**
     * The invite was rejected.
     *
     * @param model the invite message
     */
    void onReject(@NonNull RealityInviteMessageModel model);

    /**
     * User tapped the autopilot button.
     *
     * @param page the autopilot case
     * @param model the invite message
     */
    void onAutopilot(@NonNull RealityInviteAutoCase page, @NonNull RealityInviteMessageModel model);

    /**
     * Called when the popup is shown. No-op by default.
     */
    default void onShown(@NonNull RealityInviteMessageModel model) {
        // default noop
    }

    /**
     * Called when the popup times out. No-op by default.
     */
    default void onTimeout(@NonNull RealityInviteMessageModel model) {
        // default noop
    }
}
