/*
 * Process-wide registry that gives each file-type name its own DiskLruCacheWrapper in a
 * subdirectory of the app cache's file_cache folder. Callers register a FileTypeConfig for a type
 * first; wrappers are created lazily on first use, or all at once by warmUpRegisteredCaches, and
 * reused until cleared or closed. Saves write synchronously through the wrapper and then queue the
 * wrapper's eviction on a single background thread. Operations on an unregistered type, or on one
 * whose cache failed to open, return null, false or 0 instead of throwing.
 */
package ai.enjoy.mgr.filecache;

import android.content.Context;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Android文件缓存管理器（磁盘缓存）
 * 基于DiskLruCache实现，支持两种淘汰策略（按大小/按数量）
 */
public class FileCacheManager {
    /** 文件类型 -> 淘汰配置映射（ConcurrentHashMap 提供线程安全） */
    private final ConcurrentHashMap<String, FileTypeConfig> typeConfigMap = new ConcurrentHashMap<>();

    /** 文件类型 -> DiskLruCacheWrapper 映射（ConcurrentHashMap 提供基础线程安全） */
    private final ConcurrentHashMap<String, DiskLruCacheWrapper> cacheMap = new ConcurrentHashMap<>();

    /** 单例实例 */
    private static FileCacheManager instance;
    /** Android Context */
    private Context context;

    /** 缓存基础目录 */
    private File baseCacheDir;

    /** 
     * 初始化缓存的锁，确保对同一 fileType 的初始化操作是原子的
     */
    private final Object cacheInitLock = new Object();

