package ai.enjoy.business.chat.widget.rightstoast;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;

import androidx.core.content.ContextCompat;

/**
 * Helper class for creating love and coin spans
 */
public class RightsToastSpanHelper {
    
    private static final int ICON_SIZE_DP = 16;
    private static final int TEXT_SIZE_SP = 12;
    private static final int TEXT_COLOR = 0xFF000000; // black
    
    /**
     * Creates a SpannableString with the given text and a heart icon at the end
     */
    public static SpannableString createLoveSpan(Context context, String number) {
        // The trailing space is the one character the icon's ImageSpan replaces, so the icon span
        // always covers exactly [number.length(), number.length() + 1). number must be non-null,
        // because number.length() is read below.
        String text = number + " ";
        SpannableString spannable = new SpannableString(text);
        
        // Set text color to black
        spannable.setSpan(new ForegroundColorSpan(TEXT_COLOR), 0, number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        // Set text size
        spannable.setSpan(new RelativeSizeSpan(1f), 0, number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        // Add heart icon at the end
        Drawable heartDrawable = getLoveIcon(context);
        // If the drawable can't be loaded, the result is the number followed by a plain space and
        // no icon.
        if (heartDrawable != null) {
            ImageSpan imageSpan = createImageSpan(context, heartDrawable, number.length());
            spannable.setSpan(imageSpan, number.length(), spannable.length(), 
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        return spannable;
    }
    
    /**
     * Creates a SpannableString with the given text and a coin icon at the end
     */
    public static SpannableString createCoinSpan(Context context, String number) {
        // Same layout as the love span. The trailing space is the placeholder character for the
        // coin icon.
        String text = number + " ";
        SpannableString spannable = new SpannableString(text);
        
        // Set text color to black
        spannable.setSpan(new ForegroundColorSpan(TEXT_COLOR), 0, number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        // Set text size
        spannable.setSpan(new RelativeSizeSpan(1f), 0, number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        // Add coin icon at the end
        Drawable coinDrawable = getCoinIcon(context);
        if (coinDrawable != null) {
            ImageSpan imageSpan = createImageSpan(context, coinDrawable, number.length());
            spannable.setSpan(imageSpan, number.length(), spannable.length(), 
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        return spannable;
    }
    
    /**
     * Create a vertically centered ImageSpan with the icon sized to ICON_SIZE_DP.
     */
    private static ImageSpan createImageSpan(Context context, Drawable drawable, int start) {
        // The bounds set here fix both the span's width (getSize returns rect.right) and the
        // height that CenteredImageSpan centers.
        int iconSizePx = dpToPx(context, ICON_SIZE_DP);
        
        // Set drawable bounds
        drawable.setBounds(0, 0, iconSizePx, iconSizePx);
        
        // Use CenteredImageSpan with ALIGN_BASELINE; the span itself centers the icon against the text
        return new CenteredImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
    }
    
    /**
     * Get heart icon from resources
     */
    private static Drawable getLoveIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.icon_heart);
    }
    
    /**
     * Get coin icon from resources
     */
    private static Drawable getCoinIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.icon_coin);
    }
    
    /**
     * Create a simple heart drawable using Canvas and text
     */
    private static Drawable createHeartDrawable(Context context) {
        int size = dpToPx(context, ICON_SIZE_DP);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFF6B9D);
        paint.setTextSize(size * 0.8f);
        paint.setTextAlign(Paint.Align.CENTER);
        
        // Draw heart emoji centered
        canvas.drawText("❤", size / 2f, size * 0.7f, paint);
        
        return new BitmapDrawable(context.getResources(), bitmap);
    }
    
    /**
     * Create a simple coin drawable using Canvas and text
     */
    private static Drawable createCoinDrawable(Context context) {
        int size = dpToPx(context, ICON_SIZE_DP);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFD700);
        paint.setTextSize(size * 0.8f);
        paint.setTextAlign(Paint.Align.CENTER);
        
        // Draw coin emoji centered
        canvas.drawText("🪙", size / 2f, size * 0.7f, paint);
        
        return new BitmapDrawable(context.getResources(), bitmap);
    }
    
    /**
     * Convert dp to pixels
     */
    private static int dpToPx(Context context, int dp) {
        return DensityUtil.dpToPx(context, dp);
    }
    
    /**
     * CenteredImageSpan - A custom ImageSpan that centers its content vertically.
     */
    private static class CenteredImageSpan extends ImageSpan {
        /**
         * Sizes and draws the icon from the drawable's bounds and the paint's font metrics rather
         * than from the text baseline.
         */
        public CenteredImageSpan(Drawable drawable, int verticalAlignment) {
            super(drawable, verticalAlignment);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Drawable d = getDrawable();
            Rect rect = d.getBounds();

            // fm is null when only the width is wanted. It is non-null when the layout asks for
            // line metrics.
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.descent - fmPaint.ascent;
                int drHeight = rect.height();
                // Example: a 48px icon and a font height of 56 give centerY 14. That makes ascent
                // -(24 + 14) = -38 and descent 24 - 14 = 10, so the span asks for exactly the
                // icon's 48px, shifted 14px above the baseline.
                int centerY = fontHeight / 4;
                int yOffset = (drHeight / 2) - centerY;

                fm.ascent = fm.top = -(drHeight / 2 + centerY);
                fm.descent = fm.bottom = yOffset;
            }

            // Bounds start at 0, so right is the icon width in pixels.
            return rect.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end,
                         float x, int top, int y, int bottom, Paint paint) {
            Drawable drawable = getDrawable();
            // save/restore keeps the translation below from moving the text drawn after this span.
            canvas.save();
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.descent - fmPaint.ascent;
            int drawableHeight = drawable.getBounds().height();
            // Example: font height 56 and icon 48 give offset 4. The canvas moves to bottom - 48 -
            // 4, so the icon spans bottom - 52 to bottom - 4.
            int offset = (fontHeight - drawableHeight) / 2;
            canvas.translate(x, bottom - drawable.getBounds().bottom - offset);
            drawable.draw(canvas);
            canvas.restore();
        }
    }
}
