/*
 * Shows one of three "create" cards (venue, own avatar, character) using a single inflated layout.
 * The style comes from the styleType XML attribute at construction and can be changed later with
 * updateStyle. Each style method sets the background image, the circle's visibility, the add
 * icon's color and top margin, and the label's color, size, text and bottom margin. Every style
 * writes the icon's top margin and the label's bottom margin, and only the character style shows
 * the circle. Switching styles therefore leaves none of the previous style's margins, colors or
 * circle showing.
 */
package ai.enjoy.business.home.homepage.widgets;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.widgets.AspectRatioFrameLayout;
import ai.enjoy.widgets.IconFontView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

public class CreationCardView extends AspectRatioFrameLayout {

    /**
     * The styleType attribute value is compared against these constants, and updateStyle accepts
     * them.
     */
    public static final int TYPE_CREATE_VENUE = 1;
    public static final int TYPE_CREATE_OWN_AVATAR = 2;
    public static final int TYPE_CREATE_CHARACTER = 3;

    private ImageView createBg;
    private ImageView createCircleBg;
    private IconFontView createAddIcon;
    private TextView createTextView;

    /**
     * 0 matches no style, so without the attribute the card keeps the inflated layout unchanged.
     */
    private int styleType = 0;

    public CreationCardView(Context context) {
        super(context);
        init(context, null);
    }

    public CreationCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CreationCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflation must come before the lookups below and before updateStyle, which styles the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.item_homepage_creation_card, this, true);

        // 读取 styleType 属性
        if (attrs != null) {
            // try-with-resources closes the TypedArray once the single value has been read.
            try (TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CreationCardView)) {
                styleType = a.getInt(R.styleable.CreationCardView_styleType, 0);
            }
        }

        createBg = findViewById(R.id.creation_bg);
        createCircleBg = findViewById(R.id.create_circle_bg);
        createAddIcon = findViewById(R.id.create_add_icon);
        createTextView = findViewById(R.id.create_text);

        // Applied last, once all four child references are set, because the style methods
        // dereference them.
        updateStyle(styleType);
    }

    /**
     * 更新样式类型
     *
     * @param type 样式类型：TYPE_CREATE_VENUE、TYPE_CREATE_OWN_AVATAR、TYPE_CREATE_CHARACTER
     */
    public void updateStyle(int type) {
        this.styleType = type;
        // There is no default branch: any other value is stored in styleType but leaves the
        // children unchanged.
        switch (type) {
            case TYPE_CREATE_VENUE:
                updateVenueCreationStyle();
                break;
            case TYPE_CREATE_OWN_AVATAR:
                updateAvatarCreationStyle();
                break;
            case TYPE_CREATE_CHARACTER:
                updateCharacterCreationStyle();
                break;
        }
    }

    private void updateVenueCreationStyle() {
        // 创建自己的场所
        createBg.setImageResource(R.drawable.create_venue_bg);
        // The circle is hidden here; only the character style shows it.
        createCircleBg.setVisibility(GONE);
        createAddIcon.setVisibility(VISIBLE);
        createAddIcon.setTextColor(ContextCompat.getColor(getContext(), R.color.homepage_venue_create_icon_color));

        // icon 距离顶部 38
        LayoutParams layoutParams = (LayoutParams) createAddIcon.getLayoutParams();
        // The inflated icon normally already has layout params, so its size and gravity are kept.
        // The 48 dp square is only a fallback, and just the top margin differs between styles.
        if (layoutParams == null) {
            layoutParams = new LayoutParams(DensityUtil.dpToPx(48), DensityUtil.dpToPx(48));
        }
        layoutParams.topMargin = DensityUtil.dpToPx(38);
        createAddIcon.setLayoutParams(layoutParams);

        createTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.homepage_venue_create_text_color));
        createTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        createTextView.setText(R.string.create_venue);

        // text 位于距离底 29 位置
        layoutParams = (LayoutParams) createTextView.getLayoutParams();
        if (layoutParams == null) {
            // The fallback anchors the label at the bottom centre, so bottomMargin lifts it off
            // the bottom edge.
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        layoutParams.bottomMargin = DensityUtil.dpToPx(29);
        createTextView.setLayoutParams(layoutParams);
    }

    private void updateAvatarCreationStyle() {
        // 创建自己化身
        createBg.setImageResource(R.drawable.create_my_own_avatar_bg);
        createCircleBg.setVisibility(GONE);
        createAddIcon.setVisibility(VISIBLE);
        createAddIcon.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

        // icon 距离顶部 28
        LayoutParams layoutParams = (LayoutParams) createAddIcon.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(DensityUtil.dpToPx(48), DensityUtil.dpToPx(48));
        }
        // Same icon adjustment as the venue style, but 28 dp from the top.
        layoutParams.topMargin = DensityUtil.dpToPx(28);
        createAddIcon.setLayoutParams(layoutParams);

        createTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        // This label uses 20 sp, larger than the 16 sp of the other two styles.
        createTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        createTextView.setText(R.string.create_my_own_avatar);

        // text 位于距离底 14
        layoutParams = (LayoutParams) createTextView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        layoutParams.bottomMargin = DensityUtil.dpToPx(14);
        createTextView.setLayoutParams(layoutParams);
    }

    private void updateCharacterCreationStyle() {
        // 创建新角色
        createBg.setImageResource(R.drawable.create_character_bg);
        createCircleBg.setVisibility(VISIBLE);
        // 圆形背景距离顶 14.5，直径 75
        LayoutParams layoutParams = (LayoutParams) createCircleBg.getLayoutParams();
        if (layoutParams == null) {
            // With the 14.5 dp top margin below, the 75 dp circle's centre sits at 14.5 + 37.5 =
            // 52 dp. That matches the centre of the 48 dp icon placed at 28 dp (28 + 24 = 52).
            layoutParams = new LayoutParams(DensityUtil.dpToPx(75), DensityUtil.dpToPx(75));
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        }
        layoutParams.topMargin = DensityUtil.dpToPx(14.5f);
        createCircleBg.setLayoutParams(layoutParams);
        createAddIcon.setVisibility(VISIBLE);
        createAddIcon.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

        // icon 距离顶部 28
        layoutParams = (LayoutParams) createAddIcon.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(DensityUtil.dpToPx(48), DensityUtil.dpToPx(48));
        }
        layoutParams.topMargin = DensityUtil.dpToPx(28);
        createAddIcon.setLayoutParams(layoutParams);

        createTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        createTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        createTextView.setText(R.string.create_character);
        // text 位于距离底 14
        layoutParams = (LayoutParams) createTextView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        layoutParams.bottomMargin = DensityUtil.dpToPx(14);
        createTextView.setLayoutParams(layoutParams);
    }
}
