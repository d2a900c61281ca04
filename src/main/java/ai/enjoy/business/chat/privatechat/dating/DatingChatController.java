/*
 * Puts a private chat into a dating mode when a date-session event arrives for the current
 * conversation, and takes it back out when the user leaves. On start, the host's chat and place
 * info providers are swapped for dating wrappers, with the normal ones saved. A full-screen
 * overlay is then added to the window's decor view: an opening card, then a blurred background
 * with a loading bar, then a fade to the dating chat area. That fade waits until three flags are
 * set: the overlay timer has finished, the background image is loaded, and the host reports the
 * chat area ready. Leaving sends a finish request, restores the saved providers, shows a leave
 * image and opens the home place after a delay. register must run before events can arrive, and
 * dispose removes every view, delayed task and listener this controller added.
 */
package ai.enjoy.business.chat.privatechat.dating;

import ai.enjoy.R;
import ai.enjoy.base.OnButtonClickListener;
import ai.enjoy.business.chat.RelationLineSyncHelper;
import ai.enjoy.business.chat.privatechat.PrivateChatInfoProvider;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.event.ChatDateSessionEventResolver;
import ai.enjoy.business.notification.NotificationNormalData;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.conversation.UserStartInteractivityRespVO;
import ai.enjoy.net.api.interactivity.CompleteInteractivityRespVO;
import ai.enjoy.net.api.interactivity.InteractivityApiService;
import ai.enjoy.net.api.interactivity.PlayVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.pages.HomePlaceActivity;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThreadUtil;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.dialog.TextDialog;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds no UI of its own beyond views it adds to the window; every provider read or write and
 * every chat-UI hide or show goes through the host surface.
 */
public class DatingChatController {

    private final DatingChatSurface host;

    /**
     * Recreated on each register call and unregistered in dispose, so at most one date-session
     * listener is active per controller.
     */
    private ChatDateSessionEventResolver dateSessionEventResolver;
    /**
     * Created with each loading container and nulled by clearDateSessionOverlay, so the fade's end
     * action checks it before playing.
     */
    private LottieAnimationView dateSessionLoadingView;
    private ImageView dateLeaveImageView;
    /**
     * Clickable full-window layer on the decor view that absorbs touches meant for the chat
     * beneath while the start sequence runs.
     */
    private FrameLayout dateSessionOverlay;
    /**
     * Inserted into the chat area's parent just below the chat area, and kept at alpha 0 until the
     * background is ready.
     */
    private ImageView dateChatBackgroundView;
    /**
     * The non-dating provider saved at the first switch into dating; restored and nulled on leave.
     */
    private PrivateChatInfoProvider normalChatInfoProvider;
    /**
     * Always the unwrapped provider handed to onPlaceInfoProviderSet, so dating wrappers are built
     * on it rather than on another wrapper.
     */
    private PlaceInfoProvider normalPlaceInfoProvider;
    /**
     * Read from the normal provider before the switch, because the dating provider built in
     * switchToDatingChatInfoProvider is not given these values.
     */
    private UserCompanionVO dateSessionCompanionInfo;
    private String dateSessionCompanionName;
    private String dateSessionBackgroundPath;
    private Long dateSessionRelatedUserInteractivityId;
    /**
     * The three delayed tasks are kept in fields only so ThreadUtil.cancel can withdraw them when
     * the overlay or leave image is cleared.
     */
    private Runnable dateSessionShowLoadingTask;
    private Runnable dateSessionFinishLoadingTask;
    private Runnable dateSessionLeaveHomeTask;
    /**
     * The reveal fires only when all three flags are true; each is set from a different async
     * source and can arrive in any order.
     */
    private boolean dateChatBackgroundReady;
    private boolean dateChatAreaReadyToReveal;
    private boolean dateChatRevealRequested;

    public DatingChatController(DatingChatSurface host) {
        this.host = host;
    }

    /**
     * Always records the raw provider, but returns a dating wrapper when the chat is already in
     * dating, so a provider set mid-date still takes the dating behaviour; a null input returns
     * null.
     */
    public PlaceInfoProvider onPlaceInfoProviderSet(PlaceInfoProvider businessPlaceInfoProvider) {
        normalPlaceInfoProvider = businessPlaceInfoProvider;
        PrivateChatInfoProvider chatInfo = host.getPrivateChatInfoProvider();
        if (businessPlaceInfoProvider != null && DatingChatInfoProvider.isInDating(chatInfo)) {
            return new DatingPlaceInfoProvider(businessPlaceInfoProvider);
        }
        return businessPlaceInfoProvider;
    }

