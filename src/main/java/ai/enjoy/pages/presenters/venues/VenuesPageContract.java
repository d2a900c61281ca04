/*
 * Defines how the venues page presenter and its view talk. The presenter loads venue data and
 * drives the welcome and tutorial steps. The view supplies the host activity, the nested venues
 * presenter and the place operation view that the presenter works through, and it carries out the
 * UI actions the presenter calls. The presenter keeps the view from attachView until detachView.
 */
package ai.enjoy.pages.presenters.venues;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.ugc.place.PlaceOperationView;
import ai.enjoy.business.ugc.venues.VenuesContract;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.location.ConnectedVenuesListVO;
import ai.enjoy.net.api.location.UserEntryLocationReqVO;
import ai.enjoy.net.api.location.UserLocationInfoVO2;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public interface VenuesPageContract {

    interface Presenter {
        void attachView(View view);
        void detachView();
        void loadVenuesInfo(UserEntryLocationReqVO reqParam);
        void handleWelcomeContinue();
        void loadRelatedLocations(long locationId, DataCallback<ConnectedVenuesListVO> callback);
        void unlinkSubLocation(long locationId, DataCallback<Boolean> callback);
    }

    interface View {
        AppCompatActivity getActivity();
        boolean isInTutorial();
        /**
         * Returning null here makes the page presenter skip its loads and UI updates.
         */
        VenuesContract.Presenter getVenuesPresenter();
        PlaceOperationView getPlaceOperationView();
        boolean isVenuesShow();
        void addVenuesMapCell(List<UserCompanionVO> companionList);
        void startChatConversation();
        void showLoading();
        void hideLoading();
        void showOptAndFloat();
        void hideOptAndFloat();
        void updateOperationAreaInfo(UserLocationInfoVO2 venuesDetail);
        void showWelcomeContent(String venuesName, String openingInfo);
        void showTutorialCompleteDialog();
        void removeAllViews();
    }
}
