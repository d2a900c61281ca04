package ai.enjoy.business.chat.widget.rightstoast;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * LevelUpToast - 原生 Toast 方案
 * 
 * 使用原生 Toast API 显示 RightsToastView
 */
public class RightsToastNative {

    /**
     * 显示等级提升提示（最简实现）
     * @param context 上下文
     * @param imageResId 图标资源 ID
     * @param msgResId 文本资源 ID
     * @param duration 传给 RightsToastView.setContent 的数值
     */
    @Deprecated
    public static void show(Context context, Integer imageResId, Integer msgResId, int duration) {

        // 使用原生 Toast 显示自定义 View
        View toastView = new RightsToastView(context);

        // 设置内容
        RightsToastView toast = (RightsToastView) toastView;
        toast.setContent(imageResId, msgResId, duration);


        Toast nativeToast = new Toast(context);
        // Toast.setView has been deprecated since API 30.
        nativeToast.setView(toastView);
        // Native toasts accept only LENGTH_SHORT or LENGTH_LONG, so duration shapes the view
        // content, not the display time.
        nativeToast.setDuration(Toast.LENGTH_LONG); // 原生没有自定义时长，只有 LONG/SHORT
        nativeToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        nativeToast.show();
    }
    
    /**
     * 通过反射设置自定义 View
     */
    public static void showWithReflection(Context context, Integer imageResId, Integer msgResId, int duration) {
        try {
            // 创建自定义 View
            View toastView = new RightsToastView(context);
            
            // 设置内容
            RightsToastView toast = (RightsToastView) toastView;
            toast.setContent(imageResId, msgResId, duration);
            
            // 使用 Toast.makeText 创建
            Toast nativeToast = Toast.makeText(context, "", Toast.LENGTH_LONG);

            try {
                // 通过反射设置自定义 View
                Field mNextView = nativeToast.getClass().getDeclaredField("mNextView");
                mNextView.setAccessible(true);
                mNextView.set(nativeToast, toastView);
            } catch (Exception e) {
                Log.e("LevelUpToastNative", "Failed to set custom view via reflection", e);
                return; // 如果反射失败，不显示 Toast
            }
            
            // The y offset is 0, so unlike RightsToast no status bar height is added.
            nativeToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            nativeToast.show();
        } catch (Exception e) {
            Log.e("LevelUpToastNative", "Failed to show toast", e);
        }
    }
}
