package ai.enjoy.stubs.backend;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Backend stand-in for ContactUsApiService: keeps the files uploaded for support (the app's zipped
 * logs) under the URL it hands back, and the tracker events that point at them, each with a new
 * trace id.
 */
public class ContactUsApiStub implements ApiStub {

    /** fileUrl -> the multipart body that carried the file. */
    public static final Map<String, String> FILES = new ConcurrentHashMap<>();
    /** The tracker events in the order they came, each with the traceId it was given. */
    public static final List<JsonObject> EVENTS = new CopyOnWriteArrayList<>();

    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]+)\"");

    @Override
    public void register(BackendStub backend) {
        backend.route("POST", "/file/uploadSystem", request -> {
            long userId = request.requireUser();
            Matcher m = FILE_NAME.matcher(request.rawBody);
            if (!m.find()) {
                throw new BackendStub.ApiError(400, "no file");
            }
            String fileUrl = "https://static.media-host.example/system/" + userId + "/"
                    + UUID.randomUUID() + "/" + m.group(1);
            FILES.put(fileUrl, request.rawBody);
            JsonObject info = new JsonObject();
            info.addProperty("fileUrl", fileUrl);
            info.addProperty("fileName", m.group(1));
            return info;
        });
        backend.route("POST", "/tracker/event", request -> {
            JsonObject event = request.json();
            if (!event.has("eventType")) {
                throw new BackendStub.ApiError(400, "eventType is required");
            }
            String traceId = UUID.randomUUID().toString();
            event.addProperty("traceId", traceId);
            EVENTS.add(event);
            JsonObject resp = new JsonObject();
            resp.addProperty("traceId", traceId);
            return resp;
        });
    }
}
