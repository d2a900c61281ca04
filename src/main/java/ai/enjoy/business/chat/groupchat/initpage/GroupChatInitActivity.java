/*
 * Builds a screen entirely in code where the user grows a group conversation, either by sharing an
 * invite link with real friends or by picking people in a Flutter picker, and then returns the
 * interactivity and group ids to the caller. Callers build the launch Intent with buildIntent.
 * onCreate reads those extras, builds the views, fills in cached members when joining midway,
 * fades the page in and checks in the background whether the group has ended. Picker results flow
 * through handleCompanionsResult into onCompanionsPicked, which posts a refresh-wait request,
 * reloads the group list into BusinessDataCacheManager, adds avatar slots and finishes with
 * RESULT_OK. The slot lists waitingSlots and existingMemberSlots, together with
 * normalWaitingCount, drive both the avatar grid layout and the participant count text.
 */
package ai.enjoy.business.chat.groupchat.initpage;

import ai.enjoy.R;
import ai.enjoy.base.BaseActivity;
import ai.enjoy.base.DataCallback;
import ai.enjoy.base.StartFlutterPageForResult;
import ai.enjoy.business.chat.groupchat.GroupChatManager;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.share.ShareController;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.api.companion.LiveGroupReqVO;
import ai.enjoy.net.api.cultivation.LiveGroupUserInfo;
import ai.enjoy.net.api.cultivation.LiveGroupVO;
import ai.enjoy.net.api.relation.CompanionRespVO;
import ai.enjoy.net.api.user.UserTypeGroupEnum;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.elvishew.xlog.XLog;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 群聊初始化页：邀请真人好友或添加角色，然后进入群聊。
 */
public class GroupChatInitActivity extends BaseActivity {

    /**
     * Log tag passed to XLog when picker results arrive or fail to parse.
     */
    private static final String TAG = "GroupChatInitActivity";

    private static final int ADD_REAL_TITLE_TO_BUTTON_GAP_DP = 11;
    private static final int AVATAR_BACKGROUND_CORNER_DP = 13;

    /**
     * Intent extra keys shared by buildIntent and parseIntent; the two EXTRA_RESULT keys instead
     * label the ids placed in the result Intent when the page finishes with RESULT_OK.
     */
    public static final String EXTRA_USER_INTERACTIVITY_ID = "group_chat_init_user_interactivity_id";
    public static final String EXTRA_GROUP_ID              = "group_chat_init_group_id";
    public static final String EXTRA_SHARE_URL             = "group_chat_init_share_url";
    public static final String EXTRA_FIRST_GIVEN_NAME      = "group_chat_init_first_given_name";
    public static final String EXTRA_FIRST_FAMILY_NAME     = "group_chat_init_first_family_name";
    public static final String EXTRA_FIRST_AVATAR_URL      = "group_chat_init_first_avatar_url";
    public static final String EXTRA_ORIGIN_COMPANION_IS_NORMAL  = "group_chat_init_origin_is_normal";
    public static final String EXTRA_ORIGIN_COMPANION_USER_ID    = "group_chat_init_origin_companion_user_id";
    public static final String EXTRA_ORIGIN_GROUP_AUTO_PILOT     = "group_chat_init_origin_group_autopilot";
    public static final String EXTRA_MIDWAY_JOIN           = "group_chat_init_midway";
    public static final String EXTRA_RESULT_USER_INTERACTIVITY_ID = "group_chat_init_result_user_interactivity_id";
    public static final String EXTRA_RESULT_GROUP_ID            = "group_chat_init_result_group_id";

    public static final int REQUEST_CODE_COMPANION_PICK = 0x7101;

    /**
     * Packs the launch arguments into an Intent for this activity. The share URL, avatar URL and
     * family name are put only when non-null, so parseIntent reads them back as null. The given
     * name is put even when null, and parseIntent then turns a null into an empty string.
     */
    public static Intent buildIntent(Context context,
                                     long userInteractivityId,
                                     long groupId,
                                     @Nullable String shareUrl,
                                     @Nullable String firstAvatarUrl,
                                     @Nullable String firstGivenName,
                                     @Nullable String firstFamilyName,
                                     boolean originCompanionIsNormal,
                                     long originCompanionUserId,
                                     boolean originGroupAutoPilot,
                                     boolean midwayJoin) {
        Intent intent = new Intent(context, GroupChatInitActivity.class);
        intent.putExtra(EXTRA_USER_INTERACTIVITY_ID, userInteractivityId);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        if (shareUrl != null) {
            intent.putExtra(EXTRA_SHARE_URL, shareUrl);
        }
        if (firstAvatarUrl != null) {
            intent.putExtra(EXTRA_FIRST_AVATAR_URL, firstAvatarUrl);
        }
        intent.putExtra(EXTRA_FIRST_GIVEN_NAME, firstGivenName);
        if (firstFamilyName != null) {
            intent.putExtra(EXTRA_FIRST_FAMILY_NAME, firstFamilyName);
        }
        intent.putExtra(EXTRA_ORIGIN_COMPANION_IS_NORMAL, originCompanionIsNormal);
        intent.putExtra(EXTRA_ORIGIN_COMPANION_USER_ID, originCompanionUserId);
        intent.putExtra(EXTRA_ORIGIN_GROUP_AUTO_PILOT, originGroupAutoPilot);
        intent.putExtra(EXTRA_MIDWAY_JOIN, midwayJoin);
        return intent;
    }

    /**
     * Launch state copied from the Intent by parseIntent. -1 marks an id that was not supplied,
     * and the code treats any id at or below zero as absent: userInteractivityId <= 0 aborts
     * submits and cancels, and groupId <= 0 skips member population.
     */
    private long userInteractivityId = -1L;
    private long groupId = -1L;
    @Nullable private String shareUrl;
    @Nullable private String firstGivenName;
    @Nullable private String firstFamilyName;
    /**
     * When true, the page serves a group already in progress: cached members are shown, the picker
     * limit comes from the cached group, the request is flagged midway, and success finishes
     * without the inviteCompanion call.
     */
    private boolean midwayJoin;
    /**
     * Describe the person the group started from. If that person is a normal user with a positive
     * id, onCompanionsPicked adds them to normalUserIds under auto pilot and to
     * forceJoinNormalUserIds otherwise. A positive id also lowers the picker limit to 4 and,
     * outside midway mode, is excluded from the picker.
     */
    private boolean originCompanionIsNormal;
    private long originCompanionUserId = -1L;
    private boolean originGroupAutoPilot;

    /**
     * Views created in buildUi and its helpers. relayoutCharacterAvatars returns early until both
     * rows, the first avatar wrapper and the add button exist.
     */
    private LinearLayout rootLayout;
    private TextView titleText;
    @Nullable private LinearLayout addRealCard;
    @Nullable private android.widget.Button addRealButton;
    @Nullable private LinearLayout waitingRealTips;
    @Nullable private TextView addRealBottomText;

