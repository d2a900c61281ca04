/*
 * Refreshes companion map cells in a place view without reloading them. Three static posters
 * create an event tagged with a refresh type, and the target pet poster also adds a user id.
 * handleEvent switches on the type and runs the matching handler. The social limit and team member
 * handlers walk a copy of the view's companion cells and refresh each non-null one, while the
 * target pet handler runs only when the view is a RoomView. Each handler catches any exception and
 * logs it under TAG instead of letting it escape.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.home.homeplace.room.RoomView;
import ai.enjoy.business.ugc.place.base.PlaceView;
import ai.enjoy.business.ugc.place.widgets.MapCellView;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;

/**
 * 房间内同行者实时信息类型更新
 */
public class PlaceCompanionsLocalRefreshEventResolver extends EventResolver<PlaceCompanionsLocalRefreshEventResolver.PlaceCompanionsLocalRefreshEvent> {
    private static final String TAG = "PlaceCompanionsLocalRefreshEventResolver";

    public static class PlaceCompanionsLocalRefreshEvent {
        /**
         * Refresh type codes read by the switch in handleEvent; any other value is ignored.
         */
        public static final int REFRESH_TYPE_SOCIAL_LIMIT = 1;
        public static final int REFRESH_TYPE_TEAM_MEMBER = 2;
        public static final int REFRESH_TYPE_TARGET_PET_IMAGE = 3;

        private final int refreshType;
        /**
         * Set only for REFRESH_TYPE_TARGET_PET_IMAGE; null for the other types.
         */
        private Long userId;

        public PlaceCompanionsLocalRefreshEvent(int refreshType) {
            this.refreshType = refreshType;
        }

        public int getRefreshType() {
            return refreshType;
        }

        public Long getUserId() {
            return userId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }
    }

    public static void postRefreshSocialLimit() {
        EventResolver.post(new PlaceCompanionsLocalRefreshEvent(PlaceCompanionsLocalRefreshEvent.REFRESH_TYPE_SOCIAL_LIMIT));
    }

    public static void postRefreshTeamMember() {
        EventResolver.post(new PlaceCompanionsLocalRefreshEvent(PlaceCompanionsLocalRefreshEvent.REFRESH_TYPE_TEAM_MEMBER));
    }

    /**
     * userId is not checked here, so a null id reaches refreshTargetPetGrowthImage as it is.
     */
    public static void postRefreshTargetPetImage(Long userId) {
        PlaceCompanionsLocalRefreshEvent event = new PlaceCompanionsLocalRefreshEvent(PlaceCompanionsLocalRefreshEvent.REFRESH_TYPE_TARGET_PET_IMAGE);
        event.setUserId(userId);
        EventResolver.post(event);
    }

    /**
     * Final. A null view makes the list handlers throw inside their try blocks, where the
     * exception is logged, and makes the target pet handler do nothing.
     */
    private final PlaceView placeView;

    public PlaceCompanionsLocalRefreshEventResolver(PlaceView placeView) {
        this.placeView = placeView;
    }

    @Override
    public void handleEvent(PlaceCompanionsLocalRefreshEvent event) {
        // No default branch, so unknown refresh types pass through without any action.
        switch (event.getRefreshType()) {
            case PlaceCompanionsLocalRefreshEvent.REFRESH_TYPE_SOCIAL_LIMIT:
                handleSocialLimitRefresh();
                break;
            case PlaceCompanionsLocalRefreshEvent.REFRESH_TYPE_TEAM_MEMBER:
                handleTeamMemberRefresh();
                break;
            case PlaceCompanionsLocalRefreshEvent.REFRESH_TYPE_TARGET_PET_IMAGE:
                handleTargetPetImageRefresh(event.getUserId());
                break;
        }
    }

    private void handleSocialLimitRefresh() {
        try {
            // Copying into a new list means cells added to or removed from the view's list while
            // refreshing do not disturb this loop.
            ArrayList<MapCellView> mapCellViews = new ArrayList<>(placeView.getCompanionMapCellViews());
            for (MapCellView mapCellView : mapCellViews) {
                if (mapCellView != null) {
                    // null is passed as given to each cell's refresh.
                    mapCellView.refreshSocialConnectLimitedView(null);
                }
            }
        } catch (Exception e) {
            XLog.tag(TAG).e("handleSocialLimitRefresh: ", e);
        }
    }

    private void handleTeamMemberRefresh() {
        try {
            ArrayList<MapCellView> mapCellViews = new ArrayList<>(placeView.getCompanionMapCellViews());
            for (MapCellView mapCellView : mapCellViews) {
                if (mapCellView != null) {
                    mapCellView.refreshTeamMemberTag();
                }
            }
        } catch (Exception e) {
            XLog.tag(TAG).e("handleTeamMemberRefresh: ", e);
        }
    }

    private void handleTargetPetImageRefresh(Long userId) {
        // instanceof is false for a null view and for a PlaceView that is not a RoomView, so both
        // skip the refresh.
        if (placeView instanceof RoomView) {
            try {
                RoomView roomView = (RoomView) placeView;
                roomView.refreshTargetPetGrowthImage(userId);
            } catch (Exception e) {
                XLog.tag(TAG).e("handleTargetPetImageRefresh: ", e);
            }
        }
    }
}
