// Stand-in for the backend's message API: notices the server writes when something happens to a
// user's orders, services and questions, private messages between users, and unread counters.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MessageApi {

    /** Notice categories (UserMessageBean.messageType) and their counter names in message/count. */
    static final String COMMODITY = "COMMODITY";
    static final String COMMODITY_BUY = "COMMODITY_BUY";
    static final String REQUIREMENT = "REQUIREMENT";
    static final String REQUIREMENT_REPLY = "REQUIREMENT_REPLY";
    private static final String[][] CATEGORIES = {
            {COMMODITY, "commodity", "店铺消息"},
            {COMMODITY_BUY, "commodityBuy", "订单消息"},
            {REQUIREMENT_REPLY, "requirementReply", "应答消息"},
            {REQUIREMENT, "requirement", "问题消息"}};

    private MessageApi() {
    }

    static void register(Router r) {
        r.api("GET", "message/notices", MessageApi::notices);
        r.api("GET", "message/users", q -> q.page(conversations(q, false)));
        r.api("GET", "message/total", q -> q.page(conversations(q, true)));
        r.api("GET", "message/chat", MessageApi::chat);
        r.api("POST", "message/chat", MessageApi::send);
        r.api("GET", "message/count", MessageApi::count);
        r.api("GET", "message/menuCount", MessageApi::menuCount);
    }

    /**
     * Writes a notice to a user. category is one of the constants above, or a counter name
     * (commodity, commodityBuy, requirementReply, requirement); refId is the order, service or
     * question it is about.
     */
    static void notice(Store store, String uid, String category, String title, String content, String refId) {
        if (uid == null) {
            return;
        }
        for (String[] c : CATEGORIES) {
            if (c[1].equals(category)) {
                category = c[0];
            }
        }
        store.insert("notices", Json.obj("_userId", uid, "type", category, "title", title, "content", content,
                "refId", refId, "_read", false));
    }

    /** Marks a user's notices of one category read. */
    static void read(Store store, final String uid, final String category) {
        for (JSONObject n : store.find("notices", x -> uid.equals(x.getString("_userId")) && category.equals(x.getString("type")))) {
            n.put("_read", true);
        }
    }

    private static Object notices(Req q) {
        final String uid = q.uid();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject n : q.store.find("notices", x -> uid.equals(x.getString("_userId")))) {
            out.add(Json.pub(n));
        }
        return q.page(out);
    }

    private static String categoryName(String category) {
        for (String[] c : CATEGORIES) {
            if (c[0].equals(category)) {
                return c[2];
            }
        }
        return "系统消息";
    }

    /** Conversation rows: one per chat partner (mtype 1) and, with notices, one per notice category (mtype 0). */
    private static List<JSONObject> conversations(Req q, boolean withNotices) {
        JSONObject me = q.user();
        final String uid = me.getString("id");
        Map<String, JSONObject> rows = new LinkedHashMap<>();
        for (JSONObject m : q.store.find("chats", x -> uid.equals(x.getString("_from")) || uid.equals(x.getString("_to")))) {
            String partner = uid.equals(m.getString("_from")) ? m.getString("_to") : m.getString("_from");
            JSONObject row = rows.get(partner);
            if (row == null) {
                JSONObject p = q.store.get("users", partner);
                row = Json.obj("id", partner, "userId", partner, "refId", partner, "nickName", Json.s(p, "nickName"),
                        "avatar", Json.s(p, "avatar"), "content", m.getString("content"), "createTime", m.getLongValue("createTime"),
                        "msgCount", 0, "mtype", 1, "type", 1, "messageType", "MESSAGE",
                        "isCollect", FollowApi.isFollowing(q.store, uid, "3", partner));
                rows.put(partner, row);
            }
            if (uid.equals(m.getString("_to")) && !m.getBooleanValue("_read")) {
                row.put("msgCount", row.getIntValue("msgCount") + 1);
            }
        }
        List<JSONObject> out = new ArrayList<>(rows.values());
        if (withNotices) {
            for (String[] c : CATEGORIES) {
                final String category = c[0];
                List<JSONObject> list = q.store.find("notices", x -> uid.equals(x.getString("_userId")) && category.equals(x.getString("type")));
                if (list.isEmpty()) {
                    continue;
                }
                int unread = 0;
                for (JSONObject n : list) {
                    if (!n.getBooleanValue("_read")) {
                        unread++;
                    }
                }
                out.add(Json.obj("id", category, "userId", category, "refId", list.get(0).getString("refId"),
                        "nickName", c[2], "avatar", "", "content", list.get(0).getString("content"),
                        "createTime", list.get(0).getLongValue("createTime"), "msgCount", unread, "mtype", 0, "type", 0,
                        "messageType", category, "isCollect", false));
            }
        }
        Collections.sort(out, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue("createTime"), a.getLongValue("createTime"));
            }
        });
        return out;
    }

    /**
     * Messages with userId, newest first (the screens reverse them), read on delivery. With
     * mtype 0, userId names a notice category and its notices are listed.
     */
    private static Object chat(Req q) {
        JSONObject me = q.user();
        final String uid = me.getString("id");
        final String other = q.need("userId");
        List<JSONObject> out = new ArrayList<>();
        if ("0".equals(q.str("mtype"))) {
            for (JSONObject n : q.store.find("notices", x -> uid.equals(x.getString("_userId")) && other.equals(x.getString("type")))) {
                n.put("_read", true);
                out.add(Json.obj("id", n.getString("id"), "userId", other, "refId", n.getString("refId"),
                        "nickName", categoryName(other), "avatar", "", "content", n.getString("content"),
                        "createTime", n.getLongValue("createTime"), "type", 0, "mtype", 0, "messageType", other));
            }
            return q.page(out);
        }
        JSONObject partner = q.store.get("users", other);
        for (JSONObject m : q.store.find("chats", x -> (uid.equals(x.getString("_from")) && other.equals(x.getString("_to")))
                || (other.equals(x.getString("_from")) && uid.equals(x.getString("_to"))))) {
            boolean mine = uid.equals(m.getString("_from"));
            if (!mine) {
                m.put("_read", true);
            }
            JSONObject who = mine ? me : partner;
            out.add(Json.obj("id", m.getString("id"), "userId", m.getString("_from"), "refId", other,
                    "nickName", Json.s(who, "nickName"), "avatar", Json.s(who, "avatar"), "content", m.getString("content"),
                    "createTime", m.getLongValue("createTime"), "type", mine ? 1 : 0, "mtype", 1, "messageType", "MESSAGE"));
        }
        return q.page(out);
    }

    private static Object send(Req q) {
        JSONObject me = q.user();
        JSONObject to = q.row("users", "userId");
        String content = q.need("content");
        if (to.getString("id").equals(me.getString("id"))) {
            throw Req.fail("不能给自己发消息");
        }
        JSONObject m = q.store.insert("chats", Json.obj("_from", me.getString("id"), "_to", to.getString("id"),
                "content", content, "_read", false));
        q.message = "发送成功";
        return Json.obj("id", m.getString("id"), "content", content, "createTime", m.getLongValue("createTime"));
    }

    /** CountBean of the main menu: my orders as buyer and as seller in progress, my open questions, unread messages. */
    private static Object menuCount(Req q) {
        final String uid = q.uid();
        int buyer = q.store.find("orders", o -> "0".equals(o.getString("refType")) && uid.equals(o.getString("userId"))
                && (OrderApi.OPEN.contains(o.getString("status")) || "unconfirmed".equals(o.getString("status")))).size();
        int seller = q.store.find("orders", o -> "0".equals(o.getString("refType")) && uid.equals(o.getString("sellerId"))
                && OrderApi.OPEN.contains(o.getString("status"))).size();
        int questions = q.store.find("requirements", r -> uid.equals(r.getString("_userId")) && RequirementApi.visible(r)).size();
        int unread = q.store.find("notices", n -> uid.equals(n.getString("_userId")) && !n.getBooleanValue("_read")).size()
                + q.store.find("chats", m -> uid.equals(m.getString("_to")) && !m.getBooleanValue("_read")).size();
        return Json.obj("buyerCount", buyer, "sellerCount", seller, "requirementCount", questions, "messageCount", unread);
    }

    private static Object count(Req q) {
        final String uid = q.uid();
        JSONObject o = new JSONObject(true);
        for (String[] c : CATEGORIES) {
            final String category = c[0];
            o.put(c[1], q.store.find("notices", x -> uid.equals(x.getString("_userId")) && category.equals(x.getString("type"))
                    && !x.getBooleanValue("_read")).size());
        }
        return o;
    }
}
