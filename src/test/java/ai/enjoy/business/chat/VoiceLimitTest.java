package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.enjoy.AppLauncher;
import ai.enjoy.R;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.stubs.backend.InteractivityApiStub;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The voice rule: a user without the voice right who has had the trial's voices gets none made;
 * the server's reachedVoiceLimit opens the subscription page at its voice offer instead.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceLimitTest {

    @Test
    public void pastTheTrialsVoicesTheAnswerOpensTheSubscriptionPage() throws Exception {
        ChatDriver d = ChatDriver.startAtHome();
        VoiceChatTest.deviceAudio();
        d.tapCompanion(d.companion());
        VoiceChatTest.say(d, "good morning");
        assertTrue(idleUntil(() -> VoiceChatTest.showsLatest(d, "Tell me more about words."), 20_000));

        long userId = LoginManager.getInstance().getUserId();
        InteractivityApiStub.VOICES_MADE.put(userId, 3);
        d.lastShown(R.id.audioHeaderLayout).performClick();
        Intent page = AppLauncher.awaitNextStarted(d.place, 10_000);
        assertTrue(String.valueOf(page.getExtras()), String.valueOf(page.getExtras()).contains("/flutter/subscription"));
        assertTrue(String.valueOf(page.getExtras()).contains("VOICE"));
        assertEquals(3, (int) InteractivityApiStub.VOICES_MADE.get(userId));
    }
}
