/*
 * A mutable holder for one home card, filled through setters and read through getters with no
 * checks. Any field may be null, and the lists are stored and returned as given, with no copy.
 */
package ai.enjoy.business.home.homepage.vo;

import java.util.List;

/**
 * My Home卡片项数据类
 */
public class HomeCardItemData {
    private Long locationId; // 关联的地点ID
    private Long userLocationId; // 家园的 User Location id
    private String title; // 标题
    private String imageUrl; // 图片URL
    private Boolean mainHome; // 是否主家园，服务器可能不下发
    private List<String> avatarUrls; // 头像URLs
    /**
     * Nothing here keeps userIds, petIds and avatarUrls the same length or in matching order.
     */
    private List<Long> userIds;
    private List<Long> petIds;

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

    /**
     * A home the server sends no majorHome for is not the main home.
     */
    public boolean isMainHome() {
        // Boolean.TRUE.equals gives false for null as well as false, and never unboxes a null.
        return Boolean.TRUE.equals(mainHome);
    }

    /**
     * The stored null is kept, so isMainHome cannot tell a missing value from an explicit false.
     */
    public void setMainHome(Boolean mainHome) {
        this.mainHome = mainHome;
    }

    public List<String> getAvatarUrls() {
        return avatarUrls;
    }

    public void setAvatarUrls(List<String> avatarUrls) {
        this.avatarUrls = avatarUrls;
    }

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public List<Long> getPetIds() {
        return petIds;
    }

    public void setPetIds(List<Long> petIds) {
        this.petIds = petIds;
    }
}
