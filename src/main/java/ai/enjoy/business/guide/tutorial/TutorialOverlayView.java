/*
 * Paints a translucent mask over the whole window with transparent holes, and sends touches inside
 * those holes on to the view underneath. Each hole is a HighlightArea in the overlay's own pixel
 * coordinates. dispatchDraw fills an offscreen layer with the mask, clears every hole out of it,
 * and then draws the child views on top. Child views such as the bubble get touches through normal
 * dispatch first. Touches that reach onTouchEvent inside a clickable hole go to the deepest
 * visible view found under the point, and the rest of that gesture follows it through touchTarget;
 * all other touches are consumed.
 */
package ai.enjoy.business.guide.tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用 Canvas + PorterDuff.CLEAR 在遮罩层上“打洞”
 * 镂空后的透明区域可正常接收点击
 * <p>
 * 建议配合 {@link TutorialHelper#showGuide} 使用气泡UI
 *
 */
public class TutorialOverlayView extends FrameLayout {
    
    // 高亮区域列表
    private List<HighlightArea> highlightAreas = new ArrayList<>();
    
    // 画笔
    private Paint maskPaint;
    /**
     * The CLEAR mode wipes pixels in the offscreen layer to fully transparent, so the content
     * underneath shows through.
     */
    private Paint clearPaint;
    
    // 配置
    private boolean highlightAreaClickable = true;

    // View that received the DOWN of the current gesture through a hole
    private View touchTarget;

    /**
     * 高亮区域配置类
     */
    public static class HighlightArea {
        public enum Shape {
            CIRCLE,
            RECT,
            ROUND_RECT
        }
        
        /**
         * CIRCLE uses only centerX, centerY and radius; RECT and ROUND_RECT use rect, and
         * ROUND_RECT also uses cornerRadius.
         */
        public Shape shape;
        public float centerX;
        public float centerY;
        public float radius;      // 用于圆形
        public RectF rect;        // 用于矩形和圆角矩形
        public float cornerRadius; // 用于圆角矩形
        
        /**
         * 检查点击是否在高亮区域内
         */
        public boolean contains(float x, float y) {
            // Circle example: centre (100,100), radius 50, point (130,140) gives distance 50,
            // which is inside because the edge counts. ROUND_RECT is tested as a plain rectangle,
            // so its still-masked corners also count as hits.
            switch (shape) {
                case CIRCLE:
                    float dx = x - centerX;
                    float dy = y - centerY;
                    return Math.sqrt(dx * dx + dy * dy) <= radius;
                case RECT:
                case ROUND_RECT:
                    return rect != null && rect.contains(x, y);
            }
            return false;
        }
    }
    
    public TutorialOverlayView(Context context) {
        super(context);
        init();
    }
    
    public TutorialOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public TutorialOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    private void init() {
        // 启用自身绘制
        setWillNotDraw(false);
        
        // 允许接收点击事件
        setClickable(true);
        
        // 初始化半透明遮罩画笔
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This default is replaced by config.maskColor when the overlay is created through
        // showGuide.
        maskPaint.setColor(0xCC000000);
        maskPaint.setStyle(Paint.Style.FILL);
        
        // 初始化镂空画笔
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }
    
    /**
     * 设置遮罩颜色
     */
    public void setMaskColor(int color) {
        maskPaint.setColor(color);
        invalidate();
    }
    
    /**
     * 设置高亮区域是否可点击
     */
    public void setHighlightAreaClickable(boolean clickable) {
        // The flag is read on every touch, so no redraw is needed.
        this.highlightAreaClickable = clickable;
    }
    
    /**
     * 重写 dispatchDraw：先绘制带镂空的遮罩，再绘制子视图
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The mask is drawn before the children, so the bubble and skip button sit on top of it
        // and are not cleared by the holes.
        drawMask(canvas);
        // 绘制子视图（包括气泡）
        super.dispatchDraw(canvas);
    }

    /**
     * 绘制带镂空的遮罩
     */
    private void drawMask(Canvas canvas) {
        // 创建离屏缓冲层
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        
        // 绘制半透明遮罩
        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
        
        // 使用 CLEAR 模式绘制镂空区域
        for (HighlightArea area : highlightAreas) {
            // Holes are cleared only inside the saved layer. Restoring the layer blends it into
            // the window, leaving the rest of the mask in place.
            switch (area.shape) {
                case CIRCLE:
                    canvas.drawCircle(area.centerX, area.centerY, area.radius, clearPaint);
                    break;
                case RECT:
                    if (area.rect != null) {
                        canvas.drawRect(area.rect, clearPaint);
                    }
                    break;
                case ROUND_RECT:
                    if (area.rect != null) {
                        canvas.drawRoundRect(area.rect, area.cornerRadius, area.cornerRadius, clearPaint);
                    }
                    break;
            }
        }
        
        canvas.restoreToCount(saveCount);
    }
    
    /**
     * 添加圆形高亮区域
     */
    public void addCircleHighlight(float centerX, float centerY, float radius) {
        // Each call adds a hole; holes build up until clearHighlights is called.
        HighlightArea area = new HighlightArea();
        area.shape = HighlightArea.Shape.CIRCLE;
        area.centerX = centerX;
        area.centerY = centerY;
        area.radius = radius;
        highlightAreas.add(area);
        invalidate();
    }

    /**
     * 添加矩形高亮区域
     */
    public void addRectHighlight(RectF rect) {
        HighlightArea area = new HighlightArea();
        area.shape = HighlightArea.Shape.RECT;
        // The RectF is stored by reference, not copied.
        area.rect = rect;
        highlightAreas.add(area);
        invalidate();
    }

    /**
     * 添加圆角矩形高亮区域
     */
    public void addRoundRectHighlight(RectF rect, float cornerRadius) {
        HighlightArea area = new HighlightArea();
        area.shape = HighlightArea.Shape.ROUND_RECT;
        area.rect = rect;
        area.cornerRadius = cornerRadius;
        highlightAreas.add(area);
        invalidate();
    }
    
    /**
     * 添加圆形高亮区域（自动计算View居中位置）
     *
     * @param targetView 目标 View
     * @param padding 半径额外扩展（dp）
     */
    public void addCircleHighlightForView(View targetView, int padding) {
        int[] location = new int[2];
        targetView.getLocationInWindow(location);
        
        // Example: an 80×40 view at (200,300) with padding 20 at density 2 gives centre (240,320)
        // and radius 40 + 40 = 80.
        float centerX = location[0] + targetView.getWidth() / 2f;
        float centerY = location[1] + targetView.getHeight() / 2f;
        float radius = Math.max(targetView.getWidth(), targetView.getHeight()) / 2f + dpToPx(padding);
        
        addCircleHighlight(centerX, centerY, radius);
    }
    
    /**
     * 添加圆角矩形高亮区域（自动匹配View尺寸）
     *
     * @param targetView 目标 View
     * @param padding 高亮区域相对 View 的额外扩展（dp）
     * @param cornerRadius 圆角半径（dp）
     */
    public void addRoundRectHighlightForView(View targetView, int padding, int cornerRadius) {
        int[] location = new int[2];
        targetView.getLocationInWindow(location);
        
        // Example: the same view with 40 px of padding gives the rect (160,260,320,380).
        int paddingPx = dpToPx(padding);
        RectF rect = new RectF(
                location[0] - paddingPx,
                location[1] - paddingPx,
                location[0] + targetView.getWidth() + paddingPx,
                location[1] + targetView.getHeight() + paddingPx
        );
        
        addRoundRectHighlight(rect, dpToPx(cornerRadius));
    }

    /**
     * 清除所有高亮区域
     */
    public void clearHighlights() {
        highlightAreas.clear();
        invalidate();
    }
    
    /**
     * 重写触摸事件处理
     * <p>
     * 关键逻辑：
     * 1. 检测触摸点是否在高亮区域内
     * 2. 如果在高亮区域内且 highlightAreaClickable=true，将事件传递给真实目标 View
     * 3. 否则消费事件阻止穿透
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // These local coordinates match the hole coordinates because the overlay fills the window.
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new gesture drops any target left over from the previous one.
            touchTarget = null;
        }
        
        // 检查是否点击在高亮区域内
        boolean inHighlightArea = false;
        for (HighlightArea area : highlightAreas) {
            if (area.contains(x, y)) {
                inHighlightArea = true;
                break;
            }
        }
        
        // 如果在高亮区域内且允许点击，将事件传递给真实目标 View
        if ((inHighlightArea && highlightAreaClickable) || touchTarget != null) {
            // A gesture that began in a hole keeps going to the same target until it ends. Other
            // touches outside the holes, or inside them with clicks disabled, are consumed below.
            return findAndDispatchToTargetView(event);
        }

        // 点击不在高亮区域内，消费掉事件阻止穿透
        return true;
    }
    
    /**
     * 找到位于高亮位置下方的真实 View 并分发事件
     */
    private boolean findAndDispatchToTargetView(MotionEvent event) {
        // Once a DOWN has found a target, later events of the gesture reuse it without searching
        // again.
        View targetView = touchTarget;
        if (targetView == null) {
        // 暂时隐藏自己，让事件可以穿透到下层
        setVisibility(View.INVISIBLE);
        
        // findViewAt skips views that are not VISIBLE, so hiding the overlay keeps it and its
        // children out of the search, which starts at the root view.
        targetView = findViewAt(getRootView(), (int) event.getRawX(), (int) event.getRawY());

        // 恢复可见性
        setVisibility(View.VISIBLE);
        }

        // Returning false on a DOWN with no target means the overlay does not receive the rest of
        // that gesture.
        if (targetView != null && targetView != this) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                touchTarget = targetView;
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Clearing here still lets this final event through, because targetView is a local
                // copy.
                touchTarget = null;
            }
            // 转换坐标并分发事件
            int[] targetLocation = new int[2];
            targetView.getLocationOnScreen(targetLocation);
            
            // The copy's position is shifted into the target's local space using both views'
            // screen positions, and the copy is recycled after dispatch.
            MotionEvent targetEvent = MotionEvent.obtain(event);
            targetEvent.setLocation(
                    event.getRawX() - targetLocation[0],
                    event.getRawY() - targetLocation[1]
            );
            
            boolean handled = targetView.dispatchTouchEvent(targetEvent);
            targetEvent.recycle();
            return handled;
        }
        
        return false;
    }
    
    /**
     * 递归查找指定坐标位置的最上层可见 View
     */
    private View findViewAt(View view, int x, int y) {
        // A view that is not VISIBLE hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        int left = location[0];
        int top = location[1];
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();
        
        // 检查坐标是否在 View 范围内
        if (x >= left && x < right && y >= top && y < bottom) {
            // 如果是 ViewGroup，递归查找子 View（倒序遍历，优先处理上层）
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                // Children are searched from last to first, so later-added children win. A
                // ViewGroup itself is returned only when none of its children contains the point.
                for (int i = group.getChildCount() - 1; i >= 0; i--) {
                    View child = group.getChildAt(i);
                    View result = findViewAt(child, x, y);
                    if (result != null) {
                        return result;
                    }
                }
            }
            return view;
        }
        
        return null;
    }
    
    /**
     * dp 转 px
     */
    private int dpToPx(int dp) {
        // Example: 20 dp at density 2.75 gives 55 px.
        float density = getContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
