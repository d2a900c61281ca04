package ai.enjoy.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backend stand-in for LocationApiService's place endpoints: entering a place (the user's bar and
 * mall, a town venue, or one of their own places), the companions who hang out at each place (a
 * roster made from the place, shown a few at a time and rotated by refresh), their tags and extra
 * info, a venue's details, opening line and connected spots, and adding a venue to My Places.
 */
public class LocationApiStub implements ApiStub {

    /** Companions on screen at a place at once. */
    static final int SHOWN = 4;
    private static final int ROSTER = 10;
    private static final String[][] NAMES = {
            {"Mia", "FEMALE"}, {"Leo", "MALE"}, {"Ava", "FEMALE"}, {"Noah", "MALE"}, {"Zoe", "FEMALE"},
            {"Kai", "MALE"}, {"Ivy", "FEMALE"}, {"Eli", "MALE"}, {"Nora", "FEMALE"}, {"Sam", "NONBINARY"},
            {"Ruby", "FEMALE"}, {"Finn", "MALE"}, {"Luna", "FEMALE"}, {"Max", "MALE"}};
    private static final String[] HOROSCOPES = {"Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo",
            "Libra", "Scorpio", "Sagittarius", "Capricorn", "Aquarius", "Pisces"};
    private static final String[] TRAITS = {"Curious", "Playful", "Calm", "Bold", "Witty", "Kind"};

    /** companion user id -> the companion, in UserCompanionVO's fields. */
    static final Map<Long, JsonObject> COMPANIONS = new ConcurrentHashMap<>();
    /** location id -> the ids of the companions who come to that place. */
    private static final Map<Long, List<Long>> ROSTERS = new ConcurrentHashMap<>();
    /** user location id -> location id, for every place a user entered. */
    static final Map<Long, Long> USER_LOCATIONS = new ConcurrentHashMap<>();
    /** user id + ":" + location id -> the user location id of a town place they visit without adding it. */
    private static final Map<String, Long> VISITS = new ConcurrentHashMap<>();
    /** user location id -> where in the roster the companions on screen start. */
    private static final Map<Long, Integer> OFFSETS = new ConcurrentHashMap<>();
    /** location id -> entries by anyone. */
    static final Map<Long, Integer> VISIT_COUNTS = new ConcurrentHashMap<>();
    /** location id -> the ids of the spots connected to it. */
    private static final Map<Long, List<Long>> SPOTS = new ConcurrentHashMap<>();

    /** The companion with that id, made once from the id: name, gender, age, sign and trait. */
    static JsonObject companion(long id) {
        return COMPANIONS.computeIfAbsent(id, key -> {
            String[] name = NAMES[(int) (key % NAMES.length)];
            JsonObject c = new JsonObject();
            c.addProperty("userId", key);
            c.addProperty("companionUserId", key);
            c.addProperty("userType", "COMPANION");
            c.addProperty("type", "COMPANION");
            c.addProperty("givenName", name[0]);
            c.addProperty("gender", name[1]);
            c.addProperty("age", 20 + (int) (key % 15));
            c.addProperty("horoscope", HOROSCOPES[(int) (key % HOROSCOPES.length)]);
            JsonArray traits = new JsonArray();
            traits.add(TRAITS[(int) (key % TRAITS.length)]);
            c.add("traits", traits);
            c.addProperty("avatar", "companion/" + key + "/avatar.png");
            c.addProperty("body", "companion/" + key + "/body.png");
            c.addProperty("sittingProfile", "companion/" + key + "/sitting.png");
            c.addProperty("step", "unknown");
            c.addProperty("level", 0);
            c.addProperty("isOpen", true);
            return c;
        });
    }

    /** The companions who come to a place: ROSTER ids made from the location id. */
    static List<Long> roster(long locationId) {
        return ROSTERS.computeIfAbsent(locationId, id -> {
            List<Long> ids = new ArrayList<>();
            for (int i = 0; i < ROSTER; i++) {
                ids.add(900_000L + id * 100 + i);
            }
            return ids;
        });
    }

