/*
 * Bitmaps pass from step to step with clear ownership: once the capture is submitted, the
 * background task owns it and recycles it and any processed copy, however the task ends. Local
 * failures are reported with fixed codes: -1 no view, -2 no bitmap, -3 processing ran out of
 * memory, -4 JPEG encoding refused, -5 file write error, -6 any other throwable. Upload failures
 * pass the uploader's own code and message through unchanged. Every result is posted through the
 * main-thread Handler, except -1 and -2, which are called directly on the main thread where they
 * arise.
 */
package ai.enjoy.business.home.homeplace;

import ai.enjoy.business.home.homeplace.room.RoomView;
import ai.enjoy.mgr.AppExecutors;
import ai.enjoy.mgr.FileUploadManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.Nullable;

import com.elvishew.xlog.XLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Captures the currently selected room and uploads it.
 *
 * Pipeline:
 * - run on UI thread: notify optional snapshot lifecycle callbacks, hide companion layer,
 *   {@link RoomView#captureFullContentBitmap()} (or viewport fallback), restore companion layer
 * - background thread: optional iOS-like crop/scale ({@link #processLikeIos(Bitmap)} when
 *   {@code likeIos} is true), JPEG to cache, upload, delete temp file on success
 *
 * Callbacks are delivered on the main thread.
 */
public final class HomeRoomSnapshotHelper {

    private static final String TAG = "HomeRoomSnapshotHelper";
    /**
     * Quality on Bitmap.compress's 0 to 100 scale.
     */
    private static final int JPEG_QUALITY = 90;

    /** Scale target size. */
    private static final int INTERMEDIATE_WIDTH = 3072;
    /**
     * Target of the scale step in processLikeIos; the cropped region is stretched to exactly
     * 3072x1533 whatever its own aspect ratio.
     */
    private static final int INTERMEDIATE_HEIGHT = 1533;
    /** Center crop after scale. */
    private static final int FINAL_WIDTH = 1536;
    /**
     * Taken from the middle of the 3072x1533 intermediate at x=768, y=385.
     */
    private static final int FINAL_HEIGHT = 762;
    /** Center crop fraction of source bitmap before scale. */
    private static final float CROP_WIDTH_FRACTION = 0.9f;
    /**
     * Applied before scaling and centered, so 5% of the width is dropped at each side and 20% of
     * the height at top and bottom.
     */
    private static final float CROP_HEIGHT_FRACTION = 0.6f;

    private HomeRoomSnapshotHelper() {
    }

    /**
     * Capture currently selected room and upload.
     *
     * @param snapshotLifecycle optional; null if the caller does not need lifecycle callbacks
     */
    public static void captureSelectedRoomAndUpload(Context context,
                                                    HouseView houseView,
                                                    @Nullable SnapshotLifecycleCallbacks snapshotLifecycle,
                                                    UploadResultCallback callback) {
        captureSelectedRoomAndUpload(context, houseView, snapshotLifecycle, callback, false);
    }

    /**
     * Same as {@link #captureSelectedRoomAndUpload(Context, HouseView, SnapshotLifecycleCallbacks, UploadResultCallback)}
     * with optional iOS-like image processing before JPEG write.
     */
    public static void captureSelectedRoomAndUpload(Context context,
                                                    HouseView houseView,
                                                    @Nullable SnapshotLifecycleCallbacks snapshotLifecycle,
                                                    UploadResultCallback callback,
                                                    boolean likeIos) {
        // The application context is used because the context stays referenced by posted and
        // background tasks until the cache file is made.
        Context app = context.getApplicationContext();
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable start = () -> runSnapshotSession(app, houseView, snapshotLifecycle, callback, mainHandler, likeIos);

        // Runs at once when already on the main looper, otherwise posts, so the view work in
        // runSnapshotSession always happens on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            mainHandler.post(start);
        }
    }

    /** @see #captureSelectedRoomAndUpload(Context, HouseView, SnapshotLifecycleCallbacks, UploadResultCallback, boolean) */
    public static void captureSelectedRoomAndUploadWithIosPayAndStartImageSpec(Context context,
                                                                               HouseView houseView,
                                                                               @Nullable SnapshotLifecycleCallbacks snapshotLifecycle,
                                                                               UploadResultCallback callback) {
        // Same as the five-argument entry point with likeIos set to true.
        captureSelectedRoomAndUpload(context, houseView, snapshotLifecycle, callback, true);
    }

    /**
     * Runs capture on the UI thread. Does not switch thread; caller must be on main.
     */
    public static void runSnapshotSession(Context context,
                                          HouseView houseView,
                                          @Nullable SnapshotLifecycleCallbacks snapshotLifecycle,
                                          UploadResultCallback callback,
                                          Handler mainHandler) {
        runSnapshotSession(context, houseView, snapshotLifecycle, callback, mainHandler, false);
    }

    /**
     * Runs capture on the UI thread. When {@code likeIos} is true, crops and scales then crops
     * to 1536x762 before JPEG encode (see {@link #processLikeIos(Bitmap)}).
     */
    public static void runSnapshotSession(Context context,
                                          HouseView houseView,
                                          @Nullable SnapshotLifecycleCallbacks snapshotLifecycle,
                                          UploadResultCallback callback,
                                          Handler mainHandler,
                                          boolean likeIos) {
        // A null selected room is reported as error -1 by the RoomView overload.
        runSnapshotSession(context, houseView.getSelectedRoomView(), snapshotLifecycle, callback, mainHandler, likeIos);
    }

    /**
     * Runs on the UI thread. Hides companion layer during capture.
     *
     * @param snapshotLifecycle optional; null if not needed
     */
    public static void runSnapshotSession(Context context,
                                          RoomView targetRoomView,
                                          @Nullable SnapshotLifecycleCallbacks snapshotLifecycle,
                                          UploadResultCallback callback,
                                          Handler mainHandler) {
        runSnapshotSession(context, targetRoomView, snapshotLifecycle, callback, mainHandler, false);
    }

    public static void runSnapshotSession(Context context,
                                          RoomView targetRoomView,
                                          @Nullable SnapshotLifecycleCallbacks snapshotLifecycle,
                                          UploadResultCallback callback,
                                          Handler mainHandler,
                                          boolean likeIos) {
        // The start hook fires even when the view turns out to be null, and each path below makes
        // exactly one matching onSnapshotSessionFinished call.
        if (snapshotLifecycle != null) {
            snapshotLifecycle.onSnapshotSessionStart();
        }

        if (targetRoomView == null) {
            if (snapshotLifecycle != null) {
                snapshotLifecycle.onSnapshotSessionFinished();
            }
            // Reported at once on the calling main thread rather than through mainHandler.
            callback.onError(-1, "selected RoomView is null");
            return;
        }

        // Hidden before the capture is queued so companions are left out of the picture; the
        // finally block below restores them whether capture succeeds, returns null or throws.
        targetRoomView.setCompanionLayerVisibility(View.GONE);
        // Posting defers the capture to a later message on the view's queue, after the visibility
        // change has been requested.
        targetRoomView.post(() -> {
            Bitmap bitmap = null;
            try {
                // The viewport capture is a fallback only when full-content capture returns null;
                // if full-content capture throws, no fallback is tried.
                bitmap = targetRoomView.captureFullContentBitmap();
                if (bitmap == null) {
                    bitmap = targetRoomView.captureVisibleViewportBitmap();
                }
            } catch (Throwable t) {
                // Throwables are logged and swallowed, leaving bitmap null so the caller receives
                // -2 instead of a crash.
                XLog.tag(TAG).e("capture failed", t);
            } finally {
                targetRoomView.setCompanionLayerVisibility(View.VISIBLE);
                if (snapshotLifecycle != null) {
                    snapshotLifecycle.onSnapshotSessionFinished();
                }
            }

            // Checked after the finally block, so the finish hook always fires before the result
            // callback.
            if (bitmap == null) {
                callback.onError(-2, "snapshot bitmap is null");
                return;
            }

            // An effectively final copy is needed for the lambda; from here the background task
            // owns the bitmap and recycles it.
            Bitmap captured = bitmap;
            AppExecutors.getInstance().getBackgroundExecutor()
                    .execute(() -> processWriteUploadAndDelete(context, captured, callback, mainHandler, likeIos));
        });
    }

    private static void processWriteUploadAndDelete(Context context,
                                                    Bitmap captured,
                                                    UploadResultCallback callback,
                                                    Handler mainHandler,
                                                    boolean likeIos) {
        Bitmap processed = captured;
        // True only when processLikeIos returned a new bitmap, so the source and the copy are each
        // recycled exactly once.
        boolean processedIsPostprocessCopy = false;
        File cacheFile = null;
        try {
            if (likeIos) {
                processed = processLikeIos(captured);
                // Null means processLikeIos hit OutOfMemoryError; the finally block still recycles
                // captured.
                if (processed == null) {
                    notifyError(mainHandler, callback, -3, "processLikeIos returned null");
                    return;
                }
                processedIsPostprocessCopy = processed != captured;
            }

            // Named by the current millisecond, so snapshots taken in different milliseconds get
            // separate files.
            cacheFile = new File(context.getCacheDir(),
                    "home_snapshot_" + System.currentTimeMillis() + ".jpeg");
            try (FileOutputStream fos = new FileOutputStream(cacheFile)) {
                // compress signals failure by returning false rather than throwing; that becomes
                // -4 after the partial file is removed.
                boolean ok = processed.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
                if (!ok) {
                    // The copy is freed here because the method returns early; the isRecycled
                    // check in finally keeps it from being recycled twice.
                    if (likeIos && processedIsPostprocessCopy) {
                        processed.recycle();
                    }
                    if (!cacheFile.delete()) {
                        XLog.tag(TAG).w("temp file delete after compress fail: %s", cacheFile.getAbsolutePath());
                    }
                    notifyError(mainHandler, callback, -4, "JPEG compress failed");
                    return;
                }
            }
            // The processed copy is no longer needed once the JPEG is on disk, so it is freed
            // before the upload call.
            if (likeIos && processedIsPostprocessCopy) {
                processed.recycle();
            }

            // Effectively final copy for the upload callback
            final File uploadFile = cacheFile;
            // The remote name comes from FileUploadManager with the extension and a prefix; the
            // local cache file name is not reused.
            final String fileName = FileUploadManager.getInstance().getFileName("jpeg", "home_snapshot");

            // Nothing follows this call, so when it returns the finally block recycles the
            // captured bitmap; the uploader is given only the file.
            FileUploadManager.getInstance().uploadFile(uploadFile, fileName, "image/jpeg", null,
                    new FileUploadManager.UploadCallback() {
                        @Override
                        public void onSuccess(String objectName, String privateUrl) {
                            // The temp file is deleted only on success; after an upload error it
                            // stays in the cache directory.
                            if (!uploadFile.delete()) {
                                XLog.tag(TAG).w("temp file delete failed: %s", uploadFile.getAbsolutePath());
                            }
                            // Posted so the caller's callback runs on the main thread, whatever
                            // thread the uploader reports on.
                            mainHandler.post(() -> callback.onSuccess(objectName, privateUrl));
                        }

                        @Override
                        public void onError(int code, String message) {
                            mainHandler.post(() -> callback.onError(code, message));
                        }
                    });
        } catch (IOException e) {
            XLog.tag(TAG).e("write temp snapshot", e);
            if (cacheFile != null && cacheFile.exists() && !cacheFile.delete()) {
                XLog.tag(TAG).w("temp file delete after io error: %s", cacheFile.getAbsolutePath());
            }
            // -5 covers write failures such as the cache file not opening; any partial file is
            // removed first.
            notifyError(mainHandler, callback, -5, e.getMessage() != null ? e.getMessage() : "io error");
        } catch (Throwable t) {
            XLog.tag(TAG).e("processWriteUploadAndDelete", t);
            if (cacheFile != null && cacheFile.exists() && !cacheFile.delete()) {
                XLog.tag(TAG).w("temp file delete after error: %s", cacheFile.getAbsolutePath());
            }
            // -6 covers any other throwable, such as a runtime exception from the uploader call.
            notifyError(mainHandler, callback, -6, t.getMessage() != null ? t.getMessage() : "unknown error");
        } finally {
            // Runs on every exit, including the early returns for -3 and -4, so this task always
            // frees the captured bitmap.
            if (!captured.isRecycled()) {
                captured.recycle();
            }
            // Frees the processed copy if an exception left it alive; the flag guarantees it is a
            // different object from captured.
            if (processedIsPostprocessCopy && processed != null && !processed.isRecycled()) {
                processed.recycle();
            }
        }
    }

    private static void notifyError(Handler mainHandler, UploadResultCallback callback, int errorCode, String message) {
        // Asynchronous errors go through here so the callback is called on the main thread.
        mainHandler.post(() -> callback.onError(errorCode, message));
    }

    /** Center crop 0.9*w by 0.6*h, scale to 3072x1533, then center crop 1536x762 when large enough. */
    @Nullable
    public static Bitmap processLikeIos(Bitmap source) {
        try {
            // Example: a 2000x1000 capture is cropped to 1800x600 at (100, 200), scaled to
            // 3072x1533, then cropped to 1536x762 at x=768, y=385.
            Bitmap cropped = cropCenterFraction(source, CROP_WIDTH_FRACTION, CROP_HEIGHT_FRACTION);
            // Only a separate crop may be recycled here; the source belongs to the caller, which
            // frees it itself.
            boolean croppedIsTemp = cropped != source;

            Bitmap intermediate = Bitmap.createScaledBitmap(
                    cropped,
                    INTERMEDIATE_WIDTH,
                    INTERMEDIATE_HEIGHT,
                    true);

            if (croppedIsTemp) {
                cropped.recycle();
            }

            final int w = intermediate.getWidth();
            final int h = intermediate.getHeight();
            // Guards the final crop so createBitmap is never asked for a region larger than the
            // intermediate.
            if (w < FINAL_WIDTH || h < FINAL_HEIGHT) {
                return intermediate;
            }

            final int x = (w - FINAL_WIDTH) / 2;
            final int y = (h - FINAL_HEIGHT) / 2;

            Bitmap finalCrop = Bitmap.createBitmap(intermediate, x, y, FINAL_WIDTH, FINAL_HEIGHT);
            // Freed once the final crop exists; on the early return above, the intermediate is
            // itself the result.
            intermediate.recycle();
            return finalCrop;
        } catch (OutOfMemoryError e) {
            XLog.tag(TAG).e("processLikeIos OOM", e);
            return null;
        }
    }

    /**
     * Center-crop a sub-size by fractions of the bitmap; returns source if crop covers the full bitmap.
     */
    private static Bitmap cropCenterFraction(Bitmap source, float widthFraction, float heightFraction) {
        int w = source.getWidth();
        int h = source.getHeight();
        // The floor of 1 keeps a tiny bitmap from giving a zero-size crop. Example: 100x50 at 0.9
        // and 0.6 gives 90x30 at left 5, top 10.
        int targetW = Math.max(1, (int) (w * widthFraction));
        int targetH = Math.max(1, (int) (h * heightFraction));
        // Clamping turns fractions above 1 into the full dimension instead of an out-of-bounds
        // region.
        if (targetW > w) {
            targetW = w;
        }
        if (targetH > h) {
            targetH = h;
        }
        int left = (w - targetW) / 2;
        int top = (h - targetH) / 2;
        // Returning the source itself means no copy was made; callers compare by reference to
        // decide what to recycle.
        if (left == 0 && top == 0 && targetW == w && targetH == h) {
            return source;
        }
        return Bitmap.createBitmap(source, left, top, targetW, targetH);
    }

    /**
     * Results of one capture-and-upload run, delivered on the main thread.
     */
    public interface UploadResultCallback {
        void onSuccess(String objectName, String privateUrl);

        /**
         * errorCode is -1 to -6 for local failures, or the uploader's own code for upload
         * failures.
         */
        void onError(int errorCode, String message);
    }

    /**
     * Optional hooks around main-thread bitmap capture.
     */
    public interface SnapshotLifecycleCallbacks {
        /**
         * Called on the main thread before any capture work.
         */
        void onSnapshotSessionStart();

        /**
         * Called once the companion layer is visible again, and before the result callback.
         */
        void onSnapshotSessionFinished();
    }
}
