package ai.enjoy.net;

import com.elvishew.xlog.XLog;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

/**
 * HTTP request/response logging interceptor.
 *
 * Uses XLog for tagged, level-based logging output:
 * - Full request and response URLs are logged
 * - Log levels: d (normal), w (4xx), e (5xx / IO failure)
 * - Elapsed time tracking for slow-request detection
 * - Values of sensitive headers are redacted
 * - Readable text request bodies are logged at debug level
 * - Response bodies are read via Response.peekBody() without consuming them
 */
public class XLogHttpInterceptor implements Interceptor {

    /** XLog tag used for all HTTP log output. */
    private static final String DEFAULT_TAG = "HttpLogger";

    /** Max body size to log (avoids OOM with huge responses — 128 KB). */
    private static final long MAX_BODY_LOG_SIZE = 128 * 1024;

    /** Max single log line length; longer bodies are split into several lines. */
    private static final int MAX_LOG_LINE_LENGTH = 3072;

    /** Headers whose values should be redacted in log output. */
    private static final Set<String> SENSITIVE_HEADERS = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    static {
        // The TreeSet uses a case-insensitive comparator, so "Enjoy-Token" is redacted too.
        SENSITIVE_HEADERS.add("enjoy-token");
    }

    private final String tag;

    public XLogHttpInterceptor() {
        this(DEFAULT_TAG);
    }

    public XLogHttpInterceptor(String tag) {
        this.tag = tag;
    }

    /**
     * In the shared client this runs after RetryInterceptor, so every attempt is logged and
     * X-Retry-Max is already removed. IOExceptions are logged and rethrown unchanged.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        logRequest(request, true);

        // The elapsed time covers all later interceptors as well as the network exchange.
        long startNanos = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            XLog.tag(tag).e("<-- FAILED: %s %s — %s", request.method(), request.url(), e.getMessage());
            throw e;
        }

        long elapsedMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos);

        logResponse(response, request, elapsedMs, true);

        return response;
    }

    // ── Request logging ─────────────────────────────────

    private void logRequest(Request request, boolean verbose) {
        RequestBody body = request.body();
        // -1 stands for unknown, following OkHttp's contentLength convention.
        long contentLength = -1;
        if (body != null) {
            try {
                contentLength = body.contentLength();
            } catch (IOException ignored) {
                // contentLength unavailable
            }
        }

        String sizeHint = contentLength >= 0 ? contentLength + "-byte body" : "unknown-length body";
        XLog.tag(tag).d("--> %s %s (%s)", request.method(), request.url(), sizeHint);

        if (verbose) {
            logHeaders(request.headers());
            // Log the request body only when it can be written more than once
            if (body != null && !body.isOneShot() && !body.isDuplex()) {
                MediaType contentType = body.contentType();
                // A missing content type is treated as text and decoded as UTF-8.
                if (contentType == null || isTextContent(contentType)) {
                    try {
                        Buffer buffer = new Buffer();
                        // The whole body is serialized into memory before the size check, so the
                        // 128 KB limit governs only what is logged, not what is read.
                        body.writeTo(buffer);
                        long bodySize = buffer.size();
                        Charset charset = resolveCharset(contentType);
                        if (bodySize <= MAX_BODY_LOG_SIZE) {
                            String bodyStr = buffer.readString(charset);
                            logLongBody(bodyStr);
                        } else {
                            XLog.tag(tag).d("    Body: (%d bytes, omitted)", bodySize);
                        }
                    } catch (Exception e) {
                        XLog.tag(tag).d("    Body: (read error: %s)", e.getMessage());
                    }
                } else {
                    XLog.tag(tag).d("    Body: (binary %s)", contentType);
                }
            }
        }
    }

    // ── Response logging ────────────────────────────────

    private void logResponse(Response response, Request request, long elapsedMs, boolean verbose) {
        int statusCode = response.code();

        String statusLine = String.format(Locale.US, "<-- %d %s (%dms)",
                statusCode, request.url(), elapsedMs);

        // 5xx logs as error and 4xx as warning. Everything else, including 3xx, logs at debug.
        if (statusCode >= 500) {
            XLog.tag(tag).e(statusLine);
        } else if (statusCode >= 400) {
            XLog.tag(tag).w(statusLine);
        } else {
            XLog.tag(tag).d(statusLine);
        }

        if (verbose) {
            logHeaders(response.headers());

            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                MediaType contentType = responseBody.contentType();
                if (contentType == null || isTextContent(contentType)) {
                    // peekBody copies at most 128 KB, so larger text responses are logged
                    // truncated rather than omitted as on the request side. An empty body prints
                    // nothing.
                    try {
                        // peekBody lets us read without consuming the stream
                        String bodyStr = response.peekBody(MAX_BODY_LOG_SIZE).string();
                        if (!bodyStr.isEmpty()) {
                            logLongBody(bodyStr);
                        }
                    } catch (Exception e) {
                        XLog.tag(tag).d("    Body: (read error: %s)", e.getMessage());
                    }
                } else {
                    // A contentLength of -1 is shown as "unknown length".
                    long contentLength = responseBody.contentLength();
                    XLog.tag(tag).d("    Body: (binary %s, %s)", contentType,
                            contentLength >= 0 ? contentLength + " bytes" : "unknown length");
                }
            }
        }
    }

    // ── Helpers ─────────────────────────────────────────

    /**
     * Logs bodies longer than MAX_LOG_LINE_LENGTH across multiple tagged lines
     * so that long JSON payloads are not silently truncated by some loggers.
     */
    private void logLongBody(String body) {
        if (body.length() <= MAX_LOG_LINE_LENGTH) {
            XLog.tag(tag).d("    Body: %s", body);
            return;
        }
        // Ceiling division: a 7000-char body gives 3 lines of 3072, 3072 and 856 chars.
        int chunks = (body.length() + MAX_LOG_LINE_LENGTH - 1) / MAX_LOG_LINE_LENGTH;
        for (int i = 0; i < chunks; i++) {
            int start = i * MAX_LOG_LINE_LENGTH;
            int end = Math.min(start + MAX_LOG_LINE_LENGTH, body.length());
            XLog.tag(tag).d("    Body [%d/%d]: %s", i + 1, chunks, body.substring(start, end));
        }
    }

    private void logHeaders(Headers headers) {
        for (int i = 0; i < headers.size(); i++) {
            String name = headers.name(i);
            // Only the value is masked; the header name is still logged.
            String value = SENSITIVE_HEADERS.contains(name) ? "██████" : headers.value(i);
            XLog.tag(tag).d("    %s: %s", name, value);
        }
    }

    /**
     * Falls back to UTF-8 when there is no content type or no charset parameter.
     */
    private static Charset resolveCharset(MediaType contentType) {
        if (contentType == null) return StandardCharsets.UTF_8;
        Charset charset = contentType.charset();
        return charset != null ? charset : StandardCharsets.UTF_8;
    }

    private static boolean isTextContent(MediaType contentType) {
        String type = contentType.type();
        String subtype = contentType.subtype();
        if ("text".equals(type)) {
            return true;
        }
        if ("application".equals(type)) {
            return "json".equals(subtype)
                    || "xml".equals(subtype)
                    || "x-www-form-urlencoded".equals(subtype)
                    || subtype.endsWith("+json")
                    || subtype.endsWith("+xml");
        }
        return false;
    }
}
