/*
 * Loads a house through the view's house presenter. On success it lays the page out for either the
 * owner or a visitor, fills the matching float card and switches into the entry room. It then
 * loads companions and starts either the adopt guide or the tutorial-complete dialog. On failure
 * it shows a connection toast and closes the page. The attached view is the only state, and each
 * callback re-checks it for null because detachView may run before the asynchronous results
 * arrive.
 */
package ai.enjoy.pages.presenters.homeplace;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.guide.GuideManager;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.net.api.common.GenderEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.location.HouseDetailVO;
import ai.enjoy.net.api.location.UserEntryLocationReqVO;

import android.widget.Toast;

import com.elvishew.xlog.XLog;

import java.util.List;

/**
 * HomePlacePage 的 Presenter：加载房屋信息，更新浮卡，并处理进房与引导流程。
 */
public class HomePlacePagePresenter implements HomePlacePageContract.Presenter {

    private static final String TAG = "HomePlacePagePresenter";

    /**
     * Set by attachView and cleared by detachView; null means there is no page left to update.
     */
    private HomePlacePageContract.View view;

    @Override
    public void attachView(HomePlacePageContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void loadHomeInfo(UserEntryLocationReqVO req,
                             PlaceInfoProvider placeInfoProvider,
            List<Long> entryParticipantUserIds) {
        // Without an attached view there is no house presenter to load through, so the request is
        // dropped silently.
        if (view == null) return;

        view.getHousePresenter().loadHouseInfo(req, placeInfoProvider,
                new DataCallback<HouseDetailVO>() {
            @Override
            public void onSuccess(HouseDetailVO houseDetailVO) {
                // Boolean.TRUE.equals treats a null owner flag as a visitor instead of failing on
                // unboxing.
                if (Boolean.TRUE.equals(houseDetailVO.getOwner())) {
                    if (view != null) {
                        view.adjustOwnerLayout(true);
                        view.updateMyHomeFloatCard(
                                houseDetailVO.getOwnerName(),
                                houseDetailVO.getName(),
                                houseDetailVO.getVisits() != null ? houseDetailVO.getVisits().intValue() : 0);
                    }
                } else {
                    // This is the viewer's own stand-completed flag, not the owner's. It is false
                    // when no user info is loaded or the flag is unset.
                    boolean canSitDog = LoginManager.getInstance().getUserInfo() != null
                            && LoginManager.getInstance().getUserInfo().getStandCompleted() != null
                            && LoginManager.getInstance().getUserInfo().getStandCompleted();
                    // Speaking is allowed when the owner's info is missing or the owner's gender
                    // is FEMALE; any other gender gives false.
                    boolean allowSpeak = houseDetailVO.getOwnerUserInfo() == null
                            || GenderEnum.FEMALE.equals(houseDetailVO.getOwnerUserInfo().getGender());

                    if (view != null) {
                        view.adjustOwnerLayout(false);
                        view.updateOtherHomeFloatCard(
                                houseDetailVO.getOwnerUserInfo() == null ? "" :
                                        houseDetailVO.getOwnerUserInfo().getAvatar(),
                                houseDetailVO.getOwnerName(),
                                houseDetailVO.getOwnerUserInfo() == null ? null :
                                        houseDetailVO.getOwnerUserInfo().getUserId(),
                                houseDetailVO.getVisits() == null ? 0 : houseDetailVO.getVisits().intValue(),
                                houseDetailVO.getCanMeetOwner(),
                                canSitDog,
                                allowSpeak,
                                houseDetailVO.getOwnerUserInfo() == null ? null :
                                        houseDetailVO.getOwnerUserInfo().getUserType(),
                                houseDetailVO.getOwnerMembershipLevel()
                        );
                    }
                }

                if (view != null) {
                    // Runs for owners and visitors alike, after the float card has been filled.
                    view.switchEntryRoom();
                }

                // The companion load and the guide steps both depend on the cached location id, so
                // without it both are skipped.
                if (view != null && view.getHousePresenter() != null
                        && view.getHousePresenter().getHouseModel() != null
                        && view.getHousePresenter().getHouseModel().getCachedLocationParam() != null
                ) {
                    // 加载同伴数据，成功后刷新访客列表
                    view.getHousePresenter().loadCompanions(req,
                            view.getHousePresenter().getHouseModel().getCachedLocationParam().getUserLocationId(),
                            houseDetailVO, entryParticipantUserIds,
                            new DataCallback<List<UserCompanionVO>>() {
                                @Override
                                public void onSuccess(List<UserCompanionVO> data) {
                                    if (view != null && view.getPlaceOperationView() != null) {
                                        // Once companions arrive, the visitor list is reloaded for
                                        // the same cached location id; the companion list itself
                                        // is not used here.
                                        view.getPlaceOperationView().listVistor(
                                                view.getHousePresenter().getHouseModel()
                                                        .getCachedLocationParam().getUserLocationId());
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    // 忽略错误
                                }
                            });

                    // 根据引导状态触发领养引导或教程完成弹窗
                    if (GuideManager.getInstance().isFinished()) {
                        // With the guide finished, the adopt flow starts only for the owner of a
                        // house with no pets (null or empty) that has not adopted a stray dog
                        // (flag null or false).
                        boolean isInHome = houseDetailVO.getOwner() != null && houseDetailVO.getOwner();
                        if (isInHome && (houseDetailVO.getPets() == null
                                || houseDetailVO.getPets().isEmpty())) {
                            if (houseDetailVO.getAdoptStrayDog() == null
                                    || !houseDetailVO.getAdoptStrayDog()) {
                                view.getPlaceOperationView().startGuideAdoptFlow(null);
                            }
                        }
                    } else {
                        boolean isInHome = houseDetailVO.getOwner() != null
                                && houseDetailVO.getOwner();
                        if (isInHome) {
                            // The dialog is posted 500 ms later on the place operation view. The
                            // runnable checks the view again because the page may have been
                            // detached by then.
                            view.getPlaceOperationView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (view != null) {
                                        view.showTutorialCompleteDialog();
                                    }
                                }
                            }, 500);
                        } else {
                            XLog.tag(TAG).d("loadHomeInfo: guide not finished, but goto other people's home");
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                XLog.tag(TAG).e("loadHomeInfo: errorMessage=%s", errorMessage);
                Toast.makeText(EnjoyApplication.getAppInstance(),
                        EnjoyApplication.getAppInstance().getString(R.string.connection_issue),
                        Toast.LENGTH_SHORT).show();
                // 失败时关闭页面
                if (view != null) {
                    view.finish();
                }
            }
        });
    }
}
