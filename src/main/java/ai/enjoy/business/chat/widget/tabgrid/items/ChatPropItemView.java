/*
 * Renders one item cell in the chat panel's tab grid. bindData first fills the image, name,
 * action-button text and rarity labels from a ChatPropItemData, then lays out either owned or
 * purchase mode, and each mode ends by refreshing the selection visuals. The bound data object is
 * shared state that every click handler and setSelected read, so taps before binding, or after
 * binding null, are ignored. Throttled clicks on the card, the action button, the tips button and
 * a heart button built in code are forwarded to one OnPropActionListener. An owned decoration that
 * is in use can never be selected or item-clicked.
 */
package ai.enjoy.business.chat.widget.tabgrid.items;

import ai.enjoy.R;
import ai.enjoy.business.chat.vo.tabgrid.ChatGridItemData;
import ai.enjoy.business.chat.vo.tabgrid.ChatPropItemData;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ImageUrlUtils;
import ai.enjoy.utils.ThrottleUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;

/**
 * Chat 面板 Tab 的通用物品卡片
 * <p>
 * 功能：
 * - 展示道具图片、名称、数量/赠送标签、价格/使用中标签等
 * - 购买/赠送/贴士按钮点击事件通过 {@link OnPropActionListener} 回调
 * - 支持选中态视觉反馈
 */
public class ChatPropItemView extends FrameLayout {

    /**
     * 物品图片缩略尺寸
     */
    public static int ITEM_PIC_THUMBNAIL_SIZE = 300;
    /**
     * Child views found in init; after construction they are used without null checks, except for
     * placedButton's layout params.
     */
    private CardView backgroundCard;
    private ImageView propImage;
    private ImageView tipsButton;
    private TextView placedButton;
    private TextView giftLabel;
    private TextView numLabel;
    private TextView inUseLabel;
    private LinearLayout coinContainer;
    private TextView coinText;
    private ImageView coinIcon;
    private TextView nameLabel;
    private TextView actionButton;
    private TextView advancedLabel;
    private TextView rareLabel;

    private LinearLayout propMainArea;
    /**
     * Heart animation from the layout, shown in place of favorButton only while a like animation
     * plays.
     */
    private LottieAnimationView favorLottie;
    /**
     * Built in code by initFavorButton rather than inflated, and placed inside backgroundCard.
     */
    private ImageView favorButton;
    // 状态
    private ChatPropItemData itemData;
    /**
     * Kept apart from View's own selected flag, because setSelected below never calls super.
     */
    private boolean isSelected = false;

    // 事件回调
    private OnPropActionListener actionListener;

    public ChatPropItemView(@NonNull Context context) {
        this(context, null);
    }

