/*
 * Draws a row of overlapping round avatars from a list of image URLs, with a "+N" badge on the
 * right when there are more than five. setAvatarUrls and the size and overlap setters each store
 * their value and then call updateAvatars, which discards all children and rebuilds them, so the
 * child views always match the current fields. Every child is anchored to the end edge of the
 * FrameLayout and pushed left by its marginEnd. onMeasure reports the same width that
 * updateAvatars used for positioning, because both compute it with calculateTotalWidth. Images are
 * loaded through Glide after ResourceConfig expands each URL.
 */
package ai.enjoy.business.home.homepage.widgets;

import ai.enjoy.R;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.UIUtil;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.ShapeAppearanceModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 头像堆叠视图
 * 用于显示多个头像堆叠在一起的效果，不超过5个时全部显示，超出时显示4个头像加+数量
 */
public class AvatarStackView extends FrameLayout {
    
    /**
     * With five or fewer URLs every one gets an avatar. Six or more show four avatars plus the
     * badge, so a badge never appears next to five avatars.
     */
    private static final int MAX_DISPLAY_COUNT = 5; // 最大显示数量（包括+N UI）
    private static final int MAX_AVATAR_COUNT = MAX_DISPLAY_COUNT - 1; // 有+N UI时最多显示4个头像
    
    // 头像尺寸（px）
    private int avatarSize = DensityUtil.dpToPx(38);
    // 头像重叠宽度（px）
    private int normalOverlap = DensityUtil.dpToPx(18);
    // +N UI 的重叠宽度（px）
    private int lastOverlap = DensityUtil.dpToPx(10);
    // 边框宽度（px）
    private float borderWidth = 1.5f;
    // 边框颜色
    private int borderColor = Color.WHITE;
    
    /**
     * Private copy of the caller's list. It is empty rather than null, so the isEmpty checks in
     * onMeasure and updateAvatars need no null guard.
     */
    private List<String> avatarUrls = new ArrayList<>();
    /**
     * Kept in URL order (index 0 first) even though the views are added in reverse.
     */
    private List<ShapeableImageView> avatarViews = new ArrayList<>();
    private TextView countTextView;
    
    public AvatarStackView(Context context) {
        super(context);
        init(context, null);
    }
    
    public AvatarStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    
    public AvatarStackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
    
    private void init(Context context, AttributeSet attrs) {
        // 可以从属性中读取自定义值
    }
    
    /**
     * 设置头像URL列表
     */
    public void setAvatarUrls(List<String> avatarUrls) {
        if (avatarUrls == null) {
            avatarUrls = new ArrayList<>();
        }
        // Copying stops later changes to the caller's list from drifting away from the views built
        // here.
        this.avatarUrls = new ArrayList<>(avatarUrls);
        updateAvatars();
    }
    
    /**
     * 设置头像尺寸
     */
    public void setAvatarSize(int sizeDp) {
        // Takes dp and truncates to whole pixels; for example, 32 dp at density 2.75 gives 88 px.
        this.avatarSize = (int) (sizeDp * getResources().getDisplayMetrics().density);
        updateAvatars();
    }
    
    /**
     * 设置重叠宽度
     * @param normalOverlap 头像之间的重叠宽度（dp）
     * @param lastOverlap +N UI 的重叠宽度（dp）
     */
    public void setOverlap(int normalOverlap, int lastOverlap) {
        float density = getResources().getDisplayMetrics().density;
        // Both values are dp, truncated the same way as in setAvatarSize. The distance between the
        // left edges of neighbouring avatars becomes avatarSize minus normalOverlap.
        this.normalOverlap = (int) (normalOverlap * density);
        this.lastOverlap = (int) (lastOverlap * density);
        updateAvatars();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure still measures the children, which FrameLayout needs for layout. The
        // calls below then replace only this view's own size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // An empty list collapses to zero width but keeps the avatar height.
        if (avatarUrls.isEmpty()) {
            setMeasuredDimension(0, avatarSize);
            return;
        }
        
        int totalCount = avatarUrls.size();
        // Uses the same count rules as updateAvatars, so the measured width matches the margins
        // given to the children.
        int displayCount = Math.min(totalCount, MAX_DISPLAY_COUNT);
        boolean showCount = totalCount > MAX_DISPLAY_COUNT;
        int avatarCount = showCount ? MAX_AVATAR_COUNT : displayCount;
        
        int totalWidth = calculateTotalWidth(avatarCount, showCount);
        // The height is always one avatar, and the width ignores the parent's measure spec.
        setMeasuredDimension(totalWidth, avatarSize);
    }
    
    /**
     * 更新头像显示
     */
    private void updateAvatars() {
        // 清除现有视图
        removeAllViews();
        // Views are recreated on every call, so nothing from a previous list, size or overlap
        // survives.
        avatarViews.clear();
        countTextView = null;
        
        if (avatarUrls.isEmpty()) {
            return;
        }
        
        // 计算需要显示的头像数量
        int totalCount = avatarUrls.size();
        int displayCount = Math.min(totalCount, MAX_DISPLAY_COUNT);
        boolean showCount = totalCount > MAX_DISPLAY_COUNT;
        int avatarCount = showCount ? MAX_AVATAR_COUNT : displayCount;
        
        // 计算View的总宽度（用于定位）
        int totalWidth = calculateTotalWidth(avatarCount, showCount);
        
        // 添加计数文字（如果有）- 位于最右侧，z轴最下方
        if (showCount) {
            // The badge gets marginEnd 0, which pins it to the right edge. It is added first, so
            // every avatar added afterwards draws above it. The count is the number of hidden
            // URLs: 7 URLs with 4 avatars shown reads "+3".
            countTextView = createCountView(totalCount - MAX_AVATAR_COUNT, 0);
            addView(countTextView);
        }
        
        // 添加头像（从后往前添加，z轴顺序：第一个图片在z轴最上方）
        for (int i = avatarCount - 1; i >= 0; i--) {
            // The margin is the gap from this avatar's right edge to the view's right edge. In the
            // 126 dp example, avatar 0 gets 126 − 38 = 88 dp and sits leftmost, while avatar 3
            // gets 126 − (60 + 38) = 28 dp. That overlaps the badge, which fills the last 38 dp,
            // by 10 dp.
            int marginEnd = calculateMarginEnd(i, showCount, totalWidth);
            ShapeableImageView avatarView = createAvatarView(i, marginEnd);
            // Inserting at the front undoes the reverse loop, so avatarViews.get(i) is the view
            // for avatarUrls.get(i).
            avatarViews.add(0, avatarView); // 添加到列表开头，保持原始索引顺序
            
            // 加载头像图片
            loadAvatar(avatarView, avatarUrls.get(i));
            
            addView(avatarView);
        }
        
        // 请求重新布局
        requestLayout();
    }
    
