/*
 * A vertical LinearLayout that inflates the chat bubble layout into itself and exposes its text as
 * a plain string.
 */
package ai.enjoy.business.ugc.place.widgets;

import ai.enjoy.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 气泡消息框
 */
public class ChatBubbleView extends LinearLayout {

    private TextView contentLabel;
    private ImageView chatTip;

    public ChatBubbleView(Context context) {
        super(context);
        init(context);
    }

    public ChatBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 设置为垂直方向，子控件水平居中
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // attachToRoot is true, so the inflated children are added directly under this vertical,
        // horizontally centered layout.
        LayoutInflater.from(context).inflate(R.layout.layout_character_chat_bubble, this, true);
        contentLabel = findViewById(R.id.content_label);
        chatTip = findViewById(R.id.chat_tip);
    }

    /**
     * 设置气泡框文本消息
     */
    public void setMessage(String message) {
        // If the layout has no content_label view, the message is silently dropped.
        if (contentLabel != null) {
            contentLabel.setText(message);
        }
    }

    /**
     * 获取当前消息
     */
    public String getMessage() {
        // Returns an empty string rather than null when the label is missing.
        return contentLabel != null ? contentLabel.getText().toString() : "";
    }
}
