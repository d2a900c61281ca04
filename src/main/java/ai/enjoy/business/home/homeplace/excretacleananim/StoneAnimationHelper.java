/*
 * Starts the one-shot ore reward animation by turning its input into a screen rectangle and
 * handing that rectangle to a new StoneAnimationView, which adds itself over the activity's
 * window. Callers can pass the rectangle directly, pass a view inside a ScalableContentView whose
 * transformed screen bounds are looked up, or pass a clean-result response whose gain is read out
 * first. Every entry point logs and returns without showing anything when its required inputs are
 * missing or the bounds lookup fails, so no completion listener fires in those cases. Each
 * successful call creates its own overlay, so overlapping calls stack independent animations.
 */
package ai.enjoy.business.home.homeplace.excretacleananim;

import ai.enjoy.net.api.cultivation.PetExcretaCleanResultVO;
import ai.enjoy.net.api.cultivation.PetExcretaEnum;
import ai.enjoy.widgets.ScalableContentView;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import com.elvishew.xlog.XLog;

/**
 * StoneAnimationHelper - 石头动画辅助类
 * 提供静态方法方便调用排泄物清理动画
 */
public class StoneAnimationHelper {

    private static final String TAG = "StoneAnimationHelper";

    /**
     * 简化版本动画 - 指定所有参数
     *
     * @param activity 当前 Activity
     * @param excretaType 排泄物类型
     * @param excretaImgResId 排泄物图片资源ID
     * @param gainOre 获得的石头数量
     * @param startRect 起始位置矩形
     * @param currentOre 当前石头数量
     */
    public static void startAnimationFromRect(Activity activity,
                                               Rect startRect,
                                               PetExcretaEnum excretaType,
                                               int excretaImgResId,
                                               int gainOre,
                                               int currentOre) {

        // Only the activity and the rectangle are checked here; the type and the image resource id
        // go to the view as given.
        if (activity == null || startRect == null) {
            XLog.tag(TAG).w("startAnimationFromRect: invalid parameters");
            return;
        }

        XLog.tag(TAG).d("startAnimationFromRect: type=%s, gainOre=%d, currentOre=%d, rect=%s",
                excretaType, gainOre, currentOre, startRect);

        // 创建并显示动画View
        StoneAnimationView animationView = new StoneAnimationView(
                activity, excretaType, excretaImgResId, gainOre, startRect, currentOre
        );

        // show() attaches the overlay, starts the first stage and schedules the overlay's own
        // removal, so the caller keeps no reference.
        animationView.show(activity);
    }


    /**
     * 使用API响应数据启动动画
     */
    public static void startAnimationWithResponse(Activity activity,
                                                     ScalableContentView scalableContentView,
                                                     View excretaView,
                                                     PetExcretaEnum excretaType,
                                                     int excretaImgResId,
                                                     PetExcretaCleanResultVO response,
                                                     int currentOre) {
        // A null response ends the call before any view lookup; the activity and views are checked
        // only later, inside startAnimation.
        if (response == null) {
            XLog.tag(TAG).w("startAnimationWithResponse: response is null");
            return;
        }

        // A null gain counts as zero, so the overlay still plays but the counter animates from
        // currentOre to currentOre and stays unchanged.
        int gainOre = response.getGainOre() != null ? response.getGainOre() : 0;

        // Delegates to the overload without a listener, so callers of this path get no completion
        // callback.
        startAnimation(activity, scalableContentView, excretaView, excretaType,
                excretaImgResId, gainOre, currentOre);
    }
/**
     * 简化版本动画 - 只需要传 view
     *
     * @param activity 当前 Activity
     * @param scalableContentView 可缩放的容器
     * @param excretaView 排泄物视图
     * @param excretaType 排泄物类型
     * @param excretaImgResId 排泄物图片资源ID
     * @param gainOre 获得的石头数量
     * @param currentOre 当前石头数量
     */
    public static void startAnimation(Activity activity,
                                     ScalableContentView scalableContentView,
                                     View excretaView,
                                     PetExcretaEnum excretaType,
                                     int excretaImgResId,
                                     int gainOre,
                                     int currentOre) {

        if (activity == null || scalableContentView == null || excretaView == null) {
            XLog.tag(TAG).w("startAnimation: invalid parameters");
            return;
        }

        // 获取 view 变换后在屏幕中的位置
        Rect startRect = new Rect();
        // The container reports the child's bounds after its own scale and translation, which is
        // what the overlay needs because it is drawn unscaled over the whole window; false means
        // no usable rectangle was filled in.
        boolean success = scalableContentView.getChildTransformedScreenRect(excretaView,startRect);

        // No fallback rectangle is tried: a failed lookup means no animation at all.
        if (!success) {
            XLog.tag(TAG).w("startAnimation: failed to get child transformed rect");
            return;
        }

        XLog.tag(TAG).d("startAnimation: type=%s, gainOre=%d, currentOre=%d, rect=%s",
                excretaType, gainOre, currentOre, startRect);

        // 创建并显示动画View
        StoneAnimationView animationView = new StoneAnimationView(
                activity, excretaType, excretaImgResId, gainOre, startRect, currentOre
        );

        animationView.show(activity);
    }

    /**
     * 简化版本动画 - 只需要传 View 和 activity（需要计算 view 位置）
     *
     * @param activity 当前 Activity
     * @param scalableContentView 可缩放的容器
     * @param excretaView 排泄物视图
     * @param excretaType 排泄物类型
     * @param excretaImgResId 排泄物图片资源ID
     * @param gainOre 获得的石头数量
     * @param currentOre 当前石头数量
     * @param listener 动画完成监听器
     */
    public static void startAnimation(Activity activity,
                                     ScalableContentView scalableContentView,
                                     View excretaView,
                                     PetExcretaEnum excretaType,
                                     int excretaImgResId,
                                     int gainOre,
                                     int currentOre,
                                      StoneAnimationView.OnAnimationCompleteListener listener
    ) {

        if (activity == null || scalableContentView == null || excretaView == null) {
            XLog.tag(TAG).w("startAnimation: invalid parameters");
            return;
        }

        // 获取 view 变换后在屏幕中的位置
        Rect startRect = new Rect();
        // Same lookup as the overload without a listener; the two paths differ only in attaching
        // the listener.
        boolean ret = scalableContentView.getChildTransformedScreenRect(excretaView, startRect);

        if (!ret){
            XLog.tag(TAG).w("startAnimation: failed to get child transformed rect");
            return;
        }
        XLog.tag(TAG).d("startAnimation: type=%s, gainOre=%d, currentOre=%d, rect=%s",
                excretaType, gainOre, currentOre, startRect);

        StoneAnimationView animationView = new StoneAnimationView(
                activity, excretaType, excretaImgResId, gainOre, startRect, currentOre
        );

        // The listener is optional; without one the overlay still removes itself, and only the
        // callback is skipped.
        if (listener != null) {
            animationView.setOnAnimationCompleteListener(listener);
        }
        // The listener is called by the timed dismissal, so it fires even if an animation stage
        // was skipped.
        animationView.show(activity);
    }


}
