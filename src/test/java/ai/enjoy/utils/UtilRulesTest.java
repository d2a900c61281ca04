/*
 * Pins down utility rules by direct calls, under a plain Application with no app launch. It covers
 * name checks and English pet-name sanitising, thumbnail URL building, the tap throttle's timing,
 * TaskCoordinator's counting and stop-on-error, and RestartProcessGuard's waiting and single kill.
 * Each test fixes exact outputs.
 */
package ai.enjoy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ai.enjoy.utils.taskcoordinator.TaskCoordinator;
import ai.enjoy.utils.taskcoordinator.TaskResult;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The rules the jobs rest on: name checks, thumbnail URLs, throttling, task coordination, the restart guard. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilRulesTest {

    @Test
    public void namesAndPetNames() {
        assertTrue(StringValidator.isValidName("Anna Maria"));
        assertFalse(StringValidator.isValidName("Anna "));
        assertFalse(StringValidator.isValidName("R2"));
        assertTrue(StringValidator.isValidPetName("Éclair"));
        assertFalse(StringValidator.isValidEnglishPetName("Éclair"));
        // This 15-letter name fails, while the 17-letter one below is cut to 14 letters, so the
        // English pet-name limit is 14.
        assertFalse(StringValidator.isValidEnglishPetName("Abcdefghijklmno"));
        // Sanitising drops the digit, spaces and punctuation instead of rejecting the name,
        // keeping only the letters in order.
        assertEquals("MaxtheDog", StringValidator.sanitizeEnglishPetName("Max 2 the Dog!"));
        assertEquals(14, StringValidator.sanitizeEnglishPetName("Abcdefghijklmnopq").length());
    }

    @Test
    public void thumbnailUrls() {
        String base = "https://static.media-host.example/enjoy/venue.jpg?v=2";
        // A view size of 180 yields w=360, twice the size. "resize" is inserted after the host,
        // the original query is kept, and the size parameters are appended after &.
        assertEquals("https://static.media-host.example/resize/enjoy/venue.jpg?v=2&w=360",
                ImageUrlUtils.thumbUrlForView(base, 180));
        assertEquals("https://static.media-host.example/resize/enjoy/venue.jpg?v=2&w=300&h=400&action=max",
                ImageUrlUtils.thumbUrlWithSize(base, ImageUrlUtils.ThumbnailSize.GRID_ITEM));
        assertEquals("https://static.media-host.example/resize/enjoy/venue.jpg?v=2&h=50",
                ImageUrlUtils.thumbUrlAutoWidth(base, 50));
        // A path without a host comes back unchanged.
        assertEquals("/local/file.jpg", ImageUrlUtils.thumbUrlCropTop("/local/file.jpg", 10, 10));
    }

    @Test
    public void throttleBlocksUntilAFullGap() throws Exception {
        // The result is ignored; this call only sets the time the following calls are measured
        // from, since the throttle keeps that time across calls.
        ThrottleUtils.isFastAction(10_000);
        assertTrue(ThrottleUtils.isFastAction(200));
        Thread.sleep(120);
        assertTrue(ThrottleUtils.isFastAction(200)); // the blocked tap restarts the interval
        Thread.sleep(250);
        // The last tap was 250 ms ago, more than the 200 ms interval, so this one goes through.
        assertFalse(ThrottleUtils.isFastAction(200));
    }

    @Test
    public void coordinatorCountsDistinctTasksAndStopsOnFirstError() {
        List<Integer> done = new ArrayList<>();
        TaskCoordinator all = new TaskCoordinator(2, results -> done.add(results.size()));
        all.completeTask("login");
        // The same id completed twice counts once, so with two tasks expected nothing has finished
        // yet.
        all.completeTask("login");
        assertTrue(done.isEmpty());
        // A failure counts toward the total as well: login plus config make two, so the callback
        // gets two results.
        all.failTask("config", null);
        assertEquals(List.of(2), done);
        assertTrue(all.hasFailedTask());

        List<String> failed = new ArrayList<>();
        TaskCoordinator stop = new TaskCoordinator(3, new TaskCoordinator.CoordinatorCallback() {
            @Override
            public void onAllTasksCompleted(List<TaskResult> results) {
                done.add(results.size());
            }

            @Override
            public void onTaskFailed(String taskId, Throwable error) {
                failed.add(taskId);
            }
        }, null, true);
        // With the last constructor argument true, the first failure is reported and ends the run
        // at once with one result. The later completion adds nothing, so done becomes [2, 1] and
        // only one of three tasks is recorded.
        stop.failTask("currency", new RuntimeException("offline"));
        stop.completeTask("login");
        assertEquals(List.of("currency"), failed);
        assertEquals(List.of(2, 1), done);
        assertFalse(stop.isAllTasksCompleted());
    }

    @Test
    public void restartWaitsForTheMainProcessAndKillsItOnceAfterTheTimeout() {
        boolean[] alive = {true};
        List<Integer> killed = new ArrayList<>();
        RestartProcessGuard guard = new RestartProcessGuard(4321, 1000, pid -> alive[0], killed::add);
        // At 950, before the 1000 timeout, the guard neither restarts nor kills.
        assertFalse(guard.shouldRestart(950));
        assertTrue(killed.isEmpty());
        assertFalse(guard.shouldRestart(1000));
        assertFalse(guard.shouldRestart(1050));
        // The kill happened once across the calls at 1000 and 1050, while the process still
        // reported alive.
        assertEquals(List.of(4321), killed);
        alive[0] = false;
        // Once the pid reports dead, the restart goes ahead.
        assertTrue(guard.shouldRestart(1100));
        // A pid of -1 restarts right away at time 0, even though its liveness check reports alive.
        assertTrue(new RestartProcessGuard(-1, 1000, pid -> true, killed::add).shouldRestart(0));
    }
}
