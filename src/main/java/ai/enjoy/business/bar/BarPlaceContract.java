/*
 * Declares the view and presenter pair for the bar place screen. The View draws the background,
 * companion map cells and loading state, and opens private chats. The Presenter loads companions,
 * performs the place entry, and holds the place type and the BarPlaceModel.
 */
package ai.enjoy.business.bar;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.location.UserEntryLocationRepoVO;
import ai.enjoy.net.api.location.UserEntryLocationReqVO;

import java.util.List;

public interface BarPlaceContract {
    interface View {
        void setPlaceInfo(Long currentUserId);
        void updateBg(PlaceTypeEnum placeType);
        void startPrivateConversation(Long companionUserId);
        void cleanAndAddMapCellInfo(List<UserCompanionVO> companionList);
        void addBarMapCell(List<UserCompanionVO> barMapCellList);
        void removeAllViews();
        void refreshExistMapCellInfo(List<UserCompanionVO> barMapCellList);
        void showLoading();

        void hideLoading();
        Presenter getPresenter();
    }

    interface Presenter {
        void attachView(View view);
        void detachView();
        /**
         * Mirrors the parameter list of BarPlaceModel.loadCompanions; likewise barEntry mirrors
         * BarPlaceModel.entry.
         */
        void loadCompanions(long placeID, Long currentUserId, String placeName, String companionId, DataCallback<List<UserCompanionVO>> callback);
        PlaceTypeEnum getPlaceType();
        void setPlaceType(PlaceTypeEnum placeType);
        void refreshBackgroundImage();
        BarPlaceModel getBarPlaceModel();
        void barEntry(UserEntryLocationReqVO userEntryLocationReq, DataCallback<UserEntryLocationRepoVO> callback);
    }
}
