/*
 * A pet cell sized only by its pet image, with overlays placed relative to it: a heart badge, a
 * has-message icon, a chat bubble with its tip and a message button. Several overlays sit above
 * the top edge or past the sides, so clipping is off and dispatchTouchEvent, getHitRect,
 * getFullTouchRect and isPointInOverflowArea extend touch handling upward. setPetInfo stores the
 * data and runs updateUI, which sets each overlay's visibility from the PetVO and requests layout.
 * onLayout then places the overlays in a fixed order because each reads the previous one's bounds.
 * Setting a long-press listener routes image touches through a gesture detector.
 */
package ai.enjoy.business.home.homeplace.widgets.petcell;

import ai.enjoy.R;
import ai.enjoy.business.home.homeplace.vo.PetsPosition;
import ai.enjoy.business.ugc.place.widgets.PlaceCellView;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.api.cultivation.PetHeadMessageVO;
import ai.enjoy.net.api.cultivation.PetVO;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.widgets.IOversizeClipView;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 宠物单元视图
 * 管理：宠物图片、聊天气泡、气泡箭头
 * 支持点击回调、动画、溢出区域检测
 */
public class PetCellView extends PlaceCellView implements IOversizeClipView {

    public interface OnPetClickListener {
        void onPetClick(PetsPosition position, PetVO data);
    }

    public interface OnMessageClickListener {
        void onMessageClick(PetsPosition position, PetVO data);
    }

    public interface OnPetLongClickListener {
        /**
         * 长按宠物本体。
         *
         * @return true 表示已消费
         */
        boolean onPetLongClick(PetsPosition position, PetVO data);
    }


    // ============ 设计稿常量（dp）============
    private static final int DESIGN_BABY_LOVE_WIDTH_DP = 50;   // 宝宝爱心区宽
    private static final int DESIGN_BABY_LOVE_HEIGHT_DP = 36;   // 宝宝爱心区高
    private static final int DESIGN_BABY_LOVE_ICON_WIDTH_DP = 40;   // baby_love 图标宽
    private static final int DESIGN_BABY_LOVE_FAMILY_SIZE_DP = 20;   // family_light 图标边长（正方形）

    // 宝宝爱心区相对设计稿的缩放比例
    private static final float BABY_LOVE_SCALE_VALUE = 0.6f;

    /**
     * Rounds to whole dp before dpToPx rounds again to pixels: 50 becomes 30 dp, 36 becomes 21.6
     * and then 22 dp, 40 becomes 24 dp, 20 becomes 12 dp and 10 becomes 6 dp.
     */
    private static int scaledBabyLoveDp(int designDp) {
        return Math.round(designDp * BABY_LOVE_SCALE_VALUE);
    }
    private static final int DESIGN_HAS_MESSAGE_OFFSET_FROM_BABY_LOVE_TOP_DP = 10;  // 有消息图标相对宝宝爱心区顶部偏移（dp）

    // ============ 视图组件 ============
    private ImageView imageView;              // 宠物形象图片（底层）
    private PetMessageIconView hasMessageView;
    private PetMessageButton messageButton;
    private PetChatBubbleView chatBubbleLabel;
    private ImageView chatTip;               // 聊天气泡箭头（三角形）
    private FrameLayout babyLoveView;       // 宝宝时显示爱心（位于宠物形象图上方）

    // ============ 数据 ============
    private PetsPosition petPositionInfo;
    private PetVO petDataInfo;

    // ============ 回调 ============
    private OnPetClickListener onPetClickListener;
    private OnMessageClickListener onMessageClickListener;
    private OnPetLongClickListener onPetLongClickListener;

    /**
     * Exists only while a long-click listener is set. The raw-coordinate fields below record where
     * the press started and whether the gesture turned into a horizontal drag, which is then left
     * to the parent.
     */
    private GestureDetector petLongPressGestureDetector;
    private float longPressDownRawX;
    private float longPressDownRawY;
    private boolean longPressScrollDetected;
    private int touchSlop;

    /**
     * Child picked on ACTION_DOWN that receives every later event of that gesture, even outside
     * its bounds, until UP or CANCEL resets it. Null means normal ViewGroup dispatch.
     */
    private View touchTarget = null;

    public PetCellView(Context context) {
        this(context, null);
    }

    public PetCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PetCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 获取当前绑定的宠物数据
     * @return 宠物数据，可能为null
     */
    public PetVO getData() {
        return petDataInfo;
    }

    public PetsPosition getPetPosition() {
        return petPositionInfo;
    }

