/*
 * Shows a text header for pulling down to load earlier messages. A bottom-centered row holds an
 * arrow glyph, a progress bar that starts hidden and a hint text. Pulling shows a down arrow with
 * the pull hint, release turns the arrow up with the release hint, loading swaps the arrow for the
 * spinner with the loading text, and reset returns to the pulling look. Hint texts are loaded from
 * string resources during init, replacing the field defaults. Some sizes are in dp and some are
 * raw pixels.
 */
package ai.enjoy.widgets.pulltorefresh;

import ai.enjoy.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PullToLoadHeaderView extends FrameLayout implements IPullToLoadHeaderView {
    private LinearLayout contentContainer;
    private TextView arrowView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Field initializers run before the constructor body, so init's setHintTexts call overwrites
     * these three defaults.
     */
    private String pullHintText = "下拉加载历史消息";
    private String releaseHintText = "松手加载历史消息";
    private String loadingText = "加载中...";

    public PullToLoadHeaderView(Context context, float headerHeight) {
        super(context);
        init(context, headerHeight);
    }

    private void init(Context context, float headerHeight) {
        setLayoutParams(new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, 
            (int) headerHeight
        ));
        setBackgroundColor(0); // 透明背景

        // 内容容器
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.HORIZONTAL);
        contentContainer.setGravity(android.view.Gravity.CENTER);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, 
            FrameLayout.LayoutParams.WRAP_CONTENT
        );
        containerParams.gravity = android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL;
        // 20dp is converted by hand; at density 3.0 this gives 60px.
        containerParams.bottomMargin = (int) (20 * context.getResources().getDisplayMetrics().density);
        contentContainer.setLayoutParams(containerParams);

        // 箭头指示器
        arrowView = new TextView(context);
        arrowView.setTextSize(20);
        arrowView.setTextColor(0xFF666666);
        arrowView.setText("↓");
        arrowView.setGravity(android.view.Gravity.CENTER);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // This 8 is raw pixels; at density 3.0 it is about 2.7dp of spacing.
        arrowParams.rightMargin = 8;
        arrowView.setLayoutParams(arrowParams);

        // 加载进度条（初始隐藏）
        progressBar = new ProgressBar(context);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
            40, 40
        );
        progressParams.rightMargin = 8;
        progressBar.setLayoutParams(progressParams);
        progressBar.setVisibility(GONE);
        // The spinner's gray matches the text color, so the loading state looks like the same row.
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(0xFF666666));

        // 提示文字
        textView = new TextView(context);
        textView.setTextSize(14);
        textView.setTextColor(0xFF666666);

        // Must come after textView is created, because setHintTexts calls textView.setText and
        // would throw NullPointerException if textView were still null.
        setHintTexts(
                getResources().getString(R.string.pullHintText),
                getResources().getString(R.string.releaseHintText),
                getResources().getString(R.string.loadingText)
        );
        textView.setGravity(android.view.Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        textView.setLayoutParams(textParams);

        contentContainer.addView(arrowView);
        contentContainer.addView(progressBar);
        contentContainer.addView(textView);
        addView(contentContainer);
    }

    @Override
    public void setPullingState() {
        arrowView.setVisibility(VISIBLE);
        // The text is set again because setReleaseState changes the arrow to an up arrow.
        arrowView.setText("↓");
        progressBar.setVisibility(GONE);
        textView.setVisibility(VISIBLE);
        textView.setText(pullHintText);
    }

    @Override
    public void setReleaseState() {
        arrowView.setVisibility(VISIBLE);
        arrowView.setText("↑");
        progressBar.setVisibility(GONE);
        textView.setVisibility(VISIBLE);
        textView.setText(releaseHintText);
    }

    @Override
    public void setLoadingState() {
        // GONE rather than INVISIBLE, so the spinner takes the arrow's place with no gap.
        arrowView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        textView.setVisibility(VISIBLE);
        textView.setText(loadingText);
    }

    @Override
    public void resetState() {
        // The same look as setPullingState, ready for the next drag.
        arrowView.setVisibility(VISIBLE);
        arrowView.setText("↓");
        progressBar.setVisibility(GONE);
        textView.setVisibility(VISIBLE);
        textView.setText(pullHintText);
    }

    /**
     * 设置自定义提示文字
     */
    public void setHintTexts(String pullHint, String releaseHint, String loadingText) {
        this.pullHintText = pullHint;
        this.releaseHintText = releaseHint;
        this.loadingText = loadingText;
        // This always shows the pull hint at once, even when the header is in the release or
        // loading state.
        textView.setText(pullHint);
    }

    @Override
    public View asView() {
        return this;
    }

    @Override
    public void showContent() {
        if (contentContainer != null) {
            // Restores content hidden by hideContent; the header's height never changed.
            contentContainer.setVisibility(VISIBLE);
        }
    }

    @Override
    public void hideContent() {
        if (contentContainer != null) {
            // INVISIBLE hides the row but keeps its space, so the header height stays the same.
            contentContainer.setVisibility(INVISIBLE);
        }
    }

    /**
     * 设置内容容器的底部边距（单位dp）
     */
    public void setContentBottomMargin(int bottomMarginDp) {
        if (contentContainer != null) {
            // The cast matches the FrameLayout.LayoutParams set in init.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
            if (params != null) {
                // For example, 16dp at density 2.5 gives 40px; setting the params again makes the
                // change show up in the layout.
                params.bottomMargin = (int) (bottomMarginDp * getResources().getDisplayMetrics().density);
                contentContainer.setLayoutParams(params);
            }
        }
    }
}
