package ai.enjoy.stubs.backend;

import com.google.gson.JsonObject;

/**
 * Backend stand-in for SystemApiService: the system configuration every client gets.
 */
public class SystemApiStub implements ApiStub {

    @Override
    public void register(BackendStub backend) {
        backend.route("GET", "/system/info2", request -> {
            request.requireUser();
            JsonObject chat = new JsonObject();
            chat.addProperty("leaveWaitMilliseconds", 30000);
            chat.addProperty("sessionTopicCount", 3);
            chat.addProperty("groupSessionTopicCount", 3);
            chat.addProperty("voiceTrialCount", InteractivityApiStub.VOICE_TRIAL_COUNT);
            chat.addProperty("heartbeatInterval", 30000);
            JsonObject link = new JsonObject();
            link.addProperty("userTerms", "https://static.app.example/terms.html");
            link.addProperty("privacyPolicy", "https://static.app.example/privacy.html");
            link.addProperty("sCdn", "https://static.media-host.example/");
            JsonObject info = new JsonObject();
            info.add("chat", chat);
            info.add("link", link);
            info.addProperty("fileServiceDomain", "https://static.media-host.example/");
            // the host of a file path by its first character, which the app joins with the path: all on the media host
            JsonObject domains = new JsonObject();
            for (char c : "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray()) {
                domains.addProperty(String.valueOf(c), UploadApiStub.MEDIA_HOST);
            }
            info.add("fileServiceDomains", domains);
            info.addProperty("isImmersiveMode", false);
            // the magic card is on sale: locked stages point to it
            JsonObject photo = new JsonObject();
            photo.addProperty("photoNew", true);
            info.add("photo", photo);
            return info;
        });
    }
}