    private void init() {
        // Pixel distance a horizontal drag must exceed before the long-press listener gives the
        // gesture up to the parent.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // The badge, message icon and bubble get negative tops in onLayout; with clipping on they
        // would be cut off at the cell's top edge.
        setClipChildren(false);
        setClipToPadding(false);
        // initViews must come first: setupViews adds and wires the children it creates, and would
        // otherwise pass nulls.
        initViews();
        setupViews();
    }

    private void initViews() {
        // 宠物形象图片（底层）
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // 有消息图标：叠在宠物图上方、聊天气泡下方，作为自定义 View 实现
        hasMessageView = new PetMessageIconView(getContext());
        hasMessageView.setVisibility(View.GONE);

        // 消息按钮：放在形象图片底部水平居中
        messageButton = new PetMessageButton(getContext());
        messageButton.setVisibility(View.GONE);

        // 聊天气泡
        chatBubbleLabel = new PetChatBubbleView(getContext());
        chatBubbleLabel.setVisibility(View.GONE);

        // 聊天气泡箭头（三角形，位于气泡底部）
        chatTip = new ImageView(getContext());
        chatTip.setScaleType(ImageView.ScaleType.FIT_CENTER);
        chatTip.setVisibility(View.GONE);
        chatTip.setImageResource(R.drawable.icon_pet_chat);

        // 宝宝爱心（baby_love + family_light 合并，放于宠物形象图上方）
        babyLoveView = new FrameLayout(getContext());
        babyLoveView.setVisibility(View.GONE);
        ImageView babyLoveIcon = new ImageView(getContext());
        babyLoveIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        babyLoveIcon.setImageResource(R.drawable.baby_love);
        // 按 BABY_LOVE_SCALE_VALUE 缩放；贴容器右侧，高度撑满
        FrameLayout.LayoutParams loveParams = new FrameLayout.LayoutParams(
                dpToPx(scaledBabyLoveDp(DESIGN_BABY_LOVE_ICON_WIDTH_DP)),
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.END);
        babyLoveView.addView(babyLoveIcon, loveParams);
        // family_light 叠在 baby_love 上层（后添加即在上层），靠左垂直居中，同样按比例缩小
        ImageView familyLightIcon = new ImageView(getContext());
        familyLightIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        familyLightIcon.setImageResource(R.drawable.family_light);
        // After scaling this is a 12 dp square, e.g. 36 px at density 3, anchored at the
        // container's start and vertically centered over the right-aligned heart.
        int familyPx = dpToPx(scaledBabyLoveDp(DESIGN_BABY_LOVE_FAMILY_SIZE_DP));
        FrameLayout.LayoutParams familyParams = new FrameLayout.LayoutParams(
                familyPx,
                familyPx,
                Gravity.START | Gravity.CENTER_VERTICAL);
        babyLoveView.addView(familyLightIcon, familyParams);
    }

    /**
     * Add order is drawing order and also the order ViewGroup touch dispatch tries children from
     * the top down. So the tip draws over the bubble's lower edge, and the bubble draws over the
     * message icon.
     */
    private void setupViews() {
        // 添加子view
        addView(imageView);                    // 形象图片（底层）
        addView(messageButton);                // 消息按钮（中心偏下）
        addView(babyLoveView);                 // 宝宝爱心（形象图上方）
        addView(hasMessageView);               // 有消息图标
        addView(chatBubbleLabel);              // 聊天气泡
        addView(chatTip);                      // 气泡箭头（位于气泡底部）

        // 设置点击
        setupClickListeners();
    }

    private void setupClickListeners() {
        // 使用 ThrottleUtils 创建防抖点击监听器，避免连续多次回调
        // 点击宠物图片
        ThrottleUtils.setThrottleClick(imageView, v -> {
            // Nothing fires while petPositionInfo is null, i.e. before setPetInfo or after
            // prepareForReuse. petDataInfo is passed as is and may be null. The bubble fade starts
            // before the callback runs.
            if (onPetClickListener != null && petPositionInfo != null) {
                hideChatBubble();
                onPetClickListener.onPetClick(petPositionInfo, petDataInfo);
            }
        });

        // 点击有消息图标 → 消息回调
        ThrottleUtils.setThrottleClick(hasMessageView, v -> {
            // Same null-position guard as the image tap; the bubble is left as it is.
            if (onMessageClickListener != null && petPositionInfo != null) {
                onMessageClickListener.onMessageClick(petPositionInfo, petDataInfo);
            }
        });

        // 点击聊天气泡 → 隐藏聊天气泡
        ThrottleUtils.setThrottleClick(chatBubbleLabel,v -> hideChatBubble());
    }

