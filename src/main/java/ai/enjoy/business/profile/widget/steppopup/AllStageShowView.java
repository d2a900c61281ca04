/*
 * Builds the content of a stage-up card as a rounded panel with three parts stacked vertically: a
 * header, a 379dp-high middle row and an OK button. The header holds an avatar frame and a
 * two-part styled title. In the middle row, a fixed-width AllStageView sits beside an
 * AllStageScrollView that fills the remaining width. The constructors build the whole view tree
 * once, through init. Each setStageUpData call then rewrites the title, family mark and avatar,
 * and hands the same data object to both stage views. OK clicks go to whatever listener is set at
 * click time.
 */
package ai.enjoy.business.profile.widget.steppopup;

import ai.enjoy.R;
import ai.enjoy.business.chat.vo.IntimacyEnum;
import ai.enjoy.business.notification.NotificationStageUp;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EnjoyButton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.RelativeCornerSize;
import com.google.android.material.shape.RoundedCornerTreatment;

/**
 * 全阶段显示
 */
public class AllStageShowView extends FrameLayout {

    /**
     * Always used for the prompt part of the title, and for the stage part too unless the relation
     * is flagged as a rival.
     */
    private static final int COLOR_TITLE_DEFAULT = Color.parseColor("#512E11");
    private static final int COLOR_TITLE_RIVAL = Color.parseColor("#E50400");

    // 顶部提示图标
    private ImageView tipImageView;
    /**
     * Cropped to a circle, because a relative corner size of 0.5 gives each corner a radius of
     * half the view's size.
     */
    private ShapeableImageView userImageView;
    private ImageView familyMarkView;
    // 标题
    private TextView titleTextView;
    // 背景容器
    private LinearLayout bgContainer;
    // 全阶段显示视图
    private AllStageView allStageView;
    private AllStageScrollView allStageScrollView;
    // 按钮
    private EnjoyButton okButton;

    /**
     * Last data passed in. While it is null, updateUI returns early and the views keep their
     * initial content.
     */
    private NotificationStageUp stageUpData;
    private OnOkClickListener okClickListener;

    public interface OnOkClickListener {
        void onOkClick();
    }

    public AllStageShowView(Context context) {
        super(context);
        init();
    }

    public AllStageShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initViews();
        setupLayout();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        bgContainer = new LinearLayout(getContext());
        bgContainer.setOrientation(LinearLayout.VERTICAL);
        bgContainer.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
        // Clipping is off so the avatar frame, which is pulled left by a negative margin, can draw
        // over this container's padding.
        bgContainer.setClipChildren(false);
        bgContainer.setClipToPadding(false);
        // bgContainer 设置背景色 #FFEEE5、24dp圆角
        bgContainer.setBackgroundColor(Color.parseColor("#FFEEE5"));
        // The drawable carries the same colour plus the 24dp corners. setBackground replaces the
        // flat colour set on the previous line.
        GradientDrawable bgContainerDrawable = new GradientDrawable();
        bgContainerDrawable.setColor(Color.parseColor("#FFEEE5"));
        bgContainerDrawable.setCornerRadius(dpToPx(24));
        bgContainer.setBackground(bgContainerDrawable);

        // 顶部 LinearLayout
        LinearLayout topLinear = new LinearLayout(getContext());
        topLinear.setOrientation(LinearLayout.HORIZONTAL);
        topLinear.setGravity(Gravity.CENTER_VERTICAL);
        // Right-only padding keeps the weighted title from running to the panel's right edge.
        topLinear.setPadding(dpToPx(0), dpToPx(0), dpToPx(16), dpToPx(0));

        // 顶部提示图标
        tipImageView = new ImageView(getContext());
        tipImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        tipImageView.setImageResource(R.drawable.stageup_top_tip);
        // At 124dp, the tip image is exactly the frame's size and fills it. The 104dp avatar
        // centred on top leaves a 10dp band of the tip image showing on every side.
        LayoutParams topIconParams = new LayoutParams(dpToPx(124), dpToPx(124));
        topIconParams.gravity = Gravity.CENTER;
        tipImageView.setLayoutParams(topIconParams);

        userImageView = new ShapeableImageView(getContext());
        userImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        userImageView.setShapeAppearanceModel(userImageView.getShapeAppearanceModel()
                .toBuilder()
                .setAllCorners(new RoundedCornerTreatment())
                .setAllCornerSizes(new RelativeCornerSize(0.5f))
                .build());
        LayoutParams userImageParams = new LayoutParams(dpToPx(104), dpToPx(104));
        userImageParams.gravity = Gravity.CENTER;
        userImageView.setLayoutParams(userImageParams);

