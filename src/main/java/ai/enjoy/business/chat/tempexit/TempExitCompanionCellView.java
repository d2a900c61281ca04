/*
 * Builds in code the cell for one temporarily exited session: a 64×42dp translucent rounded pill
 * holding a circular avatar, an online badge, a red dot, and a close icon with an enlarged hit
 * area. All child views are created once in the constructor. bind() swaps in a session and the
 * red-dot state, so one cell can be reused for different sessions. Pill taps are throttled and
 * forwarded as onCellClick, while close taps are forwarded as onCloseClick. Both are ignored until
 * a session is bound and a listener is set.
 */
package ai.enjoy.business.chat.tempexit;

import ai.enjoy.R;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThrottleUtils;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

/**
 * 单个同伴准出会话格子。
 * <p>容器 64×42；左 34×34 头像；头像右侧 4dp 处 16×16 关闭按钮，
 * 关闭按钮 touch target 扩展到 36×56 以提高易用性。
 */
public class TempExitCompanionCellView extends FrameLayout {

    public interface Listener {
        /** 点整个格子（除关闭按钮）。 */
        void onCellClick(TempExitChatSession session);
        /** 点关闭按钮。 */
        void onCloseClick(TempExitChatSession session);
    }

    private static final int CONTAINER_WIDTH_DP = 64;
    private static final int CONTAINER_HEIGHT_DP = 42;
    private static final int AVATAR_SIZE_DP = 34;
    private static final int AVATAR_LEFT_MARGIN_DP = 4;

    private static final int ONLINE_SIZE_DP = 10;
    private static final int REDDOT_SIZE_DP = 6;
    private static final int CLOSE_SIZE_DP = 16;
    private static final int CLOSE_LEFT_GAP_DP = 4;
    /**
     * Added on each side of the 16dp icon: 16+2×10 gives a 36dp-wide target and 16+2×20 gives a
     * 56dp-tall one.
     */
    private static final int CLOSE_TOUCH_EXPAND_HORIZONTAL_DP = 10;
    private static final int CLOSE_TOUCH_EXPAND_VERTICAL_DP = 20;
    /**
     * Equals the 3dp top plus 3dp bottom padding set in the constructor, and is added to the pill
     * height in cellTotalHeightPx.
     */
    private static final int VERTICAL_SPACING_DP = 6;

    private final FrameLayout containerView;
    private final ImageView avatarImageView;
    private final ImageView onlineStateImageView;
    private final View reddotView;
    private final ImageView closeButton;
    private final FrameLayout closeTouchTarget;


    /**
     * Both stay null until setListener and bind are called; the click handlers check them before
     * calling out.
     */
    @Nullable
    private Listener listener;
    @Nullable
    private TempExitChatSession session;

    public TempExitCompanionCellView(@NonNull Context context) {
        this(context, null);
    }

    public TempExitCompanionCellView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // 外层 FrameLayout 不裁剪，关闭按钮的 touch target 不会被裁掉。
        setClipChildren(false);
        setClipToPadding(false);

        // 上下留 3dp 间距，避免多行紧贴
        int verticalPaddingPx = DensityUtil.dpToPx(context, 3);
        setPadding(0, verticalPaddingPx, 0, verticalPaddingPx);