    /**
     * The image is measured with the parent's specs, and its size alone becomes the cell's size.
     * The message icon, bubble and tip are capped at that size, the badge gets an exact scaled
     * size, and the button may grow to twice the width. With a 100×120 px image the cell reports
     * 100×120 and the button may be up to 200 px wide.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 测量所有子视图
        imageView.measure(widthMeasureSpec, heightMeasureSpec);
        int petWidth = imageView.getMeasuredWidth();
        int petHeight = imageView.getMeasuredHeight();

        // 其他子视图：不超过形象图大小
        int imageOnlyWidthSpec = MeasureSpec.makeMeasureSpec(petWidth, MeasureSpec.AT_MOST);
        int imageOnlyHeightSpec = MeasureSpec.makeMeasureSpec(petHeight, MeasureSpec.AT_MOST);

        // 宝宝爱心区：设计稿尺寸按 BABY_LOVE_SCALE_VALUE 缩放后的精确大小
        if (babyLoveView.getVisibility() != GONE) {
            int loveW = dpToPx(scaledBabyLoveDp(DESIGN_BABY_LOVE_WIDTH_DP));
            int loveH = dpToPx(scaledBabyLoveDp(DESIGN_BABY_LOVE_HEIGHT_DP));
            babyLoveView.measure(
                    MeasureSpec.makeMeasureSpec(loveW, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(loveH, MeasureSpec.EXACTLY));
        }

        hasMessageView.measure(imageOnlyWidthSpec, imageOnlyHeightSpec);
        // 消息按钮：宽度最多为形象图片宽度的两倍，高度 52dp
        int messageButtonWidth = petWidth * 2;
        int messageButtonHeight = dpToPx(52);
        messageButton.measure(
                MeasureSpec.makeMeasureSpec(messageButtonWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(messageButtonHeight, MeasureSpec.EXACTLY)
        );
        chatBubbleLabel.measure(imageOnlyWidthSpec, imageOnlyHeightSpec);
        chatTip.measure(imageOnlyWidthSpec, imageOnlyHeightSpec);

        // 自身大小只由形象图决定
        setMeasuredDimension(petWidth, petHeight);
    }

    /**
     * Steps must stay in this order: the message icon reads the badge's bounds, the bubble's
     * bottom is the icon's top, and the tip hangs from the bubble's bottom, all from this same
     * pass.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;

        // 1. 布局形象图片（底层）：占满整个view
        imageView.layout(0, 0, width, height);

        // 2. 布局消息按钮（水平居中，底部距 view 底部 16dp）
        layoutMessageButton(width, height);

        // 3. 宝宝爱心（形象图上方，水平居中）
        layoutBabyLoveView(width);

        // 4. 有消息图标：有宝宝时放爱心右侧，没有就放中间偏上
        layoutHasMessageView(width);

        // 5. 布局聊天气泡（形象图片上方）
        layoutChatBubbleLabel(width);

        // 6. 布局气泡箭头（位于气泡底部）
        layoutChatTip(width);
    }

    /**
     * 布局消息按钮：水平居中；底部距 view 底部 16dp
     */
    private void layoutMessageButton(int width, int height) {
        if (messageButton.getVisibility() == GONE) return;
        int buttonWidth = messageButton.getMeasuredWidth();
        int buttonHeight = messageButton.getMeasuredHeight();

        // Example at density 3 with a 100 px cell and a 180 px button: left is -40, right is 140,
        // and the bottom sits 48 px above the cell bottom.
        int buttonLeft = (width - buttonWidth) / 2;
        int buttonBottom = height - dpToPx(16);
        int buttonTop = buttonBottom - buttonHeight;
        int buttonRight = buttonLeft + buttonWidth;
        messageButton.layout(buttonLeft, buttonTop, buttonRight, buttonBottom);
    }

    /**
     * 布局宝宝爱心：相对设计稿缩放；宝宝时放在宠物形象图上方、水平居中
     */
    private void layoutBabyLoveView(int width) {
        if (babyLoveView.getVisibility() == GONE) return;
        int loveW = dpToPx(scaledBabyLoveDp(DESIGN_BABY_LOVE_WIDTH_DP));
        int loveH = dpToPx(scaledBabyLoveDp(DESIGN_BABY_LOVE_HEIGHT_DP));
        // Example at density 3: the badge is 90×66 px, so in a 100 px cell it spans (5, -66) to
        // (95, 0), entirely above the image with its bottom on the cell's top edge.
        int left = (width - loveW) / 2;
        int top = 0 - loveH;
        babyLoveView.layout(left, top, left + loveW, top + loveH);
    }

