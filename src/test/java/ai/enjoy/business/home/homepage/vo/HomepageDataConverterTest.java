package ai.enjoy.business.home.homepage.vo;

import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.net.api.homepage.FeaturedVO;
import ai.enjoy.net.api.homepage.LocationMyPlace2VO;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the homepage map rests on: what the featured row shows and in which order, and how
 * my places are laid out.
 */
@RunWith(RobolectricTestRunner.class)
public class HomepageDataConverterTest {

    private final Gson gson = new Gson();

    @Test
    public void featuredRowShowsCampaignsFirstWithoutWebLinksAndAsksAvatarsOnlyForPlaces() {
        FeaturedVO featured = gson.fromJson("{'campaigns':[{'id':1,'title':'Web','campaignType':'web_link','link':'https://x'},null,"
                + "{'id':2,'title':'Theme','campaignType':'theme_activities','config':{'themeConfig':{'imagePath':'a.png'}}},"
                + "{'id':3,'title':'Plain','campaignType':'theme_activities'}],"
                + "'locations':[{'locationId':7,'name':'Beach','added':true,'featuredRecommend':true},{'locationId':8,'name':'Rink'}]}",
                FeaturedVO.class);

        List<TopHeroCardItemData> row = HomepageDataConverter.convertTopHeroList(featured);

        assertEquals(4, row.size());
        assertEquals(Long.valueOf(2), row.get(0).getId());
        assertFalse(row.get(0).isPlace());
        assertEquals("a.png", row.get(0).getCoverImagePath());
        assertNull(row.get(1).getCoverImagePath());
        assertTrue(row.get(2).isPlace());
        assertTrue(row.get(2).isMyPlace());
        assertTrue(row.get(2).isFeatured());
        // a place the server sends no flags for is neither added nor featured
        assertFalse(row.get(3).isMyPlace());
        assertFalse(row.get(3).isFeatured());
        assertEquals("7,8", TopHeroCardItemData.assembleLocationIds(row));
        assertTrue(HomepageDataConverter.convertTopHeroList(null).isEmpty());
    }

    @Test
    public void myPlacesListAdventuresInProgressFirstAndTheirIdsOnce() {
        LocationMyPlace2VO mine = gson.fromJson("{'homes':[{'userLocationId':11,'locationId':1,'name':'Home','majorHome':true},"
                + "{'userLocationId':12,'locationId':2,'name':'Cabin'},null],"
                + "'cafeBar':{'userLocationId':21,'locationId':5,'name':'Bar','locationType':'CoffeeShop'},"
                + "'adventures':[{'userLocationId':31,'locationId':9,'name':'Beach','locationType':'UserCustomize','isAdvanced':false,'recentAdd':true}],"
                + "'progress':[{'locationId':40,'name':'Castle','locationType':'UserCustomize'}]}", LocationMyPlace2VO.class);

        MyPlaceSectionData places = HomepageDataConverter.convertMyPlaceData(mine);

        assertNull(places.getShopsData());
        assertEquals(PlaceTypeEnum.COFFEE_BAR, places.getBarData().getPlaceType());
        assertEquals(2, places.getMyHomeDataList().size());
        assertTrue(places.getMyHomeDataList().get(0).isMainHome());
        assertFalse(places.getMyHomeDataList().get(1).isMainHome());
        List<PlaceCardItemData> adventures = places.getMyAdventuresDataList();
        assertEquals(2, adventures.size());
        assertTrue(adventures.get(0).isProcessing());
        assertEquals("Beach", adventures.get(1).getTitle());
        assertTrue(adventures.get(1).isRecentAdded());
        assertEquals("21,11,12,31", places.assembleUserLocationIds());
    }
}
