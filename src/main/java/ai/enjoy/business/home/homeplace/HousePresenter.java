/*
 * Drives the house screen: it holds a HouseModel for network calls and cached state and sends
 * results to an attached HouseContract.View. Loading a house is a two-step chain, first the base
 * location info and then the house detail, which is turned into room tabs. Companion loads use
 * either the caller's parameters or the location parameter cached in the model. Callbacks re-check
 * the view because it may be detached while a request is in flight. The first loadCompanions
 * overload reads the view directly, so attachView must come before it; attachView also subscribes
 * the refresh event resolver that detachView unsubscribes.
 */
package ai.enjoy.business.home.homeplace;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.event.HouseCompanionsRefreshEventResolver;
import ai.enjoy.business.home.homeplace.room.RoomDataConverter;
import ai.enjoy.business.home.homeplace.room.RoomTabData;
import ai.enjoy.business.notification.handler.InAppNotificationManager;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.cultivation.PetVO;
import ai.enjoy.net.api.location.HouseDetailVO;
import ai.enjoy.net.api.location.PetLocationDTO;
import ai.enjoy.net.api.location.UserEntryLocationRepoVO;
import ai.enjoy.net.api.location.UserEntryLocationReqVO;
import ai.enjoy.utils.CommonUtil;
import ai.enjoy.utils.ThreadUtil;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.text.TextUtils;

