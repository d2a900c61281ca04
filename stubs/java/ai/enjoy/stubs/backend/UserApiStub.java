/*
 * Serves the user routes from in-memory JSON. Profile and attribute posts merge into the object
 * that backend.user returns, and onboarding answers fill the profile and build guidance text from
 * the chosen vision. The avatar order and the three companions take their ids from one counter
 * that starts at 80001. The face check looks only at the file extension and never at the image. A
 * broadcast goes to every member of the group except the sender.
 */
package ai.enjoy.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Backend stand-in for UserApiService: profile updates are merged into the stored user; the
 * onboarding sheets' answers complete the profile, and the guidance texts are made from the vision
 * the user picked; the stand-in order, the three companions to pick from and the face check are
 * made from what the user sent; a broadcast is pushed to the realtime channel of every other member
 * of its group.
 */
public class UserApiStub implements ApiStub {

    private static final AtomicLong NEXT_ID = new AtomicLong(80001);
    private static final String[][] PICKS = {
            {"the bold one", "adventurous, loyal"}, {"the gentle one", "kind, patient"}, {"the witty one", "curious, playful"}};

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
            JsonObject group = GroupApiStub.GROUPS.get(body.get("groupId").getAsLong());
            if (group == null) {
                throw new BackendStub.ApiError(404, "no such group");
            }
            for (JsonElement member : group.getAsJsonArray("normalUserList")) {
                long memberId = member.getAsJsonObject().get("userId").getAsLong();
                if (memberId != senderId) {
                    backend.notifyUser(memberId, body);
                }
            }
            return true;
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

        // ----- profile extras and the stand-in photo -----
        backend.route("POST", "/user/updateAttr", request -> {
            JsonObject user = backend.user(request);
            request.json().entrySet().forEach(e -> user.add(e.getKey(), e.getValue()));
            return true;
        });
        backend.route("GET", "/ugcOrder/config", request -> {
            JsonObject user = backend.user(request);
            boolean hasAvatar = user.has("ugcOrderInfo");
            JsonObject config = new JsonObject();
            config.addProperty("hasAvatar", hasAvatar);
            config.addProperty("isFree", !hasAvatar);
            config.addProperty("paidReason", hasAvatar ? "NOT_FIRST_TIME" : "FREE");
            config.add("orderCost", new JsonArray());
            return config;
        });
        backend.route("POST", "/ugc/faceDetect", request -> {
            request.requireUser();
            String path = request.json().has("filePath") ? request.json().get("filePath").getAsString().toLowerCase() : "";
            boolean image = path.matches(".+\\.(jpe?g|png|webp|heic)$");
            JsonObject result = new JsonObject();
            result.addProperty("result", image);
            result.addProperty("errorMsg", image ? null : "No face found: upload a photo (jpg, png, webp)");
            return result;
        });
        backend.route("POST", "/ugcOrder/createStandInGuidance", request -> {
            JsonObject user = backend.user(request);
            JsonObject body = request.json();
            if (!body.has("referenceImages") || body.getAsJsonArray("referenceImages").size() == 0) {
                throw new BackendStub.ApiError(400, "a reference photo is needed");
            }
            JsonObject order = new JsonObject();
            order.addProperty("bizId", NEXT_ID.getAndIncrement());
            order.addProperty("taskType", "userAvatar");
            order.addProperty("status", "PROGRESS");
            user.add("ugcOrderInfo", order);
            JsonObject task = order.deepCopy();
            task.add("orderId", order.get("bizId"));
            task.addProperty("progress", 0);
            task.add("traits", new JsonArray());
            if (body.has("race")) {
                task.getAsJsonArray("traits").add(body.get("race"));
            }
            return task;
        });
        backend.route("GET", "/user/pickOneOutOfThree", request -> {
            JsonObject user = backend.user(request);
            String vision = user.has("vision") ? user.get("vision").getAsString() : "a new life in town";
            JsonArray companions = new JsonArray();
            for (String[] pick : PICKS) {
                JsonObject companion = new JsonObject();
                companion.addProperty("companionUserId", NEXT_ID.getAndIncrement());
                companion.addProperty("body", UploadApiStub.MEDIA_HOST + "companion/" + companion.get("companionUserId") + ".png");
                companion.addProperty("traits", pick[1]);
                companion.addProperty("openingLine", "Hi! I'm " + pick[0] + ". I hear you came here for " + vision + ".");
                companions.add(companion);
            }
            JsonObject result = new JsonObject();
            result.add("companions", companions);
            return result;
        });
    }
}
