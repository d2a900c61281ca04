/*
 * Retries a request only when the caller opts in with the X-Retry-Max header, whose value is the
 * number of extra attempts after the first. The header is removed before the request goes further
 * down the chain. A missing, non-numeric, zero or negative value yields a single plain attempt.
 * 5xx responses are retried only for GET, HEAD, OPTIONS and DELETE, while IOExceptions are retried
 * for any method, with delays doubling from one second up to ten.
 */
package ai.enjoy.net;

import com.elvishew.xlog.XLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Retry interceptor — placed BEFORE XLogHttpInterceptor in the chain.
 *
 * What: On 5xx server errors (idempotent methods only) or IO failures, retries
 * requests up to the X-Retry-Max count with exponential backoff.
 *
 * How: Caller adds "X-Retry-Max: N" to any request header to enable retry.
 * The header is stripped before the request reaches the server.
 */
public class RetryInterceptor implements Interceptor {

    private static final String TAG = "RetryInterceptor";
    static final String HEADER_RETRY_MAX = "X-Retry-Max";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        String maxRetriesHeader = originalRequest.header(HEADER_RETRY_MAX);
        if (maxRetriesHeader == null) {
            return chain.proceed(originalRequest);
        }

        int maxRetries;
        try {
            maxRetries = Integer.parseInt(maxRetriesHeader.trim());
        } catch (NumberFormatException e) {
            XLog.tag(TAG).w("Invalid X-Retry-Max value: %s, skipping retry", maxRetriesHeader);
            return chain.proceed(stripRetryHeader(originalRequest));
        }

        if (maxRetries <= 0) {
            return chain.proceed(stripRetryHeader(originalRequest));
        }

        Request cleanRequest = stripRetryHeader(originalRequest);
        IOException lastException = null;

        boolean idempotent = isIdempotentMethod(cleanRequest.method());

        // N retries means up to N + 1 attempts. Example with N = 2 on a GET: 503, wait 1000 ms,
        // 503, wait 2000 ms, then the third response is returned whatever its code.
        for (int attempt = 0; attempt <= maxRetries; attempt++) {
            try {
                Response response = chain.proceed(cleanRequest);

                if (response.isSuccessful() || !shouldRetryResponse(response, idempotent) || attempt >= maxRetries) {
                    return response;
                }

                long delayMs = getRetryDelay(attempt);
                XLog.tag(TAG).w("HTTP %d for %s %s, retry %d/%d after %dms",
                        response.code(), cleanRequest.method(), cleanRequest.url(),
                        attempt + 1, maxRetries, delayMs);

                // The failed response is closed before retrying so that its connection is
                // released.
                response.close();
                sleep(delayMs);

            } catch (IOException e) {
                lastException = e;
                // After the last failed attempt there is no delay; the loop ends and the last
                // IOException is rethrown.
                if (attempt < maxRetries) {
                    long delayMs = getRetryDelay(attempt);
                    XLog.tag(TAG).w("IOException for %s %s, retry %d/%d after %dms — %s",
                            cleanRequest.method(), cleanRequest.url(),
                            attempt + 1, maxRetries, delayMs, e.getMessage());
                    sleep(delayMs);
                }
            }
        }

        throw lastException != null ? lastException : new IOException("Retry exhausted for " + cleanRequest.url());
    }

    private boolean shouldRetryResponse(Response response, boolean idempotent) {
        int code = response.code();
        if (code < 500) return false;
        return idempotent;
    }

    private boolean isIdempotentMethod(String method) {
        return "GET".equalsIgnoreCase(method)
                || "HEAD".equalsIgnoreCase(method)
                || "OPTIONS".equalsIgnoreCase(method)
                || "DELETE".equalsIgnoreCase(method);
    }

    private Request stripRetryHeader(Request request) {
        return request.newBuilder()
                .removeHeader(HEADER_RETRY_MAX)
                .build();
    }

    private long getRetryDelay(int attempt) {
        // Attempts 0, 1, 2 and 3 give 1000, 2000, 4000 and 8000 ms; from attempt 4 on, the delay
        // is capped at 10000 ms.
        return Math.min((1L << attempt) * 1000, 10_000);
    }

    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag so the caller can still see the interruption, and ends
            // the delay early; the retry loop itself continues.
            Thread.currentThread().interrupt();
        }
    }
}
