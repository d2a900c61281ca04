/*
 * Stateless static helpers that turn homepage server responses into the card models the UI draws:
 * featured campaigns and locations become top-hero cards, the user's places become a
 * MyPlaceSectionData, the user and companions become a MeMyCrewSectionData, and location lists
 * become adventure cards. Single-item converters return null on null input, and list converters
 * return an empty list and drop any element that converts to null. Every image URL taken from a
 * location's resource goes through ResourceConfig.getInstance().getSuitableResource and stays
 * unset when that returns null. Adventure cards for the user's own places and for general lists
 * share convertAdventureData.
 */
package ai.enjoy.business.home.homepage.vo;

import ai.enjoy.business.chat.vo.IntimacyEnum;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.homepage.FeaturedVO;
import ai.enjoy.net.api.homepage.LocationItem2VO;
import ai.enjoy.net.api.homepage.LocationMyPlace2VO;
import ai.enjoy.net.api.homepage.MeAndMyCrewVO;
import ai.enjoy.net.api.homepage.ProgressLocationItemVO;
import ai.enjoy.net.api.homepage.UserLocationItem2VO;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页数据转换类
 * 负责将后台数据转换为UI数据模型
 */
public class HomepageDataConverter {

    /**
     * Campaign type whose campaigns are left out of the top-hero list.
     */
    private static final String CAMPAIGN_TYPE_WEB_LINK = "web_link";

    /**
     * Builds the hero carousel list from all usable campaigns first, then all locations, each in
     * server order. A null FeaturedVO or a null sub-list adds no entries rather than returning
     * null.
     */
    public static List<TopHeroCardItemData> convertTopHeroList(FeaturedVO featuredVO) {
        List<TopHeroCardItemData> topHeroList = new ArrayList<>();
        if (featuredVO == null) {
            return topHeroList;
        }
        
        // 处理campaigns
        List<FeaturedVO.MapCampaignPlanVO> campaigns = featuredVO.getCampaigns();
        if (campaigns != null) {
            for (FeaturedVO.MapCampaignPlanVO campaign : campaigns) {
                // Web-link campaigns are skipped here. A null campaign passes this check but is
                // then dropped, because convertTopHeroData returns null for it.
                if (isWebLinkCampaignDisabled(campaign)) {
                    continue;
                }
                TopHeroCardItemData item = convertTopHeroData(campaign);
                if (item != null) {
                    topHeroList.add(item);
                }
            }
        }
        
        // 处理locations
        List<LocationItem2VO> locations = featuredVO.getLocations();
        if (locations != null) {
            for (LocationItem2VO location : locations) {
                TopHeroCardItemData item = convertTopHeroData(location);
                if (item != null) {
                    topHeroList.add(item);
                }
            }
        }
        
        return topHeroList;
    }

    private static boolean isWebLinkCampaignDisabled(FeaturedVO.MapCampaignPlanVO campaign) {
        return campaign != null && CAMPAIGN_TYPE_WEB_LINK.equals(campaign.getCampaignType());
    }

    /**
     * Maps a campaign to a non-place hero card and keeps the raw campaign on it. Cover image and
     * video paths are copied only when both config and its themeConfig are present; otherwise they
     * stay unset.
     */
    public static TopHeroCardItemData convertTopHeroData(FeaturedVO.MapCampaignPlanVO campaignPlanItem) {
        if (campaignPlanItem == null) {
            return null;
        }
        
        TopHeroCardItemData topHeroItem = new TopHeroCardItemData();
        topHeroItem.setPlace(false);
        topHeroItem.setTitle(campaignPlanItem.getTitle());
        topHeroItem.setImageUrl(campaignPlanItem.getIcon());
        topHeroItem.setId(campaignPlanItem.getId());
        topHeroItem.setActivityLink(campaignPlanItem.getLink());
        topHeroItem.setCampaignType(campaignPlanItem.getCampaignType());
        topHeroItem.setCampaignPlanItem(campaignPlanItem);
        
        // 从config.themeConfig中获取imagePath和coverVideoPath
        if (campaignPlanItem.getConfig() != null && campaignPlanItem.getConfig().getThemeConfig() != null) {
            FeaturedVO.ThemeConfig themeConfig = campaignPlanItem.getConfig().getThemeConfig();
            topHeroItem.setCoverImagePath(themeConfig.getImagePath());
            topHeroItem.setCoverVideoPath(themeConfig.getCoverVideoPath());
        }
        
        return topHeroItem;
    }

