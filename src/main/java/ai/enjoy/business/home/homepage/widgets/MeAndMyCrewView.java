/*
 * Builds the homepage area for the user's own avatar and crew. It holds an own-avatar card or a
 * prompt to create one, a create-character card, and two horizontal sections listing created
 * characters and crew members. Each setter is independent and rebinds only its own part.
 * createCharacterItemView builds the character cards at a height taken from the inherited
 * screen-based getCardHeight. Every tap goes, with the item data and its position, to one
 * onMeAndMyCrewActionListener that may be null and is read at tap time.
 */
package ai.enjoy.business.home.homepage.widgets;

import ai.enjoy.R;
import ai.enjoy.business.home.homepage.vo.CharacterCardItemData;
import ai.enjoy.net.api.homepage.MeAndMyCrewVO;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.widgets.AspectRatioFrameLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

public class MeAndMyCrewView extends HomepageDynamicCardLayout {
    private View createMyOwnAvatarCard;
    private View createCharacterCard;
    private HorizontalSectionView createdCharactersSection;
    private HorizontalSectionView myCrewSection;

    /**
     * Shown in place of createMyOwnAvatarCard once the avatar's stand status is COMPLETED.
     */
    private CharacterItemCardView myOwnAvatarCardView;
    public MeAndMyCrewView(Context context) {
        super(context);
        init(context);
    }

    public MeAndMyCrewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MeAndMyCrewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Read inside each click handler when tapped, so it can be set before or after the data
     * setters.
     */
    private onMeAndMyCrewActionListener meAndMyCrewActionListener;
    public void setOnMeAndMyCrewActionListener(onMeAndMyCrewActionListener listener) {
        this.meAndMyCrewActionListener = listener;
    }
    private void init(Context context) {
        // Inflated into this view itself, so the cards and sections found below are its children.
        LayoutInflater.from(context).inflate(R.layout.layout_me_and_my_crew, this, true);

        createMyOwnAvatarCard = findViewById(R.id.createMyOwnAvatarCard);
        createCharacterCard = findViewById(R.id.createCharacterCard);
        createdCharactersSection = findViewById(R.id.createdCharactersSection);
        myCrewSection = findViewById(R.id.myCrewSection);
        myOwnAvatarCardView = findViewById(R.id.my_own_avatar_card_view);
    }

    public void setMyOwnAvatarData(CharacterCardItemData data){
        // "創建我主角":
        createMyOwnAvatarCard.setOnClickListener(v -> {
            if (meAndMyCrewActionListener != null) {
                meAndMyCrewActionListener.onCreateAvatarClick(data);
            }
        });
        createCharacterCard.setOnClickListener(v -> {
            if (meAndMyCrewActionListener != null) {
                meAndMyCrewActionListener.onCreateCharacterClick();
            }
        });
        // Any status other than COMPLETED, including null data or a missing status, counts as no
        // avatar yet and shows the create prompt.
        if (data == null
                || data.getStandStatus() == null
                || !MeAndMyCrewVO.StandStatus.COMPLETED.equals(data.getStandStatus())) {
            // 没有生成数字人
            myOwnAvatarCardView.setVisibility(GONE);
            createMyOwnAvatarCard.setVisibility(VISIBLE);
        } else {
            myOwnAvatarCardView.setVisibility(VISIBLE);
            createMyOwnAvatarCard.setVisibility(GONE);

            // The own avatar card reports position 0 for every action; the first card of each
            // section also reports 0, so only the data tells them apart.
            myOwnAvatarCardView.setOnCharacterCardActionListener(new CharacterItemCardView.onCharacterCardActionListener() {
                @Override
                public void onItemClick() {
                    if (meAndMyCrewActionListener != null) {
                        meAndMyCrewActionListener.onCharacterItemClick(data, 0);
                    }
                }

                @Override
                public void onAvatarClick() {
                    if (meAndMyCrewActionListener != null) {
                        meAndMyCrewActionListener.onCharacterItemAvatarClick(data, 0);
                    }
                }

                @Override
                public void onChatBubbleClick() {
                    if (meAndMyCrewActionListener != null) {
                        meAndMyCrewActionListener.onCharacterItemChatBubbleClick(data, 0);
                    }
                }

                @Override
                public void onShareClick() {
                    if (meAndMyCrewActionListener != null) {
                        meAndMyCrewActionListener.onCharacterItemShareClick(data, 0);
                    }
                }
            });

            // Bound after its listener is set, and only in the COMPLETED branch.
            myOwnAvatarCardView.bind(data);
        }
    }

