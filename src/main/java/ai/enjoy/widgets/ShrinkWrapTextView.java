/*
 * Narrows a wrapping text view to its longest line. After the normal measure, if the width was not
 * fixed and the text spans several lines, it measures again at exactly the widest line plus
 * compound padding.
 */
package ai.enjoy.widgets;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class ShrinkWrapTextView extends AppCompatTextView {

    public ShrinkWrapTextView(Context context) {
        this(context, null);
    }

    public ShrinkWrapTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShrinkWrapTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This first pass builds the Layout whose line widths are read below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // If width mode is not EXACTLY, try to adjust width
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            Layout layout = getLayout();
            // Single-line text is skipped, because the normal measure already sizes a single line
            // to its text.
            if (layout != null && layout.getLineCount() > 1) {
                // Find actual maximum line width
                float maxLineWidth = 0;
                for (int i = 0; i < layout.getLineCount(); i++) {
                    maxLineWidth = Math.max(maxLineWidth, layout.getLineWidth(i));
                }

                // Example: lines of 180.4 and 150 px with 8 px compound padding on each side give
                // 181 + 16 = 197.
                int contentWidth = (int)Math.ceil(maxLineWidth) + getCompoundPaddingLeft() + getCompoundPaddingRight();

                int currentWidth = getMeasuredWidth();

                // If calculated width is reasonable and less than current width
                if (contentWidth > 0 && contentWidth < currentWidth) {
                    // Set new width measurement
                    int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
                    // Runs only when the result is narrower than the first measure, so this step
                    // never makes the view wider.
                    super.onMeasure(newWidthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }
}
