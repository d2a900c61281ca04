/*
 * Shows a parent's avatar and given name stacked vertically, using an inflated layout.
 * Construction inflates the layout and looks up both child views. It then sizes the avatar to a
 * fixed centered square with an oval brand-colored background, so a colored circle shows before
 * any image arrives. setOwnerUserInfo later fills the view: a non-empty avatar value is resolved
 * to a URL and loaded with a circle crop, and the given name goes into the label.
 */
package ai.enjoy.business.home.homeplace.pet.widgets;

import ai.enjoy.R;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.api.user.UserBasicInfoVO;
import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

public class BabyParentView extends LinearLayout {

    /**
     * Side length of the square avatar in dp; setupCircularAvatar converts it to pixels.
     */
    private static final int AVATAR_SIZE_DP = 58;

    private AppCompatImageView avatarImageView;
    private AppCompatTextView parentNameLabel;

    public BabyParentView(Context context) {
        super(context);
        init(context);
    }

    public BabyParentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BabyParentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors run this, so the child views are found and styled whether the view is
     * built in code or from XML.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_baby_parent_view, this, true);

        avatarImageView = findViewById(R.id.avatar_image_view);
        parentNameLabel = findViewById(R.id.parent_name_label);

        setupCircularAvatar();
    }

    /**
     * The avatar gets FrameLayout params, so its parent in the inflated layout is expected to be a
     * FrameLayout, where Gravity.CENTER centers it.
     */
    private void setupCircularAvatar() {
        int sizePx = DensityUtil.dpToPx(getContext(), AVATAR_SIZE_DP);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(sizePx, sizePx);
        layoutParams.gravity = Gravity.CENTER;
        avatarImageView.setLayoutParams(layoutParams);
        avatarImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The oval background sits behind the Glide image and stays visible when no avatar is
        // loaded.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(ContextCompat.getColor(getContext(), R.color.brand_700));
        avatarImageView.setBackground(drawable);
    }

    /**
     * A null argument returns at once and leaves both the image and the name as they were.
     */
    public void setOwnerUserInfo(UserBasicInfoVO ownerUserInfo) {
        if (ownerUserInfo == null) {
            return;
        }

        String avatar = ownerUserInfo.getAvatar();
        // A null or empty avatar skips loading and keeps the current image, but the name below is
        // still updated.
        if (avatar != null && !avatar.isEmpty()) {
            // ResourceConfig turns the stored avatar value into the URL that Glide loads.
            String avatarUrl = ResourceConfig.getInstance().getFullResourceUrl(avatar);
            Glide.with(getContext())
                    .load(avatarUrl)
                    .circleCrop()
                    .into(avatarImageView);
        }

        if (parentNameLabel != null) {
            parentNameLabel.setText(ownerUserInfo.getGivenName());
        }
    }
}