    /**
     * Unregisters any earlier resolver first, so calling register twice does not leave two
     * listeners delivering each event.
     */
    public void register() {
        host.setNotificationMessageHandler(this::handleNotificationMessage);
        if (dateSessionEventResolver != null) {
            dateSessionEventResolver.unregister();
        }
        dateSessionEventResolver = new ChatDateSessionEventResolver(new ChatDateSessionEventResolver.Listener() {
            @Override
            public void onDateSessionStarted(ChatDateSessionEventResolver.ChatDateSessionEvent event) {
                handleDateSessionStarted(event);
            }

            @Override
            public void onDateSessionLeaveRequested(ChatDateSessionEventResolver.ChatDateSessionEvent event) {
                handleDateSessionLeaveRequested(event);
            }
        });
        dateSessionEventResolver.register(ChatDateSessionEventResolver.ChatDateSessionEvent.class);
    }

    /**
     * Clears views and tasks before dropping state, because the clear methods read the view and
     * Runnable fields being nulled.
     */
    public void dispose() {
        host.setNotificationMessageHandler(null);
        clearDateSessionOverlay();
        clearDateChatBackground();
        clearDateLeaveImage();
        if (dateSessionEventResolver != null) {
            dateSessionEventResolver.unregister();
            dateSessionEventResolver = null;
        }
        normalPlaceInfoProvider = null;
        normalChatInfoProvider = null;
        dateSessionRelatedUserInteractivityId = null;
        dateSessionCompanionInfo = null;
        dateSessionCompanionName = null;
        dateChatBackgroundReady = false;
        dateChatAreaReadyToReveal = false;
        dateChatRevealRequested = false;
    }

    /**
     * Returns false outside dating so the caller keeps its normal exit path; in dating the chat UI
     * is hidden first and the confirm dialog is shown from the host's callback.
     */
    public boolean handleExitChat() {
        if (!DatingChatInfoProvider.isInDating(host.getPrivateChatInfoProvider())) {
            return false;
        }
        host.hideDateChatUiForLeaveDialog(this::showDateLeaveDialog);
        return true;
    }

    /**
     * Same gate as handleExitChat, but leaves at once with no confirm dialog.
     */
    public boolean handleHideChatArea() {
        if (!DatingChatInfoProvider.isInDating(host.getPrivateChatInfoProvider())) {
            return false;
        }
        host.hideDateChatUiForLeaveDialog(this::leaveDateSession);
        return true;
    }

    /**
     * Returns true, marking the notification as handled here, only in dating and only for an
     * invite whose location is Restaurant; any other case, including null data, returns false.
     */
    boolean handleNotificationMessage(NotificationNormalData notificationData) {
        PrivateChatInfoProvider chatInfo = host.getPrivateChatInfoProvider();
        if (!DatingChatInfoProvider.isInDating(chatInfo)
                || notificationData == null
                || !ChatInteractiveType.INVITE.getServerKey().equals(notificationData.getInteractivityType())
                || !LocationTypeEnum.Restaurant.name().equals(notificationData.getLocation())) {
            return false;
        }
        return true;
    }

    /**
     * Ignores events for another conversation or user, and events with no start result.
     */
    private void handleDateSessionStarted(ChatDateSessionEventResolver.ChatDateSessionEvent event) {
        PrivateChatInfoProvider chatInfo = host.getPrivateChatInfoProvider();
        if (event == null || chatInfo == null || !isCurrentDateEvent(event, chatInfo)) {
            return;
        }
        UserStartInteractivityRespVO dateResp = event.getResult();
        if (dateResp == null) {
            return;
        }
        // Stored before the UI hides, because the host callback runs later and showDateChatArea
        // needs this id once the overlay finishes.
        dateSessionRelatedUserInteractivityId = dateResp.getUserInteractivityId();
        host.hideChatUiForDateStart(() -> {
            // The chat provider must switch first, because it captures the companion name that
            // showDateStartOverlay puts on the opening card.
            switchToDatingChatInfoProvider(dateResp.getUserInteractivityId(), dateResp.getInteractivityId(), event.getInteractivityType());
            switchToDatingPlaceInfoProvider();
            showDateStartOverlay(dateResp);
        });
    }

