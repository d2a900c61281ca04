package ai.enjoy.business.chat.widget.reality.invite;

import ai.enjoy.business.chat.reality.invite.enums.SocialInChatType;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Business-side state provider for the reality invite popup.
 */
public interface RealityInviteDataProvider {

    /**
     * Whether the current user's autopilot is on.
     */
    boolean isCurrentUserAutopilotOn();

    /**
     * Resolve the chat type of the page currently shown.
     *
     * @param topActivity current top activity
     */
    @NonNull
    SocialInChatType resolveInChatType(@Nullable Activity topActivity);

    /**
     * Whether the popup can be displayed on the current page.
     *
     * @param topActivity current top activity
     * @return false means the popup must not be shown on this page
     */
    default boolean canShowOnActivity(@Nullable Activity topActivity) {
        // By default every page allows the popup. Implementers override this to block specific
        // pages.
        return true;
    }
}
