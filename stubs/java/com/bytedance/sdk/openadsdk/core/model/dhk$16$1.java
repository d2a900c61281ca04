package com.bytedance.sdk.openadsdk.core.model;

import android.view.View;

/**
 * Stand-in for an obfuscated class of the ad-network SDK (Pangle): the task that dhk$16 hands to
 * its landing view on an up event.
 */
class dhk$16$1 implements Runnable {
    final View.OnTouchListener touchListener;

    dhk$16$1(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void run() {
    }
}
