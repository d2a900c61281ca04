// Stand-in for FlutterBoost's com.idlefish.flutterboost.containers.FlutterBoostActivity
// (FlutterBoost and the Flutter engine are not served here, and the Dart module is not in this
// tree): a plain page that shows the route it was opened with and that route's arguments, and
// closes with the result Dart would hand back (finishContainer).
package com.idlefish.flutterboost.containers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FlutterBoostActivity extends Activity implements FlutterViewContainer {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_URL_PARAM = "url_param";
    private static final String EXTRA_UNIQUE_ID = "unique_id";
    private static final String EXTRA_BACKGROUND_MODE = "background_mode";
    private static final String EXTRA_DESTROY_ENGINE_WITH_ACTIVITY = "destroy_engine_with_activity";
    /** The key of the result map in the result intent. */
    private static final String ACTIVITY_RESULT_KEY = "ActivityResult";

    private String uniqueId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uniqueId = getIntent().getStringExtra(EXTRA_UNIQUE_ID);
        if (uniqueId == null) {
            uniqueId = UUID.randomUUID().toString();
        }
        TextView text = new TextView(this);
        text.setBackgroundColor(Color.rgb(0x1E, 0x2A, 0x3A));
        text.setTextColor(Color.WHITE);
        text.setTextSize(16);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad * 3, pad, pad);
        text.setText("Flutter route: " + getUrl() + "\narguments: " + getUrlParams());
        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(Color.rgb(0x1E, 0x2A, 0x3A));
        scroll.addView(text);
        setContentView(scroll);
        FlutterContainerManager.instance().add(this);
    }

    @Override
    protected void onDestroy() {
        FlutterContainerManager.instance().remove(this);
        super.onDestroy();
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getUrl() {
        return getIntent().getStringExtra(EXTRA_URL);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> getUrlParams() {
        Serializable params = getIntent().getSerializableExtra(EXTRA_URL_PARAM);
        return params instanceof Map ? (Map<String, Object>) params : new HashMap<>();
    }

    @Override
    public void finishContainer(Map<String, Object> result) {
        if (result != null) {
            Intent data = new Intent();
            data.putExtra(ACTIVITY_RESULT_KEY, new HashMap<>(result));
            setResult(Activity.RESULT_OK, data);
        }
        finish();
    }

    public static class CachedEngineIntentBuilder {
        private final Class<? extends FlutterBoostActivity> activityClass;
        /**
         * Written to the intent but never read here, so the page stays opaque; the library's
         * activity reads it to draw a transparent container.
         */
        private FlutterActivityLaunchConfigs.BackgroundMode backgroundMode =
                FlutterActivityLaunchConfigs.BackgroundMode.opaque;
        /**
         * Also written to the intent and never read here, as this page has no engine; the
         * library's activity reads it to decide whether the engine is destroyed with the page.
         */
        private boolean destroyEngineWithActivity;
        private String uniqueId;
        private String url;
        private Map<String, Object> urlParams;

        public CachedEngineIntentBuilder(Class<? extends FlutterBoostActivity> activityClass) {
            this.activityClass = activityClass;
        }

        public CachedEngineIntentBuilder backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode mode) {
            this.backgroundMode = mode;
            return this;
        }

        public CachedEngineIntentBuilder destroyEngineWithActivity(boolean destroy) {
            this.destroyEngineWithActivity = destroy;
            return this;
        }

        public CachedEngineIntentBuilder uniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public CachedEngineIntentBuilder url(String url) {
            this.url = url;
            return this;
        }

        public CachedEngineIntentBuilder urlParams(Map<String, Object> params) {
            this.urlParams = params;
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, activityClass);
            intent.putExtra(EXTRA_URL, url);
            intent.putExtra(EXTRA_URL_PARAM, urlParams == null ? new HashMap<String, Object>() : new HashMap<>(urlParams));
            intent.putExtra(EXTRA_UNIQUE_ID, uniqueId);
            intent.putExtra(EXTRA_BACKGROUND_MODE, backgroundMode.name());
            intent.putExtra(EXTRA_DESTROY_ENGINE_WITH_ACTIVITY, destroyEngineWithActivity);
            return intent;
        }
    }
}
