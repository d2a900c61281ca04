/*
 * Icon-font button for switching furniture, with all of its appearance fixed in the constructor.
 * It sets the glyph from a string resource, colour, size and centring, plus square layout params
 * the parent can rely on.
 */
package ai.enjoy.business.home.homeplace.decoration;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.widgets.IconFontView;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

/**
 * 家具切换按钮：
 * <ul>
 *     <li>70dp × 70dp 点击热区</li>
 *     <li>40sp icon-font 图标</li>
 *     <li>半透明白色</li>
 * </ul>
 */
public final class DecorationFurnitureNavButton extends IconFontView {

    private static final int ICON_SIZE_SP = 40;
    private static final int TOUCH_TARGET_SIZE_DP = 70;

    public DecorationFurnitureNavButton(@NonNull Context context,
                                        @StringRes int iconCodeRes) {
        super(context);

        // One pixel size is used for both width and height, so the tap area is square whatever the
        // glyph size.
        int size = DensityUtil.dpToPx(context, TOUCH_TARGET_SIZE_DP);

        setIconCodeFromResource(iconCodeRes);
        setTextColor(ContextCompat.getColor(context, R.color.white_alpha_50));
        setTextSize(ICON_SIZE_SP);
        // Dropping font padding keeps the glyph visually centred without extra ascent or descent
        // space.
        setIncludeFontPadding(false);
        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(size, size));
    }
}
