/*
 * Hands SoundEffectManager an executor that only collects tasks, so the test decides when the pool
 * is built. The private soundPool field is read by reflection to reach its Robolectric shadow. The
 * test then fires load notifications by hand, one success and one failure, and checks which
 * resources the pool played.
 */
package ai.enjoy.mgr.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.enjoy.R;

import android.app.Application;
import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The sound effects: a play asked for before the pool exists, or before its sound is loaded, still sounds once it is. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SoundEffectManagerTest {

    @Test
    public void playsQueuedUntilInitAndLoadThenSound() throws Exception {
        SoundEffectManager sounds = SoundEffectManager.getInstance();
        List<Runnable> background = new ArrayList<>();
        sounds.initAsync(RuntimeEnvironment.getApplication(), background::add);
        // play returns -1 before the pool exists; the checks below show the request is kept rather
        // than lost.
        assertEquals(-1, sounds.play(SoundEffect.DICE_3));

        // Running the single queued task builds the pool.
        background.get(0).run();
        Field field = SoundEffectManager.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(sounds));
        // Still not played: the pool exists, but the sound has not reported loaded.
        assertFalse(pool.wasResourcePlayed(R.raw.sound_dice_3));

        pool.notifyResourceLoaded(R.raw.sound_dice_3, true);
        assertTrue(pool.wasResourcePlayed(R.raw.sound_dice_3));
        // Exactly one playback, so the waiting request sounds once.
        assertEquals(1, pool.getResourcePlaybacks(R.raw.sound_dice_3).size());

        assertEquals(-1, sounds.play(SoundEffect.DICE_4));
        // A failed load (false) means the waiting play for dice 4 never sounds.
        pool.notifyResourceLoaded(R.raw.sound_dice_4, false);
        assertFalse(pool.wasResourcePlayed(R.raw.sound_dice_4));
    }
}
