/*
 * Plays short sounds through one shared SoundPool, loading each raw resource or file on first use
 * and caching the pool's sound id under a "res_" or "file_" key. init or initAsync must run first;
 * play and preload calls made while initialization runs are stored as Runnables and replayed once
 * the pool exists, while calls before any init or after release are logged and return without
 * effect. Since SoundPool loads asynchronously, a play for a sound still loading is queued per
 * sound id and fired by the load-complete listener, and a failed load is recorded so later plays
 * return 0 at once. The monitor of loadStatusMap guards the load status map and the pending
 * queues.
 */
package ai.enjoy.mgr.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * 音效管理器
 * 使用 SoundPool 实现低延迟播放
 * 单例模式 + 支持预加载 + 支持资源ID和文件路径
 */
public class SoundEffectManager {

    private static final String TAG = "SoundEffectManager";
    /**
     * Passed to SoundPool.Builder as the cap on streams playing at the same time.
     */
    private static final int MAX_STREAMS = 10;
    /**
     * When the cache already holds 50 keys, one entry is evicted before the new key is put, so the
     * map holds at most 50 entries.
     */
    private static final int MAX_CACHE_SIZE = 50;

    /**
     * Holder is initialized by the JVM on the first getInstance call, which creates the single
     * instance lazily and exactly once without explicit locking.
     */
    private static class Holder {
        private static final SoundEffectManager INSTANCE = new SoundEffectManager();
    }

    public static SoundEffectManager getInstance() {
        return Holder.INSTANCE;
    }

    /** 待播放任务的内部类 */
    private static class PendingPlayTask {
        /**
         * Equals the map key the task is queued under; volume is the value given when the request
         * was made.
         */
        int soundId;
        float volume;

        PendingPlayTask(int soundId, float volume) {
            this.soundId = soundId;
            this.volume = volume;
        }
    }

    /**
     * Null until initializeSoundPool runs, and set back to null by release.
     */
    private SoundPool soundPool;
    /**
     * key: "res_" + 资源ID 或 "file_" + 文件路径 -> soundPool load 返回的 int id
     */
    private final Map<String, Integer> soundCache = new HashMap<>();
    /** key: soundPool load 返回的 int id -> 加载是否成功 */
    private final Map<Integer, Boolean> loadStatusMap = new HashMap<>();
    /** key: soundId -> 待播放任务队列（音效加载完成后自动播放） */
    private final Map<Integer, List<PendingPlayTask>> pendingPlayTasks = new HashMap<>();

    /** 初始化同步锁 */
    private final Object initializationLock = new Object();
    /** 初始化期间延后执行的公开方法调用 */
    private final List<Runnable> pendingInitializationTasks = new ArrayList<>();

    /**
     * The application context taken in beginInitialization, so no Activity is held; resource loads
     * go through it.
     */
    private Context appContext;
    /**
     * Used only by the overloads without a volume argument; overloads that take a volume ignore
     * it.
     */
    private float currentVolume = 1.0f;

    /** 使用 volatile 确保多线程可见性 */
    private volatile boolean isInitialized = false;
    /**
     * Read and written only under initializationLock, so it needs no volatile.
     */
    private boolean isInitializing = false;

    private SoundEffectManager() {
    }

    /**
     * 初始化音效池 (同步方式)
     */
    public void init(@NonNull Context context) {
        // Builds the pool on the caller's thread; beginInitialization rejects this call if another
        // init already finished or is still running, so only one caller builds the pool.
        if (!beginInitialization(context)) {
            return;
        }
        initializeSoundPool();
    }

    /**
     * 异步初始化音效池，避免主线程阻塞
     */
    public void initAsync(@NonNull Context context, @NonNull Executor executor) {
        if (!beginInitialization(context)) {
            return;
        }
        // Returns before the pool exists; play and preload calls arriving until the executor
        // finishes are queued in pendingInitializationTasks instead of being dropped.
        executor.execute(this::initializeSoundPool);
    }

    /**
     * Check and set happen under one lock, so of two concurrent init calls only the one that flips
     * isInitializing gets true.
     */
    private boolean beginInitialization(@NonNull Context context) {
        synchronized (initializationLock) {
            if (isInitialized) {
                Log.w(TAG, "SoundEffectManager already initialized");
                return false;
            }
            if (isInitializing) {
                Log.w(TAG, "SoundEffectManager initialization already running");
                return false;
            }
            this.appContext = context.getApplicationContext();
            isInitializing = true;
            return true;
        }
    }