    /**
     * Maps a location to a place hero card. Its image comes from the suitable resource, and its
     * added and featured-recommend values become the my-place and featured flags.
     */
    public static TopHeroCardItemData convertTopHeroData(LocationItem2VO locationItem) {
        if (locationItem == null) {
            return null;
        }
        
        TopHeroCardItemData topHeroItem = new TopHeroCardItemData();
        topHeroItem.setPlace(true);
        topHeroItem.setTitle(locationItem.getName());
        
        ResourceContentOptimizeDTO suitableResource = ResourceConfig.getInstance().getSuitableResource(locationItem.getResource());
        if (suitableResource != null) {
            topHeroItem.setImageUrl(suitableResource.getFilePath());
        }
        
        topHeroItem.setId(locationItem.getLocationId());
        topHeroItem.setMyPlace(locationItem.getAdded());
        topHeroItem.setFeatured(locationItem.getFeaturedRecommend());
        
        return topHeroItem;
    }

    /**
     * Assembles the my-places section. Shop and bar may be null, while the home and adventure
     * lists are always non-null.
     */
    public static MyPlaceSectionData convertMyPlaceData(LocationMyPlace2VO locationMyPlace) {
        if (locationMyPlace == null) {
            return null;
        }
        
        MyPlaceSectionData myPlaceData = new MyPlaceSectionData();
        
        // 转换商店数据
        myPlaceData.setShopsData(convertShopData(locationMyPlace.getShops()));
        
        // 转换酒吧数据
        myPlaceData.setBarData(convertBarData(locationMyPlace.getCafeBar()));
        
        // 转换家园数据
        myPlaceData.setMyHomeDataList(convertMyHomeList(locationMyPlace.getHomes()));
        
        // 转换冒险数据（先进行中的，再已添加的）
        myPlaceData.setMyAdventuresDataList(convertMyProcessingAdventureList(locationMyPlace.getProgressLocations()));
        // Appends added adventures after the in-progress ones, into the fresh ArrayList just
        // returned by convertMyProcessingAdventureList, which accepts addAll. Example: progress
        // [A, B] and adventures [C] give [A, B, C].
        myPlaceData.getMyAdventuresDataList().addAll(convertMyAdventureList(locationMyPlace.getAdventures()));
        
        return myPlaceData;
    }

    /**
     * Maps the place type from the server location type, the location and user-location ids, the
     * name and the suitable image; the user-location id is what assembleUserLocationIds later
     * collects.
     */
    public static PlaceCardItemData convertShopData(UserLocationItem2VO shop) {
        if (shop == null) {
            return null;
        }
        
        PlaceCardItemData shopData = new PlaceCardItemData();
        shopData.setPlaceType(PlaceTypeEnum.fromServerType(shop.getLocationType()));
        shopData.setLocationId(shop.getLocationId());
        shopData.setUserLocationId(shop.getUserLocationId());
        shopData.setTitle(shop.getName());
        
        ResourceContentOptimizeDTO suitableResource = ResourceConfig.getInstance().getSuitableResource(shop.getResource());
        if (suitableResource != null) {
            shopData.setImageUrl(suitableResource.getFilePath());
        }
        
        return shopData;
    }

    /**
     * Same field mapping as convertShopData, applied to the cafe bar entry.
     */
    public static PlaceCardItemData convertBarData(UserLocationItem2VO bar) {
        if (bar == null) {
            return null;
        }
        
        PlaceCardItemData barData = new PlaceCardItemData();
        barData.setPlaceType(PlaceTypeEnum.fromServerType(bar.getLocationType()));
        barData.setLocationId(bar.getLocationId());
        barData.setUserLocationId(bar.getUserLocationId());
        barData.setTitle(bar.getName());
        
        ResourceContentOptimizeDTO suitableResource = ResourceConfig.getInstance().getSuitableResource(bar.getResource());
        if (suitableResource != null) {
            barData.setImageUrl(suitableResource.getFilePath());
        }
        
        return barData;
    }

    /**
     * Keeps server order; null entries are dropped.
     */
    public static List<HomeCardItemData> convertMyHomeList(List<UserLocationItem2VO> homes) {
        List<HomeCardItemData> myHomeList = new ArrayList<>();
        if (homes == null) {
            return myHomeList;
        }

        for (UserLocationItem2VO home : homes) {
            HomeCardItemData item = convertMyHomeData(home);
            if (item != null) {
                myHomeList.add(item);
            }
        }
        return myHomeList;
    }

    private static HomeCardItemData convertMyHomeData(UserLocationItem2VO rawData) {
        if (rawData == null) {
            return null;
        }

        HomeCardItemData item = new HomeCardItemData();
        item.setLocationId(rawData.getLocationId());
        item.setUserLocationId(rawData.getUserLocationId());
        item.setTitle(rawData.getName());

        ResourceContentOptimizeDTO suitableResource = ResourceConfig.getInstance().getSuitableResource(rawData.getResource());
        if (suitableResource != null) {
            item.setImageUrl(suitableResource.getFilePath());
        }
        // The server's major-home value marks the main home card.
        item.setMainHome(rawData.getMajorHome());
        return item;
    }

