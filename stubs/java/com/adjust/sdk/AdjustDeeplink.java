package com.adjust.sdk;

import android.net.Uri;

/** Stand-in for the attribution SDK's (Adjust) deep link wrapper. */
public class AdjustDeeplink {
    final Uri url;

    public AdjustDeeplink(Uri url) {
        this.url = url;
    }
}
