package ai.enjoy.stubs.backend;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Set;

/**
 * Backend stand-in for UserApiService: profile updates are merged into the stored user; a
 * broadcast is pushed to the realtime channel of every other member of its group.
 */
public class UserApiStub implements ApiStub {

    @Override
    public void register(BackendStub backend) {
        backend.route("POST", "/user/update", request -> {
            JsonObject user = backend.user(request);
            request.json().entrySet().forEach(e -> {
                if (!e.getValue().isJsonNull()) {
                    user.add(e.getKey(), e.getValue());
                }
            });
            return user;
        });
        backend.route("POST", "/user/broadcast", request -> {
            long senderId = request.requireUser();
            JsonObject body = request.json();
            if (!body.has("groupId") || !body.has("notificationType")) {
                throw new BackendStub.ApiError(400, "groupId and notificationType are required");
            }
            Set<Long> members = backend.groupMembers.getOrDefault(body.get("groupId").getAsLong(), Collections.emptySet());
            for (long member : members) {
                if (member != senderId) {
                    backend.notifyUser(member, body);
                }
            }
            return true;
        });
    }
}
