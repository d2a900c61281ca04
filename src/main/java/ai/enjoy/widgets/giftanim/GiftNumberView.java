/*
 * Draws a bold white "xN" label centred on a half-transparent black pill. The pill is as wide as
 * the text plus 32 dp and a fixed 44 dp tall. setNumber updates the text and asks for both a
 * redraw and a new measurement.
 */
package ai.enjoy.widgets.giftanim;

import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class GiftNumberView extends View {
    private Paint textPaint;
    private String numberText = "";
    private int number = 0;

    public GiftNumberView(Context context) {
        super(context);
        init();
    }

    public GiftNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GiftNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 创建文本画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(dpToPx(32));
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Blur radius 4 px, shifted 2 px down, in half-opaque black.
        textPaint.setShadowLayer(4, 0, 2, 0x80000000);
    }

    public void setNumber(int number) {
        this.number = number;
        this.numberText = "x" + number;
        invalidate();
        // Needed in addition to invalidate because the measured width depends on the text; for
        // example, going from x9 to x10 widens the pill.
        requestLayout();
    }

    public void changeNumber(int number) {
        setNumber(number);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored, so the size always follows the text.
        float textWidth = textPaint.measureText(numberText);
        float width = textWidth + dpToPx(32); // 添加左右边距
        int height = dpToPx(44);

        setMeasuredDimension((int) width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The text starts empty, so nothing is drawn before the first setNumber.
        if (numberText.isEmpty()) return;

        // 绘制背景
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(0x80000000); // 黑色半透明背景
        // Half the 44 dp height, so both ends are full semicircles.
        float radius = dpToPx(22);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, bgPaint);

        // 绘制文本
        float x = getWidth() / 2f;
        // Centres the glyphs vertically: ascent is negative and descent positive. For example,
        // with ascent -30 and descent 8, the baseline is 11 px below the middle.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(numberText, x, y, textPaint);
    }

    private int dpToPx(int dp) {
        return DensityUtil.dpToPx(getContext(), dp);
    }

}
