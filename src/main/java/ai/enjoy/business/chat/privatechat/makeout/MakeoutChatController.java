/*
 * Runs a timed, full-screen make-out scene on top of the chat screen of a MakeoutChatSurface host.
 * A session-started event or a make-out notification that matches the open conversation fills the
 * session fields and sessionData. It then starts preloading up to three main background images
 * with Glide and asks the host to hide its chat UI, handing it showMakeoutOverlay as the callback.
 * The overlay moves through numbered steps: delayed tasks drive steps 0 to 3, the Next button
 * drives step 4 one message at a time, and step 5 reports completion to the server and returns to
 * the home place. A capture-moment offer appears at fixed message positions and can be bought with
 * coins, while clearMakeoutOverlay and dispose cancel pending tasks, detach the views and reset
 * the shared step and index state.
 */
package ai.enjoy.business.chat.privatechat.makeout;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.RelationLineSyncHelper;
import ai.enjoy.business.chat.vo.ChatMessage;
import ai.enjoy.business.chat.vo.MessageDirection;
import ai.enjoy.business.chat.vo.TextMessage;
import ai.enjoy.business.chat.vo.TextNarrationMessage;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.event.ChatActionButtonRefreshEventResolver;
import ai.enjoy.business.event.ChatMakeoutNotificationEventResolver;
import ai.enjoy.business.event.ChatMakeoutSessionEventResolver;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.notification.NotificationMakeoutData;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.business.ugc.avatar.FinalizeMineAvatarDialog;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.conversation.UserStartInteractivityRespVO;
import ai.enjoy.net.api.cultivation.UserStartSocialInteractivityReqVO;
import ai.enjoy.net.api.cultivation.UserStartSocialInteractivityRespVO;
import ai.enjoy.net.api.interactivity.CompleteInteractivityRespVO;
import ai.enjoy.net.api.interactivity.InteractivityApiService;
import ai.enjoy.net.api.interactivity.InteractivitySceneEnum;
import ai.enjoy.net.api.interactivity.InteractivityTypeEnum;
import ai.enjoy.net.api.interactivity.PlayVO;
import ai.enjoy.net.api.user.UserInfoOfUgcVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.pages.HomePlaceActivity;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.DeviceTerritoryUtil;
import ai.enjoy.utils.ThreadUtil;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

public class MakeoutChatController {

    /**
     * Time the opening card is shown alone before setStep(1) starts the background sequence.
     */
    private static final long STEP_DELAY_MS = 5_000L;
    private static final long LONG_BG_ANIMATION_MS = 500L;
    /**
     * Length of the step 2 pan; the pan animation's end action is what moves the scene to step 3.
     */
    private static final long LONG_BG_MOVE_DURATION_MS = 4_000L;
    /**
     * Counted from the start of the pan, so on API 31+ the blur is applied 1 second before the
     * 4-second pan ends.
     */
    private static final long BG_BLUR_DELAY_MS = 3_000L;
    private static final long SHOW_TEXT_ANIMATION_MS = 500L;
    /**
     * Used for both cross-fades between the main and transition companion images at one third and
     * two thirds of the messages.
     */
    private static final long IMAGE_SWITCH_ANIMATION_MS = 600L;
    private static final long LEAVE_ANIMATION_MS = 250L;
    /**
     * Both leave delays count from the start of step 5, so the toast appears half a second after
     * the home navigation is triggered.
     */
    private static final long LEAVE_BACK_HOME_DELAY_MS = 3_000L;
    private static final long LEAVE_BACK_HOME_NOTICE_DELAY_MS = 3_500L;

    /**
     * Supplies the activity, chat and place info, and the immersive-mode switches; each of these
     * can be null at call time, so callers re-read them instead of caching them.
     */
    private final MakeoutChatSurface host;
    /**
     * Kept as fields so that register can unregister a previous instance before replacing it, and
     * dispose can unregister and drop both resolvers.
     */
    private ChatMakeoutSessionEventResolver makeoutSessionEventResolver;
    private ChatMakeoutNotificationEventResolver makeoutNotificationEventResolver;

    /**
     * Every view field below is created in showMakeoutOverlay and set back to null in
     * clearMakeoutOverlay; delayed callbacks null-check them because they can run after teardown.
     */
    private FrameLayout makeoutOverlay;
    private ImageView longBackgroundView;
    private ImageView endBackgroundView;
    private ImageView companionImageView;
    private ImageView transitionCompanionImageView;
    private ImageView leaveImageView;
    private MakeoutMessageListView makeoutMessageListView;
    private MakeoutCaptureMomentView captureMomentView;
    private View continueButton;
    private MakeoutSessionData sessionData;
    /**
     * Copied from the triggering event or notification; the user interactivity id is required by
     * finishMakeoutRequest, and the companion id is required for a capture-moment purchase and
     * names the sender of ASSISTANT messages.
     */
    private Long sessionUserInteractivityId;
    private Long sessionInteractivityId;
    private Long sessionCompanionUserId;
    /**
     * Scene stage from 0 to 5; setStep acts on 1, 2, 3 and 5, while 4 only marks that the Next
     * button is adding messages.
     */
    private int step;
    /**
     * Position in sessionData's message list of the next message Next will add; it starts at 1
     * because message 0 is added when the overlay opens.
     */
    private int messageIndex;
    /**
     * Counter behind the local ids "makeout_1", "makeout_2", and so on; it is reset with each
     * overlay.
     */
    private int localMessageId;
    /**
     * Message count captured when the overlay opens; it is used for the end check and for the
     * one-third and two-thirds transition points.
     */
    private int totalCount;
    /**
     * Set once the main companion image has faded out at the one-third point, so a late-arriving
     * third background is applied to it only from then on.
     */
    private boolean companionShowingThirdBackground;
    /**
     * Incremented on every preload reset; a Glide callback whose generation no longer matches
     * drops its image.
     */
    private int backgroundPreloadGeneration;
    /**
     * Records whether immersive mode was on when the overlay turned it off, so it is turned back
     * on only in that case and only once.
     */
    private boolean shouldRestoreChatImmersiveMode;
    /**
     * Capture-moment group ids already bought in this session; a group covers two adjacent message
     * indices, and a bought group keeps the offer hidden for both of them.
     */
    private final Set<Integer> purchasedGroups = new HashSet<>();
    /**
     * Every runnable scheduled through postDelayed, so clearMakeoutOverlay can hand each one to
     * ThreadUtil.cancel.
     */
    private final List<Runnable> delayedTasks = new ArrayList<>();
    /**
     * Active Glide targets, kept so clearBackgroundPreloadTargets can clear them.
     */
    private final List<CustomTarget<Drawable>> backgroundPreloadTargets = new ArrayList<>();
    /**
     * Slot 0 feeds the main companion image, slot 1 the transition image, and slot 2 the image the
     * main view switches to at the one-third point; a slot stays null until its load finishes.
     */
    private Drawable[] preloadedMainBackgrounds = new Drawable[3];

