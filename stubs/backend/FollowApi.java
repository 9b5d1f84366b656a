// Stand-in for the backend's follow API: following services (refType 0), questions (1), shops
// (2) and users/shops by user (3).
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class FollowApi {

    private FollowApi() {
    }

    static void register(Router r) {
        r.api("POST", "follow", FollowApi::follow);
        r.api("DELETE", "follow", FollowApi::unfollow);
        r.api("GET", "follow/list", FollowApi::list);
    }

    static JSONObject find(Store store, final String uid, final String refType, final String refId) {
        return store.first("follows", f -> uid.equals(f.getString("userId")) && refType.equals(f.getString("refType"))
                && refId.equals(f.getString("refId")));
    }

    static boolean isFollowing(Store store, String uid, String refType, String refId) {
        return refId != null && find(store, uid, refType, refId) != null;
    }

    private static Object follow(Req q) {
        String uid = q.uid();
        String refId = q.need("refId");
        String refType = q.need("refType");
        JSONObject f = find(q.store, uid, refType, refId);
        if (f == null) {
            JSONObject target = target(q.store, refType, refId);
            if (target == null) {
                throw Req.fail("关注的对象不存在");
            }
            f = q.store.insert("follows", target);
            f.put("userId", uid);
            f.put("refId", refId);
            f.put("refType", refType);
        }
        q.message = "关注成功";
        return Json.pub(f);
    }

    /** Title, cover and fee of what is followed. */
    private static JSONObject target(Store store, String refType, String refId) {
        if ("0".equals(refType)) {
            JSONObject s = store.get("services", refId);
            return s == null ? null : Json.obj("title", s.getString("title"), "cover", s.getString("cover"), "fee", s.getDoubleValue("fee"));
        } else if ("1".equals(refType)) {
            JSONObject r = store.get("requirements", refId);
            if (r == null) {
                return null;
            }
            String cover = r.getJSONArray("_imageUrls").isEmpty() ? "" : r.getJSONArray("_imageUrls").getString(0);
            return Json.obj("title", r.getString("title"), "cover", cover, "fee", r.getDoubleValue("fee"));
        }
        JSONObject shop = store.get("shops", refId);
        JSONObject user = store.get("users", refId);
        if (shop == null && user != null) {
            shop = ShopApi.ofUser(store, refId);
        }
        if (shop != null) {
            return Json.obj("title", shop.getString("title"), "cover", shop.getString("logo"), "fee", 0);
        }
        return user == null ? null : Json.obj("title", user.getString("nickName"), "cover", user.getString("avatar"), "fee", 0);
    }

    /** Unfollows by the followed object's id (the follow list's id), or by the follow row's id. */
    private static Object unfollow(Req q) {
        String uid = q.uid();
        String refId = q.need("refId");
        String refType = q.need("refType");
        JSONObject f = find(q.store, uid, refType, refId);
        if (f == null) {
            JSONObject row = q.store.get("follows", refId);
            if (row != null && uid.equals(row.getString("userId"))) {
                f = row;
            }
        }
        if (f != null) {
            q.store.remove("follows", f.getString("id"));
        }
        q.message = "已取消";
        return Json.obj("refId", refId, "refType", refType);
    }

    private static Object list(Req q) {
        final String uid = q.uid();
        final String refType = q.str("refType");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : q.store.find("follows", x -> uid.equals(x.getString("userId"))
                && (refType.isEmpty() || refType.equals(x.getString("refType"))))) {
            JSONObject o = Json.pub(f);
            // The app opens and unfollows a row by its id, so id is the followed object's; a shop
            // (2) opens by its owner's user id.
            o.put("id", f.getString("refId"));
            JSONObject shop = "2".equals(f.getString("refType")) ? q.store.get("shops", f.getString("refId")) : null;
            o.put("userId", shop != null ? shop.getString("createUserId") : f.getString("refId"));
            o.put("refType", Integer.parseInt(f.getString("refType")));
            out.add(o);
        }
        return q.page(out);
    }
}
