/*
 * Glide app module that sets up image loading: a disk cache in the app's cache directory, debug
 * logging, a global request listener that logs through XLog, and OkHttp as the network fetcher
 * with a logging interceptor. The @GlideModule annotation makes Glide pick it up when it
 * initializes.
 */
package ai.enjoy.base;

import ai.enjoy.net.GlideXLogRequestListener;
import ai.enjoy.net.XLogHttpInterceptor;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * Glide自定义缓存配置类
 */
@GlideModule
public class GlideCache extends AppGlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        //设置图片缓存目录和缓存大小，这里是设置到内部存储
        builder.setDiskCache(new DiskLruCacheFactory(context.getCacheDir()
                + "/GlideDisk", 500 * 1024 * 1024));

        //设置Glide日志等级
        builder.setLogLevel(Log.DEBUG);

        //设置全局加载监听
        builder.addGlobalRequestListener(new GlideXLogRequestListener<>("ImageHttpLogger", "GlideGlobal"));
    }

    /**
     * 替换Glide默认网络请求方式
     */
    @Override
    public void registerComponents(@NonNull Context context,
                                   @NonNull Glide glide,
                                   @NonNull Registry registry) {
        super.registerComponents(context, glide, registry);

        // A separate OkHttpClient just for images, logging under the same ImageHttpLogger tag as
        // the request listener.
        OkHttpClient okhttp = new OkHttpClient.Builder()
                .addInterceptor(new XLogHttpInterceptor("ImageHttpLogger"))
                .build();

        // replace removes the default GlideUrl-to-InputStream loaders, so every URL fetch goes
        // through this client.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(okhttp));
    }
}
