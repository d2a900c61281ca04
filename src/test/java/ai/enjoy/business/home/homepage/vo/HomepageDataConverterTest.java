/*
 * Checks HomepageDataConverter against JSON-built FeaturedVO and LocationMyPlace2VO payloads, and
 * AdventuresFilterView hosted alone in a bare activity. The converter tests trace the order,
 * filtering and id strings of the featured row and the my-places sections. The filter tests drive
 * the spinner and tag row through the main looper and record what the change listener reports.
 * They show that selections made in code stay silent while user picks and tag taps are reported.
 */
package ai.enjoy.business.home.homepage.vo;

import ai.enjoy.R;
import ai.enjoy.business.home.homepage.widgets.AdventuresFilterView;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.net.api.homepage.FeaturedVO;
import ai.enjoy.net.api.homepage.LocationMyPlace2VO;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the homepage map rests on: what the featured row shows and in which order, how
 * my places are laid out, and what the adventures filter (a spinner of options and a row of tags)
 * reports.
 */
@RunWith(RobolectricTestRunner.class)
public class HomepageDataConverterTest {

    /**
     * Gson's fromJson(String) reads leniently, so the single-quoted JSON literals below parse.
     */
    private final Gson gson = new Gson();

    /**
     * The "type" options feed the spinner and the "feature" ones the tag row, matching the two
     * lists passed to setFilterOptions.
     */
    private static final FilterOption ALL = new FilterOption("all", "type", "All", true);
    private static final FilterOption BARS = new FilterOption("bars", "type", "Bars", true);
    private static final FilterOption BEACHES = new FilterOption("beaches", "type", "Beaches", true);
    private static final FilterOption NEW = new FilterOption("new", "feature", "New", false);
    private static final FilterOption HOT = new FilterOption("hot", "feature", "Hot", false);

    @Test
    public void featuredRowShowsCampaignsFirstWithoutWebLinksAndAsksAvatarsOnlyForPlaces() {
        // Four campaign slots: a web_link, a null, a theme campaign with an image and one without.
        // Two locations follow, the first flagged as added and featured.
        FeaturedVO featured = gson.fromJson("{'campaigns':[{'id':1,'title':'Web','campaignType':'web_link','link':'https://x'},null,"
                + "{'id':2,'title':'Theme','campaignType':'theme_activities','config':{'themeConfig':{'imagePath':'a.png'}}},"
                + "{'id':3,'title':'Plain','campaignType':'theme_activities'}],"
                + "'locations':[{'locationId':7,'name':'Beach','added':true,'featuredRecommend':true},{'locationId':8,'name':'Rink'}]}",
                FeaturedVO.class);

        List<TopHeroCardItemData> row = HomepageDataConverter.convertTopHeroList(featured);

        // The web link and the null are dropped, leaving the two theme campaigns (ids 2 and 3)
        // followed by the two places (7 and 8).
        assertEquals(4, row.size());
        assertEquals(Long.valueOf(2), row.get(0).getId());
        assertFalse(row.get(0).isPlace());
        assertEquals("a.png", row.get(0).getCoverImagePath());
        // The theme campaign with no config gets a null cover rather than a default path.
        assertNull(row.get(1).getCoverImagePath());
        assertTrue(row.get(2).isPlace());
        assertTrue(row.get(2).isMyPlace());
        assertTrue(row.get(2).isFeatured());
        // a place the server sends no flags for is neither added nor featured
        assertFalse(row.get(3).isMyPlace());
        assertFalse(row.get(3).isFeatured());
        // Only the place cards contribute ids, comma-joined in row order, so the campaign ids 2
        // and 3 are absent.
        assertEquals("7,8", TopHeroCardItemData.assembleLocationIds(row));
        // A null payload yields an empty list, not null.
        assertTrue(HomepageDataConverter.convertTopHeroList(null).isEmpty());
    }

    @Test
    public void myPlacesListAdventuresInProgressFirstAndTheirIdsOnce() {
        // Two homes and a null, a coffee-shop bar, one adventure and one in-progress place; no
        // shops entry is sent.
        LocationMyPlace2VO mine = gson.fromJson("{'homes':[{'userLocationId':11,'locationId':1,'name':'Home','majorHome':true},"
                + "{'userLocationId':12,'locationId':2,'name':'Cabin'},null],"
                + "'cafeBar':{'userLocationId':21,'locationId':5,'name':'Bar','locationType':'CoffeeShop'},"
                + "'adventures':[{'userLocationId':31,'locationId':9,'name':'Beach','locationType':'UserCustomize','isAdvanced':false,'recentAdd':true}],"
                + "'progress':[{'locationId':40,'name':'Castle','locationType':'UserCustomize'}]}", LocationMyPlace2VO.class);

        MyPlaceSectionData places = HomepageDataConverter.convertMyPlaceData(mine);

        // No shops in the payload means a null section, not an empty one.
        assertNull(places.getShopsData());
        assertEquals(PlaceTypeEnum.COFFEE_BAR, places.getBarData().getPlaceType());
        assertEquals(2, places.getMyHomeDataList().size());
        assertTrue(places.getMyHomeDataList().get(0).isMainHome());
        assertFalse(places.getMyHomeDataList().get(1).isMainHome());
        List<PlaceCardItemData> adventures = places.getMyAdventuresDataList();
        // The in-progress Castle comes first, then the Beach adventure: two cards.
        assertEquals(2, adventures.size());
        assertTrue(adventures.get(0).isProcessing());
        assertEquals("Beach", adventures.get(1).getTitle());
        assertTrue(adventures.get(1).isRecentAdded());
        // Traced: bar 21, then homes 11 and 12, then adventure 31. The in-progress place carries
        // no userLocationId and adds nothing.
        assertEquals("21,11,12,31", places.assembleUserLocationIds());
    }

