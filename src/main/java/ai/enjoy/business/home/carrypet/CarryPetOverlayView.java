/*
 * Shows the carried pet's body image over a house cell on the city map and stays hidden until an
 * image URL is bound. Callers feed it the cell's original frame x and width, a fallback cell width
 * and the pet data. Each of these can trigger applyMapCellLayoutIfNeeded, which picks a size tier
 * from the width, scales it by growth stage and anchors the view to the bottom left or bottom
 * right of its parent. Layout is applied only while map cell layout is enabled and the view is
 * visible, and clear resets the view for reuse.
 */
package ai.enjoy.business.home.carrypet;

import ai.enjoy.business.home.homeplace.baby.GrowthStageEnum;
import ai.enjoy.business.home.homeplace.room.RoomView;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.api.common.CompanionGrowthStageEnum;
import ai.enjoy.net.api.user.CarryPetVO;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.UIUtil;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 城市房屋地图的携带宠物叠加视图。
 * <p>
 * 根据房屋单元格框架计算尺寸，并以底部对齐的方式显示携带宠物图片。
 */
public class CarryPetOverlayView extends FrameLayout {

    private ImageView imageView;
    private boolean mapCellLayoutEnabled;
    /**
     * When this width is zero or less, layout uses fallbackCellWidthPx instead, converted to dp
     * and doubled before the tier checks.
     */
    private int originalFrameX;
    private int originalFrameWidth;
    private int fallbackCellWidthPx;
    private CompanionGrowthStageEnum growthStage;

    /**
     * Only an originalFrameX exactly equal to this value anchors the pet to the bottom right.
     */
    private static final int RIGHT_ANCHOR_ORIGINAL_FRAME_X = 1743;

    // 非幼龄状态下，角色尺寸改为原房屋档位乘以 2.3，高度固定按宽度的 1.5 倍计算。
    private static final float NON_LITTLE_CHILD_WIDTH_SCALE = 2.3f;
    private static final float NON_LITTLE_CHILD_HEIGHT_TO_WIDTH_RATIO = 1.5f;
    /**
     * These replace the tier's leading inset when the pet is not a little child: -60 for the two
     * larger tiers and -40 for the smallest.
     */
    private static final int NON_LITTLE_CHILD_LEADING_INSET_RAW_1 = -60;
    private static final int NON_LITTLE_CHILD_LEADING_INSET_RAW_2 = -40;

    public CarryPetOverlayView(Context context) {
        super(context);
        init(context);
    }

