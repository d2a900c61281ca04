package ai.enjoy.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Backend stand-in for ResourceApiService: the resource store is at version 1 and holds no files to
 * preload, so a client at that version gets nothing new; music lists are made from the scene asked
 * for, their file paths named after it.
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
                music(request.query("level1Name") + "/" + request.query("level2Name")));
        backend.route("GET", "/music/listResource", request ->
                music(request.query("scene") + "/" + request.query("featureId")));
    }

    /** Three tracks of a playlist, named after it. */
    private static JsonArray music(String playlist) {
        JsonArray tracks = new JsonArray();
        for (int i = 1; i <= 3; i++) {
            JsonObject track = new JsonObject();
            track.addProperty("name", playlist + " #" + i);
            track.addProperty("filePath", "music/" + playlist.toLowerCase().replaceAll("[^a-z0-9/]+", "_") + "_" + i + ".mp3");
            track.addProperty("type", "audio");
            track.addProperty("useType", "main");
            tracks.add(track);
        }
        return tracks;
    }
}
