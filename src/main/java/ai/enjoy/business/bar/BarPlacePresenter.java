/*
 * Mediates between a bar place view and a BarPlaceModel: it forwards entry, companion-load and
 * refresh requests to the model and, on success, pushes the results into the view before handing
 * them to any caller callback. attachView must run first, since it stores the view and registers
 * two event resolvers that are given this presenter and the shared model; detachView clears the
 * view and unregisters them. Every model callback checks the view for null, so a reply arriving
 * after detachView skips the view and, where one is given, still reaches the caller's callback.
 */
package ai.enjoy.business.bar;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.event.BarCompanionsMoreRefreshEventResolver;
import ai.enjoy.business.event.BarCompanionsRefreshEventResolver;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.location.RefreshCompanionReqVO;
import ai.enjoy.net.api.location.UserEntryLocationRepoVO;
import ai.enjoy.net.api.location.UserEntryLocationReqVO;

import java.util.List;
import java.util.stream.Collectors;

/**
 * 场所-公共-吧
 **/
public class BarPlacePresenter implements BarPlaceContract.Presenter{

    /**
     * Room capacity; BarPlaceView evicts a cell once this many are shown, matching the eight
     * entries of its CellPositions.
     */
    public static final int MAX_ROOM_COMPANION_NUM = 8;

    private BarPlaceContract.View view;

    /**
     * Created with the presenter, so the same model instance stays in place across detachView and
     * a later attachView.
     */
    private BarPlaceModel model = new BarPlaceModel();

    private BarCompanionsRefreshEventResolver companionsRefreshEventResolver;

    private BarCompanionsMoreRefreshEventResolver companionsMoreRefreshEventResolver;

    private PlaceTypeEnum placeType;

    public BarPlacePresenter() {
    }

    @Override
    public void attachView(BarPlaceContract.View view) {
        this.view = view;

        // Both resolvers get this presenter and the shared model, so the events they handle act on
        // the same cached state the presenter reads.
        companionsRefreshEventResolver = new BarCompanionsRefreshEventResolver(this, model);
        companionsRefreshEventResolver.register(BarCompanionsRefreshEventResolver.BarCompanionsRefreshEvent.class);

        companionsMoreRefreshEventResolver = new BarCompanionsMoreRefreshEventResolver(this, model);
        companionsMoreRefreshEventResolver.register(BarCompanionsMoreRefreshEventResolver.BarCompanionsMoreRefreshEvent.class);


    }
    @Override
    public void detachView() {
        // Cleared before unregistering so any callback still in flight skips view updates from
        // here on.
        view = null;
        if(companionsRefreshEventResolver != null){
            companionsRefreshEventResolver.unregister();
        }
        if(companionsMoreRefreshEventResolver != null){
            companionsMoreRefreshEventResolver.unregister();
        }
    }

    @Override
    public void setPlaceType(PlaceTypeEnum placeType) {
        this.placeType = placeType;
        // The type is stored even without a view, and refreshBackgroundImage can apply it later.
        if(view != null){
            view.updateBg(placeType);
        }
    }

    @Override
    public PlaceTypeEnum getPlaceType() {
        return placeType;
    }

    @Override
    public void barEntry(UserEntryLocationReqVO request, DataCallback<UserEntryLocationRepoVO> callback) {
        model.entry(request, new DataCallback<UserEntryLocationRepoVO>() {
            @Override
            public void onSuccess(UserEntryLocationRepoVO userEntryLocationRepoVO) {
                if(view != null){
                    // The view receives only the location id, while the caller still gets the
                    // whole reply.
                    view.setPlaceInfo(userEntryLocationRepoVO.getUserLocationId());
                }
                if(callback != null){
                    callback.onSuccess(userEntryLocationRepoVO);
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                if(callback != null){
                    callback.onError(code, errorMsg);
                }
            }
        });
    }

    @Override
    public void loadCompanions(long userId, Long userLocationId, String locationType, String companionIds, DataCallback<List<UserCompanionVO>> callback) {
        model.loadCompanions(userId, userLocationId, locationType, companionIds, new DataCallback<List<UserCompanionVO>>() {
            @Override
            public void onSuccess(List<UserCompanionVO> list) {
                if(view != null){
                    // A load replaces rather than merges: every current companion cell is removed
                    // before the new list is laid out.
                    view.removeAllViews();
                    view.addBarMapCell(list);
                }
                if(callback != null){
                    callback.onSuccess(list);
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                if(callback != null){
                    callback.onError(code, errorMsg);
                }
            }
        });
    }

    /**
     * 调用厅内刷新接口获取信息，用于给位置上的用户展示状态信息
     */
    public void refreshCompanions() {
        // With no view there is nowhere to show the result, so no request is sent.
        if (view == null) {
            return;
        }
        // Cached companions are sent as comma-joined user ids, e.g. users 11 and 42 give "11,42",
        // with the cached location id and type; the reply updates the existing cells in place, and
        // a failure leaves them unchanged.
        model.refreshCompanions(model.getCachedCompanionList().stream().map(companion -> companion.getUserId() + "").collect(Collectors.joining(",")), model.getCachedLocationParam().getUserLocationId(), model.getCachedLocationParam().getLocationType(), new DataCallback<List<UserCompanionVO>>() {
            @Override
            public void onSuccess(List<UserCompanionVO> list) {
                if (view != null) {
                    view.refreshExistMapCellInfo(list);
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
            }
        });
    }

    /**
     * The loading dialog shown here is hidden on both success and error.
     */
    public void refreshMoreCompanions(Long userLocationId, Boolean forward) {
        if(view != null){
            view.showLoading();
        }
        RefreshCompanionReqVO refreshCompanionReqVO = new RefreshCompanionReqVO();
        refreshCompanionReqVO.setUserLocationId(userLocationId);
        // forward true sends a delta of 1, false sends -1, and null leaves deltaStand unset.
        if (forward != null) {
            refreshCompanionReqVO.setDeltaStand(forward ? 1 : -1);
        }

        model.refreshMoreCompanions(refreshCompanionReqVO,
                new DataCallback<List<UserCompanionVO>>() {
                    @Override
                    public void onSuccess(List<UserCompanionVO> companionVOS) {
                        if (view != null) {
                            view.hideLoading();
                            // On success the returned set replaces all current cells.
                            view.cleanAndAddMapCellInfo(companionVOS);
                        }
                    }

                    @Override
                    public void onError(int code, String errorMsg) {
                        if(view != null){
                            view.hideLoading();
                        }
                    }
                });
    }

    @Override
    public void refreshBackgroundImage() {
        // Re-applies the stored placeType, which is null if setPlaceType has not run.
        if(view != null){
            view.updateBg(placeType);
        }
    }

    @Override
    public BarPlaceModel getBarPlaceModel() {
        return this.model;
    }
}
