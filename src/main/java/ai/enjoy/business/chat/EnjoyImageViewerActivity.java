/*
 * Shows the library image viewer full screen, in the app's chosen language and at a fixed text
 * size. onCreate makes the system bars transparent and hides them, then lets ActivityRestorer
 * check the activity. Whenever the window regains focus, the bars are hidden again.
 * attachBaseContext and onConfigurationChanged both pin fontScale to 1.0, so the viewer's text
 * ignores the system font size setting.
 */
package ai.enjoy.business.chat;

import ai.enjoy.base.ActivityRestorer;
import ai.enjoy.mgr.LanguageManager;
import ai.enjoy.utils.ImmersiveUtil;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.king.image.imageviewer.ImageViewerActivity;

public class EnjoyImageViewerActivity extends ImageViewerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersiveUtil.applyTransparentSystemBars(this);

        ImmersiveUtil.hideSystemBars(this);

        ActivityRestorer.checkRestore(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 当窗口重新获得焦点时，重新隐藏状态栏和导航栏
        if (hasFocus) {
            ImmersiveUtil.hideSystemBars(this);
        }
    }

    @Override
    protected void attachBaseContext(Context baseContext){
        Context localeContext = LanguageManager.attachBaseContext(baseContext);

        // Edits a copy of the locale context's configuration, so the fontScale of 1.0 reaches only
        // the context this activity is given.
        Configuration configuration = new Configuration(localeContext.getResources().getConfiguration());
        configuration.fontScale = 1.0f;
        super.attachBaseContext(localeContext.createConfigurationContext(configuration));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The scale is overwritten before the superclass sees the change, so a font size change
        // while the viewer is open still leaves text at 1.0.
        newConfig.fontScale = 1.0f;
        super.onConfigurationChanged(newConfig);
    }
}
