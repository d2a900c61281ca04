/*
 * Builds in code a waiting-state avatar tile: a padded FrameLayout holding a rounded, clipped
 * background frame with a center-cropped avatar inside. A 24dp close button is pinned to the
 * top-end corner. The button only forwards clicks to an optional OnCloseListener, passing this
 * view so the owner can identify the tile, e.g. through getCompanionUserId. Avatars are loaded
 * with Glide only when the URL is non-empty and the hosting Activity is reported active.
 */
package ai.enjoy.business.chat.groupchat.initpage;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.UIUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 等待中的头像：圆角背景 + 头像 + 可选关闭
 */
public class GroupChatInitWaitingAvatarView extends FrameLayout {

    public interface OnCloseListener {
        void onClose(GroupChatInitWaitingAvatarView view);
    }

    private static final int AVATAR_BACKGROUND_CORNER_DP = 13;
    private static final int OUTER_PADDING_DP = 8;

    private final ImageView avatarView;
    private final ImageButton closeButton;
    private OnCloseListener closeListener;

    /** 绑定的用户 ID */
    private long companionUserId;

    public GroupChatInitWaitingAvatarView(Context context) {
        this(context, null);
    }

    public GroupChatInitWaitingAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8dp padding on every side insets both the background tile and the close button from the
        // view's edges.
        int pad = dp(OUTER_PADDING_DP);
        setPadding(pad, pad, pad, pad);

        FrameLayout bgWrap = new FrameLayout(context);
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(Color.parseColor("#DDDFDE"));
        bgDrawable.setCornerRadius(dp(AVATAR_BACKGROUND_CORNER_DP));
        bgWrap.setBackground(bgDrawable);
        // The same radius feeds the drawable and the outline; the outline with clipToOutline is
        // what crops the avatar image, since a background drawable's corner radius does not clip
        // children.
        float radiusPx = dp(AVATAR_BACKGROUND_CORNER_DP);
        bgWrap.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is computed from the current size each time it is requested, so it
                // follows resizes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radiusPx);
            }
        });
        bgWrap.setClipToOutline(true);
        LayoutParams bgLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bgLp.gravity = Gravity.CENTER;
        addView(bgWrap, bgLp);

        avatarView = new ImageView(context);
        // Center-crop fills the whole tile, cutting off the edges of non-square images.
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bgWrap.addView(avatarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        closeButton = new ImageButton(context);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setImageResource(R.drawable.group_create_irl_close);
        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Zero padding and zero minimum sizes let the 24dp layout size, rather than ImageButton
        // defaults, decide the button's size.
        closeButton.setPadding(0, 0, 0, 0);
        closeButton.setMinimumWidth(0);
        closeButton.setMinimumHeight(0);
        int closeSize = dp(24);
        LayoutParams closeLp = new LayoutParams(closeSize, closeSize);
        closeLp.gravity = Gravity.END | Gravity.TOP;
        addView(closeButton, closeLp);
        // Clicks are ignored while no listener is set.
        closeButton.setOnClickListener(v -> {
            if (closeListener != null) {
                closeListener.onClose(this);
            }
        });
    }

    /**
     * 绑定用户 ID
     */
    public void setCompanionUserId(long userId) {
        this.companionUserId = userId;
    }

    /**
     * 获取绑定的用户 ID
     */
    public long getCompanionUserId() {
        return companionUserId;
    }

    public void setCloseVisible(boolean visible) {
        // GONE, unlike INVISIBLE, takes the button out of layout.
        closeButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    public void loadAvatar(String url) {
        // A null or empty URL keeps whatever image is already shown.
        if (url == null || url.isEmpty()) {
            return;
        }
        // Glide.with rejects a destroyed Activity, so the load is skipped when UIUtil reports the
        // Activity inactive.
        Activity activity = UIUtil.getActivity(getContext());
        if (!UIUtil.isActivityActive(activity)) {
            return;
        }
        Glide.with(activity)
                .load(url)
                .into(avatarView);
    }

    private int dp(float value) {
        return DensityUtil.dpToPx(getContext(), value);
    }
}
