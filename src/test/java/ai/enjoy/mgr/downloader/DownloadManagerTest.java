/*
 * Serves a five-byte tune from the BackendStub while counting requests, registers a count-based
 * music type in the FileCacheManager and hands that cache to the DownloadManager singleton. Each
 * download goes through await, which turns the callback into either a path or an "error:" string.
 * The test downloads the same key twice, then a key with no route.
 */
package ai.enjoy.mgr.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.enjoy.mgr.AppExecutors;
import ai.enjoy.mgr.filecache.FileCacheManager;
import ai.enjoy.mgr.filecache.FileTypeConfig;
import ai.enjoy.stubs.backend.BackendStub;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/** The downloads: a file from the media host lands in the file cache once, a failure is reported. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {

    private static final String HOST = "https://static.media-host.example";

    @Test
    public void downloadsOnceThenServesFromCacheAndReportsFailures() throws Exception {
        BackendStub backend = BackendStub.start();
        byte[] tune = {1, 2, 3, 4, 5};
        AtomicInteger served = new AtomicInteger();
        // The counter lets the test prove that the second download of the same key never reaches
        // the server.
        backend.route("GET", "/music/tune.mp3", r -> {
            served.incrementAndGet();
            return tune;
        });
        AppExecutors.getInstance().initialize();
        FileCacheManager cache = FileCacheManager.getInstance(RuntimeEnvironment.getApplication());
        // The music type keeps up to five files by count; the downloads below use this type name.
        cache.registerFileType("music", FileTypeConfig.createCountBased(5));
        DownloadManager downloads = DownloadManager.getInstance();
        downloads.setFileCacheManager(cache);

        String path = await(downloads, "tune.mp3", HOST + "/music/tune.mp3");
        assertArrayEquals(tune, Files.readAllBytes(new File(path).toPath()));
        // The returned path equals the one the cache gives for the key, so the download was stored
        // through the cache.
        assertEquals(path, cache.getFilePath("music", "tune.mp3"));

        assertEquals(path, await(downloads, "tune.mp3", HOST + "/music/tune.mp3"));
        // Still 1 after the second call, so the cached file was returned without a new request.
        assertEquals(1, served.get());

        String error = await(downloads, "gone.mp3", HOST + "/music/gone.mp3");
        // gone.mp3 has no route. The error string doubles as the assertion message, so a failure
        // shows what came back.
        assertTrue(error, error.startsWith("error:") && error.contains("404"));
    }

    /** The file path, or "error:" and the message. */
    private static String await(DownloadManager downloads, String key, String url) throws InterruptedException {
        // A one-slot array lets the anonymous callback hand back a result; null means no callback
        // has run yet.
        String[] result = new String[1];
        downloads.download(key, url, "music", new DownloadCallback() {
            @Override
            public void onSuccess(String filePath) {
                result[0] = filePath;
            }

            @Override
            public void onError(String error) {
                result[0] = "error:" + error;
            }

            @Override
            public void onProgress(double progress, long totalBytesRead, long contentLength) {
            }
        });
        // Polls up to 200 times, 50 ms apart (about 10 seconds), idling the main looper each round
        // so callbacks posted to it run. On timeout the method returns null.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return result[0];
    }
}