    @Nullable private LinearLayout addCharacterCard;
    @Nullable private LinearLayout characterAvatarColumn;
    /**
     * Two horizontal rows inside characterAvatarColumn. Row 1 holds the first avatar, up to two
     * slots, and the add button while at most one slot exists. Row 2 holds the third slot onward,
     * and the add button once two or three slots exist.
     */
    @Nullable private LinearLayout characterAvatarRow1;
    @Nullable private LinearLayout characterAvatarRow2;
    @Nullable private FrameLayout firstAvatarWrap;
    @Nullable private ImageView firstAvatar;
    @Nullable private ImageButton addCharacterButton;

    @Nullable private TextView bottomTipsText;
    @Nullable private TextView waitingCharacterText;
    /**
     * At most one countdown runs: startCharacterWaitCountdown cancels any previous timer first,
     * and onDestroy cancels it.
     */
    @Nullable private CountDownTimer characterWaitTimer;

    @Nullable private View bottomBar;
    @Nullable private ImageButton bottomBack;
    @Nullable private TextView bottomBarTitle;

    /**
     * Counts successful real-friend invite submissions. It only adds to the participant total in
     * handleFinishAddUi and never becomes avatar slots.
     */
    private int normalWaitingCount = 0;
    /**
     * Slots for characters added after a successful pick; each has a close listener that cancels
     * the invite. existingMemberSlots hold cached members shown in midway mode without a close
     * button. When the grid is laid out, both lists are concatenated with existing members first.
     */
    private final List<GroupChatInitWaitingAvatarView> waitingSlots = new ArrayList<>();
    private final List<GroupChatInitWaitingAvatarView> existingMemberSlots = new ArrayList<>();

    /**
     * Registered in onCreate before the activity starts, as the Activity Result API requires. It
     * launches the Flutter picker and hands its result map to handleCompanionsResult.
     */
    private ActivityResultLauncher<Intent> pageLauncher;

    private static final int COLOR_BG = Color.parseColor("#13111F");
    private static final int COLOR_ORANGE_CARD = Color.parseColor("#FFA621");
    private static final int COLOR_GREEN_CARD = Color.parseColor("#E1F121");
    private static final int COLOR_ADD_BTN_BG = Color.parseColor("#661B1B1B");

