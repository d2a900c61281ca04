package ai.enjoy.homeplace;

import static ai.enjoy.AppLauncher.find;
import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.enjoy.AppLauncher;
import ai.enjoy.R;
import ai.enjoy.business.home.homeplace.widgets.petcell.PetCellView;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.cultivation.PetApiService;
import ai.enjoy.net.api.cultivation.PetBuyReqVO;
import ai.enjoy.net.api.location.HouseDetailVO2;
import ai.enjoy.stubs.backend.PetApiStub;
import ai.enjoy.widgets.FloatingInputSheet;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Steps the home place's job tests share: the app's start as a new user, their home, its pets. */
final class HomeSteps {

    Activity splash;
    HouseDetailVO2 home;

    void startAsNewUser() throws Exception {
        splash = AppLauncher.startAsNewGuest();
        home = AppLauncher.myHome();
    }

    long room(int index) {
        return home.getRooms().get(index).getRoomId();
    }

    long buyPet(long roomId) throws Exception {
        PetBuyReqVO buy = new PetBuyReqVO();
        buy.setItemsGoodsId(601L);
        buy.setHouseId(home.getHouseId());
        buy.setRoomId(roomId);
        return RetrofitAPIManager.getInstance().provideClientApi(PetApiService.class).buyPet(buy).execute()
                .body().getData().getPetId();
    }

    static JsonObject pet(long petId) {
        return PetApiStub.pets(LoginManager.getInstance().getUserId()).get(petId);
    }

    /** As the app opens it, from the activity on top; the page shown once its rooms are in. */
    Activity openHome(Long roomId) {
        Activity place = AppLauncher.openHomePlace(ActivityLifecycleManager.getInstance().getCurrentActivity(), home.getHouseId(), roomId);
        ViewGroup tabs = place.findViewById(R.id.room_tab_bar);
        assertTrue(idleUntil(() -> tabs.getChildCount() > 0, 20_000));
        return place;
    }


    static PetCellView petCell(Activity place, long petId) {
        for (PetCellView cell : find(place.getWindow().getDecorView(), PetCellView.class)) {
            if (cell.getData() != null && cell.getData().getPetId() == petId) {
                return cell;
            }
        }
        return null;
    }

    /** Taps the pet in the room; its panel opens. */
    static void tapPet(Activity place, long petId) {
        assertTrue(idleUntil(() -> petCell(place, petId) != null, 20_000));
        // the cell drops a tap within its throttle time (real time), as a busy machine may give: tap again
        for (int tap = 0; tap < 5 && (tap == 0 || !panelShown(place)); tap++) {
            for (ImageView image : find(petCell(place, petId), ImageView.class)) {
                if (image.hasOnClickListeners()) {
                    image.performClick();
                    break;
                }
            }
            idleUntil(() -> panelShown(place), 3_000);
        }
        assertTrue(panelShown(place));
    }

    private static boolean panelShown(Activity place) {
        View feed = place.findViewById(R.id.feed_btn);
        return feed != null && feed.isShown();
    }

    /** Names the new pet on the card the page shows for it: its button opens the name field, then sends the name. */
    static void nameNewPet(Activity page, String name) {
        View naming = page.findViewById(R.id.pet_new_name_area);
        assertTrue(idleUntil(naming::isShown, 10_000));
        naming.findViewById(R.id.action_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) naming.findViewById(R.id.name_edit_text)).setText(name);
        naming.findViewById(R.id.action_button).performClick();
    }

    /** Types the text into the floating input sheet the place opened and sends it with the keyboard's done key. */
    static void typeInInputSheet(Activity place, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : ((FragmentActivity) place).getSupportFragmentManager().getFragments()) {
            if (f instanceof FloatingInputSheet) {
                EditText input = find(f.getView(), EditText.class).get(0);
                input.setText(text);
                input.onEditorAction(EditorInfo.IME_ACTION_DONE);
            }
        }
    }

    /** The root views of every window on screen: pages, dialogs, popups. */
    @SuppressWarnings("unchecked")
    static List<View> windows() {
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                HomeSteps.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        return new ArrayList<>((List<View>) ReflectionHelpers.getField(global, "mViews"));
    }

    /** The shown text view reading that text, in any window; null if none. */
    static TextView text(String text) {
        for (View root : windows()) {
            TextView t = AppLauncher.shownText(root, text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    static boolean shows(String text) {
        return text(text) != null;
    }

    /** The view with that id in the dialog shown last. */
    static View inDialog(int id) {
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null, 10_000));
        View v = ShadowDialog.getLatestDialog().findViewById(id);
        assertNotNull(v);
        return v;
    }
}
