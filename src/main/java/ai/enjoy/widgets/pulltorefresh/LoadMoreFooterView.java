/*
 * Shows a centered row of a small gray spinner and a gray hint text below a list. It has four
 * states, and each state setter records currentState and sets the footer's visibility, the
 * spinner, the text and clickability together. The footer starts hidden in IDLE. The hint texts
 * come from string resources and can be replaced with setHintTexts, which takes effect at the next
 * state setter.
 */
package ai.enjoy.widgets.pulltorefresh;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadMoreFooterView extends FrameLayout {
    public enum State {
        IDLE, LOADING, NO_MORE, LOAD_FAILED
    }

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * IDLE at the start matches the GONE visibility set in init.
     */
    private State currentState = State.IDLE;
    private LinearLayout contentContainer;

    private String loadingText;
    private String noMoreText;
    private String loadFailedText;

    public LoadMoreFooterView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setLayoutParams(new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, 
            FrameLayout.LayoutParams.WRAP_CONTENT
        ));
        setPadding(0, dp2px(16), 0, dp2px(16));
        // Hidden until some state other than IDLE is set.
        setVisibility(GONE); // 初始隐藏

        // 内容容器（居中）
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.HORIZONTAL);
        contentContainer.setGravity(android.view.Gravity.CENTER);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, 
            FrameLayout.LayoutParams.WRAP_CONTENT
        );
        containerParams.gravity = android.view.Gravity.CENTER;
        contentContainer.setLayoutParams(containerParams);
        
        // 加载动画
        progressBar = new ProgressBar(context);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
            dp2px(20), dp2px(20)
        );
        progressParams.rightMargin = dp2px(8);
        progressBar.setLayoutParams(progressParams);
        progressBar.setVisibility(GONE);
        // 使用更柔和的颜色
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(0xFF999999));

        // 提示文字
        setHintTexts(
            context.getString(R.string.load_more_loading),
            context.getString(R.string.load_more_no_more),
            context.getString(R.string.load_more_failed)
        );
        
        textView = new TextView(context);
        textView.setTextSize(13);
        textView.setTextColor(0xFF999999); // 柔和的灰色
        textView.setText(loadingText);
        textView.setGravity(android.view.Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        textView.setLayoutParams(textParams);

        contentContainer.addView(progressBar);
        contentContainer.addView(textView);
        addView(contentContainer);
    }

    public void setLoadingState() {
        currentState = State.LOADING;
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        textView.setVisibility(VISIBLE);
        textView.setText(loadingText);
        // Only LOAD_FAILED makes the footer clickable.
        setClickable(false);
    }

    public void setNoMoreState() {
        currentState = State.NO_MORE;
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        textView.setVisibility(VISIBLE);
        textView.setText(noMoreText);
        setClickable(false);
    }

    public void setLoadFailedState() {
        currentState = State.LOAD_FAILED;
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        textView.setVisibility(VISIBLE);
        textView.setText(loadFailedText);
        // Being clickable lets a tap reach the listener that FooterViewHolder sets for retry.
        setClickable(true); // 可以点击重试
    }

    public void setIdleState() {
        currentState = State.IDLE;
        // GONE takes no layout space. The text is left as it was, because the whole footer is
        // hidden anyway.
        setVisibility(GONE); // 空闲状态隐藏Footer
        progressBar.setVisibility(GONE);
        setClickable(false);
    }

    public State getCurrentState() {
        return currentState;
    }

    /**
     * The shown text is not refreshed here; new texts appear at the next setLoadingState,
     * setNoMoreState or setLoadFailedState.
     */
    public void setHintTexts(String loadingText, String noMoreText, String loadFailedText) {
        this.loadingText = loadingText;
        this.noMoreText = noMoreText;
        this.loadFailedText = loadFailedText;
    }

    private int dp2px(float dp) {
        return DensityUtil.dpToPx(dp);
    }
}
