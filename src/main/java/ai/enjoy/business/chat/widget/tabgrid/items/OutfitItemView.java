/*
 * Renders one outfit cell in a chat tab grid. It shows the outfit image, favor and change
 * controls, status labels, and an overlay for outfits still being generated. setData stores a
 * ChatOutfitItemData and calls updateUI, which sets each overlay's visibility from that data.
 * setData also starts a once-a-second ticker on the main looper that refreshes the generation
 * percentage. The ticker stops in setData, in cleanup, on detach, and on its own once
 * shouldTickProgress turns false. User actions go out through OnOutfitItemListener; favor clicks
 * also change the item's favor flag and play a Lottie animation.
 */
package ai.enjoy.business.chat.widget.tabgrid.items;

import ai.enjoy.R;
import ai.enjoy.business.chat.vo.tabgrid.ChatOutfitItemData;
import ai.enjoy.net.api.common.AiGeneratorProgressVO;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThrottleUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;

public class OutfitItemView extends FrameLayout {
    /**
     * Delay between ticker runs; with the elapsed-seconds formula below, each tick usually moves
     * the shown percentage up by one.
     */
    private static final long PROGRESS_TICK_INTERVAL_MS = 1000L;
    private CardView rootCard;
    private ImageView imageView;
    private ImageView favorButton;
    private TextView inUseLabel;
    private TextView outdatedLabel;
    private TextView changeButton;
    private View touchButton;
    private ChatOutfitItemData itemData;
    private OnOutfitItemListener listener;
    private LottieAnimationView favorLottie;
    private FrameLayout progressView;
    private ImageView loadingIcon;
    private TextView pictureInLineLabel;
    private TextView progressNumLabel;
    private TextView progressLabel;
    private ImageView lockImageView;
    private ImageView eyeImageView;

