package ai.enjoy.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backend stand-in for HouseApiService: the user's houses (listMyHome) and renaming their rooms,
 * kept in PlaceWorld; the furniture shop (FURNITURE, ten categories, one rare piece each that
 * gives a daily reward), the pieces a user bought and has not placed (BOXES), the pieces placed in
 * each room's slots ("furniture" of a room: slot position -> items id) and its wallpaper. Also
 * builds the house detail (HouseDetailVO's fields) that LocationApiStub answers with.
 */
public class HouseApiStub implements ApiStub {

    static final int COMPANION_CAPACITY_PER_ROOM = 2;
    static final int PET_CAPACITY_PER_ROOM = 2;
    static final int WALLPAPERS_PER_ROOM_TYPE = 3;

    /** The slots' categories, by category id (as in the app's room/RoomConfigurations.json). */
    private static final String[] CATEGORIES = {"Bed", "Sofa", "Coffee Table", "Ceiling Light",
            "Floor Lamp", "Painting", "Dining Table", "Chair", "Wardrobe", "Ornament"};
    private static final String[] DAILY_REWARDS = {"gold_coin", "love", "ore"};
    /** itemsId -> furniture goods (LocationItemsGoods2VO's fields plus its categoryId). */
    static final Map<Long, JsonObject> FURNITURE = new LinkedHashMap<>();
    /** user id -> items id -> pieces bought and not placed. */
    static final Map<Long, Map<Long, Integer>> BOXES = new ConcurrentHashMap<>();

    static {
        for (int c = 0; c < CATEGORIES.length; c++) {
            for (int k = 0; k < 3; k++) {
                long itemsId = 9000L + (c + 1) * 10 + k;
                JsonObject goods = new JsonObject();
                goods.addProperty("itemsGoodsId", itemsId - 1000);
                goods.addProperty("itemsId", itemsId);
                goods.addProperty("name", new String[]{"Plain", "Cozy", "Golden"}[k] + " " + CATEGORIES[c]);
                JsonObject resource = new JsonObject();
                resource.addProperty("filePath", "furniture/" + itemsId + ".png");
                resource.addProperty("type", "image");
                goods.add("resource", resource);
                goods.addProperty("unitPrice", 10 + 20 * k);
                goods.addProperty("isFavor", false);
                goods.addProperty("itemsRarity", k == 2 ? "rare" : "common");
                JsonObject config = new JsonObject();
                if (k == 2) {
                    config.addProperty("dailyReward", DAILY_REWARDS[c % DAILY_REWARDS.length]);
                }
                goods.add("propertyConfig", config);
                goods.addProperty("categoryId", c + 1);
                goods.addProperty("category", CATEGORIES[c]);
                FURNITURE.put(itemsId, goods);
            }
        }
    }

    /** The owner's pets at home in that room. */
    static int petsIn(long ownerId, long roomId) {
        int n = 0;
        for (JsonObject pet : PetApiStub.pets(ownerId).values()) {
            if (pet.has("roomId") && !pet.get("roomId").isJsonNull() && pet.get("roomId").getAsLong() == roomId
                    && !pet.get("goOut").getAsBoolean()) {
                n++;
            }
        }
        return n;
    }

    static Map<Long, Integer> box(long userId) {
        return BOXES.computeIfAbsent(userId, id -> new ConcurrentHashMap<>());
    }

    /** The user's room with that id, in any of their homes. */
    static JsonObject room(PlaceWorld.UserPlaces places, long roomId) {
        for (JsonObject home : places.homes) {
            for (JsonElement r : home.getAsJsonArray("rooms")) {
                if (r.getAsJsonObject().get("roomId").getAsLong() == roomId) {
                    return r.getAsJsonObject();
                }
            }
        }
        throw new BackendStub.ApiError(404, "no such room: " + roomId);
    }

    static JsonObject placed(JsonObject room) {
        if (!room.has("furniture")) {
            room.add("furniture", new JsonObject());
        }
        return room.getAsJsonObject("furniture");
    }

    static JsonObject goods(long itemsId) {
        JsonObject goods = FURNITURE.get(itemsId);
        if (goods == null) {
            throw new BackendStub.ApiError(404, "no such furniture: " + itemsId);
        }
        return goods;
    }

    static String areaType(JsonObject room) {
        switch (room.get("roomType").getAsString()) {
            case "LIVING_ROOM":
                return "LivingRoom";
            case "STUDIO":
                return "Studio";
            default:
                return "Bedroom";
        }
    }

    private static JsonArray wallpaperContent(long resourceId) {
        JsonArray content = PlaceWorld.resource("wallpaper/" + resourceId + ".png");
        content.get(0).getAsJsonObject().addProperty("type", "image");
        return content;
    }

    /** The house as HouseDetailVO: its rooms with placed furniture and wallpaper, the owner's pets at home, their excreta. */
    static JsonObject houseDetail(long viewerId, long ownerId, JsonObject home) {
        JsonObject house = detail(home);
        house.add("houseId", home.get("userLocationId"));
        house.remove("rooms");
        JsonArray areas = new JsonArray();
        for (JsonElement r : home.getAsJsonArray("rooms")) {
            JsonObject room = r.getAsJsonObject();
            JsonObject area = new JsonObject();
            area.add("roomId", room.get("roomId"));
            area.add("name", room.get("roomName"));
            area.addProperty("areaType", areaType(room));
            area.addProperty("canInviteCompanion", true);
            JsonArray items = new JsonArray();
            for (Map.Entry<String, JsonElement> slot : placed(room).entrySet()) {
                JsonObject goods = goods(slot.getValue().getAsLong());
                JsonObject item = new JsonObject();
                item.add("itemsId", goods.get("itemsId"));
                item.add("name", goods.get("name"));
                item.add("resourcePath", goods.getAsJsonObject("resource").get("filePath"));
                item.add("coverResourcePath", goods.getAsJsonObject("resource").get("filePath"));
                item.addProperty("position", Integer.parseInt(slot.getKey()));
                item.add("itemsRarity", goods.get("itemsRarity"));
                item.add("propertyConfig", goods.get("propertyConfig"));
                JsonObject areaPosition = new JsonObject();
                areaPosition.add("categoryId", goods.get("categoryId"));
                areaPosition.add("categoryName", goods.get("category"));
                item.add("areaPosition", areaPosition);
                items.add(item);
            }
            area.add("areaItemsInfo", items);
            if (room.has("wallpaperResourceId")) {
                area.add("wallpaper", wallpaperContent(room.get("wallpaperResourceId").getAsLong()));
            }
            areas.add(area);
        }
        house.add("areaList", areas);
        house.addProperty("isDayTime", true);
        house.addProperty("isOwner", viewerId == ownerId);
        house.addProperty("visits", 0);
        house.addProperty("canPetRelocate", true);
        house.addProperty("canMeetOwner", false);
        house.addProperty("adoptStrayDog", false);
        house.add("cohabitants", new JsonArray());
        JsonArray pets = new JsonArray();
        JsonArray excreta = new JsonArray();
        long houseId = home.get("userLocationId").getAsLong();
        for (JsonObject pet : PetApiStub.pets(ownerId).values()) {
            if (!pet.has("houseId") || pet.get("houseId").isJsonNull() || pet.get("houseId").getAsLong() != houseId
                    || pet.get("goOut").getAsBoolean()) {
                continue;
            }
            pets.add(pet);
            for (JsonElement e : pet.getAsJsonArray("excreta")) {
                excreta.add(PetApiStub.excreta(pet, e.getAsJsonObject(), viewerId == ownerId));
            }
        }
        house.add("pets", pets);
        house.add("petExcreta", excreta);
        house.addProperty("petQuantity", pets.size());
        return house;
    }

    @Override
    public void register(BackendStub backend) {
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
        backend.route("GET", "/location/house/listFurniture2", request -> {
            request.requireUser();
            long category = request.queryLong("level1CategoryId", 0);
            int from = (int) request.queryLong("cursor", 0);
            int size = (int) request.queryLong("pageSize", 20);
            JsonArray list = new JsonArray();
            FURNITURE.values().stream().filter(g -> category <= 0 || g.get("categoryId").getAsLong() == category)
                    .skip(from).limit(size).forEach(list::add);
            return page(list, from, size);
        });
        backend.route("GET", "/location/house/listOwnedFurniture", request -> {
            long userId = request.requireUser();
            long category = request.queryLong("level1CategoryId", 0);
            long roomId = request.queryLong("userLocationAreaId", -1);
            JsonArray all = new JsonArray();
            if (roomId > 0) {
                for (Map.Entry<String, JsonElement> slot : placed(room(PlaceWorld.of(backend, request), roomId)).entrySet()) {
                    all.add(asset(slot.getValue().getAsLong(), 1, true));
                }
            }
            box(userId).forEach((itemsId, quantity) -> {
                if (quantity > 0) {
                    all.add(asset(itemsId, quantity, false));
                }
            });
            int from = (int) request.queryLong("cursor", 0);
            int size = (int) request.queryLong("pageSize", 20);
            JsonArray list = new JsonArray();
            for (JsonElement a : all) {
                if (category <= 0 || goods(a.getAsJsonObject().get("itemsId").getAsLong()).get("categoryId").getAsLong() == category) {
                    list.add(a);
                }
            }
            JsonArray shown = new JsonArray();
            for (int i = from; i < Math.min(list.size(), from + size); i++) {
                shown.add(list.get(i));
            }
            JsonObject page = page(shown, from, size);
            page.addProperty("hasMore", from + shown.size() < list.size());
            return page;
        });
        backend.route("POST", "/location/house/buyFurniture", request -> {
            long userId = request.requireUser();
            JsonObject body = request.json();
            room(PlaceWorld.of(backend, request), body.get("roomId").getAsLong());
            JsonObject goods = goods(body.get("itemsGoodsId").getAsLong() + 1000);
            int quantity = body.has("quantity") && !body.get("quantity").isJsonNull() ? body.get("quantity").getAsInt() : 1;
            int price = goods.get("unitPrice").getAsInt() * quantity;
            Map<String, Integer> rights = RightsApiStub.quantities(userId);
            synchronized (rights) {
                if (rights.getOrDefault("GOLD_COIN", 0) < price) {
                    throw new BackendStub.ApiError(500011, "not enough coins");
                }
                rights.merge("GOLD_COIN", -price, Integer::sum);
            }
            box(userId).merge(goods.get("itemsId").getAsLong(), quantity, Integer::sum);
            return true;
        });
        backend.route("POST", "/location/house/replaceFurniture", request -> {
            long userId = request.requireUser();
            JsonObject body = request.json();
            JsonObject slots = placed(room(PlaceWorld.of(backend, request), body.get("roomId").getAsLong()));
            long itemsId = goods(body.get("itemsId").getAsLong()).get("itemsId").getAsLong();
            Map<Long, Integer> box = box(userId);
            synchronized (box) {
                if (box.getOrDefault(itemsId, 0) <= 0) {
                    throw new BackendStub.ApiError(400, "that piece is not in your inventory");
                }
                box.merge(itemsId, -1, Integer::sum);
                String position = body.get("position").getAsString();
                if (slots.has(position)) {
                    box.merge(slots.get(position).getAsLong(), 1, Integer::sum);
                }
                slots.addProperty(position, itemsId);
            }
            return true;
        });
        backend.route("POST", "/location/house/removeFurniture", request -> {
            long userId = request.requireUser();
            JsonObject body = request.json();
            JsonObject slots = placed(room(PlaceWorld.of(backend, request), body.get("roomId").getAsLong()));
            String position = body.get("position").getAsString();
            if (!slots.has(position) || slots.get(position).getAsLong() != body.get("itemsId").getAsLong()) {
                throw new BackendStub.ApiError(400, "that piece is not in this slot");
            }
            box(userId).merge(slots.remove(position).getAsLong(), 1, Integer::sum);
            return true;
        });
        backend.route("GET", "/location/house/listWallpaper", request -> {
            String areaType = String.valueOf(request.query("areaType"));
            long roomId = request.queryLong("userLocationAreaId", -1);
            JsonObject room = roomId > 0 ? room(PlaceWorld.of(backend, request), roomId) : null;
            long base = 100L * (1 + Math.abs(areaType.hashCode() % 50));
            JsonArray list = new JsonArray();
            for (long id = base; id < base + WALLPAPERS_PER_ROOM_TYPE; id++) {
                JsonObject wallpaper = new JsonObject();
                wallpaper.addProperty("resourceId", id);
                // the picker shows wallpapers by style (AiGeneratorStyleEnum); these are all of its first
                wallpaper.addProperty("imageStyle", "Realism");
                JsonObject resource = new JsonObject();
                resource.addProperty("resourceId", id);
                resource.add("content", wallpaperContent(id));
                wallpaper.add("resource", resource);
                wallpaper.addProperty("inUse", room != null && room.has("wallpaperResourceId")
                        ? room.get("wallpaperResourceId").getAsLong() == id : id == base);
                list.add(wallpaper);
            }
            return list;
        });
        backend.route("POST", "/location/house/switchWallpaper", request -> {
            JsonObject body = request.json();
            room(PlaceWorld.of(backend, request), body.get("userLocationAreaId").getAsLong())
                    .add("wallpaperResourceId", body.get("resourceId"));
            return null;
        });
    }

    private static JsonObject page(JsonArray list, int from, int size) {
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("cursor", from + list.size());
        page.addProperty("pageSize", size);
        page.addProperty("hasMore", list.size() == size);
        return page;
    }

    /** A piece the user owns, in FurnitureItemsAssetsVO's fields. */
    private static JsonObject asset(long itemsId, int quantity, boolean placed) {
        JsonObject goods = goods(itemsId);
        JsonObject asset = new JsonObject();
        asset.add("itemsId", goods.get("itemsId"));
        asset.add("name", goods.get("name"));
        asset.add("category", goods.get("category"));
        asset.add("resource", goods.get("resource"));
        asset.add("coverResource", goods.get("resource"));
        asset.addProperty("quantity", quantity);
        asset.addProperty("placed", placed);
        asset.addProperty("userAssetsId", itemsId);
        asset.add("itemsRarity", goods.get("itemsRarity"));
        asset.add("propertyConfig", goods.get("propertyConfig"));
        return asset;
    }

    /** A house in HouseDetailVO2's fields: counts and capacities follow from its rooms. */
    static JsonObject detail(JsonObject home) {
        JsonObject house = home.deepCopy();
        int rooms = home.getAsJsonArray("rooms").size();
        house.addProperty("companionCapacity", rooms * COMPANION_CAPACITY_PER_ROOM);
        house.addProperty("petCapacity", rooms * PET_CAPACITY_PER_ROOM);
        house.addProperty("companionQuantity", home.has("cohabitantIds") ? home.getAsJsonArray("cohabitantIds").size() : 0);
        Long owner = PlaceWorld.ownerOf(home.get("userLocationId").getAsLong());
        int pets = 0;
        for (JsonElement r : house.getAsJsonArray("rooms")) {
            int inRoom = owner == null ? 0 : petsIn(owner, r.getAsJsonObject().get("roomId").getAsLong());
            r.getAsJsonObject().addProperty("roomPetCapacityIsFull", inRoom >= PET_CAPACITY_PER_ROOM);
            pets += inRoom;
        }
        house.addProperty("petQuantity", pets);
        house.addProperty("petCapacityIsFull", pets >= rooms * PET_CAPACITY_PER_ROOM);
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
