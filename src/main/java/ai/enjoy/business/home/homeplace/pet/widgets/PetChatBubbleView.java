/*
 * A vertical, horizontally centered bubble that shows a pet's chat text from an inflated layout.
 * setMessage writes the text into the label and getMessage reads it back.
 */
package ai.enjoy.business.home.homeplace.pet.widgets;

import ai.enjoy.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class PetChatBubbleView extends LinearLayout {

    private TextView contentLabel;
    private ImageView chatTip;

    public PetChatBubbleView(Context context) {
        super(context);
        init(context);
    }

    public PetChatBubbleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PetChatBubbleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor runs this, so the label exists as soon as the view is built.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        LayoutInflater.from(context).inflate(R.layout.layout_pet_chat_bubble, this, true);

        contentLabel = findViewById(R.id.content_label);
        chatTip = findViewById(R.id.chat_tip);
    }

    public void setMessage(String message) {
        if (contentLabel != null) {
            contentLabel.setText(message);
        }
    }

    /**
     * Converts the label's CharSequence to a String, and returns an empty string instead of null
     * when the label is missing.
     */
    public String getMessage() {
        if (contentLabel != null) {
            return contentLabel.getText().toString();
        }
        return "";
    }
}
