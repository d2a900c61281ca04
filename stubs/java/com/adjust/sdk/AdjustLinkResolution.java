package com.adjust.sdk;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the attribution SDK's (Adjust) short-link resolution: there is no link service
 * here to follow a redirect, so the link resolves to itself.
 */
public final class AdjustLinkResolution {

    public interface AdjustLinkResolutionCallback {
        void resolvedLinkCallback(Uri resolvedLink);
    }

    private AdjustLinkResolution() {
    }

    public static void resolveLink(String url, String[] resolveUrlSuffixArray, AdjustLinkResolutionCallback callback) {
        Uri uri = url == null ? null : Uri.parse(url);
        new Handler(Looper.getMainLooper()).post(() -> callback.resolvedLinkCallback(uri));
    }
}
