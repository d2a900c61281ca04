package com.adjust.sdk;

/** Stand-in for the attribution SDK's (Adjust) callback. */
public interface OnEventTrackingFailedListener {
    void onEventTrackingFailed(AdjustEventFailure failure);
}
