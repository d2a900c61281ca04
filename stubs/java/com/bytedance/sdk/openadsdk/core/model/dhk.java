package com.bytedance.sdk.openadsdk.core.model;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for an obfuscated landing-page view of the ad-network SDK (Pangle), with only the
 * members that the instrumented touch listener dhk$16 (the app tree's one Pangle file) reads. No
 * ad is ever shown here, so no such view exists at run time.
 */
public class dhk {
    /** The wrapped view's own touch handling. */
    public interface TouchTarget {
        boolean onTouch(View view, MotionEvent event);

        boolean ivm();
    }

    public interface WebViewHolder {
        View getWebView();
    }

    public interface TouchRecorder {
        void uef(MotionEvent event);
    }

    float vyg;
    float fz;
    boolean rl;
    boolean vj;
    Object lz;
    int xs;
    TouchTarget dz;
    WebViewHolder gzw_2;
    TouchRecorder gb_2;
    TouchRecorder dv;

    boolean cz() {
        return false;
    }

    void oa(int reason) {
    }

    static boolean zjm(int state) {
        return false;
    }

    static boolean xs(int state) {
        return false;
    }

    static void access$61800(dhk view, Runnable task) {
        task.run();
    }
}
