/*
 * Shows a full-screen overlay while a voice message is recorded: a dark backdrop with a gradient
 * dome, a looping Lottie animation, a countdown label, tip texts and a round cancel button near
 * the lower left. The host calls startShowUI to show it and start the countdown, passes finger
 * positions to handleMovePoint, and calls recoveryInitUI to hide it. handleMovePoint measures the
 * finger's distance to the cancel centre and switches between record mode and cancel mode through
 * showRecordUI and showCancelUI, which share the isReadyForCancel flag and animate the button's
 * size and colour. The countdown ticks on the main looper and, like finger moves and cancel taps,
 * reports through the delegate.
 */
package ai.enjoy.business.chat.widget.input;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.IconFontView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;

public class ChatVoiceRecordView extends FrameLayout {

    /**
     * The cancel centre sits this many dp from the left edge and this many dp above the bottom
     * edge of this view; see getCancelCenter.
     */
    private static final float CANCEL_CENTER_X_DP = 70f;
    private static final float CANCEL_CENTER_Y_DP = 220f;
    /**
     * Radius in dp around the cancel centre; entering it switches to cancel mode and leaving it
     * switches back.
     */
    private static final float CANCEL_DISTANCE_DP = 50f;
    /**
     * Countdown length in seconds, also used for the initial "60s" label text.
     */
    private static final int MAX_RECORD_DURATION = 60;

    private View cancelCircleButton;
    private View cancelAnimateView;
    private View gradientView;
    private LottieAnimationView recordAnimateView;
    private TextView countLabel;
    private TextView sendTipsLabel;
    private TextView cancelTipsLabel;
    private IconFontView soundIconView;
    private IconFontView cancelIconView;

    /**
     * Written only by showRecordUI and showCancelUI, and read by animateCancelButton to pick the
     * button colour.
     */
    private boolean isReadyForCancel = false;
    /**
     * Seconds elapsed since startShowUI, capped at MAX_RECORD_DURATION when the countdown ends;
     * recoveryInitUI does not reset it.
     */
    private int currentSecond = 0;
    private RecordViewDelegate delegate;

    private Handler countHandler;
    private Runnable countRunnable;

    /**
     * Callbacks run on the main thread: every move point, the countdown reaching zero, and taps on
     * the cancel button.
     */
    public interface RecordViewDelegate {
        void onMovePoint(PointF point);
        void onCountFinish();
        void onCancelClick();
    }

    public ChatVoiceRecordView(Context context) {
        this(context, null);
    }

    public ChatVoiceRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatVoiceRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Children are added in drawing order, so the cancel button and tips are drawn above the
     * animations and the gradient. The view starts GONE, so showRecordUI here only sets
     * record-mode visibilities and does not start the animation.
     */
    private void initView() {
        setBackgroundResource(R.color.black_alpha_90);

        gradientView = createGradientView();
        addView(gradientView);

        soundIconView = createSoundIcon();
        addView(soundIconView);

        recordAnimateView = createRecordAnimateView();
        addView(recordAnimateView);

        cancelAnimateView = createCancelAnimateView();
        addView(cancelAnimateView);

        countLabel = createCountLabel();
        addView(countLabel);

        cancelCircleButton = createCancelCircleButton();
        addView(cancelCircleButton);

        sendTipsLabel = createSendTipsLabel();
        addView(sendTipsLabel);

        cancelTipsLabel = createCancelTipsLabel();
        addView(cancelTipsLabel);

        setVisibility(GONE);
        showRecordUI();
    }

    /**
     * The 746dp square is pushed 560dp below the bottom edge, so only its top 186dp shows, the
     * part GradientTopDrawable paints.
     */
    private View createGradientView() {
        View view = new View(getContext());
        view.setBackground(new GradientTopDrawable());
        int size = dp2px(746);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        params.bottomMargin = dp2px(-560);
        view.setLayoutParams(params);
        return view;
    }

