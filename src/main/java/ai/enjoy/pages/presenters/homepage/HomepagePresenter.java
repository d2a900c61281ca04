/*
 * Drives the home screen: each section method asks HomepageModel for data, pushes the result into
 * the attached view, reports to the tutorial presenter where one exists, and then forwards it to
 * an optional external callback. refreshAll starts four section loads at once and counts them
 * through a TaskCoordinator built in attachView, so the pull-to-refresh animation stops only when
 * the coordinator reports the whole round. Section loads then chain a second request for avatars,
 * keyed by an id string assembled from the section data. Adventure paging keeps the last filter
 * and tag groups in fields, so later pages and refreshes reuse the same query. Action methods show
 * a global loading overlay, call a model, hide it, and open a place screen, dialog or toast.
 */
package ai.enjoy.pages.presenters.homepage;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.allprogress.AIGenProgressManager;
import ai.enjoy.business.applovin.AppLovinADManager;
import ai.enjoy.business.event.FloatBarRefreshEventResolver;
import ai.enjoy.business.guide.GuideManager;
import ai.enjoy.business.home.homepage.vo.CharacterCardItemData;
import ai.enjoy.business.home.homepage.vo.FilterOption;
import ai.enjoy.business.home.homepage.vo.HomeCardItemData;
import ai.enjoy.business.home.homepage.vo.MeMyCrewSectionData;
import ai.enjoy.business.home.homepage.vo.MyPlaceSectionData;
import ai.enjoy.business.home.homepage.vo.PlaceAvatarsAndUserIds;
import ai.enjoy.business.home.homepage.vo.PlaceCardItemData;
import ai.enjoy.business.home.homepage.vo.TopHeroCardItemData;
import ai.enjoy.business.home.homepage.widgets.relationtree.RelationTreeView;
import ai.enjoy.business.ugc.place.PlaceOperationModel;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.api.homepage.HomeInfoEditDTO;
import ai.enjoy.net.api.homepage.ListAdventuresReqVO;
import ai.enjoy.net.api.location.CompanionInPositionVO;
import ai.enjoy.net.api.location.HouseDetailVO2;
import ai.enjoy.net.api.location.MapAdventureAvatarVO;
import ai.enjoy.net.api.location.MapPlaceAvatarVO;
import ai.enjoy.net.api.location.RoomItemVO;
import ai.enjoy.net.api.location.UseLocationReqVO;
import ai.enjoy.net.api.location.UseLocationResult;
import ai.enjoy.net.api.login.UserInfoVO;
import ai.enjoy.net.api.user.RandomLocationDTO;
import ai.enjoy.net.api.user.UserBasicInfoVO;
import ai.enjoy.utils.ThreadUtil;
import ai.enjoy.utils.taskcoordinator.TaskCoordinator;
import ai.enjoy.utils.taskcoordinator.TaskResult;

import android.app.Activity;
import android.text.TextUtils;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The view is held only between attachView and detachView, so every asynchronous callback checks
 * it for null; a response arriving after detach then updates nothing on screen.
 */
public class HomepagePresenter implements HomepageContract.Presenter {

    /**
     * These keys are compared with the filter type passed to listAdventures and with the saved
     * spinner key; any other value, null included, leaves the request's filter type unset.
     */
    public static final String FILTER_TYPE_SUGGESTED = "Suggested";
    public static final String FILTER_TYPE_LATEST = "Latest";

    private static final String TAG = "HomepagePresenter";
    /**
     * Besides the requests, the model holds the adventures paging cursor that listAdventures
     * resets and isCursorNoMore reads.
     */
    private HomepageModel model = new HomepageModel();
    private PlaceOperationModel placeOperationModel = new PlaceOperationModel();
    private HomepageContract.View view;
    /**
     * Set only by listAdventures and stays null until then; moreAdventures and
     * refreshAdventuresList read it so a later page or refresh repeats the same query.
     */
    private String currentFilterType;
    private List<String> currentTagGroups;

    /**
     * Created in attachView, so refreshAll relies on attachView having run first.
     */
    private TaskCoordinator taskCoordinator;

