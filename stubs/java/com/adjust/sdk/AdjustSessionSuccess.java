package com.adjust.sdk;

/** Stand-in for the attribution SDK's (Adjust) session tracking result. */
public class AdjustSessionSuccess {
    public String message;
}
