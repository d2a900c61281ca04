package com.adjust.sdk;

/** Stand-in for the attribution SDK's (Adjust) callback. */
public interface OnSessionTrackingSucceededListener {
    void onSessionTrackingSucceeded(AdjustSessionSuccess success);
}
