/*
 * Builds styled text that places glyphs from an icon font bundled as an asset after plain text.
 * The typeface is loaded once into a static field and reused, and IconFontTypefaceSpan applies it
 * to the appended glyph for both measuring and drawing. Icons come either as a raw code point or
 * as a string resource, which parseUnicode turns into a code point. When parsing fails, the
 * resource text itself is appended under the icon font.
 */
package ai.enjoy.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;

public class IconFontSpanHelper {
    
    /**
     * Filled on the first getIconFont call and shared by every span created afterwards.
     */
    private static Typeface sIconFont;
    
    /**
     * 获取图标字体
     */
    public static Typeface getIconFont(Context context) {
        if (sIconFont == null) {
            try {
                sIconFont = Typeface.createFromAsset(context.getAssets(), "fonts/iconfont.ttf");
            } catch (Exception e) {
                e.printStackTrace();
                // The fallback is cached too, so after one failed load every later call returns
                // the default typeface without trying the asset again.
                sIconFont = Typeface.DEFAULT;
            }
        }
        return sIconFont;
    }
    
    /**
     * 创建包含图标字体的文本
     * @param context 上下文
     * @param text 普通文本
     * @param iconCode 图标Unicode编码
     * @param iconColor 图标颜色
     * @param textColor 文本颜色
     * @return 包含图标的SpannableStringBuilder
     */
    public static SpannableStringBuilder createTextWithIcon(Context context, String text, int iconCode, int iconColor, int textColor) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        
        // 创建图标字符串
        String iconString = new String(Character.toChars(iconCode));
        // The start index is taken before appending, and the span end uses the new length.
        // Character.toChars yields two chars for code points above U+FFFF, so spans cover the
        // whole surrogate pair.
        int iconStart = spannable.length();
        spannable.append(iconString);
        
