package ai.enjoy;

import ai.enjoy.stubs.play.PlayBillingService;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.ProxyBillingActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ActivityReflector;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Makes the Play billing stand-in (stubs: PlayBillingService) the Play Store service this host
 * has, as a device with the Play Store has it: the billing intent resolves to it, and binding to
 * it hands over its binder. Robolectric only records a started activity, so the host runs the
 * billing library's ProxyBillingActivity when the library starts it, runs the purchase screen it
 * opens for a result, and hands that result back to it, as a device does; meanwhile the app's
 * activity in front is paused, and resumed once Play's screens are gone.
 */
final class PlayStoreOnHost {

    private PlayStoreOnHost() {
    }

    static void install(Application app) {
        Intent bind = new Intent(PlayBillingService.ACTION).setPackage(PlayBillingService.PACKAGE);
        ResolveInfo resolved = new ResolveInfo();
        resolved.serviceInfo = new ServiceInfo();
        resolved.serviceInfo.packageName = PlayBillingService.PACKAGE;
        resolved.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, resolved);
        ComponentName service = new ComponentName(PlayBillingService.PACKAGE, resolved.serviceInfo.name);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(bind).setComponent(service), service, PlayBillingService.get(app));
        Front front = new Front();
        app.registerActivityLifecycleCallbacks(front);
        ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                if (intent.getComponent() != null
                        && ProxyBillingActivity.class.getName().equals(intent.getComponent().getClassName())) {
                    new Handler(Looper.getMainLooper()).post(() -> runBuyFlow(front.resumed, intent));
                }
                return null;
            }
        });
    }

    /** Runs the buy flow the library started (from its own thread), as the device would. */
    private static void runBuyFlow(Activity from, Intent start) {
        if (from != null) {
            ShadowInstrumentation.getInstrumentation().callActivityOnPause(from);
        }
        ActivityController<ProxyBillingActivity> proxy = Robolectric.buildActivity(ProxyBillingActivity.class, start);
        ShadowActivity shadow = shadowOf(proxy.get());
        if (shadow.peekNextStartedActivity() == start) { // run here, so no record is left for others to run
            takeLastStart(shadow);
        }
        proxy.setup();
        ShadowActivity.IntentSenderRequest buy = shadow.getLastIntentSenderRequest();
        ActivityController<PlayBillingService.PurchaseScreen> screen =
                Robolectric.buildActivity(PlayBillingService.PurchaseScreen.class, takeLastStart(shadow)).setup();
        shadow.callOnActivityResult(buy.requestCode, shadowOf(screen.get()).getResultCode(),
                shadowOf(screen.get()).getResultIntent());
        screen.pause().stop().destroy();
        proxy.pause();
        if (from != null) {
            reflector(ActivityReflector.class, from).performResume(false, "Play's screens closed");
        }
        proxy.stop().destroy();
    }

    private static Intent takeLastStart(ShadowActivity shadow) {
        shadow.getNextStartedActivityForResult();
        return shadow.getNextStartedActivity();
    }

    /** The activity resumed (in front), as the device's activity manager knows it. */
    private static final class Front implements Application.ActivityLifecycleCallbacks {
        volatile Activity resumed;

        @Override
        public void onActivityResumed(Activity activity) {
            resumed = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (resumed == activity) {
                resumed = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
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
    }
}