    /**
     * 有消息图标：两种状态——
     * 1) 有宝宝：放在爱心右侧（向右倾斜 24°），相对爱心顶部偏移设计稿 10dp，按缩放比例缩小；
     * 2) 没有宝宝：中间偏上，不旋转。
     */
    private void layoutHasMessageView(int width) {
        if (hasMessageView.getVisibility() == GONE) return;
        int hasMsgWidth = hasMessageView.getMeasuredWidth();
        int hasMsgHeight = hasMessageView.getMeasuredHeight();
        int hasMsgTop;
        int hasMsgLeft;
        int hasMsgRight;
        int hasMsgBottom;

        // Branches on the badge laid out in the previous step. Continuing the density-3 example,
        // the 6 dp offset is 18 px, so the icon's top-left is (95, -48). The 24° rotation only
        // changes drawing; the layout bounds read by getHitRect and isPointInOverflowArea stay
        // unrotated.
        if (babyLoveView.getVisibility() == VISIBLE) {
            // 有宝宝：爱心右侧，相对爱心顶部偏移（设计 10dp，按 BABY_LOVE_SCALE_VALUE 缩放）
            hasMsgLeft = babyLoveView.getRight();
            int offsetDp = scaledBabyLoveDp(DESIGN_HAS_MESSAGE_OFFSET_FROM_BABY_LOVE_TOP_DP);
            hasMsgTop = babyLoveView.getTop() + dpToPx(offsetDp);
            hasMsgRight = hasMsgLeft + hasMsgWidth;
            hasMsgBottom = hasMsgTop + hasMsgHeight;
            // 向右倾斜 24°（围绕居中 pivot）
            hasMessageView.setRotation(24f);
        } else {
            // 没有宝宝：中间偏上，不旋转
            hasMsgLeft = (width - hasMsgWidth) / 2;
            // Without a badge the icon sits directly above the cell, horizontally centered, with
            // its bottom at y = 0.
            hasMsgTop = 0 - hasMsgHeight;
            hasMsgRight = hasMsgLeft + hasMsgWidth;
            hasMsgBottom = 0;
            hasMessageView.setRotation(0f);
        }
        hasMessageView.layout(hasMsgLeft, hasMsgTop, hasMsgRight, hasMsgBottom);
    }

    /**
     * 布局聊天气泡：水平居中，气泡底部贴有消息图标顶部
     */
    private void layoutChatBubbleLabel(int width) {
        if (chatBubbleLabel.getVisibility() == GONE) return;
        int bubbleWidth = chatBubbleLabel.getMeasuredWidth();
        int bubbleHeight = chatBubbleLabel.getMeasuredHeight();

        int bubbleLeft = (width - bubbleWidth) / 2;
        // The bubble's bottom is the icon's top from the preceding step, so the bubble stacks
        // above the icon.
        int bubbleBottom = hasMessageView.getTop();
        int bubbleTop = bubbleBottom - bubbleHeight;
        int bubbleRight = bubbleLeft + bubbleWidth;

        chatBubbleLabel.layout(bubbleLeft, bubbleTop, bubbleRight, bubbleBottom);
    }

    /**
     * 布局气泡箭头：位于气泡底部，水平居中后往右移 35dp
     */
    private void layoutChatTip(int width) {
        if (chatTip.getVisibility() == GONE) return;
        // 箭头尺寸 29dp×19dp
        int tipWidth = dpToPx(29);
        int tipHeight = dpToPx(19);

        // The tip's measured size is ignored in favor of the fixed box. Example at density 3 in a
        // 100 px cell: left = (100 - 87) / 2 + 105 = 111, so the tip starts past the cell's right
        // edge.
        int tipLeft = (width - tipWidth) / 2 + dpToPx(35);
        int tipTop = chatBubbleLabel.getBottom() - dpToPx(1);  // 上移 1dp 盖住气泡底部
        int tipRight = tipLeft + tipWidth;
        int tipBottom = tipTop + tipHeight;

        chatTip.layout(tipLeft, tipTop, tipRight, tipBottom);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 按下时决定触摸目标（溢出到 view 外的气泡/有消息图标也能收到事件）
        int action = event.getAction();
        // The target is chosen once per gesture on ACTION_DOWN, bubble first because it is drawn
        // above the icon. Later events keep going to the same child until UP or CANCEL.
        if (action == MotionEvent.ACTION_DOWN) {
            touchTarget = null;

            // 按 z-index 顺序检查（从上到下）
            if (chatBubbleLabel.getVisibility() == VISIBLE &&
                isPointInsideView(event.getX(), event.getY(), chatBubbleLabel)) {
                touchTarget = chatBubbleLabel;
            } else if (hasMessageView.getVisibility() == VISIBLE &&
                       isPointInsideView(event.getX(), event.getY(), hasMessageView)) {
                touchTarget = hasMessageView;
            }
        }

        // 分发给目标 view
        if (touchTarget != null) {
            // A copy is shifted into the child's coordinates so the caller's event stays
            // unchanged, then recycled. Example: an event at (50, -30) with the bubble's left/top
            // at (10, -80) reaches the bubble as (40, 50).
            MotionEvent childEvent = MotionEvent.obtain(event);
            float localX = event.getX() - touchTarget.getLeft();
            float localY = event.getY() - touchTarget.getTop();
            childEvent.setLocation(localX, localY);

            boolean handled = touchTarget.dispatchTouchEvent(childEvent);
            childEvent.recycle();

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchTarget = null;
            }

            return handled;
        }

