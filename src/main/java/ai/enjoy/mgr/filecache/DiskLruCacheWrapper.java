/*
 * Wraps a DiskLruCache in one directory so callers can store byte arrays or streams under any
 * string key and get back the absolute path of the committed file. Every public operation first
 * maps the caller's key through toValidKey, so saving, looking up, sizing and deleting with the
 * same raw key reach the same entry. Writes go through a DiskLruCache editor that is committed on
 * success and aborted on an IOException. Eviction follows FileTypeConfig: size limits are enforced
 * by DiskLruCache itself, while count limits are enforced by evictIfNeeded, which scans the
 * directory and removes the oldest files.
 */
package ai.enjoy.mgr.filecache;

import ai.enjoy.utils.MD5Util;

import android.os.Handler;
import android.os.Looper;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 磁盘缓存包装类
 * 封装DiskLruCache，提供类型化的缓存管理
 */
public class DiskLruCacheWrapper {
    /**
     * Changing this makes DiskLruCache.open treat the existing journal as incompatible and wipe
     * the directory.
     */
    private static final int APP_VERSION = 1;
    /**
     * One value per entry means each entry is a single file with index 0, which is why
     * getFileForKey always appends .0.
     */
    private static final int VALUE_COUNT = 1;
    
    private final DiskLruCache diskLruCache;
    private final FileTypeConfig config;
    /**
     * Serializes evictIfNeeded and clear with each other; the save, lookup and delete methods do
     * not take it.
     */
    private final Object lock = new Object();
    /**
     * Bound to the main looper so progress callbacks run on the UI thread, whatever thread is
     * writing the stream.
     */
    private final Handler mainHandler;
    
    DiskLruCacheWrapper(File directory, FileTypeConfig config) throws IOException {
        this.config = config;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // 根据配置初始化DiskLruCache
        long maxSize = config.getEvictionType() == FileTypeConfig.EvictionType.BY_SIZE 
            ? config.getMaxSize() : Long.MAX_VALUE;
        // For BY_COUNT the limit is Long.MAX_VALUE, so DiskLruCache's own size trimming never
        // removes anything and only evictByCount bounds the entry count.
        this.diskLruCache = DiskLruCache.open(directory, APP_VERSION, VALUE_COUNT, maxSize);
    }

    /**
     * 将 key 标准化为允许的字符集 [a-z0-9_-]
     * 非法字符将被替换为下划线，并统一转换为小写
     * 如果 key 为 null，将生成一个基于时间戳的默认 key
     */
    public String toValidKey(String key) {
        // A null key gets a fresh timestamp name, so a later lookup with null will not find an
        // earlier save.
        if (key == null) {
            return "file_" + System.currentTimeMillis();
        }
        // Lowercasing keeps 'A' and 'a' on one entry; e.g. 'My File.PNG' becomes 'my_file_png',
        // and different keys such as 'a.b' and 'a b' both collapse to 'a_b'.
        String validKey = key.toLowerCase().replaceAll("[^a-zA-Z0-9_-]", "_");
        // DiskLruCache accepts at most 64 characters, so a longer key is replaced by a hex hash
        // of the original key.
        return validKey.length() > 64 ? MD5Util.MD5(key) : validKey;
    }
    
    /**
     * 根据 key 获取文件路径
     * DiskLruCache 的文件名格式为：key.index（例如 key.0）
     */
    private File getFileForKey(String key) {
        // The path comes from DiskLruCache's naming convention rather than from the library, so it
        // matches the real file only while VALUE_COUNT stays 1.
        File directory = diskLruCache.getDirectory();
        return new File(directory, key + ".0");
    }
    
    /**
     * 生成文件路径（不写入，也不创建文件）
     */
    String createFilePath(String key) {
        // Only computes where a committed entry for this key would live; nothing is reserved, and
        // a file written here directly is not recorded in DiskLruCache's journal.
        String validKey = toValidKey(key);
        File file = getFileForKey(validKey);
        return file.getAbsolutePath();
    }
    
    /**
     * 保存文件内容
     */
    String saveFile(byte[] data, String key) {
        String validKey = toValidKey(key);
        DiskLruCache.Editor editor = null;
        try {
            // DiskLruCache.edit returns null while another editor for the same key is open, so
            // concurrent saves of one key make the later ones return null.
            editor = diskLruCache.edit(validKey);
            if (editor == null) {
                return null;
            }
            
            OutputStream outputStream = editor.newOutputStream(0);
            outputStream.write(data);
            // The stream is closed before commit so every byte is in the dirty file that commit
            // turns into key.0.
            outputStream.close();
            editor.commit();
            
            // 提交后返回文件路径
            File file = getFileForKey(validKey);
            // The path is returned only if the committed file is found; otherwise control falls
            // through to null.
            if (file.exists()) {
                return file.getAbsolutePath();
            }
        } catch (IOException e) {
            // Failures here are reported by a null return, not an exception; abort discards the
            // partial write, so any previous value for the key stays readable.
            e.printStackTrace();
            if (editor != null) {
                try {
                    editor.abort();
                } catch (IOException abortE) {
                    // ignore
                }
            }
        }
        return null;
    }
    
