package ai.enjoy.stubs.backend;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the crash-log vendor that EnjoyCrashLogsApi posts to (its fixed host, pointed at
 * this machine by stubs/hosts): keeps each report it is sent and answers with the report's
 * number.
 */
public class CrashLogsApiStub implements ApiStub {

    public static final List<JsonObject> LOGS = new CopyOnWriteArrayList<>();

    @Override
    public void register(BackendStub backend) {
        backend.route("POST", "/", request -> {
            JsonObject log = request.json();
            LOGS.add(log);
            JsonObject resp = new JsonObject();
            resp.addProperty("id", LOGS.size());
            return resp;
        });
    }
}
