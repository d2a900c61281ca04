package ai.enjoy.business.chat.tempexit;

import ai.enjoy.pages.BarPlaceActivity;
import ai.enjoy.pages.HomePlaceActivity;
import ai.enjoy.pages.HomepageActivity;
import ai.enjoy.pages.VenuesActivity;

import android.app.Activity;

import java.util.Arrays;
import java.util.HashSet;

public final class TempExitPageVisibleResolver {

    /**
     * Matching uses exact canonical class names, so subclasses of these pages are not included.
     */
    private static final HashSet<String> WHITE_LIST = new HashSet<>(Arrays.asList(
            HomepageActivity.class.getCanonicalName(),
            HomePlaceActivity.class.getCanonicalName(),
            BarPlaceActivity.class.getCanonicalName(),
            VenuesActivity.class.getCanonicalName()
    ));

    private TempExitPageVisibleResolver() {
    }

    /**
     * A null activity cannot show the ball.
     */
    public static boolean canShow(Activity activity) {
        if (activity == null) {
            return false;
        }
        return WHITE_LIST.contains(activity.getClass().getCanonicalName());
    }
}
