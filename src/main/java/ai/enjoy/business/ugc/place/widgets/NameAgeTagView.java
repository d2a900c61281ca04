/*
 * A horizontal capsule with a centered name and age label between two fixed spacers, drawn at two
 * thirds of its laid-out size. setNameAgeText sets or clears the label. updateRowVisibility then
 * shows or hides the capsule from the row's state and whether text is present.
 */
package ai.enjoy.business.ugc.place.widgets;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 姓名年龄标签视图
 */
public class NameAgeTagView extends LinearLayout {

    /**
     * Width of each empty spacer view on either side of the text. The spacers act as horizontal
     * padding inside the capsule background.
     */
    private static final int SIDE_CAP_DP = 12;
    /** 与心情标等胶囊标签缩放一致 */
    private static final float CAPSULE_TAG_SCALE = 0.66666667f;

    private static final int TAG_HEIGHT_DP = 28;

    private final TextView textView;

    public NameAgeTagView(Context context) {
        this(context, null);
    }

    public NameAgeTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NameAgeTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Hidden until setNameAgeText supplies text.
        setVisibility(GONE);
        setBackgroundResource(R.drawable.bg_map_tag_name_age);

        View leftCap = new View(context);
        // The spacers are blank Views with a fixed width that stretch to the capsule's height.
        addView(leftCap, new LinearLayout.LayoutParams(DensityUtil.dpToPx(SIDE_CAP_DP), LinearLayout.LayoutParams.MATCH_PARENT));

        textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#2E2E2E"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTypeface(android.graphics.Typeface.create("sans-serif-medium", android.graphics.Typeface.NORMAL));
        textView.setGravity(Gravity.CENTER);
        textView.setIncludeFontPadding(false);
        LayoutParams textParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        addView(textView, textParams);

        View rightCap = new View(context);
        addView(rightCap, new LinearLayout.LayoutParams(DensityUtil.dpToPx(SIDE_CAP_DP), LinearLayout.LayoutParams.MATCH_PARENT));

        // The scale applies about the default center pivot and changes only the drawing, not the
        // laid-out size.
        setScaleX(CAPSULE_TAG_SCALE);
        setScaleY(CAPSULE_TAG_SCALE);
    }

    public void setNameAgeText(String text, boolean visibleForSelf) {
        // Clearing the text makes a later updateRowVisibility keep the capsule hidden.
        if (TextUtils.isEmpty(text)) {
            setVisibility(GONE);
            textView.setText("");
            return;
        }
        textView.setText(text);
        // The text is kept even when hidden here, so that updateRowVisibility can show it again.
        setVisibility(visibleForSelf ? VISIBLE : GONE);
    }

    public void updateRowVisibility(boolean tagsRowVisible) {
        // This ignores the earlier visibleForSelf flag. With text present, only the row's state
        // decides.
        boolean hasText = !TextUtils.isEmpty(textView.getText());
        setVisibility(tagsRowVisible && hasText ? VISIBLE : GONE);
    }

    public TextView getTextView() {
        return textView;
    }

    public static int defaultHeightPx() {
        // Returns the unscaled 28 dp in px, not the drawn height.
        return DensityUtil.dpToPx(TAG_HEIGHT_DP);
    }
}
