/*
 * Serves the avatar order that PhotoApiStub.avatarOrder reads from the user. order() answers 404
 * unless that order has the biz id asked for. An order not in PROGRESS lists two looks whose
 * aiLogId is bizId * 10 plus 1 or 2, so finalize finds the order again as aiLogId / 10. For
 * example, bizId 7 gives looks 71 and 72, and 72 / 10 is 7. Finalize needs status FINISH, sets
 * CONFIRM and copies the picked look's head and body paths onto the user. Retrying sets PROGRESS
 * and restarts the order's time in PhotoApiStub.STARTED. Moving in needs a romance level of at
 * least 2 and a home below capacity.
 */
package ai.enjoy.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Backend stand-in for UGCApiService's task endpoints: the detail of the user's avatar order (two
 * generated looks once the generation is done), finalizing the look the user picked, retrying the
 * generation, and the share link of a page.
 */
public class UgcApiStub implements ApiStub {

    static final String SHARE_HOST = "https://static.app.example/share/";

    /** The user's order with that biz id, or 404. */
    private static JsonObject order(BackendStub backend, BackendStub.Request request, long bizId) {
        JsonObject order = PhotoApiStub.avatarOrder(backend.user(request));
        if (order == null || order.get("bizId").getAsLong() != bizId) {
            throw new BackendStub.ApiError(404, "no such task: " + bizId);
        }
        return order;
    }

    /** The order in UgcTaskResultVO's fields: progress, and the looks to pick from once done. */
    private static JsonObject detail(long userId, JsonObject order) {
        long bizId = order.get("bizId").getAsLong();
        String status = order.get("status").getAsString();
        JsonObject task = new JsonObject();
        task.addProperty("orderId", bizId);
        task.addProperty("bizId", bizId);
        task.add("taskType", order.get("taskType"));
        task.addProperty("status", status);
        task.addProperty("progress", PhotoApiStub.ratio(bizId));
        task.addProperty("canRetry", true);
        JsonArray looks = new JsonArray();
        if (!"PROGRESS".equals(status)) {
            for (int i = 1; i <= 2; i++) {
                JsonObject look = new JsonObject();
                look.addProperty("aiLogId", bizId * 10 + i);
                look.add("avatar", file("avatar/" + userId + "/" + bizId + "_" + i + "_head.png"));
                look.add("body", file("avatar/" + userId + "/" + bizId + "_" + i + "_body.png"));
                looks.add(look);
            }
        }
        task.add("taskResult", looks);
        task.add("shareVO", share("userAvatar", bizId, userId));
        return task;
    }

    private static JsonObject file(String path) {
        JsonObject file = new JsonObject();
        file.addProperty("filePath", path);
        file.addProperty("fileUrl", UploadApiStub.MEDIA_HOST + path);
        return file;
    }

    static JsonObject share(String type, Object featureId, long userId) {
        JsonObject share = new JsonObject();
        share.addProperty("url", SHARE_HOST + type.toLowerCase() + "/" + featureId + "?from=" + userId);
        share.addProperty("content", "Meet me at Enjoy");
        return share;
    }

    @Override
    public void register(BackendStub backend) {
        backend.route("GET", "/ugc/getDetail", request ->
                detail(request.requireUser(), order(backend, request, request.queryLong("bizId", -1))));
        backend.route("POST", "/ugc/finalize", request -> {
            JsonObject user = backend.user(request);
            long aiLogId = request.json().get("aiLogId").getAsLong();
            JsonObject order = order(backend, request, aiLogId / 10);
            if (!"FINISH".equals(order.get("status").getAsString())) {
                throw new BackendStub.ApiError(400, "the avatar is not ready");
            }
            order.addProperty("status", "CONFIRM");
            JsonObject look = null;
            for (var l : detail(user.get("userId").getAsLong(), order).getAsJsonArray("taskResult")) {
                if (l.getAsJsonObject().get("aiLogId").getAsLong() == aiLogId) {
                    look = l.getAsJsonObject();
                }
            }
            if (look == null) {
                throw new BackendStub.ApiError(404, "no such look: " + aiLogId);
            }
            user.add("avatar", look.getAsJsonObject("avatar").get("filePath"));
            user.add("body", look.getAsJsonObject("body").get("filePath"));
            return user;
        });
        // the user with their avatar order, which the chat's avatar check reads
        backend.route("GET", "/ugc/userInfo", request -> {
            JsonObject user = backend.user(request);
            JsonObject info = new JsonObject();
            info.add("userInfo", user);
            info.add("ugcOrderInfo", user.get("ugcOrderInfo"));
            return info;
        });
        backend.route("POST", "/ugcOrder/retryCompanionTask", request -> {
            long userId = request.requireUser();
            JsonObject order = order(backend, request, request.json().get("originOrderId").getAsLong());
            order.addProperty("status", "PROGRESS");
            PhotoApiStub.STARTED.put(order.get("bizId").getAsLong(), System.currentTimeMillis());
            PhotoApiStub.REMOVED.remove("avatar-" + order.get("bizId").getAsLong());
            return detail(userId, order);
        });
        backend.route("GET", "/share/info3", request -> {
            long userId = request.requireUser();
            String type = request.query("shareType");
            if (type == null) {
                throw new BackendStub.ApiError(400, "shareType is required");
            }
            String featureId = request.query("featureId") != null ? request.query("featureId") : request.query("featureIds");
            // the avatar shared is the requesting user's own
            return share(type, "avatar".equals(type) ? Long.valueOf(userId) : featureId, userId);
        });
        // Living together: the user's homes with room for one more companion, and a companion
        // moving into one of them, which takes the relation its next romance step.
        backend.route("GET", "/map/check/houseCapacity", request -> {
            JsonArray homes = new JsonArray();
            for (JsonObject home : PlaceWorld.of(backend, request).homes) {
                JsonObject house = HouseApiStub.detail(home);
                if (house.get("companionQuantity").getAsInt() < house.get("companionCapacity").getAsInt()) {
                    homes.add(house);
                }
            }
            return homes;
        });
        backend.route("POST", "/map/invite/liveTogether", request -> {
            long userId = request.requireUser();
            JsonObject body = request.json();
            long companion = body.get("companionUserId").getAsLong();
            JsonObject relation = RelationApiStub.RELATIONS.getOrDefault(userId, java.util.Map.of()).get(companion);
            int level = relation == null ? 0 : RelationApiStub.romanceLevel(relation.get("currentStep").getAsString());
            if (level < 2 || level + 1 >= RelationApiStub.LINES[0].length || relation.get("breakUp").getAsBoolean()) {
                throw new BackendStub.ApiError(400, "no romance to move in with: " + companion);
            }
            JsonObject home = PlaceWorld.home(PlaceWorld.of(backend, request), body.get("userLocationId").getAsLong());
            JsonObject house = HouseApiStub.detail(home);
            if (house.get("companionQuantity").getAsInt() >= house.get("companionCapacity").getAsInt()) {
                throw new BackendStub.ApiError(400, "the house is full");
            }
            if (!home.has("cohabitantIds")) {
                home.add("cohabitantIds", new JsonArray());
            }
            home.getAsJsonArray("cohabitantIds").add(companion);
            RelationApiStub.moveTo(relation, RelationApiStub.LINES[0][level + 1].toLowerCase());
            return true;
        });
    }
}
