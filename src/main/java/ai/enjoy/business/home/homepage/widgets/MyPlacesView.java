/*
 * Builds the homepage "my places" block from one inflated layout: a row of two fixed place cards
 * (shops and bar), a home section and an adventures section, each filled by its own setter. The
 * setters bind data, toggle visibility and route card clicks to one externally set listener. That
 * listener is read at click time, so it can be set before or after the data. setShopsData also
 * re-weights the fixed row, so the bar card's size depends on the last shops call.
 * updateAvatarData later refreshes only avatar images on views already built, relying on the
 * visibility the setters left behind.
 */
package ai.enjoy.business.home.homepage.widgets;

import ai.enjoy.R;
import ai.enjoy.business.home.homepage.vo.HomeCardItemData;
import ai.enjoy.business.home.homepage.vo.MyPlaceSectionData;
import ai.enjoy.business.home.homepage.vo.PlaceCardItemData;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.widgets.AspectRatioFrameLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/*
我的地方模块
    数据少于2个 显示为Init模块，>= 2个为Horizontal模块
 */
public class MyPlacesView extends HomepageDynamicCardLayout {

    private PlaceItemCardView shopsContainer;
    private PlaceItemCardView cafeContainer;
    private HorizontalSectionView myHomeHorizontalSection;
    private HorizontalSectionView myAdventuresSection;
    private HomeItemCardView myHomeInitView;
    private CreationCardView createVenuesView;
    /**
     * Holds the single bound home card plus the create-venue card; shown instead of
     * myHomeHorizontalSection when exactly one home exists.
     */
    private LinearLayout myHomeInitArea;
    private TextView myHomeInitTitle;

    /**
     * Exposed through the getters below. tutorialHomeCardView is the first card of whichever home
     * layout is showing, and tutorialBarCardView is the bar card once bar data was bound; both
     * stay null until then.
     */
    private HomeItemCardView tutorialHomeCardView;
    private PlaceItemCardView tutorialBarCardView;

    /**
     * Single receiver for user actions in this block; each handler checks it for null when
     * clicked, so clicks before it is set are ignored.
     */
    private onMyPlaceActionListener myPlaceActionListener;
    public void setOnMyPlaceActionListener(onMyPlaceActionListener listener) {
        this.myPlaceActionListener = listener;
    }

    public HomeItemCardView getTutorialHomeCardView() {
        return tutorialHomeCardView;
    }

    public PlaceItemCardView getTutorialBarCardView() {
        return tutorialBarCardView;
    }

    /**
     * Position is the card's index within its section, except in the fixed row, where shops
     * reports 0 and the bar reports 1.
     */
    public interface onMyPlaceActionListener {
        void onPlaceItemClick(PlaceItemCardView view, PlaceCardItemData data, int position);
        void onCreateVenueClick();
        void onMyHomeClick();
        void onMyAdventuresClick();
        void onAddHomeClick();
        void onHomeItemClick(HomeItemCardView view, HomeCardItemData data, int position);
        void onHomeItemEditClick(HomeCardItemData data, int position);
    }


    public MyPlacesView(Context context) {
        super(context);
        init(context);
    }