    /** The companion as this user knows them: their relation step and level with the user. */
    private static JsonObject companionFor(long userId, long companionUserId) {
        JsonObject c = companion(companionUserId).deepCopy();
        JsonObject relation = RelationApiStub.RELATIONS.getOrDefault(userId, Map.of()).get(companionUserId);
        if (relation != null) {
            c.add("step", relation.get("currentStep"));
            c.add("level", relation.get("currentLevel"));
            c.add("relationLine", relation.get("relationLine"));
        }
        return c;
    }

    /** A real user as a place lists them beside its companions. */
    private static JsonObject person(JsonObject user) {
        JsonObject p = new JsonObject();
        p.add("userId", user.get("userId"));
        p.add("companionUserId", user.get("userId"));
        p.addProperty("userType", "NORMAL");
        p.addProperty("givenName", GroupApiStub.nameOf(user));
        p.add("familyName", user.get("familyName"));
        p.add("avatar", user.get("avatar"));
        p.add("body", user.get("avatar"));
        p.addProperty("isOpen", true);
        return p;
    }

    /** The place a user location id stands for, or 404. */
    static long locationOf(long userLocationId) {
        Long locationId = USER_LOCATIONS.get(userLocationId);
        if (locationId == null) {
            throw new BackendStub.ApiError(404, "no such user location: " + userLocationId);
        }
        return locationId;
    }

    private static long userLocationIdOf(JsonObject place) {
        long userLocationId = place.get("userLocationId").getAsLong();
        USER_LOCATIONS.put(userLocationId, place.get("locationId").getAsLong());
        return userLocationId;
    }

    /** The place a user enters: their own by its user location id, a town place by id, or their bar, the night bar or the mall by type. */
    static JsonObject enter(BackendStub backend, BackendStub.Request request, JsonObject body) {
        long userId = request.requireUser();
        PlaceWorld.UserPlaces places = PlaceWorld.of(backend, request);
        JsonObject place = null;
        if (has(body, "userLocationId")) {
            long userLocationId = body.get("userLocationId").getAsLong();
            Long locationId = USER_LOCATIONS.get(userLocationId);
            place = locationId == null ? null : PlaceWorld.TOWN.get(locationId);
            List<JsonObject> own = new ArrayList<>(places.homes);
            own.add(places.cafeBar);
            own.add(places.shops);
            for (JsonObject mine : own) {
                if (place == null && mine.get("userLocationId").getAsLong() == userLocationId) {
                    place = mine;
                }
            }
            Long owner = place == null ? PlaceWorld.ownerOf(userLocationId) : null;
            if (owner != null) {
                // a visit to another user's home
                place = PlaceWorld.home(PlaceWorld.placesOf(owner, ""), userLocationId);
            }
            if (place == null) {
                throw new BackendStub.ApiError(404, "no such user location: " + userLocationId);
            }
        } else if (has(body, "locationId")) {
            place = town(body.get("locationId").getAsLong());
        } else if (has(body, "locationType")) {
            String type = body.get("locationType").getAsString();
            place = "CoffeeShop".equals(type) ? places.cafeBar : "Store".equals(type) ? places.shops : null;
            for (JsonObject p : PlaceWorld.TOWN.values()) {
                if (place == null && type.equals(p.get("locationType").getAsString())) {
                    place = p;
                }
            }
        }
        if (place == null) {
            throw new BackendStub.ApiError(404, "no such place");
        }
        long locationId = place.get("locationId").getAsLong();
        JsonObject seen = place.has("userLocationId") ? place : PlaceWorld.seenBy(places, place);
        long userLocationId;
        if (seen.has("userLocationId")) {
            userLocationId = userLocationIdOf(seen);
        } else {
            userLocationId = VISITS.computeIfAbsent(userId + ":" + locationId, k -> PlaceWorld.nextId());
            USER_LOCATIONS.put(userLocationId, locationId);
        }
        VISIT_COUNTS.merge(locationId, 1, Integer::sum);
        JsonObject entered = seen.deepCopy();
        entered.addProperty("userLocationId", userLocationId);
        return entered;
    }

