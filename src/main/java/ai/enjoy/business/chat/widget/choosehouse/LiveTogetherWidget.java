/*
 * Runs a timed overlay for picking a map. show resets the child views, fades the hint bubble in
 * and posts step 1 on a main-thread Handler. Step 1 fades the bubble out while a dimmed card list
 * slides up from below the screen. A card's Choose tap stores the item and moves to step 2, which
 * reports it to the listener along with the current interactive type. The setters update the child
 * views that already exist, so they can run before or after show. dismiss and detaching from the
 * window both cancel any pending step.
 */
package ai.enjoy.business.chat.widget.choosehouse;

import ai.enjoy.R;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;
import ai.enjoy.net.api.location.UserLocationInfoVO;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.UIUtil;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Choose map for live-together / marry / forever-ship actions.
 *
 * Flow:
 *   1. On {@link #show()}, a black system-message bubble fades in.
 *   2. 5s later, the bubble fades out and a list of map cards (image + title + "Choose"
 *      button) slides up. If there are no map items, the widget goes straight to step 2.
 *   3. Tapping a card's button reports the selection via {@link OnItemChosenListener}.
 */
public class LiveTogetherWidget extends FrameLayout {

    /**
     * Called with the tapped card's data and whatever interactive type is set at that moment.
     */
    public interface OnItemChosenListener {
        void onItemChosen(MapItemData item, ChatInteractiveType interactiveType);
    }

    /**
     * How long the hint bubble stays on screen alone before the card list appears.
     */
    private static final long STEP_DELAY_MS = 5000L;
    /**
     * Shared length of the bubble fade-out, the dim fade-in and the list slide-up.
     */
    private static final long CHOOSE_ANIM_MS = 250L;
    /**
     * Also used as the length of the whole-widget fade-out in dismiss.
     */
    private static final long BLACK_VIEW_FADE_IN_MS = 200L;

    /**
     * Bound to the main looper, so delayed steps run on the UI thread. Its callbacks are all
     * cleared together by dismiss and on detach.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BlackSystemMessageView blackView;
    private RecyclerView mapListRecyclerView;
    private LiveTogetherMapAdapter mapAdapter;
    private View chooseDimView;

    private OnItemChosenListener onItemChosenListener;

    /**
     * Defaults to LIVE_TOGETHER. Within this widget it is only passed to the listener and compared
     * by isMarry and isEverbind.
     */
    private ChatInteractiveType interactiveType = ChatInteractiveType.LIVE_TOGETHER;
    private String companionName = "";
    private String openingWords;          // text shown in the hint bubble

    private List<MapItemData> mapItems;
    private MapItemData selectedItem;

    /**
     * 0 while the bubble shows, 1 once the list is up, 2 after a choice is confirmed.
     */
    private int currentStep = 0;
    
    private OnDismissListener onDismissListener;

    /** Notified after the widget has faded out and been removed from its parent. */
    public interface OnDismissListener {
        void onDismiss();
    }

    public LiveTogetherWidget(Context context) {
        super(context);
        init(context);
    }

    public LiveTogetherWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LiveTogetherWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Consume taps on the root so they don't reach the views underneath.
        setClickable(true);
        setFocusable(true);
        buildViews(context);
    }

    public void setInteractiveType(ChatInteractiveType type) {
        this.interactiveType = type;
    }

    public boolean isMarry() {
        return this.interactiveType == ChatInteractiveType.MARRY;
    }

    public boolean isEverbind() {
        return this.interactiveType == ChatInteractiveType.FOREVER_SHIP;
    }

    public void setCompanionName(String name) {
        // A null name becomes empty text. The title updates immediately because init has already
        // built blackView.
        this.companionName = name != null ? name : "";
        if (blackView != null) {
            blackView.setName(this.companionName);
        }
    }

    public void setOpeningWords(String words) {
        this.openingWords = words;
        // Null or empty words keep the current message text, which starts as the
        // live_together_action_tip string.
        if (blackView != null && words != null && !words.isEmpty()) {
            blackView.setContent(words);
        }
    }

    /**
     * The list is kept both for the empty check in showChooseView and in the adapter, which holds
     * the same reference.
     */
    public void setMapItems(List<MapItemData> items) {
        this.mapItems = items;
        if (mapAdapter != null) {
            mapAdapter.setData(items);
        }
    }

    public void setOnItemChosenListener(OnItemChosenListener listener) {
        this.onItemChosenListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    /**
     * Fades in the hint bubble and moves on to the map list after a delay.
     */
    public void show() {
        // Everything is reset first so show can run again after an earlier pass. The widget
        // becomes opaque, the bubble starts transparent, and the dim view and list are hidden.
        setVisibility(View.VISIBLE);
        setAlpha(1f);
        currentStep = 0;
        blackView.setAlpha(0f);
        blackView.setVisibility(View.VISIBLE);
        chooseDimView.setAlpha(0f);
        chooseDimView.setVisibility(View.GONE);
        mapListRecyclerView.setVisibility(View.GONE);

        // setListener(null) clears the end listener that showChooseView may have left on this
        // view's reused animator. Otherwise that listener would hide the bubble again when this
        // fade ends.
        blackView.animate().alpha(1f).setDuration(BLACK_VIEW_FADE_IN_MS).setListener(null).start();

        // Step 1 runs 5000 ms after show is called, not after the 200 ms fade-in ends.
        handler.postDelayed(() -> setStep(1), STEP_DELAY_MS);
    }

    public void dismiss() {
        // Pending steps are dropped first so the list cannot appear while the widget is fading
        // away.
        handler.removeCallbacksAndMessages(null);
        animate()
                .alpha(0f)
                .setDuration(BLACK_VIEW_FADE_IN_MS)
                .setListener(new android.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(android.animation.Animator animation) {
                        // Hiding, removal and the callback all wait for the fade to end. Without a
                        // ViewGroup parent the widget is only hidden.
                        setVisibility(View.GONE);
                        if (getParent() instanceof ViewGroup) {
                            ((ViewGroup) getParent()).removeView(LiveTogetherWidget.this);
                        }
                        if (onDismissListener != null) {
                            onDismissListener.onDismiss();
                        }
                    }
                })
                .start();
    }

    /**
     * Step 1 opens the list and step 2 reports the choice. Any other value only updates
     * currentStep.
     */
    private void setStep(int step) {
        currentStep = step;
        if (step == 1) {
            showChooseView();
        } else if (step == 2) {
            onMapItemConfirmed();
        }
    }

    private void showChooseView() {
        // With no items, step 2 runs at once. The listener is then called only if selectedItem was
        // set by an earlier tap.
        if (mapItems == null || mapItems.isEmpty()) {
            // Nothing to choose, bail directly to confirmed state.
            setStep(2);
            return;
        }
        chooseDimView.setVisibility(View.VISIBLE);
        mapListRecyclerView.setVisibility(View.VISIBLE);
        // Starting the list a full screen height below its resting place keeps it off-screen at
        // the start of the slide, whatever its measured height.
        mapListRecyclerView.setTranslationY(getScreenHeight());

        // The end listener hides the bubble once it has become transparent.
        blackView.animate()
                .alpha(0f)
                .setDuration(CHOOSE_ANIM_MS)
                .setListener(new android.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(android.animation.Animator animation) {
                        blackView.setVisibility(View.GONE);
                    }
                })
                .start();

        // setListener(null) clears any end listener left from an earlier animation on these views.
        chooseDimView.animate().alpha(1f).setDuration(CHOOSE_ANIM_MS).setListener(null).start();
        mapListRecyclerView.animate()
                .translationY(0f)
                .setDuration(CHOOSE_ANIM_MS)
                .setListener(null)
                .start();
    }

    private void onMapItemConfirmed() {
        // A listener and a selection are both required. The widget stays on screen afterwards, and
        // only dismiss closes it.
        if (onItemChosenListener != null && selectedItem != null) {
            onItemChosenListener.onItemChosen(selectedItem, interactiveType);
        }
    }

    private void buildViews(Context context) {
        int dp30 = DensityUtil.dpToPx(context, 30);
        int dp24 = DensityUtil.dpToPx(context, 24);

        // --- Black hint bubble ---
        blackView = new BlackSystemMessageView(context);
        // The message starts as this string resource until setOpeningWords replaces it.
        String tip = context.getString(R.string.live_together_action_tip);
        blackView.setContent(tip);
        LayoutParams blackParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Centred vertically with 30dp side margins. It is added first, so the dim view and list
        // added later draw above it.
        blackParams.gravity = Gravity.CENTER_VERTICAL;
        blackParams.leftMargin = dp30;
        blackParams.rightMargin = dp30;
        addView(blackView, blackParams);

        // --- Choose overlay (dim background + RecyclerView list) ---
        chooseDimView = new View(context);
        // #99000000 is black with partial alpha, so the content behind the widget stays faintly
        // visible through the dim.
        chooseDimView.setBackgroundColor(Color.parseColor("#99000000"));
        chooseDimView.setVisibility(View.GONE);
        addView(chooseDimView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mapListRecyclerView = new RecyclerView(context);
        mapListRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mapListRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mapListRecyclerView.setBackgroundColor(Color.TRANSPARENT);
        mapListRecyclerView.setClipToPadding(false);

        // A Choose tap stores the item before calling setStep(2), because onMapItemConfirmed reads
        // selectedItem.
        mapAdapter = new LiveTogetherMapAdapter(context, item -> {
            selectedItem = item;
            setStep(2);
        });
        mapListRecyclerView.setAdapter(mapAdapter);

        LayoutParams listParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Pinned to the bottom, 24dp above the edge, with wrap-content height. A short list
        // therefore sits low, with the dim view showing above it.
        listParams.gravity = Gravity.BOTTOM;
        listParams.bottomMargin = dp24;
        addView(mapListRecyclerView, listParams);

        if (mapItems != null) {
            mapAdapter.setData(mapItems);
        }
    }

    private int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching removes a pending step so it cannot run after the widget has left the window.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * One selectable map item.
     */
    public static class MapItemData {
        private Long userLocationId;
        private Long locationId;
        private String name;
        private String imageUrl;

        public MapItemData() {
        }

        public MapItemData(Long userLocationId, Long locationId, String name, String imageUrl) {
            this.userLocationId = userLocationId;
            this.locationId = locationId;
            this.name = name;
            this.imageUrl = imageUrl;
        }

        /**
         * Picks a resource variant through ResourceConfig and uses its file path as imageUrl. When
         * no variant is returned, imageUrl is an empty string, which the adapter treats as having
         * no image. A null vo gives null.
         */
        public static MapItemData convert(UserLocationInfoVO vo) {
            if (vo != null) {
                ResourceContentOptimizeDTO optimizeDTO = ResourceConfig.getInstance()
                        .getSuitableResource(vo.getResource());
                String imageUrl = optimizeDTO != null ? optimizeDTO.getFilePath() : "";
                return new MapItemData(vo.getUserLocationId(), vo.getLocationId(), vo.getName(), imageUrl);
            }
            return null;
        }

        public Long getUserLocationId() {
            return userLocationId;
        }

        public void setUserLocationId(Long userLocationId) {
            this.userLocationId = userLocationId;
        }

        public Long getLocationId() {
            return locationId;
        }

        public void setLocationId(Long locationId) {
            this.locationId = locationId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }

    /**
     * Black system-hint bubble with a title, a divider and a message, built in code.
     */
    static class BlackSystemMessageView extends LinearLayout {
        private final TextView titleLabel;
        private final TextView messageLabel;

        /**
         * Stacks a bold single-line title, a 1dp white divider 5dp below it, and a regular-weight
         * message, all on a rounded translucent black background.
         */
        public BlackSystemMessageView(Context context) {
            super(context);
            setOrientation(VERTICAL);

            int dp8 = DensityUtil.dpToPx(context, 8);
            int dp14 = DensityUtil.dpToPx(context, 14);
            int dp16 = DensityUtil.dpToPx(context, 16);
            int dp5 = DensityUtil.dpToPx(context, 5);
            int dp9 = DensityUtil.dpToPx(context, 9);
            int dp1 = DensityUtil.dpToPx(context, 1);

            // Container background: #99000000, corner 8
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp8);
            bg.setColor(Color.parseColor("#99000000"));
            setBackground(bg);

            // --- Title ---
            titleLabel = new TextView(context);
            titleLabel.setTextColor(Color.parseColor("#FFE7D4"));
            titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleLabel.setMaxLines(1);
            titleLabel.setPadding(dp14, dp14, dp14, 0);
            UIUtil.applyRobotoTypefaceWithWeight(getContext(), titleLabel, 700);
            addView(titleLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            // --- Divider #FFFFFF ---
            View divider = new View(context);
            divider.setBackgroundColor(Color.parseColor("#FFFFFF"));
            LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp1);
            dividerParams.topMargin = dp5;
            addView(divider, dividerParams);

            // --- Message ---
            messageLabel = new TextView(context);
            messageLabel.setTextColor(Color.parseColor("#A3FFE1E1"));
            messageLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            // The message has wider side padding (16dp) than the title (14dp), plus 16dp at the
            // bottom to close the bubble.
            messageLabel.setPadding(dp16, dp9, dp16, dp16);
            UIUtil.applyRobotoTypefaceWithWeight(getContext(), messageLabel, 400);
            addView(messageLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        public void setName(String name) {
            titleLabel.setText(name);
        }

        public void setContent(String content) {
            messageLabel.setText(content);
        }
    }
}
