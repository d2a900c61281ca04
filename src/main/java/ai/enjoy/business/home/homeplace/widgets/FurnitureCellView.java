/*
 * Draws one home furniture slot as layers: the furniture image, a rare badge, a daily reward
 * bubble above the cell, and a floating "+N" claim pill. updateUI picks what to draw, in this
 * order: preview item, then placed item, then empty position. updateRareViews recomputes the badge
 * and bubble after data changes, on attach, and on every layout. While a claim cooldown runs, it
 * posts a main-thread refresh for when the cooldown ends, so the bubble comes back by itself.
 * Detaching cancels that refresh, and callers set the data before calling updateUI.
 */
package ai.enjoy.business.home.homeplace.widgets;

import ai.enjoy.R;
import ai.enjoy.business.chat.vo.tabgrid.ChatGridItemData;
import ai.enjoy.business.chat.vo.tabgrid.ChatPropItemData;
import ai.enjoy.business.chat.widget.tabgrid.items.ChatPropItemView;
import ai.enjoy.business.home.homeplace.decoration.HomeDecorateSlotPlaceholderMapper;
import ai.enjoy.business.home.homeplace.fusion.FusionDailyRewardClaimStore;
import ai.enjoy.business.home.homeplace.fusion.FusionRareItemHelper;
import ai.enjoy.business.home.homeplace.vo.FurniturePosition;
import ai.enjoy.business.ugc.place.widgets.PlaceCellView;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.api.cultivation.LocationAreaItems2VO;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ImageUrlUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

/**
 * 家园家具单元格视图
 * 显示单个位置上的家具
 * 
 * <p>
 * 功能：
 * </p>
 * <ul>
 * <li>显示家具图片</li>
 * <li>显示槽位占位图</li>
 * <li>处理图片加载</li>
 * <li>显示稀有标签与每日奖励气泡</li>
 * </ul>
 */
public class FurnitureCellView extends PlaceCellView {
    /** 家具 View */
    private ImageView lookView;
    /**
     * Reward bubble shown above a rare placed item that has a daily reward icon, only outside
     * decoration mode and outside the claim cooldown.
     */
    private ImageView rewardIconView;
    private TextView rareLabel;
    /**
     * Rounded pill holding the reward icon and the "+N" text; playClaimRewardAnimation shows it,
     * floats it up and fades it out.
     */
    private LinearLayout claimAmountContainer;
    private ImageView claimAmountIconView;
    private TextView claimAmountTextView;

    /**
     * Thumbnail edge used for placed furniture that is not from local conversion; locally
     * converted assets use the chat item thumbnail size instead.
     */
    private static final int FURNITURE_THUMB_SIZE_PX = 600;
    /**
     * Extra delay added to the cooldown so the refresh runs just after the stored cooldown ends,
     * not a moment before it while a few milliseconds still remain.
     */
    private static final long REWARD_COOLDOWN_REFRESH_GRACE_MS = 250;

    /**
     * Last mode passed to updateUI, or forced to true by setPreviewItemData; refresh paths that
     * take no mode argument reuse it.
     */
    private boolean isInDecorationMode;
    /**
     * Bound to the main looper so the delayed refresh updates views on the UI thread.
     */
    private final Handler rewardCooldownHandler = new Handler(Looper.getMainLooper());
    /**
     * The single pending cooldown refresh; null means nothing is posted.
     */
    @Nullable
    private Runnable rewardCooldownRefreshRunnable;

    /** 家具数据 */
    private LocationAreaItems2VO itemData;

    /** 位置数据 */
    private FurniturePosition positionData;

    /** 预览道具数据 */
    private ChatGridItemData previewItemData;

    public FurnitureCellView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public FurnitureCellView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FurnitureCellView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Clipping is off so the bubble and the claim pill, which have negative top margins, can
        // draw above the cell's top edge.
        setClipChildren(false);
        setClipToPadding(false);

        // 创建家具图片视图
        lookView = new ImageView(context);
        lookView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // 设置为铺满整个单元格（保持宽高比）
        FrameLayout.LayoutParams lookParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        addView(lookView, lookParams);