    private static JsonObject town(long locationId) {
        JsonObject place = PlaceWorld.TOWN.get(locationId);
        if (place == null) {
            throw new BackendStub.ApiError(404, "no such location: " + locationId);
        }
        return place;
    }

    /** Venue -> its spots: the town's venues pair up, each second one a spot of the one before. */
    private static synchronized Map<Long, List<Long>> spotMap() {
        if (SPOTS.isEmpty()) {
            Long root = null;
            for (JsonObject p : PlaceWorld.TOWN.values()) {
                if (!"UserCustomize".equals(p.get("locationType").getAsString())) {
                    continue;
                }
                long id = p.get("locationId").getAsLong();
                if (root == null) {
                    root = id;
                    SPOTS.put(id, new ArrayList<>());
                } else {
                    SPOTS.get(root).add(id);
                    root = null;
                }
            }
        }
        return SPOTS;
    }

    private static boolean has(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() && !o.get(name).getAsString().isEmpty();
    }

    private static List<Long> ids(String joined) {
        List<Long> ids = new ArrayList<>();
        if (joined != null) {
            for (String s : joined.split(",")) {
                if (!s.trim().isEmpty()) {
                    ids.add(Long.parseLong(s.trim()));
                }
            }
        }
        return ids;
    }

    /** The companions on screen at a user's place: SHOWN of the roster from the current offset. */
    private static JsonArray shown(long userId, long userLocationId) {
        List<Long> roster = new ArrayList<>(roster(locationOf(userLocationId)));
        roster.removeAll(InteractivityApiStub.GHOSTED.getOrDefault(userId, java.util.Set.of()));
        int offset = OFFSETS.getOrDefault(userLocationId, 0);
        JsonArray out = new JsonArray();
        for (int i = 0; i < Math.min(SHOWN, roster.size()); i++) {
            out.add(companionFor(userId, roster.get(Math.floorMod(offset + i, roster.size()))));
        }
        return out;
    }

