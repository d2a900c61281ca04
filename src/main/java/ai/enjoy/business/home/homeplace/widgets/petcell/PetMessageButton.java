/*
 * Shows a single line of text centered over a picture, on a strip that is always 32dp tall and
 * whose width follows the text. The layout stacks two children: an ImageView holding the bubble
 * picture, centered, and a TextView added after it so it draws on top. The view's own onDraw also
 * paints a translucent white rounded rectangle across its full bounds. That rectangle lands under
 * both children because a layout draws its own content before its children. setText asks for a new
 * layout, and onMeasure sizes the whole view from the text child alone.
 */
package ai.enjoy.business.home.homeplace.widgets.petcell;

import ai.enjoy.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 宠物消息按钮视图
 * 
 * 功能：
 * - 显示气泡消息背景，使用图片资源
 * - 高度32dp，圆角半径26dp
 * - 水平内边距12dp
 * - 文字颜色：#7F3A15，字体大小：12sp，行数：1
 * 
 * 背景：
 * - 使用图片资源作为背景
 */
public class PetMessageButton extends FrameLayout {
    
    // 按钮高度：32dp
    private static final int HEIGHT_DP = 32;
    
    // 文字大小：12sp
    private static final int TEXT_SIZE_SP = 12;
    
    // 圆角半径：26dp
    private static final int CORNER_RADIUS_DP = 26;
    
    // 水平内边距：12dp
    private static final int PADDING_HORIZONTAL_DP = 12;
    
    // 背景画笔
    private Paint backgroundPaint;
    
    // 背景矩形
    private RectF backgroundRect;
    
    // 文字视图
    private TextView textView;
    
    // 背景图片视图
    private ImageView backgroundImageView;
    
    public PetMessageButton(Context context) {
        this(context, null);
    }
    
    public PetMessageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public PetMessageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    private void init() {
        // 启用自身绘制，以便在onDraw中绘制背景
        setWillNotDraw(false);
        
        // 设置不可点击和不可获得焦点
        setClickable(false);
        setFocusable(false);
        
        // 初始化背景画笔
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(0xB3FFFFFF); // 背景颜色：#B3FFFFFF (70%透明度)
        backgroundPaint.setStyle(Paint.Style.FILL);
        
        // 初始化背景矩形
        backgroundRect = new RectF();
        
        // 创建背景图片视图
        backgroundImageView = new ImageView(getContext());
        backgroundImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        // 设置背景图片
        backgroundImageView.setImageResource(R.drawable.pet_message_text_bg);
        
        // 背景图片居中显示
        LayoutParams backgroundParams = new LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        );
        backgroundParams.gravity = Gravity.CENTER;
        // Added first so it sits beneath the text view; it wraps its own size and is not stretched
        // to the button.
        addView(backgroundImageView, backgroundParams);
        
        // 创建文字视图
        textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        textView.setTextColor(0xFF7F3A15); // 文字颜色：#7F3A15
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        
        // 设置文字内边距
        int paddingH = dpToPx(PADDING_HORIZONTAL_DP);
        // This padding counts toward the text view's measured width, which onMeasure uses as the
        // button width, so the text keeps 12dp of space on each side.
        textView.setPadding(paddingH, 0, paddingH, 0);
        
        // 文字居中，占满按钮高度
        LayoutParams textParams = new LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.MATCH_PARENT
        );
        textParams.gravity = Gravity.CENTER;
        // MATCH_PARENT height under the exact 32dp spec, plus center gravity, keeps the single
        // line vertically centered in the strip.
        addView(textView, textParams);
    }
    
    /**
     * 设置按钮文字
     */
    public void setText(CharSequence text) {
        // New text can change the text view's width, which decides the button width, so a layout
        // pass is requested right after it.
        textView.setText(text);
        // 重新测量尺寸
        requestLayout();
    }
    
    /**
     * 设置背景图片
     */
    public void setBackgroundImage(Drawable drawable) {
        // Replaces only the picture; the drawn rounded rectangle and the text are left as they
        // are.
        backgroundImageView.setImageDrawable(drawable);
    }
    
    /**
     * 设置背景图片资源
     */
    public void setBackgroundImageResource(int resId) {
        backgroundImageView.setImageResource(resId);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 按钮高度固定为32dp
        int height = dpToPx(HEIGHT_DP);
        // The incoming height spec is discarded, so the parent cannot make the button taller or
        // shorter than 32dp.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        
        // 重新测量子View（让文字自己决定宽度）
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        
        // 计算自身尺寸，取文字宽度和传入宽度的最小值
        int measuredWidth = Math.min(textView.getMeasuredWidth(), MeasureSpec.getSize(widthMeasureSpec));
        
        // The width is the smaller of the text width and the offered size: text measuring 150px
        // under a 120px offer gives 120px. The background picture's width plays no part.
        setMeasuredDimension(measuredWidth, height);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        // 更新背景矩形
        backgroundRect.set(0, 0, w, h);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制圆角矩形背景
        float cornerRadius = dpToPx(CORNER_RADIUS_DP);
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, backgroundPaint);
        
        super.onDraw(canvas);
    }
    
    /**
     * 将dp转换为px
     */
    private int dpToPx(int dp) {
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }
}