    /**
     * 计算总宽度
     * @param avatarCount 头像数量（不包括+N UI）
     * @param hasCountView 是否有+N UI
     */
    private int calculateTotalWidth(int avatarCount, boolean hasCountView) {
        if (avatarCount == 0) {
            return 0;
        }
        
        // 前面的头像宽度（除了第一个）- 使用 normalOverlap
        int frontWidth = (avatarCount - 1) * (avatarSize - normalOverlap);
        
        // 第一个头像宽度
        int firstWidth = avatarSize;
        
        // 所有头像的总宽度
        int avatarTotalWidth = firstWidth + frontWidth;
        
        // Example with the default sizes (38 dp avatar, 18 dp and 10 dp overlaps) and seven URLs.
        // Four avatars take 38 + 3 × 20 = 98 dp, and the badge adds 38 − 10 = 28 dp, for 126 dp in
        // total. Five URLs give 38 + 4 × 20 = 118 dp with no badge.
        int totalWidth = avatarTotalWidth;
        if (hasCountView) {
            // +N UI 位于最右侧，与最后一个头像重叠 lastOverlap
            totalWidth += (avatarSize - lastOverlap);
        }
        
        return totalWidth;
    }
    
    /**
     * 计算头像的 marginEnd，使第一个头像位于最左侧，后续头像依次向右错开
     * @param index 头像索引（0是第一个头像）
     * @param hasCountView 是否有+N UI
     * @param totalWidth 总宽度
     */
    private int calculateMarginEnd(int index, boolean hasCountView, int totalWidth) {
        // 头像右侧位置 = index * (avatarSize - normalOverlap) + avatarSize
        return totalWidth - (index * (avatarSize - normalOverlap) + avatarSize);
    }
    
    /**
     * 创建头像视图
     * @param index 头像索引
     * @param marginEnd 右边距
     */
    private ShapeableImageView createAvatarView(int index, int marginEnd) {
        ShapeableImageView imageView = new ShapeableImageView(getContext());
        
        // 使用Material Shape实现圆角
        ShapeAppearanceModel shapeModel = ShapeAppearanceModel.builder()
            .setAllCornerSizes(avatarSize / 2f)
            .build();
        // A corner size of half the side turns the square view into a circle.
        imageView.setShapeAppearanceModel(shapeModel);
        
        // 设置边框
        imageView.setStrokeWidth(borderWidth);
        // The stroke outlines each circle in borderColor, which shows where it overlaps its
        // neighbour.
        imageView.setStrokeColor(ColorStateList.valueOf(borderColor));
        
        // 设置背景色（占位色）
        imageView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.brand_600));
        
        // 设置布局参数
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(avatarSize, avatarSize);
        // With END gravity, marginEnd alone sets the horizontal position. CENTER_VERTICAL centres
        // the avatar within the measured height, which equals avatarSize.
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        params.setMarginEnd(marginEnd);
        imageView.setLayoutParams(params);
        
        // 设置缩放类型
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        
        return imageView;
    }
    
    /**
     * 创建计数文字视图
     * @param count 超出数量
     * @param marginEnd 右边距
     */
    private TextView createCountView(int count, int marginEnd) {
        TextView textView = new TextView(getContext());
        
        // The badge has the same size and gravity as an avatar, so it fills exactly one avatar
        // slot at the right edge.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(avatarSize, avatarSize);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        params.setMarginEnd(marginEnd);
        textView.setLayoutParams(params);
        
        textView.setGravity(Gravity.CENTER);
        textView.setText("+" + count);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        UIUtil.applyRobotoTypefaceWithWeight(getContext(), textView, 700);
        
        // 设置半透明黑色圆形背景
        textView.setBackgroundResource(R.drawable.bg_black_t60_oval);
        
        return textView;
    }
    
    /**
     * 加载头像图片
     */
    private void loadAvatar(ImageView imageView, String url) {
        // A null or empty URL shows the oval drawable directly and starts no Glide request.
        if (url == null || url.isEmpty()) {
            imageView.setImageResource(R.drawable.bg_brand_600_oval);
            return;
        }
        
        String fullUrl = ResourceConfig.getInstance().getFullResourceUrl(url);
        // The same oval is used as the placeholder while loading and as the fallback on failure.
        // DiskCacheStrategy.ALL keeps both the fetched data and the resized result on disk.
        RequestOptions options = new RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.bg_brand_600_oval)
            .error(R.drawable.bg_brand_600_oval)
            .diskCacheStrategy(DiskCacheStrategy.ALL);
        
        Glide.with(getContext())
            .load(fullUrl)
            .apply(options)
            .into(imageView);
    }
}
