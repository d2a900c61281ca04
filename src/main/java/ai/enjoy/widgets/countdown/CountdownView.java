/*
 * Draws a round translucent badge showing the remaining seconds, such as "5s". In the default
 * style, a white arc starting at 12 o'clock shrinks with the remaining fraction. startCountdown
 * schedules a runnable on a main-looper Handler every 1000ms; each tick decrements the value and
 * redraws, and the listener is called once when the value reaches 0. The style and listener are
 * read on each draw and at completion, so they can be set before or during a countdown. stopTimer
 * and detaching both cancel it.
 */
package ai.enjoy.widgets.countdown;

import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.elvishew.xlog.XLog;

/**
 * 倒计时控件
 * 显示圆形背景的倒计时文字
 * 支持圆圈边框从12点钟方向开始的倒计时进度动画
 */
public class CountdownView extends View {
    private static final String TAG = "CountdownView";

    // 配置参数（默认布局大小）
    private static final int DEFAULT_SIZE_DP = 30;  // 默认布局 30dp
    private static final int COMPACT_SIZE_DP = 22;   // 简洁样式布局 22dp
    private static final int TEXT_COLOR = 0xFFFFFFFF;          // 文字颜色
    private static final float TEXT_SIZE_SP = 12;              // 文字大小
    private static final float COMPACT_TEXT_SIZE_SP = 9;       // 简洁样式文字大小
    private static final int BACKGROUND_COLOR = 0x80000000;    // 背景颜色
    private static final float BORDER_WIDTH_DP = 1;            // 边框宽度
    private static final int BORDER_COLOR = 0xFFFFFFFF;        // 边框颜色

    // 样式常量
    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_COMPACT = 1;

    // 画笔
    private Paint backgroundPaint;
    private Paint borderPaint;
    private Paint textPaint;

    // 数据
    private int countdownValue = 0;
    private int currentStyle = STYLE_DEFAULT;
    /**
     * Denominator of the arc fraction; it stays 0 until startCountdown, which keeps the arc from
     * drawing before a countdown begins.
     */
    private int initialCountdownValue = 0; // 初始倒计时值，用于计算进度

    // 倒计时控制
    private Handler handler;
    /**
     * Non-null only while a tick is scheduled; stopTimer cancels it and sets it back to null.
     */
    private Runnable countdownRunnable;

    // 回调
    private OnCountdownCompleteListener onCompleteListener;

    // Bounds
    private RectF borderRect;
    private float cornerRadius;

    public interface OnCountdownCompleteListener {
        void onComplete();
    }

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Ticks run on the main thread, so invalidate and the completion listener are called on
        // the UI thread.
        handler = new Handler(Looper.getMainLooper());
        
        // 初始化背景画笔
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(BACKGROUND_COLOR);
        backgroundPaint.setStyle(Paint.Style.FILL);
        
