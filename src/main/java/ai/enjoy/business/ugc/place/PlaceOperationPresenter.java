/*
 * Drives the invite, favorite, visit and add-to-my-place actions of one place screen: view events
 * call in here, each call builds a request object, hands it to the model with a callback, and the
 * callback updates the attached view or posts app-wide events. Calls must follow the order
 * attachView, then setPlaceInfoProvider, then the actions, then detachView, because the
 * notification resolver is created in attachView and used by the other two. The invite list keeps
 * paging state across calls: listInvitableCompanion resets it from a spinner label and
 * moreInvitableCompanion advances it. Every callback checks the view for null, since a reply can
 * arrive after detachView.
 */
package ai.enjoy.business.ugc.place;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.event.BarCompanionAddAndChatEventResolver;
import ai.enjoy.business.event.HomepageRefreshEventResolver;
import ai.enjoy.business.event.HouseCompanionAddAndChatEventResolver;
import ai.enjoy.business.event.VenuesCompanionAddAndChatEventResolver;
import ai.enjoy.business.event.VisitPlaceNotificationEventResolver;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.business.notification.NotificationVisitHome;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.mgr.msgdispatcher.MessageDispatcher;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.interactivity.AcceptVisitReqVO;
import ai.enjoy.net.api.interactivity.InviteVisitReqVO;
import ai.enjoy.net.api.interactivity.InviteVisitRespVO;
import ai.enjoy.net.api.interactivity.RejectVisitVO;
import ai.enjoy.net.api.location.UseLocationReqVO;
import ai.enjoy.net.api.location.UseLocationResult;
import ai.enjoy.net.api.relation.CompanionRespVO;
import ai.enjoy.net.api.relation.RelationFilterVO;
import ai.enjoy.net.api.relation.RelationRecoveryReqDTO;
import ai.enjoy.net.api.relation.RelationSortVO;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.List;

public class PlaceOperationPresenter implements PlaceOperationContract.Presenter {
    /**
     * Page size for both invite list requests; a page shorter than this is also read as the last
     * page.
     */
    private static final int DEFAULT_INVITE_PAGE_SIZE = 40;

    private final PlaceOperationModel model = new PlaceOperationModel();

    /**
     * Null before attachView and after detachView; callbacks test it before touching the UI.
     */
    private PlaceOperationContract.View view;
    private PlaceInfoProvider placeInfoProvider;
    /**
     * Created and registered for NotificationVisitHome in attachView, unregistered in detachView.
     */
    private VisitPlaceNotificationEventResolver visitPlaceNotificationEventResolver;

    // 邀请好友 - 操作
    private boolean isMyFavorFilter = false;
    /**
     * One-based page number of the last invite page requested.
     */
    private int invitePageNo = 1;
    private RelationFilterVO currentFilter;
    private RelationSortVO currentSort;

    @Override
    public PlaceOperationModel getModel() {
        return this.model;
    }

    @Override
    public void setPlaceInfoProvider(PlaceInfoProvider placeInfoProvider) {
        this.placeInfoProvider = placeInfoProvider;
        // Throws if attachView has not run yet, since the resolver is only created there.
        visitPlaceNotificationEventResolver.setPlaceInfoProvider(placeInfoProvider);
    }

    @Override
    public void attachView(PlaceOperationContract.View view) {
        this.view = view;
        // The resolver gets a null first argument here; the place provider reaches it later
        // through setPlaceInfoProvider.
        this.visitPlaceNotificationEventResolver = new VisitPlaceNotificationEventResolver(null, view);
        visitPlaceNotificationEventResolver.register(NotificationVisitHome.class);
    }

    @Override
    public void detachView() {
        this.view = null;
        this.placeInfoProvider = null;
        visitPlaceNotificationEventResolver.unregister();
    }

    @Override
    public PlaceInfoProvider getPlaceInfoProvider() {
        return this.placeInfoProvider;
    }

