package ai.enjoy.stubs.backend;

import ai.enjoy.stubs.signin.GoogleSignInStub;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backend stand-in for LoginApiService (/login/*, /user/info, /user/deleteV2) and the user info it
 * hands out. Guests sign in by device; an email account is made at its first sign-in and then
 * needs the same password. A Google ID token counts only if the sign-in stand-in
 * (GoogleSignInStub) issued it: its account is made a user at its first sign-in, or is linked to
 * the signed-in user (who then signs in with it), until unlinked.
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
    /** Google account (the ID token's subject) -> the user it signs in as. */
    private final Map<String, Long> googleAccounts = new ConcurrentHashMap<>();

    @Override
    public void register(BackendStub backend) {
        backend.route("POST", "/login/auth", request -> {
            JsonObject body = request.json();
            if (body.has("email")) {
                return emailLogin(backend, body);
            }
            String authType = body.has("authType") ? body.get("authType").getAsString() : "ANONYMITY";
            if ("GOOGLE".equals(authType)) {
                long userId = googleAccounts.computeIfAbsent(googleAccount(body),
                        a -> backend.newUser(authType).get("userId").getAsLong());
                return backend.issueToken(backend.users.get(userId));
            }
            if (!"ANONYMITY".equals(authType)) {
                throw new BackendStub.ApiError(1001, "unsupported auth type: " + authType);
            }
            return backend.issueToken(backend.newUser(authType));
        });
        backend.route("GET", "/user/info", backend::user);
        backend.route("POST", "/login/add/auth", request -> {
            JsonObject user = backend.user(request);
            long userId = user.get("userId").getAsLong();
            Long linked = googleAccounts.putIfAbsent(googleAccount(request.json()), userId);
            if (linked != null && linked != userId) {
                throw new BackendStub.ApiError(100010, "this Google account belongs to another user");
            }
            user.addProperty("authType", "GOOGLE");
            return null;
        });
        backend.route("POST", "/login/delete/auth", request -> {
            JsonObject user = backend.user(request);
            String authType = request.json().has("authType") ? request.json().get("authType").getAsString() : "";
            if (!user.has("authType") || !authType.equals(user.get("authType").getAsString()) || "ANONYMITY".equals(authType)) {
                throw new BackendStub.ApiError(1002, "no " + authType + " login is linked to this account");
            }
            user.addProperty("authType", "ANONYMITY");
            googleAccounts.values().remove(user.get("userId").getAsLong());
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
            googleAccounts.values().remove(userId);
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

    private static String googleAccount(JsonObject body) {
        JsonObject claims = GoogleSignInStub.verify(body.has("idToken") ? body.get("idToken").getAsString() : null);
        if (claims == null) {
            throw new BackendStub.ApiError(1005, "the Google ID token was not issued by the sign-in stand-in");
        }
        return claims.get("sub").getAsString();
    }
}
