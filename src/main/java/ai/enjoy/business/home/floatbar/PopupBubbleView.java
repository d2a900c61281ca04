/*
 * Draws a white rounded bubble with an upward arrow behind its child views, with a translucent
 * rounded shadow drawn first. onDraw draws the shadow and then the bubble on every pass, and
 * children are drawn afterwards, so content sits on top. setArrowPositionX and
 * setBubbleBackgroundColor change the state that drawBubble reads and then invalidate to redraw.
 * showBubble wraps a content view in this bubble, shows it in a PopupWindow below an anchor and
 * then posts the arrow position so the arrow points at the anchor's centre.
 */
package ai.enjoy.business.home.floatbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * 气泡视图组件
 */
public class PopupBubbleView extends FrameLayout {

    /**
     * Fill colour for the bubble; setBubbleBackgroundColor replaces it.
     */
    private Paint backgroundPaint;
    private Paint shadowPaint;
    /**
     * Reset and rebuilt on every draw instead of being allocated each time.
     */
    private Path bubblePath;
    private RectF bubbleRect;
    /**
     * 0 or negative means centred; drawBubble clamps any value.
     */
    private int arrowPositionX = 0; // 箭头X坐标

    /**
     * All three sizes are raw pixels, not dp.
     */
    private static final int CORNER_RADIUS = 12;
    private static final int ARROW_WIDTH = 20;
    private static final int ARROW_HEIGHT = 10;

    public PopupBubbleView(Context context) {
        super(context);
        init();
    }

    public PopupBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PopupBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // FrameLayout skips onDraw by default, so this call is needed for the bubble to be drawn.
        // The top padding of 18px set below keeps children clear of the 10px arrow and the 4px
        // bubble inset.
        setWillNotDraw(false);

        // 背景画笔
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(0xFFFFFFFF); // 白色背景
        backgroundPaint.setStyle(Paint.Style.FILL);

        // 阴影画笔
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Alpha 0x1E over black gives a faint shadow.
        shadowPaint.setColor(0x1E000000); // 淡黑色阴影
        shadowPaint.setStyle(Paint.Style.FILL);

        bubblePath = new Path();
        bubbleRect = new RectF();