    /**
     * Converts every in-progress entry with showAdded true, so none of these cards shows the added
     * marker.
     */
    public static List<PlaceCardItemData> convertMyProcessingAdventureList(List<ProgressLocationItemVO> progressLocations) {
        List<PlaceCardItemData> myProgressAdventureList = new ArrayList<>();
        if (progressLocations == null) {
            return myProgressAdventureList;
        }
        
        for (ProgressLocationItemVO itemData : progressLocations) {
            PlaceCardItemData placeCardData = convertProcessingAdventureData(itemData, true);
            if (placeCardData != null) {
                myProgressAdventureList.add(placeCardData);
            }
        }
        return myProgressAdventureList;
    }

    /**
     * Converts the user's added adventures, again with showAdded true so the added marker is
     * hidden.
     */
    public static List<PlaceCardItemData> convertMyAdventureList(List<UserLocationItem2VO> locations) {
        List<PlaceCardItemData> adventureList = new ArrayList<>();
        if (locations == null) {
            return adventureList;
        }
        
        for (UserLocationItem2VO rawData : locations) {
            PlaceCardItemData item = convertMyAdventureData(rawData, true);
            if (item != null) {
                adventureList.add(item);
            }
        }
        return adventureList;
    }

    /**
     * Builds on convertAdventureData, which accepts the UserLocationItem2VO as a LocationItem2VO.
     * It then adds the user-location id, which convertAdventureData does not set.
     */
    private static PlaceCardItemData convertMyAdventureData(UserLocationItem2VO rawData, boolean isMyAdventure) {
        if (rawData == null) {
            return null;
        }
        
        // 复用主方法，已经包含了isLiveCard、momentId和videoUrl的设置
        PlaceCardItemData item = convertAdventureData(rawData, isMyAdventure);
        if (item != null) {
            // 补充myAdventure特有的userLocationId属性
            item.setUserLocationId(rawData.getUserLocationId());
            // 设置最新状态
            item.setRecentAdded(rawData.getRecentAdd() != null && rawData.getRecentAdd());
        }
        return item;
    }

    /**
     * 我与我的小队数据转换方法
     */
    public static MeMyCrewSectionData convertMeAndMyCrewData(MeAndMyCrewVO meAndMyCrewVO) {
        if (meAndMyCrewVO == null) {
            return null;
        }

        MeMyCrewSectionData data = new MeMyCrewSectionData();

        // 转换自己信息
        data.setMyOwnAvatarData(convertOwnAvatarData(meAndMyCrewVO.getUser()));
        
        // 转换伙伴列表
        data.setCreatedCharactersDataList(convertCharacterList(meAndMyCrewVO.getCreated()));
        data.setMyCrewDataList(convertCharacterList(meAndMyCrewVO.getCrew()));

        return data;
    }

    /**
     * 转换自己信息
     */
    public static CharacterCardItemData convertOwnAvatarData(MeAndMyCrewVO.OwnInfoVO ownAvatar) {
        if (ownAvatar == null) {
            return null;
        }
        
        CharacterCardItemData data = new CharacterCardItemData();
        data.setMyself(true);
        data.setRealPerson(true);
        // 转换基本信息（与convertCharacterData类似）
        data.setName(ownAvatar.getGivenName());
        // The character image is left unset when the server sends no resource.
        if (ownAvatar.getResource() != null) {
            data.setCharacterImageUrl(ownAvatar.getResource().getFilePath());
        }
        data.setAvatarUrl(ownAvatar.getAvatarUrl());
        data.setUserId(ownAvatar.getUserId());
        
        // 设置CardOperationType
        data.setCardOperationType(CharacterCardItemData.CardOperationType.fromServerData(
                ownAvatar.getResourceType(),
                ownAvatar.getOutfit() != null && ownAvatar.getOutfit()));
        
        // 设置站立状态
        data.setStandStatus(ownAvatar.getStandStatus());
        
        return data;
    }


    /**
     * 转换角色列表
     */
    public static List<CharacterCardItemData> convertCharacterList(List<MeAndMyCrewVO.CompanionItemVO> rawList) {
        List<CharacterCardItemData> characterList = new ArrayList<>();
        if (rawList == null) {
            return characterList;
        }
        
        for (MeAndMyCrewVO.CompanionItemVO rawData : rawList) {
            CharacterCardItemData item = convertCharacterData(rawData);
            if (item != null) {
                characterList.add(item);
            }
        }
        return characterList;
    }

