/*
 * A badge that stacks a tier background image under a centered "V<level>" label and stays hidden
 * until a valid level is bound. The constructor builds both children and starts the view as GONE.
 * bind checks the level, maps the subscription goods name to one of four tier names and loads the
 * matching PNG from the app assets. It becomes VISIBLE only after the bitmap decodes, so an
 * invalid level or an unreadable asset leaves it GONE.
 */
package ai.enjoy.business.membership;

import ai.enjoy.net.api.membership.MembershipLevelVO;
import ai.enjoy.utils.UIUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvishew.xlog.XLog;

import java.io.IOException;
import java.io.InputStream;

public class MembershipBadgeView extends FrameLayout {

    private static final String TAG = "MembershipBadgeView";

    /**
     * Images bundled by the Flutter module are read straight from the app's assets, and each is
     * named "<tier>_tier.png" under this folder.
     */
    private static final String FLUTTER_MEMBERSHIP_ASSET_PREFIX =
            "flutter_assets/packages/assets/images/membership/";

    private final ImageView backgroundView;
    private final TextView levelView;

    public MembershipBadgeView(Context context) {
        this(context, null);
    }

    public MembershipBadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MembershipBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starting hidden means an unbound badge takes no layout space.
        setVisibility(GONE);
        setClickable(false);

        backgroundView = new ImageView(context);
        backgroundView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The background fills the badge, and FIT_CENTER keeps the artwork's aspect ratio inside
        // whatever size the caller gives the view.
        addView(backgroundView, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        ));

        levelView = new TextView(context);
        // Turning off font padding keeps the short label visually centered inside the small badge.
        levelView.setIncludeFontPadding(false);
        levelView.setGravity(Gravity.CENTER);
        // Alpha 230 of 255 is about 90% opaque black. The shadow layer adds a faint white glow at
        // alpha 153 (60%) around the glyphs.
        levelView.setTextColor(Color.argb(230, 0, 0, 0));
        UIUtil.applyHindTypefaceWithWeight(context, levelView, 700);
        // Default label size, which the MembershipBadgeBinder style methods replace.
        levelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f);
        levelView.setShadowLayer(1f, 0f, 0f, Color.argb(153, 255, 255, 255));
        addView(levelView, new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        ));
    }

    public void setLevelTextSizeSp(float textSizeSp) {
        levelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
    }

    /**
     * The level is checked first, then the bitmap is loaded, and visibility turns VISIBLE last, so
     * a failed load never shows an empty badge. For example, level 5 with goods name "royal" loads
     * royal_tier.png and shows "V5".
     */
    public void bind(MembershipLevelVO level) {
        if (level == null || level.safeLevel() <= 0) {
            setVisibility(GONE);
            return;
        }

        Bitmap bitmap = loadTierBitmap(resolveTier(level.getSubscriptionGoodsName()));
        if (bitmap == null) {
            setVisibility(GONE);
            return;
        }

        backgroundView.setImageBitmap(bitmap);
        levelView.setText("V" + level.safeLevel());
        setVisibility(VISIBLE);
    }

    /**
     * Only the three known tier names pass through; any other name, including null, becomes
     * "none". Unknown subscriptions therefore show a badge only if none_tier.png exists.
     */
    private String resolveTier(String tier) {
        if ("basic".equals(tier) || "popular".equals(tier) || "royal".equals(tier)) {
            return tier;
        }
        return "none";
    }

    /**
     * Decodes synchronously on the calling thread, and try-with-resources closes the stream. A
     * missing file logs a warning and returns null. decodeStream can also return null for data it
     * cannot decode, and bind handles that the same way.
     */
    private Bitmap loadTierBitmap(String tier) {
        String assetPath = FLUTTER_MEMBERSHIP_ASSET_PREFIX + tier + "_tier.png";
        try (InputStream inputStream = getContext().getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            XLog.tag(TAG).w("membership badge asset missing: %s", assetPath);
            return null;
        }
    }

}
