package com.adjust.sdk;

/** Stand-in for the attribution SDK's (Adjust) log levels. */
public enum LogLevel {
    VERBOSE, WARN
}
