/*
 * A horizontal capsule holding a circular icon and a zodiac label, drawn at two thirds of its
 * laid-out size. setHoroscope sets the label and starts a Glide load for the icon. The most recent
 * URL is stored so that results from earlier, slower loads are discarded. updateRowVisibility
 * later shows or hides the tag from the row's state, but only if a label is present.
 */
package ai.enjoy.business.ugc.place.widgets;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * 星座地图标签：圆形图标 + 文案（图标与文字间距 4dp）
 */
public class HoroscopeTagView extends LinearLayout {

    /**
     * Scales the drawing about the view's default center pivot. The laid-out size is unchanged, so
     * a 28 dp tag appears about 18.7 dp tall.
     */
    private static final float CAPSULE_TAG_SCALE = 0.66666667f;
    private static final int TAG_HEIGHT_DP = 28;
    private static final int ICON_DP = 18;

    private final ImageView iconView;
    private final TextView nameView;
    /**
     * The URL of the latest load request, or null after a clear. Each Glide callback compares its
     * own URL against this value.
     */
    private String pendingIconUrl;

    public HoroscopeTagView(Context context) {
        this(context, null);
    }

    public HoroscopeTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HoroscopeTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The tag stays hidden until setHoroscope supplies a label.
        setVisibility(GONE);
        setBackgroundResource(R.drawable.bg_map_tag_horoscope);
        // The padding is 5 dp on the left, top and bottom, and 12 dp on the right, so the icon
        // sits near the left end and the text has room before the right end.
        setPadding(
                DensityUtil.dpToPx(5),
                DensityUtil.dpToPx(5),
                DensityUtil.dpToPx(12),
                DensityUtil.dpToPx(5)
        );

        iconView = new ImageView(context);
        LayoutParams iconLp = new LayoutParams(
                DensityUtil.dpToPx(ICON_DP),
                DensityUtil.dpToPx(ICON_DP)
        );
        // The grey oval shows behind the icon and remains visible while no image is loaded.
        GradientDrawable iconBg = new GradientDrawable();
        iconBg.setShape(GradientDrawable.OVAL);
        iconBg.setColor(android.graphics.Color.parseColor("#575757"));
        iconView.setBackground(iconBg);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(iconView, iconLp);

        nameView = new TextView(context);
        nameView.setTextColor(android.graphics.Color.parseColor("#575757"));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nameView.setTypeface(android.graphics.Typeface.create("sans-serif-medium", android.graphics.Typeface.NORMAL));
        nameView.setIncludeFontPadding(false);
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams nameLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        nameLp.leftMargin = DensityUtil.dpToPx(4);
        addView(nameView, nameLp);

        setScaleX(CAPSULE_TAG_SCALE);
        setScaleY(CAPSULE_TAG_SCALE);
    }

    public void setHoroscope(String zodiacLabel, String zodiacUrl, boolean visibleForSelf) {
        // An empty or null label clears everything and nulls the pending URL, so any load still in
        // flight is ignored when it finishes.
        if (TextUtils.isEmpty(zodiacLabel)) {
            pendingIconUrl = null;
            setVisibility(GONE);
            nameView.setText("");
            iconView.setImageDrawable(null);
            return;
        }
        nameView.setText(zodiacLabel);
        // The label is kept even when the tag is hidden here, so that updateRowVisibility can show
        // it again later.
        setVisibility(visibleForSelf ? VISIBLE : GONE);
        // With a label but no URL, the tag shows text only, and any earlier pending load is
        // invalidated.
        if (TextUtils.isEmpty(zodiacUrl)) {
            pendingIconUrl = null;
            iconView.setImageDrawable(null);
            return;
        }
        // This is set before the load starts, so a callback compares against the newest request.
        pendingIconUrl = zodiacUrl;
        Glide.with(getContext())
                .load(zodiacUrl)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // If URL A is requested and then URL B, and A finishes last,
                        // pendingIconUrl is B, so A's image is dropped.
                        if (!TextUtils.equals(pendingIconUrl, zodiacUrl)) {
                            return;
                        }
                        iconView.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        // The icon is cleared only if this request is still current, so a cleared
                        // stale request cannot blank a newer image.
                        if (TextUtils.equals(pendingIconUrl, zodiacUrl)) {
                            iconView.setImageDrawable(null);
                        }
                    }
                });
    }

    public void updateRowVisibility(boolean tagsRowVisible) {
        // This ignores the earlier visibleForSelf flag. With text present, the row's state alone
        // decides.
        boolean hasText = !TextUtils.isEmpty(nameView.getText());
        setVisibility(tagsRowVisible && hasText ? VISIBLE : GONE);
    }

    public TextView getNameView() {
        return nameView;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public static int defaultHeightPx() {
        // Returns the unscaled 28 dp in px, not the roughly 18.7 dp that is drawn.
        return DensityUtil.dpToPx(TAG_HEIGHT_DP);
    }
}
