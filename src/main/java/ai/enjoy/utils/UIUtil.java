/*
 * Android UI helpers that find the Activity behind a Context, check whether it is alive, read
 * display metrics, hide the soft keyboard, apply a weighted font to text and trigger haptic
 * feedback. The Hind and Roboto font families are loaded lazily into static fields that the apply
 * and span methods share. Vibration runs from the public shortcuts through vibrate, which gets a
 * Vibrator suited to the API level and plays the effect that createVibrationEffect maps from the
 * intensity.
 */
package ai.enjoy.utils;

import ai.enjoy.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

public class UIUtil {

    /**
     * Loaded on first use and then reused. If loading returns null, the field stays null and
     * loading is tried again on the next call.
     */
    private static Typeface hindTypefaceFamily;
    private static Typeface robotoTypefaceFamily;

    /**
     * Follows the ContextWrapper base contexts for at most 20 steps, looking for an Activity. It
     * returns null for null input, for a chain that ends in a non-wrapper, and for a wrapper whose
     * base is null or itself.
     */
    public static Activity getActivity(Context context) {

        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return ((Activity) context);
        } else {

            // The 20-step cap bounds the walk if the wrapper chain cycles through several objects.
            // The self and null check below only catches a wrapper that points at itself.
            for (int i = 0; i < 20 && context instanceof ContextWrapper; i++) {

                if (context instanceof Activity) {
                    return (Activity) context;
                } else {

                    Context ctx = ((ContextWrapper) context).getBaseContext();

                    if (ctx == context || ctx == null) {
                        break;
                    }

                    context = ctx;
                }
            }

            // Catches an Activity reached on the last allowed step, when the loop counter runs out
            // before the loop can inspect it.
            if (context instanceof Activity) {
                return ((Activity) context);
            }

            return null;
        }
    }

    public static boolean isActivityActive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static DisplayMetrics getScreenSize(Context context) {
        // Requires a non-null context. The metrics describe the default display of the window
        // manager.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        return displayMetrics;
    }

    public static void dismissKeyboard(View view) {
        Context context = view.getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The view's window token picks which window's input is hidden, and flag 0 requests no
            // special hide behavior.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void applyHindTypefaceWithWeight(Context context, TextView textView, int weight) {
        // The family is loaded once. Weight is applied on each call through
        // Typeface.create(family, weight, false), so the text is never italic.
        if (hindTypefaceFamily == null) hindTypefaceFamily = ResourcesCompat.getFont(context, R.font.hind_family);

        // If the font resource cannot be loaded, the TextView keeps its current typeface.
        if (hindTypefaceFamily == null) return;

        Typeface typeface = Typeface.create(hindTypefaceFamily, weight, false);
        textView.setTypeface(typeface);
    }

    public static void applyRobotoTypefaceWithWeight(Context context, TextView textView, int weight) {
        if (robotoTypefaceFamily == null)
            robotoTypefaceFamily = ResourcesCompat.getFont(context, R.font.roboto_family);

        if (robotoTypefaceFamily == null) return;

        Typeface typeface = Typeface.create(robotoTypefaceFamily, weight, false);
        textView.setTypeface(typeface);
    }

    /**
     * Shares the cached Roboto family with applyRobotoTypefaceWithWeight. Here a null family is
     * passed on, and the span then falls back to the weighted default typeface.
     */
    public static MetricAffectingSpan createRobotoTypefaceSpan(Context context, int weight) {
        if (robotoTypefaceFamily == null)
            robotoTypefaceFamily = ResourcesCompat.getFont(context, R.font.roboto_family);
        return new TypefaceWeightSpan(robotoTypefaceFamily, weight);
    }

    /**
     * Sets the same weighted typeface when text is measured and when it is drawn, so layout widths
     * match the rendered glyphs.
     */
    public static class TypefaceWeightSpan extends MetricAffectingSpan {

        private final Typeface typeface;

        public TypefaceWeightSpan(Typeface typeface, int weight) {

            if (typeface == null) {
                this.typeface = Typeface.create(Typeface.DEFAULT, weight, false);
            } else {
                this.typeface = Typeface.create(typeface, weight, false);
            }
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            textPaint.setTypeface(typeface);
        }

        @Override
        public void updateMeasureState(TextPaint textPaint) {
            textPaint.setTypeface(typeface);
        }
    }

    // ============ 震动功能 ============

    /**
     * 震动强度枚举
     */
    public enum VibrateIntensity {
        LIGHT,   // 轻微
        MEDIUM,  // 中等
        HEAVY,    // 强烈
        LONG_PRESS // 长按
    }

    /**
     * 长按震动
     */
    public static void vibrateLongPress(View view) {
        // 优先使用View的震动反馈
        if (view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)) {
            return;
        }
        vibrateLongPress(view.getContext());
    }

    /**
     * 长按震动
     */
    public static void vibrateLongPress(Context context) {
        vibrate(context, VibrateIntensity.LONG_PRESS);
    }

    /**
     * 轻微震动
     */
    public static void vibrateLight(Context context) {
        vibrate(context, VibrateIntensity.LIGHT);
    }

    /**
     * 中等震动
     */
    public static void vibrateMedium(Context context) {
        vibrate(context, VibrateIntensity.MEDIUM);
    }

    /**
     * 强烈震动
     */
    public static void vibrateHeavy(Context context) {
        vibrate(context, VibrateIntensity.HEAVY);
    }

    /**
     * 兼容不同Android版本的震动方法
     */
    @SuppressLint("MissingPermission")
    public static void vibrate(Context context, VibrateIntensity intensity) {
        Vibrator vibrator = getVibrator(context);
        // Devices without a vibrator get no feedback and no error. Any exception from building or
        // playing the effect, including a permission failure, is swallowed below.
        if (vibrator == null || !vibrator.hasVibrator()) return;

        try {
            VibrationEffect effect = createVibrationEffect(intensity);
            vibrator.vibrate(effect);
        } catch (Exception e) {
            // 静默处理异常，避免崩溃
        }
    }

    /**
     * 获取适配的Vibrator实例
     */
    @SuppressWarnings("deprecation")
    private static Vibrator getVibrator(Context context) {
        // On API 31 and above the default vibrator comes from VibratorManager. Older versions ask
        // for the VIBRATOR_SERVICE directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VibratorManager vibratorManager = (VibratorManager)
                    context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            return vibratorManager != null ? vibratorManager.getDefaultVibrator() : null;
        } else {
            return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    /**
     * 创建震动效果
     */
    private static VibrationEffect createVibrationEffect(VibrateIntensity intensity) {
        // Predefined effects need API 29. Below that, the one-shots use an explicit duration in ms
        // and an amplitude on the 1–255 scale; for example, HEAVY is 50 ms at full amplitude 255.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ 使用预定义效果
            switch (intensity) {
                case LIGHT:
                    return VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK);
                case MEDIUM:
                    return VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK);
                case HEAVY:
                    return VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK);
                case LONG_PRESS:
                default:
                    // LONG_PRESS, and any value not listed, is a 40 ms one-shot at the device's
                    // default amplitude.
                    return VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE);
            }
        } else {
            // 低版本使用自定义参数
            switch (intensity) {
                case LIGHT:
                    return VibrationEffect.createOneShot(10, 64);
                case MEDIUM:
                    return VibrationEffect.createOneShot(30, 128);
                case HEAVY:
                    return VibrationEffect.createOneShot(50, 255);
                case LONG_PRESS:
                default:
                    return VibrationEffect.createOneShot(40, 180);
            }
        }
    }

}
