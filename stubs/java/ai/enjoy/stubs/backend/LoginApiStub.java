package ai.enjoy.stubs.backend;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backend stand-in for LoginApiService (/login/*, /user/info, /user/deleteV2) and the user info it
 * hands out. Guests sign in by device; an email account is made at its first sign-in and then
 * needs the same password. There is no Google here to check an ID token with, so Google sign-in
 * and linking are refused.
 */
public class LoginApiStub implements ApiStub {

    private static final class EmailAccount {
        final long userId;
        final String password;

        EmailAccount(long userId, String password) {
            this.userId = userId;
            this.password = password;
        }
    }

    private final Map<String, EmailAccount> emailAccounts = new ConcurrentHashMap<>();

    @Override
    public void register(BackendStub backend) {
        backend.route("POST", "/login/auth", request -> {
            JsonObject body = request.json();
            if (body.has("email")) {
                return emailLogin(backend, body);
            }
            String authType = body.has("authType") ? body.get("authType").getAsString() : "ANONYMITY";
            if ("GOOGLE".equals(authType)) {
                throw unverifiableGoogleToken();
            }
            if (!"ANONYMITY".equals(authType)) {
                throw new BackendStub.ApiError(1001, "unsupported auth type: " + authType);
            }
            return backend.issueToken(backend.newUser(authType));
        });
        backend.route("GET", "/user/info", backend::user);
        backend.route("POST", "/login/add/auth", request -> {
            request.requireUser();
            throw unverifiableGoogleToken();
        });
        backend.route("POST", "/login/delete/auth", request -> {
            JsonObject user = backend.user(request);
            String authType = request.json().has("authType") ? request.json().get("authType").getAsString() : "";
            if (!user.has("authType") || !authType.equals(user.get("authType").getAsString()) || "ANONYMITY".equals(authType)) {
                throw new BackendStub.ApiError(1002, "no " + authType + " login is linked to this account");
            }
            user.addProperty("authType", "ANONYMITY");
            return null;
        });
        backend.route("POST", "/login/signout", request -> {
            request.requireUser();
            backend.tokens.remove(request.headers.get("enjoy-token"));
            return null;
        });
        backend.route("POST", "/user/deleteV2", request -> {
            long userId = request.requireUser();
            backend.users.remove(userId);
            backend.tokens.values().removeIf(id -> id == userId);
            emailAccounts.values().removeIf(a -> a.userId == userId);
            return null;
        });
    }

    private Object emailLogin(BackendStub backend, JsonObject body) {
        String email = body.get("email").getAsString().trim().toLowerCase();
        String password = body.has("password") ? body.get("password").getAsString() : "";
        if (email.isEmpty() || !email.contains("@") || password.isEmpty()) {
            throw new BackendStub.ApiError(1003, "email and password are required");
        }
        EmailAccount account = emailAccounts.computeIfAbsent(email,
                e -> new EmailAccount(backend.newUser(null).get("userId").getAsLong(), password));
        JsonObject user = backend.users.get(account.userId);
        if (user == null || !account.password.equals(password)) {
            throw new BackendStub.ApiError(1004, "wrong email or password");
        }
        return backend.issueToken(user);
    }

    private static BackendStub.ApiError unverifiableGoogleToken() {
        return new BackendStub.ApiError(1005, "the Google ID token can't be verified here");
    }
}
