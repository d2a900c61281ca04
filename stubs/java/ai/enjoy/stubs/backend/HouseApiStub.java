package ai.enjoy.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Backend stand-in for HouseApiService: the user's houses (listMyHome) and renaming their rooms,
 * kept in PlaceWorld.
 */
public class HouseApiStub implements ApiStub {

    static final int COMPANION_CAPACITY_PER_ROOM = 2;
    static final int PET_CAPACITY_PER_ROOM = 2;

    @Override
    public void register(BackendStub backend) {
        Furniture.register(backend);
        backend.route("GET", "/location/house/listMyHome", request -> {
            JsonArray houses = new JsonArray();
            PlaceWorld.of(backend, request).homes.forEach(home -> houses.add(detail(home)));
            return houses;
        });
        backend.route("POST", "/location/house/batchUpdateRoom", request -> {
            JsonObject body = request.json();
            JsonObject home = PlaceWorld.home(PlaceWorld.of(backend, request), body.get("houseId").getAsLong());
            JsonArray rooms = home.getAsJsonArray("rooms");
            for (JsonElement change : body.getAsJsonArray("rooms")) {
                JsonObject wanted = change.getAsJsonObject();
                String name = wanted.has("roomName") && !wanted.get("roomName").isJsonNull()
                        ? wanted.get("roomName").getAsString().trim() : "";
                if (name.isEmpty()) {
                    throw new BackendStub.ApiError(400, "every room needs a name");
                }
                JsonObject room = null;
                for (JsonElement r : rooms) {
                    if (r.getAsJsonObject().get("roomId").getAsLong() == wanted.get("roomId").getAsLong()) {
                        room = r.getAsJsonObject();
                    }
                }
                if (room == null) {
                    throw new BackendStub.ApiError(404, "no such room: " + wanted.get("roomId"));
                }
                room.addProperty("roomName", name);
            }
            return true;
        });
    }

    /** A house in HouseDetailVO2's fields: counts and capacities follow from its rooms. */
    static JsonObject detail(JsonObject home) {
        JsonObject house = home.deepCopy();
        int rooms = home.getAsJsonArray("rooms").size();
        house.addProperty("companionCapacity", rooms * COMPANION_CAPACITY_PER_ROOM);
        house.addProperty("petCapacity", rooms * PET_CAPACITY_PER_ROOM);
        house.addProperty("companionQuantity", 0);
        house.addProperty("petQuantity", 0);
        house.addProperty("petCapacityIsFull", false);
        int livingRooms = 0;
        for (JsonElement room : home.getAsJsonArray("rooms")) {
            if ("LIVING_ROOM".equals(room.getAsJsonObject().get("roomType").getAsString())) {
                livingRooms++;
            }
        }
        house.addProperty("livingRoomQuantity", livingRooms);
        house.addProperty("bedRoomQuantity", rooms - livingRooms);
        house.add("avatarResources", new JsonArray());
        house.addProperty("canMoveHome", true);
        return house;
    }
}
