package com.safedk.android.analytics.brandsafety.creatives;

import android.view.MotionEvent;
import android.view.View;

/** Stand-in for the ad-safety SDK's (SafeDK) touch reporting on ad views: nothing to report to here. */
public final class CreativeInfoManager {
    private CreativeInfoManager() {
    }

    public static void onViewTouched(String sdkPackage, View view, MotionEvent event) {
    }
}
