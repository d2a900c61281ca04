package ai.enjoy.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend (the release host in RetrofitAPIManager), not the real service:
 * an HTTPS server on this machine (port 443; stubs/hosts points the app's hosts here) that keeps
 * its state in memory and answers in the envelope {code, message, data}. Each *ApiService of the
 * app has one ApiStub here that registers its endpoints; they are listed in
 * META-INF/services/ai.enjoy.stubs.backend.ApiStub.
 */
public final class BackendStub {

    /** One endpoint: returns the envelope's data, or throws ApiError. */
    public interface Handler {
        Object handle(Request request);
    }

    /** A business failure: the envelope carries the code and message, HTTP stays 200. */
    public static final class ApiError extends RuntimeException {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String rawBody;
        /** The body as sent, for uploads of files. */
        public final byte[] bytes;
        /** The logged-in user the token names, or null. */
        public final Long userId;

        Request(String method, String path, Map<String, String> query, Map<String, String> headers, byte[] bytes, Long userId) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.bytes = bytes;
            this.rawBody = new String(bytes, StandardCharsets.UTF_8);
            this.userId = userId;
        }

        public JsonObject json() {
            JsonElement e = rawBody == null || rawBody.isEmpty() ? null : JsonParser.parseString(rawBody);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        public <T> T body(Class<T> type) {
            return GSON.fromJson(rawBody, type);
        }

        public String query(String name) {
            return query.get(name);
        }

        public long queryLong(String name, long defaultValue) {
            String v = query.get(name);
            return v == null || v.isEmpty() ? defaultValue : Long.parseLong(v);
        }

        /** The caller's user id; a request without a valid token fails as the backend does (100001: not logged in). */
        public long requireUser() {
            if (userId == null) {
                throw new ApiError(100001, "not logged in");
            }
            return userId;
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static BackendStub instance;

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    /** token -> user id, filled by the login endpoints. */
    public final Map<String, Long> tokens = new ConcurrentHashMap<>();
    /** user id -> the user as /user/info answers it (UserInfoVO's fields). */
    public final Map<Long, JsonObject> users = new ConcurrentHashMap<>();
    private final java.util.concurrent.atomic.AtomicLong nextNotificationId = new java.util.concurrent.atomic.AtomicLong(1);
    private final java.util.concurrent.atomic.AtomicLong nextUserId = new java.util.concurrent.atomic.AtomicLong(10001);
    private HttpsServer server;

    private BackendStub() {
    }

    /** Starts the server once per process; later calls return the running one. */
    public static synchronized BackendStub start() {
        if (instance != null) {
            return instance;
        }
        BackendStub stub = new BackendStub();
        for (ApiStub api : ServiceLoader.load(ApiStub.class, BackendStub.class.getClassLoader())) {
            api.register(stub);
        }
        try {
            stub.listen(Integer.getInteger("stub.port", 443));
        } catch (BindException e) {
            // another class loader of this process (a second Robolectric sandbox) serves already
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
        instance = stub;
        return stub;
    }

    /** A new user with a fresh token; the login endpoints hand both out. */
    public JsonObject newUser(String authType) {
        long id = nextUserId.getAndIncrement();
        JsonObject user = new JsonObject();
        user.addProperty("userId", id);
        user.addProperty("userViewId", id);
        // no name yet: the guide sheets complete the profile (GuideSheetActivity skips them for a named user)
        user.addProperty("authType", authType);
        user.addProperty("tutorialCompleted", false);
        user.addProperty("standCompleted", false);
        user.addProperty("isDayTime", PlaceWorld.isDayTime());
        user.addProperty("music", true);
        user.addProperty("autopilot", false);
        user.addProperty("hasPaid", false);
        user.addProperty("joinDateUtc", System.currentTimeMillis());
        users.put(id, user);
        return user;
    }

    /** The user as login answers it: UserInfoOfLoginVO adds the token to UserInfoVO. */
    public JsonObject issueToken(JsonObject user) {
        String token = java.util.UUID.randomUUID().toString();
        tokens.put(token, user.get("userId").getAsLong());
        JsonObject login = user.deepCopy();
        login.addProperty("tokenName", "enjoy-token");
        login.addProperty("tokenValue", token);
        return login;
    }

    public JsonObject user(Request request) {
        JsonObject user = users.get(request.requireUser());
        if (user != null) {
            user.addProperty("isDayTime", PlaceWorld.isDayTime());
        }
        return user;
    }

    /**
     * Pushes a notification to the user's realtime channel user:<id> (the realtime stand-in,
     * stubs/java/ai/enjoy/stubs/realtime), as the backend's push does; it gets an id and a status.
     */
    public void notifyUser(long userId, JsonObject notification) {
        JsonObject message = notification.deepCopy();
        message.addProperty("notificationId", nextNotificationId.getAndIncrement());
        if (!message.has("status")) {
            message.addProperty("status", "success");
        }
        message.addProperty("userId", userId);
        String name = message.has("notificationType") ? message.get("notificationType").getAsString() : "notification";
        ai.enjoy.stubs.realtime.RealtimeBus.publish("user:" + userId, name, GSON.toJson(message));
    }

    /** Stops the server: the app finds its backend unreachable until start() runs again. */
    public static synchronized void stop() {
        if (instance != null && instance.server != null) {
            instance.server.stop(0);
        }
        instance = null;
    }

    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    /** The handler of a request: its own route, else for a file (a name with an extension) its first folder's ("GET /pet/*"), which serves every file under it. */
    Handler handler(String method, String path) {
        Handler handler = routes.get(method + " " + path);
        return handler != null || !path.matches("/[^/]+/.+\\.\\w+") ? handler : routes.get(method + " " + path.replaceFirst("^(/[^/]+/).+", "$1*"));
    }

    private void listen(int port) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        initJdkTls(ssl);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        server.start();
    }

    /**
     * Robolectric puts Conscrypt first among the security providers. The JDK's TLS classes that
     * this server uses probe every EC curve when they are first loaded, and Conscrypt refuses the
     * binary ones: the class initialisation fails and each connection's thread dies without an
     * answer (the clients time out). Load them once with the JDK's own providers first.
     */
    private static void initJdkTls(SSLContext ssl) {
        java.security.Provider first = java.security.Security.getProviders()[0];
        boolean moved = !"SUN".equals(first.getName());
        if (moved) {
            java.security.Security.removeProvider(first.getName());
        }
        try {
            ssl.createSSLEngine();
        } finally {
            if (moved) {
                java.security.Security.insertProviderAt(first, 1);
            }
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> headers = new HashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
        byte[] body = readAll(exchange.getRequestBody());
        String token = headers.get("enjoy-token");
        Request request = new Request(method, path, parseQuery(exchange.getRequestURI().getRawQuery()), headers, body,
                token == null ? null : tokens.get(token));
        Handler handler = handler(method, path);
        Map<String, Object> envelope = new LinkedHashMap<>();
        byte[] file = null;
        int status = 200;
        if (handler == null) {
            status = 404;
            envelope.put("code", 404);
            envelope.put("message", "no such endpoint: " + method + " " + path);
        } else {
            try {
                Object data = handler.handle(request);
                // A handler that answers bytes serves a file, not an envelope.
                file = data instanceof byte[] ? (byte[]) data : null;
                envelope.put("code", 0);
                envelope.put("message", "success");
                envelope.put("data", data);
            } catch (ApiError e) {
                envelope.put("code", e.code);
                envelope.put("message", e.getMessage());
            } catch (RuntimeException e) {
                status = 500;
                envelope.put("code", 500);
                envelope.put("message", String.valueOf(e));
            }
        }
        byte[] out = file != null ? file : GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        String fileType = file == null ? null : java.net.URLConnection.guessContentTypeFromStream(new java.io.ByteArrayInputStream(file));
        exchange.getResponseHeaders().add("Content-Type", file == null ? "application/json; charset=utf-8"
                : fileType != null ? fileType : "application/octet-stream");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            // a repeated parameter (Retrofit's List query) comes as one comma-separated value
            query.merge(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8),
                    (a, b) -> a + "," + b);
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
