package ai.enjoy;

import ai.enjoy.stubs.play.PlayBillingService;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.ProxyBillingActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;

import static org.robolectric.Shadows.shadowOf;

/**
 * Makes the Play billing stand-in (stubs: PlayBillingService) the Play Store service this host
 * has, as a device with the Play Store has it: the billing intent resolves to it, and binding to
 * it hands over its binder. Robolectric only records a started activity, so the host runs the
 * billing library's ProxyBillingActivity when the library starts it, runs the purchase screen it
 * opens for a result, and hands that result back to it, as a device does.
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
        ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                if (intent.getComponent() != null
                        && ProxyBillingActivity.class.getName().equals(intent.getComponent().getClassName())) {
                    new Handler(Looper.getMainLooper()).post(() -> runBuyFlow(app, intent));
                }
                return null;
            }
        });
    }

    /** Runs the buy flow the library started (from its own thread), as the device would. */
    private static void runBuyFlow(Application app, Intent start) {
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
        proxy.pause().stop().destroy();
    }

    private static Intent takeLastStart(ShadowActivity shadow) {
        shadow.getNextStartedActivityForResult();
        return shadow.getNextStartedActivity();
    }
}
