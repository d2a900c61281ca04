/*
 * Checks AppPreferCoordinator's prompt timers and FeatureGateUtils' usage-stage rule on bare
 * AppCompatActivity pages built by Robolectric. wait moves time by idling the main looper for
 * whole seconds. prompted drains the page's started intents and looks for the app-prefer-prompt
 * route in either the extras or the data URI. Because prompted consumes what it reads, each
 * assertion sees only what was started since the previous check.
 */
package ai.enjoy.places;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.enjoy.business.featuregate.FeatureGateUtils;
import ai.enjoy.business.review.AppPreferCoordinator;
import ai.enjoy.net.api.login.UserInfoVO;
import ai.enjoy.net.api.user.AppUsageStageEnum;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The review prompt's timing (60 quiet seconds on a chat page, restarted by each resume; the first
 * stage-up dismissal; each source once) and the feature gate's usage-stage rule.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewPromptAndFeatureGateRulesTest {

    /**
     * Every queued intent is read, not only the first, and found stays true once any one matches.
     */
    private static boolean prompted(Activity activity) {
        boolean found = false;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            found |= String.valueOf(next.getExtras()).contains("/flutter/app-prefer-prompt")
                    || String.valueOf(next.getData()).contains("app-prefer-prompt");
        }
        return found;
    }

    /**
     * idleFor runs every main-looper task that falls due within the given time, so a delayed
     * prompt fires once its delay is covered.
     */
    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void aChatPagePromptsAfterSixtyQuietSecondsAndOnlyOnce() {
        Activity chat = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppPreferCoordinator.onChatPageResumed(chat, "chat_resume");
        wait(40);
        // The first resume is at 0 seconds and this second resume at 40 restarts the 60-second
        // count, so the prompt is due at 100: nothing by 80, a prompt by 101.
        AppPreferCoordinator.onChatPageResumed(chat, "chat_resume");
        wait(40);
        assertFalse(prompted(chat));
        wait(21);
        assertTrue(prompted(chat));

        // Once a prompt has been shown, this source does not prompt again, even after another 61
        // quiet seconds.
        AppPreferCoordinator.onChatPageResumed(chat, "chat_resume");
        wait(61);
        assertFalse(prompted(chat));
    }

    @Test
    public void leavingTheChatPageCancelsThePrompt() {
        Activity chat = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppPreferCoordinator.onChatPageResumed(chat, "chat_resume");
        // Destroying the page drops the pending prompt before its 60 seconds run out.
        AppPreferCoordinator.onChatPageDestroyed(chat);
        wait(61);
        assertFalse(prompted(chat));
    }

    @Test
    public void theFirstStageUpDismissalPromptsAndEndsTheChatPrompt() {
        Activity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The first dismissal prompts at once, with no wait.
        AppPreferCoordinator.onStageUpDialogDismissed(page, "relation_step_upgrade");
        assertTrue(prompted(page));
        AppPreferCoordinator.onStageUpDialogDismissed(page, "relation_step_upgrade");
        assertFalse(prompted(page));

        // After the stage-up prompt, a chat resume no longer leads to a prompt.
        AppPreferCoordinator.onChatPageResumed(page, "chat_resume");
        wait(61);
        assertFalse(prompted(page));
    }

    @Test
    public void theFeatureGateOpensFromTheEngagedStageOn() {
        UserInfoVO user = new UserInfoVO();
        // A user with no usage stage set stays locked. ACTIVE is below the gate, while ENGAGED and
        // DORMANT pass.
        assertFalse(FeatureGateUtils.isUnlocked(user));
        user.setAppUsageStage(AppUsageStageEnum.ACTIVE);
        assertFalse(FeatureGateUtils.isUnlocked(user));
        user.setAppUsageStage(AppUsageStageEnum.ENGAGED);
        assertTrue(FeatureGateUtils.isUnlocked(user));
        user.setAppUsageStage(AppUsageStageEnum.DORMANT);
        assertTrue(FeatureGateUtils.isUnlocked(user));
    }
}
