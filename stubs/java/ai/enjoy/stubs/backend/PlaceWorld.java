package ai.enjoy.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the backend stand-in: the places the map and house endpoints share. The town's public
 * places are the world a fresh server starts with; each user gets a home, the coffee bar and the
 * mall as their own places on first use, and adds venues from the town to their adventures.
 */
final class PlaceWorld {

    private static final AtomicLong NEXT_ID = new AtomicLong(50001);
    /** location id -> the town's public place, in LocationItem2VO's fields. */
    static final Map<Long, JsonObject> TOWN = new LinkedHashMap<>();
    private static final Map<Long, UserPlaces> USERS = new ConcurrentHashMap<>();

    static final long COFFEE_BAR_ID;
    static final long MALL_ID;

    static {
        COFFEE_BAR_ID = town("Cozy Coffee Bar", "CoffeeShop", false, false, null);
        MALL_ID = town("Town Mall", "Store", false, false, null);
        town("Night Owl Bar", "Bar", false, false, null);
        town("Bazaar", "Bazaar", false, false, null);
        town("Sunset Beach", "UserCustomize", true, false, "travel");
        town("Rooftop Garden", "UserCustomize", true, false, "nature");
        town("Art Gallery", "UserCustomize", false, true, "arts");
        town("Street Food Market", "UserCustomize", false, false, "food");
        town("Ice Rink", "UserCustomize", false, false, "sports");
        town("Startup Loft", "UserCustomize", false, false, "business");
    }

    /** A user's own places; houses keep their rooms. */
    static final class UserPlaces {
        final List<JsonObject> homes = new ArrayList<>();
        JsonObject cafeBar;
        JsonObject shops;
        /** location id -> user location id, in the order they were added. */
        final Map<Long, Long> adventures = new LinkedHashMap<>();
    }

    private PlaceWorld() {
    }

    private static long town(String name, String type, boolean featured, boolean advanced, String tag) {
        long id = NEXT_ID.getAndIncrement();
        JsonObject place = new JsonObject();
        place.addProperty("locationId", id);
        place.addProperty("name", name);
        place.addProperty("locationType", type);
        place.add("resource", resource("location/" + id + ".png"));
        place.addProperty("featuredRecommend", featured);
        place.addProperty("isAdvanced", advanced);
        place.addProperty("dailyBoostCount", 0);
        place.addProperty("tag", tag);
        TOWN.put(id, place);
        return id;
    }

    static JsonArray resource(String filePath) {
        JsonObject main = new JsonObject();
        main.addProperty("useType", "main");
        main.addProperty("filePath", filePath);
        JsonArray list = new JsonArray();
        list.add(main);
        return list;
    }

    /** The town's day runs from 6:00 to 18:00 on this machine's clock. */
    static boolean isDayTime() {
        int hour = java.time.LocalTime.now().getHour();
        return hour >= 6 && hour < 18;
    }

    static long nextId() {
        return NEXT_ID.getAndIncrement();
    }

    /** The user's places, made on first use: a home with a living room and a bedroom, the bar, the mall. */
    static synchronized UserPlaces of(BackendStub backend, BackendStub.Request request) {
        long userId = request.requireUser();
        return USERS.containsKey(userId) ? USERS.get(userId) : of(userId, backend.user(request));
    }

    static synchronized UserPlaces of(long userId, JsonObject user) {
        UserPlaces places = USERS.get(userId);
        if (places != null) {
            return places;
        }
        places = new UserPlaces();
        boolean named = user != null && user.has("givenName") && !user.get("givenName").isJsonNull();
        places.homes.add(newHome(named ? user.get("givenName").getAsString() + "'s Home" : "My Home", true));
        places.cafeBar = own(TOWN.get(COFFEE_BAR_ID));
        places.shops = own(TOWN.get(MALL_ID));
        USERS.put(userId, places);
        return places;
    }

    static JsonObject newHome(String name, boolean major) {
        long houseId = nextId();
        JsonObject home = new JsonObject();
        home.addProperty("userLocationId", houseId);
        home.addProperty("houseId", houseId);
        home.addProperty("locationId", houseId);
        home.addProperty("name", name);
        home.addProperty("locationType", "MyHome");
        home.add("resource", resource("home/" + houseId + ".png"));
        home.addProperty("majorHome", major);
        JsonArray rooms = new JsonArray();
        rooms.add(room("Living Room", "LIVING_ROOM"));
        rooms.add(room("Bedroom", "BEDROOM"));
        home.add("rooms", rooms);
        return home;
    }

    private static JsonObject room(String name, String type) {
        JsonObject room = new JsonObject();
        room.addProperty("roomId", nextId());
        room.addProperty("roomName", name);
        room.addProperty("roomType", type);
        room.addProperty("roomPetCapacityIsFull", false);
        return room;
    }

    /** A copy of a town place as the user's own, with its user location id. */
    private static JsonObject own(JsonObject townPlace) {
        JsonObject mine = townPlace.deepCopy();
        mine.addProperty("userLocationId", nextId());
        mine.addProperty("added", true);
        return mine;
    }

    static JsonObject home(UserPlaces places, long houseId) {
        for (JsonObject home : places.homes) {
            if (home.get("userLocationId").getAsLong() == houseId) {
                return home;
            }
        }
        throw new BackendStub.ApiError(404, "no such house: " + houseId);
    }

    /** The user id of whoever owns the home with that house id; null when no one does. */
    static synchronized Long ownerOf(long houseId) {
        for (Map.Entry<Long, UserPlaces> e : USERS.entrySet()) {
            for (JsonObject home : e.getValue().homes) {
                if (home.get("userLocationId").getAsLong() == houseId) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    /** A user's places, or for a companion who has none yet, a home of their own made on first use. */
    static synchronized UserPlaces placesOf(long userId, String givenName) {
        return USERS.computeIfAbsent(userId, id -> {
            UserPlaces places = new UserPlaces();
            places.homes.add(newHome(givenName + "'s Home", true));
            return places;
        });
    }

    /** A town place as this user sees it: added or not. */
    static JsonObject seenBy(UserPlaces places, JsonObject townPlace) {
        JsonObject copy = townPlace.deepCopy();
        long id = copy.get("locationId").getAsLong();
        Long userLocationId = places.adventures.get(id);
        boolean added = userLocationId != null
                || id == places.cafeBar.get("locationId").getAsLong() || id == places.shops.get("locationId").getAsLong();
        copy.addProperty("added", added);
        if (userLocationId != null) {
            copy.addProperty("userLocationId", userLocationId);
        }
        return copy;
    }
}