    /**
     * Needs the chat to be in dating already; the leave then skips the confirm dialog, the same as
     * handleHideChatArea.
     */
    private void handleDateSessionLeaveRequested(ChatDateSessionEventResolver.ChatDateSessionEvent event) {
        PrivateChatInfoProvider chatInfo = host.getPrivateChatInfoProvider();
        if (event == null || !DatingChatInfoProvider.isInDating(chatInfo) || !isCurrentDateEvent(event, chatInfo)) {
            return;
        }

        host.hideDateChatUiForLeaveDialog(this::leaveDateSession);
    }

    /**
     * Empty fields act as wildcards: an event with no conversation id matches any conversation,
     * and a null target user matches any user. For example, event conversation "a" against current
     * "b" gives false, while an empty id with a null target gives true.
     */
    private boolean isCurrentDateEvent(ChatDateSessionEventResolver.ChatDateSessionEvent event, ChatInfoProvider chatInfo) {
        String currentSessionId = chatInfo.getConversationId();
        if (!TextUtils.isEmpty(event.getConversationId())
                && !TextUtils.equals(event.getConversationId(), currentSessionId)) {
            return false;
        }
        Long targetUserId = event.getTargetUserId();
        return targetUserId == null || targetUserId.equals(chatInfo.targetUserId());
    }

    /**
     * Skipped when the activity is gone or finishing. Title and text depend on the dating type; a
     * non-dating provider gives a null type and so the generic date texts.
     */
    private void showDateLeaveDialog() {
        Activity activity = host.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        TextDialog textDialog = new TextDialog();
        DatingChatInfoProvider datingInfo = DatingChatInfoProvider.asDating(host.getPrivateChatInfoProvider());
        ChatInteractiveType datingType = datingInfo == null ? null : datingInfo.getDatingInteractivityType();
        if (ChatInteractiveType.CHILL.equals(datingType)) {
            textDialog.setMainTitle(activity.getString(R.string.chill_end_title));
            textDialog.setSubText(activity.getString(R.string.chill_end_message));
        } else if (ChatInteractiveType.TOUGH_TALK.equals(datingType)) {
            textDialog.setMainTitle(activity.getString(R.string.tough_talk_end_title));
            textDialog.setSubText(activity.getString(R.string.tough_talk_end_message));
        } else {
            textDialog.setMainTitle(activity.getString(R.string.date_end_title));
            textDialog.setSubText(activity.getString(R.string.date_end_message));
        }
        textDialog.setPositiveButtonText(activity.getString(R.string.leave));
        textDialog.setNegativeButtonText(activity.getString(R.string.cancel));
        textDialog.setButtonClickListener(new OnButtonClickListener() {
            @Override
            public void onPositiveClick(View v) {
                leaveDateSession();
            }

            @Override
            public void onNegativeClick(View v) {
                // Cancel only restores the chat UI hidden by handleExitChat; the date stays
                // active.
                host.showDateChatUiAfterLeaveCancel();
            }
        });
        textDialog.show(activity, "chat_date_leave");
    }

    /**
     * finishDateSessionRequest must run before restoreNormalProviders, because it reads the dating
     * provider from the host and normalChatInfoProvider, and restore replaces the first and nulls
     * the second.
     */
    private void leaveDateSession() {
        Activity activity = host.getActivity();
        PrivateChatInfoProvider chatInfo = host.getPrivateChatInfoProvider();
        if (activity == null || chatInfo == null) {
            return;
        }
        finishDateSessionRequest();
        restoreNormalProviders();
        clearDateSessionOverlay();
        clearDateChatBackground();
        showDateLeaveAnimationAndGoHome(activity);
    }

