/*
 * Inflates a companion card and fills it with name, tag, mood, membership badge,
 * profession/stage/level text, a styled progress bar, a recruit badge and an album area, taking
 * the data from a UserCompanionVO and then updating it from pushed NotificationContent. The
 * constructor builds and registers two event resolvers before any ChatInfoProvider exists, so
 * setChatInfoProvider must pass the provider on to them later, and dispose unregisters them. The
 * fields profession, step and level together feed the stage/level line. companionUserId decides
 * which notifications apply and which companion the recruit lookup asks about. notificationId ties
 * the album badge to the read request sent when the badge is reset. Once applyGroupChatStyle sets
 * groupChatStyle, the progress bar, Lottie animation and album area stay suppressed, and nothing
 * in this class clears the flag.
 */
package ai.enjoy.business.chat.widget.charactercard;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.vo.IntimacyEnum;
import ai.enjoy.business.chat.vo.MessageRelationSentiType;
import ai.enjoy.business.chat.vo.MoodType;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.event.CharacterCardInfoChangeEventResolver;
import ai.enjoy.business.event.CharacterCardNotificationEventResolver;
import ai.enjoy.business.membership.MembershipBadgeBinder;
import ai.enjoy.business.membership.MembershipBadgeView;
import ai.enjoy.business.notification.NotificationAlbumUpdate;
import ai.enjoy.business.notification.NotificationExpChange;
import ai.enjoy.business.notification.NotificationLevelUp;
import ai.enjoy.business.notification.NotificationStageUp;
import ai.enjoy.business.notification.base.NotificationContent;
import ai.enjoy.business.team.TeamNativeCoordinator;
import ai.enjoy.business.ugc.place.CompanionExtraInfoManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.CompanionExtraInfoVO;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.cultivation.PhotoApiService;
import ai.enjoy.net.api.cultivation.PhotoIconVO;
import ai.enjoy.net.api.membership.MembershipLevelVO;
import ai.enjoy.net.api.notification.NotificationApiService;
import ai.enjoy.net.api.notification.ReadReqVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.utils.DensityUtil;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.elvishew.xlog.XLog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 人物卡片组件
 * 显示用户姓名、心情、职业等信息
 * 支持 Lottie 动画显示在进度条上方
 */
public class ChatCharacterCardView extends RelativeLayout {
    private static final String TAG = "PersonalCardView";

    private TextView nameText;
    private TextView tagView;
    private TextView moodText;
    /**
     * Read by assembleStepLevelText, where a non-empty profession adds a leading " | " so the
     * stage/level text follows the profession text.
     */
    protected String profession;
    private ImageView recruitIV;
    private MembershipBadgeView membershipBadgeView;

    private LinearLayout socialTagArea;
    private TextView socialText;

    private TextView professionText;
    private TextView stepLevelText;
    private ProgressBar progressBar;
    private View rootLayout;

    private LottieAnimationView lottieAnimation;
    private RelativeLayout albumArea;
    private View albumBadge;

    private Context context;

    private String name;
    private String tag;
    private MoodType mood;
    /**
     * A negative level means no level: assembleStepLevelText then leaves out the "LV" segment, and
     * clear() resets it to -1.
     */
    private int level = -1;

    /**
     * Holds whatever stage text callers pass in, such as the localized intimacy text, "Rival" or a
     * family relation name.
     */
    protected String step;

    /**
     * Kept even when the progress bar is missing or hidden, so the getters report the last values
     * given to setProgress.
     */
    private int progressCurrent = 0;

    private int progressTotal = 100;

    /**
     * Re-applied by updateAlbumBadgeVisibility after each level or step change, so the red dot
     * follows this flag.
     */
    private boolean isShowAlbumBadge = false;

    /**
     * Set by fromUserCompanionVO and cleared by clear(). While it is null,
     * handleNotificationContent ignores every notification.
     */
    protected Long companionUserId;
    /** 相册徽章对应的通知 ID，用于标记已读 */
    private Long notificationId;
    
    // MessageReceiver 相关字段
    private CharacterCardNotificationEventResolver characterCardNotificationEventResolver;
    private CharacterCardInfoChangeEventResolver characterCardInfoChangeEventResolver;
    protected ChatInfoProvider chatInfoProvider;

    /** 招募徽章请求序号，用于丢弃过期的回调 */
    private long teamRecruitRequestSeq = 0L;

    /** 群聊人物卡样式：不展示进度、动画与相册区 */
    private boolean groupChatStyle;

    /**
     * The one- and two-argument constructors both chain to the three-argument one, so init and
     * resolver registration run exactly once per instance.
     */
    public ChatCharacterCardView(Context context) {
        this(context, null);
    }

