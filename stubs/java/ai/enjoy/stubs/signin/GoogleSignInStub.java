/*
 * Answers a request that holds a Google ID option at once with a credential for one fixed account,
 * with no account chooser and no network call, unlike the Play services provider it imitates.
 */
package ai.enjoy.stubs.signin;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialNoCreateOptionException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.concurrent.Executor;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for Google sign-in on the device (the Credential Manager provider that Play services
 * brings): the provider the Credential Manager finds through the CREDENTIAL_PROVIDER_KEY meta-data
 * of a service. It answers a Google ID option with a Google ID token credential for one stand-in
 * account; the ID token is signed with a key made for this process, which only this class can
 * check ({@link #verify}, what the backend stand-in asks).
 */
public final class GoogleSignInStub implements CredentialProvider {
    private static final String ACCOUNT_ID = "player@mail.example";
    private static final String ACCOUNT_SUBJECT = "104200000000000000001";
    private static final String DISPLAY_NAME = "Stand-in Player";
    private static final byte[] KEY = new byte[32];

    static {
        // The key is new in each process, so a token issued before a restart no longer verifies.
        new SecureRandom().nextBytes(KEY);
    }

    public GoogleSignInStub(Context context) {
    }

    @Override
    public boolean isAvailableOnDevice() {
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        for (CredentialOption option : request.getCredentialOptions()) {
            if (option instanceof GetGoogleIdOption) {
                GetGoogleIdOption google = (GetGoogleIdOption) option;
                GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
                        .setId(ACCOUNT_ID)
                        .setIdToken(issue(google.getServerClientId(), google.getNonce()))
                        .setDisplayName(DISPLAY_NAME)
                        .setGivenName("Stand-in")
                        .setFamilyName("Player")
                        .build();
                executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
                return;
            }
        }
        executor.execute(() -> callback.onError(new NoCredentialException("no Google ID option in the request")));
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor, CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        executor.execute(() -> callback.onError(new CreateCredentialNoCreateOptionException()));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                  Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }

    /** An ID token in the JWT layout (header.claims.signature), signed with this process's key. */
    private static String issue(String audience, String nonce) {
        JsonObject claims = new JsonObject();
        claims.addProperty("aud", audience);
        claims.addProperty("sub", ACCOUNT_SUBJECT);
        claims.addProperty("email", ACCOUNT_ID);
        claims.addProperty("name", DISPLAY_NAME);
        claims.addProperty("nonce", nonce);
        claims.addProperty("iat", System.currentTimeMillis() / 1000);
        // Google's ID tokens are RS256-signed and carry iss and exp claims; this one is
        // HMAC-signed with the per-process key and has neither claim, so only verify in this class
        // can check it.
        String body = encode("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + encode(claims.toString().getBytes(StandardCharsets.UTF_8));
        return body + "." + encode(sign(body));
    }

    /** The claims of an ID token this stand-in issued, or null for any other string. */
    public static JsonObject verify(String idToken) {
        int end = idToken == null ? -1 : idToken.lastIndexOf('.');
        if (end < 0) {
            return null;
        }
        try {
            byte[] signature = Base64.getUrlDecoder().decode(idToken.substring(end + 1));
            if (!MessageDigest.isEqual(signature, sign(idToken.substring(0, end)))) {
                return null;
            }
            String claims = idToken.substring(idToken.indexOf('.') + 1, end);
            return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(claims), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String encode(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static byte[] sign(String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            return mac.doFinal(body.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
