/*
 * Builds, entirely in code, a translucent card showing a place's creator with avatar and
 * membership badge, a visit count, and share, delete and add-to-My-Places buttons, and reports
 * each tap through OnActionListener. The card starts GONE and appears only once bind() fills it.
 * bind() also starts a 10-second main-thread timer that slides the whole card left. When that
 * slide ends, a handle on the card's right edge is shown, and tapping the handle slides the card
 * back and restarts the timer. The collapsed flag stops collapse and expand from running twice,
 * and dispose() cancels a pending timer when the card is discarded.
 */
package ai.enjoy.business.ugc.venues;

import ai.enjoy.R;
import ai.enjoy.business.membership.MembershipBadgeBinder;
import ai.enjoy.business.membership.MembershipBadgeView;
import ai.enjoy.net.api.common.GenderEnum;
import ai.enjoy.net.api.common.UserBasisDTO;
import ai.enjoy.net.api.membership.MembershipLevelVO;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.widgets.IconFontView;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.RelativeCornerSize;
import com.google.android.material.shape.RoundedCornerTreatment;

/**
 * Venues 页面的位置信息卡。
 *
 * <p>展示创建者、访问次数以及分享、删除、加入 My Places 按钮；展开后一段时间自动向左收起，
 * 点击露出的把手可重新展开。</p>
 */
public class VenuesDisplayCardView extends FrameLayout {

    /**
     * Receives the card's taps. Every click handler checks for a null listener first, so taps made
     * before setOnActionListener are dropped.
     */
    public interface OnActionListener {
        void onAddToMyPlacesSelected();
        void onCreatorSelected();
        void onShareSelected();
        void onDeleteSelected();
    }

    /**
     * The 240dp card width is the 200dp bigContainer plus the 40dp handle placed directly to its
     * right.
     */
    private static final int CARD_WIDTH_DP = 240;
    /**
     * 52dp fits the 8dp top margin, the 36dp creator row and 8dp below it. 82dp also fits the add
     * button, which starts at 50dp and is 24dp tall, ending at 74dp with 8dp to spare.
     */
    private static final int CARD_HEIGHT_WITHOUT_ADD_DP = 52;
    private static final int CARD_HEIGHT_WITH_ADD_DP = 82;
    /**
     * Slide distance when collapsed. Of the 240dp card, only the rightmost 4dp stay to the right
     * of its resting left edge, and that strip lies inside the handle, which spans 200dp to 240dp.
     */
    private static final int HIDDEN_TRANSLATION_X_DP = -236;
    private static final int HIDDEN_LEFT_OFFSET_DP = -220;
    private static final int EXPANDED_LEFT_OFFSET_DP = 16;
    private static final int BIG_CONTAINER_WIDTH_DP = 200;
    private static final long AUTO_COLLAPSE_DELAY_MS = 10_000L;

    /**
     * Bound to the main looper so the collapse runs on the UI thread, where the animation and
     * visibility changes must happen.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single shared instance, so removeCallbacks can find and cancel earlier postings of it.
     */
    private final Runnable autoCollapseRunnable = () -> collapse();

    private OnActionListener onActionListener;
    /**
     * True from the start of the collapse animation until expand() begins; it gates both
     * transitions and whether bind() starts the timer.
     */
    private boolean collapsed;
    private boolean addToMyPlacesVisible = true;

    private FrameLayout bigContainer;
    private View hiddenHandle;
    private View creatorInfoView;
    private ShapeableImageView avatarImageView;
    private MembershipBadgeView membershipBadgeView;
    private TextView visitsLabel;
    private TextView nameLabel;
    private IconFontView shareButton;
    private TextView addToMyPlacesButton;
    private ImageButton deleteButton;

    public VenuesDisplayCardView(Context context) {
        super(context);
        init(context);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.onActionListener = listener;
    }

