package ai.enjoy.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the backend stand-in (HouseApiService, registered by HouseApiStub): the furniture shop,
 * each user's furniture (bought for coins, kept in the box or placed at a spot of a room) and the
 * wallpaper of each room.
 */
final class Furniture {

    static final String[] CATEGORIES = {"Sofa", "Lamp", "Plant"};
    static final String[] STYLES = {"Classic", "Modern", "Cozy"};
    /** itemsGoodsId -> furniture on sale (LocationItemsGoods2VO's fields plus level1CategoryId). */
    static final Map<Long, JsonObject> SHOP = new LinkedHashMap<>();
    /** user id -> itemsId -> the user's furniture (FurnitureItemsAssetsVO's fields plus spots "roomId:position"). */
    static final Map<Long, Map<Long, JsonObject>> OWNED = new ConcurrentHashMap<>();
    /** room id -> the wallpaper resource id in use. */
    static final Map<Long, Long> WALLPAPERS = new ConcurrentHashMap<>();

    static {
        for (int c = 0; c < CATEGORIES.length; c++) {
            for (int s = 0; s < STYLES.length; s++) {
                long itemsId = 800 + c * 10 + s;
                JsonObject goods = new JsonObject();
                goods.addProperty("itemsGoodsId", itemsId + 100);
                goods.addProperty("itemsId", itemsId);
                goods.addProperty("level1CategoryId", c + 1);
                goods.addProperty("name", STYLES[s] + " " + CATEGORIES[c]);
                goods.addProperty("unitPrice", 10 * (s + 1));
                goods.addProperty("isFavor", false);
                goods.addProperty("itemsRarity", s == 2 ? "rare" : "common");
                goods.add("resource", image("furniture/" + itemsId + ".png"));
                SHOP.put(itemsId + 100, goods);
            }
        }
    }

    private Furniture() {
    }

    private static JsonObject image(String path) {
        JsonObject resource = new JsonObject();
        resource.addProperty("filePath", path);
        resource.addProperty("type", "image");
        return resource;
    }

    private static Map<Long, JsonObject> owned(long userId) {
        return OWNED.computeIfAbsent(userId, id -> new LinkedHashMap<>());
    }

    private static JsonObject page(List<JsonObject> all, BackendStub.Request request) {
        int from = (int) request.queryLong("cursor", 0);
        int size = (int) request.queryLong("pageSize", 20);
        JsonArray list = new JsonArray();
        all.stream().skip(from).limit(size).forEach(list::add);
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("cursor", from + list.size());
        page.addProperty("hasMore", from + list.size() < all.size());
        return page;
    }

    private static boolean inCategory(JsonObject item, BackendStub.Request request) {
        String category = request.query("level1CategoryId");
        return category == null || category.isEmpty() || category.equals(item.get("level1CategoryId").getAsString());
    }

    /** The furniture at a spot of a room goes back to its box. */
    private static void clearSpot(long userId, String spot) {
        for (JsonObject item : owned(userId).values()) {
            JsonArray spots = item.getAsJsonArray("spots");
            for (int i = 0; i < spots.size(); i++) {
                if (spots.get(i).getAsString().equals(spot)) {
                    spots.remove(i);
                    item.addProperty("placed", spots.size() > 0);
                    return;
                }
            }
        }
    }

    static void register(BackendStub backend) {
        backend.route("GET", "/location/house/listFurniture2", request -> {
            request.requireUser();
            List<JsonObject> all = new ArrayList<>();
            SHOP.values().stream().filter(item -> inCategory(item, request)).forEach(all::add);
            return page(all, request);
        });
        backend.route("GET", "/location/house/listOwnedFurniture", request -> {
            List<JsonObject> all = new ArrayList<>();
            owned(request.requireUser()).values().stream().filter(item -> inCategory(item, request)).forEach(all::add);
            return page(all, request);
        });
        backend.route("POST", "/location/house/buyFurniture", request -> {
            long userId = request.requireUser();
            JsonObject body = request.json();
            JsonObject goods = SHOP.get(body.get("itemsGoodsId").getAsLong());
            if (goods == null) {
                throw new BackendStub.ApiError(404, "no such furniture on sale: " + body.get("itemsGoodsId"));
            }
            int quantity = body.has("quantity") ? body.get("quantity").getAsInt() : 1;
            int price = goods.get("unitPrice").getAsInt() * quantity;
            Map<String, Integer> rights = RightsApiStub.quantities(userId);
            synchronized (rights) {
                if (rights.getOrDefault("GOLD_COIN", 0) < price) {
                    throw new BackendStub.ApiError(500011, "not enough coins");
                }
                rights.merge("GOLD_COIN", -price, Integer::sum);
            }
            JsonObject item = owned(userId).computeIfAbsent(goods.get("itemsId").getAsLong(), id -> {
                JsonObject asset = goods.deepCopy();
                asset.remove("itemsGoodsId");
                asset.add("userAssetsId", goods.get("itemsGoodsId"));
                asset.addProperty("quantity", 0);
                asset.addProperty("placed", false);
                asset.add("spots", new JsonArray());
                return asset;
            });
            item.addProperty("quantity", item.get("quantity").getAsInt() + quantity);
            return true;
        });
        backend.route("POST", "/location/house/replaceFurniture", request -> {
            long userId = request.requireUser();
            JsonObject body = request.json();
            JsonObject item = owned(userId).get(body.get("itemsId").getAsLong());
            if (item == null || item.getAsJsonArray("spots").size() >= item.get("quantity").getAsInt()) {
                throw new BackendStub.ApiError(400, "no such furniture left in the box: " + body.get("itemsId"));
            }
            String spot = body.get("roomId").getAsString() + ":" + body.get("position").getAsString();
            clearSpot(userId, spot);
            item.getAsJsonArray("spots").add(spot);
            item.addProperty("placed", true);
            return true;
        });
        backend.route("POST", "/location/house/removeFurniture", request -> {
            JsonObject body = request.json();
            clearSpot(request.requireUser(), body.get("roomId").getAsString() + ":" + body.get("position").getAsString());
            return true;
        });
        backend.route("GET", "/location/house/listWallpaper", request -> {
            request.requireUser();
            long room = request.queryLong("userLocationAreaId", -1);
            JsonArray list = new JsonArray();
            for (int s = 0; s < STYLES.length; s++) {
                JsonObject wallpaper = new JsonObject();
                wallpaper.addProperty("resourceId", 900 + s);
                wallpaper.add("resource", image("wallpaper/" + request.query("areaType") + "_" + STYLES[s].toLowerCase() + ".png"));
                wallpaper.addProperty("inUse", WALLPAPERS.getOrDefault(room, 900L) == 900 + s);
                list.add(wallpaper);
            }
            return list;
        });
        backend.route("POST", "/location/house/switchWallpaper", request -> {
            request.requireUser();
            JsonObject body = request.json();
            WALLPAPERS.put(body.get("userLocationAreaId").getAsLong(), body.get("resourceId").getAsLong());
            return null;
        });
    }
}