    /**
     * A single daemon thread runs queued evictions one at a time in submission order and does not
     * keep the process alive.
     */
    private final ExecutorService evictionExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "FileCacheEviction");
        thread.setDaemon(true);
        return thread;
    });
    
    /**
     * 私有构造函数
     */
    private FileCacheManager(Context context) {
        // Holding the application context avoids keeping whichever Activity first called
        // getInstance.
        this.context = context.getApplicationContext();
        // 创建缓存基础目录
        this.baseCacheDir = new File(context.getCacheDir(), "file_cache");
        if (!this.baseCacheDir.exists()) {
            this.baseCacheDir.mkdirs();
        }
    }

    /**
     * 获取单例实例
     */
    public static synchronized FileCacheManager getInstance(Context context) {
        // Only the first caller's context is used; later calls return the same instance whatever
        // context they pass.
        if (instance == null) {
            instance = new FileCacheManager(context);
        }
        return instance;
    }

    /**
     * 注册文件类型配置
     */
    public void registerFileType(String fileType, FileTypeConfig config) {
        // Re-registering a type whose wrapper already exists has no effect on that wrapper,
        // because getCache returns the stored wrapper before reading configs.
        typeConfigMap.put(fileType, config);
    }

    /**
     * 初始化指定类型的缓存
     */
    private DiskLruCacheWrapper initCacheForType(String fileType, FileTypeConfig config) {
            File cacheDir = new File(baseCacheDir, fileType);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            try {
                // On failure the error is logged and null returned without storing anything, so
                // the next getCache call tries to open the cache again.
                DiskLruCacheWrapper cache = new DiskLruCacheWrapper(cacheDir, config);
                cacheMap.put(fileType, cache);
                return cache;
            } catch (Exception e) {
                e.printStackTrace();
        }
        return null;
    }


    /**
     * 预热方法：提前初始化已注册配置的缓存实例
     */
    public void warmUpRegisteredCaches() {
        for (String fileType : typeConfigMap.keySet()) {
            getCache(fileType);
        }
    }

    /**
     * 获取指定类型的缓存
     * 使用 double-check，并在初始化时加锁，避免并发下重复初始化
     */
    private DiskLruCacheWrapper getCache(String fileType) {
        // 快速路径：无锁读取
        DiskLruCacheWrapper cache = cacheMap.get(fileType);
        if (cache != null) {
            return cache;
        }
        
        // 检查是否有配置
        FileTypeConfig config = typeConfigMap.get(fileType);
        if (config == null) {
            return null;
        }

        // 慢路径：加锁并再次检查
        synchronized (cacheInitLock) {
            // Re-reading under the lock lets only one thread open a DiskLruCache per type; a
            // thread that waited here finds the wrapper the first one stored.
            cache = cacheMap.get(fileType);
            if (cache == null) {
                cache = initCacheForType(fileType, config);
            }
            return cache;
        }
    }

    /**
     * 获取已注册类型的缓存（未注册返回 null）
     */
    public DiskLruCacheWrapper getCacheForDownload(String fileType) {
        return getCache(fileType);
    }
    
    /**
     * 为指定 key 生成文件路径（不写入）
     * 若缓存可用，返回缓存目录下对应的路径；
     * 否则返回 baseCacheDir 下该类型目录中的路径
     */
    public String createFilePath(String fileType, String key) {
        DiskLruCacheWrapper cache = getCache(fileType);
        if (cache == null) {
            // 缓存不可用：在默认目录下生成文件路径
            File fallbackDir = new File(baseCacheDir, fileType);
            if (!fallbackDir.exists()) {
                fallbackDir.mkdirs();
            }
            // The fallback uses the raw key as file name, without toValidKey, so it can differ
            // from the path the cache would give for the same key.
            String safeKey = (key == null) ? ("file_" + System.currentTimeMillis()) : key;
            File fallbackFile = new File(fallbackDir, safeKey);
            return fallbackFile.getAbsolutePath();
        }
        
        return cache.createFilePath(key);
    }
    
    /**
     * 保存文件内容
     * 同步写盘，异步执行淘汰策略
     */
    public String saveFile(String fileType, byte[] data, String key) {
        DiskLruCacheWrapper cache = getCache(fileType);
        if (cache == null) {
            return null;
        }

        // 同步保存文件
        String path = cache.saveFile(data, key);

        // 异步执行淘汰策略，避免阻塞调用线程
        if (path != null) {
            // Eviction is queued only after a successful save; in this class only saveFile
            // schedules it, so writes made through getCacheForDownload are not followed by
            // eviction here.
            evictionExecutor.execute(() -> {
                cache.evictIfNeeded();
            });
        }

        return path;
    }
    
    /**
     * 获取文件路径
     */
    public String getFilePath(String fileType, String key) {
        DiskLruCacheWrapper cache = getCache(fileType);
        if (cache == null) {
            return null;
        }
        
        return cache.getFilePath(key);
    }
    
    /**
     * 删除文件
     */
    public boolean deleteFile(String fileType, String key) {
        DiskLruCacheWrapper cache = getCache(fileType);
        if (cache == null) {
            return false;
        }
        
        return cache.deleteFile(key);
    }
    
    /**
     * 获取文件大小（字节）
     */
    public long getFileSize(String fileType, String key) {
        DiskLruCacheWrapper cache = getCache(fileType);
        if (cache == null) {
            return 0;
        }
        return cache.getFileSize(key);
    }

    
    /**
     * 按类型清空缓存
     */
    public void clearCache(String fileType) {
        // Removing the wrapper first means the next getCache for this type opens a new wrapper on
        // a recreated directory instead of reusing the deleted one.
        DiskLruCacheWrapper cache = cacheMap.remove(fileType);
        if (cache != null) {
            cache.clear();
        }
    }
    
    /**
     * 清空所有缓存
     */
    public void clearAllCache() {
        for (DiskLruCacheWrapper cache : cacheMap.values()) {
            cache.clear();
        }
        // Registered configs remain, so later calls reopen each type from its config.
        cacheMap.clear();
    }
    
    /**
     * 刷新所有缓存
     */
    public void flushAll() {
        for (DiskLruCacheWrapper cache : cacheMap.values()) {
            cache.flush();
        }
    }
    
    /**
     * 关闭所有缓存
     */
    public void closeAll() {
        for (DiskLruCacheWrapper cache : cacheMap.values()) {
            cache.close();
        }
        // Configs stay registered, so any later access reopens the type's cache.
        cacheMap.clear();
    }
}
