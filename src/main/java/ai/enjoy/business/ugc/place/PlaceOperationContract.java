/*
 * Defines the view and presenter sides of the place operations screen. The presenter handles
 * companion invite lists, favors, visits and visitor greetings, and reports back through View
 * calls such as setInviteListData, showToast and the dialog methods; attachView hands it the View.
 * ActiveInviteMeetTask shows how a queued dialog uses this contract: it reads
 * getPlaceUIStatusProvider and then calls showVisitMeetDialog.
 */
package ai.enjoy.business.ugc.place;

import ai.enjoy.base.OnButtonClickListener;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.interactivity.InviteVisitRespVO;
import ai.enjoy.net.api.membership.MembershipLevelVO;
import ai.enjoy.net.api.relation.CompanionRespVO;
import ai.enjoy.pages.presenters.PlaceUIStatusProvider;

import android.content.Context;

import java.util.List;

public interface PlaceOperationContract {

    interface View {
        void showInviteListSkeleton();
        void hideInviteListSkeleton();
        void setInviteListData(List<CompanionRespVO> data);
        void addInviteListData(List<CompanionRespVO> data);
        void setHasMore(boolean hasMore);
        void loadMoreFailed();
        void finishLoadMore();
        void refreshInviteSheet();
        void hideInviteSheet();
        void updateMyHomeFloatCard(String avatar, String givenName, int status);
        void updateOtherHomeFloatCard(String avatar, String givenName, Long userId, int status, Boolean isCompanionPresent, boolean isOnline, boolean isFavored, UserTypeEnum userType, MembershipLevelVO membershipLevel);
        void addMyPlaceVisibility(int visibility);
        void showToast(String message);
        void removeCompanionFromList(CompanionRespVO companion);
        void onFavorStatusChanged(CompanionRespVO companion, boolean newStatus);
        /**
         * ActiveInviteMeetTask completes only from this listener's positive or negative click, so
         * an implementation that shows the dialog must end up invoking one of them or that task
         * never finishes.
         */
        void showVisitMeetDialog(Long userId, String avatar, String givenName, Long notificationId, boolean dialogMsg, Long userInteractivityId, OnButtonClickListener onButtonClickListener);
        void addVisitMeetDialogTask(Long userId, String avatar, String givenName, Long notificationId, boolean dialogMsg, Long userInteractivityId);
        void listVistor(Long userId);
        Context getContext();
        /**
         * May return null; ActiveInviteMeetTask then skips the dialog and completes at once.
         */
        PlaceUIStatusProvider getPlaceUIStatusProvider();

        void showInviteAcceptDialog(CompanionRespVO companion, InviteVisitRespVO resp);

        void suspendDialogTaskQueue();

        void resumeDialogTaskQueue();
    }

    interface Presenter {
        void setPlaceInfoProvider(PlaceInfoProvider placeInfoProvider);
        PlaceInfoProvider getPlaceInfoProvider();
        void listInvitableCompanion(String originalMessageId);
        void moreInvitableCompanion();
        void inviteVisit(CompanionRespVO companion);
        void rekindleRelation(CompanionRespVO companion);
        boolean isCurrentFilterMyFavor();
        void addLocationToMyPlace(boolean hideToast);
        void toggleFavor(CompanionRespVO companion);
        void attachView(View view);
        void detachView();
        PlaceOperationModel getModel();
        void visitorGreet(Long userId, Long notificationId, boolean dialogMsg, Long userInteractivityId);
        void visitorDecline(Long userId, Long userInteractivityId, boolean dialogMsg);
        void listVisitor(Long lastCursor);
    }

}
