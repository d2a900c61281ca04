/*
 * A card for a place that is still in progress, showing a title and a status line. The setters
 * fall back to defaults: a null name becomes empty text, and a null or empty status becomes the
 * bundled progressing string. Each setter checks for a missing view before writing, so it does
 * nothing if the layout lacks that id.
 */
package ai.enjoy.business.home.homepage.widgets;

import ai.enjoy.R;
import ai.enjoy.widgets.AspectRatioFrameLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

/**
 * Card for progressing place - displays place name and status
 */
public class PlaceItemProgressingCardView extends AspectRatioFrameLayout {

    private TextView titleText;
    private TextView statusText;

    public PlaceItemProgressingCardView(Context context) {
        super(context);
        init(context);
    }

    public PlaceItemProgressingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlaceItemProgressingCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors run this, so both text views are looked up once before any setter is
     * called.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_homepage_place_progressing_card, this, true);
        
        titleText = findViewById(R.id.place_progressing_title);
        statusText = findViewById(R.id.place_progressing_status);
    }


    public void setPlaceName(CharSequence placeName) {
        if (titleText != null) {
            titleText.setText(placeName != null ? placeName : "");
        }
    }


    /**
     * An empty CharSequence is treated like null, so passing "" shows the default status string
     * rather than a blank line.
     */
    public void setProgressingText(CharSequence progressingText) {
        if (statusText == null) {
            return;
        }

        if (progressingText != null && progressingText.length() > 0) {
            statusText.setText(progressingText);
        } else {
            statusText.setText(R.string.place_item_progressing_status);
        }
    }


    /**
     * Unlike setProgressingText, this applies no fallback, so the caller must pass a valid string
     * resource id.
     */
    public void setProgressingTextRes(int resId) {
        if (statusText != null) {
            statusText.setText(resId);
        }
    }


    /**
     * Exposes the inner views so callers can style them beyond what the setters offer.
     */
    public TextView getTitleTextView() {
        return titleText;
    }

    public TextView getStatusTextView() {
        return statusText;
    }
}
