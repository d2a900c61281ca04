/*
 * Reads the autopilot flag from the cached user info and maps the current activity to its in-chat
 * state.
 */
package ai.enjoy.business.chat.reality.invite.impl;

import ai.enjoy.business.chat.IChatLauncher;
import ai.enjoy.business.chat.reality.invite.enums.SocialInChatType;
import ai.enjoy.business.chat.widget.reality.invite.RealityInviteDataProvider;
import ai.enjoy.mgr.BusinessDataCacheManager;

import android.app.Activity;

/**
 * Social invite data provider impl
 */
public class RealityInviteDataProviderImpl implements RealityInviteDataProvider {

    /**
     * Returns false when no user info is cached, and otherwise the cached autopilot flag.
     */
    @Override
    public boolean isCurrentUserAutopilotOn() {
        return BusinessDataCacheManager.getInstance().getCachedUserInfo() != null
                && BusinessDataCacheManager.getInstance().getCachedUserInfo().getAutopilot();
    }

    /**
     * A null activity, one that is not an IChatLauncher, or one without a status provider all
     * yield NONE.
     */
    @Override
    public SocialInChatType resolveInChatType(Activity activity) {
        if (activity instanceof IChatLauncher && ((IChatLauncher) activity).getPlaceUIStatusProvider() != null) {
            return ((IChatLauncher) activity).getPlaceUIStatusProvider().inChatType();
        }
        return SocialInChatType.NONE;
    }
}
