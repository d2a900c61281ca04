/*
 * Refreshes the companions shown in the current house according to the event's refresh type. The
 * types update existing companions, switch to new map cells, reconcile with real-world users, or
 * store whether the pet can relocate. handleEvent first filters by location: an event passes if it
 * is forced, or if its location id and user location id both equal the model's cached location
 * parameter. The static post helpers build one event per type. The real-world helper attaches a
 * user id set, and the relocate helper sets the flag and forces the event because it carries no
 * location. When the real-world user set differs, a homepage my-place refresh is also posted
 * through HomepageRefreshEventResolver.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.chat.IChatLauncher;
import ai.enjoy.business.chat.reality.invite.enums.SocialInChatType;
import ai.enjoy.business.home.homeplace.HouseModel;
import ai.enjoy.business.home.homeplace.HousePresenter;
import ai.enjoy.business.status.LiveInfoUpdater;
import ai.enjoy.mgr.ActivityLifecycleManager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Set;

/**
 * 房间内友伴刷新事件。
 */
public class HouseCompanionsRefreshEventResolver extends EventResolver<HouseCompanionsRefreshEventResolver.HouseCompanionsRefreshEvent> {

    /**
     * Both fields are dereferenced in handleEvent without null checks, so the resolver must be
     * built with a non-null presenter and model.
     */
    private final HousePresenter housePresenter;
    private final HouseModel houseModel;

    public HouseCompanionsRefreshEventResolver(HousePresenter housePresenter, HouseModel houseModel) {
        this.housePresenter = housePresenter;
        this.houseModel = houseModel;
    }

    @Override
    public void handleEvent(HouseCompanionsRefreshEvent data) {
        // Forced events skip the location comparison entirely. Otherwise the cached location
        // parameter must exist and both ids must be equal.
        if(data.isForce || (houseModel.getCachedLocationParam() != null && data.getLocationId().equals(houseModel.getCachedLocationParam().getLocationId()) && data.getUserLocationId().equals(houseModel.getCachedLocationParam().getUserLocationId()))){
            if(HouseCompanionsRefreshEvent.REFRESH_TYPE_UPDATE_EXIST.equals(data.getRefreshType())){
                // getValidRoomId falls back to the selected room when the event names no positive
                // room.
                housePresenter.refreshCompanions(getValidRoomId(data));
            } else if(HouseCompanionsRefreshEvent.REFRESH_TYPE_UPDATE_TO_NEW.equals(data.getRefreshType())){
                housePresenter.updateToNewMapCells(getValidRoomId(data));
            } else if(HouseCompanionsRefreshEvent.REFRESH_TYPE_UPDATE_IRL.equals(data.getRefreshType())){
                // Real-world updates apply only when the event's room equals the selected room and
                // an id set was supplied. There is no fallback room here, so an event with a null
                // room id never passes.
                if(housePresenter.getSelectedRoomId() != null && housePresenter.getSelectedRoomId().equals(data.getRoomId()) && data.getIrlUserIdList() != null){
                    // While a private or group chat is open, this branch does nothing and leaves
                    // the companion data as it is.
                    if(isCurrentInChat()){
                        // 在聊天中，小心别把聊天的数据给刷掉

                    } else {
                        // 根据现实用户和在地图对象列表中的用户对象，更新需要调用地址刷新接口的cell
                        ArrayList<Long> replaceUserIds = new ArrayList<>();
                        // The check compares the real-world ids with the cached companion list of
                        // the room. A false result is treated as needing an update, and the ids
                        // collected in replaceUserIds are handed to the presenter.
                        if(!LiveInfoUpdater.compareIrlUsersWithPlaceCompanions(data.getIrlUserIdList(), houseModel.getCachedCompanionList(getValidRoomId(data)), replaceUserIds)){
                            // 表示需要更新
                            housePresenter.refreshToCompanions(getValidRoomId(data), replaceUserIds);
                            // 同时刷新首页我的空间
                            HomepageRefreshEventResolver.postRefresh(HomepageRefreshEventResolver.HomepageRefreshEvent.SECTION_NAME_MY_PLACE);
                        }
                    }
                }
            } else if(HouseCompanionsRefreshEvent.REFRESH_TYPE_HOUSE_DETAIL_CAN_RELOCATE.equals(data.getRefreshType())){
                // Only the cached house detail flag changes; no view refresh is requested here.
                // Without a cached detail, the event is dropped.
                if(houseModel.getCachedHouseDetail() != null){
                    houseModel.getCachedHouseDetail().setCanPetRelocate(data.isHouseCanRelocate());
                }
            }
        }
    }

    /**
     * Returns true only when the foreground activity, as tracked by ActivityLifecycleManager, is
     * an IChatLauncher whose status provider reports a private or group chat. Any other activity,
     * or a missing provider, yields false.
     */
    private boolean isCurrentInChat(){
        Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        if(activity instanceof IChatLauncher){
            IChatLauncher chatLaunchReceiver = (IChatLauncher) activity;
            if(chatLaunchReceiver.getPlaceUIStatusProvider() != null){
                return SocialInChatType.PRIVATE_CHAT.equals(chatLaunchReceiver.getPlaceUIStatusProvider().inChatType()) ||
                        SocialInChatType.GROUP_CHAT.equals(chatLaunchReceiver.getPlaceUIStatusProvider().inChatType());
            }
        }
        return false;
    }

