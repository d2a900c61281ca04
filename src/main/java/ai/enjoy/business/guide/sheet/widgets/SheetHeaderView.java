/*
 * Inflates a header layout with back, progress, tips, skip and subtitle views, holds references to
 * them, and offers setters and getters that change each one. Taps on back and skip are passed on
 * to one optional OnActionClickListener. When inflated from XML, the styleable attributes set the
 * first progress, tip text, tip visibility and back visibility through the same public setters.
 * Every accessor checks its child reference for null, so a layout without one of the ids makes
 * that feature do nothing instead of throwing.
 */
package ai.enjoy.business.guide.sheet.widgets;

import ai.enjoy.R;
import ai.enjoy.widgets.IconFontView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * SheetHeaderView - 通用的Sheet头部视图组件
 * 包含返回按钮、进度条、Tips区域和Skip按钮，支持完全可配置的显示/隐藏控制
 */
public class SheetHeaderView extends FrameLayout {
    
    private IconFontView backButton;
    private ProgressBar progressBar;
    private LinearLayout tipsLayout;
    private TextView tipsTextView;
    private TextView skipButton;
    private TextView subTitleTextView;
    
    /**
     * May be null, in which case back and skip taps are ignored.
     */
    private OnActionClickListener onActionClickListener;
    
    public SheetHeaderView(Context context) {
        // Chains with null attrs, so a header built in code skips XML attribute parsing and keeps
        // the layout's defaults.
        this(context, null);
    }
    
    public SheetHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SheetHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
    
    private void init(Context context, AttributeSet attrs) {
        // attachToRoot true makes the inflated views children of this FrameLayout, which the
        // findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.layout_guide_sheet_header_view, this, true);
        
        // 获取子组件引用
        backButton = findViewById(R.id.header_back);
        progressBar = findViewById(R.id.header_progress);
        tipsLayout = findViewById(R.id.header_tips_layout);
        tipsTextView = findViewById(R.id.header_tips_text);
        skipButton = findViewById(R.id.header_skip);
        subTitleTextView = findViewById(R.id.header_subtitle);
        
        // 设置点击监听器
        backButton.setOnClickListener(v -> {
            if (onActionClickListener != null) {
                onActionClickListener.onBackClick();
            }
        });
        
        skipButton.setOnClickListener(v -> {
            if (onActionClickListener != null) {
                onActionClickListener.onSkipClick();
            }
        });
        
        // 解析XML属性
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SheetHeaderView);
            try {
                // 进度值
                int progress = ta.getInt(R.styleable.SheetHeaderView_progress, 0);
                setProgress(progress);
                
                // Tips文字
                String tipsText = ta.getString(R.styleable.SheetHeaderView_tipsText);
                // Tip text is applied only when the attribute is present, otherwise the text from
                // the inflated layout remains.
                if (tipsText != null) {
                    setTipsText(tipsText);
                }
                
                // Tips显示/隐藏
                boolean tipsVisible = ta.getBoolean(R.styleable.SheetHeaderView_tipsVisible, true);
                setTipsVisible(tipsVisible);
                
                // Back按钮显示/隐藏
                boolean backVisible = ta.getBoolean(R.styleable.SheetHeaderView_backVisible, true);
                setBackVisible(backVisible);
                
            } finally {
                // Recycling in finally returns the TypedArray even if a setter throws.
                ta.recycle();
            }
        }
    }
    
    /**
     * 设置进度值
     * @param progress 进度值 (0-100)
     */
    public void setProgress(int progress) {
        if (progressBar != null) {
            // Clamped before being passed on, so setProgress(150) gives 100 and setProgress(-5)
            // gives 0.
            progressBar.setProgress(Math.max(0, Math.min(100, progress)));
        }
    }
    
    /**
     * 获取当前进度值
     * @return 进度值 (0-100)
     */
    public int getProgress() {
        // Returns 0 when the progress bar is missing, the same value as an empty bar.
        return progressBar != null ? progressBar.getProgress() : 0;
    }
    
    /**
     * 设置Tips文字
     * @param text Tips文字
     */
    public void setTipsText(String text) {
        if (tipsTextView != null) {
            tipsTextView.setText(text);
        }
    }
    
    /**
     * 设置Tips文字
     * @param textRes 文字资源ID
     */
    public void setTipsText(int textRes) {
        if (tipsTextView != null) {
            tipsTextView.setText(textRes);
        }
    }
    
    /**
     * 获取当前Tips文字
     * @return Tips文字
     */
    public String getTipsText() {
        // Returns an empty string rather than null when the tips view is missing.
        return tipsTextView != null ? tipsTextView.getText().toString() : "";
    }
    
    /**
     * 设置Tips是否可见
     * @param visible 是否可见
     */
    public void setTipsVisible(boolean visible) {
        if (tipsLayout != null) {
            // GONE removes the tips area from layout, unlike back and skip, which use INVISIBLE
            // and keep their space.
            tipsLayout.setVisibility(visible ? VISIBLE : GONE);
        }
    }
    
    /**
     * Tips是否可见
     * @return 是否可见
     */
    public boolean isTipsVisible() {
        return tipsLayout != null && tipsLayout.getVisibility() == VISIBLE;
    }
    
    /**
     * 设置Back按钮是否可见
     * @param visible 是否可见
     */
    public void setBackVisible(boolean visible) {
        if (backButton != null) {
            // INVISIBLE keeps the button's space, so the rest of the header does not shift when it
            // is hidden.
            backButton.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }
    
    /**
     * Back按钮是否可见
     * @return 是否可见
     */
    public boolean isBackVisible() {
        // True only for VISIBLE, so both INVISIBLE and GONE report false.
        return backButton != null && backButton.getVisibility() == VISIBLE;
    }
    
    /**
     * 设置Skip按钮是否可见
     * @param visible 是否可见
     */
    public void setSkipVisible(boolean visible) {
        if (skipButton != null) {
            skipButton.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }
    
    /**
     * Skip按钮是否可见
     * @return 是否可见
     */
    public boolean isSkipVisible() {
        return skipButton != null && skipButton.getVisibility() == VISIBLE;
    }
    
    /**
     * 设置SubTitle文字
     * @param subTitle SubTitle文字
     */
    public void setSubTitle(String subTitle) {
        if (subTitleTextView != null) {
            subTitleTextView.setText(subTitle);
        }
    }
    
    /**
     * 设置SubTitle是否可见
     * @param visible 是否可见
     */
    public void setSubTitleVisible(boolean visible) {
        if (subTitleTextView != null) {
            // GONE collapses the subtitle's space, the same as the tips area.
            subTitleTextView.setVisibility(visible ? VISIBLE : GONE);
        }
    }
    
    /**
     * 设置动作点击监听器
     * @param listener 监听器
     */
    public void setOnActionClickListener(OnActionClickListener listener) {
        // Replaces any earlier listener, and passing null stops forwarding.
        this.onActionClickListener = listener;
    }
    
    /**
     * 获取返回按钮view
     * @return back按钮的View
     */
    public View getBackButton() {
        // Returns the inflated view itself, so callers can change it directly outside
        // setBackVisible.
        return backButton;
    }
    
    /**
     * 获取进度条view
     * @return ProgressBar
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }
    
    /**
     * 动作点击监听器接口
     */
    public interface OnActionClickListener {
        /**
         * 返回按钮点击回调
         */
        void onBackClick();
        
        /**
         * Skip按钮点击回调
         */
        default void onSkipClick() {
        }
    }
}
