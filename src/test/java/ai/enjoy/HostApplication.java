package ai.enjoy;

import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

/**
 * The app under Robolectric, started as a device starts its process (robolectric.properties names
 * it): the manifest's content providers (Firebase's start-up provider among them) are created
 * before EnjoyApplication.onCreate, a service unbound isn't reported disconnected, and Retrofit
 * hands its callbacks to the main thread as it does on Android; it tells Android by java.vm.name,
 * which here is the JVM's.
 */
public class HostApplication extends EnjoyApplication {

    @Override
    public void onCreate() {
        initRetrofitAsOnAndroid();
        // As on a device, unbinding a service doesn't report it disconnected (Robolectric's default
        // does): Play's billing library unbinds its last connection before each new attempt, and the
        // app reconnects on every disconnect, so each failed attempt would double the reconnects.
        org.robolectric.Shadows.shadowOf(this).setUnbindServiceCallsOnServiceDisconnected(false);
        PlayStoreOnHost.install(this);
        installProviders();
        joinSignInStandIn();
        super.onCreate();
    }

    private static void initRetrofitAsOnAndroid() {
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, HostApplication.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vmName);
        }
    }

    /**
     * Robolectric's framework credential service answers no request, so it is taken away; the
     * Credential Manager then takes the provider a service's meta-data names, as Play services'
     * provider library joins an app through its manifest: here the sign-in stand-in.
     */
    private void joinSignInStandIn() {
        org.robolectric.shadows.ShadowServiceManager.setServiceAvailability(CREDENTIAL_SERVICE, false);
        ServiceInfo holder = new ServiceInfo();
        holder.packageName = getPackageName();
        holder.name = ai.enjoy.stubs.signin.GoogleSignInStub.class.getName();
        holder.metaData = new Bundle();
        holder.metaData.putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", holder.name);
        org.robolectric.Shadows.shadowOf(getPackageManager()).addOrUpdateService(holder);
    }

    private void installProviders() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
            if (info.providers == null) {
                return;
            }
            for (ProviderInfo provider : info.providers) {
                ContentProvider instance = (ContentProvider) Class.forName(provider.name).getConstructor().newInstance();
                instance.attachInfo(this, provider);
            }
        } catch (Exception e) {
            throw new IllegalStateException("content providers", e);
        }
    }
}