    public MakeoutChatController(MakeoutChatSurface host) {
        this.host = host;
    }

    /**
     * Calling this more than once is allowed: each existing resolver is unregistered first, so at
     * most one of each kind stays registered.
     */
    public void register() {
        if (makeoutSessionEventResolver != null) {
            makeoutSessionEventResolver.unregister();
        }
        makeoutSessionEventResolver = new ChatMakeoutSessionEventResolver(this::handleMakeoutSessionStarted);
        makeoutSessionEventResolver.register(ChatMakeoutSessionEventResolver.ChatMakeoutSessionEvent.class);

        if (makeoutNotificationEventResolver != null) {
            makeoutNotificationEventResolver.unregister();
        }
        makeoutNotificationEventResolver = new ChatMakeoutNotificationEventResolver(this::handleMakeoutNotification);
        makeoutNotificationEventResolver.register(NotificationMakeoutData.class);
    }

    /**
     * Clears the Glide targets before the overlay is cleared, which also bumps the generation so
     * any load still in flight is discarded; clearing the overlay also restores immersive mode if
     * the scene had turned it off.
     */
    public void dispose() {
        clearBackgroundPreloadTargets();
        preloadedMainBackgrounds = new Drawable[3];
        clearMakeoutOverlay();
        if (makeoutSessionEventResolver != null) {
            makeoutSessionEventResolver.unregister();
            makeoutSessionEventResolver = null;
        }
        if (makeoutNotificationEventResolver != null) {
            makeoutNotificationEventResolver.unregister();
            makeoutNotificationEventResolver = null;
        }
        sessionData = null;
        sessionUserInteractivityId = null;
        sessionInteractivityId = null;
        sessionCompanionUserId = null;
        purchasedGroups.clear();
    }

    /**
     * Accepts only events with a result that belong to the open chat, as decided by
     * isCurrentMakeoutEvent; an accepted event replaces any previous session data and restarts the
     * scene.
     */
    private void handleMakeoutSessionStarted(ChatMakeoutSessionEventResolver.ChatMakeoutSessionEvent event) {
        ChatInfoProvider chatInfoProvider = host.getChatInfoProvider();
        if (event == null || chatInfoProvider == null || event.getResult() == null ||
                !isCurrentMakeoutEvent(event, chatInfoProvider)) {
            // 只处理当前聊天页会话。
            return;
        }
        UserStartInteractivityRespVO result = event.getResult();
        sessionUserInteractivityId = result.getUserInteractivityId();
        sessionInteractivityId = result.getInteractivityId();
        sessionCompanionUserId = result.getCompanionUserId();
        sessionData = MakeoutSessionData.from(result);
        startMakeoutSession();
    }

    /**
     * Unlike session events, this matches on companion id alone: a notification with no companion
     * id is accepted for whatever chat is open, and any other id must equal the chat's target
     * user.
     */
    private void handleMakeoutNotification(NotificationMakeoutData data) {
        ChatInfoProvider chatInfoProvider = host.getChatInfoProvider();
        if (data == null || chatInfoProvider == null) {
            return;
        }
        if (data.getCompanionUserId() == null || data.getCompanionUserId().equals(chatInfoProvider.targetUserId())) {
            sessionUserInteractivityId = data.getUserInteractivityId();
            sessionInteractivityId = data.getInteractivityId();
            sessionCompanionUserId = data.getCompanionUserId();
            sessionData = MakeoutSessionData.from(data);
            startMakeoutSession();
        }
    }

    /**
     * Missing fields count as matching: an event with an empty conversation id passes the first
     * check, and a null target user id passes the second. For example, an event with conversation
     * "" and target null is treated as current for any chat.
     */
    private boolean isCurrentMakeoutEvent(ChatMakeoutSessionEventResolver.ChatMakeoutSessionEvent event, ChatInfoProvider chatInfoProvider) {
        String currentConversationId = chatInfoProvider.getConversationId();
        if (!TextUtils.isEmpty(event.getConversationId()) && !TextUtils.equals(event.getConversationId(), currentConversationId)) {
            return false;
        }
        Long targetUserId = event.getTargetUserId();
        return targetUserId == null || targetUserId.equals(chatInfoProvider.targetUserId());
    }

