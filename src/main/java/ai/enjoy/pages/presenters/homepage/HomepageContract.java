/*
 * Pairs a Presenter interface, which the homepage screen calls to load its sections and act on
 * user input, with a View interface through which results, loading states, dialogs and navigation
 * come back to the screen. attachView hands the Presenter the View it reports to, and detachView
 * ends that link. Loading methods either deliver data to a caller-supplied DataCallback or take no
 * callback and return nothing, so their results can reach the screen only through View methods
 * such as the section and avatar updates.
 */
package ai.enjoy.pages.presenters.homepage;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.home.homepage.vo.CharacterCardItemData;
import ai.enjoy.business.home.homepage.vo.FilterOption;
import ai.enjoy.business.home.homepage.vo.HomeCardItemData;
import ai.enjoy.business.home.homepage.vo.MeMyCrewSectionData;
import ai.enjoy.business.home.homepage.vo.MyPlaceSectionData;
import ai.enjoy.business.home.homepage.vo.PlaceAvatarsAndUserIds;
import ai.enjoy.business.home.homepage.vo.PlaceCardItemData;
import ai.enjoy.business.home.homepage.vo.TopHeroCardItemData;
import ai.enjoy.business.home.homepage.widgets.relationtree.RelationTreeView;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.net.api.location.HouseDetailVO2;
import ai.enjoy.net.api.location.RoomItemVO;
import ai.enjoy.pages.presenters.tutorial.TutorialContract;

import java.util.List;

public interface HomepageContract {

    interface Presenter {
        void attachView(View view);
        void detachView();

        // 数据加载
        void refreshAll();
        /**
         * The methods that take a DataCallback return their data to the caller directly, while
         * void methods without one, like refreshAll or moreAdventures, leave the View as the only
         * way back.
         */
        void listFeaturedInMap(DataCallback<List<TopHeroCardItemData>> callback);
        void listMeAndMyCrew(DataCallback<MeMyCrewSectionData> callback);
        void listMyPlace(DataCallback<MyPlaceSectionData> callback);
        /**
         * Several location ids travel here as one String, unlike listCompanionsLocation and
         * addLocationToMyPlace, which take lists of Long.
         */
        void listMyPlaceAvatars(String locationIds);
        void listAdventures(String cursor, List<String> tags, DataCallback<List<PlaceCardItemData>> callback);
        /**
         * The append flag has a counterpart of the same name on View.updateAdventureAvatars, so
         * both sides agree on whether a batch adds to or replaces the shown avatars.
         */
        void listAdventureAvatars(String locationIds, boolean append);
        void moreAdventures();
        void refreshAdventuresList(DataCallback<List<PlaceCardItemData>> callback);
        void listRestoreFilteredAdventures(DataCallback<List<PlaceCardItemData>> callback);

        // User interaction
        void randomPlaceToEntry();
        void listCompanionsLocation(List<Long> companionIds);
        void relationshipTree(CharacterCardItemData characterData);
        void editHouseInfo(Long houseId, String name, Boolean openMyPlace, DataCallback<Boolean> callback);
        void batchUpdateRooms(Long houseId, List<RoomItemVO> rooms, DataCallback<Boolean> callback);
        void addLocationToMyPlace(Long houseId, List<Long> userIds, List<Long> roomIds);
        void houseDetailEdit(Long houseId, HomeCardItemData locationItem);
    }

    interface View {
        void showToast(int resId);
        void showToast(String text);
        void showGlobalLoading();
        void hideGlobalLoading();

        // Section updates
        void updateTopHeroSection(List<TopHeroCardItemData> data);
        void updateTopHeroAvatars(List<PlaceAvatarsAndUserIds> avatars);
        void updateMyPlaceSection(MyPlaceSectionData data);
        void updateMyPlaceAvatars(List<PlaceAvatarsAndUserIds> avatars);
        void updateMeMyCrewSection(MeMyCrewSectionData data);
        void refreshAdventures(List<PlaceCardItemData> adventures);
        void addAdventures(List<PlaceCardItemData> adventures);
        void updateAdventureAvatars(List<PlaceAvatarsAndUserIds> avatars, boolean append);

        // State
        void showAdventuresLoadingSkeleton();
        void resetFilterOption();
        void resetLoadMore();
        void showNoMoreData();
        void finishLoadMore();
        void showLoadMoreFailed();
        void finishRefreshing();

        // Tutorial
        TutorialContract.Presenter getTutorialPresenter();
        boolean isBarAvatarsEmpty();

        // Filter/spinner
        FilterOption restoreSpinnerOption();
        FilterOption restoreTagOption();
        void setFilterOptions(FilterOption spinnerOption, FilterOption tagOption);

        // Relation tree
        void showRelationTree(CharacterCardItemData character, List<RelationTreeView.RelationShipTreeUserInfo> tree);

        // Edit house dialog
        void showEditHouseDialog(HouseDetailVO2 houseDetail);

        // Navigation
        void launchPlaceActivity(PlaceTypeEnum type, Long userId, Long locationId, Long itemId, List<Long> companionIds, List<Long> visitedList);

        // Data update after add
        void localUpdatePlaceAddedStatus(Long locationId, boolean isAdded, Long newHouseId);
    }
}
