// Stand-in for the backend's configuration, advert, search and lottery API.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

final class MiscApi {

    private static final Random RANDOM = new Random();

    private MiscApi() {
    }

    static void register(Router r) {
        r.api("GET", "config/tags", MiscApi::tags);
        r.api("GET", "config/items", q -> q.store.seedArray("items"));
        r.api("GET", "config/hotTags", q -> q.store.seedArray("hotTags"));
        r.api("GET", "ad/banners", MiscApi::banners);
        r.api("GET", "ad/slot", MiscApi::slot);
        r.api("GET", "search", MiscApi::search);
        r.api("GET", "lottery/detail", MiscApi::lottery);
        r.api("POST", "lottery/draw", MiscApi::draw);
        r.api("GET", "lottery/winners", q -> prizes(q, false));
        r.api("GET", "lottery/mine", q -> prizes(q, true));
    }

    /**
     * The staff tag tree; each second-level tag lists the standards published under it as
     * commodityBase.
     */
    private static Object tags(Req q) {
        JSONArray tree = (JSONArray) q.store.seedArray("tags").clone();
        JSONArray out = new JSONArray();
        for (Object o : tree) {
            JSONObject group = ((JSONObject) o).clone();
            JSONArray children = new JSONArray();
            for (Object c : group.getJSONArray("children") == null ? new JSONArray() : group.getJSONArray("children")) {
                JSONObject child = ((JSONObject) c).clone();
                final String tagId = child.getString("id");
                JSONArray bases = new JSONArray();
                for (JSONObject std : q.store.find("standards", s -> !s.getBooleanValue("_deleted") && tagId.equals(s.getString("tagId")))) {
                    bases.add(Json.obj("id", std.getString("id"), "title", std.getString("title"), "name", std.getString("title")));
                }
                child.put("commodityBase", bases);
                children.add(child);
            }
            group.put("children", children);
            out.add(group);
        }
        return out;
    }

    /** A tag of the tree by id, with its path "group-child" as fullName. */
    static JSONObject tag(Store store, String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        for (Object o : store.seedArray("tags")) {
            JSONObject group = (JSONObject) o;
            if (id.equals(group.getString("id"))) {
                JSONObject t = group.clone();
                t.remove("children");
                t.put("fullName", group.getString("tag"));
                return t;
            }
            JSONArray children = group.getJSONArray("children");
            for (Object c : children == null ? new JSONArray() : children) {
                JSONObject child = (JSONObject) c;
                if (id.equals(child.getString("id"))) {
                    JSONObject t = child.clone();
                    t.put("fullName", group.getString("tag") + "-" + child.getString("tag"));
                    t.put("parent", group.getString("id"));
                    return t;
                }
            }
        }
        return null;
    }

    /** Tag ids of the tree whose name is one of the given words (names as the app sends them). */
    static JSONArray tagIds(Store store, JSONArray names) {
        JSONArray ids = new JSONArray();
        for (Object o : store.seedArray("tags")) {
            JSONObject group = (JSONObject) o;
            if (names.contains(group.getString("tag"))) {
                ids.add(group.getInteger("id"));
            }
            JSONArray children = group.getJSONArray("children");
            for (Object c : children == null ? new JSONArray() : children) {
                JSONObject child = (JSONObject) c;
                if (names.contains(child.getString("tag"))) {
                    ids.add(child.getInteger("id"));
                }
            }
        }
        return ids;
    }

    /** The ids of a tag and, for a group, of its children. */
    static List<String> tagFamily(Store store, String id) {
        List<String> ids = new ArrayList<>();
        ids.add(id);
        for (Object o : store.seedArray("tags")) {
            JSONObject group = (JSONObject) o;
            if (id.equals(group.getString("id")) && group.getJSONArray("children") != null) {
                for (Object c : group.getJSONArray("children")) {
                    ids.add(((JSONObject) c).getString("id"));
                }
            }
        }
        return ids;
    }

    private static Object banners(Req q) {
        String type = q.has("type") ? q.str("type") : "0";
        JSONArray out = new JSONArray();
        for (Object o : q.store.seedArray("banners")) {
            JSONObject b = (JSONObject) o;
            if (type.equals(b.getString("type"))) {
                out.add(b);
            }
        }
        return out;
    }

    /** AdvBean of an ad location; advUrl is the JSON text of its BannerBean list. */
    private static Object slot(Req q) {
        String location = q.need("location");
        List<JSONObject> ads = new ArrayList<>();
        for (Object o : q.store.seedArray("ads")) {
            JSONObject a = (JSONObject) o;
            if (location.equals(a.getString("location"))) {
                ads.add(a);
            }
        }
        if (ads.isEmpty()) {
            return new JSONObject();
        }
        int order = Math.max(1, q.integer("order", 1));
        JSONObject ad = ads.get(Math.min(order, ads.size()) - 1).clone();
        ad.put("advUrl", ad.getJSONArray("banners").toJSONString());
        ad.remove("banners");
        return ad;
    }

