/*
 * Pets are Gson JsonObjects kept in static maps that every request shares, keyed by user id and
 * then by pet id. Most routes in register find a pet by the request's petId, answering 404 when
 * this user has no pet by that id. They change the pet in place and return it, or a message built
 * from it. Coin costs are checked and taken under a lock on the user's RightsApiStub quantities
 * map. Feeding a pet that holds fewer than EXCRETA_SLOTS excreta also stores a new poop in its
 * excreta array and pushes that poop to the owner through notifyUser.
 */
package ai.enjoy.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Backend stand-in for PetApiService: a small pet shop (CATALOGUE), and each user's pets (PetVO's
 * fields plus houseId and the excreta left to clean) in PETS. Buying costs the goods' coins; the
 * first tutorial pet is free; feeding costs coins (FEED_COINS, BABY_FEED_COINS), raises the days
 * of bliss and leaves a poop in one of the room's EXCRETA_SLOTS (pushed to the owner as
 * PET_EXCRETA), whose cleaning gives ore; petting, going out, coming home, moving, renaming and
 * sheltering change the pet. A baby born of a companion (bringHome) joins the pets as a BABY.
 */
public class PetApiStub implements ApiStub {

    /** itemsGoodsId -> pet goods (PetItemsGoodsVO2's fields). */
    static final Map<Long, JsonObject> CATALOGUE = new LinkedHashMap<>();
    /** user id -> pet id -> pet. */
    public static final Map<Long, Map<Long, JsonObject>> PETS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(60001);
    static final int ORE_PER_CLEAN = 1;
    static final int FEED_COINS = 4;
    static final int BABY_FEED_COINS = 14;
    static final int EXCRETA_SLOTS = 4;

    static {
        String[] names = {"Puppy", "Kitten", "Bunny", "Hamster"};
        for (int i = 0; i < names.length; i++) {
            JsonObject goods = new JsonObject();
            goods.addProperty("itemsGoodsId", 601L + i);
            goods.addProperty("itemsId", 701L + i);
            goods.addProperty("name", names[i]);
            goods.addProperty("unitPrice", 20 * (i + 1));
            goods.addProperty("isFavor", false);
            JsonObject resource = new JsonObject();
            resource.addProperty("filePath", "pet/" + names[i].toLowerCase() + ".png");
            resource.addProperty("fileUrl", "pet/" + names[i].toLowerCase() + ".png");
            resource.addProperty("type", "image");
            goods.add("resourceInfo", resource);
            CATALOGUE.put(601L + i, goods);
        }
    }

    /** The lowest excreta slot no pet of this user in the same room has taken. */
    private static int freeExcretaSlot(long userId, JsonObject pet) {
        java.util.Set<Integer> taken = new java.util.HashSet<>();
        for (JsonObject other : pets(userId).values()) {
            if (String.valueOf(other.get("roomId")).equals(String.valueOf(pet.get("roomId")))) {
                other.getAsJsonArray("excreta").forEach(e -> taken.add(e.getAsJsonObject().get("excretaIndex").getAsInt()));
            }
        }
        int slot = 1;
        while (taken.contains(slot) && slot < EXCRETA_SLOTS) {
            slot++;
        }
        return slot;
    }

    /** One excreta a pet left, as PetExcretaVO (and the PET_EXCRETA push) carry it. */
    static JsonObject excreta(JsonObject pet, JsonObject left, boolean viewerIsOwner) {
        JsonObject e = left.deepCopy();
        e.add("petId", pet.get("petId"));
        e.add("roomId", pet.get("roomId"));
        e.add("houseId", pet.get("houseId"));
        e.addProperty("excretaType", e.get("excretaName").getAsString().contains("PAW") ? "PAW_PRINT" : "POOP");
        e.addProperty("userIsPetOwner", viewerIsOwner);
        return e;
    }

    public static Map<Long, JsonObject> pets(long userId) {
        return PETS.computeIfAbsent(userId, id -> new ConcurrentHashMap<>());
    }

    private static JsonObject pet(BackendStub.Request request) {
        JsonObject pet = pets(request.requireUser()).get(request.json().get("petId").getAsLong());
        if (pet == null) {
            throw new BackendStub.ApiError(404, "no such pet: " + request.json().get("petId"));
        }
        return pet;
    }

    private static JsonObject adopt(long userId, JsonObject body) {
        JsonObject goods = CATALOGUE.get(body.get("itemsGoodsId").getAsLong());
        if (goods == null) {
            throw new BackendStub.ApiError(404, "no such pet on sale: " + body.get("itemsGoodsId"));
        }
        long petId = NEXT_ID.getAndIncrement();
        JsonObject pet = new JsonObject();
        pet.addProperty("petId", petId);
        pet.addProperty("givenName", goods.get("name").getAsString());
        pet.add("body", goods.getAsJsonObject("resourceInfo").get("filePath"));
        pet.add("avatar", goods.getAsJsonObject("resourceInfo").get("filePath"));
        pet.add("houseId", body.get("houseId"));
        pet.add("roomId", body.get("roomId"));
        pet.addProperty("userType", "PET");
        pet.addProperty("ownerUserId", userId);
        pet.addProperty("goOut", false);
        pet.addProperty("daysOfBliss", 0);
        pet.addProperty("welcomeSpeech", "Hi, I'm " + goods.get("name").getAsString() + "!");
        pet.add("excreta", new JsonArray());
        pets(userId).put(petId, pet);
        return pet;
    }