    public ChatPropItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatPropItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Clipping is off so children can draw outside their bounds, such as the card's elevation
        // shadow when it is selected.
        setClipChildren(false);
        setClipToPadding(false);
        // attachToRoot is true, so the inflated views become children of this FrameLayout and the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(
                R.layout.grid_item_prop_cell, this, true);
        backgroundCard = findViewById(R.id.background_card);
        propImage = findViewById(R.id.prop_image);
        tipsButton = findViewById(R.id.tips_button);
        placedButton = findViewById(R.id.placed_button);
        giftLabel = findViewById(R.id.gift_label);
        numLabel = findViewById(R.id.num_label);
        inUseLabel = findViewById(R.id.in_use_label);
        coinContainer = findViewById(R.id.coin_container);
        coinText = findViewById(R.id.coin_text);
        coinIcon = findViewById(R.id.coin_icon);
        nameLabel = findViewById(R.id.name_label);
        actionButton = findViewById(R.id.action_button);
        propMainArea = findViewById(R.id.grid_prop_main_area);
        favorLottie = findViewById(R.id.outfit_lottie_favor);
        advancedLabel = findViewById(R.id.advanced_label);
        rareLabel = findViewById(R.id.rare_label);
        // Must run after backgroundCard is looked up, because the heart button is added into it.
        initFavorButton();

        // 卡片主体点击
        ThrottleUtils.setThrottleClick(this, view -> {
            if (actionListener == null) {
                return;
            }
            // Matches setSelected, which forces an in-use owned decoration to stay unselected, so
            // its card tap is dropped here too.
            if (itemData == null || itemData.isOwnedDecorationInUse()) {
                return;
            }
            actionListener.onItemClick(itemData);
        });

        // 操作按钮点击（赠送/购买/领养）
        ThrottleUtils.setThrottleClick(actionButton, view -> {
            if (actionListener != null && itemData != null) {
                actionListener.onGiveClick(itemData);
            }
        });

        // 贴士按钮点击
        ThrottleUtils.setThrottleClick(tipsButton, view -> {
            if (actionListener != null && itemData != null) {
                actionListener.onTipsClick(itemData);
            }
        });
    }

    /**
     * 初始化点赞按钮
     */
    private void initFavorButton() {
        favorButton = new ImageView(getContext());
        favorButton.setImageResource(R.drawable.studio_things_unlikes);
        favorButton.setVisibility(VISIBLE);
        // 动态设置点赞按钮到左上角位置
        FrameLayout.LayoutParams likeParams = new FrameLayout.LayoutParams(
                DensityUtil.dpToPx(42f), DensityUtil.dpToPx(42f));
        // The button is 42dp square with 6dp top/start and 16dp end/bottom padding, leaving a 20dp
        // icon pinned to the top-left corner.
        likeParams.gravity = Gravity.START | Gravity.TOP;
        favorButton.setPadding(DensityUtil.dpToPx(6f), DensityUtil.dpToPx(6f), DensityUtil.dpToPx(16f), DensityUtil.dpToPx(16f));
        backgroundCard.addView(favorButton, likeParams);

        ThrottleUtils.setThrottleClick(favorButton, view -> {
            if (actionListener == null || itemData == null) {
                return;
            }
            // The local flag, the icon and, when liking, the animation are all updated before the
            // listener is called.
            updateFavorStatus(!itemData.isFavor());
            actionListener.onFavorClick(itemData, !itemData.isFavor());
        });
    }


    /**
     * 绑定物品数据
     */
    public void bindData(ChatPropItemData data) {
        // Stored before the null check, so binding null turns off every click callback but leaves
        // the previous visuals in place.
        this.itemData = data;
        if (data == null) {
            return;
        }

        loadImage(data.getImageUrl(), data);
        nameLabel.setText(data.getName());
        nameLabel.setSelected(true);
        if (data.isOwnedMode()) {
            bindOwnedMode(data);
        } else {
            bindPurchaseMode(data);
        }
        // Adopt text wins over decoration text; other item kinds keep whatever button text is
        // already set, because nothing resets it here.
        if (data.isAdoptPet()) {
            actionButton.setText(getContext().getString(R.string.list_item_adopt));
        } else if (data.isDecorationItem()) {
            if (data.isOwnedMode()) {
                actionButton.setText(getContext().getString(R.string.list_item_put_away));
            } else {
                actionButton.setText(getContext().getString(R.string.list_item_buy));
            }
            // Purchasable decorations get a 60dp bottom margin on the placed label; owned
            // decorations and all other items get 40dp.
            updateDecorationPlacedButtonMarginBottom(!data.isOwnedMode());
        } else {
            updateDecorationPlacedButtonMarginBottom(false);
        }
        if (data.isShowFavorButton()) {
            favorButton.setVisibility(VISIBLE);
            updateFavorButton();
        } else {
            favorButton.setVisibility(GONE);
        }
        updateRarityLabels(data);
    }

    private void updateRarityLabels(ChatPropItemData data) {
        rareLabel.setVisibility(shouldShowRareLabel(data) ? VISIBLE : GONE);
        advancedLabel.setVisibility(shouldShowAdvancedLabel(data) ? VISIBLE : GONE);
    }

    /**
     * Owned mode only. For example, rarity "RARE" shows the label when the item is owned but not
     * in purchase mode.
     */
    static boolean shouldShowRareLabel(ChatPropItemData data) {
        return data.isOwnedMode() && isRareRarity(data.getItemsRarity());
    }

    /**
     * Never shown for a rare item, even when isAdvanced is true. Otherwise isAdvanced, or rarity
     * "advanced" in any case, shows it in either mode.
     */
    static boolean shouldShowAdvancedLabel(ChatPropItemData data) {
        return !isRareRarity(data.getItemsRarity())
                && (data.isAdvanced() || "advanced".equalsIgnoreCase(data.getItemsRarity()));
    }

    private static boolean isRareRarity(String rarity) {
        // Calling equalsIgnoreCase on the literal makes a null rarity return false.
        return "rare".equalsIgnoreCase(rarity);
    }

    private void updateDecorationPlacedButtonMarginBottom(boolean isPurchaseMode) {
        if (placedButton != null) {
            // LayoutParams here is FrameLayout.LayoutParams, so the cast relies on placedButton's
            // parent being a FrameLayout.
            LayoutParams layoutParams = (LayoutParams) placedButton.getLayoutParams();
            if (layoutParams != null) {
                int dp = isPurchaseMode ? 60 : 40;
                layoutParams.bottomMargin = DensityUtil.dpToPx(getContext(), dp);
                // Setting the params again requests a new layout, so the changed margin takes
                // effect.
                placedButton.setLayoutParams(layoutParams);
            }
        }
    }

    private void updateFavorButton() {
        if (itemData == null) {
            return;
        }
        favorButton.setImageResource(
                itemData.isFavor() ? R.drawable.studio_things_likes : R.drawable.studio_things_unlikes);
    }

    /**
     * 更新喜欢状态
     */
    public void updateFavorStatus(boolean isFavor) {
        if (itemData == null) {
            return;
        }

        // The flag is written into the shared data object, so it lasts for the item that bindData
        // received.
        itemData.setFavor(isFavor);
        updateFavorButton();

        // Unliking only swaps the icon; the animation plays only when a like is turned on.
        if (!isFavor) {
            return;
        }

        // The static heart is hidden, and the Lottie is brought to the front so it draws above the
        // card content.
        favorButton.setVisibility(GONE);
        favorLottie.bringToFront();
        favorLottie.setVisibility(View.VISIBLE);
        favorLottie.playAnimation();
        // The end listener removes every animator listener, so listeners from repeated likes do
        // not pile up once each animation finishes.
        favorLottie.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation, isReverse);
                favorLottie.removeAllAnimatorListeners();
                favorLottie.setVisibility(GONE);
                favorButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 加载物品图片
     */
    private void loadImage(String imageUrl, ChatPropItemData data) {
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // The relative path becomes a full URL and is then rewritten to request a 300x300
            // thumbnail.
            String fullUrl = ResourceConfig.getInstance().getFullResourceUrl(imageUrl);
            fullUrl = ImageUrlUtils.thumbUrlResize(fullUrl, ITEM_PIC_THUMBNAIL_SIZE, ITEM_PIC_THUMBNAIL_SIZE);
            // Decorations use the furniture placeholder and other items the gift placeholder, both
            // while loading and on error.
            Glide.with(getContext()).load(fullUrl).placeholder(data.isDecorationItem() ? R.drawable.icon_furniture_placeholder : R.drawable.gift_list_placeholder)
                    .error(data.isDecorationItem() ? R.drawable.icon_furniture_placeholder : R.drawable.gift_list_placeholder)
                    .into(propImage);
        } else {
            propImage.setImageResource(data.isDecorationItem() ? R.drawable.icon_furniture_placeholder : R.drawable.gift_list_placeholder);
        }
    }

    /**
     * 购买模式绑定
     */
    private void bindPurchaseMode(ChatPropItemData data) {

        int price = data.getUnitPrice();
        // A price of 0 or less hides the whole coin row instead of showing 0.
        if (price > 0) {
            coinContainer.setVisibility(VISIBLE);
            coinText.setText(String.valueOf(price));
        } else {
            coinContainer.setVisibility(GONE);
        }
        if (data.isPlaced()) {
            placedButton.setVisibility(VISIBLE);
        } else {
            placedButton.setVisibility(GONE);
        }
        // 隐藏已拥有模式元素
        numLabel.setVisibility(GONE);
        // Owned-mode views are reset here because the same cell may have been bound in owned mode
        // before.
        giftLabel.setVisibility(GONE);
        inUseLabel.setVisibility(GONE);
        tipsButton.setVisibility(GONE);
        // Passing false restores full opacity and the enabled state.
        applyOwnedDecorationSelectableState(false, false);
        // Runs last because the selection visuals depend on the mode and data just bound.
        updateSelectedState();
    }

    /**
     * 已拥有模式绑定
     */
    private void bindOwnedMode(ChatPropItemData data) {
        // An in-use decoration shows the in-use label instead of a count, and its placed button is
        // hidden further down.
        boolean ownedDecorationInUse = data.isOwnedDecorationInUse();

        if (ownedDecorationInUse) {
            inUseLabel.setVisibility(VISIBLE);
            numLabel.setVisibility(GONE);
        } else {
            inUseLabel.setVisibility(GONE);
            int quantity = data.getQuantity();
            if (quantity > 0) {
                numLabel.setVisibility(VISIBLE);
                // For example, a quantity of 3 shows "x3"; a quantity of 0 or less hides the
                // label.
                numLabel.setText("x" + quantity);
            } else {
                numLabel.setVisibility(GONE);
            }
        }

        // 赠送标签
        if (data.isReceivedGift()) {
            giftLabel.setVisibility(VISIBLE);
        } else {
            giftLabel.setVisibility(GONE);
        }

        if (data.isPlaced() && !ownedDecorationInUse) {
            placedButton.setVisibility(VISIBLE);
        } else {
            placedButton.setVisibility(GONE);
        }
        // 隐藏购买模式元素
        coinContainer.setVisibility(GONE);
        tipsButton.setVisibility(GONE);
        applyOwnedDecorationSelectableState(data.isDecorationItem(), ownedDecorationInUse);
        updateSelectedState();
    }

    private void applyOwnedDecorationSelectableState(boolean isDecoration, boolean isInUse) {
        // Non-decorations, and every purchase-mode binding, are fully opaque and enabled.
        if (!isDecoration) {
            propImage.setAlpha(1.0f);
            nameLabel.setAlpha(1.0f);
            setAlpha(1.0f);
            setEnabled(true);
            return;
        }

        // An in-use decoration dims only its image and name to 0.5. The cell stays enabled, so its
        // tap still arrives and is dropped by the in-use check in init.
        float imageAlpha = isInUse ? 0.5f : 1.0f;
        propImage.setAlpha(imageAlpha);
        nameLabel.setAlpha(imageAlpha);
        // Undoes any alpha or disabled state left by an earlier setDisabled(true).
        setAlpha(1.0f);
        setEnabled(true);
    }

    @Override
    public void setSelected(boolean selected) {
        // An in-use owned decoration is always forced to unselected.
        if (itemData != null && itemData.isOwnedDecorationInUse()) {
            selected = false;
        }
        // Visuals are refreshed only on a real change, so repeating the same value does not
        // restart the fade.
        if (this.isSelected != selected) {
            this.isSelected = selected;
            updateSelectedState();
        }
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * 更新选中态视觉
     */
    private void updateSelectedState() {
        // An in-use decoration gets the unselected card look and a hidden, fully transparent
        // action button, whatever isSelected says.
        if (itemData != null && itemData.isOwnedDecorationInUse()) {
            backgroundCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            backgroundCard.setCardElevation(DensityUtil.dpToPx(0f));
            actionButton.setVisibility(INVISIBLE);
            actionButton.setAlpha(0f);
            return;
        }

        if (isSelected) {
            backgroundCard.setCardBackgroundColor(
                    ContextCompat.getColor(getContext(), R.color.red_100));
            backgroundCard.setCardElevation(DensityUtil.dpToPx(3f));

            if (itemData.isDecorationItem()) {
                // An already placed purchasable decoration is highlighted but shows no button.
                // Owned decorations show the button at once with no fade; everything else fades
                // in.
                if (!itemData.isOwnedMode() && itemData.isPlaced()) {
                    actionButton.setVisibility(INVISIBLE);
                    return;
                } else if (itemData.isOwnedMode()) {
                    actionButton.setAlpha(1f);
                    actionButton.setVisibility(VISIBLE);
                    return;
                }
            }
            // 淡入动画
            actionButton.animate()
                    .alpha(1f)
                    .setDuration(200)
                    .withStartAction(() -> actionButton.setVisibility(VISIBLE))
                    .start();
        } else {
            backgroundCard.setCardBackgroundColor(
                    ContextCompat.getColor(getContext(), R.color.white));
            backgroundCard.setCardElevation(DensityUtil.dpToPx(0f));
            // Decorations hide the button at once. Other items fade out over 200ms and become
            // INVISIBLE at the end, so they keep their layout space.
            if (itemData.isDecorationItem()) {
                actionButton.setVisibility(INVISIBLE);
                return;
            }
            // 淡出动画
            actionButton.animate()
                    .alpha(0f)
                    .setDuration(200)
                    .withEndAction(() -> actionButton.setVisibility(INVISIBLE))
                    .start();
        }

    }

    /**
     * 显示/隐藏 placed 标签
     */
    public void showPlacedLabel(boolean show) {
        // Overrides the visibility chosen in bindData until the next bind.
        placedButton.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * 显示/隐藏贴士按钮
     */
    public void showTipsButton(boolean show) {
        tipsButton.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * 设置禁用状态
     */
    public void setDisabled(boolean disabled) {
        // Both the owned and the purchase binding reset alpha to 1 and enabled to true, so call
        // this after bindData.
        setAlpha(disabled ? 0.5f : 1.0f);
        setEnabled(!disabled);
    }

    /**
     * 清理资源
     */
    public void cleanup() {
        // Stops any like animation that is running and clears view animations on the Lottie view
        // only.
        favorLottie.cancelAnimation();
        favorLottie.clearAnimation();
    }

    public void setOnPropActionListener(OnPropActionListener listener) {
        // Holds a single listener: a later call replaces it, and null turns off every callback.
        this.actionListener = listener;
    }

    // ========== 回调接口 ==========

    public interface OnPropActionListener {
        /**
         * 点击了道具卡片主体（可用于选中该道具等场景）
         */
        void onItemClick(ChatGridItemData data);

        /**
         * 点击了赠送/购买/领养按钮
         */
        void onGiveClick(ChatGridItemData data);

        /**
         * 点击了贴士按钮
         */
        void onTipsClick(ChatGridItemData data);

        /**
         * 点击了点赞按钮，和是否点赞状态
         */
        void onFavorClick(ChatGridItemData data, boolean like);
    }
}
