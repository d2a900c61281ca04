package io.ably.lib.realtime;

import io.ably.lib.types.ErrorInfo;

/** Stand-in for the realtime SDK's (Ably) completion callback. */
public interface CompletionListener {
    void onSuccess();

    void onError(ErrorInfo reason);
}