        familyMarkView = new ImageView(getContext());
        familyMarkView.setImageResource(R.drawable.family_light);
        familyMarkView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        familyMarkView.setVisibility(GONE);
        LayoutParams familyIconParams = new LayoutParams(dpToPx(24), dpToPx(24));
        // Pinned to the frame's bottom-right corner and moved inward by the margins, so it
        // overlaps the lower edge of the avatar.
        familyIconParams.gravity = Gravity.BOTTOM | Gravity.END;
        familyIconParams.bottomMargin = dpToPx(6);
        familyIconParams.rightMargin = dpToPx(12);
        familyMarkView.setLayoutParams(familyIconParams);

        // 标题
        titleTextView = new TextView(getContext());
        titleTextView.setTextSize(20f);
        titleTextView.setTextColor(COLOR_TITLE_DEFAULT); // 标题颜色
        titleTextView.setGravity(Gravity.LEFT);
        UIUtil.applyHindTypefaceWithWeight(getContext(), titleTextView, 400);
        // Zero width with weight 1 lets the title take all the header width left after the 124dp
        // avatar frame.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        textParams.leftMargin = dpToPx(8);
        titleTextView.setLayoutParams(textParams);

        // 中间区域 LinearLayout
        LinearLayout centerLinear = new LinearLayout(getContext());
        centerLinear.setOrientation(LinearLayout.HORIZONTAL);
        centerLinear.setPadding(0, dpToPx(8), 0, 0);

        // 全阶段显示视图
        allStageView = new AllStageView(getContext());
        // The 379dp height matches AllStageView's VIEW_HEIGHT, which that view divides among its
        // rows. The scroll view gets the same height, so both columns line up.
        LinearLayout.LayoutParams allStageParams = new LinearLayout.LayoutParams(dpToPx(97), dpToPx(379));
        allStageView.setLayoutParams(allStageParams);

        // 全阶段滚动视图（右侧）
        allStageScrollView = new AllStageScrollView(getContext());
        LinearLayout.LayoutParams allStageScrollParams = new LinearLayout.LayoutParams(0, dpToPx(379), 1);
        allStageScrollView.setLayoutParams(allStageScrollParams);

        // 底部按钮
        okButton = new EnjoyButton(getContext());
        okButton.setText(R.string.stage_up_ok);
        okButton.setTextColor(Color.parseColor("#FFFFFF")); // 按钮文字颜色
        okButton.setVariant(0);
        okButton.setButtonSize(1);
        okButton.setShadowEnabled(false);
        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        okParams.topMargin = dpToPx(16);
        okParams.bottomMargin = dpToPx(6);
        okParams.leftMargin = dpToPx(14);
        okParams.rightMargin = dpToPx(14);
        okButton.setLayoutParams(okParams);
        // The listener field is read when the click happens, not when the button is built, so a
        // listener set later still receives clicks. With no listener, a click does nothing.
        okButton.setOnClickListener(v -> {
            if (okClickListener != null) {
                okClickListener.onOkClick();
            }
        });

        // 用户头像
        FrameLayout userImageFrame = new FrameLayout(getContext());
        userImageFrame.addView(tipImageView);
        userImageFrame.addView(userImageView);
        userImageFrame.addView(familyMarkView);
        LinearLayout.LayoutParams userImageFrameParams = new LinearLayout.LayoutParams(dpToPx(124), dpToPx(124));
        // The -20dp margin shifts the frame left past bgContainer's 10dp padding. Clipping is
        // disabled on both topLinear and bgContainer so the overlap is drawn rather than cut off.
        userImageFrameParams.leftMargin = -dpToPx(20);
        userImageFrame.setLayoutParams(userImageFrameParams);

        topLinear.setClipChildren(false);
        topLinear.setClipToPadding(false);
        topLinear.addView(userImageFrame);
        topLinear.addView(titleTextView);

        // 组合中间区域
        centerLinear.addView(allStageView);
        centerLinear.addView(allStageScrollView);

