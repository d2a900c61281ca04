/*
 * Builds a rounded white card in code whose age label, tag and description change with the age
 * passed to updateContent. init creates a vertical text column and, on a separate full-size
 * overlay added after it, a large face icon pinned to the top-end corner. updateContent sorts the
 * age into one of three groups, and the matching update method rewrites every text and colour, so
 * switching groups never leaves part of the previous palette behind. The age value, tag and
 * description stay empty until updateContent is called.
 */
package ai.enjoy.business.guide.sheet.widgets;

import ai.enjoy.R;
import ai.enjoy.business.guide.vo.GuideConstants;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.IconFontView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

/**
 * Age card component - Shows different content based on the user's age.
 */
public class AgeCardView extends CardView {

    private TextView ageLabel;
    private TextView ageValueLabel;
    private TextView tagLabel;
    private TextView descriptionLabel;
    private LinearLayout tagView;
    private IconFontView iconFaceView;

    /**
     * These record the group and age last passed to updateContent. The defaults do not fill any
     * label, so the labels stay blank until that call.
     */
    private GuideConstants.AgeGroup currentType = GuideConstants.AgeGroup.YONG_ADULT;
    private int currentAge = 25;

    public AgeCardView(Context context) {
        super(context);
        init(context);
    }

    public AgeCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AgeCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs from every constructor. Child clipping keeps the icon inside the card's bounds, because
     * negative margins push it past the top and end edges.
     */
    private void init(Context context) {
        setClipChildren(true);
        setClipToPadding(true);
        setCardElevation(0);
        setRadius(dpToPx(12));
        setCardBackgroundColor(Color.WHITE);

        // Card content LinearLayout
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(dpToPx(20), dpToPx(18), dpToPx(20), dpToPx(18));
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        // "Your Age:" label
        ageLabel = new TextView(context);
        ageLabel.setText("Your Age:");
        ageLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.black_alpha_80));
        ageLabel.setTextSize(14f);
        UIUtil.applyRobotoTypefaceWithWeight(getContext(), ageLabel, 400);
        contentLayout.addView(ageLabel);

        // Age value + tag row
        LinearLayout ageValueRow = new LinearLayout(context);
        ageValueRow.setOrientation(LinearLayout.HORIZONTAL);
        ageValueRow.setGravity(android.view.Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams ageValueRowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        ageValueRowParams.topMargin = dpToPx(13);
        ageValueRow.setLayoutParams(ageValueRowParams);

        ageValueLabel = new TextView(context);
        ageValueLabel.setTextColor(Color.parseColor("#FC9700"));
        ageValueLabel.setTextSize(24f);
        UIUtil.applyRobotoTypefaceWithWeight(getContext(), ageValueLabel, 700);
        ageValueRow.addView(ageValueLabel);

        // Tag label with padding and left margin
        tagView = new LinearLayout(context);
        tagView.setOrientation(LinearLayout.HORIZONTAL);
        tagView.setPadding(dpToPx(8), dpToPx(4), dpToPx(8), dpToPx(4));
        LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        tagParams.leftMargin = dpToPx(12);
        tagView.setLayoutParams(tagParams);
        // tagView must already exist here because setTagBackground sets its background. This first
        // peach colour is the same one updateAdultContent applies.
        setTagBackground(Color.parseColor("#FFDFC2"));

        tagLabel = new TextView(context);
        tagLabel.setTextColor(Color.parseColor("#FC9700"));
        tagLabel.setTextSize(12f);
        tagView.addView(tagLabel);
        UIUtil.applyRobotoTypefaceWithWeight(getContext(), tagLabel, 400);
        ageValueRow.addView(tagView);

        contentLayout.addView(ageValueRow);

        // Description
        descriptionLabel = new TextView(context);
        descriptionLabel.setTextColor(Color.parseColor("#66000000")); // rgba(0, 0, 0, 0.4)
        descriptionLabel.setTextSize(12f);
        // Long descriptions are cut to two lines so the card height stays bounded.
        descriptionLabel.setMaxLines(2);
        UIUtil.applyRobotoTypefaceWithWeight(getContext(), descriptionLabel, 400);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        descParams.topMargin = dpToPx(4);
        descriptionLabel.setLayoutParams(descParams);
        contentLayout.addView(descriptionLabel);

        // Face icon (top-right), 81x81
        iconFaceView = new IconFontView(getContext());
        iconFaceView.setIconCodeFromResource(R.string.icon_smile_face);
        // The glyph is sized in sp to match the 81dp box it is placed in below.
        iconFaceView.setTextSize(81f);
        iconFaceView.setTextColor(ContextCompat.getColor(getContext(), R.color.orange_100));
        iconFaceView.setGravity(android.view.Gravity.CENTER);

        // The content column is added first, so the icon overlay, added last, draws on top of the
        // text.
        addView(contentLayout);

        // Overlay layer holding the icon
        FrameLayout iconOverlay = new FrameLayout(context);
        iconOverlay.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
                dpToPx(81),
                dpToPx(81)
        );
        // Anchors the icon to the top-end corner. END follows layout direction, so in
        // right-to-left layouts the icon sits at the left.
        iconParams.gravity = android.view.Gravity.TOP | android.view.Gravity.END;
        // Negative margins shift the icon partly past the top and end edges
        iconParams.topMargin = -dpToPx(13);
        iconParams.setMarginEnd(-dpToPx(7));
        iconFaceView.setLayoutParams(iconParams);
        iconOverlay.addView(iconFaceView);
        addView(iconOverlay);
    }

    /**
     * Update content.
     *
     * @param age User age
     */
    public void updateContent(int age) {
        // Ages below 18 show "<18", 18 through 50 inclusive show the number itself, and ages above
        // 50 show ">50". For example, 50 displays "50" in orange while 51 displays ">50" in blue.
        // Negative values fall into the under-18 branch.
        currentAge = age;

        if (age < 18) {
            currentType = GuideConstants.AgeGroup.TEENAGER;
            updateUnder18Content();
        } else if (age <= 50) {
            currentType = GuideConstants.AgeGroup.YONG_ADULT;
            updateAdultContent(age);
        } else {
            currentType = GuideConstants.AgeGroup.MIDDLE_AGED;
            updateOver50Content();
        }
    }

    /**
     * Green palette. The icon gets the same pale green as the tag background, so the face blends
     * softly into the card.
     */
    private void updateUnder18Content() {
        ageLabel.setText("Your Age:");
        ageValueLabel.setText("<18");
        tagLabel.setText("Funseeker 🌱");
        descriptionLabel.setText("Find your tribe on Enjoy. Your soulmate and adventures await!");

        iconFaceView.setTextColor(Color.parseColor("#D7F3DD"));
        setCardBackgroundColor(Color.parseColor("#E9F8EB"));
        ageValueLabel.setTextColor(Color.parseColor("#26C26D"));
        setTagBackground(Color.parseColor("#D7F3DD"));
        tagLabel.setTextColor(Color.parseColor("#26C26D"));
    }

    /**
     * Only this branch shows the exact age. The orange text and peach tag colours restore the ones
     * set in init, but the card background changes from the initial white to a pale orange.
     */
    private void updateAdultContent(int age) {
        ageLabel.setText("Your Age:");
        ageValueLabel.setText(String.valueOf(age));
        tagLabel.setText("Inspirational 🔥");
        descriptionLabel.setText("Get a place. Get a pet. Meet some friends. Have romance. This is your story.");

        iconFaceView.setTextColor(ContextCompat.getColor(getContext(), R.color.orange_100));
        setCardBackgroundColor(Color.parseColor("#FFF3E7"));
        ageValueLabel.setTextColor(Color.parseColor("#FC9700"));
        setTagBackground(Color.parseColor("#FFDFC2"));
        tagLabel.setTextColor(Color.parseColor("#FC9700"));
    }

    /**
     * Blue palette for ages above 50. As in the adult case, the icon is tinted from a colour
     * resource.
     */
    private void updateOver50Content() {
        ageLabel.setText("Your Age:");
        ageValueLabel.setText(">50");
        tagLabel.setText("Ready for Anything 🎉");
        descriptionLabel.setText("Create anything you want. Be anyone you want. Adventure awaits!");

        iconFaceView.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_100));
        setCardBackgroundColor(Color.parseColor("#F2F9FF"));
        ageValueLabel.setTextColor(Color.parseColor("#2095EE"));
        setTagBackground(Color.parseColor("#E6F3FD"));
        tagLabel.setTextColor(Color.parseColor("#2095EE"));
    }

    /**
     * Builds a new rectangle on each call instead of recolouring the old one. No corner radius is
     * set, so the tag chip has square corners.
     */
    private void setTagBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        tagView.setBackground(drawable);
    }

    /**
     * Takes dp and returns pixels through the shared DensityUtil conversion. Every size in this
     * card goes through it.
     */
    private int dpToPx(int dp) {
        return DensityUtil.dpToPx(dp);
    }
}
