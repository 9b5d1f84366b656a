// Stand-in for the backend's service-standard API: standards sellers publish (and sell), their
// lists, detail and take-down, and the commission rate.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class StandardApi {

    private StandardApi() {
    }

    static void register(Router r) {
        r.api("GET", "standard/list", StandardApi::list);
        r.api("GET", "standard/detail", StandardApi::detail);
        r.api("POST", "standard", StandardApi::save);
        r.api("DELETE", "standard", StandardApi::takeDown);
        r.api("GET", "standard/mine", StandardApi::mine);
        r.api("GET", "standard/rate", q -> Json.obj("rate", q.store.seed.getDoubleValue("standardRate")));
    }

    /** StandardBean as the app reads it; with a viewer, the viewer's paid order of it. */
    static JSONObject view(Store store, JSONObject s, JSONObject viewer) {
        JSONObject o = Json.pub(s);
        final String id = s.getString("id");
        JSONObject owner = store.get("users", s.getString("userId"));
        JSONObject shop = ShopApi.ofUser(store, s.getString("userId"));
        o.put("userName", Json.s(owner, "nickName"));
        o.put("avatar", Json.s(owner, "avatar"));
        o.put("shopName", Json.s(shop, "title"));
        o.put("logo", Json.s(shop, "logo"));
        JSONArray tagsInfo = new JSONArray();
        for (Object t : s.getJSONArray("tagIds")) {
            JSONObject tag = MiscApi.tag(store, String.valueOf(t));
            if (tag != null) {
                tagsInfo.add(tag);
            }
        }
        o.put("tagsInfo", tagsInfo);
        JSONObject tag = MiscApi.tag(store, s.getString("tagId"));
        o.put("fullTagName", tag == null ? "" : tag.getString("fullName"));
        o.put("salesCount", store.find("orders", x -> "1".equals(x.getString("refType")) && id.equals(x.getString("refId"))
                && OrderApi.PAID.contains(x.getString("status"))).size());
        o.put("usedCount", store.find("services", x -> id.equals(x.getString("commodityBaseId"))).size());
        if (viewer != null) {
            JSONObject order = bought(store, viewer.getString("id"), id);
            if (order != null) {
                o.put("orderId", order.getString("id"));
                o.put("orderStatus", order.getString("status"));
                o.put("orderFee", order.getDoubleValue("fee"));
            }
        }
        return o;
    }

    static JSONObject bought(Store store, final String uid, final String standardId) {
        return store.first("orders", x -> "1".equals(x.getString("refType")) && standardId.equals(x.getString("refId"))
                && uid.equals(x.getString("userId")) && OrderApi.PAID.contains(x.getString("status")));
    }

    private static boolean live(JSONObject s) {
        return !s.getBooleanValue("_deleted");
    }

    private static List<JSONObject> views(Req q, List<JSONObject> rows) {
        JSONObject viewer = q.userOrNull();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : rows) {
            out.add(view(q.store, s, viewer));
        }
        return out;
    }

    /** Public standards; tag is a tag name, type a city name or a sort word (最新, 热门 by views, 销量). */
    private static Object list(final Req q) {
        final String type = q.str("type");
        List<JSONObject> rows = q.store.find("standards", s -> live(s)
                && ServiceApi.tagged(q.store, s, q.str("tag"))
                && (type.isEmpty() || !isCity(q.store, type) || type.equals(s.getString("city"))));
        List<JSONObject> out = views(q, rows);
        final String key = "最新".equals(type) ? "createTime" : "热门".equals(type) ? "viewCount" : "销量".equals(type) ? "salesCount" : null;
        if (key != null) {
            Collections.sort(out, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    int c = Long.compare(b.getLongValue(key), a.getLongValue(key));
                    return c != 0 ? c : Long.compare(b.getLongValue("id"), a.getLongValue("id"));
                }
            });
        }
        return q.page(out);
    }

    private static boolean isCity(Store store, String word) {
        return word.endsWith("市") || word.endsWith("州") || word.endsWith("区") || word.endsWith("县");
    }

    private static Object detail(Req q) {
        JSONObject s = q.row("standards", "id");
        s.put("viewCount", s.getIntValue("viewCount") + 1);
        return view(q.store, s, q.userOrNull());
    }

    /** Creates, or with id updates, an own standard. */
    private static Object save(Req q) {
        JSONObject user = q.user();
        String uid = user.getString("id");
        String role = user.getString("role");
        if (!"SELLER".equals(role) && !"AGENT".equals(role)) {
            throw Req.fail("只有商家才能发布标准");
        }
        String title = q.need("title");
        JSONObject tag = q.has("tagId") ? MiscApi.tag(q.store, q.str("tagId")) : null;
        if (q.has("tagId") && tag == null) {
            throw new ApiError(400, "E100002", "参数值不正确:tagId");
        }
        JSONObject s;
        if (q.has("id")) {
            s = q.row("standards", "id");
            if (!uid.equals(s.getString("userId"))) {
                throw Req.fail("只能修改自己的标准");
            }
            final String sid = s.getString("id");
            if (!q.store.find("orders", x -> "1".equals(x.getString("refType")) && sid.equals(x.getString("refId"))
                    && OrderApi.PAID.contains(x.getString("status"))).isEmpty()) {
                throw Req.fail("您的标准已售出，不能编辑");
            }
        } else {
            s = q.store.insert("standards", Json.obj("userId", uid, "viewCount", 0, "city", user.getString("city")));
        }
        s.put("title", title);
        s.put("description", q.str("description"));
        s.put("baseStep", q.str("baseStep"));
        s.put("type", q.integer("type", 0));
        s.put("shortName", q.str("shortName"));
        s.put("keyWords", q.str("keyWords"));
        s.put("fee", q.num("fee", s.getDoubleValue("fee")));
        s.put("rate", q.num("rate", q.store.seed.getDoubleValue("standardRate")));
        JSONArray tags = Json.words(q.str("tags"));
        JSONArray tagIds = MiscApi.tagIds(q.store, tags);
        if (tag != null) {
            s.put("tagId", q.str("tagId"));
            if (!tagIds.contains(tag.getInteger("id"))) {
                tagIds.add(tag.getInteger("id"));
            }
            if (!tags.contains(tag.getString("tag"))) {
                tags.add(tag.getString("tag"));
            }
        } else if (!tagIds.isEmpty()) {
            s.put("tagId", tagIds.getString(0));
        }
        s.put("tags", tags);
        s.put("tagIds", tagIds);
        q.message = q.has("id") ? "修改成功" : "发布成功";
        return view(q.store, s, user);
    }

    private static Object takeDown(Req q) {
        JSONObject s = q.row("standards", "id");
        if (!q.uid().equals(s.getString("userId"))) {
            throw Req.fail("只能下架自己的标准");
        }
        s.put("_deleted", true);
        q.message = "下架成功";
        return Json.obj("id", s.getString("id"));
    }

    /**
     * flag 1: type 1 the standards I published, type 2 those I bought; flag 2: the standards I
     * may build services on (published or bought), optionally under tagId.
     */
    private static Object mine(Req q) {
        final String uid = q.uid();
        final String flag = q.str("flag");
        final int type = q.integer("type", 0);
        final String tagId = q.str("tagId");
        final List<String> family = tagId.isEmpty() ? null : MiscApi.tagFamily(q.store, tagId);
        List<JSONObject> rows = q.store.find("standards", s -> {
            boolean own = uid.equals(s.getString("userId"));
            boolean bought = bought(q.store, uid, s.getString("id")) != null;
            if (!live(s) && !bought) {
                return false;
            }
            if ("1".equals(flag)) {
                return type == 2 ? bought : own;
            }
            return (own || bought) && (family == null || family.contains(s.getString("tagId")));
        });
        return q.page(views(q, rows));
    }
}