    /**
     * Saves the current provider only when it is not already dating, so a second start during a
     * date keeps the original normal provider instead of saving a dating one.
     */
    private void switchToDatingChatInfoProvider(Long datingUserInteractivityId, Long datingInteractivityId, ChatInteractiveType datingType) {
        PrivateChatInfoProvider chatInfo = host.getPrivateChatInfoProvider();
        if (chatInfo == null) {
            return;
        }
        if (!DatingChatInfoProvider.isInDating(chatInfo)) {
            normalChatInfoProvider = chatInfo;
            dateSessionCompanionInfo = chatInfo.getCompanionVO();
            dateSessionCompanionName = chatInfo.targetUserName();
        }
        DatingChatInfoProvider datingProvider = new DatingChatInfoProvider(datingUserInteractivityId, datingInteractivityId, datingType);
        // The dating provider gets the normal provider's companion getter, so companion lookups
        // still work after the swap.
        datingProvider.setCompanionGetter(chatInfo.getCompanionGetter());
        host.setPrivateChatInfoProvider(datingProvider);
    }

    /**
     * Prefers the saved unwrapped provider; the host's current provider is only a fallback, and
     * with neither the place provider is left unchanged.
     */
    private void switchToDatingPlaceInfoProvider() {
        PlaceInfoProvider base = normalPlaceInfoProvider;
        if (base == null) {
            base = host.getCurrentPlaceInfoProvider();
        }
        if (base == null) {
            return;
        }

        host.setActivePlaceInfoProvider(new DatingPlaceInfoProvider(base));
    }

    /**
     * Each provider is restored only if one was saved, but all session fields are cleared either
     * way, so a second leave restores nothing.
     */
    private void restoreNormalProviders() {
        if (normalChatInfoProvider != null) {
            host.setPrivateChatInfoProvider(normalChatInfoProvider);
        }
        if (normalPlaceInfoProvider != null) {
            host.setActivePlaceInfoProvider(normalPlaceInfoProvider);
        }
        normalChatInfoProvider = null;
        normalPlaceInfoProvider = null;
        dateSessionRelatedUserInteractivityId = null;
        dateSessionCompanionInfo = null;
        dateSessionCompanionName = null;
    }

