/*
 * Connects the venue screen to VenuesModel: it forwards loads to the model, turns results into
 * view calls, and skips view updates once detachView has cleared the view. attachView must run
 * first, since it stores the view and registers a VenuesCompanionsRefreshEventResolver built with
 * this presenter and the model; detachView unregisters it. loadBaseInfo must succeed before either
 * companion refresh, because both read the user location id and type from the model's cached entry
 * info. The presenter keeps its own state: an isLoading flag for venue detail loads and a
 * generation counter for map-cell refreshes.
 */
package ai.enjoy.business.ugc.venues;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.event.VenuesCompanionsRefreshEventResolver;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.location.UserEntryLocationRepoVO;
import ai.enjoy.net.api.location.UserEntryLocationReqVO;
import ai.enjoy.net.api.location.UserLocationInfoVO2;
import ai.enjoy.net.api.location.UserLocationOpeningDTO;
import ai.enjoy.utils.CommonUtil;
import ai.enjoy.utils.ThreadUtil;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;
import java.util.stream.Collectors;

public class VenuesPresenter implements VenuesContract.Presenter {
    /**
     * isRoomCompanionFull treats 5 or more cached companions as a full room.
     */
    private static final int MAX_ROOM_COMPANION_NUM = 5;

    private VenuesContract.View view;
    private VenuesModel model;
    /**
     * Set while a venue detail request is in flight; while it is true, loadVenues returns without
     * calling its callback.
     */
    private boolean isLoading = false;
    private VenuesCompanionsRefreshEventResolver companionsRefreshEventResolver;
    /**
     * Bumped by each refreshToMapCells call; a response applies only if its captured value still
     * equals this field.
     */
    private int companionRefreshToMapCellsGeneration = 0;

    public VenuesPresenter() {
        this.model = new VenuesModel();
    }

    public VenuesPresenter(VenuesModel model) {
        this.model = model;
    }

    @Override
    public void attachView(VenuesContract.View view) {
        this.view = view;
        this.companionsRefreshEventResolver = new VenuesCompanionsRefreshEventResolver(this, model);
        this.companionsRefreshEventResolver.register(VenuesCompanionsRefreshEventResolver.VenuesCompanionsRefreshEvent.class);

    }

    @Override
    public void detachView() {
        this.view = null;
        if (this.companionsRefreshEventResolver != null) {
            this.companionsRefreshEventResolver.unregister();
        }
    }

    @Override
    public VenuesModel getVenuesModel() {
        return this.model;
    }

    @Override
    public void loadBaseInfo(UserEntryLocationReqVO reqVO, DataCallback<UserEntryLocationRepoVO> callback) {
        this.model.loadLocationBaseInfo(reqVO, new DataCallback<UserEntryLocationRepoVO>() {
            @Override
            public void onSuccess(UserEntryLocationRepoVO body) {
                if (view != null) {
                    // body is non-null here because the model reports success only for non-null
                    // entry data.
                    view.setPlaceInfo(body.getUserLocationId());
                }
                if (callback != null) {
                    callback.onSuccess(body);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    @Override
    public void loadVenues(long locationId, DataCallback<UserLocationInfoVO2> callback) {
        // A second call while one is pending is dropped silently, so its callback never runs.
        if (this.isLoading) {
            return;
        }
        this.isLoading = true;

        this.model.loadVenues(locationId, new DataCallback<UserLocationInfoVO2>() {
            @Override
            public void onSuccess(UserLocationInfoVO2 body) {
                // Reset in both branches so that a failed load does not block later ones.
                isLoading = false;
                if (view != null) {
                    // The background image is fetched only when ResourceConfig finds a suitable
                    // resource. The caller's callback, however, runs only while a view is
                    // attached.
                    ResourceContentOptimizeDTO optimizeVO = ResourceConfig.getInstance().getSuitableResource(body.getResource());
                    if (optimizeVO != null) {
                        Glide.with(view.getContext())
                                .load(ResourceConfig.getInstance().getFullResourceUrl(optimizeVO.getFilePath()))
                                .into(new CustomTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        // The view is checked again because the image may arrive
                                        // after detachView.
                                        if (view != null) {
                                            view.processBgImage(view.getContext(), resource);
                                        }
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                    }
                                });
                    }
                    if (callback != null) {
                        callback.onSuccess(body);
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                isLoading = false;
                ThreadUtil.runOnMainThread(() -> {
                    if (view != null) {
                    }
                });
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }

        });
    }

    @Override
    public void loadOpening(long locationId, DataCallback<UserLocationOpeningDTO> callback) {
        this.model.loadOpening(locationId, callback);
    }

    @Override
    public void loadCompanions(long locationId, Long userId, String locationName, String placeId, DataCallback<List<UserCompanionVO>> callback) {
        this.model.loadCompanions(locationId, userId, locationName, placeId, callback);
    }

    @Override
    public boolean isRoomCompanionFull() {
        // Each getCachedCompanionList call makes a copy, so this takes two. With 5 cached entries
        // it returns true.
        return this.model.getCachedCompanionList() != null && this.model.getCachedCompanionList().size() >= MAX_ROOM_COMPANION_NUM;
    }

    /**
     * Re-fetches every cached companion and hands the result to the view; errors are ignored. User
     * ids are joined into a comma list, so ids 12 and 34 become 12,34, and a null id becomes the
     * text null. The model replaces its cache with the response, so companions missing from it
     * leave the cache.
     */
    public void refreshCompanions() {
        if (view == null) {
            return;
        }
        this.model.refreshCompanions(this.model.getCachedCompanionList().stream().map(vo -> vo.getUserId() + "").collect(Collectors.joining(",")), this.model.getCachedLocationParam().getUserLocationId(), this.model.getCachedLocationParam().getLocationType(), new DataCallback<List<UserCompanionVO>>() {
            @Override
            public void onSuccess(List<UserCompanionVO> body) {
                if (view != null) {
                    view.refreshExistMapCellInfo(body);
                }
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    public void refreshToMapCells(List<Long> companionIds) {
        if (view == null) {
            return;
        }

        // Only the latest request may update the map cells
        int currentGeneration = ++companionRefreshToMapCellsGeneration;
        // If call A takes generation 1 and call B then takes 2, A's late response compares 1 with
        // 2 and is discarded, while B's response is applied.
        this.model.refreshCompanions(CommonUtil.joinLongList(companionIds), this.model.getCachedLocationParam().getUserLocationId(), this.model.getCachedLocationParam().getLocationType(), new DataCallback<List<UserCompanionVO>>() {
            @Override
            public void onSuccess(List<UserCompanionVO> body) {
                // The view is touched only after posting to the main thread, where the generation
                // is also compared.
                ThreadUtil.runOnMainThread(() -> {
                    if (view != null && currentGeneration == companionRefreshToMapCellsGeneration) {
                        view.setCompanionMapCell(body);
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

}