    private Long getValidRoomId(HouseCompanionsRefreshEvent data){
        // Example: a roomId of 7 gives 7, while null, 0 or -1 give the presenter's selected room
        // id.
        return data.getRoomId() != null && data.getRoomId() > 0 ? data.getRoomId() : housePresenter.getSelectedRoomId();
    }

    /**
     * 刷新已存在的友伴
     */
    public static void postRefreshExist(Long locationId, Long userLocationId, Long roomId){
        post(new HouseCompanionsRefreshEvent(HouseCompanionsRefreshEvent.REFRESH_TYPE_UPDATE_EXIST, locationId, userLocationId, roomId));
    }

    /**
     * 延迟更新到新的地块
     */
    public static void postRefreshToNew(Long locationId, Long userLocationId, Long roomId, long delay){
        // The delay is passed as the third argument of the base post, with 0 as the second.
        post(new HouseCompanionsRefreshEvent(HouseCompanionsRefreshEvent.REFRESH_TYPE_UPDATE_TO_NEW, locationId, userLocationId, roomId), 0, delay);
    }

    /**
     * 强制更新已存在的友伴，无论地址是否改变
     */
    public static void postForceRefreshExist(){
        // The event carries no location and no room id, so it passes the filter and refreshes
        // existing companions in the selected room.
        post(new HouseCompanionsRefreshEvent(HouseCompanionsRefreshEvent.REFRESH_TYPE_UPDATE_EXIST, true));
    }

    /**
     * 更新当前地址下的现实用户信息
     * @param locationId 地址id
     * @param userLocationId 用户地址id
     * @param roomId 房间id
     * @param irlUserIdList 现实用户id列表
     */
    public static void postRefreshToIRL(Long locationId, Long userLocationId, Long roomId, Set<Long> irlUserIdList){
        HouseCompanionsRefreshEvent refreshEvent = new HouseCompanionsRefreshEvent(HouseCompanionsRefreshEvent.REFRESH_TYPE_UPDATE_IRL, locationId, userLocationId, roomId);
        // The id set is attached after construction because the four-argument constructor has no
        // parameter for it.
        refreshEvent.setIrlUserIdList(irlUserIdList);
        post(refreshEvent);
    }

    /**
     * 更新房间地块中，场景宠物是否可以移动
     * @param houseCanRelocate 房间中宠物是否可以移动
     */
    public static void postRefreshHouseDetailCanRelocate(boolean houseCanRelocate){
        // The event is forced so the location filter lets it through, even though it carries no
        // location ids.
        HouseCompanionsRefreshEvent refreshEvent = new HouseCompanionsRefreshEvent(HouseCompanionsRefreshEvent.REFRESH_TYPE_HOUSE_DETAIL_CAN_RELOCATE, true);
        refreshEvent.setHouseCanRelocate(houseCanRelocate);
        post(refreshEvent);
    }

    public static class HouseCompanionsRefreshEvent {
        // 刷新已存在的
        public static final String REFRESH_TYPE_UPDATE_EXIST = "update_exist";
        // 更新到新的
        public static final String REFRESH_TYPE_UPDATE_TO_NEW = "update_to_new";
        // 更新基于现实用户信息
        public static final String REFRESH_TYPE_UPDATE_IRL = "update_irl";
        // 更新房屋内详情中可移动状态
        public static final String REFRESH_TYPE_HOUSE_DETAIL_CAN_RELOCATE = "update_house_detail_can_relocate";

        /**
         * 更新类型
         */
        private final String refreshType;
        /**
         * 地址id
         */
        private Long locationId;
        /**
         * 用户地址id
         */
        private Long userLocationId;
        /**
         * 房间id
         */
        private Long roomId;

        /**
         * 房屋中宠物是否可以移动
         */
        private boolean houseCanRelocate;

        /**
         * Set only by the two-argument constructor; when true, handleEvent skips the location
         * comparison.
         */
        private boolean isForce;

        /**
         * Read only for REFRESH_TYPE_UPDATE_IRL events, where a null set makes the event do
         * nothing.
         */
        private Set<Long> irlUserIdList;

        public HouseCompanionsRefreshEvent(String refreshType, Long locationId, Long userLocationId, Long roomId) {
            this.refreshType = refreshType;
            this.locationId = locationId;
            this.userLocationId = userLocationId;
            this.roomId = roomId;
        }

        public HouseCompanionsRefreshEvent(String refreshType, boolean isForce) {
            this.refreshType = refreshType;
            this.isForce = isForce;
        }

        public String getRefreshType() {
            return refreshType;
        }

        public Long getLocationId() {
            return locationId;
        }

        public Long getUserLocationId() {
            return userLocationId;
        }

        public Long getRoomId() {
            return roomId;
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

        public boolean isHouseCanRelocate() {
            return houseCanRelocate;
        }

        public void setHouseCanRelocate(boolean houseCanRelocate) {
            this.houseCanRelocate = houseCanRelocate;
        }
    }
}
