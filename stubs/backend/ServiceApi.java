// Stand-in for the backend's service API: services sellers publish on a standard, their lists and
// searches, shelf moves, and the messages and evaluations left on them.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class ServiceApi {

    private ServiceApi() {
    }

    static void register(Router r) {
        r.api("GET", "service/list", ServiceApi::list);
        r.api("GET", "service/nearby", ServiceApi::nearby);
        r.api("GET", "service/search", ServiceApi::search);
        r.api("GET", "service/search/tag", ServiceApi::searchByTag);
        r.api("GET", "service/detail", ServiceApi::detail);
        r.api("POST", "service", ServiceApi::save);
        r.api("PATCH", "service/shelf", ServiceApi::shelf);
        r.api("GET", "service/mine", ServiceApi::mine);
        r.api("GET", "service/byUser", ServiceApi::byUser);
        r.api("GET", "service/byStandard", ServiceApi::byStandard);
        r.api("GET", "service/payfor", ServiceApi::payFor);
        r.api("POST", "service/message", ServiceApi::addMessage);
        r.api("GET", "service/messages", ServiceApi::messages);
        r.api("POST", "service/message/reply", ServiceApi::reply);
        r.api("GET", "service/evaluations", ServiceApi::evaluations);
    }

    static boolean onSale(JSONObject s) {
        return s.getIntValue("status") == 1;
    }

    /** ServiceBean as the app reads it. */
    static JSONObject view(Store store, JSONObject s, JSONObject viewer) {
        JSONObject o = Json.pub(s);
        final String id = s.getString("id");
        JSONObject owner = store.get("users", s.getString("userId"));
        JSONObject shop = store.get("shops", s.getString("shopId"));
        JSONObject std = store.get("standards", s.getString("commodityBaseId"));
        o.put("baseinfo", std == null ? null : StandardApi.view(store, std, null));
        o.put("nickName", Json.s(owner, "nickName"));
        o.put("mobileNumber", shop != null ? Json.s(shop, "mobileNumber") : Json.s(owner, "mobileNumber"));
        o.put("shopName", Json.s(shop, "title"));
        o.put("shopLogo", Json.s(shop, "logo"));
        o.put("shopIsVerify", shop == null ? 0 : shop.getIntValue("isVerify"));
        o.put("isVerify", shop != null && shop.getIntValue("isVerify") == 1);
        JSONArray urls = s.getJSONArray("_imgUrls");
        o.put("imgUrls", Json.images(urls, s.getString("cover")));
        o.put("imageCount", urls.size());
        JSONArray tagsInfo = new JSONArray();
        for (Object t : s.getJSONArray("tagIds")) {
            JSONObject tag = MiscApi.tag(store, String.valueOf(t));
            if (tag != null) {
                tagsInfo.add(tag);
            }
        }
        o.put("tagsInfo", tagsInfo);
        List<JSONObject> sold = store.find("orders", x -> "0".equals(x.getString("refType")) && id.equals(x.getString("refId"))
                && OrderApi.PAID.contains(x.getString("status")));
        o.put("salesCount", sold.size());
        List<JSONObject> evaluations = store.find("comments", x -> "evaluation".equals(x.getString("_kind")) && id.equals(x.getString("refId")));
        int good = 0;
        double score = 0;
        for (JSONObject e : evaluations) {
            if (e.getIntValue("level") >= 0) {
                good++;
            }
            score += e.getDoubleValue("synthesis");
        }
        o.put("commentCount", evaluations.size());
        o.put("goodCount", good);
        o.put("badCount", evaluations.size() - good);
        o.put("score", evaluations.isEmpty() ? 0 : Json.money(score / evaluations.size()));
        o.put("favoriteRate", evaluations.isEmpty() ? "100%" : (good * 100 / evaluations.size()) + "%");
        o.put("messageCount", store.find("comments", x -> "message".equals(x.getString("_kind")) && id.equals(x.getString("refId"))).size());
        o.put("favCount", store.find("follows", x -> "0".equals(x.getString("refType")) && id.equals(x.getString("refId"))).size());
        o.put("isCollect", viewer != null && FollowApi.isFollowing(store, viewer.getString("id"), "0", id));
        double[] at = location(store, s);
        if (at != null && viewer != null && viewer.containsKey("latitude")) {
            o.put("dis", (long) Json.distance(viewer.getDoubleValue("latitude"), viewer.getDoubleValue("longitude"), at[0], at[1]));
        }
        return o;
    }

    /** Where a service is: its shop, else its seller's last reported place. */
    static double[] location(Store store, JSONObject s) {
        JSONObject shop = store.get("shops", s.getString("shopId"));
        if (shop != null && shop.containsKey("latitude")) {
            return new double[]{shop.getDoubleValue("latitude"), shop.getDoubleValue("longitude")};
        }
        JSONObject owner = store.get("users", s.getString("userId"));
        if (owner != null && owner.containsKey("latitude")) {
            return new double[]{owner.getDoubleValue("latitude"), owner.getDoubleValue("longitude")};
        }
        return null;
    }

    /** fee range "low-high" (empty = any). */
    static boolean feeIn(double fee, String range) {
        if (range == null || !range.contains("-")) {
            return true;
        }
        String[] p = range.split("-");
        try {
            return fee >= Double.parseDouble(p[0].trim()) && (p.length < 2 || fee <= Double.parseDouble(p[1].trim()));
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /** time "0" today, "3d", "7d", "1m" (empty = any): created within that time. */
    static boolean within(long createTime, String time) {
        long day = 24L * 3600;
        long span;
        if ("0".equals(time)) {
            span = day;
        } else if ("3d".equals(time)) {
            span = 3 * day;
        } else if ("7d".equals(time)) {
            span = 7 * day;
        } else if ("1m".equals(time)) {
            span = 30 * day;
        } else {
            return true;
        }
        return Store.now() - createTime <= span;
    }

    /** tag name filter against the service's tags and tag names (a group's name takes in its tags). */
    static boolean tagged(Store store, JSONObject row, String tag) {
        if (tag == null || tag.isEmpty() || "所有".equals(tag)) {
            return true;
        }
        if (Json.strings(row.getJSONArray("tags")).contains(tag)) {
            return true;
        }
        for (Object id : row.getJSONArray("tagIds") == null ? new JSONArray() : row.getJSONArray("tagIds")) {
            JSONObject t = MiscApi.tag(store, String.valueOf(id));
            if (t != null && (tag.equals(t.getString("tag")) || t.getString("fullName").startsWith(tag + "-"))) {
                return true;
            }
        }
        return false;
    }

    private static List<JSONObject> views(Req q, List<JSONObject> rows) {
        JSONObject viewer = q.userOrNull();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : rows) {
            out.add(view(q.store, s, viewer));
        }
        return out;
    }

    private static Object list(final Req q) {
        final String city = q.str("city"), title = q.str("title"), online = q.str("onlineState");
        List<JSONObject> rows = q.store.find("services", s -> onSale(s)
                && (city.isEmpty() || s.getBooleanValue("isOnline") || city.equals(s.getString("svrCity")))
                && feeIn(s.getDoubleValue("fee"), q.str("feeRange"))
                && within(s.getLongValue("createTime"), q.str("time"))
                && tagged(q.store, s, q.str("tags"))
                && Json.contains(s.getString("title"), title)
                && (online.isEmpty() || ("1".equals(online) == s.getBooleanValue("isOnline"))));
        return q.page(views(q, rows));
    }

    /** Near services, nearest first by default: key, tagId, city, verifyType (0 person, 1 shop), orderType (0 distance, 1 hot, 2 price). */
    private static Object nearby(final Req q) {
        final String key = q.str("key"), tagId = q.str("tagId"), city = q.str("city"), verify = q.str("verifyType");
        final List<String> tags = tagId.isEmpty() ? null : MiscApi.tagFamily(q.store, tagId);
        final double lat = q.num("latitude", 0), lon = q.num("longitude", 0);
        List<JSONObject> rows = q.store.find("services", s -> onSale(s)
                && (Json.contains(s.getString("title"), key) || Json.contains(s.getString("keyWords"), key))
                && (tags == null || hasAnyTag(s, tags))
                && (city.isEmpty() || city.equals(s.getString("svrCity")) || s.getBooleanValue("isOnline"))
                && (verify.isEmpty() || ("1".equals(verify) == (q.store.get("shops", s.getString("shopId")) != null))));
        List<JSONObject> out = views(q, rows);
        for (int i = 0; i < rows.size(); i++) {
            double[] at = location(q.store, rows.get(i));
            out.get(i).put("dis", at == null ? Long.MAX_VALUE / 2 : (long) Json.distance(lat, lon, at[0], at[1]));
        }
        final int order = q.integer("orderType", 0);
        Collections.sort(out, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                if (order == 1) {
                    return b.getIntValue("salesCount") - a.getIntValue("salesCount");
                } else if (order == 2) {
                    return Double.compare(a.getDoubleValue("fee"), b.getDoubleValue("fee"));
                }
                return Long.compare(a.getLongValue("dis"), b.getLongValue("dis"));
            }
        });
        return q.page(out);
    }

    static boolean hasAnyTag(JSONObject s, List<String> tagIds) {
        for (Object t : s.getJSONArray("tagIds")) {
            if (tagIds.contains(String.valueOf(t))) {
                return true;
            }
        }
        return false;
    }

    private static Object search(Req q) {
        final String key = q.str("key"), city = q.str("city");
        List<JSONObject> rows = q.store.find("services", s -> onSale(s)
                && (Json.contains(s.getString("title"), key) || Json.contains(s.getString("keyWords"), key)
                || Json.strings(s.getJSONArray("tags")).contains(key))
                && (city.isEmpty() || city.equals(s.getString("svrCity")) || s.getBooleanValue("isOnline")));
        return q.page(views(q, rows));
    }

    /** By keyword, or by tag: level 1 a group, 2 a tag, 3 a standard (tagId is then the standard id). */
    private static Object searchByTag(Req q) {
        final String key = q.str("key"), tagId = q.str("tagId"), level = q.str("level");
        final List<String> tags = tagId.isEmpty() || "3".equals(level) ? null : MiscApi.tagFamily(q.store, tagId);
        List<JSONObject> rows = q.store.find("services", s -> onSale(s)
                && (Json.contains(s.getString("title"), key) || Json.contains(s.getString("keyWords"), key))
                && (tagId.isEmpty() || ("3".equals(level) ? tagId.equals(s.getString("commodityBaseId")) : hasAnyTag(s, tags))));
        List<JSONObject> out = views(q, rows);
        if (q.has("latitude")) {
            for (int i = 0; i < rows.size(); i++) {
                double[] at = location(q.store, rows.get(i));
                if (at != null) {
                    out.get(i).put("dis", (long) Json.distance(q.num("latitude", 0), q.num("longitude", 0), at[0], at[1]));
                }
            }
        }
        return q.page(out);
    }

    private static Object detail(Req q) {
        JSONObject s = q.row("services", "id");
        s.put("viewCount", s.getIntValue("viewCount") + 1);
        return view(q.store, s, q.userOrNull());
    }

    /** Creates, or with id updates, an own service built on a standard. */
    private static Object save(Req q) {
        JSONObject user = q.user();
        String uid = user.getString("id");
        JSONObject shop = ShopApi.ofUser(q.store, uid);
        if (shop == null) {
            throw Req.fail("请完善店铺信息");
        }
        JSONObject std = q.row("standards", "commodityBaseId");
        String title = q.need("title");
        double fee = q.num("fee", -1);
        if (fee < 0) {
            throw Req.fail("请输入服务价格");
        }
        JSONObject s;
        if (q.has("id")) {
            s = q.row("services", "id");
            if (!uid.equals(s.getString("userId"))) {
                throw Req.fail("只能修改自己的服务");
            }
        } else {
            s = q.store.insert("services", Json.obj("userId", uid, "status", 1, "viewCount", 0,
                    "code", "FW" + System.currentTimeMillis(), "isRecommend", false));
        }
        s.put("title", title);
        s.put("description", q.str("description"));
        s.put("fee", fee);
        s.put("pointFee", Json.money(fee / WalletApi.pointPrice(q.store)));
        s.put("shopId", shop.getString("id"));
        s.put("commodityBaseId", std.getString("id"));
        s.put("_imgUrls", q.array("imgUrl"));
        s.put("cover", q.has("cover") ? q.str("cover") : s.getJSONArray("_imgUrls").isEmpty() ? "" : s.getJSONArray("_imgUrls").getString(0));
        s.put("videoUrl", q.str("videoUrl"));
        if (q.params.containsKey("svrCity")) {
            s.put("svrCity", q.str("svrCity"));
        } else if (!s.containsKey("svrCity")) {
            s.put("svrCity", shop.getString("city"));
        }
        s.put("isOnline", q.bool("isOnline", s.getBooleanValue("isOnline")));
        s.put("type", q.integer("type", s.getIntValue("type")));
        JSONArray tags = q.has("tags") ? Json.words(q.str("tags")) : s.containsKey("tags") ? s.getJSONArray("tags") : new JSONArray();
        s.put("tags", tags);
        JSONArray tagIds = MiscApi.tagIds(q.store, tags);
        if (std.getString("tagId") != null && !tagIds.contains(std.getInteger("tagId"))) {
            tagIds.add(std.getInteger("tagId"));
        }
        s.put("tagIds", tagIds);
        s.put("keyWords", q.str("keyWords"));
        s.put("isPointType", q.bool("isPointType", false));
        boolean payFor = q.bool("boolPayFor", false);
        s.put("boolPayFor", payFor);
        s.put("userPayForFee", payFor ? Json.money(fee * q.store.seed.getDoubleValue("payForRate")) : 0);
        q.message = "发布成功";
        return Json.obj("id", s.getString("id"));
    }

    private static Object shelf(Req q) {
        JSONObject s = q.row("services", "id");
        if (!q.uid().equals(s.getString("userId"))) {
            throw Req.fail("只能操作自己的服务");
        }
        int status = q.integer("status", 0);
        if (status != 1 && status != 2) {
            throw new ApiError(400, "E100002", "参数值不正确:status");
        }
        s.put("status", status);
        q.message = status == 1 ? "已上架" : "已下架";
        return Json.obj("id", s.getString("id"), "status", status);
    }

    /** Own services; type is the tab: 0 on sale, 1 off the shelf. */
    private static Object mine(Req q) {
        final String uid = q.uid();
        final int type = q.integer("type", 0);
        return q.page(views(q, q.store.find("services", s -> uid.equals(s.getString("userId"))
                && (type == 0 ? onSale(s) : type == 1 ? !onSale(s) : true))));
    }

    private static Object byUser(Req q) {
        final String uid = q.need("userId");
        return q.page(views(q, q.store.find("services", s -> onSale(s) && uid.equals(s.getString("userId")))));
    }

    private static Object byStandard(Req q) {
        final String base = q.need("baseId");
        return q.page(views(q, q.store.find("services", s -> onSale(s) && base.equals(s.getString("commodityBaseId")))));
    }

    /** Whether the seller may offer compensation: 2 may choose, 0 not offered. */
    private static Object payFor(Req q) {
        JSONObject u = q.user();
        boolean allowed = Json.strings(q.store.seedArray("payForRoles")).contains(u.getString("role"));
        return Json.obj("status", allowed ? 2 : 0);
    }

    /** CommentsBean as the app reads it. */
    static JSONObject commentView(Store store, JSONObject c) {
        JSONObject o = Json.pub(c);
        o.put("createUser", UserApi.view(store, store.get("users", c.getString("_userId"))));
        o.put("userId", c.getString("_userId"));
        JSONArray replies = new JSONArray();
        for (Object r : c.getJSONArray("_replies") == null ? new JSONArray() : c.getJSONArray("_replies")) {
            JSONObject reply = ((JSONObject) r).clone();
            reply.put("createUser", UserApi.view(store, store.get("users", reply.getString("_userId"))));
            reply.remove("_userId");
            replies.add(reply);
        }
        o.put("comments", replies);
        JSONArray imgs = c.getJSONArray("_imageUrls");
        o.put("imageUrls", Json.images(imgs == null ? new JSONArray() : imgs, null));
        return o;
    }

    /** A message (consultation) on a service; refType 0 = service. */
    private static Object addMessage(Req q) {
        JSONObject user = q.user();
        JSONObject s = q.row("services", "refId");
        String text = q.need("description");
        JSONObject c = q.store.insert("comments", Json.obj("_kind", "message", "refId", s.getString("id"),
                "_refType", q.str("refType"), "_ownerId", s.getString("userId"), "_userId", user.getString("id"),
                "description", text, "contentType", "text", "status", 0, "applied", false,
                "louzhu", user.getString("id").equals(s.getString("userId"))));
        MessageApi.notice(q.store, s.getString("userId"), "commodity", "服务留言",
                Json.s(user, "nickName") + "在您的服务《" + s.getString("title") + "》留言:" + text, s.getString("id"));
        q.message = "留言成功";
        return commentView(q.store, c);
    }

    private static Object messages(Req q) {
        final String id = q.need("id");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : q.store.find("comments", x -> "message".equals(x.getString("_kind")) && id.equals(x.getString("refId")))) {
            out.add(commentView(q.store, c));
        }
        return q.page(out);
    }

    /** The seller answers a message or an evaluation. */
    private static Object reply(Req q) {
        JSONObject user = q.user();
        JSONObject c = q.row("comments", "commentId");
        if (!user.getString("id").equals(c.getString("_ownerId"))) {
            throw Req.fail("只有卖家可以回复");
        }
        JSONArray replies = c.getJSONArray("_replies");
        if (replies == null) {
            replies = new JSONArray();
            c.put("_replies", replies);
        }
        replies.add(Json.obj("id", q.store.newId(), "_userId", user.getString("id"), "description", q.need("description"),
                "contentType", "text", "createTime", Store.now(), "louzhu", true));
        MessageApi.notice(q.store, c.getString("_userId"), "commodityBuy", "卖家回复", q.str("description"), c.getString("refId"));
        q.message = "回复成功";
        return commentView(q.store, c);
    }

    /** Evaluations of a service: srcId, species (GOODS), level ("0" good, "-1" bad, empty all). */
    private static Object evaluations(Req q) {
        final String id = q.need("srcId");
        final String level = q.str("level");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : q.store.find("comments", x -> "evaluation".equals(x.getString("_kind")) && id.equals(x.getString("refId"))
                && (level.isEmpty() || level.equals(x.getString("level"))))) {
            out.add(commentView(q.store, c));
        }
        return q.page(out);
    }
}
