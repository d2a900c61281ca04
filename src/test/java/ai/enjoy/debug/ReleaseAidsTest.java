/*
 * Launches MainActivity1 under Robolectric and checks the window's decor view. The view tagged as
 * the global watermark must be there, the view tagged as the environment banner must not, and the
 * sensor service must hold no listener.
 */
package ai.enjoy.debug;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ai.enjoy.MainActivity1;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** In this release build every page gets the watermark; the environment banner and shake-to-dev-tools stay off. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseAidsTest {

    @Test
    public void watermarkShowsBannerAndShakeStayOff() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added first, so an empty listener list shows that no shake listener
        // was attached, not merely that there was no sensor to listen to.
        shadowOf(sensors).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Activity activity = Robolectric.buildActivity(MainActivity1.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        assertNotNull(decor.findViewWithTag("enjoy:global_watermark"));
        assertNull(decor.findViewWithTag("enjoy:env_banner"));
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
