/*
 * Base layout that derives card sizes from the screen width for its subclasses. The wide card
 * takes its share of the width left after two side margins and one gap, split by the wide and
 * narrow aspect-ratio widths from resources. The card height then follows from the wide card's own
 * aspect ratio. Both values are computed on first access and cached per instance.
 */
package ai.enjoy.business.home.homepage.widgets;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.UIUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 我的场景，我的 Crew 的外部框架布局
 * - 根据屏幕宽度动态计算 item 宽度
 */
public class HomepageDynamicCardLayout extends FrameLayout {
    // 卡片间的间距：10dp
    private static final int CARD_GAP_IN_DP = 10;
    // 左右边距：8dp
    private static final int MARGIN_LEFT_IN_DP = 8;
    private static final int MARGIN_RIGHT_IN_DP = 8;

    /**
     * -1 marks a value not yet computed; any value of zero or less triggers a recomputation.
     */
    private int cachedWideCardWidth = -1;

    private int cachedCardHeight = -1;

    public HomepageDynamicCardLayout(Context context) {
        super(context);
    }

    public HomepageDynamicCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomepageDynamicCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected int getCardHeight(){
        if (cachedCardHeight <=0){
            cachedCardHeight =(int) calculateCardHeight();
        }
        return cachedCardHeight;
    }

    protected int getWideCardWidth() {
        if (cachedWideCardWidth <= 0) {
            cachedWideCardWidth = (int) calculateHomeCardWidth();
        }
        return cachedWideCardWidth;
    }

    /**
     * 获取宽卡片的宽度（需要动态计算）
     * @return 宽卡片的宽度
     */
    private float calculateHomeCardWidth() {
        // 计算可用宽度：屏幕宽度 - 左边距 - 右边距 - 卡片间距
        int screenWidth = UIUtil.getScreenSize(getContext()).widthPixels;
        // With a 1080 px screen and dpToPx scaling by 3, the 8 + 8 + 10 dp become 78 px, leaving
        // 1002 px.
        int availableWidth = screenWidth
                - DensityUtil.dpToPx(MARGIN_LEFT_IN_DP)
                - DensityUtil.dpToPx(MARGIN_RIGHT_IN_DP)
                - DensityUtil.dpToPx(CARD_GAP_IN_DP);

        // 根据比例计算宽卡片宽度
        int wideRatio = getContext().getResources().getInteger(R.integer.homepage_wide_item_aspect_ratio_width);
        int narrowRatio = getContext().getResources().getInteger(R.integer.homepage_narrow_item_aspect_ratio_width);
        // With a wide ratio of 2 and a narrow ratio of 1, the wide card gets 1002 * 2 / 3 = 668
        // px; the float keeps the fraction until the getter truncates it.
        return (float) availableWidth * wideRatio / (wideRatio + narrowRatio);
    }

    private float calculateCardHeight() {
        int ratioWidth = getContext().getResources().getInteger(R.integer.homepage_wide_item_aspect_ratio_width);
        int ratioHeight = getContext().getResources().getInteger(R.integer.homepage_wide_item_aspect_ratio_height);
        // Reuses the cached wide width so both sizes stay consistent; for example, 668 px wide
        // with a 4:3 ratio gives 668 * 3 / 4 = 501 px tall.
        int wideCardWidth = getWideCardWidth();
        return (float) wideCardWidth * ratioHeight / ratioWidth;
    }
}