    public void setCreatedCharactersData(List<CharacterCardItemData> list){
        // A null or empty list hides the whole section, its title included.
        if (list == null || list.isEmpty()) {
            createdCharactersSection.setVisibility(View.GONE);
        } else {
            createdCharactersSection.setVisibility(View.VISIBLE);
            createdCharactersSection.setTitle(getContext().getString(R.string.created_character));
            // Taps on each card are wired inside createCharacterItemView, so this adapter's
            // onItemClick stays empty.
            HorizontalSectionView.SectionItemAdapter<CharacterCardItemData> adapter = new HorizontalSectionView.SectionItemAdapter<CharacterCardItemData>() {
                @Override
                public View createItemView(ViewGroup parent, CharacterCardItemData data, int position) {
                    View itemView = createCharacterItemView(data, position);
                    return itemView;
                }

                @Override
                public void onItemClick(CharacterCardItemData data, int position) {
                }
            };
            // setAdapter clears the row first, so calling this setter again replaces the earlier
            // cards instead of appending to them.
            createdCharactersSection.setAdapter(adapter, list);

            // Only title taps are forwarded; no action label is set on this section here, so
            // onActionClick does nothing.
            createdCharactersSection.setOnActionClickListener(new HorizontalSectionView.OnActionClickListener() {
                @Override
                public void onTitleClick() {
                    if (meAndMyCrewActionListener != null) {
                        meAndMyCrewActionListener.onCreatedCharactersTitleClick();
                    }
                }

                @Override
                public void onActionClick() {
                }
            });
        }
    }
    /**
     * Same flow as setCreatedCharactersData, but with the crew title string and
     * onMyCrewTitleClick.
     */
    public void setMyCrewData(List<CharacterCardItemData> list){
        if (list == null || list.isEmpty()) {
            myCrewSection.setVisibility(View.GONE);
        } else {
            myCrewSection.setVisibility(View.VISIBLE);
            myCrewSection.setTitle(getContext().getString(R.string.my_crew));
            HorizontalSectionView.SectionItemAdapter<CharacterCardItemData> adapter =
                    new HorizontalSectionView.SectionItemAdapter<CharacterCardItemData>() {
                        @Override
                        public View createItemView(ViewGroup parent, CharacterCardItemData data, int position) {
                            return createCharacterItemView(data, position);
                        }

                        @Override
                        public void onItemClick(CharacterCardItemData data, int position) {
                        }
                    };
            myCrewSection.setAdapter(adapter, list);

            myCrewSection.setOnActionClickListener(new HorizontalSectionView.OnActionClickListener() {
                @Override
                public void onTitleClick() {
                    if (meAndMyCrewActionListener != null) {
                        meAndMyCrewActionListener.onMyCrewTitleClick();
                    }
                }

                @Override
                public void onActionClick() {
                }
            });
        }
    }

    private View createCharacterItemView(CharacterCardItemData data, int position){
        CharacterItemCardView itemView = new CharacterItemCardView(getContext());
        // Character cards use FIXED_HEIGHT mode with a ratio of 0.95625, set before the layout
        // params below supply the height.
        itemView.setMeasureMode(AspectRatioFrameLayout.MeasureMode.FIXED_HEIGHT);
        itemView.setAspectRatio(0.956250f);


        // The height comes from the cached getCardHeight, so every character card in both sections
        // is equally tall; the width is left to WRAP_CONTENT.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        getCardHeight()
                );
        // Each card gets 5 dp on the right and, except the first, 5 dp on the left, so
        // neighbouring cards sit 10 dp apart and the first starts flush with the row.
        if (position > 0 ){
            params.leftMargin = DensityUtil.dpToPx(5);
        }
        params.rightMargin = DensityUtil.dpToPx(5);
        itemView.setLayoutParams(params);
        // Each card's listener captures its own data and position, and that position equals its
        // index in the list passed to setAdapter.
        itemView.setOnCharacterCardActionListener(new CharacterItemCardView.onCharacterCardActionListener() {
            @Override
            public void onItemClick() {
                if (meAndMyCrewActionListener != null) {
                    meAndMyCrewActionListener.onCharacterItemClick(data, position);
                }
            }

            @Override
            public void onAvatarClick() {
                if (meAndMyCrewActionListener != null) {
                    meAndMyCrewActionListener.onCharacterItemAvatarClick(data, position);
                }
            }

            @Override
            public void onChatBubbleClick() {
                if (meAndMyCrewActionListener != null) {
                    meAndMyCrewActionListener.onCharacterItemChatBubbleClick(data, position);
                }
            }

            @Override
            public void onShareClick() {
                if (meAndMyCrewActionListener != null) {
                    meAndMyCrewActionListener.onCharacterItemShareClick(data, position);
                }
            }
        });

        // Binding comes last, after the size and the listener are in place.
        itemView.bind(data);

        return itemView;
    }

    /**
     * Item callbacks receive the tapped card's data and its index in its section's list, or 0 for
     * the user's own avatar card; the create and title callbacks carry no index.
     */
    public interface onMeAndMyCrewActionListener {
        void onCreateAvatarClick(CharacterCardItemData data);
        void onCreateCharacterClick();
        void onCreatedCharactersTitleClick();
        void onMyCrewTitleClick();
        void onCharacterItemClick(CharacterCardItemData data, int position);
        void onCharacterItemAvatarClick(CharacterCardItemData data, int position);
        void onCharacterItemChatBubbleClick(CharacterCardItemData data, int position);
        void onCharacterItemShareClick(CharacterCardItemData data, int position);
    }
}