        // 组合
        this.addView(bgContainer);
        bgContainer.addView(topLinear);
        bgContainer.addView(centerLinear);
        bgContainer.addView(okButton);
    }

    /**
     * Must run after initViews, because it assigns params to bgContainer, which initViews creates:
     * full width and content height inside this FrameLayout.
     */
    private void setupLayout() {
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        bgContainer.setLayoutParams(layoutParams);
    }

    /**
     * 设置数据
     */
    public void setStageUpData(NotificationStageUp data) {
        this.stageUpData = data;
        updateUI();
    }

    private void updateUI() {
        if (stageUpData == null) {
            return;
        }

        // A null name becomes "" so the string formatting below never inserts the word null.
        String userName = stageUpData.getUserName() != null ? stageUpData.getUserName() : "";

        // 标题
        IntimacyEnum ie = IntimacyEnum.fromServerKey(stageUpData.getCurrentStepName());
        boolean isRival = StageUpDialogDataHelper.isFriendshipRivalTag(stageUpData, ie);
        // The family state comes either from the data flag or from the MARRIAGE and FOREVERSHIP
        // stages. It controls the avatar badge in both branches, but it picks the title prefix
        // only in the non-baby branch.
        boolean showFamily = stageUpData.isFamily() || IntimacyEnum.MARRIAGE.equals(ie) || IntimacyEnum.FOREVERSHIP.equals(ie);
        familyMarkView.setVisibility(showFamily ? VISIBLE : GONE);
        final String titleText;
        final String stageText;
        final int titleStageColor;
        // Baby data takes the stage text from the growth-stage resolver and never uses the rival
        // colour.
        if (stageUpData.isBaby()) {
            titleText = getContext().getString(R.string.baby_stage_up_title_prefix, userName);
            stageText = StageUpDialogDataHelper.resolveGrowthStage(stageUpData.getCurrentStepName()).getText(getContext());
            titleStageColor = COLOR_TITLE_DEFAULT;
        } else {
            titleText = showFamily ? getContext().getString(R.string.stage_up_title_prefix_family, userName) : getContext().getString(R.string.stage_up_title_prefix, userName);
            // The rival tag overrides the stage's own name with "YOUR RIVAL" and switches that
            // part of the title to red.
            stageText = isRival ? "YOUR RIVAL" : getStageUpStepShowName(getContext(), ie);
            titleStageColor = isRival ? COLOR_TITLE_RIVAL : COLOR_TITLE_DEFAULT;
        }
        SpannableString spannableString = buildTitleSpannable(titleText, stageText, titleStageColor);
        titleTextView.setText(spannableString);
        // 左上图标
        Glide.with(this.getContext()).load(stageUpData.getCompanionAvatar()).into(userImageView);
        // 全阶段内容显示视图
        allStageView.setStageUpData(stageUpData);
        // 右侧全阶段滚动视图
        allStageScrollView.setStageUpData(stageUpData);
        // 底部按钮
        okButton.setText(R.string.stage_up_ok);
    }

    /**
     * The span boundaries come from the length of titleText. For example, a 12-character prompt
     * plus "YOUR RIVAL" gives a 22-character string. Characters 0–12 get the default colour.
     * Characters 12–22 get the stage colour, a 22dp size (the true flag makes the size dip-based)
     * and a weight-700 Roboto span.
     */
    private SpannableString buildTitleSpannable(String titleText, String stageText, int titleStageColor) {
        String fullText = titleText + stageText;
        SpannableString spannableString = new SpannableString(fullText);
        int promptStart = 0;
        int promptEnd = titleText.length();
        int stageStart = titleText.length();
        int stageEnd = fullText.length();
        spannableString.setSpan(new ForegroundColorSpan(COLOR_TITLE_DEFAULT),
                promptStart,
                promptEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(titleStageColor),
                stageStart,
                stageEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(22, true),
                stageStart,
                stageEnd,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(UIUtil.createRobotoTypefaceSpan(getContext(), 700),
                stageStart,
                stageEnd,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * Turns a stage into the title's stage text. The first seven stages come from string
     * resources, the later ones are fixed English strings, and null or any stage not listed
     * returns "".
     */
    static String getStageUpStepShowName(Context context, IntimacyEnum intimacyEnum) {
        if (intimacyEnum == null) return "";

        return switch (intimacyEnum) {
            case ACQUAINTANCE -> context.getString(R.string.stage_up_show_acquaintance);
            case FRIEND -> context.getString(R.string.stage_up_show_friend);
            case FLIRTATIONSHIP -> context.getString(R.string.stage_up_show_flirtationship);
            case SITUATIONSHIP -> context.getString(R.string.stage_up_show_situationship);
            case COHABITATION -> context.getString(R.string.stage_up_show_cohabitation);
            case COPARENTING -> context.getString(R.string.stage_up_show_coparenting);
            case BREAKUP -> context.getString(R.string.stage_up_show_breakup);
            case MARRIAGE -> "YOUR SPOUSE";
            case FOREVERSHIP -> "BOUND TO YOU FOREVER";
            case RIVAL -> "YOUR RIVAL";
            case TOXIC_ROMANCE -> "YOUR TOXIC ROMANCE";
            case CONFIDANT -> "YOUR CONFIDANT";
            case ARCHRIVAL -> "YOUR ARCHRIVAL";
            case BESTIE -> "YOUR BESTIE";
            case ROOMIE -> "YOUR ROOMIE";
            case CHOSEN_FAMILY -> "YOUR CHOSEN FAMILY";
            default -> "";
        };
    }

    // ==================== 事件监听 ====================

    public void setOnOkClickListener(OnOkClickListener listener) {
        this.okClickListener = listener;
    }

    // ==================== 工具方法 ====================

    private int dpToPx(int dp) {
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }
}
