/*
 * Builds a white, rounded speech bubble for tutorial steps. It holds a 314dp-wide content column
 * with a main tip, an optional grey sub text and a 56dp action button, plus a triangular pointer
 * drawn on the outer layout above or below that column. setContent hides each part whose text is
 * empty. setArrowPosition chooses the pointer side and horizontal position and reserves room for
 * the pointer with padding. onDraw paints the pointer into that reserved strip in the bubble's
 * colour. Callers attach click handlers through the setters or the exposed views.
 */
package ai.enjoy.business.guide.tutorial;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.UIUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * The outer vertical layout holds only contentContainer and draws the pointer itself in its
 * padding.
 */
public class TutorialBubbleView extends LinearLayout {

    // UI 组件
    private TextView tipTextView;
    private TextView subTextView;
    private TextView actionButton;

    // 绘制相关
    private Paint arrowPaint;
    private Path arrowPath;
    private int arrowWidth;
    private int arrowHeight;
    private boolean arrowAtTop = false; // 箭头位置：false=底部，true=顶部
    /**
     * In pixels from this view's left edge; the triangle spans arrowCenterX ± arrowWidth / 2, i.e.
     * 12dp either side.
     */
    private float arrowCenterX = 0; // 箭头中心点X坐标（相对于视图）

    // 样式
    private int bubbleCornerRadius;
    private int bubbleColor;

    // 子容器
    private LinearLayout contentContainer;

    public TutorialBubbleView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // LinearLayout skips onDraw by default; without this the pointer is never drawn.
        setWillNotDraw(false);

        // 初始化尺寸
        arrowWidth = dpToPx(context, 24);
        arrowHeight = dpToPx(context, 12);
        bubbleCornerRadius = dpToPx(context, 16);
        // bubbleColor must be set before the pointer paint and createBubbleBackground read it, so
        // that the body and the pointer match.
        bubbleColor = ContextCompat.getColor(getContext(), R.color.white);

        // 初始化箭头画笔
        arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowPaint.setColor(bubbleColor);
        arrowPaint.setStyle(Paint.Style.FILL);
        arrowPath = new Path();

        // 创建内容容器（气泡主体，带圆角背景）
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(VERTICAL);
        // Relies on bubbleColor and bubbleCornerRadius, which are computed above.
        contentContainer.setBackground(createBubbleBackground(context));
        int padding = dpToPx(context, 24);
        int topPadding = dpToPx(context, 20);
        // 24dp on the sides and 20dp top and bottom.
        contentContainer.setPadding(padding, topPadding, padding, topPadding);

