/*
 * Contract between the house screen and its presenter. The presenter loads house details,
 * companions and pets and passes results back through DataCallback. The view places companions
 * into map cells, adds pet cells and starts pet or chat interactions. attachView and detachView
 * bind and release the View the presenter serves.
 */
package ai.enjoy.business.home.homeplace;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.home.homeplace.room.RoomTabData;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.cultivation.PetVO;
import ai.enjoy.net.api.location.HouseDetailVO;
import ai.enjoy.net.api.location.UserEntryLocationReqVO;
import ai.enjoy.pages.presenters.PlaceUIStatusProvider;

import android.content.Context;

import java.util.List;

public interface HouseContract {


    interface View{

        Long getSelectedRoomId();

        Presenter getPresenter();

        Context getContext();

        void updateCompanions(Long recommendRoomId, List<UserCompanionVO> newCompanions);

        void refreshExistMapCellInfo(Long recommendRoomId, List<UserCompanionVO> newCompanions);

        /**
         * Unlike the other companion methods, this one returns a list of companions.
         */
        List<UserCompanionVO> updateToNewMapCells(Long recommendRoomId, List<UserCompanionVO> newCompanions);

        void setCompanionMapCell(Long recommendRoomId, List<UserCompanionVO> newCompanions);

        void setData(List<RoomTabData> roomTabs, Long preSelectRoomId);

        void addBabyCellView(Long roomId, PetVO petInfo);

        void startPetInteract(Long petId);

        void startChatConversation(Long otherUserId);

        void resumePendingChat();

        PlaceUIStatusProvider getPlaceUIStatusProvider();

    }

    interface Presenter {
        HouseModel getHouseModel();

        List<UserCompanionVO> getCachedCompanionList();

        void loadCompanions(UserEntryLocationReqVO request, Long roomId, HouseDetailVO houseInfo, List<Long> existUserList, DataCallback<List<UserCompanionVO>> dataCallback);

        /**
         * Shorter overload that takes only the room and the users already present, without a
         * request or house details.
         */
        void loadCompanions(Long roomId, List<Long> existUserList, DataCallback<List<UserCompanionVO>> dataCallback);

        void attachView(HouseContract.View view);

        void detachView();

        boolean isCompanionAlreadyExist(Long userId);

        void listPetsInfo(Long roomId, List<Long> petIdList, DataCallback<List<PetVO>> dataCallback);

        /**
         * Paired with setInteractPetId. It returns the pet id that was last set.
         */
        Long getInteractPetId();

        void setInteractPetId(Long petId);

        void checkPetCarryOutStatus(Long petId);

        void loadHouseInfo(UserEntryLocationReqVO locationReqVO, PlaceInfoProvider placeInfoProvider, DataCallback<HouseDetailVO> dataCallback);

        boolean isRoomCompanionFull();


    }


}