    /**
     * Builds the pool and registers the listener before publishing isInitialized, so no caller
     * that sees the flag can reach a null pool.
     */
    private void initializeSoundPool() {
        // Marks the sounds as game sonification for the system's audio routing and volume
        // handling.
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build();

        soundPool = new SoundPool.Builder()
            .setMaxStreams(MAX_STREAMS)
            .setAudioAttributes(audioAttributes)
            .build();

        // 设置加载完成监听器，自动播放等待中的音效
        soundPool.setOnLoadCompleteListener((pool, soundId, status) -> {
            // A status of 0 means the load succeeded. The pending list is removed and played while
            // loadStatusMap is held, so a concurrent play cannot add a task to a list that has
            // already been taken.
            if (status == 0) {
                Log.d(TAG, "Sound loaded successfully: " + soundId);
                synchronized (loadStatusMap) {
                    loadStatusMap.put(soundId, true);
                    
                    // 播放等待中的任务
                    List<PendingPlayTask> tasks = pendingPlayTasks.remove(soundId);
                    if (tasks != null && !tasks.isEmpty()) {
                        Log.d(TAG, "Playing " + tasks.size() + " pending tasks for soundId: " + soundId);
                        for (PendingPlayTask task : tasks) {
                            playLoadedSound(task.soundId, task.volume);
                        }
                    }
                }
            } else {
                Log.e(TAG, "Sound load failed: " + soundId + ", status: " + status);
                // Recording false makes later plays return 0 without queuing; requests already
                // queued for this id are dropped unplayed.
                synchronized (loadStatusMap) {
                    loadStatusMap.put(soundId, false);
                    pendingPlayTasks.remove(soundId);
                }
            }
        });

        List<Runnable> tasksToRun;
        synchronized (initializationLock) {
            // Queued tasks run after the lock is released and after isInitialized is true, so each
            // re-entered public call passes the init checks and is not queued again.
            isInitialized = true;
            isInitializing = false;
            tasksToRun = new ArrayList<>(pendingInitializationTasks);
            pendingInitializationTasks.clear();
        }
        Log.i(TAG, "SoundEffectManager initialized");
        for (Runnable task : tasksToRun) {
            task.run();
        }
    }

    /**
     * 播放音效 (通过资源ID)
     * 
     * @param resId 音效资源ID (R.raw.xxx)
     * @return streamId, 可用于停止播放; 未就绪或未初始化返回 -1, 播放失败返回 0
     */
    public int play(@RawRes int resId) {
        return play(resId, currentVolume);
    }

    /**
     * 播放音效 (通过资源ID, 带音量)
     */
    public int play(@RawRes int resId, float volume) {
        // While initialization runs, a lambda calling this same overload is queued and -1 is
        // returned now; the stream id from the replayed call is discarded.
        if (enqueueAfterInitialization(() -> play(resId, volume))) {
            return -1;
        }

        if (!checkInitialized()) {
            return -1;
        }

        // The prefix keeps resource ids and file paths in separate key spaces within one map.
        String key = "res_" + resId;
        Integer soundId = soundCache.get(key);
        if (soundId == null) {
            // load returns a sound id at once, while decoding finishes later and is reported to
            // the listener. The size check comes after loading, so the new id is never the one
            // evicted.
            soundId = soundPool.load(appContext, resId, 1);
            // Example: with 50 keys cached, a new sound evicts one entry, then the put brings the
            // size back to 50.
            if (soundCache.size() >= MAX_CACHE_SIZE) {
                clearOldestCache();
            }
            soundCache.put(key, soundId);
            Log.d(TAG, "Loading sound from resource: " + resId + ", soundId: " + soundId);
        }

        // 检查音效是否已加载完成
        synchronized (loadStatusMap) {
            Boolean loaded = loadStatusMap.get(soundId);
            // FALSE means the listener reported a failed load; the id stays cached, so every later
            // play of this resource returns 0.
            if (Boolean.FALSE.equals(loaded)) {
                Log.e(TAG, "Sound failed to load, not playing: " + resId);
                return 0;
            }
            // A load still in progress queues the request, and the listener plays it once
            // loading completes.
            if (loaded == null || !loaded) {
                // 音效还在加载中，将播放请求放入等待队列
                if (!pendingPlayTasks.containsKey(soundId)) {
                    // One list per sound id: three plays before the load completes queue three
                    // tasks, and the listener starts three streams.
                    pendingPlayTasks.put(soundId, new ArrayList<>());
                }
                pendingPlayTasks.get(soundId).add(new PendingPlayTask(soundId, volume));
                Log.d(TAG, "Sound not ready, added to pending queue: " + resId);
                return -1;
            }
        }

        // Reached only when the listener has recorded a successful load.
        return playLoadedSound(soundId, volume);
    }

