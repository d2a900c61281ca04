/*
 * Drives the AudioRecordingManager and AudioPlayManager singletons inside one Robolectric
 * application, collecting callback and listener events into plain string lists so the assertions
 * can check which ones fired, in what order and with what text. The first test runs init, start
 * and stop, checks that a second stop is refused, cancels a second recording whose file was
 * created by hand, and then asks the player for that deleted file. The second test passes a null
 * callback and checks that destroy, called after a completed stop, leaves the file on disk.
 */
package ai.enjoy.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The voice notes: a recording reports its file when stopped and keeps it, a cancelled one is dropped, and a missing file can't be played. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioRecordPlayTest {

    @Test
    public void recordStopCancelAndPlayMissing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        // Each callback appends a tagged string. The finished entry carries the reported path, so
        // it can be compared with the path given to initRecording.
        AudioRecordingManager.RecordingCallback callback = new AudioRecordingManager.RecordingCallback() {
            @Override public void onRecordingStarted() { events.add("started"); }
            @Override public void onRecordingFinished(String filePath, long duration) { events.add("finished " + filePath); }
            @Override public void onRecordingCancelled() { events.add("cancelled"); }
            @Override public void onRecordingError(String error) { events.add("error " + error); }
        };
        AudioRecordingManager recorder = AudioRecordingManager.getInstance();
        String path = new File(app.getCacheDir(), "voice/note.m4a").getPath();
        assertTrue(recorder.initRecording(app, path, callback));
        assertTrue(recorder.startRecording());
        assertTrue(recorder.isRecording());
        assertTrue(recorder.stopRecording());
        // A second stop must return false, and the event list below holds only one finished entry,
        // so stopping twice reports once.
        assertFalse(recorder.stopRecording());
        assertEquals(List.of("started", "finished " + path), events);

        File second = new File(app.getCacheDir(), "voice/second.m4a");
        assertTrue(recorder.initRecording(app, second.getPath(), callback));
        recorder.startRecording();
        // The file is created after start, so cancelRecording has an existing file to delete; the
        // exists check below then shows the cancel removed it.
        second.createNewFile();
        recorder.cancelRecording();
        assertFalse(second.exists());
        // Only the last event is checked, because the entries from the first recording are still
        // in the same list.
        assertEquals("cancelled", events.get(events.size() - 1));

        List<String> played = new ArrayList<>();
        // The listener records each event as a short tag, and an error as the message id followed
        // by the error text.
        AudioPlayManager.getInstance().addOnAudioPlayListener(new AudioPlayManager.OnAudioPlayListener() {
            @Override public void onStart(String url, String id) { played.add("start"); }
            @Override public void onStop(String url, String id) { played.add("stop"); }
            @Override public void onComplete(String url, String id) { played.add("complete"); }
            @Override public void onError(String url, String id, String errorMessage) { played.add(id + ": " + errorMessage); }
        });
        // The cancel above deleted this file, so the only expected event is onError for msg-1 with
        // "File not found: " and the path; no start event appears and nothing is left playing.
        AudioPlayManager.getInstance().playLocalFile(app, second.getPath(), "msg-1");
        assertEquals(List.of("msg-1: File not found: " + second.getPath()), played);
        assertFalse(AudioPlayManager.getInstance().isPlaying());
    }

    @Test
    public void aFinishedRecordingIsKeptWhenTheRecorderIsTornDown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File note = new File(app.getCacheDir(), "voice/kept.m4a");
        AudioRecordingManager recorder = AudioRecordingManager.getInstance();
        // A null callback is accepted, so the recorder must start and stop with nobody to notify.
        assertTrue(recorder.initRecording(app, note.getPath(), null));
        assertTrue(recorder.startRecording());
        // what the microphone wrote
        note.createNewFile();
        assertTrue(recorder.stopRecording());

        // destroy runs after a successful stop, and the file must survive it, unlike the cancelled
        // file in the other test.
        recorder.destroy();
        assertTrue(note.exists());
    }
}