    @Override
    public void listVisitor(Long userLocationId) {
        // Errors are ignored, so a failed lookup posts nothing.
        model.listVisitor(userLocationId, null, new DataCallback<List<NotificationVisitHome>>() {
            @Override
            public void onSuccess(List<NotificationVisitHome> data) {
                for (NotificationVisitHome notify : data) {
                    // 使用本地业务状态来填补
                    if (null == notify.getUserLocationId()) {
                        if (null != placeInfoProvider) {
                            notify.setUserLocationId(placeInfoProvider.getUserLocationId());
                        } else {
                            XLog.e("PlaceOperationPresenter#listVisitor placeInfoProvider is null when set userLocationId");
                        }
                    }
                    // Each notification is posted one by one through the global dispatcher rather
                    // than returned to the view.
                    MessageDispatcher.getInstance().post(notify);
                }
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    @Override
    public void listInvitableCompanion(String option) {
        if (null == view) {
            return;
        }
        // Sort, filter, favorites flag and page are all cleared first, so a new spinner choice
        // never mixes with the previous one.
        this.currentSort = null;
        this.currentFilter = null;
        this.isMyFavorFilter = false;
        this.resetInvitePageNo();
        this.view.showInviteListSkeleton();
        // Sets at most one of currentSort, currentFilter or isMyFavorFilter from the label; an
        // empty or unknown label sets none.
        this.assembleInviteParams(view.getContext(), option);

        if (this.isMyFavorFilter) {
            this.model.listFavorCompanions(this.invitePageNo, DEFAULT_INVITE_PAGE_SIZE, new DataCallback<List<CompanionRespVO>>() {
                @Override
                public void onSuccess(List<CompanionRespVO> data) {
                    if (view != null) {
                        view.setInviteListData(filterExistCompanions(data));
                        view.finishLoadMore();
                        // Example: 40 favorites returned means more may follow; 25 returned means
                        // this was the only page.
                        view.setHasMore(data.size() >= DEFAULT_INVITE_PAGE_SIZE);
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    if (view != null) {
                        view.hideInviteListSkeleton();
                    }
                }
            });
            return;
        }
        // Reached with an empty or unmatched option: the skeleton has been shown but no request is
        // sent.
        if (currentFilter == null && currentSort == null) {
            return;
        }

        this.model.listInvitableCompanion(this.currentSort, this.currentFilter, this.invitePageNo, DEFAULT_INVITE_PAGE_SIZE, new DataCallback<List<CompanionRespVO>>() {
            @Override
            public void onSuccess(List<CompanionRespVO> data) {
                if (view != null) {
                    view.setInviteListData(filterExistCompanions(data));
                    view.finishLoadMore();
                    // Unlike the favorites branch, the first sorted or filtered page always
                    // reports more, and the end is found only when a later page comes back short.
                    view.setHasMore(true);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (view != null) {
                    view.hideInviteListSkeleton();
                }
            }
        });
    }

    @Override
    public void moreInvitableCompanion() {
        // Same guard as the first page: with no mode chosen there is nothing to page through.
        if (!isMyFavorFilter && this.currentSort == null && this.currentFilter == null) {
            return;
        }
        this.increaseInvitePageNo();
        // Captured so a failed reply can undo only its own increment.
        final int requestedPageNo = this.invitePageNo;

        if (this.isMyFavorFilter) {
            this.model.listFavorCompanions(this.invitePageNo, DEFAULT_INVITE_PAGE_SIZE, new DataCallback<List<CompanionRespVO>>() {
                @Override
                public void onSuccess(List<CompanionRespVO> data) {
                    if (view != null) {
                        view.finishLoadMore();
                        if (data.size() < DEFAULT_INVITE_PAGE_SIZE) {
                            view.setHasMore(false);
                        }
                        view.addInviteListData(filterExistCompanions(data));
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    // Rolls the page back only if nothing moved it meanwhile. Example: page 2 is
                    // requested and fails, so the number returns to 1 and the next load-more asks
                    // for 2 again; if a new list was started in between, the page is 1 and not 2,
                    // so it is left alone.
                    if (invitePageNo == requestedPageNo) {
                        invitePageNo--;
                    }
                    if (view != null) {
                        view.loadMoreFailed();
                    }
                }
            });
            return;
        }

        this.model.listInvitableCompanion(this.currentSort, this.currentFilter, this.invitePageNo, DEFAULT_INVITE_PAGE_SIZE, new DataCallback<List<CompanionRespVO>>() {
            @Override
            public void onSuccess(List<CompanionRespVO> data) {
                if (view != null) {
                    view.finishLoadMore();
                    // A short page marks the end; a full page leaves the previous has-more state
                    // in place.
                    if (data.size() < DEFAULT_INVITE_PAGE_SIZE) {
                        view.setHasMore(false);
                    }
                    view.addInviteListData(filterExistCompanions(data));
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (invitePageNo == requestedPageNo) {
                    invitePageNo--;
                }
                if (view != null) {
                    view.loadMoreFailed();
                }
            }
        });
    }

    @Override
    public void inviteVisit(CompanionRespVO companion) {
        if (null == placeInfoProvider || null == companion || null == view) {
            return;
        }
        // Companions of the NORMAL user type are not invited through the server: the place screen
        // is opened directly with them.
        if (UserTypeEnum.NORMAL.equals(companion.getCompanion().getUserType())) {
            List<Long> companionList = placeInfoProvider.getCompanionUserIds();
            if (null == companionList) {
                companionList = new ArrayList<>();
            }
            // The invited user is put at index 0, ahead of the companions already at the place.
            companionList.add(0, companion.getCompanion().getUserId());

            Long roomId = null;
            // Only a house has rooms, so any other place passes a null room id.
            if (placeInfoProvider instanceof HouseInfoProvider) {
                roomId = ((HouseInfoProvider) placeInfoProvider).getRoomId();
            }

            RouterNav.launchPlaceActivity(UIUtil.getActivity(view.getContext()), PlaceTypeEnum.fromServerType(placeInfoProvider.getLocationType())
                    , placeInfoProvider.getLocationId(), placeInfoProvider.getUserLocationId(), roomId, companionList, List.of(companion.getCompanion().getUserId()), null, null);
            view.hideInviteSheet();
            return;
        }

        // Every other user type goes through a server invitation keyed by relation id, and the
        // reply is shown in an accept dialog.
        InviteVisitReqVO inviteReq = new InviteVisitReqVO();
        inviteReq.setRelationId(companion.getRelation().getRelationId());
        inviteReq.setUserLocationId(placeInfoProvider.getUserLocationId());
        this.model.inviteVisit(inviteReq, new DataCallback<InviteVisitRespVO>() {
            @Override
            public void onSuccess(InviteVisitRespVO data) {
                if (null != view) {
                    view.showInviteAcceptDialog(companion, data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (null != view) {
                    view.showToast(msg);
                }
            }
        });
    }

    @Override
    public void toggleFavor(CompanionRespVO companion) {
        if (null == companion || null == companion.getCompanion() || null == view) {
            return;
        }
        Long companionUserId = companion.getCompanion().getUserId();
        if (null == companionUserId) {
            return;
        }
        // A null favor flag counts as not favorited, so the toggle adds a favorite.
        if (null != companion.getIsFavor() && companion.getIsFavor()) {
            // 已收藏，取消收藏
            model.cancelFavor(companionUserId, new DataCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {
                    if (view != null) {
                        // The flag on the passed object is updated only after the server confirms,
                        // so a failed call leaves the row as it was.
                        companion.setIsFavor(false);
                        view.onFavorStatusChanged(companion, false);

                        // In favorites mode an unfavorited companion no longer belongs in the
                        // list, so its row is removed.
                        if (isMyFavorFilter) {
                            view.removeCompanionFromList(companion);
                        }
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    if (view != null) {
                        view.showToast(msg);
                    }
                }
            });
        } else {
            // 未收藏，添加收藏
            model.addFavor(companionUserId, new DataCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {
                    if (view != null) {
                        companion.setIsFavor(true);
                        view.onFavorStatusChanged(companion, true);
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    if (view != null) {
                        view.showToast(msg);
                    }
                }
            });
        }
    }

    @Override
    public boolean isCurrentFilterMyFavor() {
        return isMyFavorFilter;
    }

    @Override
    public void rekindleRelation(CompanionRespVO companion) {
        if (null == this.placeInfoProvider || null == companion || null == view || null == companion.getRelation()) {
            return;
        }
        // Only non-NORMAL companions can have a relation rekindled; for others a fixed message is
        // shown and no request is sent.
        if (UserTypeEnum.NORMAL.equals(companion.getCompanion().getUserType())) {
            if (null != view) {
                view.showToast("Only UGC is supported so far!");
            }
            return;
        }
        RelationRecoveryReqDTO relationRecoveryReqDTO = new RelationRecoveryReqDTO();
        relationRecoveryReqDTO.setRelationId(companion.getRelation().getRelationId());
        this.model.rekindleRelation(relationRecoveryReqDTO, new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                if (null != view) {
                    // The whole invite sheet is refreshed so the restored relation shows in it.
                    view.refreshInviteSheet();
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (null != view) {
                    view.showToast(msg);
                }
            }
        });
    }

    private void resetInvitePageNo() {
        this.invitePageNo = 1;
    }

    private void increaseInvitePageNo() {
        this.invitePageNo++;
    }

    /**
     * Maps a spinner label to a request mode by its position in R.array.place_invite_spinner:
     * index 0 sorts by companion name, 1 by experience, 2 filters to family, 3 switches to
     * favorites. Labels from index 4 on match nothing. Only the first matching index is applied,
     * since each branch returns.
     */
    private void assembleInviteParams(Context context, String option) {
        if (TextUtils.isEmpty(option)) {
            return;
        }
        String[] spinnerLabels = context.getResources().getStringArray(R.array.place_invite_spinner);
        for (int i = 0; i < spinnerLabels.length; i++) {
            if (option.equals(spinnerLabels[i])) {
                if (i == 0) {
                    RelationSortVO relationSortVO = new RelationSortVO();
                    relationSortVO.setSortCompanionName(true);
                    this.currentSort = relationSortVO;
                    return;
                } else if (i == 1) {
                    RelationSortVO relationSortVO = new RelationSortVO();
                    relationSortVO.setSortExperience(true);
                    this.currentSort = relationSortVO;
                    return;
                } else if (i == 2) {
                    RelationFilterVO relationFilterVO = new RelationFilterVO();
                    relationFilterVO.setFamily(true);
                    this.currentFilter = relationFilterVO;
                    return;
                } else if (i == 3) {
                    isMyFavorFilter = true;
                    return;
                }
            }
        }
    }

    /**
     * Removes, in place, every companion whose user id is already among the place's current
     * companions, and returns the same list object; with no provider or a null list it is returned
     * as is.
     */
    private List<CompanionRespVO> filterExistCompanions(List<CompanionRespVO> list) {
        if (null == placeInfoProvider || null == list) {
            return list;
        }

        // Walks from the end so a removal does not shift the indices still to be checked. Example:
        // with 3 items, removing index 2 leaves indices 1 and 0 where they were.
        for (int i = list.size() - 1; i >= 0; i--) {
            CompanionRespVO companionRespVO = list.get(i);
            List<UserCompanionVO> currentUserCompanions = placeInfoProvider.getCompanionList();
            for (UserCompanionVO userCompanion : currentUserCompanions) {
                if (companionRespVO.getCompanion().getUserId().equals(userCompanion.getUserId())) {
                    list.remove(i);
                    break;
                }
            }
        }
        return list;
    }

    @Override
    public void visitorGreet(Long companionUserId, Long notificationId, boolean dialogMsg, Long userInteractivityId) {
        if (null == placeInfoProvider) {
            return;
        }
        // Null for every place except a house, and the later steps branch on it.
        final HouseInfoProvider houseInfoProvider = placeInfoProvider instanceof HouseInfoProvider
                ? (HouseInfoProvider) placeInfoProvider : null;
        final Long userLocationId = placeInfoProvider.getUserLocationId();
        final Long locationId = placeInfoProvider.getLocationId();
        final LocationTypeEnum locationType = placeInfoProvider.getLocationType();
        // Places without rooms send room id 0.
        final Long roomId = houseInfoProvider == null ? 0L : houseInfoProvider.getRoomId().longValue();
        final Long houseId = houseInfoProvider == null ? null : houseInfoProvider.getHouseId();

        AcceptVisitReqVO reqVO = new AcceptVisitReqVO();
        // The request's house id field is filled with the place's user location id.
        reqVO.setHouseId(userLocationId);
        reqVO.setRoomId(roomId);
        reqVO.setCompanionUserId(companionUserId);
        reqVO.setNotificationId(notificationId);
        reqVO.setDialogMsg(dialogMsg);
        model.visitorGreet(reqVO, new DataCallback<UserCompanionVO>() {
            @Override
            public void onSuccess(UserCompanionVO userCompanionVO) {
                // The interactivity id is not part of the request; it is attached to the returned
                // companion before it is posted.
                userCompanionVO.setUserInteractivityId(userInteractivityId);
                if (null != houseInfoProvider) {
                    // The companion event is chosen by place: a house, then a user-customized
                    // venue, then a bar or coffee shop; other place types post no companion event
                    // but still get both homepage refreshes below.
                    HouseCompanionAddAndChatEventResolver.post(userCompanionVO, houseId, roomId);
                } else if (LocationTypeEnum.UserCustomize.equals(locationType)) {
                    VenuesCompanionAddAndChatEventResolver.post(userCompanionVO, locationId, userLocationId);
                } else if (LocationTypeEnum.Bar.equals(locationType) || LocationTypeEnum.CoffeeShop.equals(locationType)) {
                    BarCompanionAddAndChatEventResolver.post(userCompanionVO, userLocationId);
                }
                HomepageRefreshEventResolver.postRefresh("my_place");
                HomepageRefreshEventResolver.postRefresh("adventures_list_avatar", locationId);
            }

            @Override
            public void onError(int code, String msg) {
                if (view != null) {
                    // On failure the view's paused dialog queue is resumed so the next queued
                    // dialog can show.
                    view.resumeDialogTaskQueue();
                }
            }
        });
    }

    @Override
    public void visitorDecline(Long companionUserId, Long notificationId, boolean dialogMsg) {
        RejectVisitVO reqVO = new RejectVisitVO();
        // A house sends its selected room id; any other place sends room id 1.
        if (placeInfoProvider instanceof HouseInfoProvider) {
            reqVO.setRoomId(((HouseInfoProvider) placeInfoProvider).getRoomId());
        } else {
            reqVO.setRoomId(1L);
        }
        reqVO.setCompanionUserId(companionUserId);
        reqVO.setNotificationId(notificationId);
        reqVO.setDialogMsg(dialogMsg);
        // Sent with a null callback, so the result and any error are not handled here.
        model.visitorDecline(reqVO, null);
    }

    @Override
    public void addLocationToMyPlace(boolean showResultToast) {
        if (null == placeInfoProvider) {
            return;
        }
        final Long locationId = placeInfoProvider.getLocationId();
        if (null == locationId) {
            return;
        }

        if (null != view) {
            // The loading overlay is shown only with an attached view, but both callbacks hide it
            // regardless.
            GlobalLoadingHelper.showLoading(UIUtil.getActivity(view.getContext()));
        }
        UseLocationReqVO reqVO = new UseLocationReqVO();
        reqVO.setLocationId(locationId);
        reqVO.setCompanionUserIds(placeInfoProvider.getCompanionUserIds());
        model.addLocationToMyPlace(reqVO, new DataCallback<UseLocationResult>() {
            @Override
            public void onSuccess(UseLocationResult data) {
                GlobalLoadingHelper.hideLoading();
                // A null or false use status counts as failure even though the call itself
                // succeeded.
                if (data.getUseStatus() == null || !data.getUseStatus()) {
                    if (null != view) {
                        view.showToast("use status is error");
                    }
                    return;
                }
                if (null != view) {
                    // Hides the add-to-my-place entry once the place is added.
                    view.addMyPlaceVisibility(View.GONE);
                }

                // Sends both the catalog location id and the new user location id from the reply
                // with the refresh event.
                HomepageRefreshEventResolver.postRefresh("adventures_list_add", locationId, data.getUserLocationId());
                if (showResultToast && null != view) {
                    view.showToast(view.getContext().getString(R.string.add_success));
                }
            }

            @Override
            public void onError(int code, String msg) {
                GlobalLoadingHelper.hideLoading();
                if (null != view) {
                    view.showToast(msg);
                }
            }
        });
    }
}
