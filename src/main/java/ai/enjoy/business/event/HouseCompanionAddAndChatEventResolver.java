/*
 * Adds a new companion to a house and then opens a private chat with it. The companion goes into
 * the matching room tab's local data and the cached house detail, and a map cell is added to the
 * selected room view. After a delay the view moves to that cell and opens the chat. The room tab
 * list and house view come from the constructor; the list can be replaced and the chat helper is
 * set through setters. Events for a house other than the one cached by the house view's presenter
 * model are ignored.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.chat.PlaceChatHelper;
import ai.enjoy.business.home.homeplace.HouseView;
import ai.enjoy.business.home.homeplace.room.RoomTabData;
import ai.enjoy.business.home.homeplace.room.RoomView;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.utils.UIUtil;

import java.util.List;

/**
 * 添加新友伴后，添加新相遇地块，直接进入聊天
 */
public class HouseCompanionAddAndChatEventResolver extends EventResolver<HouseCompanionAddAndChatEventResolver.HouseCompanionAddAndChatEvent> {

    // 家房间数据
    private List<RoomTabData> roomTabDataList;
    // 房间视图
    private HouseView houseView;
    // 聊天窗口打开器
    private PlaceChatHelper placeChatHelper;

    public HouseCompanionAddAndChatEventResolver(List<RoomTabData> roomTabDataList, HouseView houseView) {
        this.roomTabDataList = roomTabDataList;
        this.houseView = houseView;
    }

    /**
     * 重设房间数据
     * @param roomTabDataList 房间数据集合
     */
    public void setRoomTabDataList(List<RoomTabData> roomTabDataList) {
        this.roomTabDataList = roomTabDataList;
    }

    /**
     * Without a helper the companion is still added and moved to, but no private chat is launched.
     */
    public void setPlaceChatHelper(PlaceChatHelper placeChatHelper) {
        this.placeChatHelper = placeChatHelper;
    }

    @Override
    public void handleEvent(HouseCompanionAddAndChatEvent data) {
        // Every link from the house view down to the cached house id must be non-null, and that id
        // must equal the event's house id. A null event house id therefore never matches.
        if(roomTabDataList != null && houseView != null && houseView.getPresenter() != null && houseView.getPresenter().getHouseModel() != null &&
            houseView.getPresenter().getHouseModel().getCachedHouseDetail() != null &&
                houseView.getPresenter().getHouseModel().getCachedHouseDetail().getHouseId() != null && houseView.getPresenter().getHouseModel().getCachedHouseDetail().getHouseId().equals(data.getHouseId())){
            // 将新友伴加入对应房间的数据
            for (int i = 0; i < roomTabDataList.size(); i++) {
                RoomTabData roomTabData = roomTabDataList.get(i);
                // Room ids are matched as text: a roomId of 42 becomes "42" and must equal the
                // tab's id string. Only the first matching tab and the cache are updated. If no
                // tab matches, neither is changed.
                if(String.valueOf(data.getRoomId()).equals(roomTabData.getId())){
                    // 本地更新数据
                    roomTabData.addUserCompanionVO(data.getCompanion());
                    // 更新HouseDetail数据
                    houseView.getPresenter().getHouseModel().addCompanionToCache(data.getCompanion(), data.getRoomId());
                    break;
                }
            }
            // The map cell goes into whichever room view is selected; this step does not check it
            // against the event's room id.
            RoomView selectedRoomView = houseView.getSelectedRoomView();
            if(selectedRoomView != null){
                int focusIndex = selectedRoomView.addCompanionMapCell(data.getCompanion());
                // The move and chat launch run 1000 ms later on the room view. The index captured
                // here decides which cell they act on.
                selectedRoomView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A negative index from addCompanionMapCell means there is no cell to
                        // focus, so nothing happens.
                        if(focusIndex >= 0 ){
                            selectedRoomView.moveToMapCellByIndex(focusIndex);
                            // 打开私聊
                            MapCellView focusMapCellView = selectedRoomView.findCompanionMapCellByIndex(focusIndex);
                            if(focusMapCellView != null && focusMapCellView.getData() != null && placeChatHelper != null){
                                // The activity is resolved from the room view's context when the
                                // delayed task runs, not when the event arrived.
                                placeChatHelper.tryLaunchPrivateChat(UIUtil.getActivity(selectedRoomView.getContext()), focusMapCellView, focusMapCellView.getData(), selectedRoomView);
                            }
                        }
                    }
                }, 1000);
            }
        }
    }

    public static void post(UserCompanionVO companion, Long houseId, Long roomId){
        EventResolver.post(new HouseCompanionAddAndChatEvent(companion, houseId, roomId));
    }

    public static class HouseCompanionAddAndChatEvent {
        /**
         * 友伴
         */
        private UserCompanionVO companion;
        /**
         * 家Id
         */
        private Long houseId;
        /**
         * 房间Id
         */
        private Long roomId;

        public HouseCompanionAddAndChatEvent(UserCompanionVO companion, Long houseId, Long roomId) {
            this.companion = companion;
            this.houseId = houseId;
            this.roomId = roomId;
        }

        public UserCompanionVO getCompanion() {
            return companion;
        }

        public Long getHouseId() {
            return houseId;
        }

        public Long getRoomId() {
            return roomId;
        }
    }
}
