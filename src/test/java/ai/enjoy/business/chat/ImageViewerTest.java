/*
 * Drives the app from home into a companion's chat and gives the package manager a documents
 * handler for image picks. It writes a small PNG into the cache and taps the camera icon, then
 * picks the gallery option and answers the started request with the file's Uri. Once the image
 * message shows, the test taps its bubble, checks the viewer intent, starts the viewer and taps
 * its image. It then checks the viewer is finishing. Finally it closes and reopens the chat and
 * waits for the image message again. The text helper returns the first shown TextView whose text
 * matches exactly, or null.
 */
package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.find;
import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.enjoy.AppLauncher;
import ai.enjoy.R;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The image viewer from the app's start: in a companion's chat the user shares a photo from
 * the gallery (the camera button); a tap on the photo in the talk opens it full screen in
 * EnjoyImageViewerActivity, and a tap there closes it; the photo is there when the chat reopens.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    @Test
    public void aSharedPhotoOpensFullScreenAndATapClosesIt() throws Exception {
        ChatDriver d = ChatDriver.startAtHome();
        d.engage();
        long companionUserId = d.companion().getData().getUserId();
        d.tapCompanion(d.companion());
        // the device's documents app, which hands back the photo the user picks
        ResolveInfo documents = new ResolveInfo();
        documents.activityInfo = new ActivityInfo();
        documents.activityInfo.packageName = "com.android.documentsui";
        documents.activityInfo.name = "Picker";
        shadowOf(d.place.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE).setType("image/*"), documents);
        File photo = new File(d.place.getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 16x16 ARGB bitmap is written as PNG; the quality value has no effect on lossless
            // PNG.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The camera button is found by its label text from the string resource, not by view id.
        String cameraIcon = d.place.getString(R.string.camera_icon);
        assertTrue(idleUntil(() -> text(d, cameraIcon) != null, 10_000));
        text(d, cameraIcon).performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.option_gallery) != null, 5_000));
        ShadowDialog.getLatestDialog().findViewById(R.id.option_gallery).performClick();
        Intent pick = ChatDriver.startedForResult(d.place).intent;
        // The result carries the picked photo only as the Intent's data Uri, pointing at the file
        // written above.
        shadowOf(d.place).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        assertTrue(idleUntil(() -> d.lastShown(R.id.messageImage) != null, 20_000));
        View bubble = d.lastShown(R.id.messageImage);
        // Walks up from the image view to the first ancestor with a click listener, which is the
        // tappable bubble.
        while (!bubble.hasOnClickListeners()) {
            bubble = (View) bubble.getParent();
        }
        bubble.performClick();
        Intent viewer = AppLauncher.awaitNextStarted(d.place, 10_000);
        assertEquals(EnjoyImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        Activity shown = AppLauncher.start(viewer);
        // The first ImageView in the viewer's view tree is taken as the full-screen photo.
        ImageView image = find(shown.getWindow().getDecorView(), ImageView.class).get(0);
        assertTrue(image.isShown());
        image.performClick();
        // A tap on the photo finishes the viewer activity.
        assertTrue(shown.isFinishing());

        // the photo stays in the talk
        d.closeChat();
        d.reopen(companionUserId);
        assertTrue(idleUntil(() -> d.lastShown(R.id.messageImage) != null, 20_000));
    }

    /**
     * Returns the first shown TextView whose text equals the given string, or null when none
     * matches.
     */
    private static TextView text(ChatDriver d, String text) {
        for (TextView view : find(d.root(), TextView.class)) {
            if (view.isShown() && text.contentEquals(view.getText())) {
                return view;
            }
        }
        return null;
    }
}
