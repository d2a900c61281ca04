/*
 * Handles a notification that a pet's excreta is due in a room. If it matches the resolver's house
 * and the room view's room, the excreta is either shown now or a countdown starts. Once the
 * generated time has passed, a toast is shown and the excreta is placed in the view using a
 * PetExcretaVO copied from the notification. Otherwise the remaining seconds go to
 * PlaceCountdownEventResolver.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.home.homeplace.room.RoomView;
import ai.enjoy.business.notification.NotificationPetExcreta;
import ai.enjoy.net.api.cultivation.PetExcretaVO;

/**
 * 宠物即将拉下一坨
 */
public class PetExcretaNotificationEventResolver extends EventResolver<NotificationPetExcreta> {

    private Long houseId;
    private RoomView roomView;

    public PetExcretaNotificationEventResolver(Long houseId, RoomView roomView) {
        this.houseId = houseId;
        this.roomView = roomView;
    }

    public void setHouseId(Long houseId) {
        this.houseId = houseId;
    }

    @Override
    public void handleEvent(NotificationPetExcreta data) {
        // Without a house id, a notification or a view there is nothing to match, so it returns
        // early.
        if(houseId == null || data == null || roomView == null){
            return;
        }
        if(!data.getHouseId().equals(houseId)){
            return;
        }
        // 如果两个都等于，则显示
        if(!data.getRoomId().equals(roomView.getRoomId())){
            return;
        }
        // 已到生成时间则直接替换，否则倒计时
        if(System.currentTimeMillis() >= data.getGeneratedTime()){
            // 提示
            roomView.showPetExcretaToast(data.getUserIsPetOwner(), data.getExcretaName());
            // 开始替换
            roomView.replacePetExcreta(convert(data), roomView.getRoomType());
        } else {
            // 按剩余秒数倒计时
            PlaceCountdownEventResolver.postCountdown((int) ((data.getGeneratedTime() - System.currentTimeMillis()) / 1000));
        }
    }

    /**
     * Returns null for null input; otherwise each listed field is copied one to one into a new
     * object.
     */
    private PetExcretaVO convert(NotificationPetExcreta data){
        if(data == null){
            return null;
        }
        PetExcretaVO petExcretaVO = new PetExcretaVO();
        petExcretaVO.setPetId(data.getPetId());
        petExcretaVO.setExcretaIndex(data.getExcretaIndex());
        petExcretaVO.setExcretaName(data.getExcretaName());
        petExcretaVO.setExcretaType(data.getExcretaType());
        petExcretaVO.setRoomId(data.getRoomId());
        petExcretaVO.setHouseId(data.getHouseId());
        petExcretaVO.setGeneratedTime(data.getGeneratedTime());
        petExcretaVO.setUserIsPetOwner(data.getUserIsPetOwner());
        return petExcretaVO;
    }

}
