package com.adjust.sdk;

/** Stand-in for the attribution SDK's (Adjust) callback. */
public interface OnAttributionReadListener {
    void onAttributionRead(AdjustAttribution attribution);
}
