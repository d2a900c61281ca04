package io.ably.lib.types;

/** Stand-in for the realtime SDK's (Ably) exception: carries the ErrorInfo of the failure. */
public class AblyException extends Exception {
    public final ErrorInfo errorInfo;

    public AblyException(ErrorInfo errorInfo) {
        super(errorInfo.message);
        this.errorInfo = errorInfo;
    }
}
