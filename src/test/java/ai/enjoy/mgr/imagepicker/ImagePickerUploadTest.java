/*
 * Runs the picker on a bare AppCompatActivity with the BackendStub running. A gallery app is
 * registered so the open-document intent resolves, and the gallery option in the picker's dialog
 * is clicked. The pick result is then delivered by hand, with a PNG served from a content URI. The
 * events list records start, success, error and cancel, and the test waits for two entries. It
 * then checks the cache key format, the returned URL, the bytes the upload stub received, and that
 * the pictures folder is empty afterward.
 */
package ai.enjoy.mgr.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.enjoy.AppLauncher;
import ai.enjoy.R;
import ai.enjoy.stubs.backend.BackendStub;
import ai.enjoy.stubs.backend.UploadApiStub;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The image picker and upload: a photo picked from the gallery is copied, shrunk and put on
 * the media host through the presigned URL the backend hands out; the copies are dropped after.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerUploadTest {

    @Test
    public void galleryPhotoIsUploadedThroughAPresignedUrl() {
        BackendStub.start();
        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Intent gallery = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
        ResolveInfo galleryApp = new ResolveInfo();
        galleryApp.activityInfo = new ActivityInfo();
        galleryApp.activityInfo.packageName = "com.example.gallery";
        galleryApp.activityInfo.name = "com.example.gallery.Pick";
        // The ResolveInfo is registered for an intent equal to the one the picker is expected to
        // start, so that intent finds an activity in the package manager shadow.
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(gallery, galleryApp);

        List<String> events = new ArrayList<>();
        ImagePickerHelper picker = new ImagePickerHelper(page);
        picker.showImagePickerDialog(new ImagePickerCallback() {
            @Override public void onStart(String cacheKey) { events.add("start " + cacheKey); }
            @Override public void onUploadSuccess(String cacheKey, String imageUrl) { events.add(cacheKey + " at " + imageUrl); }
            @Override public void onUploadError(int code, String message) { events.add("error " + code + " " + message); }
            @Override public void onUploadProgress(double percent) { }
            @Override public void onCancelled() { events.add("cancelled"); }
        });
        // The gallery option is clicked through its view, so the picker's own click handling
        // starts the pick.
        ShadowDialog.getLatestDialog().findViewById(R.id.option_gallery).performClick();
        // The started request supplies the requestCode that is passed back to onActivityResult
        // below.
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());

        Uri photo = Uri.parse("content://com.example.gallery/photos/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2400 by 600 bitmap, encoded as PNG at quality 100, is registered as the content behind
        // the photo URI; the key checked below ends in .jpg.
        Bitmap.createBitmap(2400, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(page.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        // the page hands its result to the picker, as the onboarding sheet and the chats do
        picker.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(photo));

        // events.toString() is the failure message, so a timeout shows which events arrived within
        // the 20 seconds.
        assertTrue(events.toString(), AppLauncher.idleUntil(() -> events.size() == 2, 20_000));
        // The key is cut from the start event, so the success line can be matched against it
        // exactly.
        String key = events.get(0).substring("start ".length());
        assertTrue(key, key.startsWith("g1_chat_") && key.endsWith(".jpg"));
        // The success line pairs the same key that onStart reported with a URL that ends in that
        // key.
        assertEquals(key + " at https://static.media-host.example/" + key, events.get(1));
        // The upload stub holds non-empty bytes under that key.
        assertTrue(UploadApiStub.FILES.get(key).length > 0);
        // The pictures folder is empty after success, so the copies made while picking are
        // removed.
        assertEquals(0, page.getExternalFilesDir(Environment.DIRECTORY_PICTURES).list().length);
    }
}
