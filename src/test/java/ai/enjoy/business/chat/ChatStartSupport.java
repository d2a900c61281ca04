package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.find;
import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertTrue;

import ai.enjoy.AppLauncher;
import ai.enjoy.R;
import ai.enjoy.business.home.homeplace.widgets.petcell.PetCellView;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.cultivation.BabyBringHomeReqVO;
import ai.enjoy.net.api.cultivation.PetApiService;
import ai.enjoy.net.api.location.HouseApiService;
import ai.enjoy.net.api.location.HouseDetailVO2;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.stubs.backend.BackendStub;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The chat job tests' common steps: the app's start as a new user, another user, the views shown. */
final class ChatStartSupport {

    private ChatStartSupport() {
    }

    /** Starts the app from its launcher as a new user and returns the screen it reaches after the splash. */
    static Activity startAsNewUser() {
        return AppLauncher.startApp();
    }

    /** From the screen the app's start reached, a baby brought home, tapped in the home place: its chat opens; returns the place. */
    static Activity openBabyChatAtHome(Activity screen) throws Exception {
        HouseDetailVO2 home = AppLauncher.myHome();
        BabyBringHomeReqVO bring = new BabyBringHomeReqVO();
        bring.setCompanionUserId(900_101L);
        bring.setHouseId(home.getHouseId());
        RetrofitAPIManager.getInstance().provideClientApi(PetApiService.class).bringHome(bring).execute();

        Activity place = AppLauncher.openHomePlace(screen, home.getHouseId(), 0L);
        assertTrue(idleUntil(() -> first(place, PetCellView.class) != null, 20_000));
        for (ImageView image : find(first(place, PetCellView.class), ImageView.class)) {
            if (image.hasOnClickListeners()) {
                image.performClick();
                break;
            }
        }
        View area = place.findViewById(R.id.baby_chat_area);
        assertTrue(idleUntil(() -> area.isShown() && text(area, "Baby Max") != null, 20_000));
        return place;
    }

    /** From the screen the app's start reached, the home place, where a tap on a companion opens the private chat; returns the place. */
    static Activity openPrivateChatAtHome(Activity screen) throws Exception {
        Activity place = AppLauncher.openHomePlace(screen, AppLauncher.myHome().getHouseId(), 0L);
        assertTrue(idleUntil(() -> first(place, MapCellView.class) != null, 20_000));
        // the companion's picture, the cell's first child, takes the tap
        tap(((ViewGroup) first(place, MapCellView.class)).getChildAt(0));
        assertTrue(idleUntil(() -> PlaceChatHelper.getCurrentPlaceChatHelper() != null
                && PlaceChatHelper.getCurrentPlaceChatHelper().isInPrivateChat(), 20_000));
        return place;
    }

    /** Another user of the backend, named, with a token: their requests go through api(). */
    static JsonObject otherUser(String givenName) {
        BackendStub backend = BackendStub.start();
        JsonObject user = backend.newUser("ANONYMITY");
        user.addProperty("givenName", givenName);
        return backend.issueToken(user);
    }

    /** The other user invites the app's user to their home's first room, as their app does; returns the answer. */
    static ai.enjoy.net.api.user.InviteUserSocialVO inviteToTheirHome(JsonObject inviter) throws Exception {
        HouseDetailVO2 home = api(HouseApiService.class, inviter).listMyHome().execute().body().getData().get(0);
        ai.enjoy.net.api.user.InviteUserSocialReqVO invite = new ai.enjoy.net.api.user.InviteUserSocialReqVO();
        invite.setReceiveUserId(ai.enjoy.business.login.LoginManager.getInstance().getUserId());
        invite.setLocationId(home.getLocationId());
        invite.setInviterUserLocationId(home.getHouseId());
        invite.setInviterRoomId(home.getRooms().get(0).getRoomId());
        return api(ai.enjoy.net.api.cultivation.UserSocialApiService.class, inviter).inviteUserSocial(invite).execute().body().getData();
    }

    /** One of the app's ApiServices as the given user calls it. */
    static <S> S api(Class<S> service, JsonObject user) {
        String token = user.get("tokenValue").getAsString();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain ->
                chain.proceed(chain.request().newBuilder().header("enjoy-token", token).build())).build();
        return new Retrofit.Builder().baseUrl("https://api.release-server.example/").client(client)
                .callbackExecutor(Executors.newSingleThreadExecutor())
                .addConverterFactory(GsonConverterFactory.create()).build().create(service);
    }

    static Activity current() {
        return ActivityLifecycleManager.getInstance().getCurrentActivity();
    }


    static <T extends View> T first(Activity activity, Class<T> type) {
        return AppLauncher.first(activity.getWindow().getDecorView(), type);
    }

    /** The first shown text view under root whose text contains the given part. */
    static TextView text(View root, String part) {
        return AppLauncher.shownText(root, part);
    }

    /** A finger's tap in the middle of the view, for views that read touches rather than clicks. */
    static void tap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The first view under root, in layout order, that reacts to taps. */
    static View firstTappable(View root) {
        for (View view : find(root, View.class)) {
            if (view != root && view.hasOnClickListeners() && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /**
     * Starts the app from its launcher as a user past their first steps (tutorial done, an avatar,
     * engaged: the chat's dashboard shows); returns their id.
     */
    static long startAsEngagedUser() {
        long me = ai.enjoy.business.OutsideServices.guestLogin();
        JsonObject user = BackendStub.start().users.get(me);
        user.addProperty("tutorialCompleted", true);
        user.addProperty("appUsageStage", "ENGAGED");
        user.addProperty("avatar", "avatar/" + me + ".png");
        AppLauncher.startApp();
        return me;
    }
}