    /**
     * 转换角色数据
     */
    public static CharacterCardItemData convertCharacterData(MeAndMyCrewVO.CompanionItemVO companionItemVO) {
        if (companionItemVO == null) {
            return null;
        }
        
        CharacterCardItemData item = new CharacterCardItemData();
        
        // 设置基本信息
        item.setName(companionItemVO.getGivenName());

        item.setRealPerson(UserTypeEnum.NORMAL.equals(companionItemVO.getUserType()));

        if (companionItemVO.getResource() != null) {
            item.setCharacterImageUrl(companionItemVO.getResource().getFilePath());
        }
        item.setAvatarUrl(companionItemVO.getAvatarUrl());
        item.setUserId(companionItemVO.getUserId());
        
        // 设置关系
        if (companionItemVO.getRelationStep() != null) {
            IntimacyEnum relationEnum = IntimacyEnum.fromServerKey(companionItemVO.getRelationStep().toString());
            item.setRelation(relationEnum);
        }
        
        // 设置属性
        item.setTeamMember(companionItemVO.getTeamMember());
        item.setFamilyMember(companionItemVO.getFamily());

        // 设置CardOperationType
        item.setCardOperationType(
                CharacterCardItemData.CardOperationType.fromServerData(
                        companionItemVO.getResourceType(),
                        companionItemVO.getOutfit() != null && companionItemVO.getOutfit()
                )
        );
        
        return item;
    }

    /**
     * 冒险列表数据转换方法
     */
    public static List<PlaceCardItemData> convertAdventureList(List<LocationItem2VO> adventures, boolean showAdded) {
        List<PlaceCardItemData> adventureList = new ArrayList<>();
        if (adventures == null) {
            return adventureList;
        }
        
        for (LocationItem2VO adventure : adventures) {
            PlaceCardItemData item = convertAdventureData(adventure, showAdded);
            if (item != null) {
                adventureList.add(item);
            }
        }
        return adventureList;
    }


    /**
     * 进行中的冒险数据转换方法
     * @param showAdded 为true时卡片不显示added标记
     */
    private static PlaceCardItemData convertProcessingAdventureData(ProgressLocationItemVO progressLocationItemVO, boolean showAdded) {
        if (progressLocationItemVO == null) {
            return null;
        }
        PlaceCardItemData item = new PlaceCardItemData();
        item.setPlaceType(PlaceTypeEnum.fromServerType(progressLocationItemVO.getLocationType()));
        item.setLocationId(progressLocationItemVO.getLocationId());
        // Inverts the flag: the only caller passes true, which gives showAdded false.
        item.setShowAdded(!showAdded);
        item.setTitle(progressLocationItemVO.getName());
        
        // Marks the card as in progress; no image, my-place, user-location or live data is set on
        // these cards.
        item.setProcessing(true);

        return item;
    }

    /**
     * 冒险数据转换方法（可以被复用）
     * @param showAdded 为true时卡片不显示added标记
     */
    private static PlaceCardItemData convertAdventureData(LocationItem2VO adventure, boolean showAdded) {
        if (adventure == null) {
            return null;
        }
        
        PlaceCardItemData item = new PlaceCardItemData();
        item.setPlaceType(PlaceTypeEnum.fromServerType(adventure.getLocationType()));
        item.setLocationId(adventure.getLocationId());
        // Inverted as in convertProcessingAdventureData, so convertAdventureList(list, false)
        // yields cards with showAdded true.
        item.setShowAdded(!showAdded);
        // A null added value means not added.
        item.setMyPlace(adventure.getAdded() != null && adventure.getAdded());
        item.setTitle(adventure.getName());
        
        ResourceContentOptimizeDTO suitableResource = ResourceConfig.getInstance().getSuitableResource(adventure.getResource());
        if (suitableResource != null) {
            item.setImageUrl(suitableResource.getFilePath());
        }
        
        item.setAdvanced(adventure.getAdvanced());
        
        // The boost level is set only when the daily boost count is present; otherwise it keeps
        // the card's default.
        if (adventure.getDailyBoostCount() != null) {
            item.setBoostLevel(adventure.getDailyBoostCount());
        }
        
        // A supporting resource turns the card into a live card. The card then carries the moment
        // id, the video path if that resource has a file, and the companion user id if one is
        // present.
        if (adventure.getSupportingResource() != null) {
            item.setLiveCard(true);
            item.setMomentId(adventure.getSupportingResource().getMomentId());
            
            // 设置videoUrl
            if (adventure.getSupportingResource().getResource() != null) {
                item.setVideoUrl(adventure.getSupportingResource().getResource().getFilePath());
            }
            
            // 设置companionUserId
            if (adventure.getSupportingResource().getCompanionUserId() != null) {
                // The companion id goes in as a one-element list, and the same list object is
                // handed to both the user-id and chat-user-id setters.
                List<Long> userIds = new ArrayList<>();
                userIds.add(adventure.getSupportingResource().getCompanionUserId());
                item.setUserIds(userIds);
                item.setChatUserIds(userIds);
            }
        }

        return item;
    }
}
