// Stand-in for FlutterBoost's com.idlefish.flutterboost.FlutterBoost (FlutterBoost and the Flutter
// engine are not served here, and the Dart module is not in this tree). setup() makes the one
// engine, hands it to the app's callback and follows the app's activities; the push/pop methods
// are the requests Dart would send, forwarded to the app's delegate.
package com.idlefish.flutterboost;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterBoost {

    public interface Callback {
        void onStart(FlutterEngine engine);
    }

    private static final FlutterBoost INSTANCE = new FlutterBoost();

    private FlutterBoostDelegate delegate;
    private FlutterEngine engine;
    private Activity topActivity;

    public static FlutterBoost instance() {
        return INSTANCE;
    }

    public void setup(Application application, FlutterBoostDelegate delegate, Callback callback) {
        this.delegate = delegate;
        this.engine = new FlutterEngine();
        this.topActivity = null;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                topActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                topActivity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = activity;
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
                if (topActivity == activity) {
                    topActivity = null;
                }
            }
        });
        if (callback != null) {
            callback.onStart(engine);
        }
    }

    public Activity currentActivity() {
        return topActivity;
    }

    public FlutterEngine getEngine() {
        return engine;
    }

    /** Dart asks the host to open a native page. */
    public void pushNativeRoute(FlutterBoostRouteOptions options) {
        delegate.pushNativeRoute(options);
    }

    /** Dart asks the host to open a Flutter page in a new container. */
    public void pushFlutterRoute(FlutterBoostRouteOptions options) {
        delegate.pushFlutterRoute(options);
    }

    /** Dart asks the host to close the container of options.uniqueId(). */
    public boolean popRoute(FlutterBoostRouteOptions options) {
        return delegate.popRoute(options);
    }
}
