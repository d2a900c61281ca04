/*
 * Keeps the gift shop in static maps. A static block numbers the six goods from 101. A purchase
 * takes its GOLD_COIN price from the map that RightsApiStub.quantities returns, while holding a
 * lock on that map. Owned gifts are appended to a list for each user. /userItems/buy first looks
 * for a furniture entry under the goods id plus 1000 and uses the shop goods only when it finds
 * none. The lists of goods made by users always come back empty.
 */
package ai.enjoy.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Backend stand-in for UserItemsApiService, the chat's gift and treat shelf: the shop's goods (a
 * fresh server's stock, as the place world is), bought with coins and consumed with a companion
 * or sent to them; the gifts a user owns and gives on; favourites.
 */
public class UserItemsApiStub implements ApiStub {

    /** category id, category name, goods names (consume = treats, gifts = gifts), coins each. */
    static final Object[][] STOCK = {
            {1L, "Treats", "consume", new String[]{"Coffee", "Cupcake", "Milkshake"}, 20},
            {2L, "Gifts", "gifts", new String[]{"Rose", "Teddy bear", "Necklace"}, 60},
    };
    /** goods id -> ItemsGoodsVO's fields. */
    static final Map<Long, JsonObject> GOODS = new ConcurrentHashMap<>();
    /** user id -> owned gifts as ItemsAssetsVO's fields. */
    static final Map<Long, List<JsonObject>> OWNED = new ConcurrentHashMap<>();
    /** user id -> favourite feature ids. */
    static final Map<Long, java.util.Set<Long>> FAVORS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_ASSET = new AtomicLong(1);

    static {
        long id = 101;
        for (Object[] c : STOCK) {
            for (String name : (String[]) c[3]) {
                JsonObject items = new JsonObject();
                items.addProperty("itemsId", id);
                items.addProperty("name", name);
                JsonObject g = new JsonObject();
                g.addProperty("itemsGoodsId", id);
                g.addProperty("unitPrice", (Integer) c[4]);
                g.addProperty("unitType", "GOLD_COIN");
                g.addProperty("categoryId", (Long) c[0]);
                g.add("items", items);
                GOODS.put(id++, g);
            }
        }
    }

    private static JsonObject page(JsonArray list) {
        JsonObject p = new JsonObject();
        p.add("list", list);
        p.addProperty("hasMore", false);
        p.addProperty("pageSize", list.size());
        return p;
    }

    /** Pays the goods' price in coins; returns the goods. */
    private static JsonObject buy(long userId, JsonObject body) {
        JsonObject goods = GOODS.get(body.get("itemsGoodsId").getAsLong());
        if (goods == null) {
            throw new BackendStub.ApiError(404, "no such goods");
        }
        int quantity = body.has("quantity") && !body.get("quantity").isJsonNull() ? body.get("quantity").getAsInt() : 1;
        int price = goods.get("unitPrice").getAsInt() * Math.max(1, quantity);
        Map<String, Integer> q = RightsApiStub.quantities(userId);
        synchronized (q) {
            if (q.getOrDefault("GOLD_COIN", 0) < price) {
                throw new BackendStub.ApiError(RelationApiStub.NOT_ENOUGH_COINS, "not enough coins");
            }
            q.merge("GOLD_COIN", -price, Integer::sum);
        }
        return goods;
    }

    private static void own(long userId, JsonObject goods, int quantity) {
        JsonObject asset = new JsonObject();
        asset.addProperty("userAssetsId", NEXT_ASSET.getAndIncrement());
        asset.addProperty("quantity", quantity);
        asset.add("items", goods.get("items"));
        asset.addProperty("gmtCreate", System.currentTimeMillis());
        OWNED.computeIfAbsent(userId, u -> new CopyOnWriteArrayList<>()).add(asset);
    }

    @Override
    public void register(BackendStub backend) {
        backend.route("GET", "/userItems/getConfig", request -> {
            request.requireUser();
            JsonObject config = new JsonObject();
            JsonArray consume = new JsonArray();
            JsonArray gifts = new JsonArray();
            for (Object[] c : STOCK) {
                JsonObject cat = new JsonObject();
                cat.addProperty("id", (Long) c[0]);
                cat.addProperty("name", (String) c[1]);
                ("consume".equals(c[2]) ? consume : gifts).add(cat);
            }
            config.add("consumeCategories", consume);
            config.add("giftsCategories", gifts);
            config.add("ownedGiftsCategories", gifts);
            config.addProperty("hasPhoto", false);
            return config;
        });
        backend.route("GET", "/userItems/listSystemGoods", request -> {
            long userId = request.requireUser();
            long category = request.queryLong("level1CategoryId", 0);
            JsonArray list = new JsonArray();
            for (JsonObject g : GOODS.values()) {
                if (category == 0 || g.get("categoryId").getAsLong() == category) {
                    JsonObject copy = g.deepCopy();
                    copy.addProperty("isFavor", FAVORS.getOrDefault(userId, java.util.Set.of()).contains(g.get("itemsGoodsId").getAsLong()));
                    list.add(copy);
                }
            }
            return page(list);
        });
        // Goods made by users: none until a user makes one in the Flutter creator.
        for (String path : new String[]{"/userItems/listUgcGoods2", "/userItems/listUgcGoodsMixedSort", "/userItems/listLatestUgcGoods"}) {
            backend.route("GET", path, request -> page(new JsonArray()));
        }
        backend.route("GET", "/userItems/listOwnedGifts2", request -> {
            JsonArray list = new JsonArray();
            OWNED.getOrDefault(request.requireUser(), List.of()).forEach(list::add);
            return page(list);
        });
        // A treat is bought and shared at once; a gift bought for a companion goes to them.
        backend.route("POST", "/userItems/buyConsume", request -> {
            buy(request.requireUser(), request.json());
            return true;
        });
        backend.route("POST", "/userItems/buySend", request -> {
            JsonObject body = request.json();
            JsonObject goods = buy(request.requireUser(), body);
            if (body.has("receiverUserId") && !body.get("receiverUserId").isJsonNull()) {
                own(body.get("receiverUserId").getAsLong(), goods, 1);
            }
            return true;
        });
        backend.route("GET", "/userItems/listGoodsByItems", request -> {
            request.requireUser();
            JsonArray list = new JsonArray();
            for (String id : String.valueOf(request.query("itemsIds")).split(",")) {
                JsonObject furniture = id.trim().matches("\\d+") ? HouseApiStub.FURNITURE.get(Long.valueOf(id.trim())) : null;
                if (furniture != null) {
                    JsonObject goods = new JsonObject();
                    goods.add("itemsGoodsId", furniture.get("itemsGoodsId"));
                    goods.add("itemsId", furniture.get("itemsId"));
                    goods.add("unitPrice", furniture.get("unitPrice"));
                    goods.add("isFavor", furniture.get("isFavor"));
                    goods.add("resource", furniture.get("resource"));
                    goods.add("title", furniture.get("name"));
                    list.add(goods);
                }
            }
            return list;
        });
        backend.route("POST", "/userItems/buy", request -> {
            long userId = request.requireUser();
            JsonObject body = request.json();
            JsonObject furniture = HouseApiStub.FURNITURE.get(body.get("itemsGoodsId").getAsLong() + 1000);
            if (!GOODS.containsKey(body.get("itemsGoodsId").getAsLong()) && furniture != null) {
                int quantity = body.has("quantity") && !body.get("quantity").isJsonNull() ? body.get("quantity").getAsInt() : 1;
                PetApiStub.charge(userId, furniture.get("unitPrice").getAsInt() * quantity);
                HouseApiStub.box(userId).merge(furniture.get("itemsId").getAsLong(), quantity, Integer::sum);
                return furniture.get("itemsGoodsId").getAsLong();
            }
            JsonObject goods = buy(userId, body);
            own(userId, goods, body.has("quantity") ? body.get("quantity").getAsInt() : 1);
            return goods.get("itemsGoodsId").getAsLong();
        });
        backend.route("POST", "/userItems/gift", request -> {
            long userId = request.requireUser();
            JsonObject body = request.json();
            long assetId = body.get("userAssetsId").getAsLong();
            List<JsonObject> mine = OWNED.getOrDefault(userId, List.of());
            for (JsonObject a : mine) {
                if (a.get("userAssetsId").getAsLong() == assetId) {
                    int left = a.get("quantity").getAsInt() - 1;
                    if (left <= 0) {
                        mine.remove(a);
                    } else {
                        a.addProperty("quantity", left);
                    }
                    own(body.get("receiverUserId").getAsLong(), GOODS.values().stream()
                            .filter(g -> g.get("items").equals(a.get("items"))).findFirst().orElse(a), 1);
                    return true;
                }
            }
            throw new BackendStub.ApiError(404, "no such gift");
        });
        backend.route("POST", "/user/favor/add", request -> {
            JsonElement id = request.json().get("featureId");
            return FAVORS.computeIfAbsent(request.requireUser(), u -> ConcurrentHashMap.newKeySet()).add(id.getAsLong());
        });
        backend.route("POST", "/user/favor/cancel", request -> {
            JsonElement id = request.json().get("featureId");
            return FAVORS.computeIfAbsent(request.requireUser(), u -> ConcurrentHashMap.newKeySet()).remove(id.getAsLong());
        });
    }
}
