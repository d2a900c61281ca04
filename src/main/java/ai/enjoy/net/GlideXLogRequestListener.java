/*
 * Glide request listener that only logs through XLog under the given tag, "ImageLoad" by default.
 * Failures are logged at error level with the model, the first-resource flag, the exception
 * message and the message of the first root cause. Successes are logged at debug level with the
 * model, the data source and the flag. A non-empty scene is added in brackets at the front of
 * every message.
 */
package ai.enjoy.net;

import android.text.TextUtils;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.elvishew.xlog.XLog;

public class GlideXLogRequestListener<R> implements RequestListener<R> {

    private static final String DEFAULT_TAG = "ImageLoad";

    private final String tag;
    private final String scene;

    public GlideXLogRequestListener() {
        this(DEFAULT_TAG, null);
    }

    public GlideXLogRequestListener(String tag) {
        this(tag, null);
    }

    public GlideXLogRequestListener(String tag, String scene) {
        this.tag = tag;
        this.scene = scene;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<R> target, boolean isFirstResource) {
        String modelText = model == null ? "null" : String.valueOf(model);
        String rootCause = "";
        // Only the first root cause is reported. A null exception or an empty cause list leaves
        // root empty, and a cause with no message prints "null".
        if (e != null && e.getRootCauses() != null && !e.getRootCauses().isEmpty()) {
            Throwable throwable = e.getRootCauses().get(0);
            rootCause = throwable == null ? "" : String.valueOf(throwable.getMessage());
        }

        if (TextUtils.isEmpty(scene)) {
            XLog.tag(tag).e("Glide load failed, model=%s, first=%s, reason=%s, root=%s",
                    modelText,
                    isFirstResource,
                    e == null ? "unknown" : e.getMessage(),
                    rootCause);
        } else {
            XLog.tag(tag).e("[%s] Glide load failed, model=%s, first=%s, reason=%s, root=%s",
                    scene,
                    modelText,
                    isFirstResource,
                    e == null ? "unknown" : e.getMessage(),
                    rootCause);
        }
        // Returning false lets Glide go on handling the failure on the target as usual, so this
        // listener only observes.
        return false;
    }

    @Override
    public boolean onResourceReady(R resource, Object model, Target<R> target, DataSource dataSource, boolean isFirstResource) {
        String modelText = model == null ? "null" : String.valueOf(model);
        if (TextUtils.isEmpty(scene)) {
            XLog.tag(tag).d("Glide load success, model=%s, source=%s, first=%s",
                    modelText,
                    dataSource,
                    isFirstResource);
        } else {
            XLog.tag(tag).d("[%s] Glide load success, model=%s, source=%s, first=%s",
                    scene,
                    modelText,
                    dataSource,
                    isFirstResource);
        }
        // Returning false leaves delivery of the resource to the target unchanged.
        return false;
    }
}
