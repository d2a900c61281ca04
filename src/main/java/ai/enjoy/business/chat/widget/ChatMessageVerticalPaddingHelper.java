/*
 * Scales the chat list's top padding from a 390-wide design in proportion to screen width, adds a
 * fixed 10 dp bottom padding, and applies both to a RecyclerView without changing its left and
 * right padding. Callers build it with a context and a list, then call
 * setupRecyclerViewVerticalPadding with the refresh mode. Each call recomputes everything from the
 * current display metrics.
 */
package ai.enjoy.business.chat.widget;

import android.content.Context;
import android.util.TypedValue;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 聊天消息垂直间距设置辅助类
 * 按设计稿宽度等比例计算聊天消息列表的顶部和底部间距
 */
public class ChatMessageVerticalPaddingHelper {
    
    // 设计稿基准宽度
    private static final float DESIGN_WIDTH = 390f;
    
    // 顶部间距（设计稿数值，按屏幕宽度等比例缩放）
    // 带刷新时的顶部间距
    private static final float TOP_OFFSET_WITH_REFRESH = 130f;
    // 默认顶部间距
    private static final float TOP_OFFSET_DESIGN = 230f;
    
    // 底部间距：10dp
    private static final float DEFAULT_BOTTOM_OFFSET_DP = 10f;
    
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Last computed top padding in pixels, kept unrounded. Every setup call overwrites it, and it
     * is only truncated to int when applied as padding.
     */
    private float topOffset;  // 使用float类型存储精确值
    
    /**
     * Both references are stored as given. With a null list, setup still computes the paddings but
     * applies nothing.
     */
    public ChatMessageVerticalPaddingHelper(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }
    
    /**
     * 根据设计稿数值设置RecyclerView的顶部和底部间距
     * 顶部间距根据屏幕宽度等比例缩放
     * @param withRefresh true 使用带刷新时的顶部间距，false 使用默认顶部间距
     */
    public void setupRecyclerViewVerticalPadding(boolean withRefresh) {
        // 根据是否带刷新选择对应的顶部间距
        float topOffsetPixels = withRefresh ? TOP_OFFSET_WITH_REFRESH : TOP_OFFSET_DESIGN;
        
        // 获取屏幕宽度并计算缩放比例
        float screenWidthPixels = context.getResources().getDisplayMetrics().widthPixels;
        float density = context.getResources().getDisplayMetrics().density;
        // Example: 1080 px at density 3 gives 360 dp and a ratio of 360/390 ≈ 0.923, so the 230
        // default becomes about 212.3 dp, then 636.9 px, applied as 636. Density cancels out, so
        // the top padding equals design value × widthPixels / 390.
        float screenWidthDp = screenWidthPixels / density;
        float scaleRatio = screenWidthDp / DESIGN_WIDTH;
        
        // 根据屏幕宽度等比例缩放
        topOffsetPixels = topOffsetPixels * scaleRatio;
        
        // 将缩放后的dp值转换为像素
        topOffset = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 
            topOffsetPixels, 
            context.getResources().getDisplayMetrics()
        );

        // 底部间距：将固定的dp值转换为像素
        float bottomOffset = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 
            DEFAULT_BOTTOM_OFFSET_DP, 
            context.getResources().getDisplayMetrics()
        );
        
        // 设置RecyclerView顶部和底部间距
        if (recyclerView != null) {
            // 使用setPadding设置顶部和底部间距，保持左右间距不变
            recyclerView.setPadding(
                recyclerView.getPaddingLeft(),
                (int) topOffset,
                recyclerView.getPaddingRight(),
                (int) bottomOffset
            );
            
            // 设置clipToPadding为false，让内容可以延伸到padding区域
            recyclerView.setClipToPadding(false);
        }
    }
}
