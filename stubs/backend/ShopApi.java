// Stand-in for the backend's shop API: the own shop, shops nearby, recommended shops, shop
// counters and the comments left on a shop's services.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class ShopApi {

    private ShopApi() {
    }

    static void register(Router r) {
        r.api("GET", "shop/mine", ShopApi::mine);
        r.api("POST", "shop", ShopApi::save);
        r.api("GET", "shop/nearby", ShopApi::nearby);
        r.api("GET", "shop/recommend", ShopApi::recommend);
        r.api("GET", "shop/count", ShopApi::count);
        r.api("GET", "shop/comments", ShopApi::comments);
    }

    static JSONObject ofUser(Store store, final String uid) {
        return store.first("shops", s -> uid.equals(s.getString("createUserId")));
    }

    /** ShopBean as the app reads it. */
    static JSONObject view(Store store, JSONObject shop, JSONObject viewer) {
        JSONObject o = Json.pub(shop);
        final String owner = shop.getString("createUserId");
        JSONObject user = store.get("users", owner);
        o.put("shopId", shop.getString("id"));
        o.put("nickName", Json.s(user, "nickName"));
        o.put("avatar", shop.getString("logo"));
        o.put("roleName", UserApi.roleName(Json.s(user, "role")));
        o.put("salesCount", store.find("orders", x -> owner.equals(x.getString("sellerId"))
                && "completed".equals(x.getString("status"))).size());
        final String shopId = shop.getString("id");
        o.put("favoriteCount", store.find("follows", x -> "3".equals(x.getString("refType"))
                && (shopId.equals(x.getString("refId")) || owner.equals(x.getString("refId")))).size());
        JSONArray tagsInfo = new JSONArray();
        for (Object id : MiscApi.tagIds(store, shop.getJSONArray("tags"))) {
            tagsInfo.add(MiscApi.tag(store, String.valueOf(id)));
        }
        o.put("tagsInfo", tagsInfo);
        o.put("isCollect", viewer != null && FollowApi.isFollowing(store, viewer.getString("id"), "3", owner));
        if (viewer != null && viewer.containsKey("latitude") && shop.containsKey("latitude")) {
            o.put("distance", Json.distance(viewer.getDoubleValue("latitude"), viewer.getDoubleValue("longitude"),
                    shop.getDoubleValue("latitude"), shop.getDoubleValue("longitude")));
        }
        return o;
    }

    /** The own shop; with userId, the shop page of that user (a user without a shop shows as one). */
    private static Object mine(Req q) {
        if (q.has("userId")) {
            JSONObject owner = q.row("users", "userId");
            JSONObject viewer = q.userOrNull();
            JSONObject shop = ofUser(q.store, owner.getString("id"));
            if (shop != null) {
                return view(q.store, shop, viewer);
            }
            return Json.obj("title", owner.getString("nickName"), "logo", owner.getString("avatar"), "id", "",
                    "createUserId", owner.getString("id"), "showComment", true, "isCollect",
                    viewer != null && FollowApi.isFollowing(q.store, viewer.getString("id"), "3", owner.getString("id")));
        }
        JSONObject user = q.user();
        JSONObject shop = ofUser(q.store, user.getString("id"));
        if (shop == null) {
            return Json.obj("title", "", "logo", "", "id", "", "mobileNumber", user.getString("mobileNumber"));
        }
        return view(q.store, shop, user);
    }

    /** Creates or updates the own shop; data.id is the shop id. Only sellers have a shop. */
    private static Object save(Req q) {
        JSONObject user = q.user();
        String role = user.getString("role");
        if (!"SELLER".equals(role) && !"AGENT".equals(role)) {
            throw Req.fail("只有商家才能设置店铺");
        }
        JSONObject shop = ofUser(q.store, user.getString("id"));
        String title = q.need("title");
        if (!q.has("mobileNumber")) {
            throw Req.fail("请输入联系电话");
        }
        if (!q.has("address")) {
            throw Req.fail("店铺地址不能为空");
        }
        if (shop == null) {
            if (!q.has("logo")) {
                throw Req.fail("请选择店铺logo");
            }
            shop = q.store.insert("shops", Json.obj("createUserId", user.getString("id"), "isVerify", 0,
                    "viewCount", 0, "recommendOrder", null, "bgUrl", "", "desc", ""));
        }
        shop.put("title", title);
        shop.put("webchat", q.str("webchat"));
        shop.put("mobileNumber", q.str("mobileNumber"));
        shop.put("shopMobileNumber", q.str("mobileNumber"));
        shop.put("address", q.str("address"));
        shop.put("city", user.getString("city"));
        shop.put("showComment", q.bool("showComment", true));
        shop.put("showTag", q.bool("showTag", true));
        shop.put("showActive", q.bool("showActive", true));
        shop.put("tags", Json.words(q.str("tags")));
        shop.put("keyWords", q.str("keyWords"));
        if (q.has("longitude")) {
            shop.put("longitude", q.num("longitude", 0));
            shop.put("latitude", q.num("latitude", 0));
        }
        if (q.has("logo")) {
            shop.put("logo", q.str("logo"));
        }
        if (q.has("businessImg")) {
            shop.put("businessImg", q.str("businessImg"));
            shop.put("isVerify", 0);
        }
        user.put("shopId", shop.getString("id"));
        user.put("shopMobileNumber", q.str("mobileNumber"));
        q.message = "设置成功";
        return view(q.store, shop, user);
    }

    private static Object nearby(Req q) {
        final double lat = q.num("latitude", 0), lon = q.num("longitude", 0);
        final double radius = q.num("radius", 5) * 1000; // km
        JSONObject viewer = q.userOrNull();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : q.store.find("shops", x -> x.containsKey("latitude"))) {
            double d = Json.distance(lat, lon, s.getDoubleValue("latitude"), s.getDoubleValue("longitude"));
            if (d <= radius) {
                JSONObject o = view(q.store, s, viewer);
                o.put("distance", d);
                out.add(o);
            }
        }
        sortByDistance(out);
        return q.page(out);
    }

    static void sortByDistance(List<JSONObject> list) {
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(a.getDoubleValue("distance"), b.getDoubleValue("distance"));
            }
        });
    }

    /** Shops by the number of their completed sales. */
    private static Object recommend(Req q) {
        JSONObject viewer = q.userOrNull();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : q.store.find("shops", null)) {
            out.add(view(q.store, s, viewer));
        }
        Collections.sort(out, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.getIntValue("salesCount") - a.getIntValue("salesCount");
            }
        });
        return q.page(out);
    }

    private static Object count(Req q) {
        final String uid = q.uid();
        int open = q.store.find("orders", x -> uid.equals(x.getString("sellerId"))
                && !"".equals(x.getString("sellerId")) && OrderApi.OPEN.contains(x.getString("status"))).size();
        int onSale = q.store.find("services", x -> uid.equals(x.getString("userId")) && ServiceApi.onSale(x)).size();
        int used = 0;
        for (JSONObject std : q.store.find("standards", x -> uid.equals(x.getString("userId")))) {
            used += std.getIntValue("usedCount");
        }
        return Json.obj("saleOrderCount", open, "commodityCount", onSale, "baseCount", used);
    }

    /** Messages and evaluations on the services of a user's shop. */
    private static Object comments(Req q) {
        final String owner = q.need("userId");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : q.store.find("comments", x -> owner.equals(x.getString("_ownerId")))) {
            out.add(ServiceApi.commentView(q.store, c));
        }
        return q.page(out);
    }
}
