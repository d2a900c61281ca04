/*
 * Handles incoming links by resolving the intent's data URI through RouteResolver and always
 * finishing itself afterwards. It uses RouteResolver's fallback when there is no intent, when
 * routing is not ready yet, or when handleSchemeUri returns false. The splash screen stays on
 * screen until the activity finishes.
 */
package ai.enjoy.pages.route;

import ai.enjoy.R;
import ai.enjoy.base.BaseActivity;

import android.net.Uri;
import android.os.Bundle;

import androidx.core.splashscreen.SplashScreen;

import com.elvishew.xlog.XLog;

public class SchemeResolveActivity extends BaseActivity {

    private static final String TAG = "SchemeFilterActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // keep the splash screen shown while the link is resolved
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        // The androidx splash screen has to be installed before super.onCreate.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scheme_resolve);
        // The condition never turns false; the splash screen goes away only when the activity
        // finishes.
        splashScreen.setKeepOnScreenCondition(() -> true);

        if (getIntent() == null) {
            XLog.tag(TAG)
                    .e("onCreate: getIntent() == null");

            // getIntent() == null, so just pass null to do the fallback process
            RouteResolver.handleFallback(this, null);
            finish();
            return;
        }

        Uri deepLinkUri = getIntent().getData();

        if (!RouteResolver.isReadyForRouting()) {
            XLog.tag(TAG)
                    .d("onCreate: start not initialized handleFallback");

            // deepLinkUri may be null here if the intent carries no data.
            RouteResolver.handleFallback(this, deepLinkUri);
            XLog.tag(TAG)
                    .d("onCreate: end not initialized handleFallback");
            finish();
            return;
        }

        if (!RouteResolver.handleSchemeUri(this, deepLinkUri)) {
            RouteResolver.handleFallback(this, deepLinkUri);
        }

        // Finishes on both the handled and the fallback path.
        finish();
    }
}
