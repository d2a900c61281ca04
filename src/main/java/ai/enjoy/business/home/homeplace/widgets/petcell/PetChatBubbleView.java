/*
 * Draws a chat bubble: a text view whose width is forced to 298dp while its height follows the
 * wrapped text. The bubble is a white rounded rectangle painted by hand rather than a background
 * drawable. init sets the text styling, padding and paint once. onMeasure pins the width,
 * onSizeChanged stores the view bounds in backgroundRect, and onDraw paints that rectangle before
 * letting the text draw on top. The rectangle therefore always matches the last size the view was
 * given.
 */
package ai.enjoy.business.home.homeplace.widgets.petcell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 宠物聊天气泡视图
 * 
 * 功能：
 * - 显示聊天文本，带圆角背景
 * - 固定宽度298dp
 * - 最多显示到文字结束位置（不截断）
 * - 文字颜色：#302622，字体大小：20sp，Regular
 * 
 * 背景：
 * - 圆角矩形背景，圆角半径：24dp
 * - 背景颜色：#FFFFFF
 * - 内边距：水平12dp，垂直6dp
 */
public class PetChatBubbleView extends AppCompatTextView {
    
    // 固定宽度：298dp
    private static final int FIXED_WIDTH_DP = 298;
    
    // 文字大小：20sp
    private static final int TEXT_SIZE_SP = 20;
    
    // 圆角半径：24dp
    private static final int CORNER_RADIUS_DP = 24;
    
    // 内边距：水平12dp，垂直6dp
    private static final int PADDING_HORIZONTAL_DP = 12;
    private static final int PADDING_VERTICAL_DP = 6;
    
    // 背景画笔
    private Paint backgroundPaint;
    
    // 背景矩形
    private RectF backgroundRect;
    
    public PetChatBubbleView(Context context) {
        this(context, null);
    }
    
    public PetChatBubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * Both shorter constructors chain here, so init runs once for every way the view is created,
     * including inflation from XML.
     */
    public PetChatBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    private void init() {
        // 设置文字属性
        setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        setTextColor(0xFF302622); // 文字颜色：#302622
        setGravity(Gravity.CENTER);
        setMaxLines(Integer.MAX_VALUE); // 最多显示到文字结束位置，不截断
        setLineSpacing(0, 1.0f); // 行距
        
        // 设置内边距
        int paddingH = dpToPx(PADDING_HORIZONTAL_DP);
        int paddingV = dpToPx(PADDING_VERTICAL_DP);
        // At density 3.0 this gives 36px left and right and 18px top and bottom, which leaves 894
        // - 72 = 822px of the 298dp width for text.
        setPadding(paddingH, paddingV, paddingH, paddingV);
        
        // 设置字体（使用默认字体，Regular）
        setTypeface(Typeface.DEFAULT);
        
        // 设置可点击和可获得焦点
        setClickable(true);
        setFocusable(true);
        
        // 初始化背景画笔
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(0xFFFFFFFF); // 背景颜色：#FFFFFF
        backgroundPaint.setStyle(Paint.Style.FILL);
        
        // 初始化背景矩形
        backgroundRect = new RectF();
        
        // 不设置背景，完全由自定义背景处理
        setBackground(null);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 设置固定宽度298dp
        int fixedWidth = dpToPx(FIXED_WIDTH_DP);
        // EXACTLY overrides whatever width the parent offered, so text always wraps against the
        // fixed width, and the height that super computes grows with the line count.
        int widthSpec = MeasureSpec.makeMeasureSpec(fixedWidth, MeasureSpec.EXACTLY);
        
        // 高度根据内容自适应
        super.onMeasure(widthSpec, heightMeasureSpec);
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
        // Drawing before super.onDraw puts the text above the rectangle; the rectangle stays empty
        // until onSizeChanged has run at least once.
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, backgroundPaint);
        
        // 绘制文字内容
        super.onDraw(canvas);
    }
    
    /**
     * 将dp转换为px
     */
    private int dpToPx(int dp) {
        // Rounds to the nearest pixel, so 6dp at density 2.75 (16.5) becomes 17px.
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }
}
