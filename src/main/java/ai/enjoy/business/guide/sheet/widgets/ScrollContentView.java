/*
 * Shows two stacked 100dp-tall strips, each a HorizontalScrollView wrapping one wide stretched
 * image, and pans them slowly in opposite directions. init builds the views and posts
 * startScrolling. startScrolling sets the starting offsets and starts two self-reposting Runnables
 * on a main-thread Handler. Each Runnable moves its strip by one pixel per tick and jumps back to
 * its start offset at the end of its range. The shared isScrolling flag stops both loops, and
 * stopScrolling (also called on detach) clears the flag and removes any pending ticks.
 */
package ai.enjoy.business.guide.sheet.widgets;

import ai.enjoy.R;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * ScrollContentView - 滚动内容视图组件
 * 包含两个无缝滚动的图片区域，分别向右和向左滚动
 */
public class ScrollContentView extends LinearLayout {
    
    private HorizontalScrollView topScrollView;      // 上排滚动视图
    private HorizontalScrollView bottomScrollView;   // 下排滚动视图
    private ImageView topImageView;                  // 上排图片
    private ImageView bottomImageView;               // 下排图片
    
    /**
     * Bound to the main looper, so every tick runs on the UI thread, where calling scrollTo is
     * allowed.
     */
    private Handler handler;
    private Runnable topScrollRunnable;
    private Runnable bottomScrollRunnable;
    /**
     * Guards startScrolling against a second start and is also checked at the top of each tick, so
     * clearing it ends both loops.
     */
    private boolean isScrolling = false;
    
    public ScrollContentView(Context context) {
        super(context);
        init(context);
    }
    
    public ScrollContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public ScrollContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    private void init(Context context) {
        handler = new Handler(Looper.getMainLooper());
        
        // 设置垂直布局，让两个滚动视图垂直排列
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER); // 确保内容居中
        
        // 创建上排滚动视图
        topScrollView = new HorizontalScrollView(context);
        topScrollView.setHorizontalScrollBarEnabled(false);
        topScrollView.setClickable(false); // 禁用点击功能
        
        // 创建上排图片
        topImageView = new ImageView(context);
        topImageView.setImageResource(R.drawable.login_finialize_left);
        // FIT_XY stretches the drawable to exactly the fixed width and height set below, which
        // keeps the scroll ranges independent of the bitmap's own size.
        topImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        
        // 设置上排图片尺寸 (1608dp x 100dp)
        int topImageWidth = dpToPx(1608);
        int topImageHeight = dpToPx(100);
        
        LayoutParams topImageParams = new LayoutParams(
            topImageWidth,
            topImageHeight
        );
        topImageView.setLayoutParams(topImageParams);
        
        topScrollView.addView(topImageView);
        
        // 添加到父容器
        LayoutParams topScrollParams = new LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            dpToPx(100) // 与图片高度一致
        );
        addView(topScrollView, topScrollParams);
        
        // 创建下排滚动视图
        bottomScrollView = new HorizontalScrollView(context);
        bottomScrollView.setHorizontalScrollBarEnabled(false);
        bottomScrollView.setClickable(false); // 禁用点击功能
        
        // 创建下排图片
        bottomImageView = new ImageView(context);
        bottomImageView.setImageResource(R.drawable.login_finialize_right);
        bottomImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        
        // 设置下排图片尺寸 (1256dp x 100dp)
        int bottomImageWidth = dpToPx(1256);
        int bottomImageHeight = dpToPx(100);
        
        LayoutParams bottomImageParams = new LayoutParams(
            bottomImageWidth,
            bottomImageHeight
        );
        bottomImageView.setLayoutParams(bottomImageParams);
        
        bottomScrollView.addView(bottomImageView);
        
        // 添加到父容器
        LayoutParams bottomScrollParams = new LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            dpToPx(100) // 与图片高度一致
        );
        bottomScrollParams.topMargin = dpToPx(20); // 两个滚动视图之间的间距
        addView(bottomScrollView, bottomScrollParams);
        
        // 延迟启动滚动动画，确保视图已经加载
        post(this::startScrolling);
    }
    
    private void startScrolling() {
        if (isScrolling) {
            return;
        }
        
        isScrolling = true;
        
        // 初始化滚动位置：上排从右开始，下排从左开始
        topScrollView.scrollTo(dpToPx(1608) - getScreenWidth(), 0);  // 上排从右开始显示
        bottomScrollView.scrollTo(0, 0);                              // 下排从左开始显示
        
        // 启动上排向右滚动（从右到左）
        topScrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isScrolling) return;
                
                int currentScroll = topScrollView.getScrollX();
                // Decreasing scrollX shifts the image rightward on screen, and at zero or below
                // the offset jumps back to the maximum computed as on the starting line.
                currentScroll -= 1; // 每次滚动1个像素
                
                if (currentScroll <= 0) {
                    // 无缝滚动：当滚动到最左边时，跳回最右边
                    currentScroll = dpToPx(1608) - getScreenWidth();
                }
                
                topScrollView.scrollTo(currentScroll, 0);
                // One pixel per 10ms tick means a 3744px range takes at least about 37 seconds per
                // cycle, since handler delays only add time.
                handler.postDelayed(this, 10); // 约100FPS的滚动速度
            }
        };
        handler.post(topScrollRunnable);
        
        // 启动下排向左滚动（从左到右）
        bottomScrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isScrolling) return;
                
                int currentScroll = bottomScrollView.getScrollX();
                currentScroll += 1; // 每次滚动1个像素
                
                // Recomputed on every tick; at density 3 on a 1080px screen it is 3768 - 1080 =
                // 2688px.
                int maxScroll = dpToPx(1256) - getScreenWidth();
                
                if (currentScroll >= maxScroll) {
                    // 无缝滚动：当滚动到最右边时，跳回最左边
                    currentScroll = 0;
                }
                
                bottomScrollView.scrollTo(currentScroll, 0);
                handler.postDelayed(this, 10); // 约100FPS的滚动速度
            }
        };
        handler.post(bottomScrollRunnable);
    }
    
    public void stopScrolling() {
        // The flag is cleared first so that a tick already running returns without reposting, and
        // removeCallbacks drops ticks still waiting in the queue.
        isScrolling = false;
        if (topScrollRunnable != null) {
            handler.removeCallbacks(topScrollRunnable);
        }
        if (bottomScrollRunnable != null) {
            handler.removeCallbacks(bottomScrollRunnable);
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // startScrolling is only posted from init, so re-attaching after this stop does not
        // restart the strips.
        stopScrolling();
    }
    
    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
    
    /**
     * This uses the display width rather than this view's width, so the start offsets and wrap
     * points assume the strips span the full screen.
     */
    private int getScreenWidth() {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
