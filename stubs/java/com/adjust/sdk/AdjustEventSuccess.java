package com.adjust.sdk;

/** Stand-in for the attribution SDK's (Adjust) event tracking result. */
public class AdjustEventSuccess {
    public String message;
    public String eventToken;
}
