package ai.enjoy.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Backend stand-in for ResourceApiService's preload: the resource store is at version 1 and holds
 * no files to preload, so a client at that version gets nothing new.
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
    }
}