    public ChatCharacterCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatCharacterCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init must come first, because the layout and child views have to exist before
        // notifications can reach the card. chatInfoProvider is still null when
        // initMessageReceiver runs.
        init(context);
        initMessageReceiver();
    }

    public void dispose() {
        // Unregisters the two resolvers created in the constructor. After this the card no longer
        // receives pushed notifications or info-change events.
        characterCardNotificationEventResolver.unregister();
        characterCardInfoChangeEventResolver.unregister();
    }

    protected void init(Context context) {
        this.context = context;
        // With attachToRoot set to true, the inflated root becomes this view's child at index 0,
        // and rootLayout picks it up below.
        LayoutInflater.from(context).inflate(R.layout.view_personal_card, this, true);

        if (getChildCount() > 0) {
            // rootLayout's padding is later subtracted when the Lottie view is positioned over the
            // progress bar.
            rootLayout = getChildAt(0);
        }

        nameText = findViewById(R.id.name_text);
        tagView = findViewById(R.id.tag_view);
        moodText = findViewById(R.id.mood_view);
        recruitIV = findViewById(R.id.recruit_view);
        socialTagArea = findViewById(R.id.social_tag_area);
        socialText = findViewById(R.id.social_text);
        membershipBadgeView = findViewById(R.id.membership_badge_view);
        MembershipBadgeBinder.applyChatDetailStyle(membershipBadgeView);

        professionText = findViewById(R.id.profession_text);
        stepLevelText = findViewById(R.id.step_level_text);
        progressBar = findViewById(R.id.progress_bar);
        // Runs after progressBar is looked up, because it replaces that bar's drawable and does
        // nothing when the bar is absent.
        applyPercentStopsProgressDrawable();
        lottieAnimation = findViewById(R.id.lottie_animation);
        albumArea = findViewById(R.id.album_area);
        albumBadge = findViewById(R.id.album_badge);

        if (lottieAnimation != null) {
            lottieAnimation.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * 设置进度条的背景与多段渐变进度：粉橙在左、白在右
     */
    private void applyPercentStopsProgressDrawable() {
        // No bar in the layout means no drawable to build.
        if (progressBar == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // A 100dp radius is far larger than the bar's height, so both the track and the fill get
        // fully rounded ends whatever height the bar has.
        float r = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, getResources().getDisplayMetrics());
        // Stroke of half a dp, never below one pixel: density 1.5 gives round(0.75) = 1 px, and
        // density 3 gives round(1.5) = 2 px.
        int strokeW = Math.max(1, Math.round(density * 0.5f));
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(Color.parseColor("#69FFFFFF"));
        background.setStroke(strokeW, Color.WHITE);
        background.setCornerRadius(r);
        // Gradient colors with matching stop positions. The last two stops, 0.995 and 1, are both
        // white, so the far right end is plain white. The two ratio constants declared below are
        // passed in as well.
        PercentStopsGradientDrawable progress = new PercentStopsGradientDrawable(
                new int[]{
                        Color.parseColor("#FE9C8A"),
                        Color.parseColor("#FFE7A9"),
                        Color.parseColor("#FFFFFF"),
                        Color.parseColor("#FFFFFF"),
                },
                new float[]{0f, 0.653647f, 0.995f, 1f},
                r,
                PROGRESS_GRADIENT_START_X_RATIO,
                PROGRESS_GRADIENT_END_X_RATIO);
        // ProgressBar sets a level on the progress layer. With gravity LEFT, scaleWidth 1.0 and no
        // vertical scaling, ScaleDrawable draws only that fraction of the width from the left, so
        // a level of 5000 out of 10000 shows the left half of the gradient.
        ScaleDrawable scaledProgress = new ScaleDrawable(progress, Gravity.LEFT, 1.0f, -1);
        // Insetting the fill by the stroke width keeps it inside the white border drawn by the
        // background layer.
        InsetDrawable progressDrawable = new InsetDrawable(scaledProgress, strokeW, strokeW, strokeW, strokeW);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{background, progressDrawable});
        // The android.R.id background and progress ids let ProgressBar find which layer to drive
        // with its level.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        progressBar.setProgressDrawable(layerDrawable);
    }

    /**
     * Public ratios handed to PercentStopsGradientDrawable when the progress fill is built.
     */
    public static final float PROGRESS_GRADIENT_START_X_RATIO = 0.62f;
    public static final float PROGRESS_GRADIENT_END_X_RATIO = 1f;

    /**
     * 群聊形态：隐藏进度、动画与相册区，职业文本占满宽度，阶段文案不带等级
     */
    public void applyGroupChatStyle() {
        // The flag is set first, because the helpers called here and later ones (setProgress,
        // dealAlbumAreaVisibility, localAdjustAlbumBadge, playAnimation, assembleStepLevelText)
        // check it to skip group-chat-hidden parts.
        groupChatStyle = true;
        hideProgress();
        if (lottieAnimation != null) {
            lottieAnimation.setVisibility(View.GONE);
        }
        setAlbumAreaVisibility(View.GONE);
        // Without the album area, the content container loses its end margin. Its parent keeps its
        // left padding, gets 5dp on the right and none at top or bottom.
        View contentContainer = findViewById(R.id.content_container);
        if (contentContainer != null) {
            ViewGroup.LayoutParams lp = contentContainer.getLayoutParams();
            if (lp instanceof android.widget.RelativeLayout.LayoutParams) {
                android.widget.RelativeLayout.LayoutParams rlp = (android.widget.RelativeLayout.LayoutParams) lp;
                rlp.setMarginEnd(0);
                contentContainer.setLayoutParams(rlp);
            }
            ViewGroup vgParent = (ViewGroup) contentContainer.getParent();
            vgParent.setPadding(vgParent.getPaddingLeft(),
                    0, DensityUtil.dpToPx(5), 0);
        }
        // With nothing on the right, the profession text is stretched to the full width.
        ViewGroup.LayoutParams pro = professionText.getLayoutParams();
        pro.width = ViewGroup.LayoutParams.MATCH_PARENT;
        professionText.setLayoutParams(pro);
        // Re-renders the stage line right away, so the "LV" segment already shown is stripped.
        updateProfessionStepLevelText();
    }

    /**
     * 初始化MessageReceiver监听器
     */
    protected void initMessageReceiver() {
        // Each resolver receives this card and the current provider, which is null when called
        // from the constructor. setChatInfoProvider corrects that later.
        characterCardNotificationEventResolver = new CharacterCardNotificationEventResolver(this, chatInfoProvider);
        characterCardNotificationEventResolver.register(NotificationContent.class);
        characterCardInfoChangeEventResolver = new CharacterCardInfoChangeEventResolver(this, chatInfoProvider);
        characterCardInfoChangeEventResolver.register(CharacterCardInfoChangeEventResolver.InfoChangeEvent.class);
    }

    /**
     * 设置聊天信息供应者
     */
    public void setChatInfoProvider(ChatInfoProvider provider) {
        // The field is stored and also pushed into both resolvers, because they captured a null
        // provider at construction.
        this.chatInfoProvider = provider;
        characterCardNotificationEventResolver.setChatInfoProvider(provider);
        characterCardInfoChangeEventResolver.setChatInfoProvider(provider);
    }

    /**
     * 将Lottie动画对齐到ProgressBar上方
     */
    private void alignLottieToProgressBar() {
        // Positioning needs both the bar and the animation view.
        if (progressBar == null || lottieAnimation == null) {
            return;
        }

        // 获取 ProgressBar 在窗口中的位置（需要在布局完成后才能获取正确位置）
        int[] progressBarLocation = new int[2];
        // Window coordinates are only valid after layout, which is why playAnimation calls this
        // from a posted Runnable.
        progressBar.getLocationInWindow(progressBarLocation);

        // 获取 LottieView 的 RelativeLayout 父容器在窗口中的位置
        int[] relativeLayoutLocation = new int[2];
        getLocationInWindow(relativeLayoutLocation);

        // 计算 ProgressBar 在 RelativeLayout 中的相对位置
        int relativeLeft = progressBarLocation[0] - relativeLayoutLocation[0];
        int relativeTop = progressBarLocation[1] - relativeLayoutLocation[1];

        // 计算 ProgressBar 中心位置
        int progressBarCenterX = relativeLeft + progressBar.getWidth() / 2;
        int progressBarCenterY = relativeTop + progressBar.getHeight() / 2;

        int rootPaddingLeft = 0;
        int rootPaddingTop = 0;
        // 父容器的 padding 会影响子元素的实际位置
        if (rootLayout != null) {
            rootPaddingLeft = rootLayout.getPaddingLeft();
            rootPaddingTop = rootLayout.getPaddingTop();
        }

        // Example: the bar sits at relativeLeft 40 with width 200, so its center is at 140. With a
        // Lottie width of 60 and a left padding of 10, the left margin becomes 140 - 30 - 10 =
        // 100.
        int lottieLeft = progressBarCenterX - lottieAnimation.getWidth() / 2 - rootPaddingLeft;
        // The vertical offset is computed and logged, but only the left margin is applied below.
        int lottieTop = progressBarCenterY - lottieAnimation.getHeight() / 2 - rootPaddingTop;

        XLog.tag(TAG).d(String.format("对齐信息 - ProgressBar: 位置(%d,%d) 尺寸(%dx%d) 中心(%d,%d) | Lottie: 尺寸(%dx%d) Margin(%d,%d) | Padding(%d,%d) | RootLayout: %s",
                relativeLeft, relativeTop, progressBar.getWidth(), progressBar.getHeight(),
                progressBarCenterX, progressBarCenterY,
                lottieAnimation.getWidth(), lottieAnimation.getHeight(), lottieLeft, lottieTop,
                rootPaddingLeft, rootPaddingTop,
                rootLayout != null ? "存在" : "null"));

        // 获取当前的 LayoutParams 并设置 margin
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lottieAnimation.getLayoutParams();
        // Only the horizontal placement changes; the vertical position comes from the layout.
        lp.leftMargin = lottieLeft;

        lottieAnimation.setLayoutParams(lp);
    }

    public void setName(String name) {
        // The value is stored even when the text view is missing, so getName still returns it.
        this.name = name;
        if (nameText != null) {
            nameText.setText(name);
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
        if (tagView != null) {
            // A null or empty tag hides the tag view, so clear() and companions without tags leave
            // no empty pill.
            if (tag != null && !tag.isEmpty()) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(tag);
            } else {
                // 当tag为null或空字符串时，自动设置为GONE
                tagView.setVisibility(View.GONE);
            }
        }
    }

    public void setMood(MoodType mood) {
        this.mood = mood;
        if (this.moodText != null) {
            // A null mood hides the mood text. Otherwise the mood's own text and hex color are
            // applied.
            if (mood == null) {
                this.moodText.setVisibility(View.GONE);
            } else {
                this.moodText.setVisibility(View.VISIBLE);
                this.moodText.setText(mood.getDisplayText(context));
                this.moodText.setTextColor(Color.parseColor(mood.getColorHexWithPrefix()));
            }
        }
    }

    public void setRecruitVisibility(int visibility) {
        if (recruitIV != null) {
            recruitIV.setVisibility(visibility);
        }
    }

    /**
     * 异步刷新招募徽章显示，只采用最新一次请求的结果。
     */
    public void refreshRecruitVisibility() {
        // Each call takes a new sequence number. A callback carrying an older number returns
        // without doing anything, so a slow earlier reply cannot overwrite a newer one. clear()
        // also bumps the counter to drop replies still pending.
        final long seq = ++teamRecruitRequestSeq;
        // The badge stays hidden while the lookup is pending and is shown only when the companion
        // turns out to be in the current team.
        setRecruitVisibility(GONE);
        TeamNativeCoordinator.isCompanionInCurrentTeam(companionUserId, (isInCurrentTeam) -> {
            if (seq != teamRecruitRequestSeq) {
                return;
            }
            setRecruitVisibility(isInCurrentTeam ? VISIBLE : GONE);
        });
    }

    public void setSocialStatus(boolean real) {
        if (socialTagArea != null) {
            // true gives the blue background and "Real Player"; false gives the gray one and
            // "Player AutoPilot".
            socialTagArea.setBackgroundResource(real ? R.drawable.bg_blue_0789ec_round_10 : R.drawable.bg_gray_round_8);
        }
        if (socialText != null) {
            socialText.setText(real ? "Real Player" : "Player AutoPilot");
        }
    }

    public void setSocialVisibility(int visibility) {
        if (socialTagArea != null) {
            socialTagArea.setVisibility(visibility);
        }
    }

    /**
     * 刷新会员徽章。
     */
    public void setMembershipLevel(MembershipLevelVO membershipLevel) {
        // clear() passes null here to reset the badge through the binder.
        MembershipBadgeBinder.bind(membershipBadgeView, membershipLevel);
    }

    public void setProfession(String profession) {
        this.profession = profession;
        updateProfessionStepLevelText();
    }

    public void setLevel(int level) {
        // A level change re-renders the stage line and re-applies the album badge flag.
        this.level = level;
        updateProfessionStepLevelText();
        updateAlbumBadgeVisibility();
    }

    public void setStep(String step, IntimacyEnum intimacyEnum) {
        // The stored level is kept. Only the stage text and the album area visibility derived from
        // intimacyEnum change.
        this.step = step;
        dealAlbumAreaVisibility(intimacyEnum);
        updateProfessionStepLevelText();
        updateAlbumBadgeVisibility();
    }

    private void dealAlbumAreaVisibility(IntimacyEnum intimacyEnum){
        // In group chat style the album area stays hidden whatever the intimacy is.
        if (groupChatStyle) {
            return;
        }
        // UNKNOWN intimacy hides the album area and any other value shows it. The comparison goes
        // through toString with case ignored.
        if (intimacyEnum.toString().equalsIgnoreCase(IntimacyEnum.UNKNOWN.toString())) {
            setAlbumAreaVisibility(View.GONE);
        }else{
            setAlbumAreaVisibility(View.VISIBLE);
        }
    }

    public void setStepLevel(String step, int level, IntimacyEnum intimacyEnum) {
        // Sets stage and level together, so the text is rebuilt once. clear() uses this with null,
        // -1 and UNKNOWN to blank both.
        this.step = step;
        this.level = level;
        dealAlbumAreaVisibility(intimacyEnum);
        updateProfessionStepLevelText();
        updateAlbumBadgeVisibility();
    }

    /**
     * 更新职业/阶段/等级显示文本
     */
    private void updateProfessionStepLevelText() {
        // Everything is skipped when professionText is missing. stepLevelText is used without its
        // own check.
        if (professionText != null) {
            // 设置职业文本
            if (profession != null && !profession.isEmpty()) {
                professionText.setText(profession);
                professionText.setVisibility(View.VISIBLE);
            } else {
                professionText.setVisibility(View.GONE);
            }

            // 组合 阶段 和 等级 显示
            String stepLevelTextStr = assembleStepLevelText();
            // The result is empty only when there is no profession, no step, and level is
            // negative; the line is then hidden rather than left blank.
            if (stepLevelTextStr.isEmpty()) {
                stepLevelText.setVisibility(View.GONE);
            } else {
                stepLevelText.setVisibility(View.VISIBLE);
                stepLevelText.setText(stepLevelTextStr);
            }
        }
    }

    /**
     * 组装显示在 {@link #stepLevelText} 的文案：「 | 阶段 | LVN」，有职业时以分隔符开头。
     */
    protected String assembleStepLevelText() {
        // Examples: profession "Chef", step "Friend", level 3 gives " | Friend | LV3". No
        // profession, step "Friend", level -1 gives "Friend | ". Profession only, level 2 gives "
        // | LV2".
        StringBuilder sb = new StringBuilder();

        if (profession != null && !profession.isEmpty()) {
            sb.append(" | ");
        }

        if (step != null && !step.isEmpty()) {
            sb.append(step);
            sb.append(" | ");
        }

        if (level >= 0) {
            sb.append("LV");
            sb.append(level);
        }
        String s = sb.toString();
        if (groupChatStyle) {
            // Group chat cards show the stage without its level.
            return stripLevelSegmentFromStepLevel(s);
        }
        return s;
    }

    /** 去掉末尾「 | LVN」中的等级段，仅保留阶段等，供 {@link #groupChatStyle} 使用 */
    private String stripLevelSegmentFromStepLevel(String full) {
        // Nothing to strip when the text is empty or no level was appended.
        if (TextUtils.isEmpty(full) || level < 0) {
            return full;
        }
        String lvt = "LV" + level;
        // Example: " | Friend | LV3" with level 3 loses "LV3", leaving " | Friend | ", and the
        // trailing separator is then removed to give " | Friend".
        if (full.endsWith(lvt)) {
            String s = full.substring(0, full.length() - lvt.length());
            if (s.endsWith(" | ")) {
                // Removes the three characters of " | " left before the level segment.
                s = s.substring(0, s.length() - 3);
            }
            return s;
        }
        return full;
    }

    /**
     * 按 companionUserId 请求相册徽章状态，并记录 {@code notificationId} 供 {@link #resetAlbumBadge()} 标记已读。
     */
    public void syncAlbumBadgeStatus(Long companionUserId) {
        albumIconRequest(companionUserId, new DataCallback<PhotoIconVO>() {
            @Override
            public void onSuccess(PhotoIconVO data) {
                // The badge is set before the id is stored, because setShowAlbumBadge(false)
                // clears notificationId. Assigning afterwards keeps the id from this response.
                setShowAlbumBadge(data.isNews());
                notificationId = data.getNotificationId();
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    public void resetAlbumBadge(){
        // The read request must go out before setShowAlbumBadge(false) clears notificationId. In
        // the other order the id would be null and albumIconReadRequest would send nothing.
        albumIconReadRequest(notificationId,null);
        setShowAlbumBadge(false);
    }

    public void setShowAlbumBadge(boolean showAlbumBadge) {
        this.isShowAlbumBadge = showAlbumBadge;
        if (!showAlbumBadge) {
            // Hiding the badge drops its notification id, so a later reset has nothing to mark as
            // read.
            notificationId = null;
        }
        updateAlbumBadgeVisibility();
    }

    private void updateAlbumBadgeVisibility() {
        // Only the badge dot is toggled here; album area visibility is handled by
        // dealAlbumAreaVisibility and localAdjustAlbumBadge.
        setAlbumBadgeVisibility(isShowAlbumBadge ? View.VISIBLE : View.GONE);
    }

    /**
     * 根据当前 level / step 判断是否需要展示相册区及徽章红点：
     * level in (1, 4, 11, 56) 或 step == ACQUAINTANCE（熟人）
     */
    private void localAdjustAlbumBadge() {
        // Group chat cards never show the album area.
        if (groupChatStyle) {
            return;
        }
        // A fixed set of levels triggers the album prompt. Any other level falls through to the
        // stage check below.
        boolean shouldShow = level == 1 || level == 4 || level == 11
                || level == 56 ;
        if (!shouldShow && step != null) {
            // The step field is compared with the ACQUAINTANCE server key.
            shouldShow = step.equals(IntimacyEnum.ACQUAINTANCE.getServerKey());
        }

        // This only ever turns the area and badge on. When the conditions fail, the current
        // visibility is left as it is.
        if (shouldShow) {
            setAlbumAreaVisibility(View.VISIBLE);
            setAlbumBadgeVisibility(View.VISIBLE);
        }
    }

    public void setProgress(int current, int total) {
        // Values are stored before the null and group-style checks, so the getters still reflect
        // them.
        this.progressCurrent = current;
        this.progressTotal = total;
        if (this.progressBar == null) {
            return;
        }
        if (groupChatStyle) {
            this.progressBar.setVisibility(GONE);
            return;
        }
        this.progressBar.setVisibility(VISIBLE);
        // The max is set before the progress because ProgressBar clamps progress to the current
        // max. Example: current 50 and total 200 shows a quarter of the bar. A total of 0 from
        // missing scores leaves the bar empty.
        this.progressBar.setMax(total);
        this.progressBar.setProgress(current);
    }

    public void hideProgress() {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 播放动画
     * 先将动画对齐到ProgressBar上方，再显示播放
     */
    public void playAnimation(MessageRelationSentiType type) {
        // Nothing plays in group chat style, without the bar or animation view, or for a null
        // sentiment type.
        if (groupChatStyle|| lottieAnimation == null || progressBar == null || type == null) {
            return;
        }
        // INVISIBLE, unlike GONE, keeps the view in layout so its size can be read. Alignment and
        // playback are posted to run later on the UI thread, after the current work.
        lottieAnimation.setVisibility(INVISIBLE);
        post(new Runnable() {
            @Override
            public void run() {
                // 先对齐位置
                alignLottieToProgressBar();

                // 加载动画文件
                lottieAnimation.setAnimation(type.getAnimationAsset());
                // The end listener hides the view and removes all animator listeners, so listeners
                // do not pile up across repeated plays.
                lottieAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        lottieAnimation.setVisibility(GONE);
                        lottieAnimation.removeAllAnimatorListeners();
                    }
                });
                lottieAnimation.setVisibility(View.VISIBLE);
                lottieAnimation.playAnimation();
            }
        });
    }

    /**
     * 设置相册区域的可见性
     */
    public void setAlbumAreaVisibility(int visibility) {
        // The album area is optional in the layout, so a missing view is ignored.
        if (albumArea != null) {
            albumArea.setVisibility(visibility);
        }
    }

    /**
     * 设置相册徽章的可见性
     */
    public void setAlbumBadgeVisibility(int visibility) {
        if (albumBadge != null) {
            albumBadge.setVisibility(visibility);
        }
    }

    public void fromUserCompanionVO(UserCompanionVO companionVO,MoodType mood) {
        if (companionVO != null) {
            // The id is set first, because resolveMembershipLevel, the notification filter and
            // refreshRecruitVisibility all depend on it.
            companionUserId = companionVO.getUserId();
            setMembershipLevel(resolveMembershipLevel(companionVO));
            // Example: given "Ann" with family "Lee" shows "Ann Lee"; an empty family name shows
            // just "Ann".
            if (TextUtils.isEmpty(companionVO.getFamilyName())) {
                setName(companionVO.getGivenName());
            }else{
                setName(String.format("%s %s", companionVO.getGivenName(), companionVO.getFamilyName()));
            }
            // Only the first business tag is shown, and a null or empty list hides the tag view.
            setTag(companionVO.getBizTag() != null && !companionVO.getBizTag().isEmpty() ? companionVO.getBizTag().get(0) : null);
            // NORMAL users get no mood and show the social tag area below; other user types show
            // the given mood and hide the social tag area.
            if(UserTypeEnum.NORMAL.equals(companionVO.getUserType())){
                setMood(null);
            }else{
                setMood(mood);
            }
            setProfession(companionVO.getProfession());
            // A null step is looked up through UNKNOWN's string, so stepName is always the text of
            // some IntimacyEnum value.
            String stepName = IntimacyEnum.fromServerKey(companionVO.getStep() == null ? IntimacyEnum.UNKNOWN.toString() : companionVO.getStep().toString()).getText(context);
            IntimacyEnum intimacyEnum = companionVO.getStep() == null ? IntimacyEnum.UNKNOWN : IntimacyEnum.fromServerKey(companionVO.getStep().toString());
            // Without a level only the stage changes, and the previous level stays in the text.
            if (companionVO.getLevel()!=null) {
                setStepLevel(stepName, companionVO.getLevel(), intimacyEnum);
            } else {
                setStep(stepName, intimacyEnum);
            }
            // Rival friends and family members replace the stage text with "Rival" or the family
            // relation name, but keep the resolved intimacy for album visibility.
            if ("Rival".equalsIgnoreCase(companionVO.getFriendship()) && IntimacyEnum.FRIEND.equals(intimacyEnum)) {
                setStep("Rival", intimacyEnum);
            }else if(Boolean.TRUE.equals(companionVO.isFamily())){
                setStep(companionVO.getFamilyRelationName(), intimacyEnum);
            }
            // Progress is the score within the current level band. Example: score 150, min 100,
            // max 300 gives 50 of 200. Missing scores give 0 and a total of 0.
            setProgress(
                    companionVO.getCurrentLevelScore() != null && companionVO.getCurrentLevelMinScore() != null ? companionVO.getCurrentLevelScore() - companionVO.getCurrentLevelMinScore() : 0,
                     companionVO.getCurrentLevelMinScore() != null && companionVO.getCurrentLevelMaxScore() != null ? companionVO.getCurrentLevelMaxScore() - companionVO.getCurrentLevelMinScore() : 0 );
            if(UserTypeEnum.NORMAL.equals(companionVO.getUserType())){
                setSocialVisibility(VISIBLE);
            }else{
                setSocialVisibility(GONE);
            }
            refreshRecruitVisibility();
        }
    }

    private MembershipLevelVO resolveMembershipLevel(UserCompanionVO companionVO) {
        // Returns null when the user id is missing or when CompanionExtraInfoManager holds no
        // extra info for that user.
        Long userId = companionVO.getUserId();
        if (userId == null) {
            return null;
        }

        CompanionExtraInfoVO companionExtraInfo =
                CompanionExtraInfoManager.getInstance().get(userId);
        if (companionExtraInfo == null) {
            return null;
        }

        return companionExtraInfo.getMembershipLevel();
    }

    public void clear() {
        setName(null);
        setTag(null);
        setMood(null);
        setProfession(null);
        // Resets stage and level together. UNKNOWN hides the album area unless the group chat
        // style is on.
        setStepLevel(null, -1, IntimacyEnum.UNKNOWN);
        // Restores the default progress range. In the normal style this also makes the bar
        // visible.
        setProgress(0, 100);
        setSocialVisibility(GONE);
        // Bumping the sequence makes any recruit lookup still in flight return without touching
        // the badge.
        teamRecruitRequestSeq++;
        setRecruitVisibility(GONE);
        setShowAlbumBadge(false);
        setMembershipLevel(null);
        // Cleared last, after the other resets, so every later notification is ignored until
        // fromUserCompanionVO runs again.
        companionUserId = null;
    }

    public String getName() {
        return name;
    }


    public MoodType getMood() {
        return mood;
    }

    public int getLevel() {
        return level;
    }


    public String getProfession() {
        return profession;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public String getStep() {
        return step;
    }

    public int getProgressCurrent() {
        return progressCurrent;
    }

    public int getProgressTotal() {
        return progressTotal;
    }

    public Long getCompanionUserId() {
        return companionUserId;
    }

    /**
     * 处理推送信息，更新UI
     */
    public void handleNotificationContent(NotificationContent content) {
        // Each notification type is applied only when it names the companion currently on the
        // card.
        if (content instanceof NotificationExpChange notificationExpChange) {
            if (companionUserId == null || !companionUserId.equals(notificationExpChange.getCompanionUserId())) {
                return;
            }
            // The mood changes only when the notification carries a non-empty mood string.
            if(!TextUtils.isEmpty(notificationExpChange.getCompanionMood())){
                setMood(MoodType.fromString(notificationExpChange.getCompanionMood()));
            }

            IntimacyEnum newStep = null;
            if(notificationExpChange.getNewStep()!=null){
                newStep = IntimacyEnum.fromServerKey(notificationExpChange.getNewStep().toString());
                // For family companions the family relation name replaces the stage text, as in
                // fromUserCompanionVO.
                if(chatInfoProvider!=null){
                    UserCompanionVO companionVO = chatInfoProvider.getCompanionVO();
                    if(companionVO!=null&& Boolean.TRUE.equals(companionVO.isFamily())){
                        setStep(companionVO.getFamilyRelationName(), newStep);
                    }else{
                        setStep(newStep.getText(context), newStep);
                    }
                }else{
                    setStep(newStep.getText(context), newStep);
                }
            }

            // The level only ever rises from an experience change and is never lowered by one.
            if(notificationExpChange.getNewLevel()>getLevel()){
                setLevel(notificationExpChange.getNewLevel());
            }

            // Progress is recalculated only when score, min and max are all present, using the
            // same band arithmetic as fromUserCompanionVO.
            if(notificationExpChange.getCurrentLevelMaxScore() != null && notificationExpChange.getCurrentLevelMinScore() != null && notificationExpChange.getNewScore() != null){
                setProgress(notificationExpChange.getNewScore() - notificationExpChange.getCurrentLevelMinScore(),
                        notificationExpChange.getCurrentLevelMaxScore() - notificationExpChange.getCurrentLevelMinScore());
            }

            // The sentiment string is mapped to an animation type, and playAnimation ignores a
            // null result.
            if (notificationExpChange.getSentiment() != null) {
                playAnimation(MessageRelationSentiType.fromString(notificationExpChange.getSentiment().toString()));
            }
        }else if (content instanceof NotificationStageUp notificationStageUp) {
            if (companionUserId == null || !companionUserId.equals(notificationStageUp.getCompanionUserId())) {
                return;
            }
            // The key is resolved even when empty. The stage text is replaced only for a non-empty
            // key, but the Rival and family overrides below still use the resolved value.
            IntimacyEnum newStep = IntimacyEnum.fromServerKey(notificationStageUp.getCurrentStepName());
            if (!TextUtils.isEmpty(notificationStageUp.getCurrentStepName())) {
                setStep(newStep.getText(getContext()), newStep);
            }
            // Rival friends show "Rival". Otherwise family companions, as reported by the
            // provider, show their family relation name.
            if ("Rival".equalsIgnoreCase(notificationStageUp.getRelationTag()) && IntimacyEnum.FRIEND.equals(newStep)) {
                setStep("Rival", newStep);
            }else{
                if(chatInfoProvider!=null){
                    UserCompanionVO companionVO = chatInfoProvider.getCompanionVO();
                    if(companionVO!=null && Boolean.TRUE.equals(companionVO.isFamily())){
                        setStep(companionVO.getFamilyRelationName(), newStep);
                    }
                }
            }
            // After a stage change the card may reveal the album area and badge locally, without
            // waiting for a server reply.
            localAdjustAlbumBadge();
        }else if (content instanceof NotificationLevelUp notificationLevelUp) {
            if (companionUserId == null || !companionUserId.equals(notificationLevelUp.getCompanionUserId())) {
                return;
            }
            // Level and progress are applied separately, so a notification missing one still
            // updates the other.
            if(notificationLevelUp.getCurrentLevel()!=null){
                setLevel(notificationLevelUp.getCurrentLevel());
            }
            if(notificationLevelUp.getCurrentLevelMaxScore() != null && notificationLevelUp.getCurrentLevelMinScore() != null && notificationLevelUp.getCurrentLevelScore() != null){
                setProgress(notificationLevelUp.getCurrentLevelScore() - notificationLevelUp.getCurrentLevelMinScore(),
                        notificationLevelUp.getCurrentLevelMaxScore() - notificationLevelUp.getCurrentLevelMinScore());
            }
            localAdjustAlbumBadge();
        }else if (content instanceof NotificationAlbumUpdate notificationAlbumUpdate) {
            if (companionUserId == null || !companionUserId.equals(notificationAlbumUpdate.getCompanionUserId())) {
                return;
            }
            // Same order as syncAlbumBadgeStatus: the flag is set first, since a false value
            // clears notificationId, and only then is the notification's id stored.
            setShowAlbumBadge(notificationAlbumUpdate.isPhotoNew());
            notificationId = notificationAlbumUpdate.getNotificationId();
        }
    }
    private void albumIconRequest(Long companionUserId, DataCallback<PhotoIconVO> callback) {
        // Without a companion id no request is made and the callback is never invoked.
        if (companionUserId == null) {
            return;
        }
        RetrofitAPIManager.getInstance().provideClientApi(PhotoApiService.class).albumIcon(companionUserId).enqueue(new CommonCallback<BaseResponse<PhotoIconVO>, PhotoIconVO>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<PhotoIconVO>> call, Response<BaseResponse<PhotoIconVO>> response, PhotoIconVO data) {
                // Successful data is handed to the optional callback. Other outcomes are left to
                // CommonCallback, which also receives the callback.
                if(callback!=null) {
                    callback.onSuccess(data);
                }
            }
        });
    }
    private void albumIconReadRequest(Long notificationId, DataCallback<Boolean> callback) {
        // Without a notification id there is nothing to mark as read, so nothing is sent.
        if (notificationId == null) {
            return;
        }
        ReadReqVO reqVO = new ReadReqVO();
        // The read request carries a single-element id list for this badge's notification.
        reqVO.setNotificationIds(List.of(notificationId));
        RetrofitAPIManager.getInstance().provideClientApi(NotificationApiService.class).readMsg(reqVO).enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response, Boolean data) {
                if(callback!=null) {
                    callback.onSuccess(data);
                }
            }
        });

    }
}
