package ai.enjoy.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Backend stand-in for HomepageApiService: the map (featured places, my places, adventures, me and
 * my crew, avatars), editing a home, a random place, a house's details and the relation tree,
 * answered from PlaceWorld and the logged-in user.
 */
public class HomepageApiStub implements ApiStub {

    private final Random random = new Random();

    /** The relation steps that make a companion family. */
    private static final List<String> FAMILY_STEPS = Arrays.asList("coparenting", "marriage", "chosen_family");

    /** Gives the user another home, as the create-home page (Flutter's, not here) does. */
    public static void addHome(BackendStub backend, long userId, String name) {
        PlaceWorld.of(userId, backend.users.get(userId)).homes.add(PlaceWorld.newHome(name, false));
    }

    @Override
    public void register(BackendStub backend) {
        backend.route("GET", "/map/listFeatured", request -> {
            PlaceWorld.UserPlaces places = PlaceWorld.of(backend, request);
            JsonArray locations = new JsonArray();
            for (JsonObject place : PlaceWorld.TOWN.values()) {
                if (place.get("featuredRecommend").getAsBoolean()) {
                    locations.add(PlaceWorld.seenBy(places, place));
                }
            }
            JsonObject featured = new JsonObject();
            featured.add("campaigns", new JsonArray());
            featured.add("locations", locations);
            return featured;
        });
        backend.route("GET", "/map/listMyLocation", request -> {
            PlaceWorld.UserPlaces places = PlaceWorld.of(backend, request);
            JsonObject mine = new JsonObject();
            JsonArray homes = new JsonArray();
            places.homes.forEach(home -> homes.add(home.deepCopy()));
            mine.add("homes", homes);
            mine.add("cafeBar", places.cafeBar.deepCopy());
            mine.add("shops", places.shops.deepCopy());
            JsonArray adventures = new JsonArray();
            places.adventures.keySet().forEach(id -> adventures.add(PlaceWorld.seenBy(places, PlaceWorld.TOWN.get(id))));
            mine.add("adventures", adventures);
            mine.add("progress", new JsonArray());
            Calendar now = Calendar.getInstance();
            boolean day = PlaceWorld.isDayTime();
            Calendar next = (Calendar) now.clone();
            next.set(Calendar.MINUTE, 0);
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
            next.set(Calendar.HOUR_OF_DAY, day ? 18 : 6);
            if (!next.after(now)) {
                next.add(Calendar.DAY_OF_MONTH, 1);
            }
            mine.addProperty("isDayTime", day);
            mine.addProperty("nextSwitchTime", next.getTimeInMillis());
            return mine;
        });
        backend.route("GET", "/map/listAdventures", request -> {
            PlaceWorld.UserPlaces places = PlaceWorld.of(backend, request);
            List<String> tags = request.query("tagGroups") == null || request.query("tagGroups").isEmpty()
                    ? Collections.emptyList() : Arrays.asList(request.query("tagGroups").split(","));
            List<JsonObject> venues = new ArrayList<>();
            for (JsonObject place : PlaceWorld.TOWN.values()) {
                JsonElement tag = place.get("tag");
                if ("UserCustomize".equals(place.get("locationType").getAsString())
                        && (tags.isEmpty() || (!tag.isJsonNull() && tags.contains(tag.getAsString())))) {
                    venues.add(place);
                }
            }
            if ("ALL_LATEST".equals(request.query("filterType"))) {
                Collections.reverse(venues);
            } else {
                // suggested: featured and boosted places first
                venues.sort((a, b) -> Integer.compare(score(b), score(a)));
            }
            int pageSize = (int) request.queryLong("pageSize", 10);
            int from = (int) request.queryLong("cursor", 0);
            int to = Math.min(venues.size(), from + pageSize);
            JsonArray list = new JsonArray();
            for (int i = from; i < to; i++) {
                list.add(PlaceWorld.seenBy(places, venues.get(i)));
            }
            JsonObject page = new JsonObject();
            page.add("list", list);
            page.addProperty("cursor", to);
            page.addProperty("pageSize", pageSize);
            page.addProperty("hasMore", to < venues.size());
            JsonObject result = new JsonObject();
            result.add("locations", page);
            return result;
        });
        backend.route("GET", "/map/listMeAndMyCrew", request -> {
            JsonObject user = backend.user(request);
            JsonObject own = new JsonObject();
            own.add("userId", user.get("userId"));
            own.add("givenName", user.get("givenName"));
            own.add("avatarUrl", user.get("avatar"));
            own.add("resource", user.get("resource"));
            // the user's own stand-in, as far as its generation (the onboarding's avatar order) has come
            JsonObject order = PhotoApiStub.avatarOrder(user);
            if (order != null) {
                String status = order.get("status").getAsString();
                own.addProperty("standStatus", "FINISH".equals(status) ? "COMPLETED" : "PROGRESS".equals(status) ? "PROGRESS" : "FAILED");
            }
            JsonObject crew = new JsonObject();
            crew.add("user", own);
            // companions the user creates are made in Flutter's pages (not here); the crew are those met, as the relation service keeps them
            crew.add("created", new JsonArray());
            JsonArray met = new JsonArray();
            RelationApiStub.RELATIONS.getOrDefault(user.get("userId").getAsLong(), Collections.emptyMap()).forEach((companionId, relation) -> {
                if (!relation.get("breakUp").getAsBoolean()) {
                    JsonObject companion = LocationApiStub.companion(companionId);
                    JsonObject item = new JsonObject();
                    item.add("userId", companion.get("userId"));
                    item.add("userType", companion.get("userType"));
                    item.add("givenName", companion.get("givenName"));
                    item.add("avatarUrl", companion.get("avatar"));
                    item.add("relationStep", relation.get("currentStep"));
                    item.addProperty("family", FAMILY_STEPS.contains(relation.get("currentStep").getAsString()));
                    boolean inTeam = false;
                    for (JsonObject team : UserTeamApiStub.teams(user.get("userId").getAsLong())) {
                        for (JsonElement member : team.has("members") ? team.getAsJsonArray("members") : new JsonArray()) {
                            inTeam |= member.isJsonObject() && member.getAsJsonObject().has("userId")
                                    && member.getAsJsonObject().get("userId").getAsLong() == companionId;
                        }
                    }
                    item.addProperty("teamMember", inTeam);
                    met.add(item);
                }
            });
            crew.add("crew", met);
            return crew;
        });
        backend.route("GET", "/map/adventureAvatar", request -> {
            request.requireUser();
            JsonArray avatars = new JsonArray();
            for (long locationId : ids(request.query("locationIds"))) {
                JsonObject avatar = new JsonObject();
                avatar.addProperty("locationId", locationId);
                avatar.add("companions", new JsonArray());
                avatars.add(avatar);
            }
            return avatars;
        });
        backend.route("GET", "/map/placeAvatar", request -> {
            request.requireUser();
            JsonArray avatars = new JsonArray();
            for (long userLocationId : ids(request.query("userLocationIds"))) {
                JsonObject avatar = new JsonObject();
                avatar.addProperty("userLocationId", userLocationId);
                avatar.add("companions", new JsonArray());
                avatar.add("pets", new JsonArray());
                avatars.add(avatar);
            }
            return avatars;
        });
        backend.route("POST", "/map/edit/home", request -> {
            PlaceWorld.UserPlaces places = PlaceWorld.of(backend, request);
            JsonObject body = request.json();
            JsonObject home = PlaceWorld.home(places, body.get("userLocationId").getAsLong());
            if (body.has("name") && !body.get("name").isJsonNull()) {
                String name = body.get("name").getAsString().trim();
                if (name.isEmpty()) {
                    throw new BackendStub.ApiError(400, "the home needs a name");
                }
                home.addProperty("name", name);
            }
            if (body.has("mainHome") && !body.get("mainHome").isJsonNull() && body.get("mainHome").getAsBoolean()) {
                places.homes.forEach(h -> h.addProperty("majorHome", h == home));
            }
            return true;
        });
        backend.route("GET", "/location/randomLocation", request -> {
            PlaceWorld.UserPlaces places = PlaceWorld.of(backend, request);
            List<JsonObject> venues = new ArrayList<>();
            for (JsonObject place : PlaceWorld.TOWN.values()) {
                if ("UserCustomize".equals(place.get("locationType").getAsString())) {
                    venues.add(place);
                }
            }
            JsonObject picked = PlaceWorld.seenBy(places, venues.get(random.nextInt(venues.size())));
            picked.addProperty("canGoLocation", true);
            picked.addProperty("canUseLocation", true);
            picked.add("userList", new JsonArray());
            return picked;
        });
        backend.route("GET", "/location/house/detail2", request ->
                HouseApiStub.detail(PlaceWorld.home(PlaceWorld.of(backend, request), request.queryLong("houseId", -1))));
        backend.route("GET", "/location/listCompanionInLocations", request -> {
            request.requireUser();
            // companions' whereabouts are kept by the chat and place services
            return new JsonArray();
        });
        backend.route("GET", "/ugc/relationShipTree", request -> {
            JsonObject user = backend.user(request);
            JsonObject me = new JsonObject();
            me.add("userId", user.get("userId"));
            me.addProperty("userType", "NORMAL");
            me.add("avatar", user.get("avatar"));
            JsonArray users = new JsonArray();
            users.add(me);
            JsonObject tree = new JsonObject();
            tree.add("userInfoVOList", users);
            return tree;
        });
    }

    private static int score(JsonObject place) {
        return (place.get("featuredRecommend").getAsBoolean() ? 1000 : 0) + place.get("dailyBoostCount").getAsInt();
    }

    private static List<Long> ids(String joined) {
        List<Long> ids = new ArrayList<>();
        if (joined != null) {
            for (String id : joined.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(Long.parseLong(id.trim()));
                }
            }
        }
        return ids;
    }
}
