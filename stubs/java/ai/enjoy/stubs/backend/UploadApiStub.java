package ai.enjoy.stubs.backend;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backend stand-in for UploadApiService's presigned upload, with the media host it signs for
 * (static.media-host.example, pointed at this machine by stubs/hosts): a signed upload URL takes
 * one PUT of the file, which is then served at its download URL.
 */
public class UploadApiStub implements ApiStub {

    static final String MEDIA_HOST = "https://static.media-host.example/";

    /** Stored files by their key (the fileName the client asked to sign). */
    public static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    @Override
    public void register(BackendStub backend) {
        backend.route("POST", "/file/presigned-urls", request -> {
            JsonObject body = request.json();
            if (!body.has("fileName") || body.get("fileName").getAsString().isEmpty()) {
                throw new BackendStub.ApiError(400, "fileName is required");
            }
            String key = body.get("fileName").getAsString().replaceFirst("^/+", "");
            String signature = UUID.randomUUID().toString().replace("-", "");
            backend.route("PUT", "/upload/" + key, put -> {
                if (!signature.equals(put.query("X-Goog-Signature"))) {
                    throw new BackendStub.ApiError(403, "bad signature");
                }
                FILES.put(key, put.bytes);
                backend.route("GET", "/" + key, get -> FILES.get(key));
                return null;
            });
            JsonObject urls = new JsonObject();
            // signed in the V4 query form the app checks for
            String date = java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'")
                    .format(java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC));
            urls.addProperty("uploadURL", MEDIA_HOST + "upload/" + key + "?X-Goog-Algorithm=GOOG4-RSA-SHA256"
                    + "&X-Goog-Credential=stub%2F" + date.substring(0, 8) + "%2Fauto%2Fstorage%2Fgoog4_request"
                    + "&X-Goog-Date=" + date + "&X-Goog-Expires=900&X-Goog-SignedHeaders=content-type%3Bhost"
                    + "&X-Goog-Signature=" + signature);
            urls.addProperty("downloadURL", MEDIA_HOST + key);
            return urls;
        });
    }
}
