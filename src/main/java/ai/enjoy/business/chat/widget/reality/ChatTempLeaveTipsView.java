/*
 * A small tip view on a fixed background that shows a centered gray line telling the user the chat
 * companion is temporarily away, with the companion's name formatted into a string resource.
 */
package ai.enjoy.business.chat.widget.reality;

import ai.enjoy.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

public class ChatTempLeaveTipsView extends FrameLayout {

    private final TextView messageLabel;

    public ChatTempLeaveTipsView(@NonNull Context context) {
        this(context, null);
    }

    public ChatTempLeaveTipsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.bg_chat_temp_leave_tips);

        messageLabel = new TextView(context);
        messageLabel.setGravity(Gravity.CENTER);
        messageLabel.setTextColor(ContextCompat.getColor(context, R.color.gray_600));
        messageLabel.setTextSize(12f);
        messageLabel.setIncludeFontPadding(false);
        addView(messageLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * A null name becomes an empty string and other names are trimmed, so a name with surrounding
     * spaces gives the same text as without them. The label stays empty until this is called.
     */
    public void setCompanionName(@Nullable String name) {
        String n = name == null ? "" : name.trim();
        messageLabel.setText(getContext().getString(R.string.chat_peer_temporarily_away_tip, n));
    }
}