    public CarryPetOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CarryPetOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        imageView = createImageView(context);
        addView(imageView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        ));
        // The view starts hidden, so layout does nothing until bindBody makes it visible.
        setVisibility(GONE);
    }

    private static ImageView createImageView(Context context) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return view;
    }

    /**
     * 开启后按地图单元格的定位/尺寸规则布局。
     */
    public void setMapCellLayoutEnabled(boolean enabled) {
        mapCellLayoutEnabled = enabled;
        if (enabled) {
            applyMapCellLayoutIfNeeded();
        }
    }

    /**
     * 记录原始单元格框架的 x 与宽度，并在下一帧重新布局。
     */
    public void setOriginalFrame(int originalFrameX, int originalFrameWidth) {
        this.originalFrameX = originalFrameX;
        this.originalFrameWidth = originalFrameWidth;
        // Unlike setFallbackCellWidthPx, this defers the layout through post to the view's message
        // queue.
        post(this::applyMapCellLayoutIfNeeded);
    }

    /**
     * 当原始帧无效时提供兜底单元宽度。
     */
    public void setFallbackCellWidthPx(int fallbackCellWidthPx) {
        this.fallbackCellWidthPx = fallbackCellWidthPx;
        applyMapCellLayoutIfNeeded();
    }

    /**
     * 绑定携带宠物数据：记录成长阶段并加载身体图片。
     */
    public void bind(CarryPetVO vo) {
        // 注解：成长阶段和图片地址一起绑定，后续用成长阶段计算实际显示尺寸。
        growthStage = vo == null ? null : vo.getGrowthStage();
        // A null vo clears the growth stage and, through bindBody(null), hides the view.
        bindBody(vo != null ? vo.getBody() : null);
    }

    /**
     * 按给定的图片路径加载携带宠物图片，路径为空时清除。
     */
    public void bindBody(String bodyUrl) {
        if (TextUtils.isEmpty(bodyUrl)) {
            clear();
            return;
        }
        if (!canUseGlide()) {
            return;
        }
        // Visibility has to be set before the posted layout runs, because layout returns early for
        // a view that is not visible.
        setVisibility(VISIBLE);
        Glide.with(getContext())
                .load(ResourceConfig.getInstance().getFullResourceUrl(bodyUrl))
                .into(imageView);
        post(this::applyMapCellLayoutIfNeeded);
    }

    /**
     * 清除叠加元素状态，以便下一次房屋选中时不带旧数据地重用它。
     */
    public void clear() {
        growthStage = null;
        if (canUseGlide()) {
            Glide.with(getContext()).clear(imageView);
        }
        imageView.setImageDrawable(null);
        setVisibility(GONE);
    }

    private boolean canUseGlide() {
        // 注解：Activity 已不活跃时，跳过 Glide 请求。
        Activity activity = UIUtil.getActivity(getContext());
        if (activity == null) {
            // When no activity sits behind the context, Glide is allowed as long as a context
            // exists.
            return getContext() != null;
        }
        return UIUtil.isActivityActive(activity);
    }

    /**
     * 重新应用基于当前房屋单元框架的尺寸和位置。
     * <p>
     * 重点：
     * <ul>
     *   <li>尺寸映射到原房屋档位。</li>
     *   <li>幼龄孩子使用成长阶段的缩放映射；其他情况宽度为档位尺寸的 2.3 倍，高度为宽度的 1.5 倍。</li>
     *   <li>原始 x 为右侧锚点时靠右下对齐，否则靠左下对齐。</li>
     * </ul>
     */
    public void applyMapCellLayoutIfNeeded() {
        if (!mapCellLayoutEnabled || getVisibility() != VISIBLE) {
            return;
        }
        // Example: with no original width and a fallback cell that pxToDp turns into 300 dp, the
        // resolved width is 600, which falls into the 166/20 tier.
        int resolvedOriginalWidth = originalFrameWidth > 0
                ? originalFrameWidth
                : DensityUtil.pxToDp(getContext(), fallbackCellWidthPx) * 2;

        int baseSizeDp;
        int leadingInsetDp;
        if (resolvedOriginalWidth >= 700) {
            baseSizeDp = 220;
            leadingInsetDp = 20;
        } else if (resolvedOriginalWidth >= 500) {
            baseSizeDp = 166;
            leadingInsetDp = 20;
        } else {
            baseSizeDp = 120;
            leadingInsetDp = 10;
        }

        boolean isLittleChild = GrowthStageEnum.isLittleChild(growthStage);
        if (!isLittleChild) {
            // 注解：非幼龄时改用负的起始内缩。
            leadingInsetDp = (leadingInsetDp == 10)
                    ? NON_LITTLE_CHILD_LEADING_INSET_RAW_2
                    : NON_LITTLE_CHILD_LEADING_INSET_RAW_1;
        }

        // 注解：LayoutParams 里的参数是像素，不能直接用 dp 数字赋值，要先换成当前设备的 px。
        int sizePx = DensityUtil.dpToPx(getContext(), baseSizeDp / 2f);
        int leadingInsetPx = DensityUtil.dpToPx(getContext(), leadingInsetDp / 2f);

        // Tier sizes and insets are halved before conversion, so the 120 tier becomes 60 dp. If
        // dpToPx gives 120 px, a pet that is not a little child is round(120 × 2.3) = 276 px wide
        // and round(276 × 1.5) = 414 px tall, while a little child gets a square of 120 px times
        // the baby scale value.
        int targetWidth;
        int targetHeight;

        if (isLittleChild) {
            targetWidth = Math.round(sizePx * RoomView.getBabyScaleValue(growthStage));
            targetHeight = Math.round(sizePx * RoomView.getBabyScaleValue(growthStage));
        } else {
            // 注解：非幼龄状态下，宽度为原房屋档位尺寸的 2.3 倍。
            targetWidth = Math.round(sizePx * NON_LITTLE_CHILD_WIDTH_SCALE);
            // 注解：宠物高度按宽度的 1.5 倍计算。
            targetHeight = Math.round(targetWidth * NON_LITTLE_CHILD_HEIGHT_TO_WIDTH_RATIO);
        }

        // The cast expects the parent to have supplied FrameLayout layout params. Existing params
        // are reused and every margin is reset, so an earlier anchoring does not carry over.
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(targetWidth, targetHeight);
        }
        layoutParams.width = targetWidth;
        layoutParams.height = targetHeight;
        layoutParams.bottomMargin = 0;
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;

        if (originalFrameX == RIGHT_ANCHOR_ORIGINAL_FRAME_X) {
            // 注解：右侧锚点的单元格靠右下对齐，右边距使用起始内缩。
            layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            layoutParams.rightMargin = leadingInsetPx;
        } else {
            layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            // 注意：原房屋单元格 originalFrameX 可能为 0 或负数，此时不能作为定位依据，
            // 改用固定的 30dp 左边距。
            int baseStartMarginPx = originalFrameX <= 0
                    ? DensityUtil.dpToPx(getContext(), 30f)
                    : leadingInsetPx;
            // Only the left-anchored branch checks for a non-positive x. The right anchor always
            // uses the leading inset, which is negative for a pet that is not a little child.
            layoutParams.leftMargin = baseStartMarginPx;
        }
        setLayoutParams(layoutParams);
    }
}
