package ai.enjoy;

import ai.enjoy.stubs.play.PlayBillingService;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * Makes the Play billing stand-in (stubs: PlayBillingService) the Play Store service this host
 * has, as a device with the Play Store has it: the billing intent resolves to it, and binding to
 * it hands over its binder.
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
                new Intent(bind).setComponent(service), service, PlayBillingService.get());
    }
}
