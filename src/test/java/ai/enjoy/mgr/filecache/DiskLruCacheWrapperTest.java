/*
 * Builds DiskLruCacheWrapper instances over one folder in the app cache, each with a count or a
 * size config. The tests check what evictIfNeeded removes, what survives closing and reopening,
 * and how keys map to file names. Eviction is checked only after an explicit evictIfNeeded call,
 * so saving alone is not expected to evict.
 */
package ai.enjoy.mgr.filecache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** The file cache's rules: count and size eviction, the journal across reopening, key naming. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DiskLruCacheWrapperTest {

    private File dir;

    @Before
    public void setUp() {
        dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lru-test");
    }

    @Test
    public void countEvictionDropsTheOldestWrittenFiles() throws Exception {
        DiskLruCacheWrapper cache = new DiskLruCacheWrapper(dir, FileTypeConfig.createCountBased(2));
        for (String key : new String[]{"a", "b", "c"}) {
            // Modified times are set after writing: b gets 1,000, a gets 5,000 + 97 = 5,097 and c
            // gets 5,000 + 99 = 5,099. That makes b the oldest, even though it was written second.
            new File(cache.saveFile(key.getBytes(), key)).setLastModified(key.equals("b") ? 1_000L : 5_000L + key.charAt(0));
        }
        cache.getFilePath("b"); // a read does not make it younger
        cache.evictIfNeeded();
        // With a limit of 2 and three files, one goes. It is b, the oldest by modified time, not
        // a, the first written.
        assertNull(cache.getFilePath("b"));
        assertNotNull(cache.getFilePath("a"));
        assertNotNull(cache.getFilePath("c"));
        assertEquals(2, cache.getCurrentCount());
    }

    @Test
    public void sizeEvictionDropsTheLeastRecentlyUsed() throws Exception {
        DiskLruCacheWrapper cache = new DiskLruCacheWrapper(dir, FileTypeConfig.createSizeBased(100));
        cache.saveFile(new byte[60], "first");
        // Two 60-byte files make 120 bytes against a limit of 100, so one must go.
        cache.saveFile(new byte[60], "second");
        cache.evictIfNeeded();
        assertNull(cache.getFilePath("first"));
        assertNotNull(cache.getFilePath("second"));
        // The current size is the byte total of what is left: 60.
        assertEquals(60, cache.getCurrentSize());
    }

    @Test
    public void journalKeepsEntriesAcrossReopenUnderNormalisedKeys() throws Exception {
        DiskLruCacheWrapper cache = new DiskLruCacheWrapper(dir, FileTypeConfig.createCountBased(10));
        String path = cache.saveFile("tune".getBytes(), "Songs/My Tune.MP3");
        // The key is lowercased and each slash, space and dot becomes an underscore, giving
        // songs_my_tune_mp3; the file on disk adds .0.
        assertEquals("songs_my_tune_mp3.0", new File(path).getName());
        // Closed before a second instance opens the same folder.
        cache.close();

        DiskLruCacheWrapper reopened = new DiskLruCacheWrapper(dir, FileTypeConfig.createCountBased(10));
        // Looked up in lower case and found, because both spellings normalize to the same key.
        String again = reopened.getFilePath("songs/my tune.mp3");
        assertEquals(path, again);
        assertArrayEquals("tune".getBytes(), Files.readAllBytes(new File(again).toPath()));
        // The size is the 4 bytes of "tune", looked up by the original mixed-case key.
        assertEquals(4, reopened.getFileSize("Songs/My Tune.MP3"));
    }

    @Test
    public void keyLongerThanTheCacheAllowsIsStillSaved() throws Exception {
        DiskLruCacheWrapper cache = new DiskLruCacheWrapper(dir, FileTypeConfig.createCountBased(10));
        // A 73-character key. Saving must still return a path, and a lookup by the same key must
        // return that path.
        String key = "videos/2024/onboarding/welcome_companion_intro_animation_high_quality.mp4";
        String path = cache.saveFile("clip".getBytes(), key);
        assertNotNull(path);
        assertEquals(path, cache.getFilePath(key));
    }
}
