/*
 * Downloads files with deduplication by key and a disk cache consulted first. A caller goes
 * through download or downloadAsync: under one shared lock the key is checked against running
 * tasks, then against FileCacheManager, and only on a miss is a DownloadTask registered and a
 * Retrofit call enqueued. Retrofit hands the response to a small daemon pool, where the body is
 * streamed into a DiskLruCacheWrapper while progress goes to every waiting callback. The result is
 * then recorded under the lock, each callback is notified on the main thread, and the task leaves
 * taskMap. setFileCacheManager must be called before any download, or every request fails at once.
 */
package ai.enjoy.mgr.downloader;

import ai.enjoy.mgr.AppExecutors;
import ai.enjoy.mgr.filecache.DiskLruCacheWrapper;
import ai.enjoy.mgr.filecache.FileCacheManager;
import ai.enjoy.net.api.download.DownloadApiService;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 文件下载管理器
 * <p>
 * 使用单例模式，支持并发环境下按 key 管理下载任务，支持同一个 key 多个地方请求等待同一个请求结果。
 * <p>
 * 通过 FileCacheManager 来管理下载的文件缓存，支持多种文件类型的缓存分离。
 * <p>
 * 设计说明：
 * 1. 根据 key 从缓存中读取文件，如果存在则直接回调返回（无需网络请求）
 * 2. 如果缓存不存在，则发起网络下载
 * 3. 下载完成后通过 DiskLruCacheWrapper 保存到缓存目录
 * <p>
 * 特性：
 * - 单例模式：全局唯一实例（静态内部类持有）
 * - 延迟初始化：apiService 在首次下载时创建
 * - baseUrl 管理：支持动态更新 baseUrl，无需重新创建实例
 * - 并发安全：使用 synchronized 块保证线程安全，使用 ConcurrentHashMap 存储任务
 * - 下载去重：同一个 key 的并发请求共享同一个网络请求结果
 * - 回调派发：结果和进度通知通过主线程 Handler 派发，支持多个回调同时等待同一个 key
 * - 状态管理：支持查询下载状态（未开始、下载中、成功、失败、已取消）
 * - 缓存优先：优先从缓存读取，缓存不存在时才发起网络请求
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";

    // 单例实例
    private static class Holder {
        /**
         * Built by the JVM the first time getInstance touches Holder, so creation happens once
         * without any explicit locking.
         */
        private static final DownloadManager INSTANCE = new DownloadManager();
    }

    // API 服务
    private volatile DownloadApiService apiService;
    /**
     * Guards taskMap changes, every DownloadTask's call, filePath and error, the baseUrl, the
     * apiService reset and fileCacheManager writes; the synchronized blocks are reentrant, which
     * lets startDownload run while downloadAsync already holds it.
     */
    private final Object lock = new Object();

    // 任务缓存：key -> 下载任务
    private final ConcurrentHashMap<String, DownloadTask> taskMap = new ConcurrentHashMap<>();

    // 配置
    private String baseUrl = "http://localhost/";

    // 主线程 Handler
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Retrofit 回调线程池
    private static final int DOWNLOAD_CALLBACK_THREADS = 3;  // 回调线程数
    /**
     * Retrofit delivers onResponse and onFailure on these threads. Each handler takes lock only to
     * check and record task state; the transfer itself runs without lock.
     */
    private final Executor callbackExecutor = Executors.newFixedThreadPool(
            DOWNLOAD_CALLBACK_THREADS,
            r -> {
                // All three pool threads share this one name, so thread dumps cannot tell them
                // apart by name.
                Thread thread = new Thread(r, "DownloadManager-CallbackThread");
                thread.setDaemon(true);  // 设置为守护线程，不阻塞 JVM 退出
                return thread;
            }
    );

    /**
     * 获取单例实例
     * <p>
     * apiService 采用延迟初始化，在首次下载时创建
     *
     * @return DownloadManager 实例
     */
    public static DownloadManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 初始化实例（私有构造函数，防止外部直接创建）
     * apiService 采用延迟初始化，不在构造函数中创建
     */
    private DownloadManager() {
    }

    /**
     * 初始化 Retrofit（延迟初始化）
     * 在首次下载时调用
     */
    private void initRetrofit() {
        // The read timeout bounds each wait for incoming bytes, not the whole transfer, so a slow
        // but steady large download can exceed 60 seconds without failing.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);

        // 添加拦截器：移除 GET 请求的 Content-Type 请求头
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // 如果是 GET 请求，移除 Content-Type 请求头
                if ("GET".equalsIgnoreCase(original.method())) {
                    Request.Builder builder = original.newBuilder();
                    builder.removeHeader("Content-Type");
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "移除 GET 请求的 Content-Type 请求头: " + original.url());
                    }
                    original = builder.build();
                }

                // 继续执行请求
                return chain.proceed(original);
            }
        });

        OkHttpClient okHttpClient = clientBuilder.build();

        // Retrofit requires a base URL ending in a slash, which setBaseUrl guarantees before this
        // builder ever sees a new value.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .callbackExecutor(callbackExecutor)  // Retrofit 回调在独立线程池中执行
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        apiService = retrofit.create(DownloadApiService.class);
    }

    /**
     * 获取 API 服务（延迟初始化）
     * 如果 apiService 未初始化，则初始化
     *
     * @return DownloadApiService 实例
     */
    private DownloadApiService getApiService() {
        // Double-checked lazy creation: the volatile read skips the lock once the service exists,
        // and the second check inside the lock stops two threads from both building a client.
        if (apiService == null) {
            synchronized (lock) {
                if (apiService == null) {
                    initRetrofit();
                }
                return apiService;
            }
        }
        return apiService;
    }

    /**
     * 设置基础 URL（可在运行时更新）
     *
     * @param baseUrl 基础 URL
     */
    public void setBaseUrl(String baseUrl) {
        // A null or empty value leaves the current baseUrl in place, whether that is the default
        // or one set earlier.
        if (baseUrl == null || baseUrl.isEmpty()) {
            Log.w(TAG, "baseUrl 不能为空，使用默认值");
            return;
        }

        synchronized (lock) {
            // 确保 baseUrl 以 / 结尾
            if (!baseUrl.endsWith("/")) {
                baseUrl = baseUrl + "/";
            }

            // Only a real change drops apiService; the next getApiService call then rebuilds the
            // client with the new base URL.
            if (!this.baseUrl.equals(baseUrl)) {
                this.baseUrl = baseUrl;
                // 清除旧的 apiService，下次使用时重新创建（使用新的 baseUrl）
                apiService = null;
                Log.d(TAG, "baseUrl 已更新: " + baseUrl + "（下次下载时重新初始化，实际下载不使用此 baseUrl）");
            }
        }
    }

    /**
     * 文件缓存管理器
     */
    private FileCacheManager fileCacheManager;

    /**
     * 设置文件缓存管理器
     * <p>
     * 需要在下载前设置
     *
     * @param fileCacheManager 文件缓存管理器实例
     */
    public void setFileCacheManager(FileCacheManager fileCacheManager) {
        synchronized (lock) {
            this.fileCacheManager = fileCacheManager;
        }
    }

    /**
     * 下载文件（异步）
     * <p>
     * 此方法会在后台线程中执行，不会阻塞UI线程。
     *
     * @param key          下载的 key（用于去重）
     * @param url          下载的 URL
     * @param fileType     文件类型（用于缓存目录管理）
     * @param onResultCall 下载成功/错误回调（可为 null，后续可通过轮询查询下载状态）
     */
    public void download(String key, String url, String fileType, DownloadCallback onResultCall) {
        // Moves the cache lookup and call setup off the caller's thread; all rejections and
        // results still come back through onResultCall.
        AppExecutors.getInstance().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                downloadAsync(key, url, fileType, onResultCall);
            }
        });
    }

    /**
     * 下载文件（包含缓存检查）
     * <p>
     * 先检查缓存，如果存在则直接回调，否则发起网络下载
     *
     * @param key          下载的 key（用于去重）
     * @param url          下载的 URL
     * @param fileType     文件类型（用于缓存目录管理）
     * @param onResultCall 下载成功/错误回调（可为 null，后续可通过轮询查询下载状态）
     */
    public void downloadAsync(String key, String url, String fileType, DownloadCallback onResultCall) {
        // The three checks below reject synchronously on the calling thread, not through the
        // main-thread handler, and register no task.
        if (key == null || key.isEmpty()) {
            Log.e(TAG, "下载 key 不能为空");
            if (onResultCall != null) {
                onResultCall.onError("下载 key 不能为空");
            }
            return;
        }

        if (url == null || url.isEmpty()) {
            Log.e(TAG, "下载 URL 不能为空");
            if (onResultCall != null) {
                onResultCall.onError("下载 URL 不能为空");
            }
            return;
        }

        if (fileCacheManager == null) {
            Log.e(TAG, "FileCacheManager 未设置，请先调用 setFileCacheManager()");
            if (onResultCall != null) {
                onResultCall.onError("FileCacheManager 未设置");
            }
            return;
        }

        // Everything from the map lookup to enqueuing runs in one lock hold, so two requests for
        // the same key can never both miss taskMap and start two downloads.
        synchronized (lock) {
            // 检查是否已存在相同 key 的任务
            DownloadTask existingTask = taskMap.get(key);

            if (existingTask == null) {
                // 创建新任务
                DownloadTask newTask = new DownloadTask(key, url, fileType);
                taskMap.put(key, newTask);

                // 添加回调
                if (onResultCall != null) {
                    newTask.callbacks.add(onResultCall);
                }

                // 检查缓存
                String cachedFilePath = fileCacheManager.getFilePath(fileType, key);
                // On a hit the task is added and removed within this same lock hold, so no other
                // thread ever sees it in taskMap and it never gets a call to cancel.
                if (cachedFilePath != null) {
                    Log.d(TAG, "缓存命中: key=" + key);
                    // 缓存中存在，直接回调
                    newTask.status.set(DownloadStatus.SUCCESS);
                    newTask.filePath = cachedFilePath;
                    notifyCallbacks(newTask, true, cachedFilePath, null);
                    taskMap.remove(key);
                    return;
                }

                // 缓存中不存在，发起网络下载
                startDownload(newTask);
            } else {
                Log.d(TAG, "任务已存在，添加回调: key=" + key);

                // 检查任务状态
                DownloadStatus status = existingTask.status.get();

                // Callbacks for an existing task in a finished state run right here on the calling
                // thread while the lock is held, unlike the main-thread delivery used for a
                // running task.
                if (status == DownloadStatus.SUCCESS) {
                    // 已经成功，直接回调
                    if (onResultCall != null) {
                        onResultCall.onSuccess(existingTask.filePath);
                    }
                } else if (status == DownloadStatus.FAILED || status == DownloadStatus.CANCELLED) {
                    // 已失败或已取消，直接回调错误
                    if (onResultCall != null) {
                        onResultCall.onError(existingTask.error != null ? existingTask.error : "下载失败");
                    }
                } else {
                    // 下载中，添加回调等待
                    if (onResultCall != null) {
                        // A callback added here, after the response has arrived, gets no progress
                        // events because the progress wrapper holds a copy of the list, but it
                        // still gets the final result because notifyCallbacks reads task.callbacks
                        // itself.
                        existingTask.callbacks.add(onResultCall);
                    }
                }
            }
        }
    }

    /**
     * 开始下载任务
     *
     * @param task 下载任务
     */
    private void startDownload(DownloadTask task) {
        // Called with the lock already held from downloadAsync; the IDLE check makes a second
        // start of the same task a no-op.
        synchronized (lock) {
            // 确保任务尚未开始
            if (task.status.get() != DownloadStatus.IDLE) {
                return;
            }

            task.status.set(DownloadStatus.DOWNLOADING);

            Log.d(TAG, "开始下载: key=" + task.key + ", url=" + task.url);

            // 创建下载调用
            task.call = getApiService().downloadFile(task.url);

            // 执行下载（使用异步方式）
            task.call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    // 自定义进度回调，通知所有等待该 key 的回调
                    ProgressCallbackWrapper progressCallback;
                    // Status is checked again because cancel may have run between enqueue and this
                    // callback; the list of waiting callbacks is copied here for progress
                    // reporting.
                    synchronized (lock) {
                        // 检查任务是否已被取消
                        if (task.status.get() != DownloadStatus.DOWNLOADING) {
                            return;
                        }
                        progressCallback = new ProgressCallbackWrapper(task.callbacks);
                    }

                    // The transfer runs without lock; the outcome is recorded under lock below.
                    String filePath = null;
                    String error = null;
                    // A success code with a null body takes the error branch, just like an HTTP
                    // failure.
                    if (response.isSuccessful() && response.body() != null) {
                        // 下载成功，保存文件到缓存
                        // 使用 try-finally 确保 ResponseBody 总是被关闭，防止资源泄漏
                        ResponseBody body = null;
                        try {
                            body = response.body();
                            InputStream inputStream = body.byteStream();
                            long contentLength = body.contentLength();  // 获取文件总长度

                            DiskLruCacheWrapper diskLruCacheWrapper = getDiskLruCacheWrapper(task.fileType);
                            if (diskLruCacheWrapper == null) {
                                throw new IOException("无法获取 DiskLruCacheWrapper");
                            }

                            // DiskLruCacheWrapper.saveFileFromStream 返回保存的文件路径
                            filePath = diskLruCacheWrapper.saveFileFromStream(inputStream, task.key, contentLength, progressCallback);

                            // A null path from the cache wrapper without an exception is also
                            // treated as a failure, and a fixed error message is given in its
                            // place.
                            if (filePath == null) {
                                error = "保存文件失败";
                            }
                        } catch (IOException e) {
                            Log.e(TAG, "下载失败: key=" + task.key, e);
                            error = e.getMessage();
                        } finally {
                            // 确保 ResponseBody 总是被关闭，防止资源泄漏
                            if (body != null) {
                                try {
                                    body.close();
                                } catch (Exception e) {
                                    Log.e(TAG, "关闭 ResponseBody 失败", e);
                                }
                            }
                        }
                    } else {
                        // 下载失败
                        error = "下载失败，HTTP状态码: " + response.code();
                        Log.e(TAG, error + ": key=" + task.key);
                    }

                    // If cancel ran during the transfer the status is CANCELLED and this block
                    // returns, so the callbacks, already told about the cancel, are not told a
                    // second time.
                    synchronized (lock) {
                        // 检查任务是否已被取消
                        if (task.status.get() != DownloadStatus.DOWNLOADING) {
                            return;
                        }

                        if (filePath != null) {
                            task.status.set(DownloadStatus.SUCCESS);
                            task.filePath = filePath;

                            // 缓存淘汰策略
                            checkAndEvict(task.fileType);

                            // 通知所有回调
                            notifyCallbacks(task, true, filePath, null);
                        } else {
                            task.status.set(DownloadStatus.FAILED);
                            task.error = error;
                            notifyCallbacks(task, false, null, task.error);
                        }

                        // 从任务列表中移除
                        taskMap.remove(task.key);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    synchronized (lock) {
                        // 检查任务是否已被取消
                        if (task.status.get() != DownloadStatus.DOWNLOADING) {
                            return;
                        }

                        Log.e(TAG, "下载失败: key=" + task.key, t);

                        task.status.set(DownloadStatus.FAILED);
                        task.error = t.getMessage();

                        // 通知所有回调
                        notifyCallbacks(task, false, null, task.error);

                        // 从任务列表中移除
                        taskMap.remove(task.key);
                    }
                }
            });
        }
    }

    /**
     * 获取 DiskLruCacheWrapper（用于下载）
     *
     * @param fileType 文件类型
     * @return DiskLruCacheWrapper 实例，可能为 null
     */
    private DiskLruCacheWrapper getDiskLruCacheWrapper(String fileType) {
        // Reads fileCacheManager without taking the lock; it may return null, which the download
        // path turns into an IOException.
        return fileCacheManager.getCacheForDownload(fileType);
    }

    /**
     * 检查并执行缓存淘汰策略
     * <p>
     * 淘汰在新线程中执行
     *
     * @param fileType 文件类型
     */
    private void checkAndEvict(String fileType) {
        try {
            DiskLruCacheWrapper wrapper = getDiskLruCacheWrapper(fileType);
            if (wrapper != null) {
                // Eviction gets a new thread on each successful download, so this method, called
                // under the lock, returns without waiting for disk work.
                new Thread(() -> wrapper.evictIfNeeded()).start();
            }
        } catch (Exception e) {
            Log.e(TAG, "执行淘汰策略失败", e);
        }
    }

    /**
     * 通知所有回调（通过主线程 Handler 执行）
     *
     * @param task         下载任务
     * @param isSuccess    true 表示成功，false 表示失败
     * @param successValue 成功时的值
     * @param errorMessage 失败时的错误信息
     */
    private void notifyCallbacks(DownloadTask task, boolean isSuccess, String successValue, String errorMessage) {
        // 在主线程执行回调
        mainHandler.post(() -> {
            // One posted Runnable serves all callbacks in order; each one's exception is caught
            // and logged so a failing callback does not keep the rest from running.
            for (DownloadCallback callback : task.callbacks) {
                try {
                    if (isSuccess) {
                        callback.onSuccess(successValue);
                    } else {
                        callback.onError(errorMessage);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "回调执行失败", e);
                }
            }
        });
    }

    /**
     * 获取任务状态
     *
     * @param key      下载 key
     * @param fileType 文件类型（可选，用于检查缓存）
     * @return 任务状态，如果任务不存在返回 null
     */
    public DownloadStatus getTaskStatus(String key, String fileType) {
        synchronized (lock) {
            DownloadTask task = taskMap.get(key);
            if (task != null) {
                // Finished tasks are removed from taskMap, so this mostly sees DOWNLOADING; a task
                // that failed or was cancelled is not remembered and later reads as null.
                return task.status.get();
            }

            // 如果任务不存在但提供了 fileType，检查缓存
            if (fileCacheManager != null && fileType != null) {
                String cachedFilePath = fileCacheManager.getFilePath(fileType, key);
                if (cachedFilePath != null) {
                    return DownloadStatus.SUCCESS;
                }
            }

            return null;
        }
    }

    /**
     * 获取任务状态（不检查缓存）
     *
     * @param key 下载 key
     * @return 任务状态，如果任务不存在返回 null
     */
    public DownloadStatus getTaskStatus(String key) {
        synchronized (lock) {
            DownloadTask task = taskMap.get(key);
            // Returns only the state of a running task; after completion this gives null even if
            // the file is in the cache.
            return task != null ? task.status.get() : null;
        }
    }

    /**
     * 取消下载任务
     *
     * @param key 下载 key
     */
    public void cancel(String key) {
        synchronized (lock) {
            DownloadTask task = taskMap.get(key);
            // Only tasks whose call has been created can be cancelled; a cache hit never stays in
            // taskMap, so cancel on such a key does nothing.
            if (task != null && task.call != null) {
                task.call.cancel();
                task.status.set(DownloadStatus.CANCELLED);
                task.error = "下载已取消";

                // 通知所有回调
                notifyCallbacks(task, false, null, task.error);

                // 从任务列表中移除
                taskMap.remove(key);
            }
        }
    }

    /**
     * 获取已下载文件的路径
     *
     * @param key      下载 key
     * @param fileType 文件类型
     * @return 文件路径，如果不存在返回 null
     */
    public String getDownloadedFilePath(String key, String fileType) {
        // Reads the cache directly with no lock and no task lookup, so a file still being written
        // for a running task gives whatever the cache reports for it.
        if (fileCacheManager == null) {
            return null;
        }
        return fileCacheManager.getFilePath(fileType, key);
    }

    /**
     * 进度回调包装器，用于多个回调同时等待同一个 key 时的进度通知
     * <p>
     * 进度回调通过主线程 mainHandler 执行
     */
    private class ProgressCallbackWrapper implements DiskLruCacheWrapper.ProgressCallback {
        /**
         * A copy made when the response arrives; callbacks added later are not in it.
         */
        private final List<DownloadCallback> callbacks;

        ProgressCallbackWrapper(List<DownloadCallback> callbacks) {
            // 创建副本，避免并发修改问题
            this.callbacks = new ArrayList<>(callbacks);
        }

        @Override
        public void onProgress(double progress, long totalBytesRead, long contentLength) {
            // 在主线程执行进度回调
            mainHandler.post(() -> {
                // Each progress event posts its own Runnable, so events arrive on the main thread
                // in the order they were reported.
                for (DownloadCallback callback : callbacks) {
                    try {
                        callback.onProgress(progress, totalBytesRead, contentLength);
                    } catch (Exception e) {
                        Log.e(TAG, "进度回调执行失败", e);
                    }
                }
            });
        }
    }

    /**
     * 下载任务内部类
     */
    private static class DownloadTask {
        final String key;
        final String url;
        final String fileType;
        final List<DownloadCallback> callbacks = new ArrayList<>();
        /**
         * Status moves IDLE to DOWNLOADING in startDownload, then to exactly one of SUCCESS,
         * FAILED or CANCELLED; every later step checks for DOWNLOADING so only the first outcome
         * counts.
         */
        final AtomicReference<DownloadStatus> status = new AtomicReference<>(DownloadStatus.IDLE);
        /**
         * Set in startDownload under the lock and used by cancel; it stays null for a task that
         * never reached the network.
         */
        Call<ResponseBody> call;
        String filePath;
        String error;

        DownloadTask(String key, String url, String fileType) {
            this.key = key;
            this.url = url;
            this.fileType = fileType;
        }
    }
}