    /**
     * Width in pixels of one avatar column, recomputed in buildUi and relayoutCharacterAvatars
     * from the current screen width.
     */
    private float btnWh;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Order matters here. The launcher must be registered during onCreate, and parseIntent must
     * run before buildUi because the title, layout and share text read the parsed fields.
     * populateExistingMembers needs the views that buildUi created. The closing group refresh runs
     * asynchronously and may close the page.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A back press cancels with RESULT_CANCELED, the same as the bottom back button.
        setBackPressAction(this::finishCancelled);
        pageLauncher = registerForActivityResult(new StartFlutterPageForResult(), result -> {
            XLog.tag(TAG).d("StartFlutterPageForResult: %s", result);
            handleCompanionsResult(result);
        });
        parseIntent();
        buildUi();
        if (midwayJoin) {
            populateExistingMembers();
        }
        applyWindowInsets();
        playEnterAnimation();
        refreshGroupIfEnded();
    }

    /**
     * Defaults mirror the field initialisers, so a missing id stays -1 and a missing boolean stays
     * false.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        userInteractivityId = intent.getLongExtra(EXTRA_USER_INTERACTIVITY_ID, -1L);
        groupId = intent.getLongExtra(EXTRA_GROUP_ID, -1L);
        shareUrl = intent.getStringExtra(EXTRA_SHARE_URL);
        firstGivenName = intent.getStringExtra(EXTRA_FIRST_GIVEN_NAME);
        firstFamilyName = intent.getStringExtra(EXTRA_FIRST_FAMILY_NAME);
        intent.getStringExtra(EXTRA_FIRST_AVATAR_URL);
        originCompanionIsNormal = intent.getBooleanExtra(EXTRA_ORIGIN_COMPANION_IS_NORMAL, false);
        originCompanionUserId = intent.getLongExtra(EXTRA_ORIGIN_COMPANION_USER_ID, -1L);
        originGroupAutoPilot = intent.getBooleanExtra(EXTRA_ORIGIN_GROUP_AUTO_PILOT, false);
        midwayJoin = intent.getBooleanExtra(EXTRA_MIDWAY_JOIN, false);
        // A null given name becomes empty, so later name checks and the share text always receive
        // a non-null string.
        if (firstGivenName == null) {
            firstGivenName = "";
        }
    }

    /**
     * Builds the whole hierarchy in code: a transparent vertical root holding a weighted
     * ScrollView, with the bottom bar below it. The ScrollView contains the title, the two cards,
     * the participant count and the countdown text.
     */
    private void buildUi() {
        int optionPageWidth = getResources().getDisplayMetrics().widthPixels;
        float widthDp = optionPageWidth / getResources().getDisplayMetrics().density;
        // Screens 375dp wide or narrower get tighter top paddings and margins. For example, 1080px
        // at density 3 is 360dp, so compact is true.
        boolean compact = widthDp <= 375f;
        // Subtracts two 24dp page margins, two 16dp card insets, one 8dp gap and two more 16dp
        // insets, then splits the rest into three columns. At density 3 and 1080px wide: 1080 -
        // 144 - 96 - 24 - 96 = 720, so btnWh is 240px.
        btnWh = (optionPageWidth - dp(24) * 2 - dp(16) * 2 - dp(8) - dp(16) * 2) / 3f;
        // Floors the column width at 1dp, so very narrow screens never produce zero or negative
        // view sizes.
        if (btnWh < dp(1)) {
            btnWh = dp(1);
        }
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(COLOR_BG);
        // Starts fully transparent; playEnterAnimation fades it to opaque once the views are in
        // place.
        rootLayout.setAlpha(0f);

        ScrollView scrollView = new ScrollView(this);
        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        int pageLeftMarginPx = dp(24);

        int statusBarHeightBlankPx = getStatusBarHeight();
        // On compact screens the title starts 10dp above the status bar height; on others it
        // starts 40dp below it. With a 72px status bar at density 3, that gives 42px or 192px.
        int categoryTopPadding = compact ? (statusBarHeightBlankPx - dp(10)) : (statusBarHeightBlankPx + dp(40));

        titleText = new TextView(this);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(20f);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        titleText.setGravity(Gravity.CENTER);
        titleText.setPadding(pageLeftMarginPx, categoryTopPadding, pageLeftMarginPx, 0);
        titleText.setText(formatTitle(firstGivenName));
        contentLayout.addView(titleText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        addRealCard = buildAddRealCard(optionPageWidth);
        LinearLayout.LayoutParams addRealLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addRealLp.leftMargin = pageLeftMarginPx;
        addRealLp.rightMargin = pageLeftMarginPx;
        addRealLp.topMargin = compact ? dp(5)  : dp(23);
        contentLayout.addView(addRealCard, addRealLp);

        addCharacterCard = buildAddCharacterCard();
        LinearLayout.LayoutParams addCharacterLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addCharacterLp.leftMargin = pageLeftMarginPx;
        addCharacterLp.rightMargin = pageLeftMarginPx;
        addCharacterLp.topMargin = compact ? dp(5) : dp(16);
        contentLayout.addView(addCharacterCard, addCharacterLp);
        // Places the first avatar and the add button. Both slot lists are still empty here, so the
        // add button lands in row 1 and row 2 is hidden.
        relayoutCharacterAvatars();

        bottomTipsText = new TextView(this);
        bottomTipsText.setTextColor(Color.WHITE);
        bottomTipsText.setTextSize(16f);
        bottomTipsText.setPadding(pageLeftMarginPx, compact ? dp(5) : dp(28), pageLeftMarginPx, 0);
        // Starts at 2 participants, which matches the fixed base of the total in
        // handleFinishAddUi.
        bottomTipsText.setText(bottomTipsForCount(2));
        contentLayout.addView(bottomTipsText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        waitingCharacterText = new TextView(this);
        waitingCharacterText.setTextColor(Color.parseColor("#99FFFFFF"));
        waitingCharacterText.setTextSize(12f);
        waitingCharacterText.setPadding(pageLeftMarginPx, compact ? dp(5) : dp(20), pageLeftMarginPx, dp(16));
        // Hidden until waiting character slots exist; handleFinishAddUi and the countdown control
        // it afterwards.
        waitingCharacterText.setVisibility(View.GONE);
        contentLayout.addView(waitingCharacterText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        scrollView.addView(contentLayout, new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Weight 1 with zero height lets the scroll area take all the space left above the bottom
        // bar.
        rootLayout.addView(scrollView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        bottomBar = buildBottomBar(compact);
        rootLayout.addView(bottomBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(rootLayout, new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        // 首个槽位启动时即加载传入的 avatar
        applyFirstAvatarFromIntent();
    }

    /** 用 {@link #EXTRA_FIRST_AVATAR_URL} 刷新首个角色占位 ImageView。 */
    private void applyFirstAvatarFromIntent() {
        // Reads the URL straight from the Intent. A missing or empty URL, or a missing ImageView,
        // leaves only the rounded placeholder background showing.
        String url = getIntent().getStringExtra(EXTRA_FIRST_AVATAR_URL);
        if (url != null && !url.isEmpty() && firstAvatar != null) {
            com.bumptech.glide.Glide.with(this).load(url).into(firstAvatar);
        }
    }

    /**
     * 中途加入：缓存中已有成员（不含自己）逐一加入头像卡片（不显示关闭按钮），
     * 第一个成员显示在首个头像位置，并用其名字刷新标题与提示。
     */
    private void populateExistingMembers() {
        // Without a valid group id or a cached group there is nothing to show, and the page keeps
        // its launch title and layout.
        if (groupId <= 0) return;
        BusinessDataCacheManager cacheManager = BusinessDataCacheManager.getInstance();
        ai.enjoy.net.api.cultivation.LiveGroupVO group = cacheManager.getLiveGroupById(groupId);
        if (group == null) return;
        existingMemberSlots.clear();
        // Companions come first, then normal users, skipping the signed-in user and entries
        // without an id. This order means the first companion, if any, takes the first avatar
        // position.
        List<ai.enjoy.net.api.cultivation.LiveGroupUserInfo> all = new ArrayList<>();
        if (group.getCompanionUserList() != null) all.addAll(group.getCompanionUserList());
        List<ai.enjoy.net.api.cultivation.LiveGroupUserInfo> normalUsers = group.getNormalUserList();
        if (normalUsers != null && !normalUsers.isEmpty()) {
            for (ai.enjoy.net.api.cultivation.LiveGroupUserInfo nui : normalUsers) {
                if (nui == null || nui.getUserId() == null) continue;
                if (nui.getUserId().equals(LoginManager.getInstance().getUserId())) continue;
                all.add(nui);
            }
        }
        if (all.isEmpty()) return;
        // The first entry with an id takes over the large first avatar and, when it has a given
        // name, the name fields used by the share text; every later entry becomes a fixed slot.
        // For example, companions [A, B] with normal users [me, C] put A in the first position and
        // make slots for B and C.
        boolean first = true;
        for (ai.enjoy.net.api.cultivation.LiveGroupUserInfo u : all) {
            if (u == null || u.getUserId() == null) continue;
            String avatar = u.getFigure() != null ? u.getFigure().getAvatar() : null;
            if (first && firstAvatar != null) {
                first = false;
                if (avatar != null && !avatar.isEmpty()) {
                    com.bumptech.glide.Glide.with(this).load(avatar).into(firstAvatar);
                }
                if (u.getGivenName() != null) {
                    firstGivenName = u.getGivenName();
                    firstFamilyName = u.getFamilyName();
                    titleText.setText(formatTitle(firstGivenName));
                    updateAddRealBottomMarkdown();
                }
                continue;
            }
            addExistingMemberSlot(u.getUserId(), avatar);
        }
        // Refreshes the participant count and the grid once after all member slots are added.
        handleFinishAddUi();
    }

    /**
     * Member slots have no close button and no close listener, so they cannot be removed from this
     * page. Each addition relays the grid out.
     */
    private void addExistingMemberSlot(long figureUserId, @Nullable String avatarUrl) {
        GroupChatInitWaitingAvatarView slot = new GroupChatInitWaitingAvatarView(this);
        slot.setCompanionUserId(figureUserId);
        slot.loadAvatar(avatarUrl);
        slot.setCloseVisible(false);
        existingMemberSlots.add(slot);
        relayoutCharacterAvatars();
    }

    /**
     * Builds the first avatar container with a light rounded background and clips its children to
     * a 13dp rounded outline, so the loaded image gets the same corners.
     */
    private FrameLayout createFirstAvatarWithRoundedBackgroundOnly() {
        FrameLayout g = new FrameLayout(this);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor("#DDDFDE"));
        gd.setCornerRadius(dp(13));
        g.setBackground(gd);
        final float r = dp(13);
        g.setOutlineProvider(new android.view.ViewOutlineProvider() {
            @Override public void getOutline(View view, android.graphics.Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), r);
            }
        });
        g.setClipToOutline(true);
        // Assigns the field that Glide loads into in applyFirstAvatarFromIntent and
        // populateExistingMembers.
        firstAvatar = new ImageView(this);
        firstAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        g.addView(firstAvatar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return g;
    }

    /**
     * Builds the orange card: a title, the share button with a hidden waiting tip overlaid on it,
     * and a tips text.
     */
    private LinearLayout buildAddRealCard(int optionPageWidth) {
        int leftMarginPx = dp(16);
        // Button height is a fixed fraction of the screen width minus 80dp. For example, 1080px at
        // density 3 gives (1080 - 240) * 0.33225808, which truncates to 279px.
        int buttonHeightPx = (int)((optionPageWidth - dp(80)) * 0.33225808f);
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setColor(COLOR_ORANGE_CARD);
        cardBg.setCornerRadius(dp(16));
        card.setBackground(cardBg);

        TextView cardTitle = new TextView(this);
        cardTitle.setText("First, add some friends IRL");
        cardTitle.setTextColor(Color.BLACK);
        cardTitle.setTextSize(16f);
        cardTitle.setTypeface(Typeface.DEFAULT_BOLD);
        cardTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLp.leftMargin = leftMarginPx;
        titleLp.rightMargin = leftMarginPx;
        titleLp.topMargin = dp(13);
        card.addView(cardTitle, titleLp);

        FrameLayout buttonLayout = new FrameLayout(this);
        LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, buttonHeightPx);
        buttonLp.leftMargin = leftMarginPx;
        buttonLp.rightMargin = leftMarginPx;
        buttonLp.topMargin = dp(11);
        addRealButton = new android.widget.Button(this);
        addRealButton.setAllCaps(false);
        addRealButton.setBackgroundResource(R.drawable.group_create_irl_waiting_back);
        addRealButton.setMinHeight(0);
        addRealButton.setMinimumHeight(0);
        addRealButton.setPadding(0, 0, 0, 0);
        // Taps reach onAddRealClick through ThrottleUtils.setThrottleClick rather than a plain
        // click listener.
        ai.enjoy.utils.ThrottleUtils.setThrottleClick(addRealButton, v -> onAddRealClick());
        buttonLayout.addView(addRealButton, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Right-aligned at the bottom of the button area. It is shown only after a real-friend
        // invite succeeds in onInviteRealSuccessStub.
        waitingRealTips = new LinearLayout(this);
        waitingRealTips.setOrientation(LinearLayout.HORIZONTAL);
        waitingRealTips.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        waitingRealTips.setVisibility(View.GONE);
        ImageView waitingIcon = new ImageView(this);
        waitingIcon.setImageResource(R.drawable.group_create_irl_waiting_icon);
        TextView waitingText = new TextView(this);
        waitingText.setText("Waiting…");
        waitingText.setTextColor(Color.WHITE);
        waitingText.setTextSize(14f);
        waitingRealTips.addView(waitingIcon, new LinearLayout.LayoutParams(dp(20), dp(20)));
        waitingRealTips.addView(waitingText);
        FrameLayout.LayoutParams waitingLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, dp(24));
        waitingLp.gravity = Gravity.BOTTOM;
        waitingLp.bottomMargin = dp(5);
        buttonLayout.addView(waitingRealTips, waitingLp);
        card.addView(buttonLayout, buttonLp);

        addRealBottomText = new TextView(this);
        addRealBottomText.setTextColor(Color.parseColor("#CC000000"));
        addRealBottomText.setTextSize(14f);
        LinearLayout.LayoutParams bottomLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomLp.leftMargin = leftMarginPx;
        bottomLp.rightMargin = leftMarginPx;
        bottomLp.topMargin = dp(20);
        bottomLp.bottomMargin = dp(20);
        card.addView(addRealBottomText, bottomLp);
        // Must run after addRealBottomText is assigned, because updateAddRealBottomMarkdown writes
        // to it directly.
        updateAddRealBottomMarkdown();
        return card;
    }

    /**
     * Sets the fixed tips text on the card. It is called at build time and again after
     * populateExistingMembers changes the first member's names.
     */
    private void updateAddRealBottomMarkdown() {
        addRealBottomText.setText("Tips: send this invite to a group of real life friends and see how pub will react!");
    }

    /**
     * Builds the green card with a title and a two-row avatar column. The first avatar and the add
     * button are created here but are attached to a row only by relayoutCharacterAvatars.
     */
    private LinearLayout buildAddCharacterCard() {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setColor(COLOR_GREEN_CARD);
        cardBg.setCornerRadius(dp(16));
        card.setBackground(cardBg);
        card.setPadding(0, 0, 0, dp(13));
        card.setMinimumHeight(dp(200));

        TextView cardTitle = new TextView(this);
        cardTitle.setText("Option: add acquaintances (5 max)");
        cardTitle.setTextColor(Color.BLACK);
        cardTitle.setTextSize(16f);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLp.gravity = Gravity.CENTER_HORIZONTAL;
        titleLp.topMargin = dp(13);
        card.addView(cardTitle, titleLp);

        characterAvatarColumn = new LinearLayout(this);
        characterAvatarColumn.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams avatarColumnLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        avatarColumnLp.topMargin = dp(10);
        avatarColumnLp.leftMargin = dp(16);
        avatarColumnLp.rightMargin = dp(16);
        card.addView(characterAvatarColumn, avatarColumnLp);

        characterAvatarRow1 = new LinearLayout(this);
        characterAvatarRow1.setOrientation(LinearLayout.HORIZONTAL);
        characterAvatarRow1.setGravity(Gravity.CENTER_VERTICAL);
        characterAvatarColumn.addView(characterAvatarRow1, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        characterAvatarRow2 = new LinearLayout(this);
        characterAvatarRow2.setOrientation(LinearLayout.HORIZONTAL);
        characterAvatarRow2.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams row2Lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        row2Lp.topMargin = dp(8);
        characterAvatarColumn.addView(characterAvatarRow2, row2Lp);

        firstAvatarWrap = createFirstAvatarWithRoundedBackgroundOnly();

        addCharacterButton = new ImageButton(this);
        GradientDrawable addBackground = new GradientDrawable();
        addBackground.setColor(COLOR_ADD_BTN_BG);
        addBackground.setCornerRadius(dp(13));
        addCharacterButton.setBackground(addBackground);
        addCharacterButton.setImageResource(R.drawable.group_create_add);
        addCharacterButton.setScaleType(ImageView.ScaleType.CENTER);
        // Tints the plus icon with the card green, while the button background stays the dark
        // translucent fill.
        addCharacterButton.setColorFilter(COLOR_GREEN_CARD, android.graphics.PorterDuff.Mode.SRC_IN);
        ai.enjoy.utils.ThrottleUtils.setThrottleClick(addCharacterButton, v -> onAddCharacterButtonTap());
        return card;
    }

    /**
     * Rebuilds both avatar rows from scratch on every call. It detaches the add button, empties
     * the rows, then re-adds the first avatar, the slots (existing members before waiting
     * characters) and the add button according to the slot count.
     */
    private void relayoutCharacterAvatars() {
        if (characterAvatarRow1 == null || characterAvatarRow2 == null
                || firstAvatarWrap == null || addCharacterButton == null) return;
        int leftMarginPx = dp(16);
        int optionPageWidth = getResources().getDisplayMetrics().widthPixels;
        // Recomputes btnWh the same way buildUi does and stores it, so the layout follows the
        // current display metrics.
        float btnWh = (optionPageWidth - dp(24) * 2 - dp(16) * 2 - dp(8) - dp(16) * 2) / 3f;
        if (btnWh < dp(1)) btnWh = dp(1);
        this.btnWh = btnWh;
        // The first avatar and the add button are btnWh square, at least 1px. Slots are 16dp
        // larger, so btnWh 240px at density 3 gives 288px slots.
        int microphoneButtonSizePx = Math.max(1, (int) btnWh);
        int smallAvatarSizePx = (int)(btnWh + dp(16));

        // The add button may sit in either row from the previous pass. It is detached from
        // whichever parent holds it, because addView throws for a view that already has a parent.
        if (addCharacterButton.getParent() instanceof ViewGroup) {
            ((ViewGroup) addCharacterButton.getParent()).removeView(addCharacterButton);
        }
        characterAvatarRow1.removeAllViews();
        characterAvatarRow2.removeAllViews();

        List<GroupChatInitWaitingAvatarView> displayedSlots = new ArrayList<>(existingMemberSlots.size() + waitingSlots.size());
        displayedSlots.addAll(existingMemberSlots);
        displayedSlots.addAll(waitingSlots);
        int displayedSlotCount = displayedSlots.size();
        // The plus button is offered while fewer than 4 slots are shown and is hidden at 4 or
        // more.
        boolean showPlusButton = displayedSlotCount < 4;

        LinearLayout.LayoutParams firstAvatarLp = new LinearLayout.LayoutParams(
                microphoneButtonSizePx, microphoneButtonSizePx);
        // With no slots, the first avatar gets a 16dp gap before the add button; otherwise it gets
        // 8dp before the first slot.
        firstAvatarLp.rightMargin = displayedSlotCount == 0 ? leftMarginPx : dp(8);
        characterAvatarRow1.addView(firstAvatarWrap, firstAvatarLp);

        // Row 1 takes at most two slots after the first avatar.
        int row1Visible = Math.min(2, displayedSlotCount);
        for (int i = 0; i < row1Visible; i++) {
            GroupChatInitWaitingAvatarView slot = displayedSlots.get(i);
            LinearLayout.LayoutParams slotLp = new LinearLayout.LayoutParams(smallAvatarSizePx, smallAvatarSizePx);
            // Only a lone first slot gets an 8dp right margin, which leaves space before the add
            // button that follows it in row 1. With two or more slots, neither row-1 slot has a
            // right margin.
            slotLp.rightMargin = (i == 0 && displayedSlotCount >= 2) || (i != 0) ? 0 : dp(8);
            characterAvatarRow1.addView(slot, slotLp);
        }

        // Row 2 starts with the third slot. Its left margin is (btnWh - slot size) / 2, about -8dp
        // because slots are 16dp larger; with btnWh 240px at density 3 it is -24px.
        if (displayedSlots.size() > 2) {
            characterAvatarRow2.setVisibility(View.VISIBLE);
            GroupChatInitWaitingAvatarView third = displayedSlots.get(2);
            LinearLayout.LayoutParams thirdLp = new LinearLayout.LayoutParams(smallAvatarSizePx, smallAvatarSizePx);
            thirdLp.leftMargin = (int)((btnWh - smallAvatarSizePx) / 2f);
            // A gap follows the third slot when more slots or the add button come after it.
            if (displayedSlotCount > 3 || showPlusButton) {
                thirdLp.rightMargin = dp(8);
            }
            characterAvatarRow2.addView(third, thirdLp);
            // The remaining slots go in row 2. Only the last one omits its gap, and only when no
            // add button follows it.
            for (int i = 3; i < displayedSlotCount; i++) {
                GroupChatInitWaitingAvatarView slot = displayedSlots.get(i);
                LinearLayout.LayoutParams slotLp = new LinearLayout.LayoutParams(smallAvatarSizePx, smallAvatarSizePx);
                boolean isLast = (i == displayedSlotCount - 1);
                if (!isLast || showPlusButton) {
                    slotLp.rightMargin = dp(8);
                }
                characterAvatarRow2.addView(slot, slotLp);
            }
        }

        // With 0 or 1 slots, the add button follows in row 1 and row 2 is hidden. With 2 or 3
        // slots, it goes into row 2, which is made visible; with exactly 2, it is row 2's only
        // child.
        if (showPlusButton) {
            if (displayedSlotCount <= 1) {
                LinearLayout.LayoutParams addLp = new LinearLayout.LayoutParams(
                        microphoneButtonSizePx, microphoneButtonSizePx);
                characterAvatarRow1.addView(addCharacterButton, addLp);
                characterAvatarRow2.setVisibility(View.GONE);
            } else {
                LinearLayout.LayoutParams addLp = new LinearLayout.LayoutParams(
                        microphoneButtonSizePx, microphoneButtonSizePx);
                characterAvatarRow2.addView(addCharacterButton, addLp);
                characterAvatarRow2.setVisibility(View.VISIBLE);
            }
        }

        addCharacterButton.setVisibility(showPlusButton ? View.VISIBLE : View.GONE);
    }

    /**
     * Non-compact screens add the navigation bar inset to a 54dp minimum height. The inset is read
     * from rootLayout before setContentView attaches it, so the value can be 0.
     */
    private View buildBottomBar(boolean compact) {
        FrameLayout bottomBarLayout = new FrameLayout(this);
        bottomBarLayout.setMinimumHeight(compact ? dp(54) : dp(54) + getNavBarInset());
        bottomBack = new ImageButton(this);
        bottomBack.setBackgroundColor(Color.TRANSPARENT);
        bottomBack.setImageResource(R.drawable.icon_chat_back);
        bottomBack.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        FrameLayout.LayoutParams backLp = new FrameLayout.LayoutParams(dp(64), dp(60));
        backLp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        // The back button cancels exactly as a back press does.
        bottomBack.setOnClickListener(v -> finishCancelled());
        bottomBarLayout.addView(bottomBack, backLp);

        bottomBarTitle = new TextView(this);
        bottomBarTitle.setText("Group Conversation");
        bottomBarTitle.setTextColor(Color.WHITE);
        bottomBarTitle.setTextSize(20f);
        bottomBarTitle.setTypeface(Typeface.DEFAULT_BOLD);
        FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleLp.gravity = Gravity.CENTER;
        bottomBarLayout.addView(bottomBarTitle, titleLp);
        return bottomBarLayout;
    }

    /**
     * Pads the root by the navigation bar height each time insets are applied, keeping the bottom
     * bar above it. The insets are returned unconsumed, so they are not consumed here.
     */
    private void applyWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            rootLayout.setPadding(0, 0, 0, bars.bottom);
            return insets;
        });
    }

    /**
     * Fades in over 280ms from the alpha of 0 set in buildUi.
     */
    private void playEnterAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootLayout, View.ALPHA, 0f, 1f);
        animator.setDuration(280).setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    /**
     * Looks up the platform status_bar_height dimension by name and falls back to 24dp when the
     * resource is not found.
     */
    private int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return getResources().getDimensionPixelSize(id);
        }
        return dp(24);
    }

    /**
     * Bottom navigation-bar inset of rootLayout, or 0 when no root insets are available yet.
     */
    private int getNavBarInset() {
        WindowInsetsCompat root = rootLayout != null
                ? ViewCompat.getRootWindowInsets(rootLayout) : null;
        if (root != null) {
            return root.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
        }
        return dp(0);
    }

    /**
     * Converts dp to pixels through DensityUtil; every size on this page passes through here.
     */
    private int dp(float dpValue) {
        return DensityUtil.dpToPx(dpValue);
    }

    private String formatTitle(String givenName) {
        return "Introduce pub to my friends through Group Conversation";
    }

    /**
     * Formats the participant count; for example, a total of 3 gives "This Group Conversation
     * currently has 3 participants".
     */
    private String bottomTipsForCount(int total) {
        return String.format("This Group Conversation currently has %d participants", total);
    }

    /**
     * Accepts only results that carry a "data" entry and whose PAGE_NAME is the picker route. It
     * then round-trips data.chosen through Gson (object to JSON to a CompanionRespVO list) to turn
     * the untyped maps from Flutter into typed objects. Parse and cast failures are logged and
     * otherwise ignored.
     */
    private void handleCompanionsResult(Map<String, Object> result) {
        if (!result.containsKey("data")) return;
        Object pageName = result.get("PAGE_NAME");
        if (!(pageName instanceof String) || !"/flutter/choose-invitable-character".equals(pageName)) return;
        Gson gson = new GsonBuilder().create();
        try {
            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>) result.get("data");
            Type type = new TypeToken<ArrayList<CompanionRespVO>>() {}.getType();
            // If "chosen" is absent, toJson produces JSON null and fromJson returns null, so
            // nothing is submitted.
            List<CompanionRespVO> resultVo = gson.fromJson(gson.toJson(data.get("chosen")), type);
            // An empty or null selection does not reach onCompanionsPicked.
            if (resultVo != null && !resultVo.isEmpty()) {
                // Drops entries without a companion and maps each remaining one to its user id,
                // avatar and a flag inverted from isRealPerson, so true means a character.
                List<GroupChatInitPickedCompanion> picked = resultVo.stream().filter(r -> r != null && r.getCompanion() != null).map(CompanionRespVO::getCompanion).map(companion -> new GroupChatInitPickedCompanion(companion.getUserId(), companion.getAvatar(), !companion.isRealPerson())).collect(Collectors.toList());
                onCompanionsPicked(picked);
            }
        } catch (JsonSyntaxException e) {
            XLog.tag(TAG).e("onActivityResult: ", e);
        } catch (Exception e) {
            XLog.tag(TAG).e("onActivityResult: ", e);
        }
    }

    /**
     * Pick sheet 返回已选中人员：提交等待列表，刷新群列表后进入群聊。
     *
     * @param selected 当前选中的人员
     */
    public void onCompanionsPicked(List<GroupChatInitPickedCompanion> selected) {
        // Does nothing without a valid interactivity id or when the activity is no longer active.
        if (userInteractivityId <= 0 || !isActivityAvailable()) {
            return;
        }
        List<Long> companionUserIds = new ArrayList<>();
        List<Long> normalUserIds = new ArrayList<>();
        // Characters go into companionUserIds and real people into normalUserIds.
        for (GroupChatInitPickedCompanion companion : selected) {
            if (companion.isCompanion()) {
                companionUserIds.add(companion.getUserId());
            } else {
                normalUserIds.add(companion.getUserId());
            }
        }
        List<Long> forceJoinNormalUserIds = new ArrayList<>();
        // The person the group started from is added only if they are a normal user with a
        // positive id. Under auto pilot they go in as a plain normal user; otherwise they go into
        // the force-join list.
        if (originCompanionIsNormal && originCompanionUserId > 0) {
            if (originGroupAutoPilot) {
                normalUserIds.add(originCompanionUserId);
            } else {
                forceJoinNormalUserIds.add(originCompanionUserId);
            }
        }
        // The loading indicator stays up until refreshWait answers; both of its callbacks hide it.
        GlobalLoadingHelper.showLoading(this, true, false);
        LiveGroupReqVO vo = new LiveGroupReqVO();
        vo.setUserInteractivityId(userInteractivityId);
        vo.setUserType(UserTypeGroupEnum.COMPANION);
        vo.setCompanionUserIds(companionUserIds);
        vo.setNormalUserIds(normalUserIds);
        vo.setForceJoinNormalUserIds(forceJoinNormalUserIds);
        if (midwayJoin) {
            vo.setMidway(true);
        }
        // Two chained requests: refreshWait registers the picks, then listLiveGroup reloads the
        // groups into the cache before slots are drawn and the page finishes. The cache is written
        // even if the activity stopped being active in the meantime.
        GroupChatInitRepository.refreshWait(vo, new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                GlobalLoadingHelper.hideLoading();
                if (!isActivityAvailable()) {
                    return;
                }
                GroupChatInitRepository.listLiveGroup(new DataCallback<List<LiveGroupVO>>() {
                    @Override
                    public void onSuccess(List<LiveGroupVO> response) {
                        BusinessDataCacheManager.getInstance().setLiveGroupList(response);
                        if (!isActivityAvailable()) {
                            return;
                        }

                        // Only characters get slots. Picked real people were sent in normalUserIds
                        // but are not drawn here.
                        for (GroupChatInitPickedCompanion item : selected) {
                            if (item.isCompanion()) {
                                addCharacterSlot(item.getUserId(), item.getAvatarUrl(), true);
                            }
                        }
                        // Updates the count and starts the countdown just before the page leaves.
                        handleFinishAddUi();
                        // A midway join finishes at once with the ids; otherwise the
                        // inviteCompanion request runs first.
                        if (midwayJoin) {
                            finishWithMidway();
                        } else {
                            finishAndStartGroupChat();
                        }
                    }

                    @Override
                    public void onError(int code, String errorMsg) {
                        if (!isActivityAvailable()) {
                            return;
                        }
                        // When the reload fails, the picks are already submitted, but no slots are
                        // drawn and the page stays open.
                        Toast.makeText(GroupChatInitActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(int code, String errorMsg) {
                GlobalLoadingHelper.hideLoading();
                if (!isActivityAvailable()) {
                    return;
                }

                // Shows the error 500ms later and checks again that the activity is still active
                // when the delay ends.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (!isActivityAvailable()) {
                        return;
                    }
                    EToast.showCustom(GroupChatInitActivity.this, errorMsg, Toast.LENGTH_SHORT);
                }, 500);
            }
        });
    }

    /**
     * Calls inviteCompanion for the interactivity. On success it returns RESULT_OK with the
     * interactivity and group ids and fades out; on failure it shows the error and the page stays
     * open.
     */
    private void finishAndStartGroupChat() {
        if (!isActivityAvailable()) {
            return;
        }
        GlobalLoadingHelper.showLoading(this, true, false);
        GroupChatInitRepository.inviteCompanion(userInteractivityId, new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                GlobalLoadingHelper.hideLoading();
                if (!isActivityAvailable()) {
                    return;
                }
                Intent resultIntent = new Intent();
                resultIntent.putExtra(EXTRA_RESULT_USER_INTERACTIVITY_ID, userInteractivityId);
                resultIntent.putExtra(EXTRA_RESULT_GROUP_ID, groupId);
                setResult(RESULT_OK, resultIntent);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

            @Override
            public void onError(int code, String errorMsg) {
                GlobalLoadingHelper.hideLoading();
                if (!isActivityAvailable()) {
                    return;
                }
                Toast.makeText(GroupChatInitActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the same result extras as finishAndStartGroupChat, without the inviteCompanion
     * request.
     */
    private void finishWithMidway() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(EXTRA_RESULT_USER_INTERACTIVITY_ID, userInteractivityId);
        resultIntent.putExtra(EXTRA_RESULT_GROUP_ID, groupId);
        setResult(RESULT_OK, resultIntent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Used by a back press, the back button and an ended group; the result carries no extras.
     */
    private void finishCancelled() {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private boolean isActivityAvailable() {
        return UIUtil.isActivityActive(this);
    }

    /**
     * Picker limit against a cap of 5. In midway mode it is 5 minus the cached companions and the
     * normal users less one; for example, 2 companions and 2 normal users leave 5 - (2 + 1) = 2,
     * and a full cached group yields zero or less. Otherwise it is 4 when an origin companion id
     * is set, else 5.
     */
    private int getAvailableMemberCount() {
        if (midwayJoin) {
            BusinessDataCacheManager cacheManager = BusinessDataCacheManager.getInstance();
            ai.enjoy.net.api.cultivation.LiveGroupVO group = cacheManager.getLiveGroupById(groupId);
            int companionCount = group != null && group.getCompanionUserList() != null ? group.getCompanionUserList().size() : 0;
            int normalCount = group != null && group.getNormalUserList() != null && !group.getNormalUserList().isEmpty() ? group.getNormalUserList().size() - 1 : 0;
            return 5 - (companionCount + normalCount);
        }
        if (originCompanionUserId > 0) {
            return 4;
        }
        return 5;
    }

    /**
     * Builds the picker's exclude list from every cached companion id and the normal user ids
     * other than the signed-in user. Outside midway mode it also adds the origin companion id.
     * Duplicates are not removed.
     */
    private List<Long> getExistUserIdList() {
        List<Long> result = new ArrayList<>();
        BusinessDataCacheManager cacheManager = BusinessDataCacheManager.getInstance();
        LiveGroupVO group = cacheManager.getLiveGroupById(groupId);
        if (group != null) {
            if (group.getCompanionUserList() != null) {
                for (LiveGroupUserInfo companion : group.getCompanionUserList()) {
                    result.add(companion.getUserId());
                }
            }
            if (group.getNormalUserList() != null) {
                for (LiveGroupUserInfo normal : group.getNormalUserList()) {
                    if (normal.getUserId() != null && !normal.getUserId().equals(LoginManager.getInstance().getUserId())) {
                        result.add(normal.getUserId());
                    }
                }
            }
        }
        if (!midwayJoin && originCompanionUserId > 0) {
            result.add(originCompanionUserId);
        }
        return result;
    }

    /**
     * Opens the Flutter picker with a title, the selection limit, texts and the ids to exclude;
     * the result comes back through pageLauncher. bottomText embeds the same limit, for example
     * "You can add up to 4 other participants." when an origin companion is set outside midway
     * mode.
     */
    protected void onAddCharacterButtonTap() {
        Map<String, Object> args = new HashMap<>();
        args.put("title", "Add Enjoy friends (5 max)");
        args.put("maxSelected", getAvailableMemberCount());
        args.put("selectText", "Select someone");
        args.put("bottomText", String.format("You can add up to %d other participants.", getAvailableMemberCount()));
        args.put("excludeUserIds", getExistUserIdList());
        Intent intent = RouterNav.assembleFlutterActivityIntent(this, "/flutter/choose-invitable-character", null, args, false);
        // The launch is skipped if the launcher was never registered.
        if (null != pageLauncher) {
            pageLauncher.launch(intent);
        }
    }

    /**
     * Fills the group_invite_normal_content string with the signed-in user's given name and the
     * first member's given and family names. Empty strings stand in for missing parts, and the
     * family name is used only when a given name exists.
     */
    private String buildGroupInviteShareDesc() {
        String selfGivenName = LoginManager.getInstance().getGivenName();
        if (TextUtils.isEmpty(selfGivenName)) {
            selfGivenName = "";
        }
        String recvGivenName = "";
        String recvFamilyName = "";
        if (!TextUtils.isEmpty(firstGivenName)) {
            recvGivenName = firstGivenName;
            if (!TextUtils.isEmpty(firstFamilyName)) {
                recvFamilyName = firstFamilyName;
            }
        }
        return getString(R.string.group_invite_normal_content,
                selfGivenName,
                recvGivenName,
                recvFamilyName);
    }

    /**
     * Without a share URL, a toast appears and nothing else happens. Otherwise any character
     * countdown is stopped and hidden, and ShareController's share flow runs. Only a completed
     * share triggers the waiting request; cancellation and failure do nothing.
     */
    private void onAddRealClick() {
        if (shareUrl == null || shareUrl.isEmpty()) {
            Toast.makeText(this, "Share link unavailable", Toast.LENGTH_SHORT).show();
            return;
        }
        cancelCharacterTimerIfAny();
        waitingCharacterText.setVisibility(View.GONE);
        String shareContent = buildGroupInviteShareDesc();
        ShareController.getInstance(getApplicationContext())
                .shareUrl(GroupChatInitActivity.this, shareUrl, "", shareContent, new ShareController.ShareResultCallback() {
                    @Override
                    public void onShareCompleted(String platformPackage, String extraData) {
                        onInviteRealSuccessStub();
                    }
                    @Override
                    public void onShareCancelled() { }
                    @Override
                    public void onShareFailed(String errorMessage) { }
                });
    }

    /** 邀请真人成功后：调用 refresh-wait 接口 → 显示 waiting → 刷新群列表 → 进入群聊 */
    private void onInviteRealSuccessStub() {
        // Sends a refresh-wait request typed NORMAL with all three id lists empty.
        if (userInteractivityId <= 0) return;
        GlobalLoadingHelper.showLoading(this, true, false);
        LiveGroupReqVO vo = new LiveGroupReqVO();
        vo.setUserInteractivityId(userInteractivityId);
        vo.setUserType(UserTypeGroupEnum.NORMAL);
        vo.setCompanionUserIds(java.util.Collections.emptyList());
        vo.setNormalUserIds(java.util.Collections.emptyList());
        vo.setForceJoinNormalUserIds(java.util.Collections.emptyList());
        GroupChatInitRepository.refreshWait(vo, new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                GlobalLoadingHelper.hideLoading();
                // On success the waiting tip shows, the real-invite count rises and the total
                // updates. The following group list refresh then leads into the inviteCompanion
                // call and the finish.
                waitingRealTips.setVisibility(View.VISIBLE);
                normalWaitingCount++;
                handleFinishAddUi();
                GroupChatManager.getInstance().refreshLiveGroupList(new DataCallback<List<LiveGroupVO>>() {
                    @Override
                    public void onSuccess(List<LiveGroupVO> response) {
                        finishAndStartGroupChat();
                    }

                    @Override
                    public void onError(int code, String errorMsg) {
                        Toast.makeText(GroupChatInitActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(int code, String errorMsg) {
                GlobalLoadingHelper.hideLoading();
                Toast.makeText(GroupChatInitActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Waiting slots get a close listener that routes to removeWaitingSlot, and closeVisible
     * controls whether the close control is shown.
     */
    private void addCharacterSlot(long companionUserId, @Nullable String url, boolean closeVisible) {
        GroupChatInitWaitingAvatarView slot = new GroupChatInitWaitingAvatarView(this);
        slot.setCompanionUserId(companionUserId);
        slot.loadAvatar(url);
        slot.setCloseVisible(closeVisible);
        slot.setOnCloseListener(this::removeWaitingSlot);
        waitingSlots.add(slot);
        relayoutCharacterAvatars();
    }

    /**
     * Cancels the companion's invite on the server first and removes the slot only on success; on
     * failure the slot stays and a toast shows. If slots remain, handleFinishAddUi restarts the
     * countdown from 5 seconds. When the last slot goes, the countdown stops and its text hides.
     */
    private void removeWaitingSlot(GroupChatInitWaitingAvatarView slot) {
        if (userInteractivityId <= 0) return;
        GlobalLoadingHelper.showLoading(this, true, false);
        GroupChatInitRepository.cancelInvite(userInteractivityId, UserTypeGroupEnum.COMPANION, slot.getCompanionUserId(), new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
                GlobalLoadingHelper.hideLoading();

                waitingSlots.remove(slot);
                relayoutCharacterAvatars();
                handleFinishAddUi();
                if (waitingSlots.isEmpty()) {
                    cancelCharacterTimerIfAny();
                    waitingCharacterText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                GlobalLoadingHelper.hideLoading();
                Toast.makeText(GroupChatInitActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * The total starts at 2 and adds waiting slots, real-friend invites and existing members; for
     * example, 1 member, 2 picked characters and 1 real invite give 2 + 2 + 1 + 1 = 6. It also
     * relays the grid, and whenever waiting slots exist it shows the countdown and restarts it.
     */
    private void handleFinishAddUi() {
        int total = 2 + waitingSlots.size() + normalWaitingCount + existingMemberSlots.size();
        bottomTipsText.setText(bottomTipsForCount(total));
        relayoutCharacterAvatars();
        waitingCharacterText.setVisibility(waitingSlots.isEmpty() ? View.GONE : View.VISIBLE);
        if (!waitingSlots.isEmpty()) {
            startCharacterWaitCountdown();
        }
    }

    /**
     * Counts down 5 seconds in 1-second ticks after cancelling any earlier timer. Each tick writes
     * the remaining time as mm:ss and highlights it; when the timer finishes, the text is hidden.
     */
    private void startCharacterWaitCountdown() {
        cancelCharacterTimerIfAny();
        characterWaitTimer = new CountDownTimer(5000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so a tick with 4999ms left shows "Waiting 00:04 for
                // characters…".
                long totalSeconds = millisUntilFinished / 1000L;
                long min = totalSeconds / 60L;
                long sec = totalSeconds % 60L;
                String full = String.format(Locale.US, "Waiting %02d:%02d for characters…", min, sec);
                waitingCharacterText.setText(full);
                applyWaitingHighlight(waitingCharacterText, String.format(Locale.US, "%02d:%02d", min, sec));
            }

            @Override
            public void onFinish() {
                waitingCharacterText.setVisibility(View.GONE);
            }
        };
        characterWaitTimer.start();
    }

    /**
     * Must run after the plain text is set, because it reads that text back from the view. It
     * styles the first occurrence of the time bold, double size and coloured; if the time is not
     * found, the text is left plain.
     */
    private void applyWaitingHighlight(TextView target, String piece) {
        String full = target.getText().toString();
        int start = full.indexOf(piece);
        if (start < 0) return;
        SpannableString ss = new SpannableString(full);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#D97706")), start, start + piece.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new android.text.style.RelativeSizeSpan(2.0f), start, start + piece.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), start, start + piece.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        target.setText(ss);
    }

    /**
     * Clears the field after cancelling, so later calls do nothing until a new timer starts.
     */
    private void cancelCharacterTimerIfAny() {
        if (characterWaitTimer != null) {
            characterWaitTimer.cancel();
            characterWaitTimer = null;
        }
    }

    /**
     * Fetches the live group list once at startup. A null or empty list leaves both the cache and
     * the page untouched.
     */
    private void refreshGroupIfEnded() {
        GroupChatInitRepository.listLiveGroup(new DataCallback<List<LiveGroupVO>>() {
            @Override
            public void onSuccess(List<LiveGroupVO> response) {
                if (response == null || response.isEmpty()) {
                    return;
                }
                // The fetched list goes into the cache, and the group matching groupId is checked.
                // An END status closes the page as cancelled, and errors are ignored.
                BusinessDataCacheManager.getInstance().setLiveGroupList(response);
                LiveGroupVO vo = BusinessDataCacheManager.getInstance().getLiveGroupById(groupId);
                // Status is compared by enum constant name, so only a constant named END closes
                // the page.
                if (vo != null && vo.getStatus() != null && vo.getStatus().name().equals("END")) {
                    Toast.makeText(GroupChatInitActivity.this, "Live group has ended", Toast.LENGTH_LONG).show();
                    finishCancelled();
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
            }
        });
    }

    /**
     * Stops the countdown so its ticks no longer update the destroyed page's views.
     */
    @Override
    protected void onDestroy() {
        cancelCharacterTimerIfAny();
        super.onDestroy();
    }
}