    @Override
    public void attachView(HomepageContract.View view) {
        this.view = view;
        // 创建任务协调器，用于协调并发任务
        taskCoordinator = new TaskCoordinator(4, new TaskCoordinator.CoordinatorCallback() {
            @Override
            public void onAllTasksCompleted(List<TaskResult> results) {
                // 只 finish 刷新动画，不触发数据加载（数据已由各自的并发请求 update 过了）
                if (view != null) {
                    // Each section has already been drawn by its own list method before that
                    // method's external callback reports to the coordinator, so here only the
                    // refresh animation is stopped.
                    view.finishRefreshing();
                }
            }

            @Override
            public void onTaskFailed(String taskId, Throwable error) {
                // Only the task id is logged; refreshAll passes null as the error for every
                // failure.
                XLog.tag(TAG).e("refreshAll failed, taskId=%s", taskId);
            }
        });

        // 延迟 500ms 后请求 Google UMP 授权流程
        ThreadUtil.postToMainThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    XLog.tag(TAG).d("startGoogleUMP: schedule from homepage, activity=%s",
                            activity.getClass().getSimpleName());
                    AppLovinADManager.getInstance().startGoogleUMP(activity);
                } else {
                    XLog.tag(TAG).w("startGoogleUMP: skip, activity=%s",
                            activity == null ? "null" : activity.getClass().getSimpleName());
                }
            }
        }, 500);
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void listFeaturedInMap(DataCallback<List<TopHeroCardItemData>> externalCallback) {
        // Order on success: draw the section, mark the tutorial step, hand the data to the caller,
        // then ask for avatars. A failure toasts, fails the same tutorial step and is passed on to
        // the caller.
        model.listFeaturedInMap(new DataCallback<List<TopHeroCardItemData>>() {
            @Override
            public void onSuccess(List<TopHeroCardItemData> data) {
                if (view != null) {
                    view.updateTopHeroSection(data);
                    if (view.getTutorialPresenter() != null) {
                        // The task name string matches the one used on failure and the task id
                        // used in refreshAll.
                        view.getTutorialPresenter().completeHomepageTask("listFeaturedInMap");
                    }
                }
                if (externalCallback != null) {
                    externalCallback.onSuccess(data);
                }
                // 获取头像
                listTopHeroAvatars(TopHeroCardItemData.assembleLocationIds(data));
            }

            @Override
            public void onError(int code, String message) {
                if (view != null) {
                    view.showToast(message);
                    if (view.getTutorialPresenter() != null) {
                        view.getTutorialPresenter().failHomepageTask("listFeaturedInMap");
                    }
                }
                if (externalCallback != null) {
                    externalCallback.onError(code, message);
                }
            }
        });
    }

    @Override
    public void listMyPlace(DataCallback<MyPlaceSectionData> externalCallback) {
        model.listMyPlace(new DataCallback<MyPlaceSectionData>() {
            @Override
            public void onSuccess(MyPlaceSectionData data) {
                if (view != null) {
                    view.updateMyPlaceSection(data);
                    // All cache writes sit inside the view check, so a response that arrives after
                    // detach leaves the bar and main house cache unchanged.
                    if (data.getBarData() != null) {
                        BusinessDataCacheManager.getInstance().setBarLocationId(data.getBarData().getLocationId());
                        BusinessDataCacheManager.getInstance().setBarUserLocationId(data.getBarData().getUserLocationId());
                        BusinessDataCacheManager.getInstance().setBarLocationType(PlaceTypeEnum.toServerType(data.getBarData().getPlaceType()));
                    }
                    if (data.getMyHomeDataList() != null) {
                        // Every home marked as main overwrites the cached main house id, so if
                        // several are marked, the last one in the list wins; null entries are
                        // skipped.
                        for (HomeCardItemData homeData : data.getMyHomeDataList()) {
                            if (homeData != null && homeData.isMainHome()) {
                                BusinessDataCacheManager.getInstance().setMainHouseId(homeData.getUserLocationId());
                            }
                        }
                    }
                    if (view.getTutorialPresenter() != null) {
                        view.getTutorialPresenter().completeHomepageTask("listMyPlace");
                    }
                }
                if (externalCallback != null) {
                    externalCallback.onSuccess(data);
                }
                // Avatars for my places are requested only once the guide is finished, and this
                // check is independent of whether the view is still attached.
                if (GuideManager.getInstance().isFinished()) {
                    // 获取头像
                    listMyPlaceAvatars(data.assembleUserLocationIds());
                }
            }

            @Override
            public void onError(int code, String message) {
                if (view != null) {
                    view.showToast(message);
                    if (view.getTutorialPresenter() != null) {
                        view.getTutorialPresenter().failHomepageTask("listMyPlace");
                    }
                }
                if (externalCallback != null) {
                    externalCallback.onError(code, message);
                }
            }
        });
    }

    @Override
    public void listMeAndMyCrew(DataCallback<MeMyCrewSectionData> externalCallback) {
        model.listMeAndMyCrew(new DataCallback<MeMyCrewSectionData>() {
            @Override
            public void onSuccess(MeMyCrewSectionData data) {
                if (view != null) {
                    // No tutorial step is tied to this section, unlike the featured and my place
                    // sections.
                    view.updateMeMyCrewSection(data);
                }
                if (externalCallback != null) {
                    externalCallback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (view != null) {
                    view.showToast(message);
                }
                if (externalCallback != null) {
                    externalCallback.onError(code, message);
                }
            }
        });
    }

    @Override
    public void listAdventures(String filterType, List<String> tagGroups, DataCallback<List<PlaceCardItemData>> externalCallback) {
        if (view != null) {
            // The skeleton covers the list until the success callback replaces it with
            // refreshAdventures.
            view.showAdventuresLoadingSkeleton();
        }
        // Stored before the request, so a moreAdventures call made while it is still running
        // already pages with the new filter.
        this.currentFilterType = filterType;
        this.currentTagGroups = tagGroups;
        // Resetting the cursor makes this request fetch the first page; moreAdventures does not
        // reset it and so continues from here.
        model.resetCursor();
        ListAdventuresReqVO reqVO = new ListAdventuresReqVO();
        // Example: "Latest" becomes ALL_LATEST, "Suggested" becomes SUGGESTED, and a null or
        // unknown key sends no filter type at all.
        if (FILTER_TYPE_SUGGESTED.equals(filterType)) {
            reqVO.setFilterType(ListAdventuresReqVO.ListFilterEnum.SUGGESTED);
        } else if (FILTER_TYPE_LATEST.equals(filterType)) {
            reqVO.setFilterType(ListAdventuresReqVO.ListFilterEnum.ALL_LATEST);
        }
        reqVO.setTagGroups(tagGroups);
        model.listAdventures(reqVO, new DataCallback<List<PlaceCardItemData>>() {
            @Override
            public void onSuccess(List<PlaceCardItemData> data) {
                if (view != null) {
                    // The first page replaces the list, and load-more is reset and finished so
                    // paging can start again below it.
                    view.refreshAdventures(data);
                    view.resetLoadMore();
                    view.finishLoadMore();
                    // The end marker shows when the page is null or empty, or when the model's
                    // cursor says nothing is left, e.g. a single short first page.
                    if (data == null || data.isEmpty() || model.isCursorNoMore()) {
                        view.showNoMoreData();
                    }
                }
                if (externalCallback != null) {
                    externalCallback.onSuccess(data);
                }
                // 获取头像
                listAdventureAvatars(PlaceCardItemData.assembleLocationIds(data), false);
            }

            @Override
            public void onError(int code, String message) {
                if (view != null) {
                    view.showToast(message);
                    // A failed first page also puts the footer into its load-more failed state.
                    view.showLoadMoreFailed();
                }
                if (externalCallback != null) {
                    externalCallback.onError(code, message);
                }
            }
        });
    }

    @Override
    public void moreAdventures() {
        ListAdventuresReqVO reqVO = new ListAdventuresReqVO();
        if (FILTER_TYPE_SUGGESTED.equals(currentFilterType)) {
            reqVO.setFilterType(ListAdventuresReqVO.ListFilterEnum.SUGGESTED);
        } else if (FILTER_TYPE_LATEST.equals(currentFilterType)) {
            reqVO.setFilterType(ListAdventuresReqVO.ListFilterEnum.ALL_LATEST);
        }
        reqVO.setTagGroups(currentTagGroups);
        model.listAdventures(reqVO, new DataCallback<List<PlaceCardItemData>>() {
            @Override
            public void onSuccess(List<PlaceCardItemData> data) {
                if (view != null) {
                    view.finishLoadMore();
                    // New items are appended, not replaced, and the same end condition as the
                    // first page decides whether the no-more marker shows.
                    view.addAdventures(data);
                    if (data == null || data.isEmpty() || model.isCursorNoMore()) {
                        view.showNoMoreData();
                    }
                }
                // 获取头像
                listAdventureAvatars(PlaceCardItemData.assembleLocationIds(data), false);
            }

            @Override
            public void onError(int code, String message) {
                // A failed page is not reported anywhere else, since this method takes no external
                // callback.
                if (view != null) {
                    view.showLoadMoreFailed();
                    view.showToast(message);
                }
            }
        });
    }

    @Override
    public void refreshAdventuresList(DataCallback<List<PlaceCardItemData>> externalCallback) {
        // Goes through listAdventures, so a refresh also shows the skeleton and resets the cursor.
        listAdventures(this.currentFilterType, this.currentTagGroups, externalCallback);
    }

    @Override
    public void listRestoreFilteredAdventures(DataCallback<List<PlaceCardItemData>> externalCallback) {
        // Both options stay null when no view is attached, so the request falls back to the
        // Suggested filter with no tag groups.
        FilterOption spinnerOption = null;
        FilterOption tagOption = null;
        if (view != null) {
            spinnerOption = view.restoreSpinnerOption();
            tagOption = view.restoreTagOption();
            // The restored options are pushed back into the view only when a spinner option was
            // saved; a tag option on its own still filters the request.
            if (spinnerOption != null) {
                view.setFilterOptions(spinnerOption, tagOption);
            }
        }
        List<String> tagGroups = null;
        if (tagOption != null) {
            // tagOption is assigned more than once and so cannot be captured by the anonymous list
            // below; this copy is effectively final and can be.
            FilterOption savedTagOption = tagOption;
            // Produces a one-element list holding the tag key. Example: no spinner option and a
            // tag keyed "x" lead to listAdventures("Suggested", ["x"]).
            tagGroups = new ArrayList<String>() {{
                add(savedTagOption.getFilterKey());
            }};
        }
        listAdventures(spinnerOption == null ? FILTER_TYPE_SUGGESTED : spinnerOption.getFilterKey(), tagGroups, externalCallback);
    }

    /**
     * Uses the same model call as listAdventureAvatars but sends the result to the top hero
     * section; errors are ignored.
     */
    private void listTopHeroAvatars(String locationIds) {
        if (TextUtils.isEmpty(locationIds)) {
            return;
        }
        model.listAdventureAvatars(locationIds, new DataCallback<List<MapAdventureAvatarVO>>() {
            @Override
            public void onSuccess(List<MapAdventureAvatarVO> data) {
                if (view != null) {
                    List<PlaceAvatarsAndUserIds> list = new ArrayList<>();
                    for (MapAdventureAvatarVO vo : data) {
                        // Server items that fromServerData turns into null are dropped rather than
                        // passed to the view.
                        PlaceAvatarsAndUserIds adventureAvatar = PlaceAvatarsAndUserIds.fromServerData(vo);
                        if (adventureAvatar != null) {
                            list.add(adventureAvatar);
                        }
                    }
                    view.updateTopHeroAvatars(list);
                }
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    @Override
    public void listMyPlaceAvatars(String userLocationIds) {
        if (TextUtils.isEmpty(userLocationIds)) {
            return;
        }
        model.listMyPlaceAvatars(userLocationIds, new DataCallback<List<MapPlaceAvatarVO>>() {
            @Override
            public void onSuccess(List<MapPlaceAvatarVO> data) {
                if (view != null) {
                    List<PlaceAvatarsAndUserIds> list = new ArrayList<>();
                    for (MapPlaceAvatarVO vo : data) {
                        PlaceAvatarsAndUserIds myPlaceAvatar = PlaceAvatarsAndUserIds.fromServerData(vo);
                        if (myPlaceAvatar != null) {
                            list.add(myPlaceAvatar);
                        }
                    }
                    view.updateMyPlaceAvatars(list);
                }
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    @Override
    public void listAdventureAvatars(String locationIds, boolean isForce) {
        if (TextUtils.isEmpty(locationIds)) {
            return;
        }
        model.listAdventureAvatars(locationIds, new DataCallback<List<MapAdventureAvatarVO>>() {
            @Override
            public void onSuccess(List<MapAdventureAvatarVO> data) {
                if (view != null) {
                    List<PlaceAvatarsAndUserIds> list = new ArrayList<>();
                    for (MapAdventureAvatarVO vo : data) {
                        PlaceAvatarsAndUserIds adventureAvatar = PlaceAvatarsAndUserIds.fromServerData(vo);
                        if (adventureAvatar != null) {
                            list.add(adventureAvatar);
                        }
                    }
                    view.updateAdventureAvatars(list, isForce);
                }
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    @Override
    public void refreshAll() {
        // 重置任务协调器
        taskCoordinator.reset();
        // Each wrapper only reports to the coordinator, because the list methods themselves
        // already update the view before calling their external callback.
        DataCallback<List<TopHeroCardItemData>> topHeroCallback = new DataCallback<List<TopHeroCardItemData>>() {
            @Override
            public void onSuccess(List<TopHeroCardItemData> data) {
                taskCoordinator.completeTask("listFeaturedInMap");
            }

            @Override
            public void onError(int code, String message) {
                taskCoordinator.failTask("listFeaturedInMap", null);
            }
        };
        DataCallback<MyPlaceSectionData> myPlaceCallback = new DataCallback<MyPlaceSectionData>() {
            @Override
            public void onSuccess(MyPlaceSectionData data) {
                taskCoordinator.completeTask("listMyPlace");
            }

            @Override
            public void onError(int code, String message) {
                taskCoordinator.failTask("listMyPlace", null);
            }
        };
        DataCallback<MeMyCrewSectionData> meAndCrewCallback = new DataCallback<MeMyCrewSectionData>() {
            @Override
            public void onSuccess(MeMyCrewSectionData data) {
                taskCoordinator.completeTask("listMeAndMyCrew");
            }

            @Override
            public void onError(int code, String message) {
                taskCoordinator.failTask("listMeAndMyCrew", null);
            }
        };
        DataCallback<List<PlaceCardItemData>> adventuresCallback = new DataCallback<List<PlaceCardItemData>>() {
            @Override
            public void onSuccess(List<PlaceCardItemData> data) {
                taskCoordinator.completeTask("listAdventures");
            }

            @Override
            public void onError(int code, String message) {
                taskCoordinator.failTask("listAdventures", null);
            }
        };
        // 启动并发任务
        listFeaturedInMap(topHeroCallback);
        listMyPlace(myPlaceCallback);
        listMeAndMyCrew(meAndCrewCallback);
        // The adventures load goes through refreshAdventuresList, so it reuses the current filter
        // and tag groups rather than restoring them from the view.
        refreshAdventuresList(adventuresCallback);
        // 刷新 AI 进度
        AIGenProgressManager.getInstance().beginTimer();
        // 启动请求 userInfo 数据
        BusinessDataCacheManager.getInstance().refreshUserInfo(new DataCallback<UserInfoVO>() {
            @Override
            public void onSuccess(UserInfoVO data) {
                // 刷新悬浮栏
                FloatBarRefreshEventResolver.postRefresh();
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    @Override
    public void addLocationToMyPlace(Long locationId, List<Long> companionUserIds, List<Long> chatCompanionUserIds) {
        if (locationId == null) {
            return;
        }
        if (view != null) {
            view.showGlobalLoading();
        }
        UseLocationReqVO reqVO = new UseLocationReqVO();
        reqVO.setLocationId(locationId);
        reqVO.setCompanionUserIds(companionUserIds);
        placeOperationModel.addLocationToMyPlace(reqVO, new DataCallback<UseLocationResult>() {
            @Override
            public void onSuccess(UseLocationResult data) {
                if (view != null) {
                    view.hideGlobalLoading();
                    // A null or false use status only hides the loading overlay, with no toast and
                    // no navigation.
                    if (data.getUseStatus() != null && data.getUseStatus()) {
                        // local update
                        view.localUpdatePlaceAddedStatus(locationId, true, data.getUserLocationId());
                        // 刷新页面数据
                        listFeaturedInMap(null);
                        // Both reloads pass a null external callback, so they refresh the screen
                        // without reporting to the task coordinator.
                        listMyPlace(null);
                        // 提示
                        view.showToast(R.string.add_success);
                        // 跳转到 place
                        view.launchPlaceActivity(PlaceTypeEnum.VENUES, locationId, data.getUserLocationId(), null, companionUserIds, chatCompanionUserIds);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                if (view != null) {
                    view.hideGlobalLoading();
                    view.showToast(message);
                }
            }
        });
    }

    @Override
    public void listCompanionsLocation(List<Long> companionUserIds) {
        // A null list returns silently; an empty list is not caught here and is sent as an empty
        // id string.
        if (companionUserIds == null) {
            return;
        }
        if (view != null) {
            view.showGlobalLoading();
        }
        // Ids are joined with commas, e.g. [12, 34] becomes "12,34".
        String userIds = companionUserIds.stream().map(userId -> userId + "").collect(Collectors.joining(","));
        model.listCompanionsLocation(userIds, new DataCallback<List<CompanionInPositionVO>>() {
            @Override
            public void onSuccess(List<CompanionInPositionVO> data) {
                if (view != null) {
                    view.hideGlobalLoading();
                    // Only the first returned companion is used; if it has no user id, or nothing
                    // comes back, the overlay just closes without navigation.
                    if (!data.isEmpty()) {
                        CompanionInPositionVO vo = data.get(0);
                        if (vo.getUserId() != null) {
                            PlaceTypeEnum placeTypeEnum = PlaceTypeEnum.fromServerType(vo.getLocationType());
                            List<Long> searchIds = new ArrayList<>();
                            searchIds.add(vo.getUserId());
                            // That companion's id is passed as both companion lists of the place
                            // screen.
                            view.launchPlaceActivity(placeTypeEnum, vo.getLocationId(), vo.getUserLocationId(), vo.getUserLocationAreaId(), searchIds, searchIds);
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                if (view != null) {
                    view.hideGlobalLoading();
                    view.showToast(message);
                }
            }
        });
    }

    @Override
    public void relationshipTree(CharacterCardItemData item) {
        // A null item returns before the overlay is shown, so no loading state is left open.
        if (item == null) {
            return;
        }
        if (view != null) {
            view.showGlobalLoading();
        }
        model.relationshipTree(item.getUserId(), new DataCallback<List<RelationTreeView.RelationShipTreeUserInfo>>() {
            @Override
            public void onSuccess(List<RelationTreeView.RelationShipTreeUserInfo> data) {
                if (view != null) {
                    view.hideGlobalLoading();
                    // The tapped item goes to the view together with the tree data.
                    view.showRelationTree(item, data);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (view != null) {
                    view.hideGlobalLoading();
                    view.showToast(message);
                }
            }
        });
    }

    @Override
    public void randomPlaceToEntry() {
        if (view != null) {
            view.showGlobalLoading();
        }
        model.randomLocation(new DataCallback<RandomLocationDTO>() {
            @Override
            public void onSuccess(RandomLocationDTO data) {
                if (view != null) {
                    view.hideGlobalLoading();
                    // Companions are collected from the returned user list, skipping null users
                    // and null ids; a null list gives an empty companion list.
                    List<Long> companionIds = new ArrayList<>();
                    if (data.getUserList() != null) {
                        for (UserBasicInfoVO userBasicInfoVO : data.getUserList()) {
                            if (userBasicInfoVO != null && userBasicInfoVO.getUserId() != null) {
                                companionIds.add(userBasicInfoVO.getUserId());
                            }
                        }
                    }
                    // Opens the place with no area id and a null chat companion list.
                    view.launchPlaceActivity(PlaceTypeEnum.fromServerType(data.getLocationType()),
                            data.getLocationId(), data.getUserLocationId(), null,
                            companionIds, null);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (view != null) {
                    view.hideGlobalLoading();
                    view.showToast(message);
                }
            }
        });
    }

    @Override
    public void houseDetailEdit(Long userLocationId, HomeCardItemData item) {
        // A null id returns before the overlay is shown.
        if (userLocationId == null) {
            return;
        }
        if (this.view != null) {
            this.view.showGlobalLoading();
        }
        model.houseDetail2(userLocationId, new DataCallback<HouseDetailVO2>() {
            @Override
            public void onSuccess(HouseDetailVO2 vo2) {
                if (view != null) {
                    view.hideGlobalLoading();
                    // The tapped card item is attached to the fetched detail before the edit
                    // dialog opens with it.
                    vo2.setLocalItem(item);
                    view.showEditHouseDialog(vo2);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (view != null) {
                    view.hideGlobalLoading();
                    view.showToast(message);
                }
            }
        });
    }

    @Override
    public void editHouseInfo(Long userLocationId, String name, Boolean mainHouse, DataCallback<Boolean> callback) {
        if (userLocationId == null) {
            return;
        }
        HomeInfoEditDTO editDTO = new HomeInfoEditDTO();
        editDTO.setUserLocationId(userLocationId);
        editDTO.setName(name);
        editDTO.setMainHome(mainHouse);
        model.editHomeInfo(editDTO, callback);
    }

    @Override
    public void batchUpdateRooms(Long userLocationId, List<RoomItemVO> rooms, DataCallback<Boolean> callback) {
        // Returns without calling the callback when either the id or the room list is null, so the
        // caller hears nothing back in that case.
        if (userLocationId == null || rooms == null) {
            return;
        }
        model.batchUpdateRoom(userLocationId, rooms, callback);
    }
}
