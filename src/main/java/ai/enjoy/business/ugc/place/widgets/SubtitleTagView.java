/*
 * A single-line capsule label that shows a subtitle only when it holds text and the caller reports
 * that a relation tag is shown. It starts GONE. setSubtitle stores the text and sets visibility,
 * and updateRowVisibility later recomputes visibility from the stored text without changing it.
 */
package ai.enjoy.business.ugc.place.widgets;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * @Description: UGC地点页面 - 副标题标签视图
 */
public class SubtitleTagView extends TextView {

    private static final int TAG_HEIGHT_DP = 30;
    /**
     * Scales drawing only, not measured layout size. 16sp text times 8/12 appears at about 10.7sp,
     * while the view still takes its unscaled space.
     */
    private static final float CAPSULE_TAG_SCALE = 8f / 12f;

    public SubtitleTagView(Context context) {
        this(context, null);
    }

    public SubtitleTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubtitleTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Hidden until setSubtitle supplies non-empty text.
        setVisibility(GONE);
        setTextColor(Color.parseColor("#575757"));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
        setSingleLine(true);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        setBackgroundResource(R.drawable.bg_map_tag_background);
        setPadding(DensityUtil.dpToPx(12f), 0, DensityUtil.dpToPx(12f), 0);
        setScaleX(CAPSULE_TAG_SCALE);
        setScaleY(CAPSULE_TAG_SCALE);
    }

    /** 设置副标题内容，空则隐藏控件 */
    public void setSubtitle(String subtitle, boolean isRelationOrBroken) {
        // Clearing the text here ensures a later updateRowVisibility(true) keeps the view hidden.
        if (TextUtils.isEmpty(subtitle)) {
            setVisibility(GONE);
            setText("");
            return;
        }
        setText(subtitle);
        setVisibility(isRelationOrBroken ? VISIBLE : GONE);
    }

    /** 根据关系标签可见性更新副标题显示 */
    public void updateRowVisibility(boolean isRelationOrBroken) {
        // Empty stored text forces GONE whatever the flag says.
        setVisibility(isRelationOrBroken && !TextUtils.isEmpty(getText())?VISIBLE:GONE);
    }

    /**
     * 返回默认标签高度（px）
     * */
    public static int defaultHeightPx() {
        // Converts 30dp to pixels. The constructor does not apply this height, so it serves
        // callers that size the row.
        return DensityUtil.dpToPx(TAG_HEIGHT_DP);
    }
}