    public MyPlacesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyPlacesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Inflates with attachToRoot true, so the findViewById calls below resolve inside this view;
     * every constructor calls this, so the fields are assigned before any setter runs.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_homepage_tab_my_places, this, true);

        shopsContainer = findViewById(R.id.shopsContainer);
        cafeContainer = findViewById(R.id.cafeContainer);
        myHomeHorizontalSection = findViewById(R.id.my_home_horizontal_section);
        myAdventuresSection = findViewById(R.id.myAdventuresSection);
        myHomeInitView = findViewById(R.id.myHomeInit);
        createVenuesView = findViewById(R.id.myHomeCreate);
        myHomeInitArea = findViewById(R.id.my_home_init_area);
        myHomeInitTitle = findViewById(R.id.my_home_init_title);
    }

    /**
     * Hides the shops card for null data; otherwise it binds the card and reports clicks as
     * position 0. The row is re-laid out first so the bar card can take the full width when shops
     * is absent.
     */
    public void setShopsData(PlaceCardItemData data) {
        boolean hasData = data != null;
        updateFixedCardsLayout(hasData);
        
        if (data == null) {
            shopsContainer.setVisibility(View.GONE);
        } else {
            shopsContainer.setVisibility(View.VISIBLE);
            shopsContainer.bind(data);
            // The listener captures this call's data, so each call installs a new listener bound
            // to the newest data.
            shopsContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myPlaceActionListener != null) {
                        myPlaceActionListener.onPlaceItemClick(shopsContainer, data, 0);
                    }
                }
            });
        }
    }

    /**
     * Binds the bar card and reports clicks as position 1. It does not touch the row weights, so
     * the bar card's size comes from the last setShopsData call.
     */
    public void setBareData(PlaceCardItemData data) {
        if(data == null) {
            cafeContainer.setVisibility(GONE);
        } else {
            cafeContainer.setVisibility(VISIBLE);
            cafeContainer.bind(data);
            cafeContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myPlaceActionListener != null) {
                        myPlaceActionListener.onPlaceItemClick(cafeContainer, data, 1);
                    }
                }
            });
            // Set only when bar data exists; a null call leaves any earlier value in place.
            tutorialBarCardView = cafeContainer;
        }
    }

    /**
     * With width 0, LinearLayout shares the free space by weight: a narrow weight of 2 and a wide
     * weight of 3 would give shops 2/5 of the row and the bar 3/5. Shops always keeps its weight
     * and margin, which costs nothing when it is GONE because gone children take no space. The
     * casts require both cards to sit directly in a LinearLayout.
     */
    private void updateFixedCardsLayout(boolean hasShopsData) {
        int narrowRatioWidth = getContext().getResources().getInteger(R.integer.homepage_narrow_item_aspect_ratio_width);
        int wideRatioWidth = getContext().getResources().getInteger(R.integer.homepage_wide_item_aspect_ratio_width);
        int fullRatioWidth = getContext().getResources().getInteger(R.integer.homepage_all_width_item_aspect_ratio_width);
        int ratioHeight = getContext().getResources().getInteger(R.integer.homepage_wide_item_aspect_ratio_height);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) shopsContainer.getLayoutParams();
        layoutParams.width = 0;
        layoutParams.weight = narrowRatioWidth; // 窄卡片比例
        layoutParams.setMarginEnd(DensityUtil.dpToPx(5));
        shopsContainer.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams cafeLayoutParams = (LinearLayout.LayoutParams) cafeContainer.getLayoutParams();
        // A start margin applies only when shops sits beside the bar, giving a 10dp gap (5dp end
        // on shops plus 5dp start here).
        cafeLayoutParams.setMarginStart(hasShopsData ? DensityUtil.dpToPx(5) : 0);
        if (hasShopsData) {
            cafeLayoutParams.width = 0;
            cafeLayoutParams.weight = wideRatioWidth;
            // weight is a float, so this divides without truncation, giving the bar an aspect of
            // wide width over height.
            cafeContainer.setAspectRatio(cafeLayoutParams.weight / ratioHeight);
        } else {
            // Without shops, the bar spans the row and uses the full-width ratio instead; weight 0
            // stops it from sharing space.
            cafeLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            cafeLayoutParams.weight = 0;
            cafeContainer.setAspectRatio((float) fullRatioWidth / ratioHeight);
        }
        cafeContainer.setLayoutParams(cafeLayoutParams);
    }

    /**
     * A null or empty list returns without changing anything, so the previous home layout stays
     * visible. Two or more items go to the horizontal section; exactly one goes to the single card
     * beside the create-venue card.
     */
    public void setMyHomeData(List<HomeCardItemData> list) {
        if (list == null || list.isEmpty()) return;

        //数据源两个及以上用Horizontal的样式显示
        if (list.size() > 1) {
            myHomeInitArea.setVisibility(GONE);
            myHomeHorizontalSection.setVisibility(View.VISIBLE);
            myHomeHorizontalSection.setTitle(getContext().getString(R.string.my_home));
            myHomeHorizontalSection.setActionLabel("+ Add");

            // Click handling for each card is wired in createHomeItemView, which captures that
            // card's data and position.
            HorizontalSectionView.SectionItemAdapter homeAdapter = new HorizontalSectionView.SectionItemAdapter<HomeCardItemData>() {
                @Override
                public View createItemView(ViewGroup parent, HomeCardItemData data, int position) {
                    HomeItemCardView itemView = createHomeItemView(data, position);
                    // Whatever card the section builds at position 0 becomes the tutorial anchor,
                    // replacing the single card set by an earlier one-item call.
                    if (position == 0) {
                        tutorialHomeCardView = itemView;
                    }
                    return itemView;
                }

                @Override
                public void onItemClick(HomeCardItemData data, int position) {

                }
            };

            myHomeHorizontalSection.setAdapter(homeAdapter, list);
            // A title click opens the home list, and the "+ Add" label asks to add a home.
            myHomeHorizontalSection.setOnActionClickListener(new HorizontalSectionView.OnActionClickListener() {
                @Override
                public void onTitleClick() {
                    if (myPlaceActionListener != null) {
                        myPlaceActionListener.onMyHomeClick();
                    }
                }

                @Override
                public void onActionClick() {
                    if (myPlaceActionListener != null) {
                        myPlaceActionListener.onAddHomeClick();
                    }
                }
            });

        } else {
            // Only list.get(0) is shown; the edit and item callbacks read it from the captured
            // list and always report position 0.
            myHomeHorizontalSection.setVisibility(View.GONE);
            myHomeInitArea.setVisibility(VISIBLE);

            createVenuesView.setOnClickListener(v -> {
                if (myPlaceActionListener != null) {
                    myPlaceActionListener.onCreateVenueClick();
                }
            });

            myHomeInitView.bind(list.get(0));
            myHomeInitView.setOnHomeCardActionListener(new HomeItemCardView.onHomeCardActionListener() {
                @Override
                public void onEditClick() {
                    if (myPlaceActionListener != null) {
                        myPlaceActionListener.onHomeItemEditClick(list.get(0), 0);
                    }
                }

                @Override
                public void onItemClick(HomeItemCardView view) {
                    if (myPlaceActionListener != null) {
                        myPlaceActionListener.onHomeItemClick(view, list.get(0), 0);
                    }
                }
            });

            // The single card becomes the tutorial anchor, replacing any card from an earlier
            // multi-item call.
            tutorialHomeCardView = myHomeInitView;
        }
    }

    /**
     * Unlike setMyHomeData, a null or empty list hides the section. createAdventureItemView
     * chooses the card type for each item.
     */
    public void setMyAdventuresData(List<PlaceCardItemData> list) {
        if (list == null || list.isEmpty()) {
            myAdventuresSection.setVisibility(GONE);
            return;
        }
        myAdventuresSection.setVisibility(View.VISIBLE);
        myAdventuresSection.setTitle(getContext().getString(R.string.my_adventures));
        HorizontalSectionView.SectionItemAdapter adventureAdapter = new HorizontalSectionView.SectionItemAdapter<PlaceCardItemData>() {

            @Override
            public View createItemView(ViewGroup parent, PlaceCardItemData data, int position) {
                return createAdventureItemView(data, position);
            }

            @Override
            public void onItemClick(PlaceCardItemData data, int position) {

            }
        };

        myAdventuresSection.setAdapter(adventureAdapter, list);
        // Only the title click is forwarded, as onMyAdventuresClick.
        myAdventuresSection.setOnActionClickListener(new HorizontalSectionView.OnActionClickListener() {
            @Override
            public void onTitleClick() {
                if (myPlaceActionListener != null) {
                    myPlaceActionListener.onMyAdventuresClick();
                }
            }

            @Override
            public void onActionClick() {

            }
        });
    }

    /**
     * Refreshes avatar images without rebinding or rebuilding cards. Lists are matched to built
     * cards by index, so they are expected in the same order as the last setter call. Updates stop
     * at the shorter of the list and the built count: 4 items against 3 built cards updates 3.
     */
    public void updateAvatarData(MyPlaceSectionData data) {
        if (data == null)
            return;
        if (data.getShopsData() != null) {
            shopsContainer.updateAvatars(data.getShopsData().getAvatarUrls());
        }
        if (data.getBarData() != null) {
            cafeContainer.updateAvatars(data.getBarData().getAvatarUrls());
        }

        List<HomeCardItemData> myHomeDataList = data.getMyHomeDataList();
        if (myHomeDataList != null && !myHomeDataList.isEmpty()) {
            // Visibility shows which layout setMyHomeData last chose; in the single layout, only
            // the first item applies.
            if (myHomeInitArea.getVisibility() == View.VISIBLE) {
                myHomeInitView.updateAvatars(myHomeDataList.get(0).getAvatarUrls());
            } else if (myHomeHorizontalSection.getVisibility() == View.VISIBLE) {
                int updateCount = Math.min(myHomeDataList.size(), myHomeHorizontalSection.getItemCount());

                for (int i = 0; i < updateCount; i++) {
                    View itemView = myHomeHorizontalSection.getItemViewAt(i);
                    if (itemView instanceof HomeItemCardView) {
                        ((HomeItemCardView) itemView).updateAvatars(myHomeDataList.get(i).getAvatarUrls());
                    }
                }
            }
        }

        List<PlaceCardItemData> myAdventuresDataList = data.getMyAdventuresDataList();
        // Skipped while the section is hidden, that is, when the last setMyAdventuresData call had
        // no items.
        if (myAdventuresDataList != null && !myAdventuresDataList.isEmpty()
                && myAdventuresSection.getVisibility() == View.VISIBLE) {

            int updateCount = Math.min(myAdventuresDataList.size(), myAdventuresSection.getItemCount());

            for (int i = 0; i < updateCount; i++) {
                View itemView = myAdventuresSection.getItemViewAt(i);
                // Items that are not PlaceItemCardView instances are skipped but still use up
                // their index, so later items keep their positions.
                if (itemView instanceof PlaceItemCardView) {
                    ((PlaceItemCardView) itemView).updateAvatars(myAdventuresDataList.get(i).getAvatarUrls());
                }
            }
        }
    }

    /**
     * Builds one home card with a fixed width from getWideCardWidth() and a height that follows
     * the wide aspect ratio. The callbacks capture data and position, so each card reports its own
     * index.
     */
    private HomeItemCardView createHomeItemView(HomeCardItemData data, int position) {
        HomeItemCardView homeCard = new HomeItemCardView(getContext());
        homeCard.setMeasureMode(AspectRatioFrameLayout.MeasureMode.FIXED_WIDTH);
        homeCard.setAspectRatio((float) getContext().getResources().getInteger(R.integer.homepage_wide_item_aspect_ratio_width)
                / getContext().getResources().getInteger(R.integer.homepage_wide_item_aspect_ratio_height));

        homeCard.setOnHomeCardActionListener(new HomeItemCardView.onHomeCardActionListener() {

            @Override
            public void onEditClick() {
                if (myPlaceActionListener != null) {
                    myPlaceActionListener.onHomeItemEditClick(data, position);
                }
            }

            @Override
            public void onItemClick(HomeItemCardView view) {
                if (myPlaceActionListener != null) {
                    myPlaceActionListener.onHomeItemClick(view, data, position);
                }
            }
        });

        homeCard.bind(data);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getWideCardWidth(), LayoutParams.WRAP_CONTENT);
        // The first card has no left margin and every card has a 5dp right margin, so neighbours
        // sit 10dp apart (5 right plus 5 left).
        if (position > 0) {
            layoutParams.leftMargin = DensityUtil.dpToPx(5);
        }
        layoutParams.rightMargin = DensityUtil.dpToPx(5);

        homeCard.setLayoutParams(layoutParams);

        return homeCard;
    }

    /**
     * Processing items get a progress card that shows only the title and has no click handler; the
     * rest get a full, clickable place card. Both use a fixed height of getCardHeight() with the
     * ratio 1.0625, taken as width over height as in updateFixedCardsLayout, so a height of 160px
     * gives a width of 170px.
     */
    private View createAdventureItemView(PlaceCardItemData data, int position) {
        if (data.isProcessing()) {
            PlaceItemProgressingCardView progressingCardView = new PlaceItemProgressingCardView(getContext());
            progressingCardView.setMeasureMode(AspectRatioFrameLayout.MeasureMode.FIXED_HEIGHT);
            progressingCardView.setAspectRatio(1.0625f);

            progressingCardView.setPlaceName(data.getTitle());

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getCardHeight());
            // Uses the same margin scheme as home cards: no left margin on the first item, 5dp on
            // each later one, and 5dp right on all.
            if (position > 0) {
                layoutParams.leftMargin = DensityUtil.dpToPx(5);
            }
            layoutParams.rightMargin = DensityUtil.dpToPx(5);
            progressingCardView.setLayoutParams(layoutParams);

            return progressingCardView;
        } else {
            PlaceItemCardView adventureCard = new PlaceItemCardView(getContext());
            adventureCard.setMeasureMode(AspectRatioFrameLayout.MeasureMode.FIXED_HEIGHT);
            adventureCard.setAspectRatio(1.0625f);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getCardHeight());
            if (position > 0) {
                layoutParams.leftMargin = DensityUtil.dpToPx(5);
            }
            layoutParams.rightMargin = DensityUtil.dpToPx(5);
            adventureCard.setLayoutParams(layoutParams);

            // The click reports this item's own data and position, so the listener can tell which
            // adventure was tapped.
            adventureCard.setOnPlaceCardActionListener(new PlaceItemCardView.onPlaceCardActionListener() {
                @Override
                public void onItemClick(PlaceItemCardView view) {
                    if (myPlaceActionListener != null) {
                        myPlaceActionListener.onPlaceItemClick(view, data, position);
                    }
                }
            });
            adventureCard.bind(data);
            return adventureCard;
        }

    }
}
