package ai.enjoy.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Backend stand-in for UserApiService: profile updates are merged into the stored user; the
 * onboarding sheets' answers complete the profile, and the guidance texts are made from the vision
 * the user picked.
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

        // ----- onboarding (guide sheets and tutorial) -----
        backend.route("GET", "/vision/generateUserRoleNow", request -> {
            request.requireUser();
            String vision = request.query("vision");
            if (vision == null || vision.trim().isEmpty()) {
                throw new BackendStub.ApiError(400, "pick a vision first");
            }
            JsonObject role = new JsonObject();
            role.addProperty("userRoleNow", "a newcomer on the way to: " + vision.trim().toLowerCase());
            return role;
        });
        backend.route("POST", "/user/getVisionGuidance", request -> {
            JsonObject user = backend.user(request);
            JsonObject body = request.json();
            String vision = body.has("vision") && !body.get("vision").isJsonNull() ? body.get("vision").getAsString().trim() : "";
            if (vision.isEmpty()) {
                throw new BackendStub.ApiError(400, "pick a vision first");
            }
            user.addProperty("vision", vision);
            JsonObject guidance = new JsonObject();
            guidance.addProperty("content", "You arrive in town with one wish: " + vision
                    + ". Meet the people here, make a home, and see where it leads.");
            return guidance;
        });
        backend.route("POST", "/user/completeInfo", request -> {
            JsonObject user = backend.user(request);
            JsonObject body = request.json();
            String featureIds = body.has("featureIds") && !body.get("featureIds").isJsonNull()
                    ? body.remove("featureIds").getAsString() : "";
            body.entrySet().forEach(e -> {
                if (!e.getValue().isJsonNull()) {
                    user.add(e.getKey(), e.getValue());
                }
            });
            Map<String, String> experiment = new LinkedHashMap<>();
            for (String id : featureIds.split(",")) {
                String variant = ExperimentApiStub.VARIANTS.get(id.trim());
                if (variant != null) {
                    experiment.put(id.trim(), variant);
                }
            }
            JsonObject result = new JsonObject();
            result.add("userInfoVO", user.deepCopy());
            result.add("experiment", BackendStub.GSON.toJsonTree(experiment));
            return result;
        });
        backend.route("GET", "/user/getGuidanceLocation", request -> {
            PlaceWorld.of(backend, request);
            for (JsonObject place : PlaceWorld.TOWN.values()) {
                if ("UserCustomize".equals(place.get("locationType").getAsString())
                        && place.get("featuredRecommend").getAsBoolean()) {
                    JsonObject guidance = new JsonObject();
                    guidance.add("locationId", place.get("locationId"));
                    guidance.add("companionUserIds", new JsonArray());
                    return guidance;
                }
            }
            throw new BackendStub.ApiError(404, "no venue to guide to");
        });
    }
}
