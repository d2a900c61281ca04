package ai.enjoy.stubs.backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backend stand-in for UserPresenceApiService: who is present, and from which territory.
 */
public class UserPresenceApiStub implements ApiStub {

    /** user id -> territory, for users who entered and have not left. */
    public static final Map<Long, String> PRESENT = new ConcurrentHashMap<>();

    @Override
    public void register(BackendStub backend) {
        backend.route("GET", "/userPresence/enter", request -> {
            PRESENT.put(request.requireUser(), String.valueOf(request.query("territory")));
            return null;
        });
        backend.route("GET", "/userPresence/leave", request -> {
            PRESENT.remove(request.requireUser());
            return null;
        });
    }
}
