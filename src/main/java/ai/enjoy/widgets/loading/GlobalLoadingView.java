/*
 * Builds the centered box shown by the global loading overlay: a 76dp square with 4dp rounded
 * corners, filled with the brand_600 color, holding a 36dp SpinnerLoadingView at its center. The
 * whole view tree is created in the constructor, and the spinner starts drawing at once. Every dp
 * size is converted through the application instance rather than the view's own context.
 */
package ai.enjoy.widgets.loading;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

public class GlobalLoadingView extends FrameLayout {
    
    /**
     * The constructor builds and starts everything, so the view animates as soon as it is
     * attached.
     */
    public GlobalLoadingView(Context context) {
        super(context);
        initView();
    }
    
    private void initView() {
        // 创建外层容器，带brand色背景的圆角矩形
        FrameLayout containerLayout = new FrameLayout(getContext());
        
        // 创建圆角矩形背景
        GradientDrawable drawable = new GradientDrawable();
        // The color resource is resolved once here; later theme changes won't update this
        // drawable.
        drawable.setColor(ContextCompat.getColor(getContext(), R.color.brand_600));
        drawable.setCornerRadius(dpToPx(4)); // 4dp圆角
        containerLayout.setBackground(drawable);
        
        // 设置容器大小，76x76dp
        int containerSize = dpToPx(76);
        LayoutParams containerParams = new LayoutParams(containerSize, containerSize);
        containerParams.gravity = Gravity.CENTER;
        containerLayout.setLayoutParams(containerParams);
        
        // 添加加载动画到容器中心
        View loadingAnim = buildSpinnerProgress();
        containerLayout.addView(loadingAnim);
        
        addView(containerLayout);
    }
    
    private View buildSpinnerProgress() {
        // 创建36dp的加载动画
        int size = dpToPx(36);
        
        // The spinner stops its redraw loop itself in onDetachedFromWindow, so removing the
        // overlay from the decor view ends the animation with no extra call.
        SpinnerLoadingView spinnerView = new SpinnerLoadingView(getContext());
        LayoutParams spinnerParams = new LayoutParams(size, size);
        spinnerParams.gravity = Gravity.CENTER;
        spinnerView.setLayoutParams(spinnerParams);
        
        // 启动动画
        spinnerView.start();
        
        return spinnerView;
    }
    
    // 使用ProgressBar的加载动画（当前未使用）
    @SuppressWarnings("unused")
    private ProgressBar buildProgressBar() {
        ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        setColorForProgressBar(progressBar, Color.WHITE);
        
        int size = dpToPx(48);
        LayoutParams progressParams = new LayoutParams(size, size);
        progressParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressParams);
        
        return progressBar;
    }
    
    private void setColorForProgressBar(ProgressBar progressBar, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ColorStateList colorStateList = ColorStateList.valueOf(color);
            progressBar.setIndeterminateTintList(colorStateList);
        } else {
            PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
            Drawable drawable = progressBar.getIndeterminateDrawable();
            drawable.setColorFilter(color, mode);
        }
    }
    
    /**
     * Uses the application's display density rather than getContext.
     */
    private int dpToPx(int dp) {
        return DensityUtil.dpToPx(EnjoyApplication.getAppInstance(), dp);
    }
}
