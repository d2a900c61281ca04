package com.safedk.android.utils;

import android.util.Log;

/**
 * Stand-in for SafeDK's logging helper (an ad-SDK monitor's, served by no registry): the app's
 * start-activity wrappers log one line through it before starting the activity.
 */
public class Logger {

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