    /**
     * 播放已加载完成的音效
     */
    private int playLoadedSound(int soundId, float volume) {
        // Uses the same volume on left and right, priority 1, no loop and normal rate; SoundPool
        // returns 0 when it cannot start a stream.
        int streamId = soundPool.play(
            soundId,
            volume, volume,
            1,      // priority
            0,      // loop (0=不循环)
            1.0f    // rate (播放速率)
        );

        if (streamId != 0) {
            Log.d(TAG, "Playing sound: soundId=" + soundId + ", streamId=" + streamId);
        } else {
            Log.e(TAG, "Failed to play sound: soundId=" + soundId);
        }
        return streamId;
    }

    /**
     * 播放音效 (通过文件路径)
     * 
     * @param path 音效文件绝对路径
     * @return streamId, 可用于停止播放; 未就绪、文件不可读或未初始化返回 -1, 播放失败返回 0
     */
    public int playFromFile(@NonNull String path) {
        return playFromFile(path, currentVolume);
    }

    /**
     * 播放音效 (通过文件路径, 带音量)
     */
    public int playFromFile(@NonNull String path, float volume) {
        if (enqueueAfterInitialization(() -> playFromFile(path, volume))) {
            return -1;
        }

        if (!checkInitialized()) {
            return -1;
        }

        // Checked on every call, even for a cached path, so an unreadable file returns -1 although
        // its sound may still be in the pool.
        File file = new File(path);
        if (!file.exists() || !file.canRead()) {
            Log.e(TAG, "File not found or cannot read: " + path);
            return -1;
        }

        String key = "file_" + path;
        Integer soundId = soundCache.get(key);
        if (soundId == null) {
            soundId = soundPool.load(path, 1);
            if (soundCache.size() >= MAX_CACHE_SIZE) {
                clearOldestCache();
            }
            soundCache.put(key, soundId);
            Log.d(TAG, "Loading sound from file: " + path + ", soundId: " + soundId);
        }

        // 检查音效是否已加载完成
        synchronized (loadStatusMap) {
            Boolean loaded = loadStatusMap.get(soundId);
            if (Boolean.FALSE.equals(loaded)) {
                Log.e(TAG, "Sound failed to load, not playing: " + path);
                return 0;
            }
            if (loaded == null || !loaded) {
                // 将播放请求放入等待队列
                if (!pendingPlayTasks.containsKey(soundId)) {
                    pendingPlayTasks.put(soundId, new ArrayList<>());
                }
                pendingPlayTasks.get(soundId).add(new PendingPlayTask(soundId, volume));
                Log.d(TAG, "Sound not ready, added to pending queue: " + path);
                return -1;
            }
        }

        return playLoadedSound(soundId, volume);
    }

    /**
     * 停止播放
     */
    public void stop(int streamId) {
        // Stream ids from play are positive, so the -1 and 0 results of play are ignored here.
        if (checkInitialized() && streamId > 0) {
            soundPool.stop(streamId);
            Log.d(TAG, "Stopped sound: " + streamId);
        }
    }

    /**
     * 设置音量 (0.0 - 1.0)
     */
    public void setVolume(float volume) {
        // Clamps into [0, 1]: 1.5 becomes 1.0 and -0.2 becomes 0.0. It affects only later calls
        // that use the default volume.
        this.currentVolume = Math.max(0f, Math.min(1f, volume));
        Log.d(TAG, "Volume set to: " + currentVolume);
    }

    public float getVolume() {
        return currentVolume;
    }

    /**
     * 预加载音效 (通过资源ID)
     */
    public void preload(@RawRes int resId) {
        // Only starts loading; no play task is queued, so the listener just records the status.
        if (enqueueAfterInitialization(() -> preload(resId))) {
            return;
        }

        if (!checkInitialized()) {
            return;
        }

        String key = "res_" + resId;
        synchronized (loadStatusMap) {
            // Unlike play, the cache lookup and insert happen under the loadStatusMap lock.
            if (!soundCache.containsKey(key)) {
                int soundId = soundPool.load(appContext, resId, 1);
                if (soundCache.size() >= MAX_CACHE_SIZE) {
                    clearOldestCache();
                }
                soundCache.put(key, soundId);
                Log.d(TAG, "Preloading sound: " + resId + ", soundId: " + soundId);
            }
        }
    }

