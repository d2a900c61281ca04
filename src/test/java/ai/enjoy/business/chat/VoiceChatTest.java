package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.find;
import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.enjoy.R;
import ai.enjoy.business.chat.widget.input.ChatFakeInputView;
import ai.enjoy.mgr.AudioPlayManager;
import ai.enjoy.mgr.AudioRecordingManager;
import ai.enjoy.stubs.backend.InteractivityApiStub;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The voice from the app's start: in a companion's chat the user holds the talk button and
 * speaks; the recording goes up, its transcript and the companion's spoken answer show, and a tap
 * on the answer has it made into sound (/interactivity/tts) and played.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceChatTest {

    /** The device's parts Robolectric leaves empty: the microphone writes what is said, the player takes any sound. */
    static void deviceAudio() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1_000, 0));
    }

    /** Holds the chat's talk button while the words are said into the microphone. */
    static void say(ChatDriver d, String words) throws Exception {
        ChatFakeInputView bar = find(d.root(), ChatFakeInputView.class).get(0);
        String voiceIcon = d.place.getString(R.string.voice_icon);
        for (TextView icon : find(bar, TextView.class)) {
            if (icon.isShown() && voiceIcon.contentEquals(icon.getText())) {
                icon.performClick();
            }
        }
        View hold = bar.getVoiceView();
        assertTrue(idleUntil(hold::isShown, 5_000));
        long t = SystemClock.uptimeMillis();
        hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(AudioRecordingManager.getInstance().isRecording());
        java.lang.reflect.Field file = AudioRecordingManager.class.getDeclaredField("recordFilePath");
        file.setAccessible(true);
        java.nio.file.Files.write(java.nio.file.Paths.get((String) file.get(AudioRecordingManager.getInstance())),
                InteractivityApiStub.speech(words));
        // a recording under a second (wall clock) is dropped as too short
        Thread.sleep(1_200);
        hold.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Whether the text shows once the user has scrolled the talk to its latest line (a moment offered may push it down). */
    static boolean showsLatest(ChatDriver d, String text) {
        for (ai.enjoy.business.chat.widget.ChatMessageListView list : find(d.root(), ai.enjoy.business.chat.widget.ChatMessageListView.class)) {
            androidx.recyclerview.widget.RecyclerView talk = list.getRecyclerView();
            if (list.isShown() && talk.getAdapter() != null && talk.getAdapter().getItemCount() > 0) {
                talk.scrollToPosition(talk.getAdapter().getItemCount() - 1);
            }
        }
        idleUntil(() -> false, 100);
        return d.shows(text);
    }

    @Test
    public void aSpokenMessageGetsASpokenAnswerThatPlaysOnATap() throws Exception {
        ChatDriver d = ChatDriver.startAtHome();
        deviceAudio();
        d.tapCompanion(d.companion());

        say(d, "hello there friend");
        assertTrue(idleUntil(() -> showsLatest(d, "[voice: 3 words]") && showsLatest(d, "Tell me more about words."), 20_000));

        List<String> started = new CopyOnWriteArrayList<>();
        AudioPlayManager.getInstance().addOnAudioPlayListener(new AudioPlayManager.OnAudioPlayListener() {
            @Override public void onStart(String url, String id) { started.add(url); }
            @Override public void onStop(String url, String id) { }
            @Override public void onComplete(String url, String id) { }
            @Override public void onError(String url, String id, String errorMessage) { started.add("error " + errorMessage); }
        });
        long userId = ai.enjoy.business.login.LoginManager.getInstance().getUserId();
        d.lastShown(R.id.audioHeaderLayout).performClick();
        assertTrue(idleUntil(() -> !started.isEmpty(), 20_000));
        assertTrue(started.get(0), started.get(0).contains("audio_download"));
        assertEquals(1, (int) InteractivityApiStub.VOICES_MADE.get(userId));
    }
}
