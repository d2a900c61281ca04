/*
 * Shows a full-size empty state for a creations grid: a 154dp square image at the top centre below
 * a 40dp margin, with a grey label placed directly beneath it. The children are built once in the
 * constructor, and the two setters each store a flag and then call updateUI, which picks the
 * image. Album mode takes precedence over outfit mode when choosing the icon.
 */
package ai.enjoy.business.chat.widget.tabgrid.items;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 我的创作空数据界面
 */
public class UGCEmptyItemView extends FrameLayout {
    
    private ImageView emptyImageView;
    private TextView emptyLabel;
    /**
     * Shared top offset in dp for both children; the label's margin is computed from it plus the
     * image height, so the two stay aligned as long as both use this value.
     */
    private int marginTopDp = 40; // 默认顶部边距
    /**
     * Album mode takes precedence over the outfit flag in updateUI.
     */
    private boolean isInAlbum = false;
    private boolean isOutfit = false;

    public UGCEmptyItemView(Context context) {
        this(context, null);
    }
    
    public UGCEmptyItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * All constructors funnel into this one, so the child views are created exactly once.
     */
    public UGCEmptyItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    
    private void initView() {
        // 创建空数据布局参数
        ViewGroup.LayoutParams emptyLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // The view asks its parent to let it fill all available space.
        setLayoutParams(emptyLayoutParams);
        
        // 创建空数据图片
        emptyImageView = new ImageView(getContext());
        emptyImageView.setImageResource(R.drawable.icon_empty_outfits);
        emptyImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        // 设置图片布局参数
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                dpToPx(154), 
                dpToPx(154)
        );
        imageParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // With the default of 40, the image's top edge sits 40dp from the top of this view.
        imageParams.topMargin = dpToPx(marginTopDp);
        
        addView(emptyImageView, imageParams);

        // 创建"这里还什么东西都没有"文本
        emptyLabel = new TextView(getContext());
        emptyLabel.setText(getContext().getString(R.string.nothing_here_yet));
        emptyLabel.setTextSize(16);
        emptyLabel.setGravity(Gravity.CENTER);
        emptyLabel.setTextColor(Color.parseColor("#AEAEAE"));
        
        // 设置文本布局参数
        FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, 
                LayoutParams.WRAP_CONTENT
        );
        labelParams.gravity = Gravity.CENTER_HORIZONTAL;
        // 40 + 154 = 194dp, so the label starts right at the image's bottom edge.
        labelParams.topMargin = dpToPx(marginTopDp + 154); // 位于图片下方
        
        addView(emptyLabel, labelParams);
    }


    public void setInAlbum(boolean isInAlbum) {
        this.isInAlbum = isInAlbum;
        updateUI();
    }

    public void setIsOutfit(boolean isOutfit) {
        this.isOutfit = isOutfit;
        updateUI();
    }
    /**
     * Album mode shows the green outfits icon; otherwise the outfit flag picks the outfits icon
     * and anything else gets the search icon. Both branches reapply the same label colour and the
     * same 194dp offset.
     */
    private void updateUI() {
        if(isInAlbum) {
            emptyImageView.setImageResource(R.drawable.icon_empty_outfits_green);
            emptyLabel.setTextColor(Color.parseColor("#AEAEAE"));
            // 更新文本位置
            FrameLayout.LayoutParams labelParams = (FrameLayout.LayoutParams) emptyLabel.getLayoutParams();
            labelParams.topMargin = dpToPx(marginTopDp + 154); // 位于图片下方
            emptyLabel.setLayoutParams(labelParams);
        } else {
            emptyImageView.setImageResource(isOutfit ? R.drawable.icon_empty_outfits : R.drawable.icon_empty_things_search);
            emptyLabel.setTextColor(Color.parseColor("#AEAEAE"));
            // 更新文本位置
            FrameLayout.LayoutParams labelParams = (FrameLayout.LayoutParams) emptyLabel.getLayoutParams();
            labelParams.topMargin = dpToPx(marginTopDp + 154); // 位于图片下方
            emptyLabel.setLayoutParams(labelParams);
        }

    }
    
    /**
     * Density comes from the application instance rather than this view's own context.
     */
    private int dpToPx(float dp) {
        return DensityUtil.dpToPx(EnjoyApplication.getAppInstance(), dp);
    }
}