        // 设置图标字体
        spannable.setSpan(new IconFontSpanHelper.IconFontTypefaceSpan(getIconFont(context)), 
                         iconStart, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        // 设置图标颜色
        spannable.setSpan(new ForegroundColorSpan(iconColor), 
                         iconStart, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        // 设置文本颜色
        if (textColor != -1) {
            // A textColor of -1 leaves the text with no colour span, so it takes the view's own
            // text colour.
            spannable.setSpan(new ForegroundColorSpan(textColor), 
                            0, iconStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        return spannable;
    }
    
    /**
     * 将图标追加到现有的SpannableStringBuilder中
     * @param context 上下文
     * @param spannableBuilder 现有的SpannableStringBuilder
     * @param iconCode 图标Unicode码
     * @param iconColor 图标颜色
     * @return 追加图标后的SpannableStringBuilder
     */
    public static SpannableStringBuilder appendIcon(Context context, SpannableStringBuilder spannableBuilder, 
                                                   int iconCode, int iconColor) {
        // 创建图标字符串
        String iconString = new String(Character.toChars(iconCode));
        int iconStart = spannableBuilder.length();
        spannableBuilder.append(iconString);
        
        // 设置图标字体
        spannableBuilder.setSpan(new IconFontTypefaceSpan(getIconFont(context)), 
                               iconStart, spannableBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        // 设置图标颜色
        spannableBuilder.setSpan(new ForegroundColorSpan(iconColor), 
                               iconStart, spannableBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        return spannableBuilder;
    }
    
    /**
     * 将图标追加到现有的SpannableStringBuilder中（从资源文件读取unicode）
     * @param context 上下文
     * @param spannableBuilder 现有的SpannableStringBuilder
     * @param iconResId 图标资源ID（字符串格式：&#xe61b; 或 \ue61b 或 纯Unicode码）
     * @param iconColor 图标颜色
     * @return 追加图标后的SpannableStringBuilder
     */
    public static SpannableStringBuilder appendIconFromResource(Context context, SpannableStringBuilder spannableBuilder, 
                                                               int iconResId, int iconColor) {
        // 从资源文件获取unicode字符串
        String iconResourceString = context.getString(iconResId);
        
        // 解析unicode码
        int iconCode = parseUnicode(iconResourceString);
        // parseUnicode returns -1 only for empty input or for a recognised prefix followed by text
        // that is not valid hex. Any other string yields its first code point.
        if (iconCode != -1) {
            return appendIcon(context, spannableBuilder, iconCode, iconColor);
        }
        
        // 如果解析失败，直接作为字符串添加
        int iconStart = spannableBuilder.length();
        // The raw resource string is appended unchanged under the icon font, which renders it only
        // if the font has glyphs for those characters.
        spannableBuilder.append(iconResourceString);
        
        spannableBuilder.setSpan(new IconFontTypefaceSpan(getIconFont(context)), 
                               iconStart, spannableBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        spannableBuilder.setSpan(new ForegroundColorSpan(iconColor), 
                               iconStart, spannableBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        return spannableBuilder;
    }
    
    /**
     * 创建包含图标字体的文本（从资源文件读取unicode）
     * @param context 上下文
     * @param text 普通文本
     * @param iconResId 图标资源ID
     * @param iconColor 图标颜色
     * @param textColor 文本颜色
     * @return 包含图标的SpannableStringBuilder
     */
    public static SpannableStringBuilder createTextWithIconFromResource(Context context, String text, int iconResId, int iconColor, int textColor) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        // The text end is recorded before the icon is appended, so the text colour stops short of
        // the icon and the icon keeps iconColor.
        int textEnd = spannable.length();
        
        // 使用 appendIconFromResource 方法来添加图标
        appendIconFromResource(context, spannable, iconResId, iconColor);
        
        // 设置文本颜色
        if (textColor != -1 && textEnd > 0) {
            // The textEnd check avoids a zero-length span when the text is empty.
            spannable.setSpan(new ForegroundColorSpan(textColor), 
                            0, textEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        return spannable;
    }
    
    /**
     * 解析unicode字符串
     * @param unicodeString unicode字符串
     * @return 解析后的unicode码，-1表示解析失败
     */
    public static int parseUnicode(String unicodeString) {
        if (unicodeString == null || unicodeString.isEmpty()) {
            return -1;
        }
        
        try {
            // 处理 &#xe61b; 格式
            if (unicodeString.startsWith("&#x") && unicodeString.endsWith(";")) {
                // Strips "&#x" and ";", so "&#xe61b;" becomes "e61b", which parses to 58907.
                String hexCode = unicodeString.substring(3, unicodeString.length() - 1);
                return Integer.parseInt(hexCode, 16);
            }
            
            // 处理 \ue61b 格式
            if (unicodeString.startsWith("\\u")) {
                // Matches a literal backslash followed by u, as it appears in a resource that was
                // not unescaped.
                String hexCode = unicodeString.substring(2);
                return Integer.parseInt(hexCode, 16);
            }
            
            // 处理 0xe61b 格式
            if (unicodeString.startsWith("0x") || unicodeString.startsWith("0X")) {
                String hexCode = unicodeString.substring(2);
                return Integer.parseInt(hexCode, 16);
            }
            
            // 处理纯十六进制字符串
            if (unicodeString.matches("[0-9a-fA-F]+")) {
                // This test runs before the first-character fallback, so a one-character string
                // such as "a" or a digit string such as "12" is read as hex (10 or 18), not as
                // that character.
                return Integer.parseInt(unicodeString, 16);
            }
            
            // 否则直接返回首个字符的码点
            if (unicodeString.length() > 0) {
                // A resource that already holds the glyph itself lands here and returns its code
                // point, including supplementary characters.
                return unicodeString.codePointAt(0);
            }
            
        } catch (Exception e) {
            // Parse failures, such as "&#xzz;" or a hex string too long for an int, are logged and
            // fall through to -1.
            e.printStackTrace();
        }
        
        return -1;
    }
    
    /**
     * 自定义TypefaceSpan，用于设置图标字体
     */
    public static class IconFontTypefaceSpan extends MetricAffectingSpan {
        /**
         * Subclassing MetricAffectingSpan means the typeface also applies during measuring, so
         * line width and layout match the glyph that is drawn. Text size is left unchanged.
         */
        private final Typeface typeface;
        
        public IconFontTypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }
        
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setTypeface(typeface);
        }
        
        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(typeface);
        }
    }
}
