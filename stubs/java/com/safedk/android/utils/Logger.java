package com.safedk.android.utils;

import android.util.Log;

/** Stand-in for the ad-safety SDK's (SafeDK) logger that its build step calls from instrumented code. */
public final class Logger {
    private Logger() {
    }

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
