/*
 * Handles refresh requests for the companions of the venue cached in VenuesModel. A request
 * proceeds when it is forced, or when both its location id and user location id equal those of the
 * model's cached location parameter. Requests without IRL user ids, and any request made while the
 * current activity shows a private or group chat, trigger a full refreshCompanions. Requests that
 * do carry IRL user ids instead compare them with the cached companion list. Only when they differ
 * are just the changed map cells refreshed and two homepage refresh events posted.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.chat.IChatLauncher;
import ai.enjoy.business.chat.reality.invite.enums.SocialInChatType;
import ai.enjoy.business.status.LiveInfoUpdater;
import ai.enjoy.business.ugc.venues.VenuesModel;
import ai.enjoy.business.ugc.venues.VenuesPresenter;
import ai.enjoy.mgr.ActivityLifecycleManager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Set;

public class VenuesCompanionsRefreshEventResolver extends EventResolver<VenuesCompanionsRefreshEventResolver.VenuesCompanionsRefreshEvent> {
    private static final String TAG = "VenuesCompanionsRefreshEventResolver";
    private final VenuesPresenter venuesPresenter;
    private final VenuesModel venuesModel;

    public static void post(Long locationId, Long userLocationId) {
        VenuesCompanionsRefreshEvent event = new VenuesCompanionsRefreshEvent(locationId, userLocationId);
        EventResolver.post(event);
    }

    public static void postForceRefresh() {
        VenuesCompanionsRefreshEvent event = new VenuesCompanionsRefreshEvent(true);
        EventResolver.post(event);
    }

    public static void postRefreshToIRL(Long locationId, Long userLocationId, Set<Long> irlUserIdList) {
        VenuesCompanionsRefreshEvent event = new VenuesCompanionsRefreshEvent(locationId, userLocationId);
        event.setIrlUserIdList(irlUserIdList);
        EventResolver.post(event);
    }

    public VenuesCompanionsRefreshEventResolver(VenuesPresenter venuesPresenter, VenuesModel venuesModel) {
        this.venuesPresenter = venuesPresenter;
        this.venuesModel = venuesModel;
    }

    @Override
    public void handleEvent(VenuesCompanionsRefreshEvent message) {
        // && binds tighter than ||, so this reads isForce || (cached param present && both ids
        // equal). For a forced event the ids are null, and the short-circuit keeps the equals
        // calls from running on them.
        if (message.isForce || venuesModel.getCachedLocationParam() != null
                && message.getLocationId().equals(venuesModel.getCachedLocationParam().getLocationId())
                && message.getUserLocationId().equals(venuesModel.getCachedLocationParam().getUserLocationId())) {
            // A forced event has no IRL user id set, so it always takes the full refresh.
            if (message.getIrlUserIdList() == null || this.isCurrentInChat()) {
                venuesPresenter.refreshCompanions();
            } else {
                // Passed empty to compareIrlUsersWithPlaceCompanions and then handed to
                // refreshToMapCells, so it carries whatever user ids that call adds.
                ArrayList<Long> updateUserIds = new ArrayList<>();
                boolean equal = LiveInfoUpdater.compareIrlUsersWithPlaceCompanions(
                        message.getIrlUserIdList(), venuesModel.getCachedCompanionList(), updateUserIds);
                // When the IRL users match the cached companions, nothing is refreshed or posted.
                if (!equal) {
                    venuesPresenter.refreshToMapCells(updateUserIds);
                    // Homepage refreshes are posted only after a difference is found, one for the
                    // user's place and one for the adventure list entry of this location.
                    HomepageRefreshEventResolver.postRefresh("my_place");
                    HomepageRefreshEventResolver.postRefresh("adventures_list_avatar", message.getLocationId());
                }
            }
        }
    }

    /**
     * True only when the current activity is an IChatLauncher with a status provider whose chat
     * type is PRIVATE_CHAT or GROUP_CHAT. Any other activity, or a null one, since instanceof
     * fails on null, gives false.
     */
    private boolean isCurrentInChat() {
        Activity currentActivity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        if (currentActivity instanceof IChatLauncher) {
            IChatLauncher launcher = (IChatLauncher) currentActivity;
            if (launcher.getPlaceUIStatusProvider() != null) {
                return SocialInChatType.PRIVATE_CHAT.equals(launcher.getPlaceUIStatusProvider().inChatType()) || SocialInChatType.GROUP_CHAT.equals(launcher.getPlaceUIStatusProvider().inChatType());
            }
        }
        return false;
    }

    /**
     * Mutable: postRefreshToIRL attaches the IRL user ids after construction.
     */
    public static class VenuesCompanionsRefreshEvent {
        private Long locationId;
        private Long userLocationId;
        private boolean isForce;
        private Set<Long> irlUserIdList;

        public VenuesCompanionsRefreshEvent(Long locationId, Long userLocationId) {
            this.locationId = locationId;
            this.userLocationId = userLocationId;
        }

        /**
         * Leaves both ids and the IRL user ids null; only the force flag is set.
         */
        public VenuesCompanionsRefreshEvent(boolean isForce) {
            this.isForce = isForce;
        }

        public Long getLocationId() {
            return locationId;
        }

        public Long getUserLocationId() {
            return userLocationId;
        }

        public boolean isForce() {
            return isForce;
        }

        public Set<Long> getIrlUserIdList() {
            return irlUserIdList;
        }

        public void setIrlUserIdList(Set<Long> irlUserIdList) {
            this.irlUserIdList = irlUserIdList;
        }
    }
}
