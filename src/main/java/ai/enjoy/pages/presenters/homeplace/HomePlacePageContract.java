/*
 * Connects the page that shows a house with its presenter. Through loadHomeInfo, the presenter
 * drives the view, and the view lends back the house presenter and place operation view it needs.
 * The view then receives the layout, float-card, room-switch, finish and tutorial-dialog calls.
 * attachView has to come before loadHomeInfo, because the presenter does nothing without a view.
 */
package ai.enjoy.pages.presenters.homeplace;

import ai.enjoy.business.home.homeplace.HouseContract;
import ai.enjoy.business.ugc.place.PlaceOperationView;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.location.UserEntryLocationReqVO;
import ai.enjoy.net.api.membership.MembershipLevelVO;

import java.util.List;

/**
 * HomePlacePage MVP 契约接口。
 * 定义 View 与 Presenter 之间的通信协议。
 */
public interface HomePlacePageContract {

    interface View {
        // ===== 依赖 =====
        HouseContract.Presenter getHousePresenter();
        PlaceOperationView getPlaceOperationView();

        // ===== UI 操作 =====
        void adjustOwnerLayout(boolean isOwner);
        /**
         * visits arrives as 0 when the house reports no visit count.
         */
        void updateMyHomeFloatCard(String ownerName, String houseName, int visits);
        /**
         * In the presenter, only visitors get this call. When the house has no owner user info,
         * avatar is empty and ownerUserId and userType are null. canMeetOwner is passed through
         * unchecked and may be null.
         */
        void updateOtherHomeFloatCard(String avatar, String ownerName, Long ownerUserId,
                                      int visits, Boolean canMeetOwner, boolean isEligibleSitDog,
                                      boolean allowSpeak, UserTypeEnum userType,
                                      MembershipLevelVO membershipLevelVO);
        void switchEntryRoom();
        void finish();
        void showTutorialCompleteDialog();

    }

    interface Presenter {
        void attachView(View view);
        void detachView();
        void loadHomeInfo(UserEntryLocationReqVO req, PlaceInfoProvider provider, List<Long> entryParticipantUserIds);
    }
}
