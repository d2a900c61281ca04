/*
 * Draws one 52dp button in code: a background image with a centered column on top that holds a
 * 22dp icon and a two-line title. Changes to the interactive type, the completed flag or the
 * relation line go through updateUI, which picks the images and sets the title. A tap shows a
 * toast with the type's description, but only once both a type and a user name have been set.
 */
package ai.enjoy.business.profile.widget.steppopup;

import ai.enjoy.R;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.IconButtonState;
import ai.enjoy.net.api.common.RelationLineEnum;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EToast;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Leveling popup interactive button view
 * - Background and icon images (52 x 52)
 * - Click button shows description tip
 * - Supports completed state display
 */
public class InteractiveButtonView extends FrameLayout {

    private ImageView bgButton;
    private ImageView iconImageView;
    private TextView nameLabel;

    private ChatInteractiveType interactiveType;
    private String userName;
    private boolean isCompleted = false;
    private RelationLineEnum relationLine;

    public InteractiveButtonView(Context context) {
        super(context);
        init();
    }

    public InteractiveButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initViews();
        // The click listener is attached here, after the child views exist, and it opens the
        // description toast.
        setClickable(true);
        setOnClickListener(v -> showDescriptionTip());
    }

    private void initViews() {
        // Background image filling the entire button
        bgButton = new ImageView(getContext());

        // CENTER_CROP fills the whole 52dp square, cropping the drawable if its aspect ratio
        // differs.
        bgButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams bgParams = new LayoutParams(
                dpToPx(52),
                dpToPx(52)
        );
        bgButton.setLayoutParams(bgParams);

        // Container with vertical layout: icon on top, text below, centered both horizontally and vertically
        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams contentParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        contentParams.gravity = Gravity.CENTER;
        contentLayout.setLayoutParams(contentParams);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Icon in center-top area (22 x 22)
        iconImageView = new ImageView(getContext());

        iconImageView.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams iconParams = new LayoutParams(
                dpToPx(22),
                dpToPx(22)
        );
        iconImageView.setLayoutParams(iconParams);

        // Text label below icon - centered horizontally
        nameLabel = new TextView(getContext());

        nameLabel.setTextColor(Color.parseColor("#FFFFFF"));
        nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        nameLabel.setGravity(Gravity.CENTER);
        // The title box is 50dp wide, so longer titles wrap, and anything beyond two lines is cut
        // off.
        nameLabel.setMaxLines(2);

        // Apply Hind font with weight 600 (SemiBold)
        UIUtil.applyHindTypefaceWithWeight(getContext(), nameLabel, 600);

        LayoutParams nameParams = new LayoutParams(
                dpToPx(50),
                LayoutParams.WRAP_CONTENT
        );
        nameLabel.setLayoutParams(nameParams);

        contentLayout.addView(iconImageView);
        contentLayout.addView(nameLabel);

        // Add views in correct order: bgButton first, then contentLayout (container)
        addView(bgButton);
        addView(contentLayout);
    }

    public void setInteractiveType(ChatInteractiveType type) {
        this.interactiveType = type;
        updateUI();
    }

    /**
     * Does not refresh the UI, because the name is read only when the button is tapped.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCompleted(boolean completed) {
        this.isCompleted = completed;
        updateUI();
    }

    public void setRelationLine(RelationLineEnum relationLine) {
        // Returns early when the relation line is unchanged, which avoids a redundant updateUI.
        // The container calls this method for every button on each of its updates.
        if (this.relationLine == relationLine) return;
        this.relationLine = relationLine;
        updateUI();
    }

    private void updateUI() {
        if (interactiveType == null) return;

        // The completed state uses fixed drawables and turns off clicks, so no description toast
        // can be shown for that button.
        if (isCompleted) {
            // Completed state
            bgButton.setImageResource(R.drawable.interactivity_completed);
            iconImageView.setImageResource(R.drawable.green_check_mark);
            setClickable(false);
        } else {
            // Normal state
            bgButton.setImageResource(getStagePopupBgImageResId(interactiveType, relationLine));
            iconImageView.setImageResource(interactiveType.getIconResId());
        }

        // Update text content
        String name = interactiveType.getTitle(getContext());
        nameLabel.setText(name);
    }

    private void showDescriptionTip() {
        // Does nothing until both the type and the user name are set, which makes taps before
        // setUserName silent.
        if (interactiveType == null || userName == null) return;

        String description = interactiveType.getDescriptionTip(getContext(), userName, true);
        // An empty description produces no toast.
        if (!description.isEmpty()) {
            EToast.showCustom(getContext(), description, Toast.LENGTH_SHORT);
        }
    }

    static int getStagePopupBgImageResId(ChatInteractiveType type, RelationLineEnum line) {
        // TEAMS and VALID_TEAMS always use the same fixed background, whatever the relation line.
        // Every other type takes its background from getBgImageResId with the NORMAL state and the
        // given line.
        if (type == ChatInteractiveType.TEAMS || type == ChatInteractiveType.VALID_TEAMS) {
            return R.drawable.chat_btnbg_1_normal;
        }

        return type.getBgImageResId(IconButtonState.NORMAL, true, line);
    }

    private int dpToPx(int dp) {
        // This uses DensityUtil's one-argument overload, whereas CoinAndHeartView passes the
        // application instance explicitly.
        return DensityUtil.dpToPx(dp);
    }
}