        // With no target the event goes through normal dispatch, where the long-press touch
        // listener and the throttled image click apply.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void getHitRect(android.graphics.Rect outRect) {
        // super gives the rect in the parent's coordinates. The icon's top is local to this cell,
        // so adding it moves outRect.top up by the overflow. Example: a top of 200 and an icon top
        // of -60 give 140. Only the top is extended, never the left or right sides.
        super.getHitRect(outRect);

        // 扩展hitRect以包含有消息图标，不改动布局本身，仅扩展点击检测区域
        // 这样cellView的点击检测区域会包含有消息图标，点击有消息图标和原区域一样可以响应
        // 注意：由于cellView设置了clipChildren(false)，子view可以绘制到cellView之外
        // 但为了触摸事件能正确分发到cellView，我们需要扩展hitRect以包含有消息图标
        if (hasMessageView.getVisibility() == VISIBLE) {
            int hasMsgTop = hasMessageView.getTop();
            // 如果有消息图标的顶部超出cellView的顶部（负值），需要扩展hitRect
            if (hasMsgTop < 0) {
                // 扩展hitRect的顶部，使其包含有消息图标的上部分
                outRect.top += hasMsgTop;  // hasMsgTop是负值，所以outRect.top会变得更小
            }
        }

        // 同样，如果聊天气泡超出cellView的顶部，也需要扩展hitRect
        if (chatBubbleLabel.getVisibility() == VISIBLE) {
            // Converted to parent coordinates via getTop(), and applied only when it is higher
            // than the current top, which may already include the icon.
            int bubbleTop = getTop() + chatBubbleLabel.getTop();
            if (bubbleTop < outRect.top) {
                outRect.top = bubbleTop;
            }
        }
    }

    /**
     * 获取包含所有可见子view的完整触摸区域（相对于父容器坐标）
     * 用于判断触摸点是否在这个cellView的完整触摸区域内
     * @param outRect 输出的区域矩形，相对于父容器坐标
     */
    public void getFullTouchRect(android.graphics.Rect outRect) {
        // 获取自身的边界
        outRect.set(getLeft(), getTop(), getRight(), getBottom());

        // 扩展边界以包含有消息图标（可能超出上边）
        if (hasMessageView.getVisibility() == VISIBLE) {
            int hasMsgTop = getTop() + hasMessageView.getTop();
            if (hasMsgTop < outRect.top) {
                outRect.top = hasMsgTop;
            }
        }

        // 同样，扩展边界以包含聊天气泡（可能超出上边）
        if (chatBubbleLabel.getVisibility() == VISIBLE) {
            int bubbleTop = getTop() + chatBubbleLabel.getTop();
            if (bubbleTop < outRect.top) {
                outRect.top = bubbleTop;
            }
        }
    }

    /**
     * 判断触摸点是否在这个cellView的完整触摸区域内
     * 不考虑溢出区域，只考虑cellView及其所有可见子view的触摸区域
     *
     * @param touchX 触摸点X坐标（相对于父容器）
     * @param touchY 触摸点Y坐标（相对于父容器）
     * @return true 表示触摸点在这个cellView的完整触摸区域内
     */
    public boolean isPointInFullTouchArea(float touchX, float touchY) {
        // The point is truncated to int before the test, and a new Rect is allocated per call.
        // Example: a cell at top 500 with the bubble's local top at -90 covers y from 410 down to
        // its bottom.
        android.graphics.Rect fullRect = new android.graphics.Rect();
        getFullTouchRect(fullRect);
        return fullRect.contains((int) touchX, (int) touchY);
    }

    /**
     * Despite the parameter names, localX and localY are in the parent's coordinates and are
     * shifted by getLeft/getTop into this cell's space. Points inside the cell return false. A
     * point outside returns true only when it falls in a visible bubble or icon. Example: for a
     * cell at (300, 500), the point (350, 450) becomes (50, -50), which is true if the icon spans
     * (20, -60) to (80, 0).
     */
    @Override
    public boolean isPointInOverflowArea(float localX, float localY) {
        int bounds = getWidth();
        int boundsHeight = getHeight();

        float overflowX = localX - getLeft();
        float overflowY = localY - getTop();

        if(overflowX >= 0 && overflowX < bounds && overflowY >=0 && overflowY <boundsHeight){
            return false;
        }else{
            // 检查是否在气泡（chatBubbleLabel）范围内
            if (chatBubbleLabel.getVisibility() == VISIBLE) {
                int bubbleLeft = chatBubbleLabel.getLeft();
                int bubbleTop = chatBubbleLabel.getTop();
                int bubbleRight = bubbleLeft + chatBubbleLabel.getWidth();
                int bubbleBottom = bubbleTop + chatBubbleLabel.getHeight();
                if (overflowX >= bubbleLeft && overflowX < bubbleRight &&
                    overflowY >= bubbleTop && overflowY < bubbleBottom) {
                    return true;
                }
            }

            // 检查是否在带消息图标（hasMessageView）范围内
            if (hasMessageView.getVisibility() == VISIBLE) {
                int hasMsgLeft = hasMessageView.getLeft();
                int hasMsgTop = hasMessageView.getTop();
                int hasMsgRight = hasMsgLeft + hasMessageView.getWidth();
                int hasMsgBottom = hasMsgTop + hasMessageView.getHeight();
                if (overflowX >= hasMsgLeft && overflowX < hasMsgRight &&
                    overflowY >= hasMsgTop && overflowY < hasMsgBottom) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    /**
     * x and y are relative to this cell, so both sides are converted to window coordinates before
     * comparing. Example: for a cell at window (300, 500), touch (40, -50) becomes (340, 450),
     * inside a bubble at window (310, 420) sized 80×60.
     */
    private boolean isPointInsideView(float x, float y, View view) {
        // 简化实现：比较 view 与 cellView 在 window 中的位置
        int[] loc1 = new int[2];
        view.getLocationInWindow(loc1);  // 子 view 的 window 坐标
        int[] loc2 = new int[2];
        getLocationInWindow(loc2);       // cellView 的坐标

        // x, y 是相对 cellView 的坐标，需要转换到 window 坐标系
        float windowX = x + loc2[0];
        float windowY = y + loc2[1];

        // 得到的矩形
        Rect viewRect = new Rect(loc1[0], loc1[1], loc1[0] + view.getWidth(), loc1[1] + view.getHeight());
        return viewRect.contains((int) windowX, (int) windowY);
    }




    // ============ 公开API ============
    /**
     * 设置宠物信息和数据
     *
     * 调用流程：
     * 1. 更新当前持有的数据引用
     * 2. 立即调用 updateUI() 渲染宠物图片、消息按钮、聊天气泡等所有UI元素
     *
     * @param positionInfo 位置信息
     * @param data 宠物数据（包含图片路径、聊天消息等）
     */
    public void setPetInfo(PetsPosition positionInfo, PetVO data) {
        // 更新数据引用
        this.petPositionInfo = positionInfo;
        // Held by reference: updatePetImage writes body and hideChatBubble clears
        // tempBubbleMessage on this same PetVO.
        this.petDataInfo = data;

        // 立即更新UI显示
        updateUI();
    }

    /**
     * 仅更新宠物主图，不参与坐标布局
     */
    public void updatePetImage(String petImagePath) {
        // Writing body first keeps later updateUI and refreshPetImageView calls loading this same
        // image. An empty path clears the image view. No relayout is requested.
        if (petDataInfo != null) {
            petDataInfo.setBody(petImagePath);
        }
        if (!TextUtils.isEmpty(petImagePath)) {
            Glide.with(getContext())
                    .load(ResourceConfig.getInstance().getFullResourceUrl(petImagePath))
                    .into(imageView);
        } else {
            imageView.setImageDrawable(null);
        }
    }

    /**
     * 对照当前 {@link #petDataInfo} 里已存的 body 再拉一遍主图（与数据层一致时用于复原 ImageView）
     */
    public void refreshPetImageView() {
        // Does nothing without data, leaving whatever image is showing.
        if (petDataInfo == null) {
            return;
        }
        String body = petDataInfo.getBody();
        if (!TextUtils.isEmpty(body)) {
            Glide.with(getContext())
                    .load(ResourceConfig.getInstance().getFullResourceUrl(body))
                    .into(imageView);
        } else {
            imageView.setImageDrawable(null);
        }
    }

    /**
     * 更新宠物聊天气泡
     */
    public void updateChatBubble(String message) {
        // The text is shown but not stored in petDataInfo. The next updateUI therefore shows
        // tempBubbleMessage instead, or hides the bubble if that is empty.
        if (!TextUtils.isEmpty(message)) {
            chatBubbleLabel.setText(message);
            chatBubbleLabel.setVisibility(VISIBLE);
            chatTip.setVisibility(VISIBLE);
        } else {
            chatBubbleLabel.setVisibility(GONE);
            chatTip.setVisibility(GONE);
        }
    }

    /**
     * 刷新PetCellView的UI（全局刷新时调用）
     */
    public void refreshLocal() {
        updateUI();
    }

    // ============ 私有方法 ============

    /**
     * 更新cellView全部UI（根据当前持有的宠物数据刷新视图）
     *
     * 更新内容：
     * 1. 形象图片（底层）：加载宠物图片到imageView
     * 2. 聊天气泡（chatBubbleLabel）与气泡箭头（chatTip）：有 tempBubbleMessage 时显示
     * 3. 宝宝爱心（babyLoveView）：宝宝类型时显示（baby_love + family_light）
     * 4. 有消息图标（hasMessageView）：有消息时显示
     * 5. 消息按钮（messageButton）：有消息且有文案时显示
     */
    private void updateUI() {
        // Returns with every overlay untouched when no position is bound, e.g. after
        // prepareForReuse. When data is null only the image is cleared, and the overlays keep
        // their previous state.
        if (petPositionInfo == null) return;

        PetVO petData = petDataInfo;
        if (petData == null) {
            // 数据为空时清空图片
            imageView.setImageDrawable(null);
            return;
        }

        // 1. 更新宠物形象图片（底层）
        String petImagePath = petData.getBody();
        if (!TextUtils.isEmpty(petImagePath)) {
            Glide.with(getContext())
                    .load(ResourceConfig.getInstance().getFullResourceUrl(petImagePath))
                    .into(imageView);
        } else {
            imageView.setImageDrawable(null);
        }

        // 2. 更新聊天气泡（由 tempBubbleMessage 字段决定）
        String bubbleMessage = petData.getTempBubbleMessage();
        if (!TextUtils.isEmpty(bubbleMessage)) {
            chatBubbleLabel.setText(bubbleMessage);
            chatBubbleLabel.setVisibility(VISIBLE);
            chatTip.setVisibility(VISIBLE);
        } else {
            chatBubbleLabel.setVisibility(GONE);
            chatTip.setVisibility(GONE);
        }

        // 3. 宝宝爱心：仅宝宝类型显示，放在宠物图片上方
        boolean isBabyType = PetBabyUiHelper.isBabyPet(petData);
        babyLoveView.setVisibility(isBabyType ? VISIBLE : GONE);

        // 4. 消息按钮与有消息图标：共享同一份消息数据
        List<PetHeadMessageVO> msgList = petData.getMessageList();
        // Only the first message counts: its type styles the icon and its content labels the
        // button. A message with empty content still shows the icon but hides the button.
        if (msgList != null && !msgList.isEmpty()) {
            PetHeadMessageVO firstMessage = msgList.get(0);

            hasMessageView.setVisibility(VISIBLE);
            hasMessageView.setMessageType(firstMessage.getType());

            // 消息按钮：有文案时展示
            String messageContent = firstMessage.getContent();
            if (!TextUtils.isEmpty(messageContent)) {
                messageButton.setVisibility(VISIBLE);
                messageButton.setText(messageContent);
            } else {
                messageButton.setVisibility(GONE);
            }
        } else {
            hasMessageView.setVisibility(GONE);
            messageButton.setVisibility(GONE);
        }

        // 5. 触发重新布局
        requestLayout();
    }

    /**
     * 隐藏聊天气泡（渐隐动画）
     */
    private void hideChatBubble() {
        // After each 300 ms fade the view becomes GONE and alpha returns to 1, so the next time it
        // is shown it is opaque.
        chatBubbleLabel.animate().alpha(0f).setDuration(300).withEndAction(() -> {
            chatBubbleLabel.setVisibility(GONE);
            chatBubbleLabel.setAlpha(1f);
        }).start();
        chatTip.animate().alpha(0f).setDuration(300).withEndAction(() -> {
            chatTip.setVisibility(GONE);
            chatTip.setAlpha(1f);
        }).start();
        // Cleared at once rather than after the fade, so an updateUI during or after the fade
        // keeps the bubble hidden.
        if (petDataInfo != null) {
            petDataInfo.setTempBubbleMessage(null);
        }
    }

    /**
     * 清理cellView状态用于重用（保留 petDataInfo）
     */
    public void prepareForReuse() {
        // Clearing petPositionInfo blocks the click, message and long-press callbacks and makes
        // updateUI a no-op until setPetInfo binds a new position.
        imageView.setImageDrawable(null);
        chatBubbleLabel.setText("");
        chatBubbleLabel.setVisibility(GONE);
        chatTip.setVisibility(GONE);
        hasMessageView.setVisibility(GONE);
        messageButton.setVisibility(GONE);
        petPositionInfo = null;
    }

    /**
     * 获取宠物形象 imageView
     */
    public ImageView getImageView() {
        return imageView;
    }

    private int dpToPx(int dp) {
        // Example: 52 dp at density 2.75 is 143 px; 16 dp at density 3 is 48 px.
        float density = getContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * 设置宠物点击监听
     */
    public void setOnPetClickListener(OnPetClickListener listener) {
        this.onPetClickListener = listener;
    }

    /**
     * 设置消息点击监听
     */
    public void setOnMessageClickListener(OnMessageClickListener listener) {
        this.onMessageClickListener = listener;
    }

    public void setOnPetLongClickListener(OnPetLongClickListener listener) {
        this.onPetLongClickListener = listener;
        // Called on every set, so passing null removes the detector and both touch listeners.
        updatePetLongPressHandling();
    }

    private void updatePetLongPressHandling() {
        if (onPetLongClickListener == null) {
            petLongPressGestureDetector = null;
            imageView.setOnTouchListener(null);
            babyLoveView.setOnTouchListener(null);
            return;
        }
        // The same detector and listener serve the image and the badge. A press on either can
        // long-press, and a tap on either reaches imageView's click handler.
        petLongPressGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (onPetLongClickListener != null && petPositionInfo != null) {
                    onPetLongClickListener.onPetLongClick(petPositionInfo, petDataInfo);
                }
            }

            // Needed because this touch listener consumes the events, which keeps the ImageView
            // from turning a tap into a click by itself.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // 保留 ImageView 的默认点击语义（用于单击回调/无障碍）
                imageView.performClick();
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming ACTION_DOWN lets the listener consume the press, so the detector sees
                // the whole gesture.
                return true;
            }


        });
        View.OnTouchListener longPressTouchListener = (v, event) -> {
            if (petLongPressGestureDetector == null) {
                return false;
            }
            // Uses the masked action so pointer-index bits do not hide the action type.
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                longPressDownRawX = event.getRawX();
                longPressDownRawY = event.getRawY();
                longPressScrollDetected = false;
                return petLongPressGestureDetector.onTouchEvent(event);
            }
            if (action == MotionEvent.ACTION_MOVE) {
                if (!longPressScrollDetected) {
                    float dx = event.getRawX() - longPressDownRawX;
                    float dy = event.getRawY() - longPressDownRawY;
                    // 优先判定水平滑动：横向位移超过阈值且大于纵向位移 -> 放弃长按手势
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        // Example with a 24 px touchSlop: dx 30 with dy 10 abandons the long
                        // press, while dx 30 with dy 40 keeps tracking it.
                        longPressScrollDetected = true;
                        // 让 detector 把当前手势归零，避免抬手时误触发长按/点击
                        MotionEvent cancel = MotionEvent.obtain(event);
                        // A synthetic CANCEL stops the detector's pending long press and tap for
                        // this gesture.
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        petLongPressGestureDetector.onTouchEvent(cancel);
                        cancel.recycle();
                        // 不消费事件，让父容器继续处理左右滑动
                        return false;
                    }
                }
                // 一旦判定为滚动，后续事件也直接放行给父容器
                if (longPressScrollDetected) {
                    return false;
                }
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // UP and CANCEL of an abandoned gesture are also passed on unconsumed.
                if (longPressScrollDetected) {
                    return false;
                }
            }
            return petLongPressGestureDetector.onTouchEvent(event);
        };
        imageView.setOnTouchListener(longPressTouchListener);
        babyLoveView.setOnTouchListener(longPressTouchListener);
    }
}
