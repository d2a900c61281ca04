/*
 * One Top Hero card, either a place or a campaign, told apart by isPlace. Both kinds share the id,
 * title, image and avatar fields, while the activity link, campaign type, cover paths and plan
 * item belong to campaign cards. isMyPlace and isFeatured turn a null Boolean into false.
 * assembleLocationIds turns a list of cards into the comma-separated location ids of the place
 * cards only.
 */
package ai.enjoy.business.home.homepage.vo;

import ai.enjoy.net.api.homepage.FeaturedVO;

import java.util.List;

/**
 * Top Hero卡片项数据类：一个活动（campaign）或一个推荐地点（place）
 */
public class TopHeroCardItemData {
    /**
     * A primitive that defaults to false, so a card never marked as a place is read as a campaign
     * card.
     */
    private boolean isPlace; // 是地点卡片，否则是活动卡片
    /**
     * The location id of a place card, the campaign plan id of a campaign card.
     */
    private Long id;
    private String title; // 标题
    private String imageUrl; // 图片URL
    private Boolean myPlace; // 是否已添加到我的地点
    private Boolean featured; // 是否推荐
    private List<String> avatarUrls; // 头像URLs
    private List<Long> userIds;
    // 活动卡片
    private String activityLink;
    private String campaignType;
    private String coverImagePath;
    private String coverVideoPath;
    /**
     * The whole campaign plan object the card came from, kept for campaign cards.
     */
    private FeaturedVO.MapCampaignPlanVO campaignPlanItem;

    public boolean isPlace() {
        return isPlace;
    }

    public void setPlace(boolean place) {
        isPlace = place;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
     * Null and false both give false, and so does isFeatured below.
     */
    public boolean isMyPlace() {
        return Boolean.TRUE.equals(myPlace);
    }

    public void setMyPlace(Boolean myPlace) {
        this.myPlace = myPlace;
    }

    public boolean isFeatured() {
        return Boolean.TRUE.equals(featured);
    }

    public void setFeatured(Boolean featured) {
        this.featured = featured;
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

    public String getActivityLink() {
        return activityLink;
    }

    public void setActivityLink(String activityLink) {
        this.activityLink = activityLink;
    }

    public String getCampaignType() {
        return campaignType;
    }

    public void setCampaignType(String campaignType) {
        this.campaignType = campaignType;
    }

    public String getCoverImagePath() {
        return coverImagePath;
    }

    public void setCoverImagePath(String coverImagePath) {
        this.coverImagePath = coverImagePath;
    }

    public String getCoverVideoPath() {
        return coverVideoPath;
    }

    public void setCoverVideoPath(String coverVideoPath) {
        this.coverVideoPath = coverVideoPath;
    }

    public FeaturedVO.MapCampaignPlanVO getCampaignPlanItem() {
        return campaignPlanItem;
    }

    public void setCampaignPlanItem(FeaturedVO.MapCampaignPlanVO campaignPlanItem) {
        this.campaignPlanItem = campaignPlanItem;
    }

    /**
     * Joins the location ids of the place cards into a comma-separated string for the avatar
     * query. Campaign cards carry a campaign plan id, not a location id, and are skipped.
     */
    public static String assembleLocationIds(List<TopHeroCardItemData> topHeroList) {
        // Trace: cards [place 5, campaign 9, place 7, null, place with null id] give "5,7"; a null
        // or empty list gives "".
        StringBuilder sb = new StringBuilder();
        if (topHeroList != null) {
            for (TopHeroCardItemData data : topHeroList) {
                // Skips null entries, campaign cards and place cards with no id.
                if (data != null && data.isPlace() && data.getId() != null) {
                    // A comma goes before every id except the first, so the string never starts or
                    // ends with one.
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(data.getId());
                }
            }
        }
        return sb.toString();
    }
}