import com.elvishew.xlog.XLog;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public class HousePresenter implements HouseContract.Presenter {


    private static final String TAG = "HousePresenter";
    private HouseModel model;
    private HouseContract.View view;
    /**
     * Pet id set from outside; this class only stores it and returns it.
     */
    private Long interactPetId;
    /**
     * Built again on each attachView, bound to this presenter and its model, and unregistered in
     * detachView.
     */
    private HouseCompanionsRefreshEventResolver companionsRefreshEventResolver;
    /**
     * Counter raised by each refreshToCompanions call; a reply is applied only if no newer call
     * has started since, so stale results are dropped.
     */
    private int companionRefreshToMapCellsGeneration = 0;

    /**
     * Capacity threshold used by isRoomCompanionFull: a room with 8 or more cached companions
     * counts as full.
     */
    private static final int MAX_ROOM_COMPANION_NUM = 8;

    public HousePresenter(){
        model = new HouseModel();
    }

    @Override
    public void attachView(HouseContract.View view) {
        this.view = view;
        companionsRefreshEventResolver = new HouseCompanionsRefreshEventResolver(this,model);
        companionsRefreshEventResolver.register(HouseCompanionsRefreshEventResolver.HouseCompanionsRefreshEvent.class);
    }

    @Override
    public void detachView() {
        // Cleared first so that in-flight callbacks, which check for a null view, stop touching
        // the UI.
        this.view = null;
        if(companionsRefreshEventResolver != null){
            companionsRefreshEventResolver.unregister();
        }
    }

    @Override
    public void setInteractPetId(Long interactPetId) {
        this.interactPetId = interactPetId;
    }

    @Override
    public Long getInteractPetId() {
        return interactPetId;
    }

    /**
     * Returns null when no view is attached, unlike isRoomCompanionFull and similar checks, which
     * fall back to -1.
     */
    public Long getSelectedRoomId(){
        if(this.view != null){
            return view.getSelectedRoomId();
        }
        return null;
    }

    @Override
    public void loadHouseInfo(UserEntryLocationReqVO uLocationParam, PlaceInfoProvider placeInfoProvider, final DataCallback<HouseDetailVO> callback) {
        // Step one resolves the entry location; step two fetches the house detail by user location
        // id.
        model.loadLocationBaseInfo(uLocationParam, new DataCallback<UserEntryLocationRepoVO>() {
            @Override
            public void onSuccess(UserEntryLocationRepoVO data) {
                // If either id is null, neither callback method is invoked, so the caller gets no
                // answer in that case.
                if(data.getLocationId() != null && data.getUserLocationId() != null  ) {
                    model.loadHouseDetail(data.getUserLocationId(), new DataCallback<HouseDetailVO>() {
                        @Override
                        public void onSuccess(HouseDetailVO data) {
                            // Room tabs are built from the detail before the view is updated, and
                            // the caller's callback runs after the view has its data.
                            List<RoomTabData> roomList = RoomDataConverter.convert(data);
                            if (view != null) {
                                view.setData(roomList, data.getHouseId());
                            }
                            if (callback != null) {
                                callback.onSuccess(data);
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            if (callback != null) {
                                callback.onError(code, msg);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int code, String msg) {
                if(callback != null){
                    callback.onError(code,msg);
                }
            }
        });

    }

    /**
     * Loads companions for the selected room, or for the first area's room when the selected id is
     * zero or below. If chatUserIds is given, the first id is opened as a chat: at once when that
     * user is already a companion, otherwise after its pet info is loaded.
     */
    @Override
    public void loadCompanions(UserEntryLocationReqVO uLocationParam, Long userLocationId, HouseDetailVO houseDetail, List<Long> chatUserIds, DataCallback<List<UserCompanionVO>> callback) {
        String chatUserIdStr = null;
        // Joins the chat user ids into one request string; with a null list the string stays null.
        if(TextUtils.isEmpty(null) && chatUserIds != null){
            chatUserIdStr = CommonUtil.joinLongList(chatUserIds);
        }

        Long roomId = view.getSelectedRoomId();

        // A missing area list is only logged, and the flow goes on with the view's room id.
        if(houseDetail.getAreaList() == null || houseDetail.getAreaList().isEmpty()){
            //服务器返回错误
            XLog.tag(TAG).e("loadCompanions: server data AreaList is empty");
        }
        // Example: a selected id of 0 and a first area room of 15 give roomId 15 for both the
        // request and the view update.
        if(roomId <= 0 && houseDetail.getAreaList() != null && !houseDetail.getAreaList().isEmpty()){
            roomId = houseDetail.getAreaList().get(0).getRoomId();
        }
        // 请求时非正数的房间ID不传
        Long loadRoomId = roomId;
        if(!CommonUtil.isPositive(roomId) ){
            loadRoomId = null;
        }
        // Effectively final copy for the callback; it can be non-positive while loadRoomId is
        // null.
        Long finalRoomId = roomId;
        model.loadCompanions(userLocationId, loadRoomId, null, chatUserIdStr, new DataCallback<List<UserCompanionVO>>() {
            @Override
            public void onSuccess(List<UserCompanionVO> data) {
                if(view != null){
                    view.updateCompanions(finalRoomId, data);
                    // Only the first chat user id starts a conversation, but every id is passed to
                    // listPetsInfo.
                    if (chatUserIds != null && !chatUserIds.isEmpty()){
                        Long chatUserId = chatUserIds.get(0);
                        // Existence is checked in the model cache against the view's currently
                        // selected room.
                        if(isCompanionAlreadyExist(chatUserId)){
                            view.startChatConversation(chatUserId);
                        }else {
                            // listPetsInfo adds pet cells for this room first; the chat still
                            // opens if the pet is elsewhere or out.
                            listPetsInfo(finalRoomId, chatUserIds, new DataCallback<List<PetVO>>() {
                                @Override
                                public void onSuccess(List<PetVO> data) {
                                    if(view != null){
                                        view.startChatConversation(chatUserId);
                                    }
                                }

                                @Override
                                public void onError(int code, String msg) {
                                    XLog.tag(TAG).e("entry listPetsInfo failed, " + msg);
                                }
                            });
                        }
                    }
                    // The caller's callback fires only while a view is attached.
                    if(callback != null){
                        callback.onSuccess(data);
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                if(callback != null){
                    callback.onError(code,msg);
                }
            }
        });
    }

    /**
     * Uses the user location id cached in the model and returns without any callback if it is not
     * cached. Excluded ids are joined with commas, so [3, 7] becomes "3,7".
     */
    @Override
    public void loadCompanions(Long roomId, List<Long> exceptUserIds, DataCallback<List<UserCompanionVO>> callback) {
        if(this.model.getCachedLocationParam() == null){
            return;
        }

        if(this.model.getCachedLocationParam().getUserLocationId() == null){
            return;
        }

        String exceptUserIdStr = null;
        if( exceptUserIds != null){
            exceptUserIdStr = exceptUserIds.stream().map(aLong -> "" + aLong).collect(Collectors.joining(","));
        }
        model.loadCompanions(model.getCachedLocationParam().getUserLocationId(), roomId, null, exceptUserIdStr,new DataCallback<List<UserCompanionVO>>() {
            @Override
            public void onSuccess(List<UserCompanionVO> data) {
                if(view != null){
                    view.updateCompanions(roomId, data);
                }
                if(callback != null){
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if(callback != null){
                    callback.onError(code,msg);
                }
            }
        });
    }

    /**
     * Looks up where a user's pet is and shows a toast saying whether it went out or is not in the
     * right place; errors are ignored.
     */
    @Override
    public void checkPetCarryOutStatus(Long userId){
        model.petLocationRequest(userId, new  DataCallback<PetLocationDTO>(){
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onSuccess(PetLocationDTO data) {
                if(view == null) return;
                // A null go-out flag counts as not out.
                if( data.getGoOut() != null &&  data.getGoOut()){
                    EToast.showCustom(UIUtil.getActivity(view.getContext()),R.string.baby_go_out_meet_tip,1);
                }else {
                    EToast.showCustom(UIUtil.getActivity(view.getContext()),R.string.baby_not_in_right_place,1);
                }
            }
        });
    }

    /**
     * Fetches pets for the given users. For each non-null pet that is in roomId and not out, it
     * draws a baby cell and caches the data, then passes the full unfiltered list to the callback.
     * A null or empty id list returns without any callback.
     */
    @Override
    public void listPetsInfo(final Long roomId, List<Long> userIds, final DataCallback<List<PetVO>> callback) {
        if(userIds ==  null|| userIds.isEmpty()){
            return;
        }

        model.listPetsInfo(userIds,new DataCallback<List<PetVO>>() {
            @Override
            public void onError(int code, String msg) {
                if(callback != null){
                    callback.onError(code,msg);
                }
            }

            @Override
            public void onSuccess(List<PetVO> data) {
                Iterator<PetVO> iterator = data.iterator();

                while (iterator.hasNext()){
                    PetVO petVO = iterator.next();
                    if(petVO != null){
                        //判断宝宝是否在该房间，如果在，创建宝宝cell并更新
                        if(roomId != null && roomId.equals(petVO.getRoomId()) ){

                            //判断是否出行,跳过出行状态的宝宝
                            if(petVO.getGoOut() != null &&  petVO.getGoOut()){
                                continue;
                            }
                            if(view != null){
                                view.addBabyCellView(roomId,petVO);
                            }
                            // Cached even when the view is detached.
                            model.addPetDataToCache(petVO);
                        }
                    }
                }

                if(callback != null){
                    callback.onSuccess(data);
                }
            }
        });
    }

    @Override
    public boolean isRoomCompanionFull() {
        Long roomId = -1L;
        if(this.view != null){
            roomId = this.view.getSelectedRoomId();
        }
        // Example: room 5 with 8 cached companions is full and with 7 is not. Without a view the
        // id stays -1 and the result is false.
        if(roomId >=0 && model.getCachedCompanionList(roomId) != null && model.getCachedCompanionList(roomId).size()  >= MAX_ROOM_COMPANION_NUM ){
            return true;
        }
        return false;
    }

    @Override
    public boolean isCompanionAlreadyExist(Long userId) {
        Long roomId = -1L;
        if(this.view != null){
            roomId = this.view.getSelectedRoomId();
        }
        // Without a view, roomId stays -1 and the user is reported as absent.
        if(roomId >= 0 ){
            return model.isCompanionExist(userId, roomId);
        }
        return false;
    }

    /**
     * Loads all companions of the new room behind a global loading spinner, which is hidden on
     * both success and error. Each entry the view returns that has a given name gets an in-app
     * notification built from the left_home string and its avatar URL.
     */
    public  void updateToNewMapCells(Long newRoomId){
        if(view == null) return;

        // Non-positive room ids or a missing cached location param do nothing, so no spinner is
        // shown.
        if(newRoomId != null && newRoomId > 0 && model.getCachedLocationParam() != null){

            GlobalLoadingHelper.showLoading(UIUtil.getActivity(view.getContext()),true);
            model.loadCompanions(model.getCachedLocationParam().getUserLocationId(), newRoomId, null, null, new DataCallback<List<UserCompanionVO>>() {
                @Override
                public void onSuccess(List<UserCompanionVO> data) {
                    GlobalLoadingHelper.hideLoading();
                    if(view != null){
                        List<UserCompanionVO> result = view.updateToNewMapCells(newRoomId, data);

                        if(result == null || result.isEmpty()){
                            return;
                        }

                        for(UserCompanionVO userCompanionVO :result){
                            if(userCompanionVO == null || userCompanionVO.getGivenName() == null){
                                continue;
                            }

                            final InAppNotificationManager.Payload payload = new InAppNotificationManager.Payload(view.getContext().getString(R.string.left_home,userCompanionVO.getGivenName()));
                            payload.style = InAppNotificationManager.Style.IMAGE_URL;
                            payload.imageUrl = ResourceConfig.getInstance().getFullResourceUrl(userCompanionVO.getAvatar());
                            InAppNotificationManager.show(payload);

                        }
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    GlobalLoadingHelper.hideLoading();
                }
            });
        }
    }

    /**
     * Requests fresh data for the companions already cached for the room, sent as comma-separated
     * user ids, and lets the view update the existing map cells. Rooms with no cached list, and
     * errors, are skipped.
     */
    public  void refreshCompanions(Long roomId){
        if(view == null) return;

        if(roomId != null && roomId > 0){
            List<UserCompanionVO> oldCompanionList = model.getCachedCompanionList(roomId);
            if(oldCompanionList != null){
                String exceptUserIdStr = oldCompanionList.stream().map(userCompanionVO -> "" + userCompanionVO.getUserId()).collect(Collectors.joining(","));
                model.refreshCompanions(exceptUserIdStr, model.getCachedLocationParam().getUserLocationId(), model.getCachedLocationParam().getLocationType(), roomId, new DataCallback<List<UserCompanionVO>>() {
                    @Override
                    public void onSuccess(List<UserCompanionVO> data) {
                        if(view != null){
                            view.refreshExistMapCellInfo(roomId,data);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {

                    }
                });
            }
        }
    }

    /**
     * Requests companion data for the given users in a room and hands it to the view. Example:
     * calls tagged 3 and then 4 both return; the reply tagged 3 no longer matches the counter
     * value 4 and is dropped.
     */
    public  void refreshToCompanions(Long newRoomId,List<Long> userIds){
        if(view == null) return;

        if(newRoomId != null && newRoomId > 0 && userIds != null ){
            // Raised before the request so each call owns its own generation.
            final int generation = ++ this.companionRefreshToMapCellsGeneration;

            model.refreshCompanions(CommonUtil.joinLongList(userIds), model.getCachedLocationParam().getUserLocationId(), model.getCachedLocationParam().getLocationType(), newRoomId, new DataCallback<List<UserCompanionVO>>() {
                @Override
                public void onSuccess(List<UserCompanionVO> data) {
                    // Both the generation check and the view update are posted to the main thread.
                    ThreadUtil.runOnMainThread(() -> {

                        if(view != null && generation == companionRefreshToMapCellsGeneration){
                            view.setCompanionMapCell(newRoomId,data);
                        }
                    });
                }

                @Override
                public void onError(int code, String msg) {

                }
            });
        }
    }



    /**
     * Returns the selected room's cached companions, or an empty list when no view is attached;
     * the model's result can itself be null.
     */
    @Override
    public List<UserCompanionVO> getCachedCompanionList() {
        Long roomId = -1L;
        if(this.view != null){
            roomId = this.view.getSelectedRoomId();
        }
        if(roomId >= 0 ){
            return model.getCachedCompanionList(roomId);
        }
        return Collections.emptyList();
    }

    @Override
    public HouseModel getHouseModel() {
        return model;
    }
}
