package ai.enjoy.stubs.backend;

import com.google.gson.JsonObject;

/**
 * Backend stand-in for LoginApiService (/login/*) and the user info it hands out.
 */
public class LoginApiStub implements ApiStub {

    @Override
    public void register(BackendStub backend) {
        backend.route("POST", "/login/auth", request -> {
            JsonObject body = request.json();
            String authType = body.has("authType") ? body.get("authType").getAsString() : "ANONYMITY";
            if (!"ANONYMITY".equals(authType)) {
                throw new BackendStub.ApiError(1001, "unsupported auth type: " + authType);
            }
            return backend.issueToken(backend.newUser(authType));
        });
        backend.route("GET", "/user/info", backend::user);
    }
}