    /**
     * Sends nothing unless the host's provider is a dating one and a place provider exists. The
     * request ids come from the dating provider, and the user location id comes from the current
     * place provider.
     */
    private void finishDateSessionRequest() {
        DatingChatInfoProvider datingInfo = DatingChatInfoProvider.asDating(host.getPrivateChatInfoProvider());

        ChatInfoProvider chatInfo = datingInfo;
        PlaceInfoProvider placeInfo = host.getCurrentPlaceInfoProvider();
        if (chatInfo == null || placeInfo == null) {
            return;
        }

        PlayVO playVO = new PlayVO();
        playVO.setUserInteractivityId(datingInfo.getDatingUserInteractivityId());
        playVO.setInteractivityId(datingInfo.getDatingInteractivityId());
        playVO.setLocationType(LocationTypeEnum.Restaurant);
        playVO.setUserLocationId(placeInfo.getUserLocationId());
        playVO.setConversationSessionId(datingInfo.getSessionId());

        // Captured in a local before restoreNormalProviders nulls the field, so the callback still
        // updates the normal chat's relation line when the response arrives after the providers
        // are swapped back.
        ChatInfoProvider relationLineTarget = normalChatInfoProvider != null ? normalChatInfoProvider : chatInfo;
        // Queued without waiting; the leave animation and the trip home go ahead whatever the
        // response.
        RetrofitAPIManager.getInstance().provideClientApi(InteractivityApiService.class)
                .finishInteractivityMessageV2(playVO)
                .enqueue(new CommonCallback<BaseResponse<CompleteInteractivityRespVO>, CompleteInteractivityRespVO>(null) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<CompleteInteractivityRespVO>> call, Response<BaseResponse<CompleteInteractivityRespVO>> response, CompleteInteractivityRespVO result) {
                        RelationLineSyncHelper.applyFinishRelationLine(relationLineTarget, result);
                    }
                });
    }

    /**
     * If the decor view cannot hold children, it goes home at once with no animation. Otherwise
     * any earlier leave image and pending task are cleared first, so only one image and one home
     * launch exist.
     */
    private void showDateLeaveAnimationAndGoHome(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        if (!(decorView instanceof ViewGroup)) {
            goHomeAfterDate(activity);
            return;
        }

        clearDateLeaveImage();
        ViewGroup container = (ViewGroup) decorView;
        dateLeaveImageView = new ImageView(activity);
        dateLeaveImageView.setImageResource(R.drawable.leave_end_bg);
        dateLeaveImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        dateLeaveImageView.setAlpha(0f);
        container.addView(dateLeaveImageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        dateLeaveImageView.bringToFront();
        dateLeaveImageView.animate()
                .alpha(1f)
                .setDuration(250L)
                .start();

        // The task nulls its own field before running, so a later clearDateLeaveImage does not
        // cancel a task that has already fired. It reads the activity from the host again at run
        // time, and skips the launch if the host has none.
        dateSessionLeaveHomeTask = () -> {
            dateSessionLeaveHomeTask = null;
            Activity currentActivity = host.getActivity();
            if (currentActivity != null) {
                goHomeAfterDate(currentActivity);
            }
        };
        // 250 ms fade, then about 2 s on the leave image before home opens.
        ThreadUtil.postDelayed(dateSessionLeaveHomeTask, 2000L);
    }

    /**
     * Opens the home place for the cached main house id, passing null for the remaining arguments.
     */
    private void goHomeAfterDate(Activity activity) {
        HomePlaceActivity.launch(activity,
                BusinessDataCacheManager.getInstance().getMainHouseId(),
                null,
                null,
                null);
    }

    /**
     * Timeline from this call: the card fades in over 200 ms; at 5000 ms the card fades out while
     * the background and loading bar fade in over 400 ms; at 7000 ms finishDateStartOverlay runs.
     * Nothing is shown if the activity is finishing or the decor view is not a ViewGroup.
     */
    private void showDateStartOverlay(UserStartInteractivityRespVO dateResp) {
        Activity activity = host.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        if (!(decorView instanceof ViewGroup)) {
            return;
        }

        // Removes any earlier overlay and cancels its timers before the reveal flags are reset, so
        // an old sequence cannot reveal the new one.
        clearDateSessionOverlay();
        dateSessionBackgroundPath = extractDateBackgroundPath(dateResp.getParams());
        // With no background path there is no image to wait for, so the background counts as ready
        // from the start.
        dateChatBackgroundReady = TextUtils.isEmpty(dateSessionBackgroundPath);
        dateChatAreaReadyToReveal = false;
        dateChatRevealRequested = false;
        prepareDateChatBackground(dateSessionBackgroundPath);
        dateSessionOverlay = new FrameLayout(activity);
        dateSessionOverlay.setClickable(true);

        // Children are added card first, then background, then loading bar, so the background
        // draws over the card and the bar over both.
        View openingCard = createDateOpeningCard(extractDateOpening(dateResp.getParams()));
        openingCard.setAlpha(0f);
        FrameLayout.LayoutParams openingParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );
        openingParams.leftMargin = DensityUtil.dpToPx(30);
        openingParams.rightMargin = DensityUtil.dpToPx(30);
        dateSessionOverlay.addView(openingCard, openingParams);

        ImageView backgroundView = new ImageView(activity);
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backgroundView.setBackgroundColor(Color.BLACK);
        backgroundView.setAlpha(0f);
        backgroundView.setVisibility(View.GONE);
        // The blur applies only on Android 12 and above; older versions show the image unblurred.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            backgroundView.setRenderEffect(RenderEffect.createBlurEffect(10f, 10f, Shader.TileMode.CLAMP));
        }
        dateSessionOverlay.addView(backgroundView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // With no path, this layer stays plain black while it fades in.
        if (!TextUtils.isEmpty(dateSessionBackgroundPath)) {
            Glide.with(backgroundView)
                    .load(ResourceConfig.getInstance().getFullResourceUrl(dateSessionBackgroundPath))
                    .into(backgroundView);
        }

        LinearLayout loadingContainer = createDateLoadingContainer(activity);
        loadingContainer.setAlpha(0f);
        loadingContainer.setVisibility(View.GONE);
        FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );
        dateSessionOverlay.addView(loadingContainer, loadingParams);

        ((ViewGroup) decorView).addView(dateSessionOverlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        dateSessionOverlay.bringToFront();
        openingCard.animate()
                .alpha(1f)
                .setDuration(200L)
                .start();

        // Returns early if the overlay was cleared in the meantime. The Lottie bar starts only
        // after its container finishes fading in, and only if the overlay has not been cleared by
        // then.
        dateSessionShowLoadingTask = () -> {
            if (dateSessionOverlay == null) {
                return;
            }
            backgroundView.setVisibility(View.VISIBLE);
            loadingContainer.setVisibility(View.VISIBLE);
            openingCard.animate()
                    .alpha(0f)
                    .setDuration(400L)
                    .start();
            backgroundView.animate()
                    .alpha(1f)
                    .setDuration(400L)
                    .start();
            loadingContainer.animate()
                    .alpha(1f)
                    .setDuration(400L)
                    .withEndAction(() -> {
                        if (dateSessionLoadingView != null) {
                            dateSessionLoadingView.playAnimation();
                        }
                    })
                    .start();

            // Posted from inside the first task, so the 2000 ms count starts at the 5000 ms mark.
            dateSessionFinishLoadingTask = this::finishDateStartOverlay;
            ThreadUtil.postDelayed(dateSessionFinishLoadingTask, 2000L);
        };
        ThreadUtil.postDelayed(dateSessionShowLoadingTask, 5000L);
    }

    /**
     * The name comes from dateSessionCompanionName, set during the provider switch; null name or
     * opening text show as empty strings.
     */
    private View createDateOpeningCard(String opening) {
        Activity activity = host.getActivity();
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(DensityUtil.dpToPx(16), DensityUtil.dpToPx(14), DensityUtil.dpToPx(16), DensityUtil.dpToPx(16));

        GradientDrawable cardBackground = new GradientDrawable();
        // Translucent black rounded panel so the text reads over any chat content behind the
        // overlay.
        cardBackground.setColor(Color.argb(153, 0, 0, 0));
        cardBackground.setCornerRadius(DensityUtil.dpToPx(8));
        card.setBackground(cardBackground);

        TextView nameView = new TextView(activity);
        nameView.setText(TextUtils.isEmpty(dateSessionCompanionName) ? "" : dateSessionCompanionName);
        nameView.setTextColor(Color.rgb(255, 231, 212));
        nameView.setTextSize(20);
        nameView.setGravity(Gravity.START);
        nameView.setSingleLine(true);
        UIUtil.applyHindTypefaceWithWeight(activity, nameView, 700);
        card.addView(nameView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dpToPx(24)
        ));

        View divider = new View(activity);
        divider.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dpToPx(1)
        );
        dividerParams.topMargin = DensityUtil.dpToPx(5);
        card.addView(divider, dividerParams);

        TextView openingView = new TextView(activity);
        openingView.setText(TextUtils.isEmpty(opening) ? "" : opening);
        openingView.setTextColor(Color.argb(163, 255, 225, 225));
        openingView.setTextSize(20);
        openingView.setGravity(Gravity.START);
        openingView.setLineSpacing(DensityUtil.dpToPx(3), 1.0f);
        UIUtil.applyHindTypefaceWithWeight(activity, openingView, 400);
        LinearLayout.LayoutParams openingParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        openingParams.topMargin = DensityUtil.dpToPx(9);
        card.addView(openingView, openingParams);
        return card;
    }

    /**
     * Builds a "getting ready" caption over a 300 by 10 dp Lottie bar set to repeat forever; it
     * only starts playing from the show-loading task.
     */
    private LinearLayout createDateLoadingContainer(Activity activity) {
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView title = new TextView(activity);
        title.setText(activity.getString(R.string.getting_ready));
        title.setTextColor(Color.WHITE);
        title.setTextSize(16);
        title.setGravity(Gravity.CENTER);
        UIUtil.applyHindTypefaceWithWeight(activity, title, 400);
        container.addView(title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        dateSessionLoadingView = new LottieAnimationView(activity);
        dateSessionLoadingView.setAnimation("chat_date_loading.json");
        dateSessionLoadingView.setRepeatCount(LottieDrawable.INFINITE);
        dateSessionLoadingView.setRepeatMode(LottieDrawable.RESTART);
        dateSessionLoadingView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams lottieParams = new LinearLayout.LayoutParams(
                DensityUtil.dpToPx(300),
                DensityUtil.dpToPx(10)
        );
        lottieParams.topMargin = DensityUtil.dpToPx(8);
        container.addView(dateSessionLoadingView, lottieParams);
        return container;
    }

    /**
     * Marks the overlay timer as done and asks the host to show the chat area; the host's callback
     * sets the last flag and retries the reveal.
     */
    private void finishDateStartOverlay() {
        dateChatRevealRequested = true;

        showDateChatBackground();
        host.showDateChatArea(dateSessionCompanionInfo, dateSessionRelatedUserInteractivityId, () -> {
            dateChatAreaReadyToReveal = true;
            tryRevealDateChatArea();
        });
    }

    // Reveal only once the overlay has finished, the background is loaded and the chat area is ready.
    private void tryRevealDateChatArea() {
        // Each flag source calls this method, and only the last one to arrive passes. For example,
        // if the image loads at 6 s, markDateChatBackgroundReady returns here because the reveal
        // was not yet requested; at 7 s the chat-area callback finds all three set.
        if (!dateChatRevealRequested || !dateChatBackgroundReady || !dateChatAreaReadyToReveal) {
            return;
        }
        revealDateChatArea();
    }

    /**
     * Resets the request flag before fading, so a repeated call cannot start a second fade; the
     * end action removes the overlay and resets the remaining flags.
     */
    private void revealDateChatArea() {
        FrameLayout overlay = dateSessionOverlay;
        if (overlay == null) {
            return;
        }
        dateChatRevealRequested = false;
        overlay.animate()
                .alpha(0f)
                .setDuration(300L)
                .withEndAction(this::clearDateSessionOverlay)
                .start();
    }

    /**
     * Marks the background ready at once when there is no chat area or no path, so the reveal is
     * not held up. The image view is created only once per session and placed just below the chat
     * area.
     */
    private void prepareDateChatBackground(String backgroundPath) {
        RelativeLayout chatArea = host.getChatArea();
        ViewGroup container = findDateChatBackgroundContainer(chatArea);
        if (container == null || TextUtils.isEmpty(backgroundPath)) {
            dateChatBackgroundReady = true;
            tryRevealDateChatArea();
            return;
        }

        if (dateChatBackgroundView == null) {
            dateChatBackgroundView = new ImageView(container.getContext());
            dateChatBackgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            dateChatBackgroundView.setAlpha(0f);
            container.addView(
                    dateChatBackgroundView,
                    findDateChatBackgroundIndex(container, chatArea),
                    createDateChatBackgroundLayoutParams(container)
            );
        }

        // Both callbacks return false so Glide still sets the drawable itself; a failed load also
        // counts as ready, so a bad image cannot block the reveal.
        Glide.with(dateChatBackgroundView)
                .load(ResourceConfig.getInstance().getFullResourceUrl(backgroundPath))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        markDateChatBackgroundReady();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        markDateChatBackgroundReady();
                        return false;
                    }
                })
                .into(dateChatBackgroundView);
    }

    /**
     * Uses the chat area's parent so the background sits behind the chat area; the chat area
     * itself is used only when it has no ViewGroup parent.
     */
    private ViewGroup findDateChatBackgroundContainer(RelativeLayout chatArea) {
        if (chatArea == null) {
            return null;
        }
        ViewParent parent = chatArea.getParent();
        return parent instanceof ViewGroup ? (ViewGroup) parent : chatArea;
    }

    /**
     * Inserting at the chat area's index pushes the chat area up one, so the background ends up
     * directly beneath it; inside the chat area itself it goes at index 0, behind every child.
     */
    private int findDateChatBackgroundIndex(ViewGroup container, RelativeLayout chatArea) {
        if (chatArea == null || container == chatArea) {
            return 0;
        }
        int index = container.indexOfChild(chatArea);
        return index < 0 ? 0 : index;
    }

    /**
     * Layout params match the container type so addView accepts them; every branch fills the
     * container.
     */
    private ViewGroup.LayoutParams createDateChatBackgroundLayoutParams(ViewGroup container) {
        if (container instanceof FrameLayout) {
            return new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
        }
        if (container instanceof RelativeLayout) {
            return new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
        }
        return new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
    }

    /**
     * Shows the loaded background right away, then retries the reveal in case the other two flags
     * are already set.
     */
    private void markDateChatBackgroundReady() {
        dateChatBackgroundReady = true;
        showDateChatBackground();
        tryRevealDateChatArea();
    }

    /**
     * Retries preparing the view if an earlier prepare had no container but a path exists. The
     * image is shown only once it is loaded, and animations are cancelled so its alpha is set
     * straight to 1.
     */
    private void showDateChatBackground() {
        if (dateChatBackgroundView == null) {
            if (TextUtils.isEmpty(dateSessionBackgroundPath)) {
                return;
            }
            prepareDateChatBackground(dateSessionBackgroundPath);
        }
        if (dateChatBackgroundView == null || !dateChatBackgroundReady) {
            return;
        }
        dateChatBackgroundView.setVisibility(View.VISIBLE);
        dateChatBackgroundView.animate().cancel();
        dateChatBackgroundView.setAlpha(1f);
    }

    /**
     * The path is cleared even with no view, so a later showDateChatBackground cannot recreate a
     * background for an ended session.
     */
    private void clearDateChatBackground() {
        if (dateChatBackgroundView == null) {
            dateSessionBackgroundPath = null;
            return;
        }
        dateChatBackgroundView.animate().cancel();
        ViewParent parent = dateChatBackgroundView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(dateChatBackgroundView);
        }
        dateChatBackgroundView = null;
        dateSessionBackgroundPath = null;
    }

    /**
     * Takes only the first entry of the "openingWords" list. For example, ["Hi", "Hey"] gives
     * "Hi", while an empty list, a missing key or a null first entry gives null.
     */
    private String extractDateOpening(Map<String, Object> params) {
        if (params == null) {
            return null;
        }
        Object openingWords = params.get("openingWords");
        if (openingWords instanceof List && !((List<?>) openingWords).isEmpty()) {
            Object first = ((List<?>) openingWords).get(0);
            return first == null ? null : String.valueOf(first);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private String extractDateBackgroundPath(Map<String, Object> params) {
        if (params == null) {
            return null;
        }
        Object resourceObj = params.get("resource");
        if (!(resourceObj instanceof Map)) {
            return null;
        }
        Object mainBgObj = ((Map<String, Object>) resourceObj).get("mainBgResource");
        if (!(mainBgObj instanceof Map)) {
            return null;
        }
        Map<String, Object> mainBg = (Map<String, Object>) mainBgObj;
        Object fileUrlObj = mainBg.get("fileUrl");
        if (fileUrlObj != null) {
            return String.valueOf(fileUrlObj);
        }
        Object filePathObj = mainBg.get("filePath");
        return filePathObj == null ? null : String.valueOf(filePathObj);
    }

    /**
     * Resets the reveal flags and cancels both timers before removing the overlay, so a pending
     * task cannot rebuild loading state on a removed overlay; this runs both at the end of the
     * reveal fade and when a new overlay is shown.
     */
    private void clearDateSessionOverlay() {
        dateChatRevealRequested = false;
        dateChatAreaReadyToReveal = false;

        if (dateSessionShowLoadingTask != null) {
            ThreadUtil.cancel(dateSessionShowLoadingTask);
            dateSessionShowLoadingTask = null;
        }
        if (dateSessionFinishLoadingTask != null) {
            ThreadUtil.cancel(dateSessionFinishLoadingTask);
            dateSessionFinishLoadingTask = null;
        }

        if (dateSessionLoadingView != null) {
            dateSessionLoadingView.cancelAnimation();
            dateSessionLoadingView = null;
        }
        if (dateSessionOverlay != null) {
            dateSessionOverlay.animate().cancel();
            ViewParent parent = dateSessionOverlay.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(dateSessionOverlay);
            }
            dateSessionOverlay = null;
        }
    }

    /**
     * Cancels the pending trip home as well as removing the image, so dispose during the leave
     * delay stops the home launch.
     */
    private void clearDateLeaveImage() {
        if (dateSessionLeaveHomeTask != null) {
            ThreadUtil.cancel(dateSessionLeaveHomeTask);
            dateSessionLeaveHomeTask = null;
        }
        if (dateLeaveImageView == null) {
            return;
        }
        dateLeaveImageView.animate().cancel();
        ViewParent parent = dateLeaveImageView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(dateLeaveImageView);
        }
        dateLeaveImageView = null;
    }
}
