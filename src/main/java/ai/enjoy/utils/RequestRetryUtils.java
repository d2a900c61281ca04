/*
 * Loads images with Glide and enqueues Retrofit calls, repeating a failed attempt after a growing
 * delay until a per-call retry limit is reached. Each public overload starts a private loader with
 * a retry count of 0. On failure, that loader's listener posts the same loader to the main-thread
 * handler with the count raised by one, so the count and the limit travel as arguments rather than
 * as shared state. The delay comes from getRetryDelay, and Glide retries are dropped when
 * isContextValid rejects an Activity. Retrofit retries clone the caller's Call for every attempt
 * and stop as soon as that Call is cancelled.
 */
package ai.enjoy.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.elvishew.xlog.XLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestRetryUtils {
    private static final String TAG = "RequestRetryUtils";
    /**
     * Number of retries after the first attempt, so a load with this limit makes at most four
     * attempts in total.
     */
    private static final int DEFAULT_MAX_RETRY = 3;
    /**
     * Every retry is posted here, so retried loads and enqueues start on the main thread whichever
     * thread reported the failure.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private RequestRetryUtils() {}

    // ==================== 图片加载重试 ====================

    /**
     * Glide 加载图片并自动重试
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        // Zero resource ids mean neither a placeholder nor an error drawable is set, because
        // loadImageInternal only applies non-zero ids.
        loadImage(context, url, imageView, 0, 0, DEFAULT_MAX_RETRY);
    }

    public static void loadImage(Context context, String url, ImageView imageView,
                                 int placeholderRes, int errorRes, int maxRetry) {
        loadImageInternal(context, url, imageView, placeholderRes, errorRes, maxRetry, 0);
    }

    public static void loadImage(Context context, String url, ImageView imageView,
                                 RequestOptions options, int maxRetry) {
        loadImageInternal(context, url, imageView, options, maxRetry, 0);
    }

    /**
     * 支持自定义 RequestBuilder
     */
    public static void loadImage(Context context, String url, ImageView imageView,
                                 RequestBuilder<Drawable> requestBuilder, int maxRetry) {
        loadImageWithBuilder(context, url, imageView, requestBuilder, maxRetry, 0);
    }

    /**
     * Rebuilds the whole Glide request from the raw arguments on every attempt, so each retry gets
     * a fresh builder and a listener that carries the new retryCount.
     */
    private static void loadImageInternal(Context context, String url, ImageView imageView,
                                          int placeholderRes, int errorRes, int maxRetry, int retryCount) {
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(url);
        if (placeholderRes != 0) {
            requestBuilder = requestBuilder.placeholder(placeholderRes);
        }
        if (errorRes != 0) {
            requestBuilder = requestBuilder.error(errorRes);
        }
        requestBuilder
                .listener(createRetryListener(context, url, imageView, placeholderRes, errorRes, maxRetry, retryCount))
                .into(imageView);
    }

    private static void loadImageInternal(Context context, String url, ImageView imageView,
                                          RequestOptions options, int maxRetry, int retryCount) {
        Glide.with(context).load(url)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                        // retryCount counts the retries already made: with maxRetry 3 the attempts
                        // run with counts 0 to 3, and only the attempt with count 3 gives up. A
                        // maxRetry of 0 disables retrying.
                        if (retryCount < maxRetry) {
                            long delay = getRetryDelay(retryCount);
                            XLog.tag(TAG).w("Glide load failed, retry %d/%d after %dms: %s",
                                    retryCount + 1, maxRetry, delay, url);
                            // The request is captured now so that the posted check can tell
                            // whether the view still holds this same failed request when the delay
                            // ends.
                            Request failedRequest = target.getRequest();
                            MAIN_HANDLER.postDelayed(() -> {
                                // Glide.with throws for a destroyed Activity, so a pending retry
                                // is dropped once the Activity is finishing or destroyed, or once
                                // the view has started another load.
                                if (isContextValid(context) && target.getRequest() == failedRequest) {
                                    loadImageInternal(context, url, imageView, options, maxRetry, retryCount + 1);
                                }
                            }, delay);
                            // Returning true tells Glide the failure is handled, so the target's
                            // own failure handling, including any error drawable, is skipped while
                            // a retry is pending.
                            return true;
                        }
                        XLog.tag(TAG).e("Glide load failed after %d retries: %s", maxRetry, url);
                        // Returning false on the last failure lets Glide pass the failure to the
                        // target, so an error drawable set through the options is shown.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target, DataSource dataSource,
                                                   boolean isFirstResource) {
                        // False lets Glide deliver the drawable to the view as usual; a success
                        // needs no extra work.
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Reuses the caller's builder for every attempt and attaches a new listener each time so the
     * incremented retryCount is seen. The image source is whatever the caller loaded into the
     * builder; url here only feeds the log lines.
     */
    private static void loadImageWithBuilder(Context context, String url, ImageView imageView,
                                             RequestBuilder<Drawable> requestBuilder, int maxRetry, int retryCount) {
        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model,
                                        Target<Drawable> target, boolean isFirstResource) {
                if (retryCount < maxRetry) {
                    long delay = getRetryDelay(retryCount);
                    XLog.tag(TAG).w("Glide load failed, retry %d/%d after %dms: %s",
                            retryCount + 1, maxRetry, delay, url);
                    Request failedRequest = target.getRequest();
                    MAIN_HANDLER.postDelayed(() -> {
                        if (isContextValid(context) && target.getRequest() == failedRequest) {
                            loadImageWithBuilder(context, url, imageView, requestBuilder, maxRetry, retryCount + 1);
                        }
                    }, delay);
                    return true;
                }
                XLog.tag(TAG).e("Glide load failed after %d retries: %s", maxRetry, url);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model,
                                           Target<Drawable> target, DataSource dataSource,
                                           boolean isFirstResource) {
                return false;
            }
        }).into(imageView);
    }

    /**
     * Builds the listener for the resource-id path; retries go back through loadImageInternal with
     * the same placeholder and error ids, so every attempt is configured the same way.
     */
    private static RequestListener<Drawable> createRetryListener(Context context, String url,
                                                                 ImageView imageView, int placeholderRes, int errorRes,
                                                                 int maxRetry, int retryCount) {
        return new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model,
                                        Target<Drawable> target, boolean isFirstResource) {
                if (retryCount < maxRetry) {
                    long delay = getRetryDelay(retryCount);
                    XLog.tag(TAG).w("Glide load failed, retry %d/%d after %dms: %s",
                            retryCount + 1, maxRetry, delay, url);
                    Request failedRequest = target.getRequest();
                    MAIN_HANDLER.postDelayed(() -> {
                        // A retry is skipped once the Activity is finishing or destroyed, because
                        // Glide.with rejects it, or once the view has started another load.
                        if (isContextValid(context) && target.getRequest() == failedRequest) {
                            loadImageInternal(context, url, imageView, placeholderRes, errorRes, maxRetry, retryCount + 1);
                        }
                    }, delay);
                    return true;
                }
                XLog.tag(TAG).e("Glide load failed after %d retries: %s", maxRetry, url);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model,
                                           Target<Drawable> target, DataSource dataSource,
                                           boolean isFirstResource) {
                return false;
            }
        };
    }

    // ==================== CustomTarget 加载重试（适合需要获取 Drawable 回调的场景） ====================

    public interface OnResourceReadyCallback {
        /**
         * Receives the loaded drawable from the wrapping CustomTarget built by the callback form
         * of loadImageInto.
         */
        void onResourceReady(Drawable resource, Transition<? super Drawable> transition);
    }

    public interface OnLoadClearedCallback {
        /**
         * Optional: the wrapping target checks for null before calling it.
         */
        void onLoadCleared(Drawable placeholder);
    }

    /**
     * 使用 CustomTarget 加载并在失败时重试，适合需要自定义 Target 的场景
     */
    public static void loadImageInto(Context context, String url,
                                     CustomTarget<Drawable> target) {
        loadImageInto(context, url, target, DEFAULT_MAX_RETRY);
    }

    public static void loadImageInto(Context context, String url,
                                     CustomTarget<Drawable> target, int maxRetry) {
        // A null options argument makes loadImageIntoInternal skip apply, so the request uses
        // Glide's defaults.
        loadImageIntoInternal(context, url, null, target, maxRetry, 0);
    }

    public static void loadImageInto(Context context, String url,
                                     RequestOptions options, CustomTarget<Drawable> target, int maxRetry) {
        loadImageIntoInternal(context, url, options, target, maxRetry, 0);
    }

    /**
     * 更简洁的 CustomTarget 加载方式，直接传入回调
     */
    public static void loadImageInto(Context context, String url, int maxRetry,
                                     OnResourceReadyCallback onReady, OnLoadClearedCallback onCleared) {
        // Wraps the callbacks in an anonymous target; every retry reuses this same target object.
        CustomTarget<Drawable> target = new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource,
                                        Transition<? super Drawable> transition) {
                onReady.onResourceReady(resource, transition);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                if (onCleared != null) {
                    onCleared.onLoadCleared(placeholder);
                }
            }
        };

        loadImageIntoInternal(context, url, null, target, maxRetry, 0);
    }

    /**
     * The delayed retry on this path checks only the context, and it loads again into the same
     * target object the caller passed.
     */
    private static void loadImageIntoInternal(Context context, String url,
                                              RequestOptions options, CustomTarget<Drawable> target, int maxRetry, int retryCount) {
        RequestBuilder<Drawable> builder = Glide.with(context).load(url);
        if (options != null) {
            builder = builder.apply(options);
        }
        // The listener's own target parameter is named target2 so that the captured CustomTarget
        // stays reachable as target inside the retry lambda.
        builder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model,
                                        Target<Drawable> target2, boolean isFirstResource) {
                if (retryCount < maxRetry) {
                    long delay = getRetryDelay(retryCount);
                    XLog.tag(TAG).w("Glide CustomTarget load failed, retry %d/%d after %dms: %s",
                            retryCount + 1, maxRetry, delay, url);
                    MAIN_HANDLER.postDelayed(() -> {
                        if (isContextValid(context)) {
                            loadImageIntoInternal(context, url, options, target, maxRetry, retryCount + 1);
                        }
                    }, delay);
                    // As on the ImageView paths, true keeps Glide from reporting this failure to
                    // the target, so the target's failure callback fires only after the final
                    // attempt.
                    return true;
                }
                XLog.tag(TAG).e("Glide CustomTarget load failed after %d retries: %s", maxRetry, url);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model,
                                           Target<Drawable> target2, DataSource dataSource,
                                           boolean isFirstResource) {
                return false;
            }
        }).into(target);
    }

    // ==================== Retrofit 请求重试 ====================

    /**
     * Retrofit Call 自动重试（不替换 Call 的生命周期行为，每次重试 clone 新 Call）
     */
    public static <T> void enqueueWithRetry(Call<T> call, Callback<T> callback) {
        enqueueWithRetry(call, DEFAULT_MAX_RETRY, callback);
    }

    /**
     * maxRetry counts retries after the first attempt; 0 sends the first result straight to the
     * callback.
     */
    public static <T> void enqueueWithRetry(Call<T> call, int maxRetry, Callback<T> callback) {
        enqueueInternal(call, maxRetry, 0, callback);
    }

    /**
     * The caller's Call is only ever cloned, never enqueued, so it can be cloned again for each
     * attempt. Its cancel flag acts as the stop signal for the whole chain: after cancellation,
     * later results are dropped without calling the callback.
     */
    private static <T> void enqueueInternal(Call<T> originalCall, int maxRetry,
                                            int retryCount, Callback<T> callback) {
        // A retry posted before the caller cancelled still arrives here, and this check ends the
        // chain without sending a new request.
        if (originalCall.isCanceled()) return;
        Call<T> cloned = originalCall.clone();
        cloned.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (originalCall.isCanceled()) return;
                // Only non-2xx responses are retried, because isSuccessful is Retrofit's check for
                // codes 200 to 299. Once the limit is reached, the last unsuccessful response is
                // passed on as a normal onResponse.
                if (!response.isSuccessful() && retryCount < maxRetry) {
                    long delay = getRetryDelay(retryCount);
                    XLog.tag(TAG).w("Retrofit request failed (HTTP %d), retry %d/%d after %dms: %s",
                            response.code(), retryCount + 1, maxRetry, delay, originalCall.request().url());
                    // 仅传 originalCall（永不被 enqueue），不传 call（已被 enqueue）
                    MAIN_HANDLER.postDelayed(() ->
                        enqueueInternal(originalCall, maxRetry, retryCount + 1, callback), delay);
                } else {
                    // The callback receives the clone that produced this result, not the caller's
                    // original Call.
                    callback.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if (originalCall.isCanceled()) return;
                // Transport errors such as timeouts reach onFailure and use the same retry counter
                // as HTTP errors, so a mix of both still stops after maxRetry retries.
                if (retryCount < maxRetry) {
                    long delay = getRetryDelay(retryCount);
                    XLog.tag(TAG).w("Retrofit request error, retry %d/%d after %dms: %s — %s",
                            retryCount + 1, maxRetry, delay, originalCall.request().url(), t.getMessage());
                    // 仅传 originalCall（永不被 enqueue），不传 call（已被 enqueue）
                    MAIN_HANDLER.postDelayed(() ->
                        enqueueInternal(originalCall, maxRetry, retryCount + 1, callback), delay);
                } else {
                    callback.onFailure(call, t);
                }
            }
        });
    }

    // ==================== Utils ====================

    private static long getRetryDelay(int retryCount) {
        // Doubles from one second per retry and is capped at ten seconds. Counts 0, 1, 2 and 3
        // give 1000, 2000, 4000 and 8000 ms; count 4 would give 16000, which is capped to 10000.
        return Math.min(1000L * (1L << retryCount), 10000L);
    }

    /**
     * Only an Activity context can be rejected; an Application or any other context counts as
     * valid, so loads bound to it retry whatever state any screen is in.
     */
    private static boolean isContextValid(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Both flags are checked because isFinishing turns true before destruction, while
            // isDestroyed covers the time after onDestroy.
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }
}