    /**
     * 预加载音效 (通过文件路径)
     */
    public void preloadFromFile(@NonNull String path) {
        if (enqueueAfterInitialization(() -> preloadFromFile(path))) {
            return;
        }

        if (!checkInitialized()) {
            return;
        }

        File file = new File(path);
        if (!file.exists() || !file.canRead()) {
            Log.e(TAG, "Cannot preload, file not found: " + path);
            return;
        }

        String key = "file_" + path;
        synchronized (loadStatusMap) {
            if (!soundCache.containsKey(key)) {
                int soundId = soundPool.load(path, 1);
                if (soundCache.size() >= MAX_CACHE_SIZE) {
                    clearOldestCache();
                }
                soundCache.put(key, soundId);
                Log.d(TAG, "Preloading sound from file: " + path + ", soundId: " + soundId);
            }
        }
    }

    /**
     * 卸载指定资源ID的音效
     */
    public void unload(@RawRes int resId) {
        // Not queued during initialization, so a call before init finishes logs an error and does
        // nothing.
        if (!checkInitialized()) {
            return;
        }

        String key = "res_" + resId;
        synchronized (loadStatusMap) {
            Integer soundId = soundCache.remove(key);
            if (soundId != null) {
                // Also drops the status and queued requests, so a later play loads the sound again
                // under a new id.
                soundPool.unload(soundId);
                loadStatusMap.remove(soundId);
                pendingPlayTasks.remove(soundId);
                Log.d(TAG, "Unloaded sound: " + resId);
            }
        }
    }

    /**
     * 卸载指定文件路径的音效
     */
    public void unloadFromFile(@NonNull String path) {
        if (!checkInitialized()) {
            return;
        }

        String key = "file_" + path;
        synchronized (loadStatusMap) {
            // Removes only the key for this exact path string.
            Integer soundId = soundCache.remove(key);
            if (soundId != null) {
                soundPool.unload(soundId);
                loadStatusMap.remove(soundId);
                pendingPlayTasks.remove(soundId);
                Log.d(TAG, "Unloaded sound from file: " + path);
            }
        }
    }

    /**
     * 清空所有缓存
     */
    public void clearCache() {
        if (!checkInitialized()) {
            return;
        }

        synchronized (loadStatusMap) {
            // Unloads every cached id, including those still loading; their queued requests are
            // discarded unplayed.
            for (Integer soundId : soundCache.values()) {
                soundPool.unload(soundId);
            }
            soundCache.clear();
            loadStatusMap.clear();
            pendingPlayTasks.clear();
        }
        Log.i(TAG, "Cache cleared");
    }

    /**
     * 释放资源
     */
    public void release() {
        // Also returns early while initialization is still running, since the flag is not yet set.
        if (!isInitialized) {
            return;
        }

        // Runs while isInitialized is still true, because clearCache returns early otherwise.
        clearCache();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        appContext = null;
        synchronized (initializationLock) {
            // With both flags false, init or initAsync can build a new pool after release.
            pendingInitializationTasks.clear();
            isInitialized = false;
            isInitializing = false;
        }
        Log.i(TAG, "SoundEffectManager released");
    }

    /**
     * 初始化进行中时，将调用延后到初始化完成后执行
     * 已延后返回 true
     */
    private boolean enqueueAfterInitialization(@NonNull Runnable task) {
        // Returns true only while initialization runs; before any init and after it completes it
        // returns false, and the caller goes on to checkInitialized.
        synchronized (initializationLock) {
            if (isInitialized) {
                return false;
            }
            if (isInitializing) {
                pendingInitializationTasks.add(task);
                return true;
            }
            return false;
        }
    }

    /**
     * 检查是否已初始化
     * 如果未初始化会记录错误日志
     */
    private boolean checkInitialized() {
        if (!isInitialized) {
            Log.e(TAG, "SoundEffectManager not initialized! Call init() first.");
            return false;
        }
        return true;
    }

    /**
     * 移除缓存中按迭代顺序的第一项
     */
    private void clearOldestCache() {
        if (!soundCache.isEmpty()) {
            String firstKey = soundCache.keySet().iterator().next();
            Integer soundId = soundCache.remove(firstKey);
            if (soundId != null) {
                soundPool.unload(soundId);
                loadStatusMap.remove(soundId);
                // The evicted entry's queued requests are dropped without playing.
                pendingPlayTasks.remove(soundId);
                Log.d(TAG, "Cleared oldest cache: " + firstKey);
            }
        }
    }

    /**
     * 获取缓存大小
     */
    public int getCacheSize() {
        // Counts cached keys, including sounds still loading and sounds whose load failed.
        return soundCache.size();
    }

    /**
     * 获取初始化状态
     */
    public boolean isInitialized() {
        // Stays false while initialization is still in progress.
        return isInitialized;
    }
}
