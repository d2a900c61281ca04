/*
 * Shows one full-screen loading overlay on top of an activity's decor view and removes it later.
 * Two static fields hold the single overlay and the activity it belongs to, so the whole process
 * shares one overlay at a time. showLoading first clears any earlier overlay through hideLoading,
 * then builds a new FrameLayout holding a centered GlobalLoadingView and appends it to the decor
 * view. hideLoading removes it only while the recorded activity is not finishing, while
 * forceHideLoading removes it from whatever parent it has; both reset the two fields to null.
 * These calls change the view tree, so they belong on the UI thread.
 */
package ai.enjoy.widgets.loading;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class GlobalLoadingHelper {
    private static final String TAG = "GlobalLoadingHelper";
    /**
     * The overlay currently owned by the helper; it is null after any hide, and it is set again by
     * createLoadingOverlay.
     */
    private static FrameLayout loadingOverlay;
    /**
     * The activity whose decor view holds loadingOverlay. It is set and cleared together with the
     * overlay, and isShowing needs both to be non-null.
     */
    private static Activity currentActivity;
    
    /**
     * 显示加载动画
     * @param activity 当前Activity
     * @param isTransparent 背景是否透明
     * @param canTouch 是否阻断触摸事件（false=阻断，true=不阻断）
     */
    public static void showLoading(Activity activity, boolean isTransparent, boolean canTouch) {
        // A finishing activity gets no overlay, and a null activity would fail on getWindow
        // further down.
        if (activity == null || activity.isFinishing()) {
            Log.w(TAG, "Activity is null or finishing, cannot show loading");
            return;
        }
        
        try {
            // 如果已经在显示，且是同一个Activity，直接返回
            if (currentActivity == activity && loadingOverlay != null && 
                loadingOverlay.getParent() != null) {
                // A repeat call for the same activity while the overlay is attached does nothing,
                // so the isTransparent and canTouch values of that second call are ignored.
                return;
            }
            
            // 先隐藏之前的
            hideLoading();
            
            // hideLoading has just set both fields to null, so from here on they describe the new
            // activity.
            currentActivity = activity;
            
            // 直接获取当前Window的DecorView
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            // On this early return loadingOverlay is still null, so isShowing reports false.
            if (decorView == null) {
                Log.w(TAG, "Cannot find DecorView");
                return;
            }
            
            // 创建加载动画覆盖层
            createLoadingOverlay(activity, isTransparent, canTouch);
            
            // 设置最高elevation确保最前面
            loadingOverlay.setElevation(Float.MAX_VALUE);
            loadingOverlay.bringToFront();
            
            // 添加到DecorView
            decorView.addView(loadingOverlay);
            
            Log.d(TAG, "Loading overlay added to DecorView with max elevation");
            
        } catch (Exception e) {
            Log.e(TAG, "Error showing loading", e);
        }
    }
    
    /**
     * 隐藏加载动画
     */
    public static void hideLoading() {
        try {
            // When the activity is finishing, the view is not removed, but the fields below are
            // still cleared.
            if (currentActivity != null && !currentActivity.isFinishing() && loadingOverlay != null) {
                ViewGroup decorView = (ViewGroup) currentActivity.getWindow().getDecorView();
                if (decorView != null && loadingOverlay.getParent() != null) {
                    decorView.removeView(loadingOverlay);
                    Log.d(TAG, "Loading overlay removed from DecorView");
                }
            }
            
            // The fields are cleared whether or not a removal happened, so isShowing returns false
            // after any hide.
            currentActivity = null;
            loadingOverlay = null;
            
        } catch (Exception e) {
            Log.e(TAG, "Error hiding loading", e);
        }
    }
    
    /**
     * 显示加载动画（默认阻断触摸）
     * @param activity 当前Activity
     * @param isTransparent 背景是否透明
     */
    public static void showLoading(Activity activity, boolean isTransparent) {
        // Touches are blocked by default, because canTouch is false.
        showLoading(activity, isTransparent, false);
    }
    
    /**
     * 显示加载动画（默认阻断触摸，不透明背景）
     * @param activity 当前Activity
     */
    public static void showLoading(Activity activity) {
        // Default is a dimmed background that blocks touches.
        showLoading(activity, false, false);
    }
    
    /**
     * 检查是否正在显示加载动画
     * @return true表示正在显示
     */
    public static boolean isShowing() {
        // getParent tells whether the overlay is actually attached, not only whether it was
        // created.
        return currentActivity != null && loadingOverlay != null && 
               loadingOverlay.getParent() != null;
    }
    
    /**
     * 强制移除加载动画（清理异常情况下的残留）
     */
    public static void forceHideLoading() {
        try {
            // 从当前父布局中移除loading overlay
            if (loadingOverlay != null && loadingOverlay.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) loadingOverlay.getParent();
                parent.removeView(loadingOverlay);
                Log.d(TAG, "Force removed loading overlay");
            }
            
            currentActivity = null;
            loadingOverlay = null;
            
        } catch (Exception e) {
            Log.e(TAG, "Error force hiding loading", e);
        }
    }
    
    /**
     * Assigns the static loadingOverlay directly, so it must run only after hideLoading has
     * released the previous one. "#80000000" is black at half alpha (0x80 of 0xFF), which dims the
     * screen, and "#00000000" is fully transparent.
     */
    private static void createLoadingOverlay(Activity activity, boolean isTransparent, boolean canTouch) {
        // 创建覆盖层FrameLayout
        loadingOverlay = new FrameLayout(activity);
        loadingOverlay.setBackgroundColor(Color.parseColor(isTransparent ? "#00000000" : "#80000000"));
        
        FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        overlayParams.gravity = Gravity.CENTER;
        loadingOverlay.setLayoutParams(overlayParams);
        // A clickable overlay consumes the touches that reach it, so the views beneath get none.
        // With canTouch true it stays non-clickable and the touches fall through to the activity.
        loadingOverlay.setClickable(!canTouch);
        loadingOverlay.setFocusable(!canTouch);
        
        // 创建自定义加载动画View
        GlobalLoadingView loadingView = new GlobalLoadingView(activity);
        FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        loadingParams.gravity = Gravity.CENTER;
        loadingView.setLayoutParams(loadingParams);
        
        // The GlobalLoadingView builds and starts its spinner in its constructor, so the animation
        // is running before the overlay is attached.
        loadingOverlay.addView(loadingView);
    }
}
