package ai.enjoy.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Backend stand-in for ResourceApiService: the resource store is at version 1 and holds no files to
 * preload, so a client at that version gets nothing new; music lists are made from the scene asked
 * for, their file paths named after it, and the media host serves each file as a placeholder tone.
 */
public class ResourceApiStub implements ApiStub {

    static final int STORE_VERSION = 1;

    @Override
    public void register(BackendStub backend) {
        backend.route("GET", "/resource/preload", request -> {
            JsonObject preload = new JsonObject();
            preload.addProperty("currentVersion", STORE_VERSION);
            preload.add("contentList", new JsonArray());
            preload.add("fileUrlList", new JsonArray());
            return preload;
        });
        backend.route("GET", "/resource/listResourceContent2", request ->
                music(backend, request.query("level1Name") + "/" + request.query("level2Name")));
        backend.route("GET", "/music/listResource", request ->
                music(backend, request.query("scene") + "/" + request.query("featureId")));
    }

    /** Three tracks of a playlist, named after it; the media host serves each as a placeholder tone. */
    private static JsonArray music(BackendStub backend, String playlist) {
        JsonArray tracks = new JsonArray();
        for (int i = 1; i <= 3; i++) {
            JsonObject track = new JsonObject();
            track.addProperty("name", playlist + " #" + i);
            String filePath = "music/" + playlist.toLowerCase().replaceAll("[^a-z0-9/]+", "_") + "_" + i + ".mp3";
            int pitch = 220 * i;
            backend.route("GET", "/" + filePath, file -> tone(pitch));
            track.addProperty("filePath", filePath);
            track.addProperty("type", "audio");
            track.addProperty("useType", "main");
            tracks.add(track);
        }
        return tracks;
    }

    /** One second of a sine tone as 8 kHz 8-bit mono WAV: the placeholder for a music file. */
    static byte[] tone(int hz) {
        int rate = 8000;
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + rate).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + rate).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(rate);
        for (int i = 0; i < rate; i++) {
            wav.put((byte) (128 + 100 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return wav.array();
    }
}