    @Override
    public void register(BackendStub backend) {
        backend.route("POST", "/location/entry", request -> {
            JsonObject place = enter(backend, request, request.json());
            JsonObject entered = new JsonObject();
            entered.add("userLocationId", place.get("userLocationId"));
            entered.add("locationId", place.get("locationId"));
            entered.add("locationType", place.get("locationType"));
            return entered;
        });
        backend.route("GET", "/map/getOpenLocation", request -> {
            // the bar that is open now: the user's own coffee bar
            JsonObject bar = PlaceWorld.of(backend, request).cafeBar;
            userLocationIdOf(bar);
            JsonObject open = new JsonObject();
            open.add("userLocationId", bar.get("userLocationId"));
            open.add("locationId", bar.get("locationId"));
            open.add("locationType", bar.get("locationType"));
            return open;
        });
        backend.route("GET", "/location/house/detail", request -> {
            long viewerId = request.requireUser();
            PlaceWorld.of(backend, request);
            long houseId = request.queryLong("houseId", -1);
            Long ownerId = PlaceWorld.ownerOf(houseId);
            if (ownerId == null) {
                throw new BackendStub.ApiError(404, "no such house: " + houseId);
            }
            return HouseApiStub.houseDetail(viewerId, ownerId,
                    PlaceWorld.home(PlaceWorld.placesOf(ownerId, ""), houseId));
        });
        backend.route("GET", "/location/house/detailByUserId", request -> {
            request.requireUser();
            long userId = request.queryLong("userId", -1);
            PlaceWorld.UserPlaces places = PlaceWorld.placesOf(userId, companion(userId).get("givenName").getAsString());
            JsonObject major = places.homes.get(0);
            for (JsonObject home : places.homes) {
                if (home.get("majorHome").getAsBoolean()) {
                    major = home;
                }
            }
            return HouseApiStub.detail(major);
        });
        backend.route("POST", "/location/petLocation", request -> {
            long userId = request.requireUser();
            JsonObject pet = PetApiStub.pets(userId).get(request.json().get("petId").getAsLong());
            if (pet == null) {
                throw new BackendStub.ApiError(404, "no such pet: " + request.json().get("petId"));
            }
            JsonObject home = PlaceWorld.home(PlaceWorld.of(backend, request), pet.get("houseId").getAsLong());
            JsonObject where = new JsonObject();
            where.add("userLocationId", home.get("userLocationId"));
            where.add("roomId", pet.get("roomId"));
            where.add("majorHome", home.get("majorHome"));
            where.add("goOut", pet.get("goOut"));
            return where;
        });
        backend.route("GET", "/location/listCompanions", request -> {
            long userId = request.requireUser();
            long userLocationId = request.queryLong("userLocationId", -1);
            List<Long> wanted = ids(request.query("userCompanionIds"));
            // real users asked for (one who invited the user there) are at the place beside its companions
            List<Long> people = new ArrayList<>();
            wanted.removeIf(id -> backend.users.containsKey(id) && people.add(id));
            List<Long> roster = roster(locationOf(userLocationId));
            JsonArray out = new JsonArray();
            people.forEach(id -> out.add(person(backend.users.get(id))));
            if (!wanted.isEmpty() && roster.containsAll(wanted)) {
                wanted.forEach(id -> out.add(companionFor(userId, id)));
            } else {
                out.addAll(shown(userId, userLocationId));
            }
            return out;
        });
        backend.route("GET", "/location/listCompanionsInfo", request -> {
            long userId = request.requireUser();
            JsonArray out = new JsonArray();
            for (long id : ids(request.query("companionUserIds"))) {
                if (COMPANIONS.containsKey(id)) {
                    out.add(companionFor(userId, id));
                } else if (backend.users.containsKey(id)) {
                    // a real user at the place (the presence poll names them)
                    out.add(person(backend.users.get(id)));
                }
            }
            return out;
        });
        backend.route("POST", "/location/refreshCompanions", request -> {
            long userId = request.requireUser();
            JsonObject body = request.json();
            long userLocationId = body.get("userLocationId").getAsLong();
            locationOf(userLocationId);
            int delta = has(body, "deltaStand") ? body.get("deltaStand").getAsInt() : 1;
            OFFSETS.merge(userLocationId, delta * SHOWN, Integer::sum);
            return shown(userId, userLocationId);
        });
        backend.route("GET", "/companion/listTag", request -> {
            JsonArray tags = new JsonArray();
            for (long id : ids(request.query("companionIds"))) {
                JsonObject c = companion(id);
                tags.add(tag(id, "NAME_AND_AGE", c.get("givenName").getAsString() + ", " + c.get("age").getAsInt()));
                tags.add(tag(id, "HOROSCOPE", c.get("horoscope").getAsString()));
                tags.add(tag(id, "TRAIT", c.getAsJsonArray("traits").get(0).getAsString()));
            }
            return tags;
        });
        backend.route("GET", "/ugc/listExtraInfo", request -> {
            JsonArray out = new JsonArray();
            for (long id : ids(request.query("companionIds"))) {
                JsonObject info = new JsonObject();
                info.addProperty("companionUserId", id);
                info.addProperty("canStartStory", false);
                info.addProperty("hasBaby", false);
                JsonObject story = StoryApiStub.inProgress(request.userId, id);
                info.add("storyId", story == null ? null : story.get("storyId"));
                out.add(info);
            }
            return out;
        });
        backend.route("GET", "/location/user/detail", request -> {
            long userId = request.requireUser();
            long userLocationId = request.queryLong("userLocationId", -1);
            long locationId = locationOf(userLocationId);
            JsonObject place = PlaceWorld.seenBy(PlaceWorld.of(backend, request), town(locationId));
            place.addProperty("userLocationId", userLocationId);
            place.addProperty("description", "A place in town where people meet.");
            place.addProperty("companionCapacity", SHOWN);
            place.addProperty("visits", VISIT_COUNTS.getOrDefault(locationId, 0));
            JsonObject creator = new JsonObject();
            creator.addProperty("userId", 0);
            creator.addProperty("givenName", "Town");
            place.add("createUserInfo", creator);
            return place;
        });
        // The town's place of the type (the coffee bar when none is named); looking neither enters it
        // nor makes the user's own places.
        backend.route("GET", "/location/getLocationInfo", request -> {
            request.requireUser();
            String type = request.query("locationType") == null ? "CoffeeShop" : request.query("locationType");
            for (JsonObject place : PlaceWorld.TOWN.values()) {
                if (type.equals(place.get("locationType").getAsString())) {
                    return place.deepCopy();
                }
            }
            throw new BackendStub.ApiError(404, "no such place");
        });
        backend.route("GET", "/location/opening", request -> {
            request.requireUser();
            JsonObject place = town(request.queryLong("locationId", -1));
            JsonObject opening = new JsonObject();
            opening.addProperty("opening", "Welcome to " + place.get("name").getAsString() + "!");
            return opening;
        });
        backend.route("GET", "/location/listRelatedLocation", request -> {
            request.requireUser();
            long locationId = request.queryLong("locationId", -1);
            town(locationId);
            // the venue a spot belongs to comes first, then its spots
            long root = locationId;
            for (Map.Entry<Long, List<Long>> e : spotMap().entrySet()) {
                if (e.getValue().contains(locationId)) {
                    root = e.getKey();
                }
            }
            JsonArray list = new JsonArray();
            list.add(basicInfo(root, false));
            for (long spot : spotMap().getOrDefault(root, List.of())) {
                list.add(basicInfo(spot, true));
            }
            JsonObject related = new JsonObject();
            related.add("locationList", list);
            // town venues belong to no user, so nobody manages their spots
            related.addProperty("canManager", false);
            related.addProperty("canCreateSubLocation", false);
            return related;
        });
        backend.route("POST", "/location/managerLocation", request -> {
            request.requireUser();
            JsonObject body = request.json();
            town(body.get("locationId").getAsLong());
            throw new BackendStub.ApiError(403, "only the venue's creator manages its spots");
        });
        backend.route("POST", "/location/useLocationV3", request -> {
            PlaceWorld.UserPlaces places = PlaceWorld.of(backend, request);
            JsonObject body = request.json();
            long locationId = body.get("locationId").getAsLong();
            town(locationId);
            Long userLocationId;
            synchronized (places) {
                userLocationId = places.adventures.get(locationId);
                if (userLocationId == null) {
                    userLocationId = PlaceWorld.nextId();
                    places.adventures.put(locationId, userLocationId);
                }
            }
            USER_LOCATIONS.put(userLocationId, locationId);
            JsonObject result = new JsonObject();
            result.addProperty("userLocationId", userLocationId);
            result.addProperty("useStatus", true);
            result.addProperty("canUseOtherLocation", true);
            result.addProperty("canGoOtherLocation", true);
            return result;
        });
    }

    private static JsonObject basicInfo(long locationId, boolean spot) {
        JsonObject p = PlaceWorld.TOWN.get(locationId);
        JsonObject item = new JsonObject();
        item.add("locationId", p.get("locationId"));
        item.add("name", p.get("name"));
        item.add("locationType", p.get("locationType"));
        item.add("resources", p.get("resource"));
        item.addProperty("isSubLocation", spot);
        item.addProperty("isOpen", true);
        item.addProperty("selfCreate", false);
        return item;
    }

    private static JsonObject tag(long userId, String type, String name) {
        JsonObject tag = new JsonObject();
        tag.addProperty("userId", userId);
        tag.addProperty("type", type);
        tag.addProperty("name", name);
        return tag;
    }
}