        rewardIconView = new ImageView(context);
        rewardIconView.setId(R.id.fusion_reward_icon_view);
        rewardIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        rewardIconView.setVisibility(GONE);
        FrameLayout.LayoutParams rewardIconParams = new FrameLayout.LayoutParams(
                DensityUtil.dpToPx(context, 36),
                DensityUtil.dpToPx(context, 36),
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Negative margin lifts the 36dp bubble 12dp above the cell, so only its lower two thirds
        // overlap the furniture.
        rewardIconParams.topMargin = -DensityUtil.dpToPx(context, 12);
        addView(rewardIconView, rewardIconParams);

        rareLabel = new TextView(context);
        rareLabel.setId(R.id.rare_label);
        rareLabel.setText(R.string.fusion_rare_label);
        rareLabel.setTextColor(Color.WHITE);
        rareLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        rareLabel.setTypeface(Typeface.DEFAULT_BOLD);
        rareLabel.setGravity(Gravity.CENTER);
        rareLabel.setIncludeFontPadding(false);
        rareLabel.setBackgroundResource(R.drawable.rare_tip_bg);
        rareLabel.setVisibility(GONE);
        FrameLayout.LayoutParams rareLabelParams = new FrameLayout.LayoutParams(
                DensityUtil.dpToPx(context, 36),
                DensityUtil.dpToPx(context, 16),
                Gravity.TOP | Gravity.RIGHT);
        rareLabelParams.topMargin = DensityUtil.dpToPx(context, 2);
        rareLabelParams.rightMargin = DensityUtil.dpToPx(context, 2);
        addView(rareLabel, rareLabelParams);

        claimAmountContainer = new LinearLayout(context);
        claimAmountContainer.setOrientation(LinearLayout.HORIZONTAL);
        claimAmountContainer.setGravity(Gravity.CENTER);
        claimAmountContainer.setPadding(
                DensityUtil.dpToPx(context, 6),
                DensityUtil.dpToPx(context, 2),
                DensityUtil.dpToPx(context, 7),
                DensityUtil.dpToPx(context, 2));
        GradientDrawable claimBackground = new GradientDrawable();
        // 0xCC alpha gives a white background about 80% opaque behind the orange amount text.
        claimBackground.setColor(0xCCFFFFFF);
        claimBackground.setCornerRadius(DensityUtil.dpToPx(context, 12));
        claimAmountContainer.setBackground(claimBackground);
        claimAmountContainer.setVisibility(GONE);

        claimAmountIconView = new ImageView(context);
        LinearLayout.LayoutParams claimIconParams = new LinearLayout.LayoutParams(
                DensityUtil.dpToPx(context, 14),
                DensityUtil.dpToPx(context, 14));
        claimAmountContainer.addView(claimAmountIconView, claimIconParams);

        claimAmountTextView = new TextView(context);
        claimAmountTextView.setTextColor(0xFFFF8A00);
        claimAmountTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        claimAmountTextView.setTypeface(Typeface.DEFAULT_BOLD);
        claimAmountTextView.setIncludeFontPadding(false);
        LinearLayout.LayoutParams claimTextParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        claimTextParams.leftMargin = DensityUtil.dpToPx(context, 3);
        claimAmountContainer.addView(claimAmountTextView, claimTextParams);

        FrameLayout.LayoutParams claimContainerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                DensityUtil.dpToPx(context, 24),
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The pill starts 8dp above the cell and the animation then lifts it 34dp more.
        claimContainerParams.topMargin = -DensityUtil.dpToPx(context, 8);
        addView(claimAmountContainer, claimContainerParams);
    }

    public LocationAreaItems2VO getItemData() {
        return itemData;
    }

    /**
     * Refreshes the badge and bubble right away, but the image changes only on the next updateUI
     * call.
     */
    public void setItemData(LocationAreaItems2VO itemData) {
        this.itemData = itemData;
        refreshRareRewardState();
    }

    public FurniturePosition getPositionData() {
        return positionData;
    }

    public void setPositionData(FurniturePosition positionData) {
        this.positionData = positionData;
    }

    public ChatGridItemData getPreviewItemData() {
        return previewItemData;
    }

    /**
     * A preview always counts as decoration mode, so the reward bubble is hidden and the badge
     * follows the preview's own rarity.
     */
    public void setPreviewItemData(ChatGridItemData previewItemData) {
        this.previewItemData = previewItemData;
        this.isInDecorationMode = true;
        updateRareViews(true);
    }

