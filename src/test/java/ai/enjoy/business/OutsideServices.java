package ai.enjoy.business;

import ai.enjoy.AppLauncher;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.pages.route.RouteResolver;
import ai.enjoy.net.api.login.UserInfoOfLoginVO;
import ai.enjoy.stubs.backend.BackendStub;


import com.idlefish.flutterboost.FlutterBoost;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertTrue;

/** What the outside-services tests share: the backend, the guest login of the start, and Dart's channel calls. */
public final class OutsideServices {
    static final long TIMEOUT_MS = 20_000;

    private OutsideServices() {
    }

    /** A channel reply, as Dart would receive it. */
    public static final class Reply implements MethodChannel.Result {
        public volatile boolean done;
        public volatile Object value;
        public volatile String errorCode;

        @Override
        public void success(Object result) {
            value = result;
            done = true;
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
            done = true;
        }

        @Override
        public void notImplemented() {
            errorCode = "notImplemented";
            done = true;
        }
    }

    public static BinaryMessenger messenger() {
        return FlutterBoost.instance().getEngine().getDartExecutor().getBinaryMessenger();
    }

    /** Sends the call Dart would send on the channel and waits for its reply. */
    public static Reply call(String channel, String method, Map<String, Object> args) {
        Reply reply = new Reply();
        messenger().callFromDart(channel, new MethodCall(method, args), reply);
        assertTrue(method + " answered", AppLauncher.idleUntil(() -> reply.done, TIMEOUT_MS));
        return reply;
    }

    /** The last message of the type that the app sent to Flutter's message dispatcher, or null. */
    public static Map<String, Object> lastFlutterMessage(String type) {
        Map<String, Object> last = null;
        for (MethodCall call : messenger().sentToDart("ai.enjoy/message_dispatcher")) {
            Map<String, Object> message = call.arguments();
            if (type.equals(message.get("type"))) {
                last = message;
            }
        }
        return last;
    }

    /**
     * The app started as a returning user who finished the tutorial: the guest login, then the
     * launcher's splash until it opens the homepage. Deep links route only from then on.
     */
    public static long startedApp() {
        ai.enjoy.ReturningUser.startApp();
        assertTrue("ready for deep links", RouteResolver.isReadyForRouting());
        while (org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the start opened is behind us
        }
        return LoginManager.getInstance().getUserId();
    }

    /** The start's guest login (SplashActivity runs LoginManager.init(true)); returns the user id. */
    public static long guestLogin() {
        BackendStub.start();
        UserInfoOfLoginVO[] in = new UserInfoOfLoginVO[1];
        LoginManager.getInstance().init(true, new LoginManager.LoginCallback() {
            @Override
            public void onLoginSuccess(UserInfoOfLoginVO loginInfo) {
                in[0] = loginInfo;
            }

            @Override
            public void onLoginFailed(int errorCode, String errorMessage) {
            }
        });
        assertTrue("guest login", AppLauncher.idleUntil(() -> in[0] != null, TIMEOUT_MS));
        return LoginManager.getInstance().getUserId();
    }
}
