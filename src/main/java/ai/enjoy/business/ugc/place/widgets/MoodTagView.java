/*
 * A single TextView that shows a mood as a grey-outlined capsule, drawn at two thirds of its
 * laid-out size. setMood turns the mood string into display text and a color through MoodType,
 * falling back to the raw string. updateRowVisibility later shows or hides the tag depending on
 * whether text is present.
 */
package ai.enjoy.business.ugc.place.widgets;

import ai.enjoy.R;
import ai.enjoy.business.chat.vo.MoodType;
import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 心情标签视图
 */
public class MoodTagView extends TextView {

    /** 胶囊标签缩放，与其他地图胶囊标签一致 */
    private static final float CAPSULE_TAG_SCALE = 0.66666667f;
    /**
     * This is the unscaled height. About 18.7 dp is drawn after the 2/3 scale.
     */
    private static final int TAG_HEIGHT_DP = 28;

    public MoodTagView(Context context) {
        this(context, null);
    }

    public MoodTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoodTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Hidden until setMood supplies a non-empty mood.
        setVisibility(GONE);
        setTextColor(Color.parseColor("#575757"));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setTypeface(android.graphics.Typeface.create("sans-serif-medium", android.graphics.Typeface.NORMAL));
        setGravity(android.view.Gravity.CENTER);
        setIncludeFontPadding(false);
        setBackgroundResource(R.drawable.bg_map_tag_name_age);
        int horizontalPadding = DensityUtil.dpToPx(12);
        // Only horizontal padding is set. The height comes from the params the parent assigns, and
        // the text is centered vertically by the gravity above.
        setPadding(horizontalPadding, 0, horizontalPadding, 0);

        setScaleX(CAPSULE_TAG_SCALE);
        setScaleY(CAPSULE_TAG_SCALE);
    }

    /**
     * 设置心情标签文本和样式
     * @param mood 心情类型字符串
     * @param visibleForSelf 是否对自己可见
     */
    public void setMood(String mood, boolean visibleForSelf) {
        // Clearing the text makes a later updateRowVisibility keep the tag hidden.
        if (TextUtils.isEmpty(mood)) {
            setVisibility(GONE);
            setText("");
            return;
        }

        // 使用 MoodType 进行展示和样式处理
        MoodType moodType = MoodType.fromString(mood);
        // When fromString yields null, the raw string is shown as is.
        if (moodType == null) {
            // 无法识别的心情按自定义文本以默认颜色展示
            setTextColor(Color.parseColor("#575757"));
            setText(mood);
            setVisibility(visibleForSelf ? VISIBLE : GONE);
            return;
        }

        // 设置文字颜色和显示文本
        int textColor = android.graphics.Color.parseColor(moodType.getColorHexWithPrefix());
        setTextColor(textColor);
        setText(moodType.getDisplayText(getContext()));

        // 设置可见性
        setVisibility(visibleForSelf ? VISIBLE : GONE);
    }

    /**
     * 根据 tagsRow 的可见性刷新标签可见性
     * @param tagsRowVisible tagsRow 是否可见
     */
    public void updateRowVisibility(boolean tagsRowVisible) {
        // This ignores the earlier visibleForSelf flag. With text present, only the row's state
        // decides.
        boolean hasMood = !TextUtils.isEmpty(getText());
        setVisibility(tagsRowVisible && hasMood ? VISIBLE : GONE);
    }

    /**
     * 获取标签高度（px）
     * @return 标签高度（px）28dp
     */
    public static int defaultHeightPx() {
        return DensityUtil.dpToPx(TAG_HEIGHT_DP);
    }
}