    public void updateUI(Context context, boolean isInDecorationModel) {
        this.isInDecorationMode = isInDecorationModel;
        // A preview item wins over a placed item, so a slot shows the candidate prop while
        // decorating even if furniture is already there.
        if (previewItemData != null) {
            if (!TextUtils.isEmpty(previewItemData.getImageUrl())) {
                String iconUrl = ResourceConfig.getInstance()
                        .getFullResourceUrl(previewItemData.getImageUrl());
                String showUrl = ImageUrlUtils.thumbUrlResize(iconUrl, ChatPropItemView.ITEM_PIC_THUMBNAIL_SIZE,
                        ChatPropItemView.ITEM_PIC_THUMBNAIL_SIZE);
                Glide.with(getContext()).load(showUrl).into(lookView);
            }
            setVisibility(VISIBLE);
        } else if (itemData != null) {
            if (!TextUtils.isEmpty(itemData.getResourcePath())) {
                loadPlacedFurnitureImage(itemData.getResourcePath(), itemData.isFromLocalConvert());
            } else {
                // Clears any earlier Glide load so a reused cell does not keep showing the
                // previous furniture.
                Glide.with(getContext()).clear(lookView);
            }
            setVisibility(VISIBLE);
        } else if (positionData != null) {
            // An empty slot shows a placeholder chosen by its category only in decoration mode;
            // otherwise the whole cell is hidden.
            if (isInDecorationModel) {
                int slotPlaceholderResId = HomeDecorateSlotPlaceholderMapper.resolveSlotPlaceholderDrawableResId(
                        context,
                        positionData.getCategoryName());
                lookView.setImageResource(slotPlaceholderResId);
                setVisibility(VISIBLE);
            } else {
                Glide.with(getContext()).clear(lookView);
                setVisibility(GONE);
            }
        } else {
            Glide.with(getContext()).clear(lookView);
            setVisibility(GONE);
        }
        // Runs even when the cell is GONE, so the badge, bubble and cooldown refresh stay in step
        // with the new data.
        updateRareViews(isInDecorationModel);
    }

    public void refreshRareRewardState() {
        updateRareViews(isInDecorationMode);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-runs the check on attach because scheduleRewardCooldownRefresh posts nothing while
        // the view is detached.
        refreshRareRewardState();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending refresh so the handler does not keep this view alive or update it
        // after it leaves the window.
        cancelRewardCooldownRefresh();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout pass recomputes the badge and bubble, so the cooldown state is read again
        // whenever the cell lays out.
        updateRareViews(isInDecorationMode);
    }

    public boolean isRareItem() {
        return isRareForDisplay(itemData, previewItemData);
    }

    /**
     * A preview overrides the placed item: a prop preview is rare only when its rarity equals
     * "rare", ignoring case. Any other kind of preview is never rare, even over rare furniture.
     * With no preview, the helper decides from the placed item.
     */
    static boolean isRareForDisplay(LocationAreaItems2VO placedItem, ChatGridItemData previewItem) {
        if (previewItem instanceof ChatPropItemData) {
            return "rare".equalsIgnoreCase(((ChatPropItemData) previewItem).getItemsRarity());
        }
        if (previewItem != null) {
            return false;
        }
        return FusionRareItemHelper.isRare(placedItem);
    }

    /**
     * The placed item's reward comes first; failing that, a prop preview's "dailyReward" config
     * value is turned into a string, so 5 becomes "5". Otherwise the result is null.
     */
    public String getDailyRewardType() {
        String rewardType = FusionRareItemHelper.getDailyReward(itemData);
        if (!TextUtils.isEmpty(rewardType)) {
            return rewardType;
        }
        if (previewItemData instanceof ChatPropItemData) {
            ChatPropItemData propItemData = (ChatPropItemData) previewItemData;
            if (propItemData.getPropertyConfig() == null) {
                return null;
            }
            Object value = propItemData.getPropertyConfig().get("dailyReward");
            return value == null ? null : String.valueOf(value);
        }
        return null;
    }

    public void playClaimRewardAnimation(@Nullable String rewardType, int rewardAmount) {
        int amountIconResId = FusionRareItemHelper.getAmountIconResId(rewardType);
        // Does nothing when the type has no amount icon or the amount is zero or negative.
        if (amountIconResId == 0 || rewardAmount <= 0) {
            return;
        }

        claimAmountIconView.setImageResource(amountIconResId);
        claimAmountTextView.setText("+" + rewardAmount);
        // Cancelling and resetting alpha and translation lets a quick second claim restart the
        // float from the start instead of going on from a faded, half-risen state.
        claimAmountContainer.animate().cancel();
        claimAmountContainer.setVisibility(VISIBLE);
        claimAmountContainer.setAlpha(1f);
        claimAmountContainer.setTranslationY(0f);
        claimAmountContainer.animate()
                .translationY(-DensityUtil.dpToPx(getContext(), 34))
                .alpha(0f)
                .setDuration(900)
                .withEndAction(() -> claimAmountContainer.setVisibility(GONE))
                .start();
    }

