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
        // Speech to text of an uploaded voice message: no recogniser here, so the transcript tells
        // what is heard in it, the words (sounds between pauses) of a 16-bit PCM WAV.
        backend.route("POST", "/interactivity/saveVoice2", request -> {
            request.requireUser();
            String key = String.valueOf(request.query("filePath")).replaceFirst("^/+", "");
            byte[] audio = FILES.get(key);
            if (audio == null) {
                throw new BackendStub.ApiError(404, "no such file: " + key);
            }
            int words = wordsHeard(audio);
            JsonObject stt = new JsonObject();
            stt.addProperty("filePath", key);
            stt.addProperty("content", words == 0 ? "" : "[voice: " + words + (words == 1 ? " word]" : " words]"));
            return stt;
        });
    }

    /** Runs of sound (20 ms windows above a noise floor) parted by at least 60 ms of quiet, in a mono 16-bit WAV; 0 for other data. */
    static int wordsHeard(byte[] wav) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        if (wav.length < 44 || b.getInt(0) != 0x46464952 || b.getShort(34) != 16) {
            return 0;
        }
        int window = Math.max(1, b.getInt(24) / 50);
        int words = 0;
        int quiet = 3;
        for (int start = 44; start + window * 2 <= wav.length; start += window * 2) {
            long energy = 0;
            for (int i = 0; i < window; i++) {
                energy += Math.abs(b.getShort(start + i * 2));
            }
            if (energy / window > 500) {
                words += quiet >= 3 ? 1 : 0;
                quiet = 0;
            } else {
                quiet++;
            }
        }
        return words;
    }
}