        // 设置内边距，为箭头留出空间
        setPadding(8, 18, 8, 8);
    }

    /**
     * 设置箭头位置X坐标
     */
    public void setArrowPositionX(int positionX) {
        // Values of 0 or less fall back to the centre; others are clamped in drawBubble.
        this.arrowPositionX = positionX;
        invalidate();
    }

    /**
     * 设置背景颜色
     */
    public void setBubbleBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Shadow first, then bubble, so the bubble paints over the shadow.
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // 绘制阴影
        drawShadow(canvas, width, height);

        // 绘制气泡主体
        drawBubble(canvas, width, height);
    }

    // 绘制阴影
    private void drawShadow(Canvas canvas, int width, int height) {
        // Rounded rect inset 6px on each side and moved down by the arrow height; it has no arrow
        // of its own.
        canvas.save();

        // 阴影偏移
        int shadowOffset = 6;
        Path shadowPath = new Path();
        RectF shadowRect = new RectF(
                shadowOffset,
                ARROW_HEIGHT + shadowOffset,
                width - shadowOffset,
                height - shadowOffset
        );

        shadowPath.addRoundRect(shadowRect, CORNER_RADIUS, CORNER_RADIUS, Path.Direction.CW);
        canvas.drawPath(shadowPath, shadowPaint);

        canvas.restore();
    }

    // 绘制气泡主体
    private void drawBubble(Canvas canvas, int width, int height) {
        // The body is inset 4px with its top lowered by the arrow height. The path runs clockwise:
        // across the top with the arrow, then around all four 90° corner arcs, each starting where
        // the previous straight line ends.
        canvas.save();

        // 清空路径
        bubblePath.reset();

        // 定义气泡矩形区域
        bubbleRect.set(4, ARROW_HEIGHT + 4, width - 4, height - 4);

        // 确定箭头位置（默认居中，或使用设置的位置）
        int arrowX = arrowPositionX > 0 ? arrowPositionX : width / 2;
        // 限制箭头位置在有效范围内
        arrowX = Math.min(width - ARROW_WIDTH - CORNER_RADIUS, Math.max(CORNER_RADIUS + ARROW_WIDTH, arrowX));

        // 绘制顶部（包含箭头）
        bubblePath.moveTo(bubbleRect.left + CORNER_RADIUS, bubbleRect.top);

        // 箭头部分
        bubblePath.lineTo(arrowX - ARROW_WIDTH / 2, bubbleRect.top);
        // arrowX is clamped to the range [32, width − 32]. For width 200, an unset position gives
        // 100, 10 gives 32 and 190 gives 168. The arrow's 20px base sits on the top edge and its
        // tip is 10px higher, at y = 4.
        bubblePath.lineTo(arrowX, bubbleRect.top - ARROW_HEIGHT);
        bubblePath.lineTo(arrowX + ARROW_WIDTH / 2, bubbleRect.top);

        // Continues from the right side of the arrow base to where the top-right corner arc
        // begins.
        bubblePath.lineTo(bubbleRect.right - CORNER_RADIUS, bubbleRect.top);

        // 右上角
        bubblePath.arcTo(new RectF(
                bubbleRect.right - CORNER_RADIUS * 2,
                bubbleRect.top,
                bubbleRect.right,
                bubbleRect.top + CORNER_RADIUS * 2
        ), -90, 90, false);

        // 右边
        bubblePath.lineTo(bubbleRect.right, bubbleRect.bottom - CORNER_RADIUS);

        // 右下角
        bubblePath.arcTo(new RectF(
                bubbleRect.right - CORNER_RADIUS * 2,
                bubbleRect.bottom - CORNER_RADIUS * 2,
                bubbleRect.right,
                bubbleRect.bottom
        ), 0, 90, false);

        // 底边
        bubblePath.lineTo(bubbleRect.left + CORNER_RADIUS, bubbleRect.bottom);

        // 左下角
        bubblePath.arcTo(new RectF(
                bubbleRect.left,
                bubbleRect.bottom - CORNER_RADIUS * 2,
                bubbleRect.left + CORNER_RADIUS * 2,
                bubbleRect.bottom
        ), 90, 90, false);

        // 左边
        bubblePath.lineTo(bubbleRect.left, bubbleRect.top + CORNER_RADIUS);

        // 左上角
        bubblePath.arcTo(new RectF(
                bubbleRect.left,
                bubbleRect.top,
                bubbleRect.left + CORNER_RADIUS * 2,
                bubbleRect.top + CORNER_RADIUS * 2
        ), 180, 90, false);

        // Joins the end of the top-left arc back to the starting point just right of that corner.
        bubblePath.close();

        // 绘制气泡
        canvas.drawPath(bubblePath, backgroundPaint);

        canvas.restore();
    }

    /**
     * 静态方法：显示气泡PopupWindow
     */
    public static PopupWindow showBubble(Context context, View anchorView, View contentView) {
        // 创建气泡容器视图
        PopupBubbleView bubbleContainer = new PopupBubbleView(context);
        // The content keeps its own size inside the bubble's padding.
        bubbleContainer.addView(contentView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ));

        // 创建PopupWindow
        PopupWindow popupWindow = new PopupWindow(
                bubbleContainer,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                true
        );

        // The focusable flag is set in the constructor; the null background leaves only the drawn
        // bubble visible.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(null); // 透明背景

        // 计算显示位置
        int[] location = new int[2];
        // The popup's left edge is lined up with the anchor's left edge, and its top with the
        // anchor's bottom, in screen coordinates.
        anchorView.getLocationOnScreen(location);

        int x = location[0];
        int y = location[1] + anchorView.getHeight();

        // 设置箭头位置（指向anchorView中心）
        bubbleContainer.post(() -> {
            // Because x equals location[0], this reduces to half the anchor width. For example, a
            // 100px anchor gives 50, and drawBubble then clamps small values up to 32.
            int arrowX = location[0] + anchorView.getWidth() / 2 - x;
            bubbleContainer.setArrowPositionX(arrowX);
        });

        // 显示PopupWindow
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);

        // The caller keeps the window and is responsible for dismissing it.
        return popupWindow;
    }
}
