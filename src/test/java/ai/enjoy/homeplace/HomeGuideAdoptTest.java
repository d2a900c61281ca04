/*
 * Checks the starter pet for a user whose guide step is set to ENDING and whose home has no pet.
 * Opening the home shows the selection view, the first pet is picked and confirmed, the naming
 * view takes a name, and PetApiStub must then list exactly one pet, named Rex.
 */
package ai.enjoy.homeplace;

import ai.enjoy.AppLauncher;
import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertTrue;

import ai.enjoy.R;
import ai.enjoy.business.guide.GuideManager;
import ai.enjoy.business.guide.vo.GuideStepEnum;
import ai.enjoy.business.home.homeplace.guideadopt.GuideAdoptNamingView;
import ai.enjoy.business.home.homeplace.guideadopt.GuideAdoptSelectView;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.stubs.backend.PetApiStub;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The starter pet: an owner past the guide whose home has no pet is offered the starter
 * pets on opening it, picks one and names it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeGuideAdoptTest {

    @Test
    public void aHomeWithoutPetsOffersAStarterPetToPickAndName() throws Exception {
        HomeSteps s = new HomeSteps();
        s.startAsNewUser();
        // The guide step is set before openHome, so the page opens with the guide already at its
        // end.
        GuideManager.getInstance().setGuideStep(GuideStepEnum.ENDING);
        Activity place = s.openHome(null);
        View root = place.getWindow().getDecorView();
        // Waits for both the selection view and at least one cell in its grid, so getChildAt(0)
        // below has a child to click.
        assertTrue(idleUntil(() -> !AppLauncher.find(root, GuideAdoptSelectView.class).isEmpty()
                && ((RecyclerView) root.findViewById(R.id.pet_grid_rv)).getChildCount() > 0, 20_000));
        ((RecyclerView) root.findViewById(R.id.pet_grid_rv)).getChildAt(0).performClick();
        // Confirming the pick swaps in the naming view; the next wait needs both that view and a
        // visible done button before any text is typed.
        root.findViewById(R.id.select_btn).performClick();
        assertTrue(idleUntil(() -> !AppLauncher.find(root, GuideAdoptNamingView.class).isEmpty()
                && root.findViewById(R.id.done_btn).isShown(), 10_000));
        ((EditText) root.findViewById(R.id.name_input_et)).setText("Rex");
        root.findViewById(R.id.done_btn).performClick();
        // The whole list of given names is compared, so one extra pet or a different name makes it
        // fail.
        assertTrue(idleUntil(() -> {
            List<String> names = PetApiStub.pets(LoginManager.getInstance().getUserId()).values().stream()
                    .map(p -> p.get("givenName").getAsString()).toList();
            return names.equals(List.of("Rex"));
        }, 10_000));
    }
}