    @Test
    public void adventuresFilterReportsEveryChoiceTheUserMakesInTheSpinner() {
        AdventuresFilterView filter = filterOnScreen();
        filter.setFilterOptions(Arrays.asList(ALL, BARS, BEACHES), Arrays.asList(NEW, HOT));
        // This selection is set before any listener exists, so it cannot be heard.
        filter.setCurrentSelection(BARS, null);
        List<FilterOption> heard = new ArrayList<>();
        filter.setOnFilterChangeListener((option, tag) -> heard.add(option));
        Spinner spinner = filter.findViewById(R.id.spinnerAll);
        shadowOf(Looper.getMainLooper()).idle();

        // the page restores the selection the spinner already shows, then the user picks another
        // (a pick from the dropdown lands as a selection the spinner reports after layout)
        filter.setCurrentSelection(BARS, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Index 2 of [ALL, BARS, BEACHES] is BEACHES. With animate false the change is reported
        // only after the looper idles, and the restore of BARS just before must add nothing to
        // heard.
        spinner.setSelection(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(BEACHES), heard);

        // a rebind drops the listener and sets a new one while the view stays on screen
        List<FilterOption> heardAfterRebind = new ArrayList<>();
        // Clearing first mirrors a rebind; only the new listener may hear the next pick.
        filter.setOnFilterChangeListener(null);
        filter.setOnFilterChangeListener((option, tag) -> heardAfterRebind.add(option));
        spinner.setSelection(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(ALL), heardAfterRebind);
        assertEquals(ALL, filter.getCurrentSpinnerSelection());
    }

    @Test
    public void adventuresFilterLetsGoOfSelectionsTheNewListsNoLongerHold() {
        AdventuresFilterView filter = filterOnScreen();
        filter.setFilterOptions(Arrays.asList(ALL, BARS, BEACHES), Arrays.asList(NEW, HOT));
        filter.setCurrentSelection(BARS, NEW);
        ViewGroup tags = filter.findViewById(R.id.tagsContainer);
        assertTrue(tags.getChildAt(0).isSelected());

        // Passing null for the tag deselects the previously selected first tag, NEW.
        filter.setCurrentSelection(BARS, null);
        assertFalse(tags.getChildAt(0).isSelected());

        tags.getChildAt(0).performClick();
        // The tapped NEW is not in the new tag list, so the tag selection is dropped to null.
        filter.setOtherTags(Arrays.asList(HOT));
        assertNull(filter.getCurrentTagSelection());

        // the selected option is gone from the new spinner list: the first option takes its place,
        // quietly, as a selection made in code
        shadowOf(Looper.getMainLooper()).idle();
        List<FilterOption[]> heard = new ArrayList<>();
        filter.setOnFilterChangeListener((option, tag) -> heard.add(new FilterOption[]{option, tag}));
        // BARS is missing from the new spinner list, so ALL takes its place without a report;
        // heard stays empty until the tag tap.
        filter.setFilterOptions(Arrays.asList(ALL, BEACHES), Arrays.asList(HOT));
        tags.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one report, from the HOT tap, carrying the fallback ALL as the option.
        assertEquals(1, heard.size());
        assertEquals(ALL, heard.get(0)[0]);
        assertEquals(HOT, heard.get(0)[1]);
    }

    @Test
    public void adventuresFilterTagTappedBeforeAnySpinnerOptionReportsNoOption() {
        AdventuresFilterView filter = filterOnScreen();
        filter.setOtherTags(Arrays.asList(NEW, HOT));
        List<FilterOption[]> heard = new ArrayList<>();
        filter.setOnFilterChangeListener((option, tag) -> heard.add(new FilterOption[]{option, tag}));

        ((ViewGroup) filter.findViewById(R.id.tagsContainer)).getChildAt(1).performClick();

        assertEquals(1, heard.size());
        assertNull(heard.get(0)[0]);
        assertEquals(HOT, heard.get(0)[1]);
    }

    private static AdventuresFilterView filterOnScreen() {
        // A plain AppCompatActivity is enough to host the view; idling lets its layout and posted
        // work finish before the test acts.
        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AdventuresFilterView filter = new AdventuresFilterView(page);
        page.setContentView(filter);
        shadowOf(Looper.getMainLooper()).idle();
        return filter;
    }
}