    private IconFontView createSoundIcon() {
        IconFontView view = new IconFontView(getContext());
        view.setIconCodeFromResource(R.string.icon_sound);
        view.setTextSize(30f);
        view.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        view.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dp2px(30), dp2px(30));
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        params.bottomMargin = dp2px(144);
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Loads the animation asset and loops it; playback starts in startShowUI and pauses in
     * recoveryInitUI.
     */
    private LottieAnimationView createRecordAnimateView() {
        LottieAnimationView view = new LottieAnimationView(getContext());
        view.setAnimation("chat_record_loading.json");
        view.loop(true);

        int height = dp2px(124);
        int width = dp2px(320);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Hidden until showCancelUI swaps it in for the record animation.
     */
    private View createCancelAnimateView() {
        ImageView view = new ImageView(getContext());
        view.setImageResource(R.drawable.chat_record_cancel);
        view.setVisibility(GONE);

        int height = dp2px(124);
        int width = dp2px(320);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        params.leftMargin = dp2px(12);
        view.setLayoutParams(params);
        return view;
    }

    private TextView createCountLabel() {
        TextView view = new TextView(getContext());
        view.setText(MAX_RECORD_DURATION + "s");
        view.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        view.setTextSize(16f);
        view.setGravity(Gravity.CENTER);
        // 应用500字重的Roboto字体
        UIUtil.applyRobotoTypefaceWithWeight(getContext(),view,500);


        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        params.bottomMargin = dp2px(340);
        view.setLayoutParams(params);
        return view;
    }

    /**
     * The container has no gravity, so its position comes only from the top and left margins set
     * by updateCancelButtonPosition and animateCancelButton. Taps go through ThrottleUtils before
     * reaching the delegate.
     */
    private View createCancelCircleButton() {
        FrameLayout container = new FrameLayout(getContext());
        
        // 创建圆形背景
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(ContextCompat.getColor(getContext(), R.color.white_alpha_60));
        container.setBackground(bg);

        // 创建关闭图标
        IconFontView iconView = new IconFontView(getContext());
        iconView.setIconCodeFromResource(R.string.icon_close);
        iconView.setTextSize(20f);
        iconView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        iconView.setGravity(Gravity.CENTER);
        container.addView(iconView);
        
        // 图标填满整个容器
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        iconView.setLayoutParams(iconParams);

        int size = dp2px(40);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        container.setLayoutParams(params);
        
        // 设置点击事件
        ThrottleUtils.setThrottleClick(container,view -> {
            if (delegate != null) {
                delegate.onCancelClick();
            }
        });
        
        return container;
    }

    private TextView createSendTipsLabel() {
        TextView view = new TextView(getContext());
        view.setText(R.string.chat_release_to_send);
        view.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        view.setTextSize(16f);
        view.setGravity(Gravity.CENTER);
        // 应用700字重的Roboto字体
        UIUtil.applyRobotoTypefaceWithWeight(getContext(),view,700);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        params.bottomMargin = dp2px(220);
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Hidden until cancel mode.
     */
    private TextView createCancelTipsLabel() {
        TextView view = new TextView(getContext());
        view.setText(R.string.chat_release_to_cancel);
        view.setTextColor(ContextCompat.getColor(getContext(), R.color.cancel_red));
        view.setTextSize(16f);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(GONE);
        // 应用700字重的Roboto字体
        UIUtil.applyRobotoTypefaceWithWeight(getContext(),view,700);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.START | Gravity.BOTTOM;
        params.bottomMargin = dp2px(324);
        params.leftMargin = dp2px(68);
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Visibility is set before showRecordUI so that its visibility check lets the animation play.
     * startCountdown clears any earlier countdown, so calling this twice does not run two timers.
     */
    public void startShowUI() {
        setVisibility(VISIBLE);
        currentSecond = 0;
        countLabel.setText(MAX_RECORD_DURATION + "s");
        startCountdown();
        showRecordUI();

        if (recordAnimateView != null) {
            recordAnimateView.playAnimation();
        }
        
        // 轻微震动
        UIUtil.vibrateLight(getContext());
    }

    /**
     * Resetting to record mode here means the next startShowUI never opens in cancel mode.
     */
    public void recoveryInitUI() {
        setVisibility(GONE);
        showRecordUI();
        stopCountdown();

        if (recordAnimateView != null) {
            recordAnimateView.pauseAnimation();
        }
    }

    /**
     * The point must be in this view's coordinates, since the centre is computed from this view's
     * height. Both checks use the same radius and switch only when it is crossed. Example: a point
     * 30dp right of and 40dp above the centre is exactly 50dp away, so it is neither less nor
     * greater and the current mode stays. The delegate gets every point, whether or not the mode
     * changed.
     */
    public void handleMovePoint(PointF point) {
        PointF cancelCenter = getCancelCenter();
        float distance = distanceBetween(cancelCenter, point);
        
        if (isReadyForCancel) {
            if (distance > dp2px(CANCEL_DISTANCE_DP)) {
                showRecordUI();
            }
        } else {
            if (distance < dp2px(CANCEL_DISTANCE_DP)) {
                showCancelUI();
            }
        }

        if (delegate != null) {
            delegate.onMovePoint(point);
        }
    }

    private void showRecordUI() {
        // The flag must be set before animateCancelButton runs, because that method reads it to
        // choose the white colour.
        isReadyForCancel = false;
        cancelTipsLabel.setVisibility(GONE);
        sendTipsLabel.setVisibility(VISIBLE);
        recordAnimateView.setVisibility(VISIBLE);
        cancelAnimateView.setVisibility(GONE);
        countLabel.setVisibility(VISIBLE);

        // The check skips playback while the overlay is GONE, as it is during initView.
        if (recordAnimateView != null && getVisibility() == VISIBLE) {
            if (!recordAnimateView.isAnimating()) {
                recordAnimateView.playAnimation();
            }
        }

        animateCancelButton(40, getCancelCenter());
    }

    private void showCancelUI() {
        // Set first so that animateCancelButton picks the red colour.
        isReadyForCancel = true;
        cancelTipsLabel.setVisibility(VISIBLE);
        sendTipsLabel.setVisibility(GONE);
        recordAnimateView.setVisibility(GONE);
        cancelAnimateView.setVisibility(VISIBLE);
        countLabel.setVisibility(GONE);

        animateCancelButton(96, getCancelCenter());
    }

    /**
     * The colour changes at once while the size animates over 300 ms from the current width, or
     * from 40dp before the first layout. Each frame re-centres the margins on targetCenter so the
     * circle grows about a fixed point: at 96dp wide the left margin is 70 - 48 = 22dp. The corner
     * radius of half the width keeps the shape round.
     */
    private void animateCancelButton(int targetWidthDp, PointF targetCenter) {
        int startWidth = cancelCircleButton.getWidth();
        if (startWidth == 0) {
            startWidth = dp2px(40);
        }
        
        // 获取背景Drawable并保存引用
        GradientDrawable bg = (GradientDrawable) cancelCircleButton.getBackground();
        if (bg != null) {
            if (isReadyForCancel) {
                bg.setColor(ContextCompat.getColor(getContext(), R.color.cancel_red_alpha_66));
            } else {
                bg.setColor(ContextCompat.getColor(getContext(), R.color.white_alpha_60));
            }
        }

        ValueAnimator animator = ValueAnimator.ofInt(startWidth, dp2px(targetWidthDp));
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            int width = (int) animation.getAnimatedValue();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cancelCircleButton.getLayoutParams();

            if (params != null) {
                params.width = width;
                params.height = width;
                params.leftMargin = (int) (targetCenter.x - width / 2);
                params.topMargin = (int) (targetCenter.y - width / 2);
                cancelCircleButton.setLayoutParams(params);

                // 使用之前保存的Drawable引用
                if (bg != null) {
                    bg.setCornerRadius(width / 2f);
                }
            }
        });
        animator.start();
    }

    private void startCountdown() {
        stopCountdown();
        // Runs on the main looper so the runnable may update countLabel and call the delegate
        // directly.
        countHandler = new Handler(Looper.getMainLooper());
        countRunnable = new Runnable() {
            @Override
            public void run() {
                // post runs the first tick on the next looper pass, not after a second, so the
                // label shows "59s" almost at once. Each later tick is one second apart; the tick
                // where currentSecond reaches 60 shows "0s", calls onCountFinish and does not
                // repost.
                currentSecond++;
                int remainingTime = MAX_RECORD_DURATION - currentSecond;
                countLabel.setText(remainingTime + "s");

                if (remainingTime <= 0) {
                    currentSecond = MAX_RECORD_DURATION;
                    if (delegate != null) {
                        delegate.onCountFinish();
                    }
                } else {
                    countHandler.postDelayed(this, 1000);
                }
            }
        };
        countHandler.post(countRunnable);
    }

    /**
     * Nulling countRunnable makes repeated calls no-ops; the handler is kept until startCountdown
     * replaces it.
     */
    private void stopCountdown() {
        if (countHandler != null && countRunnable != null) {
            countHandler.removeCallbacks(countRunnable);
            countRunnable = null;
        }
    }

    /**
     * Before the first layout the height is 0, so the display height is used instead. Example:
     * height 2000px at density 2 gives x = 140 and y = 2000 - 440 = 1560.
     */
    private PointF getCancelCenter() {
        int screenHeight = getHeight();
        if (screenHeight == 0) {
            screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        }
        float x = dp2px(CANCEL_CENTER_X_DP);
        float y = screenHeight - dp2px(CANCEL_CENTER_Y_DP);
        return new PointF(x, y);
    }

    /**
     * Straight-line distance in pixels.
     */
    private float distanceBetween(PointF p1, PointF p2) {
        float dx = p2.x - p1.x;
        float dy = p2.y - p1.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Elapsed seconds, from 0 up to MAX_RECORD_DURATION.
     */
    public int getCurrentSecond() {
        return currentSecond;
    }

    public boolean isReadyForCancel() {
        return isReadyForCancel;
    }

    public void setDelegate(RecordViewDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The cancel centre depends on this view's height, so the button is re-pinned whenever the
     * bounds change.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && cancelCircleButton != null) {
            updateCancelButtonPosition();
        }
    }
    
    /**
     * Keeps the button's current width, or 40dp before it has been measured, and moves only its
     * margins so the circle is centred on the cancel centre.
     */
    private void updateCancelButtonPosition() {
        PointF cancelCenter = getCancelCenter();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cancelCircleButton.getLayoutParams();
        if (params != null) {
            int width = cancelCircleButton.getWidth();
            if (width == 0) {
                width = dp2px(40);
            }
            params.leftMargin = (int) (cancelCenter.x - width / 2);
            params.topMargin = (int) (cancelCenter.y - width / 2);
            cancelCircleButton.setLayoutParams(params);
        }
    }

    private int dp2px(float dp) {
        return DensityUtil.dpToPx(getContext(), dp);
    }

    /**
     * Clips to an oval filling the bounds and paints only its top 200dp with a vertical gradient
     * from translucent white to transparent; the rest of the oval stays empty.
     */
    private class GradientTopDrawable extends Drawable {
        private Paint paint;
        private int gradientHeight;

        public GradientTopDrawable() {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            gradientHeight = dp2px(200);
        }

        @Override
        public void draw(Canvas canvas) {
            int width = getBounds().width();
            int height = getBounds().height();

            Path circlePath = new Path();
            circlePath.addOval(new RectF(0, 0, width, height), Path.Direction.CW);
            canvas.save();
            canvas.clipPath(circlePath);

            // Colours are read from resources on every draw, so the shader follows the current
            // context's colour values.
            LinearGradient gradient = new LinearGradient(
                    0, 0, 0, gradientHeight,
                    ContextCompat.getColor(getContext(), R.color.white_alpha_60),
                    ContextCompat.getColor(getContext(), R.color.transparent),
                    Shader.TileMode.CLAMP);

            paint.setShader(gradient);
            canvas.drawRect(0, 0, width, gradientHeight, paint);
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and the colour filter act through the shared paint used in draw.
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
    
    /**
     * Stopping the countdown here keeps the runnable from ticking and calling the delegate after
     * the view has left the window. The Lottie animation is also cancelled.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        stopCountdown();
        if (recordAnimateView != null) {
            recordAnimateView.cancelAnimation();
            recordAnimateView.clearAnimation();
        }
    }
}