        // ====== 胶囊容器（半透明卡片） ======
        containerView = new FrameLayout(context);
        {
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.RECTANGLE);
            // A radius of half the height, 21dp, turns the 42dp-tall rectangle into a pill with
            // fully rounded ends.
            bg.setCornerRadius(DensityUtil.dpToPx(context, CONTAINER_HEIGHT_DP / 2f));
            bg.setColor(ContextCompat.getColor(context, R.color.white_alpha_60));
            bg.setStroke(DensityUtil.dpToPx(context, 1), ContextCompat.getColor(context, R.color.white_alpha_80));
            containerView.setBackground(bg);
        }
        containerView.setClipChildren(false);

        // ====== 头像 ======
        avatarImageView = new ImageView(context);
        avatarImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarImageView.setBackgroundColor(ContextCompat.getColor(context, R.color.brand_700));
        // Half of the 34dp size gives a 17dp radius, so the square avatar is drawn as a circle;
        // setClipToOutline makes the loaded image follow that outline too.
        final int avatarCornerRadius = DensityUtil.dpToPx(context, AVATAR_SIZE_DP / 2f);
        avatarImageView.setClipToOutline(true);
        avatarImageView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Reads the view's laid-out size each time the outline is requested, so the shape
                // matches whatever size the layout params give.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), avatarCornerRadius);
            }
        });

        // ====== 在线标识（头像右下角，10×10） ======
        onlineStateImageView = new ImageView(context);
        onlineStateImageView.setImageResource(R.drawable.icon_user_online);
        // Hidden until bind() decides from the session's user type.
        onlineStateImageView.setVisibility(GONE);

        // ====== 小红点（角标） ======
        reddotView = new View(context);
        {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(ContextCompat.getColor(context, R.color.red_600));
            reddotView.setBackground(dot);
        }
        // Hidden until bind() or setReddotVisible turns it on.
        reddotView.setVisibility(GONE);

        // ====== 关闭按钮 ======
        closeTouchTarget = new FrameLayout(context);

        closeButton = new ImageView(context);
        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeButton.setImageResource(R.drawable.icon_tempexit_close);
        FrameLayout.LayoutParams closeInnerLp = new FrameLayout.LayoutParams(
                DensityUtil.dpToPx(context, CLOSE_SIZE_DP),
                DensityUtil.dpToPx(context, CLOSE_SIZE_DP)
        );
        closeInnerLp.gravity = Gravity.CENTER;
        // The 16dp icon sits centered in a larger transparent frame, so taps near the icon still
        // land on the close target.
        closeTouchTarget.addView(closeButton, closeInnerLp);

        // ====== 挂载到容器 ======
        containerView.addView(avatarImageView, createAvatarLayoutParams(context));
        containerView.addView(onlineStateImageView, createOnlineStatusLayoutParams(context));
        containerView.addView(reddotView, createReddotLayoutParams(context));
        // Added last, so it is on top of the other children and gets first dispatch for taps that
        // overlap them.
        containerView.addView(closeTouchTarget, createCloseTouchTargetLayoutParams(context));

        // ====== 挂载容器到自身 ======
        FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(
                DensityUtil.dpToPx(context, CONTAINER_WIDTH_DP),
                DensityUtil.dpToPx(context, CONTAINER_HEIGHT_DP)
        );
        // Pins the pill to the end edge when this view is laid out wider than 64dp.
        containerLp.gravity = Gravity.END;
        addView(containerView, containerLp);

        // Only pill taps are throttled. Because the close target has its own listener, it consumes
        // taps in its area before they reach the pill.
        ThrottleUtils.setThrottleClick(containerView, view -> {
            if (session != null && listener != null) {
                listener.onCellClick(session);
            }
        });
        closeTouchTarget.setOnClickListener(view -> {
            if (session != null && listener != null) {
                listener.onCloseClick(session);
            }
        });
    }

    /**
     * 单行总高度。
     */
    public static int cellTotalHeightPx(@NonNull Context context) {
        // For example, 42dp pill plus 6dp spacing gives 48dp per row, converted to pixels for the
        // given context's density.
        return DensityUtil.dpToPx(context, CONTAINER_HEIGHT_DP + VERTICAL_SPACING_DP);
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    /**
     * Must be called before taps do anything, since it stores the session the listeners report.
     */
    public void bind(@NonNull TempExitChatSession session, boolean reddotVisible) {
        this.session = session;
        // An empty URL cancels any pending Glide load and clears the image. This way a reused cell
        // does not keep or later receive the previous session's avatar, and only the brand
        // background color shows.
        if (!TextUtils.isEmpty(session.getAvatarUrl())) {
            // The session stores a resource path that ResourceConfig expands into a full URL; the
            // brand color is shown while loading.
            Glide.with(avatarImageView).load(ResourceConfig.getInstance().getFullResourceUrl(session.getAvatarUrl())).placeholder(R.color.brand_700).into(avatarImageView);
        } else {
            Glide.with(avatarImageView).clear(avatarImageView);
            avatarImageView.setImageDrawable(null);
        }

        // The online badge appears only for NORMAL users; a null user type hides it.
        onlineStateImageView.setVisibility(UserTypeEnum.NORMAL.equals(session.getUserType()) ? View.VISIBLE : View.GONE);
        reddotView.setVisibility(reddotVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Changes only the badge, for updates that do not need a full rebind.
     */
    public void setReddotVisible(boolean visible) {
        reddotView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Nullable
    public TempExitChatSession getSession() {
        return session;
    }

    private static FrameLayout.LayoutParams createAvatarLayoutParams(@NonNull Context context) {
        FrameLayout.LayoutParams avatarLp = new FrameLayout.LayoutParams(
                DensityUtil.dpToPx(context, AVATAR_SIZE_DP),
                DensityUtil.dpToPx(context, AVATAR_SIZE_DP)
        );
        avatarLp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        avatarLp.leftMargin = DensityUtil.dpToPx(context, AVATAR_LEFT_MARGIN_DP);
        return avatarLp;
    }

    private static FrameLayout.LayoutParams createOnlineStatusLayoutParams(@NonNull Context context) {
        FrameLayout.LayoutParams statusLp = new FrameLayout.LayoutParams(
                DensityUtil.dpToPx(context, ONLINE_SIZE_DP), DensityUtil.dpToPx(context, ONLINE_SIZE_DP)
        );
        statusLp.gravity = Gravity.START | Gravity.BOTTOM;
        // Places the badge at the avatar's bottom-right corner: 4+34−10 gives a 28dp left margin,
        // and (42−34)/2 gives a 4dp bottom margin level with the avatar's bottom edge; each term
        // is converted to pixels separately.
        statusLp.leftMargin = DensityUtil.dpToPx(context, AVATAR_LEFT_MARGIN_DP) + DensityUtil.dpToPx(context, AVATAR_SIZE_DP) - DensityUtil.dpToPx(context, ONLINE_SIZE_DP);
        statusLp.bottomMargin = (DensityUtil.dpToPx(context, CONTAINER_HEIGHT_DP) - DensityUtil.dpToPx(context, AVATAR_SIZE_DP)) / 2;
        return statusLp;
    }


    private static FrameLayout.LayoutParams createReddotLayoutParams(@NonNull Context context) {
        FrameLayout.LayoutParams reddotLp = new FrameLayout.LayoutParams(
                DensityUtil.dpToPx(context, REDDOT_SIZE_DP),
                DensityUtil.dpToPx(context, REDDOT_SIZE_DP)
        );
        reddotLp.gravity = Gravity.START | Gravity.TOP;
        // Places the dot at the avatar's top-right corner: 4+34−6 gives a 32dp left margin, and
        // (42−34)/2 gives a 4dp top margin level with the avatar's top edge.
        reddotLp.leftMargin = DensityUtil.dpToPx(context, AVATAR_LEFT_MARGIN_DP) + DensityUtil.dpToPx(context, AVATAR_SIZE_DP) - DensityUtil.dpToPx(context, REDDOT_SIZE_DP);
        reddotLp.topMargin = (DensityUtil.dpToPx(context, CONTAINER_HEIGHT_DP) - DensityUtil.dpToPx(context, AVATAR_SIZE_DP)) / 2;
        return reddotLp;
    }

    private static FrameLayout.LayoutParams createCloseTouchTargetLayoutParams(@NonNull Context context) {
        int closeSizePx = DensityUtil.dpToPx(context, CLOSE_SIZE_DP);
        int closeExpandHPx = DensityUtil.dpToPx(context, CLOSE_TOUCH_EXPAND_HORIZONTAL_DP);
        int closeExpandVPx = DensityUtil.dpToPx(context, CLOSE_TOUCH_EXPAND_VERTICAL_DP);
        int closeShiftPx = DensityUtil.dpToPx(context, CLOSE_LEFT_GAP_DP);
        int avatarSizePx = DensityUtil.dpToPx(context, AVATAR_SIZE_DP);
        int avatarLeftMarginPx = DensityUtil.dpToPx(context, AVATAR_LEFT_MARGIN_DP);

        FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(
                closeSizePx + 2 * closeExpandHPx,
                closeSizePx + 2 * closeExpandVPx
        );
        closeLp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        // Subtracting the expansion keeps the icon where the layout wants it. For example,
        // 4+34+4−10 gives a 32dp margin, so the 36dp target spans 32 to 68dp and the centered icon
        // spans 42 to 58dp, 4dp right of the avatar.
        closeLp.leftMargin = avatarLeftMarginPx + avatarSizePx + closeShiftPx - closeExpandHPx;
        return closeLp;
    }



}