    /**
     * Bound to the main looper, so ticker runs touch the views on the UI thread even if it is
     * started from elsewhere.
     */
    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs once, then posts itself again; it ends itself the first time shouldTickProgress is
     * false, so no caller has to remove it when generation finishes.
     */
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (!shouldTickProgress()) {
                return;
            }
            updateProgressPercentText();
            progressHandler.postDelayed(this, PROGRESS_TICK_INTERVAL_MS);
        }
    };

    /**
     * Callbacks run only after the view's null checks in the click handlers pass; onChangeClick is
     * checked only for a listener, so it may receive a null item.
     */
    public interface OnOutfitItemListener {
        void onItemClick(ChatOutfitItemData item);
        void onFavorClick(ChatOutfitItemData item, boolean shouldFavor);
        void onChangeClick(ChatOutfitItemData item);
    }

    public OutfitItemView(@NonNull Context context) {
        this(context, null);
    }

    public OutfitItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OutfitItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Builds the cell: the inflated layout supplies the card, the Lottie view and the change
     * button, and every other overlay is created in code. Each child added later to rootCard draws
     * above the earlier ones, so the order below sets the stacking.
     */
    private void initView(Context context) {
        // 加载布局
        LayoutInflater.from(context).inflate(R.layout.grid_item_outfit_cell, this, true);

        // 初始化视图
        rootCard = findViewById(R.id.background_card);
        favorLottie = findViewById(R.id.outfit_lottie_favor);
        // The whole cell is the click target; clicks before setData or setListener are ignored.
        ThrottleUtils.setThrottleClick(this, v -> {
            if (listener != null && itemData != null) {
                listener.onItemClick(itemData);
            }
        });

        // Added to the card first so that every later overlay draws on top of the image.
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.parseColor("#F5F9FF"));
        rootCard.addView(imageView, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // 生成中背景
        progressView = new FrameLayout(getContext());
        // Set as a plain colour and then replaced by the rounded GradientDrawable below, so the
        // overlay's corners are rounded at 12 dp.
        progressView.setBackgroundColor(Color.parseColor("#FFF1E5"));
        GradientDrawable progressBg = new GradientDrawable();
        progressBg.setCornerRadius(dpToPx(12));
        progressBg.setColor(Color.parseColor("#FFF1E5"));
        progressView.setBackground(progressBg);
        progressView.setVisibility(GONE);
        rootCard.addView(progressView, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // 生成中图标
        loadingIcon = new ImageView(getContext());
        loadingIcon.setImageResource(R.drawable.loading_icon_static);
        FrameLayout.LayoutParams loadingIconLp = new FrameLayout.LayoutParams(
            dpToPx(44),
            dpToPx(44)
        );
        loadingIconLp.gravity = Gravity.CENTER;
        // With CENTER gravity, FrameLayout adds topMargin to the centred position, so -10 dp lifts
        // the icon 10 dp above centre and 30 dp drops the queue text below it.
        loadingIconLp.topMargin = dpToPx(-10);
        progressView.addView(loadingIcon, loadingIconLp);

        // Picture in line 排队提示
        pictureInLineLabel = new TextView(getContext());
        pictureInLineLabel.setTextColor(Color.parseColor("#EF6023"));
        pictureInLineLabel.setTextSize(12);
        pictureInLineLabel.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams pictureInLineLp = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        pictureInLineLp.gravity = Gravity.CENTER;
        pictureInLineLp.topMargin = dpToPx(30);
        progressView.addView(pictureInLineLabel, pictureInLineLp);

        // 进度数字 12%
        progressNumLabel = new TextView(getContext());
        progressNumLabel.setTextColor(Color.parseColor("#EF6023"));
        progressNumLabel.setTextSize(16);
        progressNumLabel.setGravity(Gravity.CENTER);
        progressNumLabel.setTypeface(null, android.graphics.Typeface.BOLD);
        FrameLayout.LayoutParams progressNumLp = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        progressNumLp.gravity = Gravity.CENTER;
        progressNumLp.topMargin = dpToPx(-20);
        progressView.addView(progressNumLabel, progressNumLp);

        // Generation Underway 文案
        progressLabel = new TextView(getContext());
        progressLabel.setText("Generation\nUnderway");
        progressLabel.setTextColor(Color.parseColor("#EF6023"));
        progressLabel.setTextSize(12);
        progressLabel.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams progressLabelLp = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Anchored to the bottom instead of the centre, so the two-line caption sits 49 dp above
        // the card's bottom edge whatever the card's height.
        progressLabelLp.gravity = Gravity.BOTTOM | Gravity.CENTER;
        progressLabelLp.bottomMargin = dpToPx(49);
        progressView.addView(progressLabel, progressLabelLp);

        // lock 图标
        lockImageView = new ImageView(getContext());
        lockImageView.setImageResource(R.drawable.logo_lock_album_outfit);
        lockImageView.setVisibility(GONE);
        FrameLayout.LayoutParams lockLp = new FrameLayout.LayoutParams(
            dpToPx(24),
            dpToPx(24)
        );
        lockLp.gravity = Gravity.START | Gravity.TOP;
        lockLp.leftMargin = dpToPx(8);
        lockLp.topMargin = dpToPx(8);
        rootCard.addView(lockImageView, lockLp);

        // eye 图标
        eyeImageView = new ImageView(getContext());
        eyeImageView.setImageResource(R.drawable.social_eye);
        eyeImageView.setVisibility(GONE);
        FrameLayout.LayoutParams eyeLp = new FrameLayout.LayoutParams(
            dpToPx(24),
            dpToPx(24)
        );
        eyeLp.gravity = Gravity.START | Gravity.TOP;
        eyeLp.leftMargin = dpToPx(5);
        eyeLp.topMargin = dpToPx(2);
        rootCard.addView(eyeImageView, eyeLp);

        // Like 按钮
        favorButton = new ImageView(getContext());
        favorButton.setImageResource(R.drawable.studio_things_unlikes);
        favorButton.setVisibility(VISIBLE);
        FrameLayout.LayoutParams favorButtonLp = new FrameLayout.LayoutParams(
            dpToPx(42), dpToPx(42)
        );
        favorButtonLp.gravity = Gravity.START | Gravity.TOP;
        // Uneven padding inside a 42 dp box leaves a 20 dp icon (42 - 6 - 16) near the top-left
        // corner with a larger tap area around it.
        favorButton.setPadding(dpToPx(6), dpToPx(6), dpToPx(16), dpToPx(16));
        rootCard.addView(favorButton, favorButtonLp);

        // Updates the local favor state and animation first, then tells the listener; the
        // listener's second argument is read after updateFavorStatus has already changed itemData.
        ThrottleUtils.setThrottleClick(favorButton, v -> {
            if (listener != null && itemData != null) {
                updateFavorStatus(!itemData.isFavor());
                // 通知外部点击事件
                listener.onFavorClick(itemData, !itemData.isFavor());
            }
        });

        // In Use 标签
        inUseLabel = createStatusLabel(getContext().getString(R.string.tips_in_use));
        inUseLabel.setVisibility(GONE);
        FrameLayout.LayoutParams inUseLp = new FrameLayout.LayoutParams(
                dpToPx(57),
                dpToPx(26)
        );
        inUseLp.gravity = Gravity.BOTTOM | Gravity.CENTER;
        inUseLp.bottomMargin = dpToPx(36);
        rootCard.addView(inUseLabel, inUseLp);

        // Outdated 标签
        outdatedLabel = createStatusLabel(getContext().getString(R.string.tips_outdated));
        outdatedLabel.setVisibility(GONE);
        FrameLayout.LayoutParams outdatedLp = new FrameLayout.LayoutParams(
                dpToPx(78),
                dpToPx(26)
        );
        outdatedLp.gravity = Gravity.BOTTOM | Gravity.CENTER;
        outdatedLp.bottomMargin = dpToPx(12);
        rootCard.addView(outdatedLabel, outdatedLp);

        // 触摸区域（不可见）
        touchButton = new View(getContext());
        // Starts at zero height and hidden; setSelected is the only place that enlarges it.
        touchButton.setVisibility(GONE);
        FrameLayout.LayoutParams touchButtonLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0
        );
        // Once setSelected makes it MATCH_PARENT with a 32 dp bottom margin, it covers the card
        // except its bottom 32 dp.
        touchButtonLp.gravity = Gravity.TOP;
        rootCard.addView(touchButton, touchButtonLp);


        // Change 按钮
        changeButton = findViewById(R.id.action_button);
        // Moves the inflated button to the end of its parent's child order, so it draws above the
        // views added to the card earlier in this method.
        changeButton.bringToFront();
        ThrottleUtils.setThrottleClick(changeButton, v -> {
            if (listener != null) {
                listener.onChangeClick(itemData);
            }
        });
    }

    /**
     * Each call makes its own background drawable, so the In Use and Outdated labels never share
     * drawable state.
     */
    private TextView createStatusLabel(String text) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTextColor(Color.WHITE);
        label.setTextSize(14);
        label.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dpToPx(10));
        bg.setColor(Color.parseColor("#A9A9A9"));
        bg.setStroke(dpToPx(1),Color.WHITE);
        label.setBackground(bg);
        return label;
    }

    /**
     * The ticker is stopped before the data is swapped, so a callback queued for the previous item
     * cannot tick against the new one; updateUI restarts it only if the new data needs it.
     */
    public void setData(ChatOutfitItemData data) {
        stopProgressTicker();
        itemData = data;
        updateUI();
    }

    @Override
    public void setSelected(boolean selected) {
        // Without data there is nothing to decide from, so both controls keep whatever visibility
        // they had.
        if (itemData == null) {
            return;
        }

        /*
         * 使用中 / 已过期 / PROGRESS 状态：始终隐藏 changeButton 和 touchButton
         * 其他状态：
         * - selected: 显示 changeButton 和 touchButton
         * - unselected: 隐藏 changeButton 和 touchButton
         */
        if (itemData.isInUse() || itemData.isOutdated() || "PROGRESS".equals(itemData.getGenStatus())) {
            changeButton.setVisibility(GONE);
            touchButton.setVisibility(GONE);
        } else {
            changeButton.setVisibility(selected ? VISIBLE : GONE);
            touchButton.setVisibility(selected ? VISIBLE : GONE);
            // Only the selected branch changes the layout params; deselecting just hides the view,
            // so the enlarged height stays for next time.
            if (selected) {
                FrameLayout.LayoutParams params = (LayoutParams) touchButton.getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.bottomMargin = dpToPx(32);
                touchButton.setLayoutParams(params);
            }
        }
    }

    /**
     * Stops the pending tick and the favor animation; it can be called more than once.
     */
    public void cleanup() {
        stopProgressTicker();
        favorLottie.cancelAnimation();
        favorLottie.clearAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes any queued tick before the view leaves the window, so the handler holds no
        // callback for a view that is no longer shown.
        stopProgressTicker();
        super.onDetachedFromWindow();
    }

    /**
     * Refreshes every overlay from itemData on each call, so any earlier state is overwritten;
     * with null data nothing changes.
     */
    private void updateUI() {
        if (itemData == null) {
            return;
        }

        // 加载图片
        Glide.with(getContext())
                .load(itemData.getImageUrl())
                .into(imageView);

        // 更新标签显示
        inUseLabel.setText(itemData.isMain() ?
                getContext().getString(R.string.tips_main):
                itemData.isInUse()? getContext().getString(R.string.tips_in_use): getContext().getString(R.string.tips_outgrown));
        // Text priority is main, then in use, then outgrown; for example, an item that is both
        // main and in use shows the main text. The label is hidden only when none of the three
        // flags is set.
        inUseLabel.setVisibility(itemData.isInUse() || itemData.isMain() || itemData.isOutgrown()? VISIBLE : GONE);
        // Outdated is shown only for finished generations, so an outdated item still in PROGRESS
        // shows the progress overlay instead.
        outdatedLabel.setVisibility(itemData.isOutdated() && "FINISH".equals(itemData.getGenStatus()) ? VISIBLE : GONE);

        // 更新 progress 状态显示
        if ("PROGRESS".equals(itemData.getGenStatus())) {
            progressView.setVisibility(VISIBLE);
            // A zero queue count means generation is under way, so the percentage and ticker are
            // shown; any other count shows the queue text instead.
            if(itemData.getQueueCount() == 0) {
                pictureInLineLabel.setVisibility(GONE);
                loadingIcon.setVisibility(GONE);

                progressLabel.setVisibility(VISIBLE);
                progressNumLabel.setVisibility(VISIBLE);
                updateProgressPercentText();
                startProgressTickerIfNeeded();
            } else {
                stopProgressTicker();
                pictureInLineLabel.setVisibility(VISIBLE);
                loadingIcon.setVisibility(VISIBLE);

                progressLabel.setVisibility(GONE);
                progressNumLabel.setVisibility(GONE);
                // For a queue count of 3 this reads "3 in line"; the ticker was stopped above
                // because there is no percentage to advance.
                pictureInLineLabel.setText(itemData.getQueueCount() + " in line");
            }

        } else {
            stopProgressTicker();
            progressView.setVisibility(GONE);
        }

        // 非公开时显示 eye 图标
        eyeImageView.setVisibility(itemData.isPublicVisible() ? GONE : VISIBLE);

        // When the button is shown its icon is taken from the stored favor flag, so a reused cell
        // never keeps the previous item's icon.
        if (itemData.isShowFavorButton()) {
            favorButton.setVisibility(VISIBLE);
            // 更新点赞按钮状态
            updateFavorButton();

        } else {
            favorButton.setVisibility(GONE);
        }
    }

    /**
     * Called once by updateUI and then by each ticker run; only the label changes, not visibility.
     */
    private void updateProgressPercentText() {
        int progress = resolveDisplayProgress(itemData);
        progressNumLabel.setText(progress + "%");
    }

    /**
     * Removing first keeps at most one pending callback, so repeated updateUI calls cannot make
     * the ticker run faster than once a second.
     */
    private void startProgressTickerIfNeeded() {
        stopProgressTicker();
        if (shouldTickProgress()) {
            progressHandler.postDelayed(progressTicker, PROGRESS_TICK_INTERVAL_MS);
        }
    }

    private void stopProgressTicker() {
        progressHandler.removeCallbacks(progressTicker);
    }

    /**
     * Ticks only while the item is in PROGRESS with a zero queue count, has a progressTime and has
     * no finish flag set to TRUE; any null along the server data chain stops it.
     */
    private boolean shouldTickProgress() {
        if (itemData == null || !"PROGRESS".equals(itemData.getGenStatus()) || itemData.getQueueCount() != 0) {
            return false;
        }
        if (itemData.getServerData() == null) {
            return false;
        }
        AiGeneratorProgressVO progress = itemData.getServerData().getAiTaskProgress();
        // A null finish flag counts as not finished.
        return progress != null && progress.getProgressTime() != null && !Boolean.TRUE.equals(progress.getFinish());
    }

    /**
     * Picks the first usable source in order: server finish flag, progressTime, server ratio,
     * local progress, else 1. Any result other than a finish flag is clamped to 1 through 99, so
     * 100 appears only when the server reports finish.
     */
    private int resolveDisplayProgress(ChatOutfitItemData data) {
        if (data == null) {
            return 1;
        }
        AiGeneratorProgressVO progress = data.getServerData() != null ? data.getServerData().getAiTaskProgress() : null;
        if (progress != null) {
            if (Boolean.TRUE.equals(progress.getFinish())) {
                return 100;
            }
            Long progressTime = progress.getProgressTime();
            // A progressTime of 0 or less is skipped, falling through to the ratio.
            if (progressTime != null && progressTime > 0L) {
                // Elapsed whole seconds are the percentage: a progressTime 45,500 ms ago gives 45,
                // and 150 s gives 99 after clamping. A progressTime ahead of the clock gives a
                // negative value, which is raised to 0 and then clamped to 1.
                long elapsedSeconds = Math.max(0L, (System.currentTimeMillis() - progressTime) / 1000L);
                return clampProgress((int) elapsedSeconds, 1, 99);
            }
            // Read only when progressTime is missing or not positive; for example, a ratio of 120
            // shows 99 and a ratio of 0 falls through.
            Integer ratio = progress.getRatio();
            if (ratio != null && ratio > 0) {
                return clampProgress(ratio, 1, 99);
            }
        }
        // Used only when the server gave no usable value; a null or non-positive local value gives
        // the default of 1.
        Integer localProgress = data.getProgress();
        if (localProgress != null && localProgress > 0) {
            return clampProgress(localProgress, 1, 99);
        }
        return 1;
    }

    /**
     * Assumes min <= max; values below min become min and values above max become max, for example
     * 0 gives 1 and 250 gives 99 with the bounds used here.
     */
    private int clampProgress(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Sets only the icon; showing or hiding the button is left to the caller.
     */
    private void updateFavorButton() {
        if (itemData == null) {
            return;
        }
        favorButton.setImageResource(itemData.isFavor() ?
                R.drawable.studio_things_likes :
                R.drawable.studio_things_unlikes);
    }

    /**
     * Writes the flag into the shared item data, so updateUI and later clicks see the new value.
     */
    public void updateFavorStatus(boolean isSelect) {
        if (itemData == null) {
            return;
        }
        itemData.setFavor(isSelect);
        updateFavorButton();

        // Unfavoring just swaps the icon; favoring hides the static button while the Lottie
        // animation plays on top of it.
        if (isSelect) {
            favorButton.setVisibility(GONE);
            favorLottie.bringToFront();
            favorLottie.setVisibility(VISIBLE);
            favorLottie.playAnimation();
            favorLottie.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse) {
                    super.onAnimationEnd(animation, isReverse);
                    // Removing all listeners at the end stops repeated favor clicks from stacking
                    // handlers on the shared Lottie view.
                    favorLottie.removeAllAnimatorListeners();
                    favorLottie.setVisibility(GONE);
                    favorButton.setVisibility(VISIBLE);
                }
            });
        }
    }

    /**
     * Can be set before or after setData; the click handlers read the field on each click.
     */
    public void setListener(OnOutfitItemListener listener) {
        this.listener = listener;
    }

    /**
     * Converts through DensityUtil, so the sizes above are density-independent values turned into
     * pixels.
     */
    private int dpToPx(float dp) {
        return DensityUtil.dpToPx(dp);
    }
}