    /**
     * Fills the creator, badge and visit text, then makes the card visible. The timer starts only
     * while the card is expanded; when it is collapsed, the handle stays up and the timer waits
     * for expand(). Calling bind again restarts the full 10-second countdown.
     */
    public void bind(Activity activity, UserBasisDTO creator, MembershipLevelVO membershipLevel, int visitNumber) {
        bindCreator(activity, creator);
        membershipBadgeView.bind(membershipLevel);
        visitsLabel.setText(getContext().getString(R.string.venues_visits_format, visitNumber));
        setVisibility(VISIBLE);
        if (!collapsed) {
            startAutoCollapseTimer();
        }
    }

    /** 显示或隐藏 My Places 按钮，并相应调整卡片高度。 */
    public void setAddToMyPlacesVisible(boolean visible) {
        addToMyPlacesVisible = visible;
        addToMyPlacesButton.setVisibility(visible ? VISIBLE : GONE);
        // updateHeight also forces the width to 240dp, so the card's width is fixed no matter what
        // layout params it had before.
        ViewGroupLayoutParamsHelper.updateHeight(this, dp(visible ? CARD_HEIGHT_WITH_ADD_DP : CARD_HEIGHT_WITHOUT_ADD_DP));
    }

    public void setDeleteVisible(boolean visible) {
        deleteButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Cancels only a pending collapse; an animation already running still finishes. Call this when
     * the card is discarded so the main-thread handler no longer holds the runnable that captures
     * this view.
     */
    public void dispose() {
        handler.removeCallbacks(autoCollapseRunnable);
    }

    private void init(Context context) {
        // Hidden until bind() supplies content.
        setVisibility(GONE);
        setClipChildren(false);
        setClipToPadding(false);

        bigContainer = new FrameLayout(context);
        bigContainer.setBackground(roundedColor(0x99FFFFFF, dp(20)));
        // bigContainer takes the left 200dp at full card height and holds every control except the
        // handle.
        LayoutParams bigParams = new LayoutParams(dp(BIG_CONTAINER_WIDTH_DP), LayoutParams.MATCH_PARENT);
        addView(bigContainer, bigParams);

        hiddenHandle = createHiddenHandle(context);
        LayoutParams handleParams = new LayoutParams(dp(40), LayoutParams.MATCH_PARENT);
        handleParams.leftMargin = dp(BIG_CONTAINER_WIDTH_DP);
        addView(hiddenHandle, handleParams);
        // The handle is shown only after a collapse animation ends.
        hiddenHandle.setVisibility(GONE);

        creatorInfoView = createCreatorInfoView(context);
        FrameLayout.LayoutParams creatorParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dp(36));
        creatorParams.leftMargin = 0;
        // The 44dp right margin keeps the row clear of the share button's column, which lies 12dp
        // to 36dp from the right.
        creatorParams.rightMargin = dp(44);
        creatorParams.topMargin = dp(8);
        bigContainer.addView(creatorInfoView, creatorParams);

        shareButton = createShareButton(context);
        FrameLayout.LayoutParams shareParams = new FrameLayout.LayoutParams(dp(24), dp(24));
        shareParams.gravity = Gravity.RIGHT | Gravity.TOP;
        shareParams.topMargin = dp(8);
        shareParams.rightMargin = dp(12);
        bigContainer.addView(shareButton, shareParams);

        deleteButton = createDeleteButton(context);
        FrameLayout.LayoutParams deleteParams = new FrameLayout.LayoutParams(dp(24), dp(24));
        deleteParams.gravity = Gravity.RIGHT | Gravity.TOP;
        deleteParams.topMargin = dp(8);
        // Delete sits left of share: 44dp is share's 12dp margin plus its 24dp width plus an 8dp
        // gap.
        deleteParams.rightMargin = dp(44);
        bigContainer.addView(deleteButton, deleteParams);

        addToMyPlacesButton = createAddToMyPlacesButton(context);
        FrameLayout.LayoutParams addParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dp(24));
        addParams.leftMargin = dp(12);
        addParams.rightMargin = dp(12);
        // 50dp places the button below the creator row, which ends at 8 + 36 = 44dp.
        addParams.topMargin = dp(50);
        bigContainer.addView(addToMyPlacesButton, addParams);
        // This runs before the card has a parent, so updateHeight finds no layout params and
        // creates plain ViewGroup.LayoutParams of 240dp by 82dp.
        setAddToMyPlacesVisible(true);
    }

    private View createCreatorInfoView(Context context) {
        FrameLayout wrapper = new FrameLayout(context);
        // The whole row, including avatar and labels, acts as one tap target for the creator.
        wrapper.setOnClickListener(v -> {
            if (onActionListener != null) {
                onActionListener.onCreatorSelected();
            }
        });

        avatarImageView = new ShapeableImageView(context);
        avatarImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A relative corner size of 0.5 rounds each corner by half the side, which turns the 36dp
        // square avatar into a circle.
        avatarImageView.setShapeAppearanceModel(avatarImageView.getShapeAppearanceModel().toBuilder()
                .setAllCorners(new RoundedCornerTreatment())
                .setAllCornerSizes(new RelativeCornerSize(0.5f))
                .build());
        avatarImageView.setStrokeColor(ColorStateList.valueOf(0xFFFFFFFF));
        avatarImageView.setStrokeWidth(1f);
        FrameLayout.LayoutParams avatarParams = new FrameLayout.LayoutParams(dp(36), dp(36));
        avatarParams.leftMargin = dp(12);
        wrapper.addView(avatarImageView, avatarParams);

        membershipBadgeView = new MembershipBadgeView(context);
        MembershipBadgeBinder.applyOtherHomeStyle(membershipBadgeView);
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(dp(16), dp(16));
        // The badge spans 32dp to 48dp across and 20dp to 36dp down, which puts it over the lower
        // right of the avatar (12dp to 48dp, 0dp to 36dp).
        badgeParams.leftMargin = dp(32);
        badgeParams.topMargin = dp(20);
        wrapper.addView(membershipBadgeView, badgeParams);

        visitsLabel = new TextView(context);
        visitsLabel.setTextSize(12f);
        visitsLabel.setTextColor(0xFF7F3A15);
        visitsLabel.setSingleLine(true);
        visitsLabel.setIncludeFontPadding(false);
        FrameLayout.LayoutParams visitsParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Text starts at 56dp, 8dp past the avatar's right edge at 48dp. The visit count sits on
        // top and the name sits below it at 20dp.
        visitsParams.leftMargin = dp(56);
        visitsParams.topMargin = dp(2);
        wrapper.addView(visitsLabel, visitsParams);

        nameLabel = new TextView(context);
        nameLabel.setTextSize(14f);
        nameLabel.setTextColor(0xFF512E11);
        nameLabel.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        nameLabel.setSingleLine(true);
        // Long names are cut with an ellipsis so they stay on one line within the row.
        nameLabel.setEllipsize(TextUtils.TruncateAt.END);
        nameLabel.setIncludeFontPadding(false);
        FrameLayout.LayoutParams nameParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        nameParams.leftMargin = dp(56);
        nameParams.rightMargin = dp(8);
        nameParams.topMargin = dp(20);
        wrapper.addView(nameLabel, nameParams);
        return wrapper;
    }

    private IconFontView createShareButton(Context context) {
        IconFontView button = new IconFontView(context);
        button.setText(R.string.share_icon);
        button.setTextSize(24f);
        button.setTextColor(ContextCompat.getColor(context, R.color.orange_600));
        button.setGravity(Gravity.CENTER);
        button.setBackground(roundedColor(Color.WHITE, dp(12)));
        button.setOnClickListener(v -> {
            if (onActionListener != null) {
                onActionListener.onShareSelected();
            }
        });
        return button;
    }

    private ImageButton createDeleteButton(Context context) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(android.R.drawable.ic_menu_delete);
        button.setColorFilter(Color.WHITE);
        button.setBackground(roundedColor(0x331B1B1B, dp(12)));
        button.setPadding(dp(4), dp(4), dp(4), dp(4));
        // Hidden by default; only setDeleteVisible(true) shows it.
        button.setVisibility(GONE);
        button.setContentDescription(context.getString(R.string.venues_remove_from_venue));
        button.setOnClickListener(v -> {
            if (onActionListener != null) {
                onActionListener.onDeleteSelected();
            }
        });
        return button;
    }

    private TextView createAddToMyPlacesButton(Context context) {
        TextView button = new TextView(context);
        button.setText("+ " + context.getString(R.string.my_places));
        button.setTextSize(12f);
        button.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setSingleLine(true);
        button.setBackground(roundedColor(0x331B1B1B, dp(12)));
        button.setOnClickListener(v -> {
            if (onActionListener != null) {
                onActionListener.onAddToMyPlacesSelected();
            }
        });
        return button;
    }

    private View createHiddenHandle(Context context) {
        FrameLayout handle = new FrameLayout(context);
        handle.setBackground(roundedColor(0x99FFFFFF, dp(20)));
        // This is the only way back from the collapsed state.
        handle.setOnClickListener(v -> expand());

        IconFontView arrow = new IconFontView(context);
        arrow.setIconCodeFromResource(R.string.icon_solid_left_arrow);
        arrow.setTextColor(Color.WHITE);
        arrow.setTextSize(14f);
        arrow.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams arrowParams = new FrameLayout.LayoutParams(dp(8), dp(14));
        arrowParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        arrowParams.rightMargin = dp(6);
        handle.addView(arrow, arrowParams);
        return handle;
    }

    private void bindCreator(Activity activity, UserBasisDTO creator) {
        // A null creator and an empty given name both end up as "By " with nothing after it.
        String name = creator == null ? "" : creator.getGivenName();
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        nameLabel.setText("By " + name);

        GenderEnum gender = creator == null ? null : creator.getGender();
        String avatar = creator == null ? null : creator.getAvatar();
        // Glide is tied to the given Activity's lifecycle. The female placeholder is used only for
        // FEMALE; any other gender, including null, gets the generic one.
        Glide.with(activity)
                .load(avatar)
                .placeholder(GenderEnum.FEMALE.equals(gender)
                        ? R.drawable.chat_highlight_list_avatar_female
                        : R.drawable.chat_highlight_list_avatar)
                .into(avatarImageView);
    }

    private void collapse() {
        // Does nothing if the card is already collapsed or not VISIBLE, so a timer that fires
        // after the card was hidden is ignored.
        if (collapsed || getVisibility() != VISIBLE) {
            return;
        }
        collapsed = true;
        handler.removeCallbacks(autoCollapseRunnable);
        animate()
                .translationX(dp(HIDDEN_TRANSLATION_X_DP))
                .setDuration(300)
                .withEndAction(() -> hiddenHandle.setVisibility(VISIBLE))
                .start();
    }

    private void expand() {
        if (!collapsed) {
            return;
        }
        // The flag flips and the handle hides before the animation starts, so a second tap during
        // the slide is ignored.
        collapsed = false;
        hiddenHandle.setVisibility(GONE);
        animate()
                .translationX(0)
                .setDuration(300)
                .withEndAction(this::startAutoCollapseTimer)
                .start();
    }

    private void startAutoCollapseTimer() {
        // Clearing before posting keeps at most one collapse pending, so repeated calls push the
        // deadline out instead of queueing several.
        handler.removeCallbacks(autoCollapseRunnable);
        handler.postDelayed(autoCollapseRunnable, AUTO_COLLAPSE_DELAY_MS);
    }

    /**
     * Colors are ARGB ints; for example, 0x99FFFFFF is white with a 0x99 alpha, which makes it
     * translucent.
     */
    private GradientDrawable roundedColor(int color, int radiusPx) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radiusPx);
        return drawable;
    }

    private int dp(int value) {
        return DensityUtil.dpToPx(getContext(), value);
    }

    private static final class ViewGroupLayoutParamsHelper {
        /**
         * Width is always reset to 240dp, whatever the params held before. Missing params are
         * replaced with plain ViewGroup.LayoutParams, which carry no margins.
         */
        static void updateHeight(View view, int heightPx) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(
                        DensityUtil.dpToPx(view.getContext(), 240.0F),
                        heightPx);
            }
            params.width = DensityUtil.dpToPx(view.getContext(), 240.0F);
            params.height = heightPx;
            view.setLayoutParams(params);
        }
    }
}
