/*
 * Holds the display state of one place card (title, media URLs, people, flags and IDs) as a
 * mutable bean. It also has one static helper that joins the location IDs of a card list into a
 * comma-separated string. The helper reads only locationId and the live-card flag of each card.
 */
package ai.enjoy.business.home.homepage.vo;

import ai.enjoy.business.ugc.place.PlaceTypeEnum;

import java.util.List;

/**
 * PlaceCard项数据类
 */
public class PlaceCardItemData {
    // User Location id
    private Long userLocationId;
    private Long locationId; // 关联的地点ID
    private String title; // 标题
    private String imageUrl; // 图片URL
    private List<String> avatarUrls; // 头像URLs
    /**
     * Kept apart from chatUserIds; nothing in this class ties the two lists to each other or to
     * avatarUrls by index.
     */
    private List<Long> userIds;
    private List<Long>chatUserIds;//用于聊天的那个ID集合
    private String videoUrl; // 视频URL
    private int boostLevel; // boost等级
    private boolean isMyPlace; // 是否是我的自定义地点
    private boolean isShowAdded; // 是否显示Added
    private boolean isAdvanced; // 是否是高级地点
    private PlaceTypeEnum placeType; // 地点类型
    private boolean isLiveCard; // 是否是Live Card
    private boolean recentAdded; // 是否最近添加
    private boolean isProcessing; // 是否正在处理中
    private Long momentId;


    // getters and setters


    public boolean isProcessing() {
        return isProcessing;
    }

    public void setProcessing(boolean processing) {
        isProcessing = processing;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public Long getUserLocationId() {
        return userLocationId;
    }

    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<String> getAvatarUrls() {
        return avatarUrls;
    }

    public List<Long> getUserIds() {
        return userIds;
    }

    public List<Long> getChatUserIds() {
        return chatUserIds;
    }

    public void setChatUserIds(List<Long> chatUserIds) {
        this.chatUserIds = chatUserIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public void setAvatarUrls(List<String> avatarUrls) {
        this.avatarUrls = avatarUrls;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getBoostLevel() {
        return boostLevel;
    }

    public void setBoostLevel(int boostLevel) {
        this.boostLevel = boostLevel;
    }

    public boolean isMyPlace() {
        return isMyPlace;
    }

    public void setMyPlace(boolean myPlace) {
        isMyPlace = myPlace;
    }

    public boolean isShowAdded() {
        return isShowAdded;
    }

    public void setShowAdded(boolean showAdded) {
        isShowAdded = showAdded;
    }

    public boolean isAdvanced() {
        return isAdvanced;
    }

    public void setAdvanced(boolean advanced) {
        isAdvanced = advanced;
    }

    public PlaceTypeEnum getPlaceType() {
        return placeType;
    }

    public void setPlaceType(PlaceTypeEnum placeType) {
        this.placeType = placeType;
    }

    public boolean isLiveCard() {
        return isLiveCard;
    }

    public void setLiveCard(boolean liveCard) {
        isLiveCard = liveCard;
    }

    public boolean isRecentAdded() {
        return recentAdded;
    }

    public void setRecentAdded(boolean recentAdded) {
        this.recentAdded = recentAdded;
    }

    public Long getMomentId() {
        return momentId;
    }

    public void setMomentId(Long momentId) {
        this.momentId = momentId;
    }

    /**
     * Builds a comma-separated list of location IDs, in list order, for cards that have one and
     * are not live cards. Cards with IDs 5, null, 7 (live) and 9 give "5,9". A null list, an empty
     * list or no matching card gives an empty string, and duplicate IDs are kept.
     */
    public static String assembleLocationIds(List<PlaceCardItemData> placeCardList) {
        StringBuilder sb = new StringBuilder();

        if (placeCardList != null) {
            for (PlaceCardItemData data : placeCardList) {
                // Live cards are skipped even when they carry a location ID.
                if (data.getLocationId() != null && !data.isLiveCard()) {
                    // The separator goes before every ID but the first, so the result has no
                    // leading or trailing comma.
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(data.getLocationId());
                }
            }
        }

        return sb.toString();
    }
}
