/*
 * Renders Compose content under Robolectric and reads the texts back from semantics.
 * MainActivity1's own screen must show its greeting, and a ChatInfoWidget and a UserActionButton
 * hosted in ComposeViews added to that activity must show their name, info line, progress and
 * labels. texts walks the view tree down to each Compose root, and collect gathers every Text
 * value of the unmerged tree, so texts split across nodes come back as separate entries.
 */
package ai.enjoy.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.enjoy.MainActivity1;
import ai.enjoy.widgets.button.UserActionButtonKt;
import ai.enjoy.widgets.button.UserActionButtonSize;
import ai.enjoy.widgets.button.UserActionButtonVariant;
import ai.enjoy.widgets.chat.ChatCompanionInfoWidgetKt;
import ai.enjoy.widgets.chat.ChatInfoWidgetState;
import ai.enjoy.widgets.chat.LevelProgressBarState;
import ai.enjoy.widgets.common.Step;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.platform.ComposeView;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The Compose screen and the Compose widgets render their texts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComposeScreenTest {

    @Test
    public void mainActivity1ShowsGreeting() {
        Activity activity = Robolectric.buildActivity(MainActivity1.class).setup().get();
        // Idling the main looper lets the composition run before its semantics are read.
        ShadowLooper.idleMainLooper();
        assertTrue(texts(activity.findViewById(android.R.id.content)).contains("Hello Android!"));
    }

    @Test
    public void chatInfoWidgetAndActionButtonRender() {
        Activity activity = Robolectric.buildActivity(MainActivity1.class).setup().get();
        ComposeView info = new ComposeView(activity);
        ComposeView button = new ComposeView(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Attached to the activity's content, the ComposeViews have a window and compose when the
        // looper idles.
        content.addView(info);
        content.addView(button);
        int[] clicks = {0};
        // Traced through the assertions below, place, step and level join as "Hollywood | Friend |
        // LV3", and percent(42.9) shows as "42/100", dropping the fraction.
        ChatCompanionInfoWidgetKt.ChatInfoWidget(info, new ChatInfoWidgetState.CompanionState(
                "Mia", "Buzzing", "Hollywood", Step.Friend, 3L, LevelProgressBarState.Companion.percent(42.9),
                () -> kotlin.Unit.INSTANCE));
        // Kotlin function types return Unit, so the Java lambda returns Unit.INSTANCE after
        // counting.
        UserActionButtonKt.UserActionButton(button, UserActionButtonVariant.HoldHands, UserActionButtonSize.Big,
                () -> { clicks[0]++; return kotlin.Unit.INSTANCE; });
        ShadowLooper.idleMainLooper();

        List<String> infoTexts = texts(info);
        assertTrue(infoTexts.toString(), infoTexts.contains("Mia"));
        assertTrue(infoTexts.contains("Hollywood | Friend | LV3"));
        assertTrue(infoTexts.contains("42/100"));
        assertTrue(infoTexts.contains("UGC"));
        List<String> buttonTexts = texts(button);
        // The HoldHands label comes back as two separate text entries, "Hold" and "Hands".
        assertTrue(buttonTexts.toString(), buttonTexts.contains("Hold") && buttonTexts.contains("Hands"));
        // Nothing was clicked, so rendering alone must not fire the button's callback.
        assertEquals(0, clicks[0]);
    }

    /** Every text in the semantics trees of the Compose roots under view. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // The recursion stops at Compose roots; views that are neither roots nor ViewGroups add
        // nothing.
        if (view instanceof RootForTest) {
            collect(((RootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), out);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static void collect(SemanticsNode node, List<String> out) {
        // The Text property holds a list of AnnotatedString. Its plain strings are added before
        // the children are visited, so the output follows the tree depth-first.
        if (node.getConfig().contains(SemanticsProperties.INSTANCE.getText())) {
            for (AnnotatedString s : node.getConfig().get(SemanticsProperties.INSTANCE.getText())) {
                out.add(s.getText());
            }
        }
        for (SemanticsNode child : node.getChildren()) {
            collect(child, out);
        }
    }
}