    /** type 1 shops, 2 users, 3 requirements, 4 services, 5 standards, matched by key. */
    private static Object search(Req q) {
        final String key = q.str("key");
        final JSONObject viewer = q.userOrNull();
        List<JSONObject> out = new ArrayList<>();
        switch (q.integer("type", 4)) {
            case 1:
                for (JSONObject s : q.store.find("shops", x -> Json.contains(x.getString("title"), key)
                        || Json.contains(x.getString("address"), key))) {
                    out.add(ShopApi.view(q.store, s, viewer));
                }
                break;
            case 2:
                for (JSONObject u : q.store.find("users", x -> !x.getString("nickName").isEmpty()
                        && (Json.contains(x.getString("nickName"), key) || key.equals(x.getString("mobileNumber"))))) {
                    out.add(UserApi.view(q.store, u));
                }
                break;
            case 3:
                for (JSONObject r : q.store.find("requirements", x -> RequirementApi.visible(x)
                        && (Json.contains(x.getString("title"), key) || Json.contains(x.getString("description"), key)))) {
                    out.add(RequirementApi.view(q.store, r, viewer));
                }
                break;
            case 5:
                for (JSONObject s : q.store.find("standards", x -> !x.getBooleanValue("_deleted")
                        && (Json.contains(x.getString("title"), key) || Json.contains(x.getString("keyWords"), key)))) {
                    out.add(StandardApi.view(q.store, s, viewer));
                }
                break;
            default:
                for (JSONObject s : q.store.find("services", x -> ServiceApi.onSale(x)
                        && (Json.contains(x.getString("title"), key) || Json.contains(x.getString("keyWords"), key)))) {
                    out.add(ServiceApi.view(q.store, s, viewer));
                }
                break;
        }
        return q.page(out);
    }

    private static JSONObject lotteryRow(Req q, String idParam) {
        String id = q.need(idParam);
        for (Object o : q.store.seedArray("lotteries")) {
            if (id.equals(((JSONObject) o).getString("id"))) {
                return (JSONObject) o;
            }
        }
        throw Req.fail("抽奖活动不存在");
    }

    private static Object lottery(Req q) {
        String type = q.has("type") ? q.str("type") : "0";
        for (Object o : q.store.seedArray("lotteries")) {
            JSONObject l = (JSONObject) o;
            if (type.equals(l.getString("type"))) {
                return l;
            }
        }
        throw Req.fail("暂无抽奖活动");
    }

    /** One draw: costs the lottery's points, picks a prize by weight and pays its reward. */
    private static Object draw(Req q) {
        JSONObject user = q.user();
        String uid = user.getString("id");
        JSONObject lottery = lotteryRow(q, "id");
        double cost = lottery.getDoubleValue("cost");
        if (cost > 0) {
            WalletApi.move(q.store, uid, "point", -cost, "抽奖:" + lottery.getString("title"), lottery.getString("id"), "抽奖");
        }
        JSONArray prizes = lottery.getJSONArray("prizeInfos");
        int total = 0;
        for (Object o : prizes) {
            total += ((JSONObject) o).getIntValue("weight");
        }
        int pick = RANDOM.nextInt(Math.max(total, 1));
        JSONObject prize = (JSONObject) prizes.get(prizes.size() - 1);
        for (Object o : prizes) {
            pick -= ((JSONObject) o).getIntValue("weight");
            if (pick < 0) {
                prize = (JSONObject) o;
                break;
            }
        }
        JSONObject reward = prize.getJSONObject("reward");
        String kind = Json.s(reward, "kind");
        double amount = Json.d(reward, "amount");
        if (amount > 0 && ("point".equals(kind) || "cash".equals(kind) || "fund".equals(kind))) {
            WalletApi.move(q.store, uid, kind, amount, "抽奖奖品:" + prize.getString("title"), lottery.getString("id"), "抽奖");
        }
        if (amount > 0 || "goods".equals(kind)) {
            q.store.insert("prizes", Json.obj("_lotteryId", lottery.getString("id"), "userId", uid,
                    "mobileNumber", user.getString("mobileNumber"), "realName", user.getString("realName"),
                    "nickName", user.getString("nickName"), "prizeInfoId", prize.getString("id"),
                    "prizeDescription", prize.getString("title"), "status", "goods".equals(kind) ? 0 : 1,
                    "orderNum", "CJ" + System.currentTimeMillis(), "getTime", Store.now(),
                    "fee", (int) amount, "payFeeType", "point".equals(kind) ? 4 : 3));
        }
        q.message = "恭喜您中了" + prize.getString("title");
        JSONObject out = prize.clone();
        out.remove("reward");
        out.remove("weight");
        return out;
    }

    private static Object prizes(Req q, boolean mine) {
        final String lotteryId = lotteryRow(q, "id").getString("id");
        final String me = mine ? q.uid() : null;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : q.store.find("prizes", x -> lotteryId.equals(x.getString("_lotteryId"))
                && (me == null || me.equals(x.getString("userId"))))) {
            out.add(Json.pub(p));
        }
        return q.page(out);
    }
}
