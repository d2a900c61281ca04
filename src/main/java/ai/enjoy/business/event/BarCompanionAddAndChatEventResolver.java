/*
 * Adds a companion to a bar place and, after a short wait, opens a private chat with it. The
 * static post wraps the companion together with the user location id it belongs to, and
 * handleEvent acts only when the place model's current user location id equals that id. It caches
 * the companion in the presenter's model, adds a map cell, and schedules a one-second check. That
 * check repeats the location match, scrolls to the new cell and asks the PlaceChatHelper to launch
 * the chat. The helper is set separately, so without it the cell is added and focused but no chat
 * opens.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.bar.BarPlaceView;
import ai.enjoy.business.chat.PlaceChatHelper;
import ai.enjoy.business.ugc.place.base.IPlaceModel;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.location.UserEntryLocationRepoVO;
import ai.enjoy.utils.UIUtil;

import java.util.Objects;

/**
 * 描述 添加好友并聊天
 *
 */
public class BarCompanionAddAndChatEventResolver extends EventResolver<BarCompanionAddAndChatEventResolver.BarCompanionAddAndChatEvent> {
    private BarPlaceView barPlaceView;
    private IPlaceModel placeModel;
    /**
     * Set through setPlaceChatHelper after construction and read only when the delayed step runs,
     * so setting it any time before that step is enough.
     */
    private PlaceChatHelper placeChatHelper;

    /**
     * Overloads the inherited post; the inner call passes an event object, so it resolves to the
     * inherited method and does not call this one again.
     */
    public static void post(UserCompanionVO companion, Long userLocationId) {
        post(new BarCompanionAddAndChatEvent(companion, userLocationId));
    }

    public BarCompanionAddAndChatEventResolver(BarPlaceView barPlaceView, IPlaceModel placeModel) {
        this.barPlaceView = barPlaceView;
        this.placeModel = placeModel;
    }

    public void setPlaceChatHelper(PlaceChatHelper placeChatHelper) {
        this.placeChatHelper = placeChatHelper;
    }

    @Override
    public void handleEvent(BarCompanionAddAndChatEvent message) {
        if (barPlaceView != null
                && placeModel != null) {
            UserEntryLocationRepoVO userEntryLocationRepoVO = placeModel.getUserEntryLocationRepoVO();
            // A null location id never matches, so an event posted without a location is dropped.
            if (userEntryLocationRepoVO != null
                    && userEntryLocationRepoVO.getUserLocationId() != null
                    && Objects.equals(userEntryLocationRepoVO.getUserLocationId(), message.getUserLocationId())){
                // Caching is skipped when there is no presenter or presenter model, but the map
                // cell below is still added.
                if (barPlaceView.getPresenter() != null
                        && barPlaceView.getPresenter().getBarPlaceModel() != null){
                    barPlaceView.getPresenter().getBarPlaceModel().addCompanionToCache(message.getCompanion());
                }

                // The returned index identifies the new cell for the delayed step, which treats a
                // negative value as no cell to focus.
                int focusIndex = barPlaceView.addCompanionMapCell(message.getCompanion());

                //延时1s检查并允许聊天
                barPlaceView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The location is checked again because the place shown may have changed
                        // during the 1000 ms wait; an event that no longer matches then does
                        // nothing.
                        if (barPlaceView != null
                                && placeModel != null){
                                UserEntryLocationRepoVO userEntryLocationRepoVO = placeModel.getUserEntryLocationRepoVO();
                            if (userEntryLocationRepoVO != null
                                    && userEntryLocationRepoVO.getUserLocationId() != null
                                    && Objects.equals(userEntryLocationRepoVO.getUserLocationId(), message.getUserLocationId())){
                                if (focusIndex >= 0){
                                    barPlaceView.moveToMapCellByIndex(focusIndex);

                                    MapCellView mapCell = barPlaceView.findCompanionMapCellByIndex(focusIndex);
                                    // The chat starts only when a cell exists at that index and
                                    // carries data.
                                    if (mapCell != null
                                            && mapCell.getData() != null){
                                        if (placeChatHelper != null){
                                            // The activity is resolved from the view's context so
                                            // the chat can be launched from this view.
                                            placeChatHelper.tryLaunchPrivateChat(UIUtil.getActivity(barPlaceView.getContext()), mapCell, mapCell.getData(), barPlaceView);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }, 1000);
            }
        }
    }

    public static class BarCompanionAddAndChatEvent {
        private UserCompanionVO companion;
        private Long userLocationId;

        public BarCompanionAddAndChatEvent(UserCompanionVO companion, Long userLocationId) {
            this.companion = companion;
            this.userLocationId = userLocationId;
        }

        public UserCompanionVO getCompanion() {
            return companion;
        }

        public Long getUserLocationId() {
            return userLocationId;
        }
    }
}
