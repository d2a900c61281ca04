package ai.enjoy.places;

import static ai.enjoy.AppLauncher.find;
import ai.enjoy.AppLauncher;
import ai.enjoy.business.home.homepage.widgets.PlaceItemCardView;
import ai.enjoy.business.home.homepage.widgets.TopHeroCardView;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.stubs.backend.BackendStub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.idlefish.flutterboost.FlutterBoost;



import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** Starts the app as a new user would (the launcher, then the guest login) for the places tests. */
final class PlacesTestSupport {

    private PlacesTestSupport() {
    }

    /** The launcher activity, once the guest login it starts has succeeded. */
    static Activity launchAndLogIn() {
        return AppLauncher.startAndLogIn();
    }

    /** The homepage, as a guest who finished onboarding opens the app again. */
    static Activity homepage() {
        Activity splash = launchAndLogIn();
        AppLauncher.awaitNextStarted(splash, 20_000);
        BackendStub.start().users.get(userId()).addProperty("tutorialCompleted", true);
        return next(AppLauncher.start(splash.getIntent()));
    }

    /** Taps the homepage's card (a place or a featured one) of the named place and returns the page it opens. */
    static Activity tapPlace(Activity home, String name) {
        if (!AppLauncher.idleUntil(() -> card(home, name) != null, 20_000)) {
            throw new AssertionError("the homepage shows no " + name);
        }
        card(home, name).performClick();
        return next(home);
    }

    private static View card(Activity home, String name) {
        for (TextView tv : find(home.getWindow().getDecorView(), TextView.class)) {
            if (tv.isShown() && name.contentEquals(tv.getText())) {
                for (View v = tv; v.getParent() instanceof View; v = (View) v.getParent()) {
                    if (v instanceof PlaceItemCardView || v instanceof TopHeroCardView) {
                        return v;
                    }
                }
            }
        }
        return null;
    }

    /** A call from a Flutter page on the channel, as Dart sends it; the reply is dropped. */
    static void fromDart(String channel, String method, Object arguments) {
        FlutterBoost.instance().getEngine().getDartExecutor().getBinaryMessenger().callFromDart(channel,
                new MethodCall(method, arguments), new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                    }

                    @Override
                    public void error(String code, String message, Object details) {
                    }

                    @Override
                    public void notImplemented() {
                    }
                });
    }

    /** A RELATION_STEP_UPGRADE push with the given params, as the server sends it to this user. */
    static void notifyStageUp(JsonObject params) {
        JsonObject push = new JsonObject();
        push.addProperty("notificationType", "RELATION_STEP_UPGRADE");
        push.addProperty("channel", "CONVERSATION");
        push.add("params", params);
        BackendStub.start().notifyUser(userId(), push);
    }

    static long userId() {
        return LoginManager.getInstance().getUserId();
    }

    /** The activity the given one starts next, started. */
    static Activity next(Activity from) {
        Intent intent = AppLauncher.awaitNextStarted(from, 20_000);
        if (intent == null) {
            throw new AssertionError("no activity was started from " + from);
        }
        return AppLauncher.start(intent);
    }


    static boolean showsText(Activity activity, String text) {
        return AppLauncher.shownText(activity.getWindow().getDecorView(), text) != null;
    }
}
