/*
 * Shows an option card, inflated from a layout, with an image and text on a rounded background
 * that switches between an orange selected colour and a faint translucent one. It keeps its own
 * selected flag and does not call the View versions, so the framework's selected drawable state is
 * left untouched. setSelected redraws only when the state actually changes, and plays a short
 * bounce only on a change to selected. XML attributes can set the text, the image, the initial
 * selection and image visibility at construction. A touch listener shrinks the view while it is
 * pressed and returns false, so clicks still reach the click listener, such as the one
 * GenderOptionGroup installs.
 */
package ai.enjoy.business.guide.sheet.widgets;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Android 性别选项视图组件
 * 支持选中/未选中状态切换，显示图片和文字内容
 */
public class GenderOptionView extends FrameLayout {
    
    // UI 组件
    private ImageView imageView;
    private TextView textView;
    /**
     * Receives the rounded background. The setters and updateBackground check these lookups for
     * null before using them.
     */
    private FrameLayout container;
    
    // 状态属性
    private boolean isSelected = false;
    
    // 颜色属性
    private int selectedColor = 0xFFF48723;    // 选中状态背景色
    /**
     * ARGB values: the selected colour is opaque, and the normal colour is white at alpha 0x1A (26
     * of 255, about 10%).
     */
    private int normalColor = 0x1AFFFFFF;      // 未选中状态背景色

    
    public GenderOptionView(Context context) {
        // The constructors chain one-arg to two-arg (null attrs) to three-arg (defStyleAttr 0), so
        // init runs exactly once.
        this(context, null);
    }
    
    public GenderOptionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public GenderOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
    
    private void init(Context context, AttributeSet attrs) {
        // 加载布局
        LayoutInflater.from(context).inflate(R.layout.layout_guide_gender_option_view, this, true);
        
        // 初始化组件引用
        container = findViewById(R.id.option_container);
        textView = findViewById(R.id.option_text);
        imageView = findViewById(R.id.option_image);
        

        ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is rebuilt from the view's current size with 20dp corners, the same
                // radius as the background. This keeps the image corners in line with the card.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), dpToPx(20));
            }
        };
        imageView.setOutlineProvider(viewOutlineProvider);
        // Without clipToOutline the outline would shape only shadows, not the drawn image.
        imageView.setClipToOutline(true);
        
        // 读取自定义属性
        if (attrs != null) {
            // The TypedArray is recycled in finally, so it is released even if reading an
            // attribute throws.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GenderOptionView);
            try {
                // 文字
                String text = a.getString(R.styleable.GenderOptionView_optionText);
                if (text != null) {
                    setText(text);
                }
                
                // 图片
                Drawable drawable = a.getDrawable(R.styleable.GenderOptionView_optionImage);
                if (drawable != null) {
                    imageView.setImageDrawable(drawable);
                }
                
                // 选中状态
                setSelected(a.getBoolean(R.styleable.GenderOptionView_optionSelected, false));

                // 图片显示
                setImageVisible(a.getBoolean(R.styleable.GenderOptionView_imageVisible, true));

            } finally {
                a.recycle();
            }
        }
        
        // 设置触摸响应
        setupTouchAnimation();
        
        // 初始化背景样式
        updateBackground();
    }

    /**
     * 设置文字内容
     */
    public void setText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }
    
    /**
     * 设置文字内容（通过资源ID）
     */
    public void setText(int textResId) {
        if (textView != null) {
            textView.setText(textResId);
        }
    }
    
    /**
     * 获取文字内容
     */
    public String getText() {
        // Returns an empty string rather than null when the text view was not found.
        return textView != null ? textView.getText().toString() : "";
    }
    
    /**
     * 设置图片
     */
    public void setImage(int imageResId) {
        if (imageView != null) {
            imageView.setImageResource(imageResId);
        }
    }
    
    /**
     * 设置图片（通过Drawable）
     */
    public void setImageDrawable(Drawable drawable) {
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * 设置图片显示
     */
    public void setImageVisible(boolean visible) {
        if (imageView != null) {
            imageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * 设置选中状态
     */
    @Override
    public void setSelected(boolean selected) {
        // The guard makes repeated calls no-ops. Deselecting changes only the background and plays
        // no animation.
        if (this.isSelected != selected) {
            this.isSelected = selected;
            updateBackground();
            
            // 播放状态切换动画
            if (selected) {
                playSelectAnimation();
            }
        }
    }
    
    /**
     * 获取选中状态
     */
    @Override
    public boolean isSelected() {
        return isSelected;
    }
    
    /**
     * 设置选中背景色
     */
    public void setSelectedColor(int color) {
        this.selectedColor = color;
        // A colour change redraws only when it affects the current state. Otherwise the new colour
        // appears at the next state change.
        if (isSelected) {
            updateBackground();
        }
    }
    
    /**
     * 设置未选中背景色
     */
    public void setNormalColor(int color) {
        this.normalColor = color;
        if (!isSelected) {
            updateBackground();
        }
    }
    
    /**
     * 更新背景样式
     */
    private void updateBackground() {
        if (container != null) {
            int backgroundColor = isSelected ? selectedColor : normalColor;
            // A new drawable is built on each call, so it does not need to be reset between the
            // two states.
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.RECTANGLE);
            background.setCornerRadius(dpToPx(20));
            background.setColor(backgroundColor);
            container.setBackground(background);
        }
    }

    private int dpToPx(int dp) {
        return DensityUtil.dpToPx(dp);
    }

    /**
     * 设置触摸点击动画效果
     */
    private void setupTouchAnimation() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MOVE is not handled, so the view stays shrunk while the finger moves
                // until an up or cancel event arrives.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        animateScale(0.95f, 100);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        animateScale(1.0f, 100);
                        break;
                }
                return false; // 继续传递事件给 onClick 监听器
            }
        });
    }
    
    /**
     * 执行缩放动画
     */
    private void animateScale(float scale, long duration) {
        // ViewPropertyAnimator starts from the current scale, so releasing mid-shrink animates
        // back from wherever the shrink had reached.
        animate()
            .scaleX(scale)
            .scaleY(scale)
            .setDuration(duration)
            .start();
    }
    
    /**
     * 选中状态切换动画
     */
    private void playSelectAnimation() {
        // The scale goes 1.0 to 1.1 and back to 1.0 over 300ms. It drives the same scaleX and
        // scaleY properties as the press animation, which a click also triggers.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, 1.1f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, 1.1f, 1.0f);
        
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.start();
    }
    
    /**
     * 获取文字视图引用
     */
    public TextView getTextView() {
        // Gives callers direct access for styling; changes made this way bypass this class's
        // setters.
        return textView;
    }
    
    /**
     * 获取图片视图引用
     */
    public ImageView getImageView() {
        return imageView;
    }
}