    /**
     * Reached through the callback given to hideChatUiForMakeoutStart. It rebuilds the overlay
     * from scratch, resets the step counters, stacks the views and attaches them to the window's
     * decor view, then shows the opening card and first message and schedules step 1.
     */
    private void showMakeoutOverlay() {
        Activity activity = host.getActivity();
        if (activity == null || activity.isFinishing() || sessionData == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        if (!(decorView instanceof ViewGroup)) {
            return;
        }
        // Clearing first also runs restoreChatImmersiveModeIfNeeded, so state left by an earlier
        // overlay is settled before the current immersive state is recorded.
        clearMakeoutOverlay();
        // 约会期间临时关闭聊天沉浸模式。
        disableChatImmersiveModeForMakeout();
        step = 0;
        // Starts at 1 because addInitialMessage below adds message 0 directly.
        messageIndex = 1;
        localMessageId = 0;
        totalCount = sessionData.getMessages().size();
        companionShowingThirdBackground = false;

        makeoutOverlay = new FrameLayout(activity);
        // A clickable full-screen frame consumes touches, so the chat underneath does not react
        // while the scene is up.
        makeoutOverlay.setClickable(true);
        makeoutOverlay.setBackgroundColor(Color.TRANSPARENT);

        // Added first, so it sits at the bottom of the stack and is covered once the long
        // background fades in at step 1.
        View openingCard = createOpeningCard(activity, sessionData.firstOpeningWord());
        openingCard.setAlpha(0f);
        FrameLayout.LayoutParams cardLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );
        cardLp.leftMargin = DensityUtil.dpToPx(30f);
        cardLp.rightMargin = DensityUtil.dpToPx(30f);
        makeoutOverlay.addView(openingCard, cardLp);

        longBackgroundView = new ImageView(activity);
        longBackgroundView.setImageResource(R.drawable.make_out_long_bg);
        longBackgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        longBackgroundView.setAlpha(0f);
        longBackgroundView.setVisibility(View.GONE);
        // Added without layout params; layoutLongBackground sizes it at step 1, when the overlay's
        // real size is known.
        makeoutOverlay.addView(longBackgroundView);

        endBackgroundView = new ImageView(activity);
        endBackgroundView.setImageResource(R.drawable.make_out_bed_bg_test);
        endBackgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        endBackgroundView.setAlpha(0f);
        endBackgroundView.setVisibility(View.GONE);
        makeoutOverlay.addView(endBackgroundView, matchParentLp());

        companionImageView = new ImageView(activity);
        companionImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        companionImageView.setAlpha(0f);
        companionImageView.setVisibility(View.GONE);
        // Takes whatever preloads have already finished; images that arrive later are set by
        // applyPreloadedMainBackground.
        companionImageView.setImageDrawable(preloadedMainBackgrounds[0]);
        makeoutOverlay.addView(companionImageView, matchParentLp());

        transitionCompanionImageView = new ImageView(activity);
        transitionCompanionImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        transitionCompanionImageView.setAlpha(0f);
        transitionCompanionImageView.setVisibility(View.GONE);
        transitionCompanionImageView.setImageDrawable(preloadedMainBackgrounds[1]);
        makeoutOverlay.addView(transitionCompanionImageView, matchParentLp());

        // Views are added in z-order from back to front: backgrounds, companion images, messages,
        // button, capture offer, and the leave image on top.
        makeoutMessageListView = new MakeoutMessageListView(activity);
        makeoutMessageListView.setAlpha(0f);
        makeoutMessageListView.setVisibility(View.GONE);
        makeoutMessageListView.setMessages(new ArrayList<>());
        FrameLayout.LayoutParams messageLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // The margins keep the messages clear of the capture offer at the top and the Next button
        // at the bottom right.
        messageLp.topMargin = DensityUtil.dpToPx(130f);
        messageLp.bottomMargin = DensityUtil.dpToPx(160f);
        makeoutOverlay.addView(makeoutMessageListView, messageLp);

        continueButton = createContinueButton(activity);
        continueButton.setAlpha(0f);
        continueButton.setVisibility(View.GONE);
        FrameLayout.LayoutParams buttonLp = new FrameLayout.LayoutParams(
                DensityUtil.dpToPx(80f),
                DensityUtil.dpToPx(100f),
                Gravity.BOTTOM | Gravity.END
        );
        buttonLp.rightMargin = DensityUtil.dpToPx(20f);
        buttonLp.bottomMargin = DensityUtil.dpToPx(16f);
        makeoutOverlay.addView(continueButton, buttonLp);

        captureMomentView = new MakeoutCaptureMomentView(activity);
        captureMomentView.setOnActionClickListener(actionView -> handlePurchaseCaptureMoment());
        captureMomentView.setVisibility(View.GONE);
        FrameLayout.LayoutParams capturePromoLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL
        );
        capturePromoLp.topMargin = DensityUtil.dpToPx(56f);
        capturePromoLp.leftMargin = DensityUtil.dpToPx(12f);
        capturePromoLp.rightMargin = DensityUtil.dpToPx(12f);
        makeoutOverlay.addView(captureMomentView, capturePromoLp);

        leaveImageView = new ImageView(activity);
        leaveImageView.setImageResource(R.drawable.leave_end_bg);
        leaveImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        leaveImageView.setAlpha(0f);
        leaveImageView.setVisibility(View.GONE);
        makeoutOverlay.addView(leaveImageView, matchParentLp());

        ((ViewGroup) decorView).addView(makeoutOverlay, matchParentLp());
        makeoutOverlay.bringToFront();

