// Stand-in for the backend's question (requirement) API: questions with a reward, their answers
// and the comments under an answer, accepting an answer (pays the answerer), "no satisfactory
// answer" (refunds the asker), and the listeners ("偏好") that pick questions for a user.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class RequirementApi {

    static final int UNPAID = 0, OPEN = 1, ACCEPTED = 2, NO_ANSWER = 4;

    private RequirementApi() {
    }

    static void register(Router r) {
        r.api("POST", "requirement", RequirementApi::release);
        r.api("GET", "requirement/list", RequirementApi::list);
        r.api("GET", "requirement/detail", RequirementApi::detail);
        r.api("GET", "requirement/mine", RequirementApi::mine);
        r.api("GET", "requirement/qa", RequirementApi::qa);
        r.api("DELETE", "requirement", RequirementApi::delete);
        r.api("PATCH", "requirement/noAnswer", RequirementApi::noAnswer);
        r.api("PATCH", "requirement/accept", RequirementApi::accept);
        r.api("GET", "requirement/answers", RequirementApi::answers);
        r.api("POST", "requirement/answer", RequirementApi::answer);
        r.api("POST", "requirement/answer/comment", RequirementApi::comment);
        r.api("GET", "requirement/answer/comments", RequirementApi::thread);
        r.api("GET", "requirement/listener/count", RequirementApi::listenerCount);
        r.api("GET", "listener/list", RequirementApi::listeners);
        r.api("POST", "listener", RequirementApi::saveListener);
        r.api("PATCH", "listener/status", RequirementApi::listenerStatus);
        r.api("DELETE", "listener", RequirementApi::deleteListener);
        r.api("GET", "listener/requirements", RequirementApi::matching);
    }

    static boolean expired(JSONObject r) {
        return Store.now() > r.getLongValue("_expireAt");
    }

    /** Open to answers: paid (or free), not closed, not expired. */
    static boolean visible(JSONObject r) {
        return r.getIntValue("status") == OPEN && !expired(r);
    }

    /** RequirementBean as the app reads it. */
    static JSONObject view(Store store, JSONObject r, JSONObject viewer) {
        JSONObject o = Json.pub(r);
        final String id = r.getString("id");
        o.put("createUser", UserApi.view(store, store.get("users", r.getString("_userId"))));
        JSONArray imgs = r.getJSONArray("_imageUrls");
        o.put("imageUrls", Json.images(imgs, null));
        o.put("imageCount", imgs.size());
        o.put("expired", expired(r));
        List<JSONObject> replies = store.find("replies", x -> id.equals(x.getString("_requirementId")));
        o.put("replyCount", replies.size());
        o.put("favoriteCount", store.find("follows", x -> "1".equals(x.getString("refType")) && id.equals(x.getString("refId"))).size());
        o.put("applied", r.getIntValue("status") == ACCEPTED);
        if (viewer != null) {
            final String me = viewer.getString("id");
            int mine = 0;
            for (JSONObject reply : replies) {
                if (me.equals(reply.getString("_userId"))) {
                    mine++;
                }
            }
            o.put("answerCount", mine);
            o.put("isCollect", FollowApi.isFollowing(store, me, "1", id));
            JSONObject n = store.first("notices", x -> me.equals(x.getString("_userId")) && id.equals(x.getString("refId")));
            if (n != null) {
                o.put("msgId", n.getString("id"));
                o.put("msgStatus", n.getBooleanValue("_read"));
            }
            if (viewer.containsKey("latitude") && r.containsKey("latitude")) {
                o.put("distance", (float) Json.distance(viewer.getDoubleValue("latitude"), viewer.getDoubleValue("longitude"),
                        r.getDoubleValue("latitude"), r.getDoubleValue("longitude")));
            }
        }
        return o;
    }

    private static List<JSONObject> views(Req q, List<JSONObject> rows) {
        JSONObject viewer = q.userOrNull();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows) {
            out.add(view(q.store, r, viewer));
        }
        return out;
    }

    /** "1d", "3d", "7d" or a number of hours, in seconds. */
    private static long lifetime(String expireTime) {
        if (expireTime.endsWith("d")) {
            return Long.parseLong(expireTime.substring(0, expireTime.length() - 1)) * 24 * 3600;
        }
        return Long.parseLong(expireTime) * 3600;
    }

    /**
     * Creates a question and its pay order (ServiceOrderBean): with a fee the question opens once
     * the order is paid, without one it opens at once.
     */
    private static Object release(Req q) {
        JSONObject user = q.user();
        String title = q.need("title");
        double fee = q.num("fee", 0);
        if (fee < 0) {
            throw new ApiError(400, "E100002", "参数值不正确:fee");
        }
        String expireTime = q.has("expireTime") ? q.str("expireTime") : "7d";
        long life;
        try {
            life = lifetime(expireTime);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "E100002", "参数值不正确:expireTime");
        }
        JSONArray tagIds = new JSONArray();
        JSONArray tagNames = Json.words(q.str("tags"));
        for (Object t : Json.words(q.str("tagIds"))) {
            JSONObject tag = MiscApi.tag(q.store, String.valueOf(t));
            if (tag != null) {
                tagIds.add(tag.getInteger("id"));
                tagNames.add(tag.getString("tag"));
            }
        }
        tagIds.addAll(MiscApi.tagIds(q.store, Json.words(q.str("tags"))));
        long now = Store.now();
        JSONObject r = q.store.insert("requirements", Json.obj("_userId", user.getString("id"), "title", title,
                "description", q.str("description"), "_imageUrls", q.array("imgUrls"),
                "tags", String.join(",", Json.strings(tagNames)), "_tagIds", tagIds, "tagLevel", q.str("tagLevel"),
                "keyWords", q.str("keyWords"), "fee", String.valueOf(fee),
                "pointFee", String.valueOf(Json.money(fee / WalletApi.pointPrice(q.store))), "payFeeType", 0,
                "city", q.str("city"), "onlineAllow", q.bool("onlineAllow", false),
                "_distance", q.num("distance", 0), "expireTime", expireTime, "createTime", now,
                "_expireAt", now + life, "status", fee > 0 ? UNPAID : OPEN, "viewCount", 0, "praiseCount", 0, "type", "0"));
        r.put("code", "WT" + r.getString("id"));
        if (q.has("latitude")) {
            r.put("latitude", q.num("latitude", 0));
            r.put("longitude", q.num("longitude", 0));
        } else if (user.containsKey("latitude")) {
            r.put("latitude", user.getDoubleValue("latitude"));
            r.put("longitude", user.getDoubleValue("longitude"));
        }
        JSONObject order = OrderApi.create(q.store, user, "2", r.getString("id"), "提问:" + title, 1, fee, 0, false,
                q.str("description"));
        if (fee <= 0) {
            order.put("status", "completed");
        }
        q.message = fee > 0 ? "请支付问题赏金" : "发布成功";
        return OrderApi.view(q.store, order, user, "2");
    }

    /** Called when the question's pay order is paid. */
    static void paid(Store store, JSONObject r, String how) {
        r.put("status", OPEN);
        r.put("payFeeType", "point".equals(how) ? 1 : "cash".equals(how) ? 4 : "bill".equals(how) ? 2 : 3);
    }

    private static Object list(final Req q) {
        final String city = q.str("city"), online = q.str("onlineState");
        final boolean onlineOnly = q.bool("onlineAllow", false);
        List<JSONObject> rows = q.store.find("requirements", r -> visible(r)
                && (city.isEmpty() || r.getBooleanValue("onlineAllow") || city.equals(r.getString("city")))
                && (!onlineOnly || r.getBooleanValue("onlineAllow"))
                && (online.isEmpty() || "1".equals(online) == r.getBooleanValue("onlineAllow"))
                && ServiceApi.feeIn(r.getDoubleValue("fee"), q.str("feeRange"))
                && ServiceApi.within(r.getLongValue("createTime"), q.str("time"))
                && tagged(q.store, r, q.str("tags")));
        return q.page(views(q, rows));
    }

    private static boolean tagged(Store store, JSONObject r, String tag) {
        if (tag.isEmpty() || "所有".equals(tag)) {
            return true;
        }
        JSONObject copy = Json.obj("tags", Json.words(r.getString("tags")), "tagIds", r.getJSONArray("_tagIds"));
        return ServiceApi.tagged(store, copy, tag);
    }

    private static Object detail(Req q) {
        JSONObject r = q.row("requirements", "id");
        r.put("viewCount", r.getIntValue("viewCount") + 1);
        JSONObject viewer = q.userOrNull();
        JSONObject o = view(q.store, r, viewer);
        if (viewer != null) {
            final String me = viewer.getString("id"), id = r.getString("id");
            for (JSONObject n : q.store.find("notices", x -> me.equals(x.getString("_userId")) && id.equals(x.getString("refId")))) {
                n.put("_read", true);
            }
        }
        if (q.has("latitude") && r.containsKey("latitude")) {
            o.put("distance", (float) Json.distance(q.num("latitude", 0), q.num("longitude", 0),
                    r.getDoubleValue("latitude"), r.getDoubleValue("longitude")));
        }
        return o;
    }

    private static boolean answeredBy(Store store, final String reqId, final String uid) {
        return store.first("replies", x -> reqId.equals(x.getString("_requirementId")) && uid.equals(x.getString("_userId"))) != null;
    }

    /** flag 0 the questions I asked, 1 those I answered. */
    private static Object mine(final Req q) {
        final String uid = q.uid();
        final boolean answered = "1".equals(q.str("flag"));
        List<JSONObject> rows = q.store.find("requirements", r -> answered ? answeredBy(q.store, r.getString("id"), uid)
                : uid.equals(r.getString("_userId")) && r.getIntValue("status") != UNPAID);
        return q.page(views(q, rows));
    }

    /** flag 0 asked / 1 answered; type 0 still open, 1 final (accepted, no answer or expired). */
    private static Object qa(final Req q) {
        final String uid = q.uid();
        final boolean answered = "1".equals(q.str("flag"));
        final boolean fin = "1".equals(q.str("type"));
        List<JSONObject> rows = q.store.find("requirements", r -> (answered ? answeredBy(q.store, r.getString("id"), uid)
                : uid.equals(r.getString("_userId")) && r.getIntValue("status") != UNPAID)
                && fin == !visible(r));
        return q.page(views(q, rows));
    }

    private static JSONObject own(Req q, String idParam) {
        JSONObject r = q.row("requirements", idParam);
        if (!q.uid().equals(r.getString("_userId"))) {
            throw Req.fail("只有提问者可以操作");
        }
        return r;
    }

    /** Gives the reward back to the asker, in what it was paid with. */
    private static void refund(Store store, JSONObject r, String why) {
        double fee = r.getDoubleValue("fee");
        if (fee <= 0 || r.getIntValue("status") != OPEN) {
            return;
        }
        int how = r.getIntValue("payFeeType");
        String uid = r.getString("_userId");
        if (how == 1) {
            WalletApi.move(store, uid, "point", r.getDoubleValue("pointFee"), why + ":" + r.getString("title"), r.getString("id"), "退款");
        } else {
            WalletApi.move(store, uid, how == 4 ? "cash" : "fund", fee, why + ":" + r.getString("title"), r.getString("id"), "退款");
        }
    }

    private static Object delete(Req q) {
        JSONObject r = own(q, "id");
        final String id = r.getString("id");
        if (!q.store.find("replies", x -> id.equals(x.getString("_requirementId"))).isEmpty()) {
            throw Req.fail("已有应答的问题不能删除");
        }
        refund(q.store, r, "删除问题退回赏金");
        q.store.remove("requirements", id);
        q.message = "删除成功";
        return Json.obj("id", id);
    }

    private static Object noAnswer(Req q) {
        JSONObject r = own(q, "id");
        if (r.getIntValue("status") != OPEN) {
            throw Req.fail("问题已经结束");
        }
        refund(q.store, r, "无满意答案退回赏金");
        r.put("status", NO_ANSWER);
        final String id = r.getString("id");
        for (JSONObject reply : q.store.find("replies", x -> id.equals(x.getString("_requirementId")))) {
            MessageApi.notice(q.store, reply.getString("_userId"), MessageApi.REQUIREMENT_REPLY, "问题已结束",
                    "您应答的问题《" + r.getString("title") + "》提问者选择了无满意答案", id);
        }
        q.message = "操作成功";
        return Json.obj("id", id, "status", NO_ANSWER);
    }

    /** Accepts an answer: the answerer gets the reward. */
    private static Object accept(Req q) {
        JSONObject r = own(q, "requirementId");
        JSONObject reply = q.row("replies", "replyId");
        if (!r.getString("id").equals(reply.getString("_requirementId"))) {
            throw Req.fail("应答不属于该问题");
        }
        if (r.getIntValue("status") != OPEN) {
            throw Req.fail("问题已经结束");
        }
        String answerer = reply.getString("_userId");
        double fee = r.getDoubleValue("fee");
        if (fee > 0) {
            if (r.getIntValue("payFeeType") == 1) {
                WalletApi.move(q.store, answerer, "point", r.getDoubleValue("pointFee"), "应答被采纳:" + r.getString("title"), r.getString("id"), "收入");
            } else {
                WalletApi.move(q.store, answerer, "fund", fee, "应答被采纳:" + r.getString("title"), r.getString("id"), "收入");
            }
        }
        reply.put("applied", true);
        reply.put("applied_time", String.valueOf(Store.now()));
        r.put("status", ACCEPTED);
        r.put("applyUser", answerer);
        MessageApi.notice(q.store, answerer, MessageApi.REQUIREMENT_REPLY, "应答被采纳",
                "您对《" + r.getString("title") + "》的应答被采纳", r.getString("id"));
        q.message = "采纳成功";
        return Json.obj("id", r.getString("id"), "status", ACCEPTED);
    }

    /** CommentsBean of an answer, with the comments under it. */
    static JSONObject replyView(Store store, JSONObject reply, String askerId) {
        JSONObject o = Json.pub(reply);
        final String id = reply.getString("id");
        o.put("requirement", reply.getString("_requirementId"));
        o.put("userId", reply.getString("_userId"));
        o.put("createUser", UserApi.view(store, store.get("users", reply.getString("_userId"))));
        o.put("louzhu", reply.getString("_userId").equals(askerId));
        o.put("imageUrls", Json.images(reply.getJSONArray("_imageUrls"), null));
        JSONArray comments = new JSONArray();
        List<JSONObject> list = store.find("replyComments", x -> id.equals(x.getString("_replyId")));
        for (int i = list.size() - 1; i >= 0; i--) {
            comments.add(commentView(store, list.get(i), askerId));
        }
        o.put("comments", comments);
        return o;
    }

    private static JSONObject commentView(Store store, JSONObject c, String askerId) {
        JSONObject o = Json.pub(c);
        o.put("userId", c.getString("_userId"));
        o.put("createUser", UserApi.view(store, store.get("users", c.getString("_userId"))));
        o.put("louzhu", c.getString("_userId").equals(askerId));
        o.put("imageUrls", new JSONArray());
        return o;
    }

    /** Answers of a question; an "only" answer is shown to the asker and its author alone. */
    private static Object answers(Req q) {
        JSONObject r = q.row("requirements", "id");
        final String id = r.getString("id");
        String asker = r.getString("_userId");
        JSONObject viewer = q.userOrNull();
        String me = viewer == null ? "" : viewer.getString("id");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject reply : q.store.find("replies", x -> id.equals(x.getString("_requirementId")))) {
            if (reply.getBooleanValue("only") && !me.equals(asker) && !me.equals(reply.getString("_userId"))) {
                continue;
            }
            out.add(replyView(q.store, reply, asker));
        }
        return q.page(out);
    }

    /** An answer: text (with pictures), or a voice or image URL with contentType. */
    private static Object answer(Req q) {
        JSONObject user = q.user();
        JSONObject r = q.row("requirements", "requirementId");
        final String uid = user.getString("id"), id = r.getString("id");
        if ("USER".equals(user.getString("role"))) {
            throw Req.fail("不能应答,请升级您的角色");
        }
        if (uid.equals(r.getString("_userId"))) {
            throw Req.fail("不能应答自己的问题");
        }
        if (!visible(r)) {
            throw Req.fail("问题已经结束");
        }
        if (q.store.find("replies", x -> id.equals(x.getString("_requirementId")) && uid.equals(x.getString("_userId"))).size() >= 3) {
            throw Req.fail("同一个问题只能回答3次");
        }
        JSONObject reply = q.store.insert("replies", Json.obj("_requirementId", id, "_userId", uid,
                "description", q.need("description"), "contentType", q.has("contentType") ? q.str("contentType") : "text",
                "voiceTime", (long) q.num("voiceTime", 0), "only", q.bool("only", false), "_imageUrls", q.array("imgUrls"),
                "applied", false, "status", 0, "synthesis", 0));
        MessageApi.notice(q.store, r.getString("_userId"), MessageApi.REQUIREMENT, "新的应答",
                Json.s(user, "nickName") + "应答了您的问题《" + r.getString("title") + "》", id);
        q.message = "应答成功";
        return replyView(q.store, reply, r.getString("_userId"));
    }

    /** A comment under an answer, by the asker or the answerer. */
    private static Object comment(Req q) {
        JSONObject user = q.user();
        JSONObject reply = q.row("replies", "requirementReplyId");
        JSONObject r = q.store.get("requirements", reply.getString("_requirementId"));
        String uid = user.getString("id");
        String asker = Json.s(r, "_userId");
        if (!uid.equals(asker) && !uid.equals(reply.getString("_userId"))) {
            throw Req.fail("只有提问者和应答者可以回复");
        }
        JSONObject c = q.store.insert("replyComments", Json.obj("_replyId", reply.getString("id"), "_userId", uid,
                "description", q.need("description"), "contentType", q.has("contentType") ? q.str("contentType") : "text",
                "voiceTime", (long) q.num("voiceTime", 0), "requirement", reply.getString("_requirementId")));
        if (uid.equals(asker)) {
            MessageApi.notice(q.store, reply.getString("_userId"), MessageApi.REQUIREMENT_REPLY, "提问者回复",
                    Json.s(user, "nickName") + "回复了您的应答:" + c.getString("description"), reply.getString("_requirementId"));
        } else {
            MessageApi.notice(q.store, asker, MessageApi.REQUIREMENT, "应答者回复",
                    Json.s(user, "nickName") + "回复了您:" + c.getString("description"), reply.getString("_requirementId"));
        }
        q.message = "回复成功";
        return commentView(q.store, c, asker);
    }

    /** The talk under one answer, newest first: its comments, then the answer itself. */
    private static Object thread(Req q) {
        JSONObject reply = q.row("replies", "replyId");
        final String id = reply.getString("id");
        JSONObject r = q.store.get("requirements", reply.getString("_requirementId"));
        String asker = Json.s(r, "_userId");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : q.store.find("replyComments", x -> id.equals(x.getString("_replyId")))) {
            out.add(commentView(q.store, c, asker));
        }
        JSONObject first = replyView(q.store, reply, asker);
        first.remove("comments");
        out.add(first);
        return q.page(out);
    }

    /** The platform's default listener "所有" (no tag: every question), which each user has. */
    private static void defaultListener(Store store, final String uid) {
        if (store.first("listeners", x -> uid.equals(x.getString("_userId")) && x.getString("_tagId") == null) == null) {
            store.insert("listeners", Json.obj("_userId", uid, "title", "所有", "status", true, "orderType", 0));
        }
    }

    private static Object listenerCount(Req q) {
        final String uid = q.uid();
        defaultListener(q.store, uid);
        return Json.obj("listenerCount", q.store.find("listeners", x -> uid.equals(x.getString("_userId"))
                && x.getBooleanValue("status")).size());
    }

    /** ListenerBean as the app reads it. */
    private static JSONObject listenerView(Store store, JSONObject l) {
        JSONObject o = Json.pub(l);
        o.put("tagsInfo", MiscApi.tag(store, l.getString("_tagId")));
        return o;
    }

    private static Object listeners(Req q) {
        final String uid = q.uid();
        defaultListener(q.store, uid);
        final String status = q.str("status");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : q.store.find("listeners", x -> uid.equals(x.getString("_userId"))
                && (status.isEmpty() || Boolean.parseBoolean(status) == x.getBooleanValue("status")))) {
            out.add(listenerView(q.store, l));
        }
        return q.page(out);
    }

    /** Creates, or with id updates, a listener: which questions a user wants to hear about. */
    private static Object saveListener(Req q) {
        String uid = q.uid();
        if (MiscApi.tag(q.store, q.need("tagId")) == null) {
            throw new ApiError(400, "E100002", "参数值不正确:tagId");
        }
        double low = q.num("lowestPrice", 0), high = q.num("highestPrice", 0);
        if (high > 0 && low > high) {
            throw Req.fail("最低价不能高于最高价");
        }
        JSONObject l;
        if (q.has("id")) {
            l = q.row("listeners", "id");
            if (!uid.equals(l.getString("_userId"))) {
                throw Req.fail("只能修改自己的偏好");
            }
        } else {
            defaultListener(q.store, uid);
            l = q.store.insert("listeners", Json.obj("_userId", uid, "status", true));
        }
        l.put("title", q.has("title") ? q.str("title") : MiscApi.tag(q.store, q.str("tagId")).getString("tag"));
        l.put("_tagId", q.str("tagId"));
        l.put("tagLevel", q.str("tagLevel"));
        l.put("lowestPrice", low);
        l.put("highestPrice", high);
        l.put("beginTime", q.str("beginTime"));
        l.put("endTime", q.str("endTime"));
        l.put("orderType", q.integer("orderType", 0));
        l.put("expireTime", q.str("expireTime"));
        l.put("location", q.str("location"));
        l.put("distance", (float) q.num("distance", 0));
        l.put("replyCount", q.str("replyCount"));
        q.message = "操作偏好成功";
        return listenerView(q.store, l);
    }

    private static JSONObject ownListener(Req q) {
        JSONObject l = q.row("listeners", "id");
        if (!q.uid().equals(l.getString("_userId"))) {
            throw Req.fail("只能操作自己的偏好");
        }
        return l;
    }

    private static Object listenerStatus(Req q) {
        JSONObject l = ownListener(q);
        l.put("status", q.bool("status", false));
        return listenerView(q.store, l);
    }

    private static Object deleteListener(Req q) {
        JSONObject l = ownListener(q);
        q.store.remove("listeners", l.getString("id"));
        q.message = "删除成功";
        return Json.obj("id", l.getString("id"));
    }

    /**
     * Open questions a listener matches: its tag (a group covers its tags), its price range and
     * its distance (km, 0 = any) from the given point or the user's last place; radius (km) if
     * given.
     */
    private static Object matching(Req q) {
        JSONObject user = q.user();
        JSONObject l = ownListener(q);
        final List<String> tags = l.getString("_tagId") == null ? null : MiscApi.tagFamily(q.store, l.getString("_tagId"));
        final double low = l.getDoubleValue("lowestPrice"), high = l.getDoubleValue("highestPrice");
        final boolean at = q.has("latitude") || user.containsKey("latitude");
        final double lat = q.has("latitude") ? q.num("latitude", 0) : user.getDoubleValue("latitude");
        final double lon = q.has("longitude") ? q.num("longitude", 0) : user.getDoubleValue("longitude");
        final double radius = (q.has("radius") ? q.num("radius", 0) : l.getDoubleValue("distance")) * 1000;
        final String me = user.getString("id");
        List<JSONObject> rows = q.store.find("requirements", r -> {
            if (!visible(r) || me.equals(r.getString("_userId"))) {
                return false;
            }
            boolean tagOk = tags == null;
            for (Object t : r.getJSONArray("_tagIds")) {
                tagOk = tagOk || tags.contains(String.valueOf(t));
            }
            double fee = r.getDoubleValue("fee");
            boolean feeOk = fee >= low && (high <= 0 || fee <= high);
            boolean nearOk = radius <= 0 || !at || !r.containsKey("latitude")
                    || Json.distance(lat, lon, r.getDoubleValue("latitude"), r.getDoubleValue("longitude")) <= radius;
            return tagOk && feeOk && nearOk;
        });
        List<JSONObject> out = views(q, rows);
        if (at) {
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).containsKey("latitude")) {
                    out.get(i).put("distance", (float) Json.distance(lat, lon, rows.get(i).getDoubleValue("latitude"),
                            rows.get(i).getDoubleValue("longitude")));
                }
            }
        }
        return q.page(out);
    }
}
