/*
 * Holds the my-places section built by HomepageDataConverter.convertMyPlaceData: one shop card,
 * one bar card, the home cards, and the adventure cards with in-progress ones first.
 * assembleUserLocationIds flattens the user-location ids of all of them into one comma-separated
 * string.
 */
package ai.enjoy.business.home.homepage.vo;

import java.util.List;

public class MyPlaceSectionData {
    private PlaceCardItemData shopsData;
    private PlaceCardItemData barData;
    private List<HomeCardItemData> myHomeDataList;
    private List<PlaceCardItemData> myAdventuresDataList;

    public PlaceCardItemData getShopsData() {
        return shopsData;
    }

    public void setShopsData(PlaceCardItemData shopsData) {
        this.shopsData = shopsData;
    }

    public PlaceCardItemData getBarData() {
        return barData;
    }

    public void setBarData(PlaceCardItemData barData) {
        this.barData = barData;
    }

    public List<HomeCardItemData> getMyHomeDataList() {
        return myHomeDataList;
    }

    public void setMyHomeDataList(List<HomeCardItemData> myHomeDataList) {
        this.myHomeDataList = myHomeDataList;
    }

    public List<PlaceCardItemData> getMyAdventuresDataList() {
        return myAdventuresDataList;
    }

    public void setMyAdventuresDataList(List<PlaceCardItemData> myAdventuresDataList) {
        this.myAdventuresDataList = myAdventuresDataList;
    }


    /**
     * 将地点数据转换为位置ID
     * 将shops、cafeBar、homes、adventures的userLocationId用逗号拼接
     */
    public String assembleUserLocationIds() {
        StringBuilder userLocationIds = new StringBuilder();

        // 添加shops的Id
        if (this.shopsData != null && this.shopsData.getUserLocationId() != null) {
            userLocationIds.append(this.shopsData.getUserLocationId());
        }

        // 添加cafeBar的Id
        if (this.barData != null && this.barData.getUserLocationId() != null) {
            if (userLocationIds.length() > 0) {
                userLocationIds.append(",");
            }
            userLocationIds.append(this.barData.getUserLocationId());
        }

        // 添加homes的Id
        if (this.myHomeDataList != null) {
            for (HomeCardItemData home : this.myHomeDataList) {
                if (home.getUserLocationId() != null) {
                    if (userLocationIds.length() > 0) {
                        userLocationIds.append(",");
                    }
                    userLocationIds.append(home.getUserLocationId());
                }
            }
        }
        // 添加adventures的Id
        if (this.myAdventuresDataList != null) {
            for (PlaceCardItemData otherMyAdventures : this.myAdventuresDataList) {
                if (otherMyAdventures.getUserLocationId() != null) {
                    if (userLocationIds.length() > 0) {
                        userLocationIds.append(",");
                    }
                    userLocationIds.append(otherMyAdventures.getUserLocationId());
                }
            }
        }
        return userLocationIds.toString();
    }
}
