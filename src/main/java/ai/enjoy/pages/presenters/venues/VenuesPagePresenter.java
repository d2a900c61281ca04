/*
 * Coordinates loading and display for the venues page through the nested venues presenter that the
 * view exposes. loadVenuesInfo fetches base info first, then issues the opening, detail and
 * companion loads; their success callbacks ignore their argument and read the model's cached
 * values instead. The welcome content needs both the cached opening and the cached detail.
 * handleWelcomeContinue later reveals the operation area, rebuilds the map cells and runs the
 * tutorial step. The view field, set by attachView and cleared by detachView, is shared state that
 * every success callback rechecks, so responses arriving after detach are dropped.
 */
package ai.enjoy.pages.presenters.venues;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.ugc.venues.VenuesContract;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.location.ConnectedVenuesListVO;
import ai.enjoy.net.api.location.UserEntryLocationRepoVO;
import ai.enjoy.net.api.location.UserEntryLocationReqVO;
import ai.enjoy.net.api.location.UserLocationInfoVO2;
import ai.enjoy.net.api.location.UserLocationOpeningDTO;
import ai.enjoy.utils.ThreadUtil;

import android.widget.Toast;

import com.elvishew.xlog.XLog;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class VenuesPagePresenter implements VenuesPageContract.Presenter{
    private static final String TAG = "VenuesPagePresenter";
    /**
     * Null whenever no view is attached; each loading entry point and callback tests it before
     * use.
     */
    VenuesPageContract.View view;
    @Override
    public void handleWelcomeContinue() {
        // Steps that depend on the detail run only when it is cached, but map cells and the
        // tutorial step still run whenever the model exists.
        if (view != null && view.getVenuesPresenter() != null && view.getVenuesPresenter().getVenuesModel() != null) {
            UserLocationInfoVO2 venuesDetail = view.getVenuesPresenter().getVenuesModel().getCachedVenuesDetail();
            if (venuesDetail != null) {
                view.showOptAndFloat();
                view.updateOperationAreaInfo(venuesDetail);
                view.showTutorialCompleteDialog();
            }
            handleMapCell();

            handleTutorialAddMyPlace();
        }
    }

    @Override
    public void loadVenuesInfo(UserEntryLocationReqVO reqParam) {
        // Without a view, nested presenter or request, nothing is loaded and no callback fires.
        if (view == null || view.getVenuesPresenter() == null || reqParam == null) return;
        view.getVenuesPresenter().loadBaseInfo(reqParam, new DataCallback<UserEntryLocationRepoVO>() {
            @Override
            public void onSuccess(UserEntryLocationRepoVO repoVO) {
                if (view == null) {
                    XLog.tag(TAG).w("loadBaseInfo onSuccess: view is null, skip (likely detached)");
                    return;
                }
                // Copies the server's user location id into the caller's request object, which the
                // companion id list is later read from.
                reqParam.setUserLocationId(repoVO.getUserLocationId());
                // Opening info is keyed by locationId, while the detail and companion loads below
                // use userLocationId.
                view.getVenuesPresenter().loadOpening(repoVO.getLocationId(), new DataCallback<UserLocationOpeningDTO>() {
                    @Override
                    public void onSuccess(UserLocationOpeningDTO venuesOpeningDTO) {
                        if (view == null) {
                            XLog.tag(TAG).w("loadOpening onSuccess: view is null, skip handleWelcome");
                            return;
                        }
                        // handleWelcome shows the welcome only when both the opening and the
                        // detail are cached, so calling it from both callbacks lets whichever
                        // finishes with both present show it.
                        handleWelcome();
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        XLog.tag(TAG).w("loadOpening onError: errCode=%s, msg=%s", errCode, errMsg);
                    }
                });

                view.getVenuesPresenter().loadVenues(repoVO.getUserLocationId(), new DataCallback<UserLocationInfoVO2>() {
                    @Override
                    public void onSuccess(UserLocationInfoVO2 userLocationInfoVO) {
                        if (view == null) {
                            XLog.tag(TAG).w("loadVenues onSuccess: view is null, skip handleWelcome");
                            return;
                        }
                        handleWelcome();
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        XLog.tag(TAG).w("loadVenues onError: errCode=%s, msg=%s", errCode, errMsg);
                        // A failed detail load shows the server message and closes the page,
                        // whereas opening and companion failures only log.
                        if (view == null || view.getActivity() == null) return;
                        Toast.makeText(view.getActivity(), errMsg, Toast.LENGTH_SHORT).show();
                        view.getActivity().finish();
                    }
                });

                // Example: companion ids [12, 34] become "12,34"; an empty list gives an empty
                // string and a null list leaves null.
                String companionIds = null;
                if (reqParam.getCompanionUserIds() != null) {
                    companionIds = reqParam.getCompanionUserIds().stream().map(l -> "" + l).collect(Collectors.joining(","));
                }
                view.getVenuesPresenter().loadCompanions(repoVO.getUserLocationId(), null, null, companionIds, new DataCallback<List<UserCompanionVO>>() {
                    @Override
                    public void onSuccess(List<UserCompanionVO> userCompanionVOS) {
                        if (view == null) {
                            XLog.tag(TAG).w("loadCompanions onSuccess: view is null, skip handleMapCell");
                            return;
                        }
                        // Cells are built here only while the venues view is showing; otherwise
                        // they are left to handleWelcomeContinue, which also calls handleMapCell.
                        if (view.isVenuesShow()) {
                            handleMapCell();
                        } else {
                            XLog.tag(TAG).d("loadCompanions onSuccess: venues not showing, skip handleMapCell");
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        XLog.tag(TAG).w("loadCompanions onError: errCode=%s, msg=%s", errCode, errMsg);
                    }
                });
            }

            @Override
            public void onError(int errCode, String errMsg) {
                XLog.tag(TAG).w("loadBaseInfo onError: errCode=%s, msg=%s", errCode, errMsg);
                // The toast uses the application context, so it still shows when the view is gone;
                // the activity is finished only if a view is still attached.
                Toast.makeText(EnjoyApplication.getAppInstance(), EnjoyApplication.getAppInstance().getString(R.string.connection_issue), Toast.LENGTH_SHORT).show();
                if (view == null || view.getActivity() == null) return;
                view.getActivity().finish();
            }
        });
    }

    /**
     * Synchronized so that a rebuild from the companion callback and one from
     * handleWelcomeContinue cannot interleave their clear-and-add steps.
     */
    private synchronized void handleMapCell() {
        if (view == null || view.getVenuesPresenter() == null || view.getVenuesPresenter().getVenuesModel() == null) return;
        // Clearing first makes repeated calls replace the map cells instead of adding duplicates.
        view.removeAllViews();
        List<UserCompanionVO> userCompanionVOs = view.getVenuesPresenter().getVenuesModel().getCachedCompanionList();
        view.addVenuesMapCell(userCompanionVOs);
        
        // Chat starts 1000 ms after the cells are added, on the main thread; the view is tested
        // again at run time because it may be detached during that second.
        ThreadUtil.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.startChatConversation();
                }
            }
        }, 1000l);
        
        // Listing visitors needs the cached detail's user location id, so it is skipped until the
        // detail is loaded.
        if(view.getVenuesPresenter().getVenuesModel().getCachedVenuesDetail() != null){
            view.getPlaceOperationView().listVistor(view.getVenuesPresenter().getVenuesModel().getCachedVenuesDetail().getUserLocationId());
        }

    }

    /**
     * Reads both values from the model cache instead of from callback results, so it can be called
     * from either load callback.
     */
    private void handleWelcome() {
        if (view == null || view.getVenuesPresenter() == null || view.getVenuesPresenter().getVenuesModel() == null) return;

        UserLocationOpeningDTO venuesOpeningDTO = view.getVenuesPresenter().getVenuesModel().getCachedOpeningInfo();
        UserLocationInfoVO2 venuesDetail = view.getVenuesPresenter().getVenuesModel().getCachedVenuesDetail();

        if (venuesOpeningDTO != null && venuesDetail != null)
            view.showWelcomeContent(venuesDetail.getName(), venuesOpeningDTO.getOpening());
    }

    /**
     * Adds the venue to My Place only while the view reports tutorial mode and the place operation
     * view and its presenter exist.
     */
    private void handleTutorialAddMyPlace(){
        if(view != null && view.isInTutorial()){
            if(view.getPlaceOperationView() != null && view.getPlaceOperationView().getPresenter() != null){
                view.getPlaceOperationView().getPresenter().addLocationToMyPlace(false);
            }

        }
    }

    @Override
    public void attachView(VenuesPageContract.View view) {
        this.view = view;
        
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void loadRelatedLocations(long locationId, DataCallback<ConnectedVenuesListVO> callback) {
        // If the view, nested presenter or model is missing, the request is dropped and the
        // callback is never invoked.
        Optional.ofNullable(view)
                .map(VenuesPageContract.View::getVenuesPresenter)
                .map(VenuesContract.Presenter::getVenuesModel)
                .ifPresent(model -> model.loadRelatedLocations(locationId, callback));
    }

    @Override
    public void unlinkSubLocation(long locationId, DataCallback<Boolean> callback) {
        // Uses the same null chain as loadRelatedLocations: with any link missing, nothing is
        // unlinked and the callback never fires.
        Optional.ofNullable(view)
                .map(VenuesPageContract.View::getVenuesPresenter)
                .map(VenuesContract.Presenter::getVenuesModel)
                .ifPresent(model -> model.unlinkSubLocation(locationId, callback));
    }
}
