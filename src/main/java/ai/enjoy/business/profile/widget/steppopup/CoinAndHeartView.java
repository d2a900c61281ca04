/*
 * Builds a reward badge in code: a 44dp background image centered in a FrameLayout, with a
 * vertical stack on top holding a coin row, a heart row and a tip line. setRewards chooses which
 * rows are visible and what their "+N" text says, or hides the whole badge. setLoveOnly switches
 * to a fixed "+1" heart with the tip shown. clearForPlaceholder hides every row and leaves the
 * background in place. All sizes go through dpToPx, which reads the application's display metrics.
 */
package ai.enjoy.business.profile.widget.steppopup;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Coin and Heart rewards display component
 */
public class CoinAndHeartView extends FrameLayout {

    private ImageView bgImageView;
    private ImageView coinImageView;
    private TextView coinLabel;
    private ImageView heartImageView;
    private TextView heartLabel;
    private TextView loveTipLabel;
    private boolean loveOnly = false;

    public CoinAndHeartView(Context context) {
        super(context);
        init();
    }

    public CoinAndHeartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        // Background image
        bgImageView = new ImageView(getContext());
        // The background is a drawable set with setBackgroundResource rather than an image source.
        // Its height is fixed at 44dp and it is centered inside the FrameLayout.
        bgImageView.setBackgroundResource(R.drawable.coin_love_bg);
        bgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams bgParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                dpToPx(44)
        );
        bgParams.gravity = Gravity.CENTER;
        bgImageView.setLayoutParams(bgParams);

        // Coin icon
        coinImageView = new ImageView(getContext());
        LinearLayout.LayoutParams coinIconParams = new LinearLayout.LayoutParams(
                dpToPx(18),
                dpToPx(18)
        );
        coinImageView.setLayoutParams(coinIconParams);
        coinImageView.setImageResource(R.drawable.icon_coin);

        // Coin label
        coinLabel = new TextView(getContext());
        coinLabel.setTextColor(Color.parseColor("#FFFFFF"));
        coinLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        // Heart icon
        heartImageView = new ImageView(getContext());
        LinearLayout.LayoutParams heartIconParams = new LinearLayout.LayoutParams(
                dpToPx(18),
                dpToPx(18)
        );
        heartImageView.setLayoutParams(heartIconParams);
        heartImageView.setImageResource(R.drawable.icon_heart);

        // Heart label
        heartLabel = new TextView(getContext());
        heartLabel.setTextColor(Color.parseColor("#FFFFFF"));
        // The one-argument setTextSize uses sp, so this gives the same 12sp as coinLabel.
        heartLabel.setTextSize(12);

        // Love tip
        loveTipLabel = new TextView(getContext());
        loveTipLabel.setText(R.string.reward_love_per_level);
        loveTipLabel.setTextColor(Color.parseColor("#FFFFFF"));
        loveTipLabel.setTextSize(10);
        // The tip starts hidden. In the code here, only setLoveOnly(true) makes it visible.
        loveTipLabel.setVisibility(View.GONE);

        // Content container
        LinearLayout contentStack = new LinearLayout(getContext());
        contentStack.setOrientation(LinearLayout.VERTICAL);
        contentStack.setGravity(Gravity.CENTER_VERTICAL);
        // Uneven padding: 1dp on the left, 6dp on the right and 4dp above and below.
        contentStack.setPadding(dpToPx(1), dpToPx(4), dpToPx(6), dpToPx(4));
        LayoutParams contentParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        // The stack is vertically centered but has no horizontal gravity, so it sits at the start
        // edge of the background, while the background itself is centered.
        contentParams.gravity = Gravity.CENTER_VERTICAL;
        contentStack.setLayoutParams(contentParams);

        // Coin row
        LinearLayout coinRow = new LinearLayout(getContext());
        coinRow.setOrientation(LinearLayout.HORIZONTAL);
        coinRow.setGravity(Gravity.CENTER_VERTICAL);
        coinRow.addView(coinImageView);
        coinRow.addView(coinLabel);

        // Heart row
        LinearLayout heartRow = new LinearLayout(getContext());
        heartRow.setOrientation(LinearLayout.HORIZONTAL);
        heartRow.setGravity(Gravity.CENTER_VERTICAL);
        heartRow.addView(heartImageView);
        heartRow.addView(heartLabel);

        contentStack.addView(coinRow);
        contentStack.addView(heartRow);
        contentStack.addView(loveTipLabel);

        // The background is added first, so it is drawn underneath the content stack.
        addView(bgImageView);
        addView(contentStack);
    }

    public void setRewards(Integer coin, Integer love) {
        // When both values are null the whole badge is hidden. Any non-null value makes it visible
        // again.
        if (coin == null && love == null) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);

        // Three cases. With coin=5 and love=2, both rows show "+5" and "+2". With coin=null and
        // love=2, only the heart row shows "+2". With coin=5 and love=null, only the coin row
        // shows "+5" and the tip is hidden too. Rows set to GONE take no space in the stack.
        if (coin != null && love != null) {
            // Both coin and love
            coinLabel.setText("+" + coin);
            heartLabel.setText("+" + love);
            coinImageView.setVisibility(View.VISIBLE);
            coinLabel.setVisibility(View.VISIBLE);
            heartImageView.setVisibility(View.VISIBLE);
            heartLabel.setVisibility(View.VISIBLE);
        } else if (love != null) {
            // Love only
            coinImageView.setVisibility(View.GONE);
            coinLabel.setVisibility(View.GONE);
            // In this branch and in the both-values branch, loveTipLabel keeps whatever visibility
            // it had before this call.
            heartLabel.setText("+" + love);
            heartImageView.setVisibility(View.VISIBLE);
            heartLabel.setVisibility(View.VISIBLE);
        } else {
            // Coin only
            coinLabel.setText("+" + coin);
            coinImageView.setVisibility(View.VISIBLE);
            coinLabel.setVisibility(View.VISIBLE);
            heartImageView.setVisibility(View.GONE);
            heartLabel.setVisibility(View.GONE);
            loveTipLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Hides every icon and label but leaves the badge's own visibility unchanged, so the
     * background stays on screen.
     */
    public void clearForPlaceholder() {
        coinImageView.setVisibility(View.GONE);
        coinLabel.setVisibility(View.GONE);
        heartImageView.setVisibility(View.GONE);
        heartLabel.setVisibility(View.GONE);
        loveTipLabel.setVisibility(View.GONE);
    }

    public void setLoveOnly(boolean inLoveOnly) {
        this.loveOnly = inLoveOnly;
        // Passing false only stores the flag. The rows stay as they were until setRewards is
        // called.
        if (inLoveOnly) {
            // Show love only
            coinImageView.setVisibility(View.GONE);
            coinLabel.setVisibility(View.GONE);
            heartLabel.setText("+1");
            heartImageView.setVisibility(View.VISIBLE);
            heartLabel.setVisibility(View.VISIBLE);
            loveTipLabel.setVisibility(View.VISIBLE);
            setVisibility(View.VISIBLE);
        }
    }

    private int dpToPx(int dp) {
        // Uses the application instance's context rather than this view's context.
        return DensityUtil.dpToPx(EnjoyApplication.getAppInstance(), dp);
    }
}
