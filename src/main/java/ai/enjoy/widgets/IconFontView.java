/*
 * A text view that draws glyphs from a bundled icon font. The typeface is loaded once into a
 * static field and shared by every instance, falling back to the default typeface if the asset
 * cannot be loaded. Icons can be set from an "&#x...;" entity string, a raw code point or a string
 * resource holding such a string.
 */
package ai.enjoy.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class IconFontView extends AppCompatTextView {

    /**
     * Shared by all instances; loaded on first construction and kept for the life of the process.
     */
    private static Typeface sIconFont;

    public IconFontView(Context context) {
        this(context, null);
    }

    public IconFontView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconFontView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setTypeface(getIconFont(context));
    }

    private static Typeface getIconFont(Context context) {
        if (sIconFont == null) {
            try {
                sIconFont = Typeface.createFromAsset(context.getAssets(), "fonts/iconfont.ttf");
            } catch (Exception e) {
                e.printStackTrace();
                // The fallback is cached as well, so a failed load is not retried and later views
                // show plain default-font text.
                sIconFont = Typeface.DEFAULT;
            }
        }
        return sIconFont;
    }

    public void setIconCode(String iconCode) {
        // The "&#x...;" form is parsed as a hex code point, e.g. "&#x41;" gives 0x41. If parsing
        // fails, the string is rendered as HTML. Any other string, or null, is set unchanged.
        if (iconCode != null && iconCode.startsWith("&#x") && iconCode.endsWith(";")) {
            try {
                String hexValue = iconCode.substring(3, iconCode.length() - 1);
                int unicode = Integer.parseInt(hexValue, 16);
                setText(new String(Character.toChars(unicode)));
            } catch (Exception e) {
                e.printStackTrace();
                setText(Html.fromHtml(iconCode, Html.FROM_HTML_MODE_LEGACY));
            }
        } else {
            setText(iconCode);
        }
    }

    public void setIconFromUnicode(int unicode) {
        // toChars turns code points above 0xFFFF into a surrogate pair; an invalid code point
        // throws instead of being caught here.
        setText(new String(Character.toChars(unicode)));
    }

    public void setIconCodeFromResource(int stringResId) {
        // The resource string goes through the same parsing as setIconCode, so it may hold either
        // an entity or literal text.
        String iconCode = getContext().getString(stringResId);
        setIconCode(iconCode);
    }
}
