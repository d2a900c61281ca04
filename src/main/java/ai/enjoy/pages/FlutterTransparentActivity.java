package ai.enjoy.pages;

import ai.enjoy.utils.ImmersiveUtil;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;

import com.idlefish.flutterboost.containers.FlutterBoostActivity;

/**
 * Flutter Boost container page whose window is see-through and edge to edge, so whatever lies
 * beneath stays visible.
 */
public class FlutterTransparentActivity extends FlutterBoostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so these window settings are written after the base
        // container's own setup.
        setupTransparentWindow();
    }

    private void setupTransparentWindow() {
        // Translucent status has to be cleared and system bar backgrounds enabled before
        // setStatusBarColor takes effect on the status bar.
        Window window = getWindow();
        
        // Set display cutout mode to support notch devices
        ImmersiveUtil.applyLayoutInDisplayCutoutShortEdges(window);
        
        // Set window background to transparent
        window.setBackgroundDrawableResource(android.R.color.transparent);
        
        // Clear translucent status flag
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        
        // Add flag to draw system bar backgrounds
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        
        // Set status bar color to transparent
        window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        
        // Allow content to extend to status bar area
        WindowCompat.setDecorFitsSystemWindows(window, false);
        
        // Remove window animation
        window.setWindowAnimations(0);
        
        // Remove dimming behind the window
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