        // 初始化边框画笔
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(BORDER_COLOR);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dpToPx(BORDER_WIDTH_DP));
        // Round caps give the progress arc rounded ends.
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        
        // 初始化文字画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextSize(spToPx(TEXT_SIZE_SP));
        textPaint.setTextAlign(Paint.Align.CENTER);
        
        // 初始化边框矩形
        borderRect = new RectF();

        // 设置最小尺寸
        int minSize = dpToPx(DEFAULT_SIZE_DP);
        setMinimumWidth(minSize);
        setMinimumHeight(minSize);
    }

    /**
     * 设置显示样式
     * @param style STYLE_DEFAULT 或 STYLE_COMPACT
     */
    public void setStyle(int style) {
        // Setting the same style returns at once, so setStyle(STYLE_DEFAULT) on a new view changes
        // nothing; init has already set the default text size and minimum size.
        if (currentStyle == style) {
            return;
        }
        currentStyle = style;
        applyStyle();
        requestLayout();
        invalidate();
    }

    public int getCurrentStyle() {
        return currentStyle;
    }

    private void applyStyle() {
        float textSizeSp = (currentStyle == STYLE_COMPACT) ? COMPACT_TEXT_SIZE_SP : TEXT_SIZE_SP;
        int sizeDp = (currentStyle == STYLE_COMPACT) ? COMPACT_SIZE_DP : DEFAULT_SIZE_DP;
        int sizePx = dpToPx(sizeDp);
        setMinimumWidth(sizePx);
        setMinimumHeight(sizePx);
        textPaint.setTextSize(spToPx(textSizeSp));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wants 22dp for compact and 30dp otherwise, but resolveSize lets the parent decide: an
        // exact 32dp spec gives 32dp, and an at-most 20dp spec caps 30dp to 20dp.
        int sizeDp = (currentStyle == STYLE_COMPACT) ? COMPACT_SIZE_DP : DEFAULT_SIZE_DP;
        int size = dpToPx(sizeDp);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) return;
        // The radius is fixed at 16dp, so at the 32dp size the container uses, the background is a
        // full circle; a larger view gets a rounded square.
        cornerRadius = dpToPx(16f); // 圆形背景
        float edge = Math.min(w, h);
        // The arc box is inset by half the stroke width so the stroke stays inside the view: a
        // 32dp side with a 1dp stroke gives an arc radius of 15.5dp.
        float pad = edge / 2f - borderPaint.getStrokeWidth() / 2f;
        float cx = w / 2f;
        float cy = h / 2f;
        borderRect.set(cx - pad, cy - pad, cx + pad, cy + pad);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        int width = getWidth();
        int height = getHeight();
        
        if (width == 0 || height == 0) {
            return;
        }
        
        // 绘制背景圆形
        canvas.drawRoundRect(0, 0, width, height, cornerRadius, cornerRadius, backgroundPaint);
        
        // 绘制倒计时边框（简洁样式不绘制进度边框）
        if (currentStyle != STYLE_COMPACT && initialCountdownValue > 0 && countdownValue >= 0) {
            drawCountdownBorder(canvas);
        }
        
        // 绘制倒计时文字
        drawCountdownText(canvas);
    }

    /**
     * 绘制倒计时边框
     * 从12点钟方向顺时针绘制，弧长随剩余时间缩短
     */
    private void drawCountdownBorder(Canvas canvas) {
        if (borderRect.width() <= 0 || borderRect.height() <= 0) {
            return;
        }
        
        // 计算剩余的百分比 (100% -> 0%)
        float elapsedPercentage = initialCountdownValue > 0
                ? (float) countdownValue / initialCountdownValue
                : 0f;
        
        // 计算圆圈总角度 (360度)
        float totalAngle = 360f;
        
        // 计算剩余对应的角度
        float elapsedAngle = elapsedPercentage * totalAngle;
        
        // 从12点钟方向（-90度）开始顺时针绘制
        float startAngle = -90f;
        // A positive sweep runs clockwise on the canvas, so as time runs out the arc retreats
        // toward 12 o'clock.
        float sweepAngle = elapsedAngle;

        // At 0 seconds no arc is drawn.
        if (sweepAngle <= 0f) {
            return;
        }

        // 绘制弧形边框
        canvas.drawArc(borderRect, startAngle, sweepAngle, false, borderPaint);
    }

    /**
     * 绘制倒计时文字
     */
    private void drawCountdownText(Canvas canvas) {
        String text = countdownValue + "s";
        
        // 计算文字位置（居中）
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        
        float textX = getWidth() / 2f;
        // Places the baseline so the font's top-to-bottom box is centered: with top -11 and bottom
        // 3, the baseline sits 4px below the vertical center.
        float textY = getHeight() / 2f + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        
        canvas.drawText(text, textX, textY, textPaint);
    }

    /**
     * 开始倒计时
     * @param seconds 倒计时秒数
     */
    public void startCountdown(int seconds) {
        if (seconds <= 0) {
            XLog.tag(TAG).w("startCountdown: invalid seconds=%d", seconds);
            return;
        }
        
        // 停止之前的倒计时
        stopTimer();
        
        this.countdownValue = seconds;
        this.initialCountdownValue = seconds;
        
        XLog.tag(TAG).d("startCountdown: starting countdown from %d seconds", seconds);

        // 使用invalidate刷新显示
        invalidate();

        // 创建定时器
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                // Ignores a tick that arrives after the value has already reached 0.
                if (countdownValue > 0) {
                    countdownValue--;
                    invalidate(); // 刷新显示
                    
                    // Starting from 3, ticks at about 1, 2 and 3 seconds show 2, 1 and 0, and the
                    // listener fires on the third tick.
                    if (countdownValue > 0) {
                        handler.postDelayed(this, 1000);
                    } else {
                        // 倒计时完成
                        XLog.tag(TAG).d("startCountdown: countdown completed");
                        // The timer is cleared before the listener runs, so the listener can
                        // remove this view or start it again.
                        stopTimer();
                        if (onCompleteListener != null) {
                            onCompleteListener.onComplete();
                        }
                    }
                }
            }
        };

        // 启动定时器
        handler.postDelayed(countdownRunnable, 1000);
    }

    /**
     * 停止定时器
     */
    public void stopTimer() {
        if (countdownRunnable != null) {
            handler.removeCallbacks(countdownRunnable);
            countdownRunnable = null;
        }
    }

    /**
     * 获取当前倒计时值
     */
    public int getCountdownValue() {
        return countdownValue;
    }

    /**
     * 设置完成监听器
     */
    public void setOnCompleteListener(OnCountdownCompleteListener listener) {
        this.onCompleteListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window cancels the countdown for good: the listener is not called, and
        // reattaching does not resume it.
        stopTimer();
    }

    // 工具方法
    private int dpToPx(float dp) {
        return DensityUtil.dpToPx(dp);
    }

    private float spToPx(float sp) {
        return DensityUtil.sp2Px(sp);
    }
}