        // 创建 tipTextView (主文本)
        tipTextView = new TextView(context);
        tipTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.brand_600));
        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tipTextView.setLineSpacing(dpToPx(context, 4), 1.0f);
        UIUtil.applyHindTypefaceWithWeight(getContext(), tipTextView, 700);
        tipTextView.setGravity(Gravity.CENTER);

        // 创建 subTextView (副文本)
        subTextView = new TextView(context);
        subTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_3));  // 灰色
        subTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        subTextView.setIncludeFontPadding(false);
        // Font padding is turned off and the line spacing multiplier is 1.0, so multi-line sub
        // text sits tightly.
        subTextView.setLineSpacing(0,1.0f);
        UIUtil.applyRobotoTypefaceWithWeight(getContext(), subTextView, 700);  // 使用 weight 700
        subTextView.setGravity(Gravity.CENTER);
        // Hidden until setContent supplies non-empty sub text.
        subTextView.setVisibility(GONE);

        // 创建 actionButton
        actionButton = new TextView(context);
        actionButton.setTextColor(Color.WHITE);
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setBackgroundResource(R.drawable.button_bg_brand_large);
        UIUtil.applyHindTypefaceWithWeight(getContext(), actionButton, 700);

        contentContainer.addView(tipTextView, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        LayoutParams subTextParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        subTextParams.topMargin = dpToPx(context, 10);
        contentContainer.addView(subTextView, subTextParams);

        LayoutParams buttonParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                dpToPx(context, 56));
        buttonParams.topMargin = dpToPx(context, 10);
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        contentContainer.addView(actionButton, buttonParams);

        // Initial placement; setArrowPosition removes the container and adds it again with the
        // same 314dp width.
        addView(contentContainer, new LayoutParams(
                dpToPx(context, 314),
                LayoutParams.WRAP_CONTENT));
    }


    /**
     * Each call sets all three parts: null or empty text hides a part, even one filled by an
     * earlier call, and any other text shows it.
     */
    public void setContent(String tip, String subText, String buttonText) {
        if (!TextUtils.isEmpty(tip)) {
            tipTextView.setText(tip);
            tipTextView.setVisibility(VISIBLE);
        } else {
            tipTextView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(subText)) {
            subTextView.setText(subText);
            subTextView.setVisibility(VISIBLE);
        } else {
            subTextView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(buttonText)) {
            actionButton.setText(buttonText);
            actionButton.setVisibility(VISIBLE);
        } else {
            actionButton.setVisibility(GONE);
        }
    }


    /**
     * Only the padding differs between the two branches: a strip arrowHeight (12dp) tall is
     * reserved on the pointer side, so the container starts below the pointer or ends above it.
     */
    public void setArrowPosition(boolean arrowAtTop, float arrowCenterX) {
        this.arrowAtTop = arrowAtTop;
        this.arrowCenterX = arrowCenterX;

        // 重新调整布局
        removeAllViews();
        if (arrowAtTop) {
            // 箭头在顶部，内容在下方
            setPadding(0, arrowHeight, 0, 0);
            addView(contentContainer, new LayoutParams(
                    dpToPx(getContext(), 314),
                    LayoutParams.WRAP_CONTENT));
        } else {
            // 箭头在底部，内容在上方
            setPadding(0, 0, 0, arrowHeight);
            addView(contentContainer, new LayoutParams(
                    dpToPx(getContext(), 314),
                    LayoutParams.WRAP_CONTENT));
        }
        // Forces onDraw to repaint the pointer at its new side and X.
        invalidate();
    }

    public void setSubTextClickListener(OnClickListener listener) {
        subTextView.setOnClickListener(listener);
        // A null listener clears the handler but leaves clickability as it was.
        if(listener!=null)
            subTextView.setClickable(true);
    }

    public void setButtonClickListener(OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }

    public TextView getSubTextView() {
        return subTextView;
    }

    public TextView getActionButton() {
        return actionButton;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw runs before the children are drawn, but the pointer lies in the padding strip, so
        // it does not overlap the container.
        super.onDraw(canvas);
        // 绘制箭头
        drawArrow(canvas);

    }

    private void drawArrow(Canvas canvas) {
        // Cleared each frame so that an earlier triangle is not kept in the path.
        arrowPath.reset();

        if (arrowAtTop) {
            // 箭头向上
            float arrowBottom = arrowHeight;
            arrowPath.moveTo(arrowCenterX, 0);
            arrowPath.lineTo(arrowCenterX - arrowWidth / 2f, arrowBottom);
            arrowPath.lineTo(arrowCenterX + arrowWidth / 2f, arrowBottom);
            arrowPath.close();
        } else {
            // 箭头向下
            float arrowTop = getHeight() - arrowHeight;
            arrowPath.moveTo(arrowCenterX, getHeight());
            arrowPath.lineTo(arrowCenterX - arrowWidth / 2f, arrowTop);
            arrowPath.lineTo(arrowCenterX + arrowWidth / 2f, arrowTop);
            arrowPath.close();
        }

        canvas.drawPath(arrowPath, arrowPaint);
    }


    /**
     * A solid fill in bubbleColor with 16dp corners; call it only after both values are set.
     */
    private GradientDrawable createBubbleBackground(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(bubbleColor);
        drawable.setCornerRadius(bubbleCornerRadius);
        return drawable;
    }

    /**
     * A two-colour gradient from brand_500 to brand_100, using GradientDrawable's default
     * top-to-bottom direction, with 50dp corners.
     */
    private GradientDrawable createButtonBackground(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColors(new int[]{
                ContextCompat.getColor(context, R.color.brand_500),
                ContextCompat.getColor(context, R.color.brand_100)
        });
        drawable.setCornerRadius(dpToPx(context, 50));
        return drawable;
    }

    private int dpToPx(Context context, int dp) {
        return DensityUtil.dpToPx(context, dp);
    }
}
