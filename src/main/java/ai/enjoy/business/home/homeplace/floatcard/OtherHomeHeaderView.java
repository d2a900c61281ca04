/*
 * Header card for another user's home. configure fills in the avatar, membership badge, name,
 * visit count and a meet button whose look shows whether meeting is allowed. Clicks go to an
 * OnActionListener, and share and meet presses dim briefly as feedback. As an IShareOperation it
 * only makes itself visible again when a share completes; it has no auto-hide.
 */
package ai.enjoy.business.home.homeplace.floatcard;

import ai.enjoy.R;
import ai.enjoy.business.membership.MembershipBadgeBinder;
import ai.enjoy.business.membership.MembershipBadgeView;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.api.membership.MembershipLevelVO;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.widgets.IconFontView;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class OtherHomeHeaderView extends FrameLayout implements IShareOperation {

    public interface OnActionListener {
        void onShareClick();
        void onMeetClick();
        void onMessageClick();
        void onGiftClick();
    }

    private ImageView avatarImageView;
    private MembershipBadgeView membershipBadgeView;
    private TextView visitsLabel;
    private TextView nameLabel;
    private IconFontView shareButton;
    private Button meetButton;
    private View messageButton;
    private View giftButton;
    private OnActionListener actionListener;

    /**
     * True only when nearby meeting is allowed and canMeet is Boolean.TRUE. Here it only sets the
     * meet button's look; the meet click reaches the listener either way.
     */
    private boolean canMeet = false;

    public OtherHomeHeaderView(Context context) {
        super(context);
        init(context);
    }

    public OtherHomeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OtherHomeHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_other_home_header, this, true);
        setBackground();
        initViews();
        setupClickListeners();
    }

    private void setBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        // ARGB white with alpha 0x80, about half opaque, behind the whole view.
        background.setColor(0x80FFFFFF);
        background.setCornerRadius(dpToPx(21));
        // Resolves to View.setBackground(Drawable), not to this no-argument overload, because the
        // argument types differ.
        setBackground(background);
    }

    private void initViews() {
        avatarImageView = findViewById(R.id.avatar_image_view);
        membershipBadgeView = findViewById(R.id.membership_badge_view);
        // The badge style is applied once here; configure later binds the level data through
        // showMembershipLevel.
        MembershipBadgeBinder.applyOtherHomeStyle(membershipBadgeView);
        visitsLabel = findViewById(R.id.visits_label);
        nameLabel = findViewById(R.id.name_label);
        shareButton = findViewById(R.id.share_button);
        meetButton = findViewById(R.id.meet_button);
        messageButton = findViewById(R.id.message_button);
        giftButton = findViewById(R.id.gift_button);
    }

    private void setupClickListeners() {
        shareButton.setOnClickListener(v -> {
            shareButton.setAlpha(0.5f);
            // A short 100 ms dim as press feedback.
            shareButton.postDelayed(() -> shareButton.setAlpha(1.0f), 100);
            if (actionListener != null) {
                actionListener.onShareClick();
            }
        });

        meetButton.setOnClickListener(v -> {
            meetButton.setAlpha(0.5f);
            meetButton.postDelayed(() -> meetButton.setAlpha(1.0f), 100);
            if (actionListener != null) {
                actionListener.onMeetClick();
            }
        });

        messageButton.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onMessageClick();
            }
        });

        giftButton.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onGiftClick();
            }
        });
    }

    @Override
    public void onShareCompleted() {
        // Unlike MyHomeHeaderView, no timer restarts here; the view only becomes visible again.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
    }

    public void configure(String avatarUrl, String name, int visits,
                          Boolean canMeet, boolean allowNearbyMeet,
                          boolean isFemale, MembershipLevelVO level) {

        // The chosen drawable is the placeholder while loading, the error image, and the image
        // when there is no URL.
        int fallbackRes = isFemale ? R.drawable.icon_mint_femall : R.drawable.icon_mint_mall;
        // Both null and empty URLs skip the network load.
        if (avatarUrl != null && !avatarUrl.isEmpty()) {
            // ResourceConfig expands the stored avatar path to a full URL before Glide loads it
            // and crops it to a circle.
            Glide.with(getContext())
                    .load(ResourceConfig.getInstance().getFullResourceUrl(avatarUrl))
                    .placeholder(fallbackRes)
                    .error(fallbackRes)
                    .circleCrop()
                    .into(avatarImageView);
        } else {
            avatarImageView.setImageResource(fallbackRes);
        }
        showMembershipLevel(level);
        // A null name becomes empty, so the label reads "'s home".
        nameLabel.setText(String.format("%s's home", name != null ? name : ""));
        visitsLabel.setText(String.format("%d Visits", visits));
        meetButton.setText(String.format("Meet %s", name != null ? name : ""));
        // Example: canMeet null with allowNearbyMeet true gives false; only true together with
        // Boolean.TRUE gives true.
        this.canMeet = allowNearbyMeet && Boolean.TRUE.equals(canMeet);

        // Dimmed alpha and half-transparent text mark the button as unavailable. The else branch
        // resets both, because configure can run again on the same view.
        if (!this.canMeet) {
            meetButton.setAlpha(0.5f);
            meetButton.setTextColor(0x80FFFFFF);
        } else {
            meetButton.setAlpha(1.0f);
            meetButton.setTextColor(0xFFFFFFFF);
        }
    }

    public void showMembershipLevel(MembershipLevelVO levelVO) {
        MembershipBadgeBinder.bind(membershipBadgeView, levelVO);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    private int dpToPx(int dp) {
        return DensityUtil.dpToPx(dp);
    }
}
