/*
 * Lets other code ask the homepage to reload one of its sections by posting a section name,
 * optionally with a location id and a user location id. handleEvent compares the section against
 * the four SECTION_NAME constants and calls the matching presenter list methods. The
 * adventure-list add case also updates the view locally. The postRefresh overloads differ only in
 * which ids the event carries. A section name that matches no constant is ignored.
 */
package ai.enjoy.business.event;

import ai.enjoy.pages.presenters.homepage.HomepageContract;

/**
 * 首页页面中，各区块刷新事件
 */
public class HomepageRefreshEventResolver extends EventResolver<HomepageRefreshEventResolver.HomepageRefreshEvent> {

    private final HomepageContract.View homepageView;
    private final HomepageContract.Presenter homepagePresenter;

    public HomepageRefreshEventResolver(HomepageContract.View homepageView, HomepageContract.Presenter homepagePresenter) {
        this.homepageView = homepageView;
        this.homepagePresenter = homepagePresenter;
    }

    @Override
    public void handleEvent(HomepageRefreshEvent data) {
        // A my-place refresh reloads both the featured-in-map list and the user's place list,
        // passing null as the argument to each call.
        if(HomepageRefreshEvent.SECTION_NAME_MY_PLACE.equals(data.getSection())){
            if(homepagePresenter != null){
                homepagePresenter.listFeaturedInMap(null);
                homepagePresenter.listMyPlace(null);
            }
        } else if(HomepageRefreshEvent.SECTION_NAME_MY_CREW.equals(data.getSection())){
            if(homepagePresenter != null){
                homepagePresenter.listMeAndMyCrew(null);
            }
        } else if(HomepageRefreshEvent.SECTION_NAME_ADVENTURES_LIST_ADD.equals(data.getSection())){
            // 更新冒险列表中地点的加入状态
            if(homepageView != null && homepagePresenter != null){
                // The added flag is set on the view for the event's location and user location
                // first. The same two lists as a my-place refresh are then reloaded. Both the view
                // and the presenter must be non-null, or nothing runs.
                homepageView.localUpdatePlaceAddedStatus(data.getLocationId(), true, data.getUserLocationId());
                homepagePresenter.listFeaturedInMap(null);
                homepagePresenter.listMyPlace(null);
            }
        } else if(HomepageRefreshEvent.SECTION_NAME_ADVENTURES_LIST_AVATAR.equals(data.getSection())){
            // 更新冒险列表中，显示的头像
            if(homepagePresenter != null){
                // String.valueOf turns a location id of 17 into "17"; a null id becomes the text
                // "null" rather than throwing.
                homepagePresenter.listAdventureAvatars(String.valueOf(data.getLocationId()), true);
            }
        }
    }


    /**
     * Both ids stay null, which suits the my-place and my-crew sections, since neither reads an
     * id.
     */
    public static void postRefresh(String section){
        postRefresh(section, null, null);
    }

    public static void postRefresh(String section, Long locationId, Long userLocationId){
        post(new HomepageRefreshEvent(section, locationId, userLocationId));
    }

    /**
     * userLocationId stays null, which is enough for the avatar section because it reads only the
     * location id.
     */
    public static void postRefresh(String section, Long locationId){
        post(new HomepageRefreshEvent(section, locationId));
    }

    /**
     * Sections are compared with equals against these constants, so a caller must pass one of them
     * exactly. Which ids are set depends on the constructor used.
     */
    public static class HomepageRefreshEvent {

        // 我的空间
        public static final String SECTION_NAME_MY_PLACE = "my_place";
        // 我的队伍/小队
        public static final String SECTION_NAME_MY_CREW = "my_crew";
        // 地图加入列表
        public static final String SECTION_NAME_ADVENTURES_LIST_ADD = "adventures_list_add";
        // 地图头像
        public static final String SECTION_NAME_ADVENTURES_LIST_AVATAR = "adventures_list_avatar";

        // 刷新分区
        private String section;
        // 地址id
        private Long locationId;
        // 用户地址Id
        private Long userLocationId;

        public HomepageRefreshEvent(String section) {
            this.section = section;
        }

        public HomepageRefreshEvent(String section, Long locationId, Long userLocationId) {
            this.section = section;
            this.locationId = locationId;
            this.userLocationId = userLocationId;
        }

        public HomepageRefreshEvent(String section, Long locationId) {
            this.section = section;
            this.locationId = locationId;
        }

        public String getSection() {
            return section;
        }

        public Long getLocationId() {
            return locationId;
        }

        public Long getUserLocationId() {
            return userLocationId;
        }
    }
}