        openingCard.animate().alpha(1f).setDuration(200L).start();
        addInitialMessage();
        // Goes through postDelayed so the step can be cancelled if the overlay is cleared within
        // the 5 seconds.
        postDelayed(() -> setStep(1), STEP_DELAY_MS);
    }

    /**
     * Builds a rounded, semi-transparent card with a title row, a 1 dp divider and the opening
     * words; a null or empty opening word shows as an empty line.
     */
    private View createOpeningCard(Activity activity, String openingWord) {
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable cardBackground = new GradientDrawable();
        cardBackground.setColor(Color.argb(153, 0, 0, 0));
        cardBackground.setCornerRadius(DensityUtil.dpToPx(8f));
        card.setBackground(cardBackground);

        TextView titleView = new TextView(activity);
        // The title is a single space, so the fixed 43 dp row still keeps its height and style.
        titleView.setText(" ");
        titleView.setTextColor(Color.rgb(0xFF, 0xE7, 0xD4));
        titleView.setTextSize(20f);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.START);
        titleView.setPadding(DensityUtil.dpToPx(14f), DensityUtil.dpToPx(14f), DensityUtil.dpToPx(14f), 0);
        UIUtil.applyHindTypefaceWithWeight(activity, titleView, 700);
        card.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dpToPx(43f)
        ));

        View divider = new View(activity);
        divider.setBackgroundColor(Color.WHITE);
        card.addView(divider, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dpToPx(1f)
        ));

        TextView wordView = new TextView(activity);
        wordView.setText(TextUtils.isEmpty(openingWord) ? "" : openingWord);
        wordView.setTextColor(Color.argb(163, 0xFF, 0xE1, 0xE1));
        wordView.setTextSize(20f);
        wordView.setGravity(Gravity.START);
        wordView.setLineSpacing(DensityUtil.dpToPx(3f), 1f);
        wordView.setPadding(
                DensityUtil.dpToPx(16f),
                DensityUtil.dpToPx(9f),
                DensityUtil.dpToPx(16f),
                DensityUtil.dpToPx(16f)
        );
        UIUtil.applyHindTypefaceWithWeight(activity, wordView, 400);
        card.addView(wordView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        return card;
    }

    /**
     * Builds the Next control as an icon over a label; clicks go to continueClick, which does
     * nothing until the scene has reached step 3.
     */
    private View createContinueButton(Activity activity) {
        LinearLayout button = new LinearLayout(activity);
        button.setOrientation(LinearLayout.VERTICAL);
        button.setGravity(Gravity.CENTER_HORIZONTAL);
        button.setClickable(true);

        ImageView icon = new ImageView(activity);
        icon.setImageResource(R.drawable.beach_continue);
        button.addView(icon, new LinearLayout.LayoutParams(
                DensityUtil.dpToPx(74f),
                DensityUtil.dpToPx(74f)
        ));

        TextView label = new TextView(activity);
        label.setText(activity.getString(R.string.next));
        label.setTextColor(Color.WHITE);
        label.setTextSize(16f);
        label.setGravity(Gravity.CENTER);
        UIUtil.applyHindTypefaceWithWeight(activity, label, 400);
        LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(
                DensityUtil.dpToPx(80f),
                DensityUtil.dpToPx(20f)
        );
        labelLp.topMargin = DensityUtil.dpToPx(6f);
        button.addView(label, labelLp);
        button.setOnClickListener(v -> continueClick());
        return button;
    }

    /**
     * Adds message 0, if there is one, without moving messageIndex.
     */
    private void addInitialMessage() {
        if (sessionData == null || sessionData.getMessages().isEmpty()) {
            return;
        }
        addMessage(sessionData.getMessages().get(0));
    }

    /**
     * Clicks during steps 0 to 2 or after step 5 fall through both checks and do nothing. With 3
     * messages, clicks add messages 1 and 2 (messageIndex becomes 3), and the third click finds 3
     * >= 3 and moves to step 5.
     */
    private void continueClick() {
        // 第一次点击“下一步”从第 3 步进入第 4 步，并立即追加下一条消息。
        if (step == 3) {
            setStep(4);
        }
        if (step == 4) {
            // A session with one message reaches step 5 on the first click, because messageIndex
            // starts at 1.
            if (sessionData == null || messageIndex >= totalCount) {
                setStep(5);
            } else {
                addMessage(sessionData.getMessages().get(messageIndex));
                messageIndex++;
                // Both updates read the index after the increment, so for example adding message
                // 11 sets messageIndex to 12 and shows the offer tied to index 12.
                updateCaptureMomentVisibility();
                updateCompanionTransitionIfNeeded();
            }
        }
    }

    /**
     * Steps 1 to 3 chain themselves through delays and animation end actions; step 4 has no action
     * here, and step 5 is only reached from continueClick.
     */
    private void setStep(int value) {
        step = value;
        if (step == 1) {
            showLongBackground();
        } else if (step == 2) {
            moveCamera();
        } else if (step == 3) {
            showTextAndButton();
            showCompanionView();
        } else if (step == 5) {
            leaveAnimationShow();
        }
    }

    /**
     * The 500 ms fade and the delay to step 2 are the same length, so the pan starts just as the
     * fade completes.
     */
    private void showLongBackground() {
        if (longBackgroundView == null) {
            return;
        }
        layoutLongBackground();
        longBackgroundView.setVisibility(View.VISIBLE);
        longBackgroundView.animate().alpha(1f).setDuration(LONG_BG_ANIMATION_MS).start();
        postDelayed(() -> setStep(2), LONG_BG_ANIMATION_MS);
    }

    /**
     * Fits the image to the overlay height and keeps its aspect ratio. For an image that is 3000
     * by 1000 on a 2000-pixel-tall overlay, the width becomes 6000. It falls back to the display
     * size if the overlay has not been laid out yet, and to the overlay width if the drawable has
     * no intrinsic height.
     */
    private void layoutLongBackground() {
        if (makeoutOverlay == null || longBackgroundView == null) {
            return;
        }
        Drawable drawable = longBackgroundView.getDrawable();
        int overlayHeight = makeoutOverlay.getHeight() > 0
                ? makeoutOverlay.getHeight()
                : makeoutOverlay.getResources().getDisplayMetrics().heightPixels;
        int overlayWidth = makeoutOverlay.getWidth() > 0
                ? makeoutOverlay.getWidth()
                : makeoutOverlay.getResources().getDisplayMetrics().widthPixels;
        int bgWidth = drawable == null || drawable.getIntrinsicHeight() <= 0
                ? overlayWidth
                : Math.round(overlayHeight * ((float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight()));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                bgWidth,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        lp.gravity = Gravity.START;
        longBackgroundView.setLayoutParams(lp);
        // Resets any pan left over from a previous run so moveCamera starts from the left edge.
        longBackgroundView.setTranslationX(0f);
    }

    /**
     * Slides the image left by its overflow so its right edge ends up aligned with the overlay.
     * With a 6000-pixel-wide image in a 1080-pixel overlay, the pan moves -4920 over 4 seconds.
     */
    private void moveCamera() {
        if (makeoutOverlay == null || longBackgroundView == null) {
            return;
        }
        // Uses the measured width from the layout pass during the 500 ms fade; an image no wider
        // than the overlay gives 0, so the pan only waits out its duration before step 3.
        int translationX = Math.max(0, longBackgroundView.getWidth() - makeoutOverlay.getWidth());
        longBackgroundView.animate()
                .translationX(-translationX)
                .setDuration(LONG_BG_MOVE_DURATION_MS)
                .withEndAction(() -> setStep(3))
                .start();
        postDelayed(() -> {
            // The blur needs RenderEffect, which exists only from API 31; older devices keep the
            // sharp image. The null check covers removal of the view before the task runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && longBackgroundView != null) {
                longBackgroundView.setRenderEffect(RenderEffect.createBlurEffect(
                        10f,
                        10f,
                        Shader.TileMode.CLAMP
                ));
            }
        }, BG_BLUR_DELAY_MS);
    }

    /**
     * Reveals the message list and the Next button together, and only after the list's fade-in
     * completes does it remove the long background from the overlay.
     */
    private void showTextAndButton() {
        if (continueButton == null || makeoutMessageListView == null) {
            return;
        }
        continueButton.setVisibility(View.VISIBLE);
        makeoutMessageListView.setVisibility(View.VISIBLE);
        continueButton.animate().alpha(1f).setDuration(SHOW_TEXT_ANIMATION_MS).start();
        makeoutMessageListView.animate()
                .alpha(1f)
                .setDuration(SHOW_TEXT_ANIMATION_MS)
                .withEndAction(() -> {
                    if (longBackgroundView != null && makeoutOverlay != null) {
                        makeoutOverlay.removeView(longBackgroundView);
                        // Once this field is null, later calls to layoutLongBackground and
                        // moveCamera, and a pending blur task, all return without doing anything.
                        longBackgroundView = null;
                    }
                })
                .start();
    }

    /**
     * Fades in the bed background and the main companion image together with the text from
     * showTextAndButton.
     */
    private void showCompanionView() {
        if (companionImageView == null || endBackgroundView == null) {
            return;
        }
        companionImageView.setVisibility(View.VISIBLE);
        endBackgroundView.setVisibility(View.VISIBLE);
        companionImageView.animate().alpha(1f).setDuration(SHOW_TEXT_ANIMATION_MS).start();
        endBackgroundView.animate().alpha(1f).setDuration(SHOW_TEXT_ANIMATION_MS).start();
    }

    /**
     * A message that cannot be built, for example because the chat has no conversation id, is
     * dropped without changing the list.
     */
    private void addMessage(MakeoutSessionData.MakeoutMessage message) {
        if (makeoutMessageListView == null || message == null) {
            return;
        }
        ChatMessage chatMessage = buildMakeoutChatMessage(message);
        if (chatMessage != null) {
            makeoutMessageListView.addMessage(chatMessage);
        }
    }

    /**
     * Turns a session message into a chat message by its role. "USER" becomes a sent text from the
     * logged-in user, "ASSISTANT" becomes a received text from the session companion, and any
     * other role, including null, becomes narration. Every result is tied to the chat's current
     * session id.
     */
    private ChatMessage buildMakeoutChatMessage(MakeoutSessionData.MakeoutMessage message) {
        ChatInfoProvider chatInfoProvider = host.getChatInfoProvider();
        Activity activity = host.getActivity();
        if (chatInfoProvider == null || activity == null || TextUtils.isEmpty(chatInfoProvider.getConversationId())) {
            return null;
        }
        // The counter only advances after the checks above pass, so ids stay consecutive among the
        // messages that are actually shown.
        localMessageId++;
        String messageId = "makeout_" + localMessageId;
        int occurredAt = 0;
        String content = message.getContent() == null ? "" : message.getContent();
        // The string is compared on the left, so a null role does not throw and falls through to
        // narration.
        if ("USER".equals(message.getRole())) {
            Long myUserId = LoginManager.getInstance().getUserId();
            TextMessage userMessage = new TextMessage(
                    messageId,
                    occurredAt,
                    chatInfoProvider.getConversationId(),
                    myUserId == null ? null : String.valueOf(myUserId),
                    activity.getString(R.string.makeout_sender_me),
                    MessageDirection.SENT,
                    content
            );
            // 约会消息绑定当前 sessionId。
            userMessage.setSessionId(chatInfoProvider.getSessionId());
            return userMessage;
        }
        if ("ASSISTANT".equals(message.getRole())) {
            TextMessage assistantMessage = new TextMessage(
                    messageId,
                    occurredAt,
                    chatInfoProvider.getConversationId(),
                    sessionCompanionUserId == null ? null : String.valueOf(sessionCompanionUserId),
                    ChatInfoProvider.getCompatUserName(sessionCompanionUserId, chatInfoProvider),
                    MessageDirection.RECEIVED,
                    content
            );
            assistantMessage.setSessionId(chatInfoProvider.getSessionId());
            return assistantMessage;
        }
        TextNarrationMessage narrationMessage = new TextNarrationMessage(
                messageId,
                occurredAt,
                chatInfoProvider.getConversationId(),
                content
        );
        narrationMessage.setSessionId(chatInfoProvider.getSessionId());
        return narrationMessage;
    }

    /**
     * The offer shows only at the capture indices whose group has not been bought; any other index
     * hides it again.
     */
    private void updateCaptureMomentVisibility() {
        if (captureMomentView == null) {
            return;
        }
        if (!isCaptureMomentIndex(messageIndex)) {
            captureMomentView.setVisibility(View.GONE);
            return;
        }
        Integer groupId = captureMomentGroupId(messageIndex);
        if (groupId == null || purchasedGroups.contains(groupId)) {
            captureMomentView.setVisibility(View.GONE);
            return;
        }
        captureMomentView.setVisibility(View.VISIBLE);
    }

    /**
     * Maps each pair of capture indices to the first index of the pair. For example, 13 gives 12
     * and 39 gives 38; any other index gives null.
     */
    private Integer captureMomentGroupId(int index) {
        if (index == 12 || index == 13) {
            return 12;
        }
        if (index == 25 || index == 26) {
            return 25;
        }
        if (index == 38 || index == 39) {
            return 38;
        }
        return null;
    }

    /**
     * Integer division sets the switch points. With 40 messages the cross-fade out happens at
     * index 13 and the fade back at index 26, while with 10 messages it happens at 3 and 6. With
     * fewer than 3 messages both points are 0, which messageIndex never reaches.
     */
    private void updateCompanionTransitionIfNeeded() {
        if (sessionData == null || totalCount <= 0 || companionImageView == null || transitionCompanionImageView == null) {
            return;
        }
        if (messageIndex == totalCount / 3) {
            // 1/3 处淡入过渡图，主图淡出后换成第三张背景。
            transitionCompanionImageView.setVisibility(View.VISIBLE);
            companionImageView.animate().alpha(0f).setDuration(IMAGE_SWITCH_ANIMATION_MS).withEndAction(() -> {
                if (companionImageView == null) {
                    return;
                }
                companionShowingThirdBackground = true;
                // If slot 2 has not loaded yet, the image is left unchanged;
                // applyPreloadedMainBackground sets it when the load arrives, because the flag
                // above is already true.
                Drawable approach3 = preloadedMainBackgrounds[2];
                if (approach3 != null) {
                    companionImageView.setImageDrawable(approach3);
                }
            }).start();
            transitionCompanionImageView.animate().alpha(1f).setDuration(IMAGE_SWITCH_ANIMATION_MS).start();
        } else if (messageIndex == totalCount / 3 * 2) {
            // 2/3 处主图淡回，过渡图淡出。
            companionImageView.animate().alpha(1f).setDuration(IMAGE_SWITCH_ANIMATION_MS).start();
            transitionCompanionImageView.animate().alpha(0f).setDuration(IMAGE_SWITCH_ANIMATION_MS).start();
        }
    }

    /**
     * Puts the leave image above every other overlay view, then sends the finish request right
     * away and schedules the trip home and the notice.
     */
    private void leaveAnimationShow() {
        if (leaveImageView == null) {
            return;
        }

        if (captureMomentView != null) {
            captureMomentView.setVisibility(View.GONE);
        }
        leaveImageView.setVisibility(View.VISIBLE);
        leaveImageView.bringToFront();
        leaveImageView.animate().alpha(1f).setDuration(LEAVE_ANIMATION_MS).start();

        finishMakeoutRequest();
        postDelayed(() -> {
            Activity activity = host.getActivity();
            if (activity != null) {
                // Immersive mode is restored before leaving, because goHomeAfterMakeout does not
                // clear the overlay itself.
                restoreChatImmersiveModeIfNeeded();
                goHomeAfterMakeout(activity);
            }
        }, LEAVE_BACK_HOME_DELAY_MS);

        postDelayed(() -> {
            Activity activity = host.getActivity();
            if (activity != null) {
                EToast.showCustom(activity, activity.getString(R.string.back_home_after_date), Toast.LENGTH_SHORT);
            }
        }, LEAVE_BACK_HOME_NOTICE_DELAY_MS);
    }

    /**
     * Reports the finished interactivity along with the current place and chat session. If the
     * user interactivity id, chat info or place info is missing, nothing is sent. On a response it
     * updates the relation line and posts a refresh of the action buttons for the chat's target
     * user.
     */
    private void finishMakeoutRequest() {
        ChatInfoProvider chatInfoProvider = host.getChatInfoProvider();
        PlaceInfoProvider placeInfoProvider = host.getCurrentPlaceInfoProvider();
        if (sessionUserInteractivityId == null || chatInfoProvider == null || placeInfoProvider == null) {
            return;
        }
        PlayVO playVO = new PlayVO();
        playVO.setUserInteractivityId(sessionUserInteractivityId);
        playVO.setInteractivityId(sessionInteractivityId);
        playVO.setLocationType(placeInfoProvider.getLocationType());
        playVO.setUserLocationId(placeInfoProvider.getUserLocationId());
        playVO.setConversationSessionId(chatInfoProvider.getSessionId());
        RetrofitAPIManager.getInstance().provideClientApi(InteractivityApiService.class)
                .finishInteractivityMessageV2(playVO)
                .enqueue(new CommonCallback<BaseResponse<CompleteInteractivityRespVO>, CompleteInteractivityRespVO>(null) {
                    @Override
                    public void onResponseDo(
                            Call<BaseResponse<CompleteInteractivityRespVO>> call,
                            Response<BaseResponse<CompleteInteractivityRespVO>> response,
                            CompleteInteractivityRespVO data
                    ) {
                        RelationLineSyncHelper.applyFinishRelationLine(chatInfoProvider, data);
                        ChatActionButtonRefreshEventResolver.post(chatInfoProvider.targetUserId());
                    }
                });
    }

    /**
     * Refreshes the user's info behind a loading indicator, then blocks the purchase if the avatar
     * completion check fails or the balance is under 350 coins; the latter case opens the
     * insufficient-gold page instead.
     */
    private void handlePurchaseCaptureMoment() {
        Activity activity = host.getActivity();
        if (activity == null || sessionData == null) {
            return;
        }
        GlobalLoadingHelper.showLoading(activity);
        BusinessDataCacheManager.getInstance().refreshUgcUserInfo(new DataCallback<UserInfoOfUgcVO>() {
            @Override
            public void onSuccess(UserInfoOfUgcVO data) {
                GlobalLoadingHelper.hideLoading();
                if (!FinalizeMineAvatarDialog.avatarCompletionCheck(activity, null)) {
                    return;
                }
                if (RightsManager.getInstance().getCoinNum() < 350) {
                    RouterNav.launchFlutterActivity(activity, "/flutter/iap/gold/insufficient", null);
                    return;
                }
                doCaptureMomentBuying(activity);
            }

            @Override
            public void onError(int code, String msg) {
                GlobalLoadingHelper.hideLoading();
                if (!TextUtils.isEmpty(msg)) {
                    EToast.showCustom(activity, msg, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Buys the capture moment for the current part of the scene. The phase from
     * makeoutPhaseForIndex chooses the generator pool, and phases 1, 2 and 3 read pool entries 0,
     * 1 and 2. For example, at index 26 the phase is 2, so pool entry 1 is sent with makeoutPhase
     * 2.
     */
    private void doCaptureMomentBuying(Activity activity) {
        Long companionUserId = sessionCompanionUserId;
        if (companionUserId == null || sessionData == null) {
            return;
        }
        int makeoutPhase = makeoutPhaseForIndex(messageIndex);
        UserStartSocialInteractivityReqVO reqVO = new UserStartSocialInteractivityReqVO();
        reqVO.setInteractivityType(InteractivityTypeEnum.MAKEOUT_CAPTURE_MOMENT);
        reqVO.setTerritory(DeviceTerritoryUtil.getDeviceTerritory(EnjoyApplication.getAppInstance()));
        reqVO.setScene(InteractivitySceneEnum.normal);
        reqVO.setLocationType(LocationTypeEnum.Restaurant);
        reqVO.setCompanionUserIds(List.of(companionUserId));
        Map<String, Object> customParams = new HashMap<>();
        // 透传当前约会阶段对应的 aiGeneratorPoolId 和 makeoutPhase。
        Long poolId = sessionData.aiGeneratorPoolIdAt(makeoutPhase - 1);
        // A missing pool id is left out of the parameters, but the phase is always sent.
        if (poolId != null) {
            customParams.put("aiGeneratorPoolId", poolId);
        }
        customParams.put("makeoutPhase", makeoutPhase);
        reqVO.setCustomParams(customParams);

        GlobalLoadingHelper.showLoading(activity);
        RetrofitAPIManager.getInstance().provideClientApi(InteractivityApiService.class)
                .payAndStartSocial(reqVO)
                .enqueue(new CommonCallback<BaseResponse<UserStartSocialInteractivityRespVO>, UserStartSocialInteractivityRespVO>(new DataCallback<UserStartSocialInteractivityRespVO>() {
                    @Override
                    public void onSuccess(UserStartSocialInteractivityRespVO data) {
                        // no-op
                    }

                    @Override
                    public void onError(int code, String msg) {
                        GlobalLoadingHelper.hideLoading();
                        if (!TextUtils.isEmpty(msg)) {
                            EToast.showCustom(activity, msg, Toast.LENGTH_SHORT);
                        }
                    }
                }) {
                    @Override
                    public void onResponseDo(
                            Call<BaseResponse<UserStartSocialInteractivityRespVO>> call,
                            Response<BaseResponse<UserStartSocialInteractivityRespVO>> response,
                            UserStartSocialInteractivityRespVO data
                    ) {
                        GlobalLoadingHelper.hideLoading();
                        RightsManager.getInstance().refreshCoin(null);
                        // Derives the group from messageIndex at the moment the response arrives
                        // and marks it bought, so both indices in that pair keep the offer hidden.
                        Integer groupId = captureMomentGroupId(messageIndex);
                        if (groupId != null) {
                            purchasedGroups.add(groupId);
                        }
                        if (captureMomentView != null) {
                            captureMomentView.setVisibility(View.GONE);
                        }
                        EToast.showCustom(activity, activity.getString(R.string.capture_moment_message), Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Navigates to the home place for the cached main house id.
     */
    private void goHomeAfterMakeout(Activity activity) {
        HomePlaceActivity.launch(activity, BusinessDataCacheManager.getInstance().getMainHouseId(), null, null, null);
    }

    /**
     * Resets the preload state for the new session and asks the host to hide the chat UI, passing
     * showMakeoutOverlay as the callback. It then starts one Glide load for each non-empty
     * background path among the three slots.
     */
    private void startMakeoutSession() {
        Activity activity = host.getActivity();
        if (activity == null || activity.isFinishing() || sessionData == null) {
            return;
        }
        clearBackgroundPreloadTargets();
        // 预载三张主背景图。
        preloadedMainBackgrounds = new Drawable[3];
        // clearBackgroundPreloadTargets has already bumped the generation once; this new value is
        // captured by the callbacks of this session's loads only.
        int generation = ++backgroundPreloadGeneration;
        host.hideChatUiForMakeoutStart(this::showMakeoutOverlay);
        for (int i = 0; i < preloadedMainBackgrounds.length; i++) {
            if (!TextUtils.isEmpty(sessionData.mainBgPathAt(i))) {
                preloadMainBackground(activity, generation, i);
            }
        }
    }

    /**
     * Loads the path, resolved to a full URL, into a target that is tracked for later clearing. A
     * result that arrives after a newer generation has started is discarded.
     */
    private void preloadMainBackground(Activity activity, int generation, int index) {
        if (sessionData == null) {
            return;
        }
        String path = sessionData.mainBgPathAt(index);
        CustomTarget<Drawable> target = new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                if (generation != backgroundPreloadGeneration) {
                    return;
                }
                preloadedMainBackgrounds[index] = resource;
                applyPreloadedMainBackground(index, resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                // no-op
            }
        };
        backgroundPreloadTargets.add(target);
        Glide.with(activity)
                .load(ResourceConfig.getInstance().getFullResourceUrl(path))
                .into(target);
    }

    /**
     * Views that do not exist yet pick up the stored drawable from preloadedMainBackgrounds when
     * showMakeoutOverlay creates them.
     */
    private void applyPreloadedMainBackground(int index, Drawable resource) {
        // 只给已创建的 View 换图，不做渐变。
        if (index == 0 && companionImageView != null) {
            companionImageView.setImageDrawable(resource);
        } else if (index == 1 && transitionCompanionImageView != null) {
            transitionCompanionImageView.setImageDrawable(resource);
        } else if (index == 2 && companionImageView != null && companionShowingThirdBackground) {
            companionImageView.setImageDrawable(resource);
        }
    }

    private void disableChatImmersiveModeForMakeout() {
        // The previous state is recorded before the change so that
        // restoreChatImmersiveModeIfNeeded turns immersive mode back on only if it was on before.
        shouldRestoreChatImmersiveMode = host.isChatImmersiveModeEnabled();
        if (shouldRestoreChatImmersiveMode) {
            host.setChatImmersiveModeForMakeout(false);
        }
    }

    private void restoreChatImmersiveModeIfNeeded() {
        if (!shouldRestoreChatImmersiveMode) {
            return;
        }
        host.setChatImmersiveModeForMakeout(true);
        // The flag is cleared so that a second restore, for example from leaveAnimationShow
        // followed by clearMakeoutOverlay, does nothing.
        shouldRestoreChatImmersiveMode = false;
    }

    private void clearBackgroundPreloadTargets() {
        // Bumping the generation first makes any callback already in flight see a mismatch and
        // drop its image.
        backgroundPreloadGeneration++;
        for (CustomTarget<Drawable> target : backgroundPreloadTargets) {
            Glide.with(EnjoyApplication.getAppInstance()).clear(target);
        }
        backgroundPreloadTargets.clear();
    }

    private FrameLayout.LayoutParams matchParentLp() {
        return new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
    }

    /**
     * Every scheduled task is recorded so that clearMakeoutOverlay can cancel them together.
     */
    private void postDelayed(Runnable runnable, long delayMillis) {
        delayedTasks.add(runnable);
        ThreadUtil.postDelayed(runnable, delayMillis);
    }

    /**
     * Tears down the current overlay and resets the scene counters, but keeps the session ids,
     * sessionData and purchasedGroups; only dispose clears those.
     */
    private void clearMakeoutOverlay() {
        for (Runnable task : delayedTasks) {
            ThreadUtil.cancel(task);
        }
        delayedTasks.clear();
        if (makeoutMessageListView != null) {
            makeoutMessageListView.release();
        }
        if (makeoutOverlay != null) {
            makeoutOverlay.animate().cancel();
            ViewParent parent = makeoutOverlay.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(makeoutOverlay);
            }
        }
        makeoutOverlay = null;
        longBackgroundView = null;
        endBackgroundView = null;
        companionImageView = null;
        transitionCompanionImageView = null;
        leaveImageView = null;
        makeoutMessageListView = null;
        continueButton = null;
        captureMomentView = null;
        // Called here so that any exit path that clears the overlay, including dispose, returns
        // the chat to its previous immersive state.
        restoreChatImmersiveModeIfNeeded();
        step = 0;
        messageIndex = 1;
        localMessageId = 0;
        totalCount = 0;
        companionShowingThirdBackground = false;
    }

    /**
     * The capture offer is tied to three pairs of message indices: 12 and 13, 25 and 26, and 38
     * and 39.
     */
    private boolean isCaptureMomentIndex(int index) {
        return index == 12 || index == 13
                || index == 25 || index == 26
                || index == 38 || index == 39;
    }

    /**
     * Indices 25 and 26 give phase 2, and 38 and 39 give phase 3; every other index, including 12
     * and 13, gives phase 1.
     */
    private int makeoutPhaseForIndex(int index) {
        if (index == 25 || index == 26) {
            return 2;
        }
        if (index == 38 || index == 39) {
            return 3;
        }
        return 1;
    }

}
