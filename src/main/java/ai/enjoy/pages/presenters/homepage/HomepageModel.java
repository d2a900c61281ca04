/*
 * Wraps the homepage and house REST calls in callback methods: each gets a Retrofit service from
 * RetrofitAPIManager, enqueues the request, and in onResponseDo converts or passes on the payload
 * to the caller's DataCallback. Only the adventures list keeps state between calls, a cursor held
 * in cursorHandler under one key plus a page number, both advanced by each answered page and
 * cleared together by resetCursor. Callers start a fresh list with resetCursor, then call
 * listAdventures page by page, and can ask isCursorNoMore and isCursorExist between pages.
 */
package ai.enjoy.pages.presenters.homepage;

import ai.enjoy.base.DataCallback;
import ai.enjoy.base.ListDataCursorHandler;
import ai.enjoy.business.home.homepage.vo.HomepageDataConverter;
import ai.enjoy.business.home.homepage.vo.MeMyCrewSectionData;
import ai.enjoy.business.home.homepage.vo.MyPlaceSectionData;
import ai.enjoy.business.home.homepage.vo.PlaceCardItemData;
import ai.enjoy.business.home.homepage.vo.TopHeroCardItemData;
import ai.enjoy.business.home.homepage.widgets.relationtree.RelationTreeView;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.homepage.FeaturedVO;
import ai.enjoy.net.api.homepage.HomeInfoEditDTO;
import ai.enjoy.net.api.homepage.HomepageApiService;
import ai.enjoy.net.api.homepage.ListAdventuresReqVO;
import ai.enjoy.net.api.homepage.LocationAdventuresVO;
import ai.enjoy.net.api.homepage.LocationMyPlace2VO;
import ai.enjoy.net.api.homepage.MeAndMyCrewVO;
import ai.enjoy.net.api.location.CompanionInPositionVO;
import ai.enjoy.net.api.location.HouseApiService;
import ai.enjoy.net.api.location.HouseDetailVO2;
import ai.enjoy.net.api.location.MapAdventureAvatarVO;
import ai.enjoy.net.api.location.MapPlaceAvatarVO;
import ai.enjoy.net.api.location.RoomItemVO;
import ai.enjoy.net.api.location.UpdateRoomReqVO;
import ai.enjoy.net.api.user.RandomLocationDTO;
import ai.enjoy.net.api.user.RelationShipTreeVO;
import ai.enjoy.net.api.user.UserRelationShipTreeVO;
import ai.enjoy.net.response.BaseResponse;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class HomepageModel {
    private static final String TAG = "HomepageModel";
    /**
     * listAdventures, resetCursor, isCursorNoMore and isCursorExist all use this key, so they read
     * and write the same cursor slot.
     */
    private static final String ADVENTURES_LIST_CURSOR_KEY = "adventures_list";
    private static final int ADVENTURES_LIST_PAGE_SIZE = 10;

    /**
     * One-based page number sent next to the cursor; starts at 1, grows by one per answered page
     * with locations, and returns to 1 on resetCursor, so after three such pages it is 4.
     */
    private int pageNo = 1;
    /**
     * Held per instance, so two HomepageModel objects page through the adventures list
     * independently.
     */
    private ListDataCursorHandler cursorHandler = new ListDataCursorHandler();

    public void listFeaturedInMap(DataCallback<List<TopHeroCardItemData>> cb) {
        HomepageApiService apiService = RetrofitAPIManager.getInstance().provideClientApi(HomepageApiService.class);
        // cb is given to CommonCallback's constructor and also called here on success;
        // onResponseDo receives the unwrapped FeaturedVO as t.
        apiService.listFeaturedInMap().enqueue(new CommonCallback<BaseResponse<FeaturedVO>, FeaturedVO>(cb) {
            @Override
            public void onResponseDo(Call<BaseResponse<FeaturedVO>> call, Response<BaseResponse<FeaturedVO>> response, FeaturedVO t) {
                // Writes the text "null" instead of a size when a list is absent, so a missing
                // list reads differently from an empty one in the log.
                XLog.tag(TAG).d("listFeaturedInMap: campaigns=%s, locations=%s",
                        t.getCampaigns() != null ? t.getCampaigns().size() : "null",
                        t.getLocations() != null ? t.getLocations().size() : "null");
                List<TopHeroCardItemData> heroList = HomepageDataConverter.convertTopHeroList(t);
                if (cb != null) cb.onSuccess(heroList);
            }
        });
    }

    public void listMyPlace(DataCallback<MyPlaceSectionData> cb) {
        HomepageApiService apiService = RetrofitAPIManager.getInstance().provideClientApi(HomepageApiService.class);
        apiService.listMyPlace().enqueue(new CommonCallback<BaseResponse<LocationMyPlace2VO>, LocationMyPlace2VO>(cb) {
            @Override
            public void onResponseDo(Call<BaseResponse<LocationMyPlace2VO>> call, Response<BaseResponse<LocationMyPlace2VO>> response, LocationMyPlace2VO t) {
                MyPlaceSectionData data = HomepageDataConverter.convertMyPlaceData(t);
                if (cb != null) cb.onSuccess(data);
            }
        });
    }

    public void listMeAndMyCrew(DataCallback<MeMyCrewSectionData> cb) {
        HomepageApiService apiService = RetrofitAPIManager.getInstance().provideClientApi(HomepageApiService.class);
        apiService.listMeAndMyCrew().enqueue(new CommonCallback<BaseResponse<MeAndMyCrewVO>, MeAndMyCrewVO>(cb) {
            @Override
            public void onResponseDo(Call<BaseResponse<MeAndMyCrewVO>> call, Response<BaseResponse<MeAndMyCrewVO>> response, MeAndMyCrewVO t) {
                MeMyCrewSectionData data = HomepageDataConverter.convertMeAndMyCrewData(t);
                if (cb != null) cb.onSuccess(data);
            }
        });
    }

    /**
     * vo supplies only the filter query parameters through toQueryMap; the cursor, page size and
     * page number come from this model's fields.
     */
    public void listAdventures(ListAdventuresReqVO vo, DataCallback<List<PlaceCardItemData>> cb) {
        HomepageApiService apiService = RetrofitAPIManager.getInstance().provideClientApi(HomepageApiService.class);
        // The cursor and pageNo are read when the request is built but advanced only when its
        // response arrives, so two calls made before either answers send the same page values.
        apiService.listAdventures(vo.toQueryMap(),
                        cursorHandler.getCursor(ADVENTURES_LIST_CURSOR_KEY),
                        ADVENTURES_LIST_PAGE_SIZE,
                        pageNo)
                .enqueue(new CommonCallback<BaseResponse<LocationAdventuresVO>, LocationAdventuresVO>(cb) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<LocationAdventuresVO>> call, Response<BaseResponse<LocationAdventuresVO>> response, LocationAdventuresVO t) {
                        // When locations is null neither the cursor nor pageNo moves and cb gets
                        // no onSuccess from this method.
                        if (t.getLocations() != null) {
                            // Stores the cursor from this page under the shared key; the next
                            // listAdventures sends it, and isCursorNoMore reads it.
                            cursorHandler.handlePageCursorRecord(ADVENTURES_LIST_CURSOR_KEY, t.getLocations());
                            // Advanced right after the cursor so the two stay in step for the next
                            // request.
                            pageNo++;
                            List<PlaceCardItemData> adventuresList = HomepageDataConverter.convertAdventureList(t.getLocations().getList(), false);
                            if (cb != null) cb.onSuccess(adventuresList);
                        }
                    }
                });
    }

    /**
     * The ids go to the API as one String, and the raw MapPlaceAvatarVO list reaches cb
     * unconverted.
     */
    public void listMyPlaceAvatars(String ids, DataCallback<List<MapPlaceAvatarVO>> cb) {
        HomepageApiService apiService = RetrofitAPIManager.getInstance().provideClientApi(HomepageApiService.class);
        apiService.listMyPlaceAvatars(ids).enqueue(new CommonCallback<BaseResponse<List<MapPlaceAvatarVO>>, List<MapPlaceAvatarVO>>(cb) {
            @Override
            public void onResponseDo(Call<BaseResponse<List<MapPlaceAvatarVO>>> call, Response<BaseResponse<List<MapPlaceAvatarVO>>> response, List<MapPlaceAvatarVO> list) {
                if (cb != null) cb.onSuccess(list);
            }
        });
    }

    /**
     * Same pass-through shape as listMyPlaceAvatars, keyed by a String of check-in room ids.
     */
    public void listAdventureAvatars(String checkInRoomIds, DataCallback<List<MapAdventureAvatarVO>> cb) {
        HomepageApiService apiService = RetrofitAPIManager.getInstance().provideClientApi(HomepageApiService.class);
        apiService.listAdventureAvatars(checkInRoomIds).enqueue(new CommonCallback<BaseResponse<List<MapAdventureAvatarVO>>, List<MapAdventureAvatarVO>>(cb) {
            @Override
            public void onResponseDo(Call<BaseResponse<List<MapAdventureAvatarVO>>> call, Response<BaseResponse<List<MapAdventureAvatarVO>>> response, List<MapAdventureAvatarVO> list) {
                if (cb != null) cb.onSuccess(list);
            }
        });
    }

    /**
     * Companion ids are sent as one String and the CompanionInPositionVO list is handed to cb as
     * received.
     */
    public void listCompanionsLocation(String ids, DataCallback<List<CompanionInPositionVO>> cb) {
        HomepageApiService apiService = RetrofitAPIManager.getInstance().provideClientApi(HomepageApiService.class);
        apiService.listCompanionsLocation(ids).enqueue(new CommonCallback<BaseResponse<List<CompanionInPositionVO>>, List<CompanionInPositionVO>>(cb) {
            @Override
            public void onResponseDo(Call<BaseResponse<List<CompanionInPositionVO>>> call, Response<BaseResponse<List<CompanionInPositionVO>>> response, List<CompanionInPositionVO> list) {
                if (cb != null) cb.onSuccess(list);
            }
        });
    }

    /**
     * Turns the server's relationship tree into the RelationShipTreeUserInfo list that
     * RelationTreeView takes.
     */
    public void relationshipTree(Long characterId, DataCallback<List<RelationTreeView.RelationShipTreeUserInfo>> cb) {
        HomepageApiService apiService = RetrofitAPIManager.getInstance().provideClientApi(HomepageApiService.class);
        apiService.relationShipTree(characterId).enqueue(new CommonCallback<BaseResponse<RelationShipTreeVO>, RelationShipTreeVO>(cb) {
            @Override
            public void onResponseDo(Call<BaseResponse<RelationShipTreeVO>> call, Response<BaseResponse<RelationShipTreeVO>> response, RelationShipTreeVO t) {
                // Starting from an empty list means cb receives an empty, non-null list when the
                // server's user list is null or empty.
                List<RelationTreeView.RelationShipTreeUserInfo> userList = new ArrayList<>();
                if (t.getUserInfoVOList() != null && !t.getUserInfoVOList().isEmpty()) {
                    // Each entry is wrapped through the RelationShipTreeUserInfo constructor,
                    // keeping the server's order.
                    for (UserRelationShipTreeVO vo : t.getUserInfoVOList()) {
                        userList.add(new RelationTreeView.RelationShipTreeUserInfo(vo));
                    }
                }
                if (cb != null) cb.onSuccess(userList);
            }
        });
    }

    /**
     * Hands the RandomLocationDTO to cb as received, with no conversion.
     */
    public void randomLocation(DataCallback<RandomLocationDTO> cb) {
        HomepageApiService apiService = RetrofitAPIManager.getInstance().provideClientApi(HomepageApiService.class);
        apiService.randomLocation().enqueue(new CommonCallback<BaseResponse<RandomLocationDTO>, RandomLocationDTO>(cb) {
            @Override
            public void onResponseDo(Call<BaseResponse<RandomLocationDTO>> call, Response<BaseResponse<RandomLocationDTO>> response, RandomLocationDTO t) {
                if (cb != null) cb.onSuccess(t);
            }
        });
    }

    /**
     * Hands the HouseDetailVO2 for houseId to cb as received.
     */
    public void houseDetail2(Long houseId, DataCallback<HouseDetailVO2> cb) {
        HomepageApiService apiService = RetrofitAPIManager.getInstance().provideClientApi(HomepageApiService.class);
        apiService.houseDetail2(houseId).enqueue(new CommonCallback<BaseResponse<HouseDetailVO2>, HouseDetailVO2>(cb) {
            @Override
            public void onResponseDo(Call<BaseResponse<HouseDetailVO2>> call, Response<BaseResponse<HouseDetailVO2>> response, HouseDetailVO2 t) {
                if (cb != null) cb.onSuccess(t);
            }
        });
    }

    /**
     * The Boolean payload goes to cb as received, so the caller decides what counts as success.
     */
    public void editHomeInfo(HomeInfoEditDTO dto, DataCallback<Boolean> cb) {
        HomepageApiService apiService = RetrofitAPIManager.getInstance().provideClientApi(HomepageApiService.class);
        apiService.editHomeInfo(dto).enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(cb) {
            @Override
            public void onResponseDo(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response, Boolean isSuccess) {
                if (cb != null) cb.onSuccess(isSuccess);
            }
        });
    }

    /**
     * Uses HouseApiService rather than HomepageApiService, unlike the other requests here.
     */
    public void batchUpdateRoom(Long houseId, List<RoomItemVO> rooms, DataCallback<Boolean> cb) {
        // A null houseId returns before any request is built, and cb is never called in that case.
        if (houseId == null) return;
        // The request body carries the house id and the rooms list as given; rooms is not checked
        // here.
        UpdateRoomReqVO vo = new UpdateRoomReqVO();
        vo.setHouseId(houseId);
        vo.setRooms(rooms);
        HouseApiService apiService = RetrofitAPIManager.getInstance().provideClientApi(HouseApiService.class);
        apiService.batchUpdateRoom(vo).enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(cb) {
            @Override
            public void onResponseDo(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response, Boolean isSuccess) {
                if (cb != null) cb.onSuccess(isSuccess);
            }
        });
    }

    /**
     * Call before loading the first page of a new list; removing the stored cursor and setting
     * pageNo back to 1 together means that after two loaded pages (pageNo 3) the next request asks
     * for page 1 with no cursor.
     */
    public void resetCursor() {
        cursorHandler.remove(ADVENTURES_LIST_CURSOR_KEY);
        pageNo = 1;
    }

    /**
     * Delegates to cursorHandler for the key that listAdventures records and resetCursor removes.
     */
    public boolean isCursorNoMore() {
        return cursorHandler.isCursorNoMore(ADVENTURES_LIST_CURSOR_KEY);
    }

    /**
     * Asks cursorHandler about the same adventures key, so the answer changes after listAdventures
     * records a page or resetCursor removes it.
     */
    public boolean isCursorExist() {
        return cursorHandler.isCursorExist(ADVENTURES_LIST_CURSOR_KEY);
    }
}