    /**
     * 从输入流保存文件内容
     * @param inputStream 输入流
     * @param key 文件key
     * @return 文件路径，失败返回null
     * @throws IOException 读取流异常
     */
    public String saveFileFromStream(InputStream inputStream, String key) throws IOException {
        String validKey = toValidKey(key);
        DiskLruCache.Editor editor = null;
        try {
            editor = diskLruCache.edit(validKey);
            // Returns null without reading or closing inputStream when the key is already being
            // edited.
            if (editor == null) {
                return null;
            }
            
            // 通过 editor 获取输出流写入
            OutputStream outputStream = editor.newOutputStream(0);
            
            byte[] buffer = new byte[8192];
            int bytesRead;
            // Copies in 8 KB chunks, so memory use stays constant whatever the stream length.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            
            outputStream.close();
            // The input stream is closed here on success and in the catch on failure, so once edit
            // succeeds the caller no longer owns it.
            inputStream.close();
            editor.commit();
            
            // 提交后返回文件路径
            File file = getFileForKey(validKey);
            if (file.exists()) {
                return file.getAbsolutePath();
            }
        } catch (IOException e) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeE) {
                    // ignore
                }
            }
            if (editor != null) {
                try {
                    editor.abort();
                } catch (IOException abortE) {
                    // ignore
                }
            }
            // The editor is aborted before rethrowing, leaving any previous value intact, and the
            // caller receives the original IOException.
            throw e;
        }
        return null;
    }
    
    /**
     * 下载进度回调接口
     */
    public interface ProgressCallback {
        /**
         * 下载进度回调
         * @param progress 进度 0.0-1.0
         * @param downloaded 已下载字节数
         * @param total 总字节数
         */
        void onProgress(double progress, long downloaded, long total);
    }
    
    /**
     * 从输入流保存文件内容，支持进度回调
     * @param inputStream 输入流
     * @param key 文件key
     * @param totalSize 总字节数（用于计算进度）
     * @param progressCallback 进度回调
     * @return 文件路径，失败返回null
     * @throws IOException 读取流异常
     */
    public String saveFileFromStream(InputStream inputStream, String key, long totalSize, 
                                     ProgressCallback progressCallback) throws IOException {
        String validKey = toValidKey(key);
        DiskLruCache.Editor editor = null;
        try {
            editor = diskLruCache.edit(validKey);
            if (editor == null) {
                return null;
            }
            
            // 通过 editor 获取输出流写入
            OutputStream outputStream = editor.newOutputStream(0);
            
            byte[] buffer = new byte[8192];
            int bytesRead;
            long totalDownloaded = 0;
            
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
                totalDownloaded += bytesRead;
                
                // 回调进度（在主线程）
                if (progressCallback != null && totalSize > 0) {
                    // Progress is the fraction of totalSize written so far, e.g. 8192 of 32768
                    // bytes gives 0.25; it is not clamped, and nothing is posted when totalSize is
                    // 0 or negative or no callback is given.
                    final double progress = (double) totalDownloaded / totalSize;
                    // Copied into finals because the Runnable runs later on the main thread while
                    // totalDownloaded keeps changing.
                    final long downloaded = totalDownloaded;
                    final long total = totalSize;
                    // One Runnable is posted per chunk, so a 1 MB stream queues at least 128
                    // callbacks, some of which may run after this method has returned.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressCallback.onProgress(progress, downloaded, total);
                        }
                    });
                }
            }
            
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            editor.commit();
            
            // 提交后返回文件路径
            File file = getFileForKey(validKey);
            if (file.exists()) {
                return file.getAbsolutePath();
            }
        } catch (IOException e) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeE) {
                    // ignore
                }
            }
            if (editor != null) {
                try {
                    editor.abort();
                } catch (IOException abortE) {
                    // ignore
                }
            }
            throw e;
        }
        return null;
    }
    
    /**
     * 获取文件路径
     */
    String getFilePath(String key) {
        String validKey = toValidKey(key);
        try {
            // get returns a snapshot only for a committed entry and marks it recently used for
            // DiskLruCache's size trimming; the snapshot is closed at once because only the path
            // is needed.
            DiskLruCache.Snapshot snapshot = diskLruCache.get(validKey);
            if (snapshot != null) {
                snapshot.close();
                File file = getFileForKey(validKey);
                if (file.exists()) {
                    return file.getAbsolutePath();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 删除文件
     */
    boolean deleteFile(String key) {
        String validKey = toValidKey(key);
        try {
            // remove returns false when no committed entry exists for the key or the entry is
            // currently being edited.
            return diskLruCache.remove(validKey);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * 获取文件大小
     */
    long getFileSize(String key) {
        String validKey = toValidKey(key);
        try {
            DiskLruCache.Snapshot snapshot = diskLruCache.get(validKey);
            if (snapshot != null) {
                snapshot.close();
                File file = getFileForKey(validKey);
                if (file.exists()) {
                    // The length is read from the file on disk; a return of 0 may mean no entry, a
                    // failed lookup or an empty file.
                    return file.length();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
    
    /**
     * 执行淘汰策略
     * BY_COUNT: 手动清理最旧文件
     * BY_SIZE: 主动调用flush()提前触发DiskLruCache淘汰
     */
    public void evictIfNeeded() {
        synchronized (lock) {
            try {
                // BY_COUNT removes the oldest files here; for BY_SIZE, flush makes DiskLruCache
                // trim least recently used entries until the total is within maxSize, then writes
                // out the journal.
                if (config.getEvictionType() == FileTypeConfig.EvictionType.BY_COUNT) {
                    evictByCount();
                } else if (config.getEvictionType() == FileTypeConfig.EvictionType.BY_SIZE) {
                    // BY_SIZE: 主动刷新journal，提前触发淘汰机制
                    diskLruCache.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 按数量淘汰
     */
    private void evictByCount() throws IOException {
        List<KeyInfo> keys = getAllKeys();
        // Nothing is removed while the entry count is at or under maxCount, e.g. 10 entries with
        // maxCount 10.
        if (keys.size() <= config.getMaxCount()) {
            return;
        }
        
        // 按最后修改时间排序，删除最旧的文件
        Collections.sort(keys, Comparator.comparingLong(KeyInfo::getLastModified));
        // Ordering is by file modification time, i.e. when each entry was last written, so reads
        // do not keep an entry alive; e.g. 13 entries with maxCount 10 gives deleteCount 3 and
        // removes the three oldest.
        int deleteCount = (int) (keys.size() - config.getMaxCount());
        for (int i = 0; i < deleteCount; i++) {
            // An entry being edited is not removed, so the count can stay above maxCount until a
            // later eviction.
            diskLruCache.remove(keys.get(i).getKey());
        }
    }
    
    /**
     * 获取所有key信息（用于淘汰策略）
     * 注意：返回的 key 已经是有效的 key（不需要再次转换）
     */
    private List<KeyInfo> getAllKeys() throws IOException {
        // Built from the directory listing, not from DiskLruCache's journal, so any file named
        // like key.digits is counted.
        List<KeyInfo> keys = new ArrayList<>();
        File directory = diskLruCache.getDirectory();
        File[] files = directory.listFiles();
        if (files != null) {
            // 使用 Map 来去重，因为每个 key 可能对应多个索引的文件
            Map<String, Long> keyMap = new HashMap<>();
            for (File file : files) {
                if (file.isFile()) {
                    String fileName = file.getName();
                    // 过滤掉临时文件和journal文件
                    if (!fileName.endsWith(".tmp") && !fileName.equals("journal") && !fileName.startsWith("journal.")) {
                        // 文件名格式：key.index
                        // 使用 lastIndexOf 找到最后一个点，因为 key 可能包含点
                        int lastDotIndex = fileName.lastIndexOf('.');
                        // E.g. 'photo_1.0' yields key 'photo_1'; names with no dot, a leading dot,
                        // or a non-numeric suffix such as 'x.bin' are ignored.
                        if (lastDotIndex > 0) {
                            String indexStr = fileName.substring(lastDotIndex + 1);
                            try {
                                // 验证是索引数字
                                Integer.parseInt(indexStr);
                                // 提取 key（文件名中的 key 部分，已经是有效的 key）
                                String key = fileName.substring(0, lastDotIndex);
                                long lastModified = file.lastModified();
                                // 使用最新的修改时间（如果有多个文件）
                                if (!keyMap.containsKey(key) || lastModified > keyMap.get(key)) {
                                    keyMap.put(key, lastModified);
                                }
                            } catch (NumberFormatException e) {
                                // 不是数字，不是索引文件，跳过
                            }
                        }
                    }
                }
            }
            
            for (Map.Entry<String, Long> entry : keyMap.entrySet()) {
                keys.add(new KeyInfo(entry.getKey(), entry.getValue()));
            }
        }
        return keys;
    }
    
    /**
     * 清空缓存
     */
    void clear() {
        synchronized (lock) {
            try {
                // delete closes the DiskLruCache and deletes the directory's contents, so this
                // wrapper is unusable afterwards; FileCacheManager drops it from its map so a new
                // one opens on the next access.
                diskLruCache.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 获取当前缓存大小
     */
    long getCurrentSize() {
        // Byte total of committed entries as tracked by DiskLruCache.
        return diskLruCache.size();
    }
    
    /**
     * 获取当前缓存数量
     */
    int getCurrentCount() {
        try {
            // Counts keys found by scanning the directory, returning 0 if the scan fails.
            return getAllKeys().size();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
    
    /**
     * 刷新缓存
     */
    void flush() {
        try {
            diskLruCache.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 关闭缓存
     */
    void close() {
        try {
            // After close, DiskLruCache rejects further operations with IllegalStateException,
            // which the methods here do not catch.
            diskLruCache.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Key信息（用于淘汰策略）
     */
    private static class KeyInfo {
        private final String key;
        private final long lastModified;
        
        KeyInfo(String key, long lastModified) {
            this.key = key;
            this.lastModified = lastModified;
        }
        
        String getKey() {
            return key;
        }
        
        long getLastModified() {
            return lastModified;
        }
    }
}