    /** Takes coins from the user, or answers the app's not-enough-coins error. */
    static void charge(long userId, int price) {
        Map<String, Integer> rights = RightsApiStub.quantities(userId);
        synchronized (rights) {
            if (rights.getOrDefault("GOLD_COIN", 0) < price) {
                throw new BackendStub.ApiError(500011, "not enough coins");
            }
            rights.merge("GOLD_COIN", -price, Integer::sum);
        }
    }

    private static boolean isBaby(JsonObject pet) {
        return "BABY".equals(pet.get("userType").getAsString());
    }

    private static JsonObject message(JsonObject pet, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        message.add("petHeadUrl", pet.get("avatar"));
        message.add("daysOfBliss", pet.get("daysOfBliss"));
        return message;
    }

    @Override
    public void register(BackendStub backend) {
        backend.route("GET", "/pet/listBeginGuidePets", request -> {
            request.requireUser();
            JsonArray list = new JsonArray();
            CATALOGUE.values().forEach(list::add);
            return list;
        });
        backend.route("POST", "/pet/selectBeginGuidePets", request -> {
            long userId = request.requireUser();
            if (!pets(userId).isEmpty()) {
                throw new BackendStub.ApiError(400, "the tutorial pet was chosen already");
            }
            return adopt(userId, request.json());
        });
        backend.route("GET", "/pet/listItemsGoods", request -> {
            request.requireUser();
            int from = (int) request.queryLong("cursor", 0);
            int size = (int) request.queryLong("pageSize", 20);
            JsonArray list = new JsonArray();
            CATALOGUE.values().stream().skip(from).limit(size).forEach(list::add);
            JsonObject page = new JsonObject();
            page.add("list", list);
            page.addProperty("cursor", from + list.size());
            page.addProperty("hasMore", from + list.size() < CATALOGUE.size());
            return page;
        });
        backend.route("POST", "/pet/buy", request -> {
            long userId = request.requireUser();
            JsonObject goods = CATALOGUE.get(request.json().get("itemsGoodsId").getAsLong());
            int price = goods == null ? 0 : goods.get("unitPrice").getAsInt();
            Map<String, Integer> rights = RightsApiStub.quantities(userId);
            synchronized (rights) {
                if (rights.getOrDefault("GOLD_COIN", 0) < price) {
                    throw new BackendStub.ApiError(500011, "not enough coins");
                }
                JsonObject pet = adopt(userId, request.json());
                // a bought pet comes unnamed: the app asks its new owner for a name
                pet.addProperty("givenName", "");
                rights.merge("GOLD_COIN", -price, Integer::sum);
                return pet;
            }
        });
        backend.route("GET", "/pet/listPetsInfo", request -> {
            Map<Long, JsonObject> mine = pets(request.requireUser());
            JsonArray list = new JsonArray();
            for (String id : String.valueOf(request.query("petIds")).split(",")) {
                JsonObject pet = id.trim().matches("\\d+") ? mine.get(Long.valueOf(id.trim())) : null;
                if (pet != null) {
                    list.add(pet);
                }
            }
            return list;
        });
        backend.route("POST", "/pet/update", request -> {
            JsonObject pet = pet(request);
            String name = request.json().get("givenName").getAsString().trim();
            if (name.isEmpty()) {
                throw new BackendStub.ApiError(400, "a pet needs a name");
            }
            pet.addProperty("givenName", name);
            return pet;
        });
        backend.route("POST", "/pet/feed2", request -> {
            JsonObject pet = pet(request);
            charge(request.requireUser(), isBaby(pet) ? BABY_FEED_COINS : FEED_COINS);
            pet.addProperty("daysOfBliss", pet.get("daysOfBliss").getAsInt() + 1);
            String name = isBaby(pet) ? "BABY_POOP_1" : "POOP_1";
            JsonArray excreta = pet.getAsJsonArray("excreta");
            if (excreta.size() < EXCRETA_SLOTS) {
                JsonObject poop = new JsonObject();
                poop.addProperty("excretaName", name);
                poop.addProperty("excretaIndex", freeExcretaSlot(request.requireUser(), pet));
                poop.addProperty("generatedTime", System.currentTimeMillis());
                excreta.add(poop);
                // the room shows it as it comes, from the push on the user's channel
                JsonObject push = new JsonObject();
                push.addProperty("notificationType", "PET_EXCRETA");
                push.add("params", excreta(pet, poop, true));
                backend.notifyUser(request.requireUser(), push);
            }
            JsonObject fed = message(pet, pet.get("givenName").getAsString() + " enjoyed the meal.");
            fed.addProperty("excretaName", name);
            return fed;
        });
        backend.route("POST", "/pet/petting", request -> {
            JsonObject pet = pet(request);
            JsonObject result = new JsonObject();
            result.add("petMessage", message(pet, pet.get("givenName").getAsString() + " loves that."));
            result.add("messageVOList", new JsonArray());
            return result;
        });
        backend.route("POST", "/pet/cleanExcreta2", request -> {
            JsonObject pet = pet(request);
            JsonArray excreta = pet.getAsJsonArray("excreta");
            if (excreta.isEmpty()) {
                throw new BackendStub.ApiError(400, "nothing to clean");
            }
            int at = 0;
            for (int i = 0; i < excreta.size(); i++) {
                if (request.json().has("excretaIndex") && excreta.get(i).getAsJsonObject().get("excretaIndex")
                        .getAsInt() == request.json().get("excretaIndex").getAsInt()) {
                    at = i;
                }
            }
            excreta.remove(at);
            RightsApiStub.quantities(request.requireUser()).merge("ORE", ORE_PER_CLEAN, Integer::sum);
            JsonObject result = new JsonObject();
            result.add("petMessage", message(pet, "All clean!"));
            result.addProperty("gainOre", ORE_PER_CLEAN);
            return result;
        });
        backend.route("POST", "/pet/goOut", request -> {
            JsonObject pet = pet(request);
            JsonObject user = backend.user(request);
            // the pet carried before goes back home; the user carries this one (UserInfoVO.carryPet)
            if (user.has("carryPet")) {
                JsonObject before = pets(request.requireUser()).get(user.getAsJsonObject("carryPet").get("petId").getAsLong());
                if (before != null) {
                    before.addProperty("goOut", false);
                }
            }
            pet.addProperty("goOut", true);
            JsonObject carried = new JsonObject();
            for (String field : new String[]{"petId", "givenName", "body", "avatar", "userType"}) {
                carried.add(field, pet.get(field));
            }
            carried.add("userLocationId", pet.get("houseId"));
            carried.add("userLocationAreaId", pet.get("roomId"));
            user.add("carryPet", carried);
            return message(pet, pet.get("givenName").getAsString() + " is coming along.");
        });
        backend.route("POST", "/pet/backHome", request -> {
            JsonObject pet = pet(request);
            pet.addProperty("goOut", false);
            backend.user(request).remove("carryPet");
            JsonObject home = pet.deepCopy();
            home.addProperty("message", pet.get("givenName").getAsString() + " is back home.");
            home.add("petHeadUrl", pet.get("avatar"));
            return home;
        });
        backend.route("POST", "/pet/changeHouse2", request -> {
            JsonObject pet = pet(request);
            long roomId = request.json().get("roomId").getAsLong();
            if (HouseApiStub.petsIn(request.requireUser(), roomId) >= HouseApiStub.PET_CAPACITY_PER_ROOM) {
                throw new BackendStub.ApiError(400, "that room is full");
            }
            pet.add("houseId", request.json().get("newHouseId"));
            pet.add("roomId", request.json().get("roomId"));
            JsonObject moved = new JsonObject();
            moved.add("houseId", pet.get("houseId"));
            moved.add("roomId", pet.get("roomId"));
            return moved;
        });
        backend.route("POST", "/pet/bringHome", request -> {
            long userId = request.requireUser();
            JsonObject body = request.json();
            JsonObject parent = LocationApiStub.companion(body.get("companionUserId").getAsLong());
            JsonObject home = PlaceWorld.home(PlaceWorld.of(backend, request), body.get("houseId").getAsLong());
            long petId = NEXT_ID.getAndIncrement();
            JsonObject baby = new JsonObject();
            baby.addProperty("petId", petId);
            baby.addProperty("givenName", "Baby " + parent.get("givenName").getAsString());
            baby.addProperty("body", "baby/" + petId + ".png");
            baby.addProperty("avatar", "baby/" + petId + ".png");
            baby.add("houseId", home.get("userLocationId"));
            baby.add("roomId", home.getAsJsonArray("rooms").get(0).getAsJsonObject().get("roomId"));
            baby.addProperty("userType", "BABY");
            baby.addProperty("companionType", "COMPANION");
            baby.addProperty("isNewBorn", true);
            baby.addProperty("babyLifeStage", "NEWBORN");
            baby.addProperty("ownerUserId", userId);
            baby.addProperty("goOut", false);
            baby.addProperty("daysOfBliss", 0);
            baby.addProperty("welcomeSpeech", "Hi!");
            baby.add("excreta", new JsonArray());
            pets(userId).put(petId, baby);
            return baby;
        });
        backend.route("POST", "/pet/processMessageV2", request -> {
            JsonObject pet = pet(request);
            return message(pet, pet.get("givenName").getAsString() + " is happy you came by.");
        });
        backend.route("POST", "/pet/shelter", request -> {
            pets(request.requireUser()).remove(pet(request).get("petId").getAsLong());
            return null;
        });
    }
}
