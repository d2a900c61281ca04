/*
 * A rounded press-to-talk button that turns one press into a begin, move, end or cancel sequence
 * for a delegate, and swaps its centered label between the hold-to-talk and release-to-send
 * strings. Each touch action is routed to a handler that checks and updates the shared isPressed
 * flag before it changes the label and calls the delegate. Moves are forwarded only while a press
 * is active. Returning true for the four handled actions keeps the rest of the gesture coming to
 * this view.
 */
package ai.enjoy.business.chat.widget.input;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.UIUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class ChatVoiceInputView extends FrameLayout {
    
    private static final float CORNER_RADIUS_DP = 22f;
    private static final float GRADIENT_HEIGHT_DP = 44f;
    
    /**
     * Ties the delegate calls to one press: a begin fires only when not pressed, and an end or
     * cancel fires only after a begin, so a stray UP or CANCEL with no DOWN does nothing.
     */
    private boolean isPressed = false;
    /**
     * May be null, in which case the label still toggles but no callback fires; each handler
     * checks it.
     */
    private ChatVoiceDelegate voiceDelegate;
    
    private TextView textLabel;
    
    /**
     * For one press the calls come as began, then any number of moved, then either ended or
     * cancelled, never both.
     */
    public interface ChatVoiceDelegate {
        void onTouchBegan();
        void onTouchMoved(float x, float y);
        void onTouchEnded();
        void onTouchCancelled();
    }
    
    public ChatVoiceInputView(Context context) {
        this(context, null);
    }
    
    public ChatVoiceInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ChatVoiceInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupUI();
    }
    
    private void setupUI() {
        dp2px(CORNER_RADIUS_DP);
        // Clips the button and its label to the outline that the background drawable provides, so
        // the content follows the rounded shape.
        setClipToOutline(true);
        setBackgroundResource(R.drawable.chat_voice_input_bg);
        
        
        // 添加提示文字
        textLabel = new TextView(getContext());
        textLabel.setText(getContext().getString(R.string.chat_hold_to_talk));
        textLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        textLabel.setTextSize(16f);
        textLabel.setGravity(Gravity.CENTER);
        UIUtil.applyRobotoTypefaceWithWeight(getContext(),textLabel,400);
        addView(textLabel);
        
        // The label fills the whole button, so the centered text sits in the middle of the full
        // touch area.
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        textLabel.setLayoutParams(params);
    }

    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates rather than view-local ones, so the receiver can compare them
        // with positions of other views on screen.
        float x = event.getRawX();
        float y = event.getRawY();
        
        switch (event.getAction()) {
            // Returning true on DOWN is what makes the framework deliver the later MOVE, UP and
            // CANCEL events of this gesture to this view.
            case MotionEvent.ACTION_DOWN:
                handleTouchBegan();
                return true;
                
            case MotionEvent.ACTION_MOVE:
                handleTouchMoved(x, y);
                return true;
                
            case MotionEvent.ACTION_UP:
                handleTouchEnded();
                return true;
                
            case MotionEvent.ACTION_CANCEL:
                handleTouchCancelled();
                return true;
        }
        
        return super.onTouchEvent(event);
    }
    
    // 处理触摸开始
    private void handleTouchBegan() {
        // A second DOWN while a press is still active is ignored, so onTouchBegan fires once per
        // press.
        if (!isPressed) {
            isPressed = true;
            textLabel.setText(getContext().getString(R.string.chat_release_to_send));
            if (voiceDelegate != null) {
                voiceDelegate.onTouchBegan();
            }
        }
    }
    
    // 处理触摸移动
    private void handleTouchMoved(float x, float y) {
        if (isPressed && voiceDelegate != null) {
            voiceDelegate.onTouchMoved(x, y);
        }
    }
    
    // 处理触摸结束
    private void handleTouchEnded() {
        // Resets the flag before calling the delegate, so a following CANCEL for the same gesture
        // is ignored and the receiver never gets both outcomes.
        if (isPressed) {
            isPressed = false;
            textLabel.setText(getContext().getString(R.string.chat_hold_to_talk));
            if (voiceDelegate != null) {
                voiceDelegate.onTouchEnded();
            }
        }
    }
    
    // 处理触摸取消
    private void handleTouchCancelled() {
        if (isPressed) {
            isPressed = false;
            textLabel.setText(getContext().getString(R.string.chat_hold_to_talk));
            if (voiceDelegate != null) {
                voiceDelegate.onTouchCancelled();
            }
        }
    }
    
    // 公开方法
    public void setVoiceDelegate(ChatVoiceDelegate delegate) {
        this.voiceDelegate = delegate;
    }
    
    /**
     * The press handlers overwrite the text on every begin, end and cancel, so text set through
     * this reference lasts only until the next press changes state.
     */
    public TextView getTextLabel() {
        return textLabel;
    }
    
    // 工具方法
    private int dp2px(float dp) { return  DensityUtil.dpToPx(getContext(), dp);}
}