    private void updateRareViews(boolean isInDecorationMode) {
        boolean rareItem = isRareItem();
        rareLabel.setVisibility(rareItem ? VISIBLE : GONE);

        int rewardIconResId = FusionRareItemHelper.getRewardBubbleIconResId(getDailyRewardType());
        // Only a placed item supplies an id, so with no placed item the bubble is never shown and
        // no refresh is scheduled.
        Long itemId = itemData == null ? null : itemData.getItemsId();
        // The result is above zero while the item's last claim is still cooling down.
        long remainingCooldownMs = FusionDailyRewardClaimStore.getRemainingClaimCooldownMs(getContext(), itemId);
        boolean inClaimCooldown = remainingCooldownMs > 0;
        // The show and schedule conditions differ only on the cooldown. With 3000 ms left, the
        // bubble stays hidden and a refresh runs after 3250 ms; that refresh finds no time left
        // and shows the bubble.
        if (shouldShowRewardIcon(rareItem, isInDecorationMode, rewardIconResId, itemId, inClaimCooldown)) {
            rewardIconView.setImageResource(rewardIconResId);
            rewardIconView.setVisibility(VISIBLE);
        } else {
            rewardIconView.setVisibility(GONE);
        }
        if (shouldScheduleRewardCooldownRefresh(rareItem, isInDecorationMode, rewardIconResId, itemId, remainingCooldownMs)) {
            scheduleRewardCooldownRefresh(remainingCooldownMs);
        } else {
            cancelRewardCooldownRefresh();
        }
    }

    private void scheduleRewardCooldownRefresh(long remainingCooldownMs) {
        // Replaces any earlier post, so at most one refresh is ever queued.
        cancelRewardCooldownRefresh();
        // A detached view posts nothing; onAttachedToWindow schedules it again later.
        if (!isAttachedToWindow()) {
            return;
        }
        rewardCooldownRefreshRunnable = () -> {
            // Marks nothing pending before recomputing, because the recompute may post the next
            // refresh.
            rewardCooldownRefreshRunnable = null;
            refreshRareRewardState();
        };
        rewardCooldownHandler.postDelayed(
                rewardCooldownRefreshRunnable,
                remainingCooldownMs + REWARD_COOLDOWN_REFRESH_GRACE_MS);
    }

    private void cancelRewardCooldownRefresh() {
        if (rewardCooldownRefreshRunnable == null) {
            return;
        }
        rewardCooldownHandler.removeCallbacks(rewardCooldownRefreshRunnable);
        rewardCooldownRefreshRunnable = null;
    }

    /**
     * 加载已放置家具图片，按素材来源决定缩略图尺寸，按位置尺寸限制加载大小。
     *
     * @param resourcePath 家具资源路径
     * @param isFromLocalConvert 是否来自本地转换素材
     */
    private void loadPlacedFurnitureImage(String resourcePath, boolean isFromLocalConvert) {
        String iconUrl = ResourceConfig.getInstance().getFullResourceUrl(resourcePath);
        String showUrl;
        if (isFromLocalConvert) {
            showUrl = ImageUrlUtils.thumbUrlResize(iconUrl, ChatPropItemView.ITEM_PIC_THUMBNAIL_SIZE,
                    ChatPropItemView.ITEM_PIC_THUMBNAIL_SIZE);
        } else {
            showUrl = ImageUrlUtils.thumbUrlResize(iconUrl, FURNITURE_THUMB_SIZE_PX, FURNITURE_THUMB_SIZE_PX);
        }
        RequestBuilder<Drawable> requestBuilder = Glide.with(getContext()).load(showUrl);

        // The override is applied only when the position has a positive size. The position's units
        // are halved and treated as dp: a width of 200 becomes 100dp, which is 300px at density 3.
        // This caps the decoded size to about what the slot needs.
        if (positionData != null && positionData.getWidth() > 0 && positionData.getHeight() > 0) {
            int targetWidth = DensityUtil.dpToPx(getContext(), positionData.getWidth() / 2.0F);
            int targetHeight = DensityUtil.dpToPx(getContext(), positionData.getHeight() / 2.0F);
            if (targetWidth > 0 && targetHeight > 0) {
                requestBuilder = requestBuilder.apply(
                        new RequestOptions().override(targetWidth, targetHeight));
            }
        }

        requestBuilder.into(lookView);
    }

    /**
     * Same as shouldShowRewardIcon, but true only while the cooldown still has time left, which is
     * exactly when a refresh is needed to show the bubble again.
     */
    static boolean shouldScheduleRewardCooldownRefresh(
            boolean rareItem,
            boolean isInDecorationMode,
            int rewardIconResId,
            @Nullable Long itemId,
            long remainingCooldownMs) {
        return rareItem && !isInDecorationMode && rewardIconResId != 0
                && itemId != null && remainingCooldownMs > 0L;
    }

    /**
     * Static and free of view state, so the visibility rule can be checked on its own; every
     * condition must hold.
     */
    static boolean shouldShowRewardIcon(
            boolean rareItem,
            boolean isInDecorationMode,
            int rewardIconResId,
            @Nullable Long itemId,
            boolean inClaimCooldown) {
        return rareItem && !isInDecorationMode && rewardIconResId != 0
                && itemId != null && !inClaimCooldown;
    }
}
