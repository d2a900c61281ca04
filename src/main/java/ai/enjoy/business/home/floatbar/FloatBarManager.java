/*
 * Shows one FloatBarView as a separate overlay window through WindowManager, independent of any
 * Activity's layout. init stores the Application and window service and registers lifecycle
 * callbacks. enable sets a flag and adds the window, and every Activity resume re-adds it while
 * enabled but not showing. disable clears the flag and removes it. isShowing tracks whether the
 * window is added; show and hide only animate the view. destroy unregisters, removes and clears
 * everything, after which init works again.
 */
package ai.enjoy.business.home.floatbar;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class FloatBarManager {

    private static FloatBarManager sInstance;
    private static final Object LOCK = new Object();

    private WindowManager windowManager;
    private FloatBarView floatBarView;
    private WindowManager.LayoutParams layoutParams;
    private Application application;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    private boolean isShowing = false;
    private boolean isEnabled = false;

    private FloatBarManager() {
    }

    public static FloatBarManager getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new FloatBarManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Initialize the manager; repeated calls are ignored.
     *
     * @param application Application instance
     */
    public void init(Application application) {
        // A non-null application marks the manager as initialized. destroy clears it, which
        // re-enables init.
        if (this.application != null) {
            return;
        }

        this.application = application;
        this.windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);

        setupLifecycleCallbacks();
    }

    private void setupLifecycleCallbacks() {
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Runs on every Activity resume, so an enabled bar that was never added, or failed
                // to add, is retried.
                if (isEnabled && !isShowing) {
                    showInternal();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };

        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Enable floatbar globally; it is shown again whenever an Activity resumes
     */
    public void enable() {
        if (application == null) {
            // enable must follow init, because the window service and Application context come
            // from it.
            throw new IllegalStateException("FloatBarManager not initialized. Call init() first.");
        }

        isEnabled = true;
        showInternal();
    }

    /**
     * Disable floatbar globally
     */
    public void disable() {
        isEnabled = false;
        hideInternal();
    }


    /**
     * Internal show implementation
     */
    private void showInternal() {
        // windowManager is null before init and after destroy, so showing then does nothing.
        if (isShowing || windowManager == null) {
            return;
        }

        try {
            // Create FloatBarView if not exists
            if (floatBarView == null) {
                // Built once with the Application context and kept across show and hide cycles
                // until destroy.
                floatBarView = new FloatBarView(application);
            }

            // Setup layout params
            if (layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams();
                // An application overlay window needs the system overlay permission. Without it
                // addView throws, and the catch below leaves isShowing false.
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                // Not focusable, so key input stays with the Activity. Not touch-modal, so touches
                // outside the bar reach the windows behind it.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                layoutParams.format = PixelFormat.TRANSLUCENT;
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                // A 16dp offset from the top. At density 2.0 that is 32px.
                layoutParams.y = dpToPx(16);
            }

            windowManager.addView(floatBarView, layoutParams);
            isShowing = true;

        } catch (Exception e) {
            e.printStackTrace();
            // Leaves isShowing false, so the next resume or show call tries to add the window
            // again.
            isShowing = false;
        }
    }

    /**
     * Internal hide implementation
     */
    private void hideInternal() {
        if (!isShowing || windowManager == null || floatBarView == null) {
            return;
        }

        try {
            windowManager.removeView(floatBarView);
            // If removeView throws, isShowing stays true and a later show will not add the window
            // again.
            isShowing = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show float bar
     *
     * @param animate Whether to show animation
     */
    public void show(boolean animate) {
        if (!isShowing) {
            // Adds the window first if needed, then lets the view run its own show animation.
            showInternal();
        }
        if (floatBarView != null) {
            floatBarView.show(animate);
        }
    }

    /**
     * Hide float bar
     *
     * @param animate Whether to show animation
     */
    public void hide(boolean animate) {
        if (floatBarView != null) {
            // Only the view is hidden; the overlay window stays added. That is why isShowing()
            // also checks the view's visibility.
            floatBarView.hide(animate);
        }
    }

    /**
     * Refresh float bar data
     */
    public void refresh() {
        if (floatBarView != null) {
            floatBarView.refresh();
        }
    }

    /**
     * Get the float bar view instance
     */
    public FloatBarView getFloatBarView() {
        return floatBarView;
    }

    /**
     * Get presenter
     */
    public FloatBarContract.Presenter getPresenter() {
        return floatBarView != null ? floatBarView.getPresenter() : null;
    }

    /**
     * Check if floatbar is showing
     */
    public boolean isShowing() {
        // True only when the window is added and the view itself is visible. After hide(), this
        // returns false while the window is still attached.
        return isShowing && floatBarView != null && floatBarView.getVisibility() == View.VISIBLE;
    }

    /**
     * Check if floatbar is enabled
     */
    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Update layout parameters
     */
    public void updatePosition(int x, int y) {
        if (!isShowing || layoutParams == null || windowManager == null || floatBarView == null) {
            return;
        }

        // Pixel offsets applied under the TOP|CENTER_HORIZONTAL gravity. They replace the initial
        // dpToPx(16) y offset.
        layoutParams.x = x;
        layoutParams.y = y;
        windowManager.updateViewLayout(floatBarView, layoutParams);
    }

    /**
     * Destroy and cleanup
     */
    public void destroy() {
        // Unregisters first, so no resume can re-add the window during or after teardown.
        if (application != null && lifecycleCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        hideInternal();

        if (floatBarView != null) {
            floatBarView.destroy();
            floatBarView = null;
        }

        layoutParams = null;
        application = null;
        windowManager = null;
        isEnabled = false;
    }

    private int dpToPx(int dp) {
        if (application == null) {
            // Before init there are no display metrics, so the dp value is returned unconverted.
            return dp;
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, application.getResources().getDisplayMetrics());
    }

}
