package ai.enjoy.stubs.backend;

import com.google.gson.JsonObject;

/**
 * Backend stand-in for UserApiService: profile updates are merged into the stored user.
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
    }
}
