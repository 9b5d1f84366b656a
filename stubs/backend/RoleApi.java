// Stand-in for the backend's role API: role applications (member, seller, senior seller), their
// payment and review steps, recommender relations and referral income, and the offline-check
// work orders staff pick up.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class RoleApi {

    static final String UNPAID = "UNPAID", PAID = "PAID", UNPICKED = "OFFLINE_CHECK_TICKET_UNPICKED",
            PICKED = "OFFLINE_CHECK_TICKET_PICKED", APPROVED = "OFFLINE_CHECK_APPROVED", REFUSED = "OFFLINE_CHECK_REFUSED",
            FINISHED = "REQUEST_FINISHED", FAILED = "REQUEST_FAILED", MODIFY = "STEP1_MODIFY_INFO", ABANDON = "ORDER_ABANDON";
    private static final List<String> ROLES = Arrays.asList("USER", "MEMBER", "SELLER", "AGENT");

    private RoleApi() {
    }

    static void register(Router r) {
        r.api("GET", "role/current", RoleApi::current);
        r.api("POST", "role/upgrade", RoleApi::upgrade);
        r.api("POST", "role/apply", RoleApi::apply);
        r.api("POST", "role/apply/v1", RoleApi::applyV1);
        r.api("PATCH", "role/apply/cancel", RoleApi::cancel);
        r.api("GET", "role/price", q -> price(q.store, q.need("role")));
        r.api("GET", "role/apply/payments", RoleApi::payments);
        r.api("GET", "role/apply/steps", RoleApi::steps);
        r.api("GET", "role/workorder/list", RoleApi::workOrders);
        r.api("GET", "role/workorder/mine", RoleApi::activeOrders);
        r.api("GET", "role/workorder/detail", q -> view(q.store, q.row("roleApps", "id")));
        r.api("PATCH", "role/workorder/status", RoleApi::workOrderStatus);
        r.api("PATCH", "role/workorder/submit", RoleApi::submit);
    }

    /** {amount, point} of a role, from the seed. */
    static JSONObject price(Store store, String role) {
        JSONObject prices = store.seed.getJSONObject("rolePrices");
        JSONObject p = prices == null ? null : prices.getJSONObject(role);
        if (p == null) {
            throw new ApiError(400, "E100002", "参数值不正确:role");
        }
        return p;
    }

    /** OrderBean as the app reads it. */
    static JSONObject view(Store store, JSONObject app) {
        JSONObject o = Json.pub(app);
        JSONObject user = store.get("users", app.getString("userId"));
        o.put("mobileNumber", Json.s(user, "mobileNumber"));
        o.put("verifyStatus", user != null && user.getIntValue("verifyStatus") == 1);
        o.put("city", app.getString("location"));
        return o;
    }

    private static void step(JSONObject app, String status, String comment) {
        app.put("status", status);
        JSONArray history = app.getJSONArray("_history");
        if (history == null) {
            history = new JSONArray();
            app.put("_history", history);
        }
        history.add(Json.obj("status", status, "comment", comment, "createTime", Store.now()));
    }

    private static Object current(Req q) {
        JSONObject user = q.user();
        final String uid = user.getString("id");
        JSONObject app = q.store.first("roleApps", x -> uid.equals(x.getString("userId")) && x.getBooleanValue("isPassive"));
        if (app == null) {
            return Json.obj("id", "", "status", "", "applyRole", "", "isPassive", true,
                    "verifyStatus", user.getIntValue("verifyStatus") == 1, "mobileNumber", user.getString("mobileNumber"));
        }
        return view(q.store, app);
    }

    /** A role to apply for; for one's own application (user given) it must be above the current one. */
    private static String checkRole(JSONObject user, String role) {
        if (!ROLES.contains(role) || "USER".equals(role)) {
            throw new ApiError(400, "E100002", "参数值不正确:applyRole");
        }
        if (user != null && ROLES.indexOf(role) <= ROLES.indexOf(user.getString("role"))) {
            throw Req.fail("您已经是" + UserApi.roleName(user.getString("role")) + "，请选择更高的角色");
        }
        return role;
    }

    private static JSONObject newApp(Req q, JSONObject user, String role, boolean passive) {
        final String uid = user.getString("id");
        JSONObject open = q.store.first("roleApps", x -> uid.equals(x.getString("userId"))
                && x.getBooleanValue("isPassive") && !FINISHED.equals(x.getString("status"))
                && !FAILED.equals(x.getString("status")) && !UNPAID.equals(x.getString("status")));
        if (passive && open != null) {
            throw Req.fail("您有正在审核中的申请");
        }
        JSONObject app = q.store.insert("roleApps", Json.obj("userId", uid, "applyRole", role, "isPassive", passive,
                "orderNum", "SQ" + OrderApi.orderNum().substring(3), "assignUser", "", "comment", "", "imageUrls", "",
                "realName", user.getString("realName"), "applyUserGender", String.valueOf(user.getIntValue("gender")),
                "applyUserPhone", user.getString("mobileNumber"), "idNumber", user.getString("idCardNumber"),
                "liveAddress", user.getString("liveAddress"), "location", user.getString("city"),
                "bankCardNumber", "", "cardBank", "", "recommentSource", "", "recommentPhone", "",
                "handleIdImageUrl", Json.s(user, "_handleIdImageUrl"), "groupImageUrl", "", "type", 0,
                "assignTime", 0L, "recvTime", 0L, "commitTime", 0L, "finishTime", 0L, "idAddress", ""));
        step(app, UNPAID, "提交申请" + UserApi.roleName(role));
        return app;
    }

    /** The recommender given by phone (null for none); 400 if there is no such user. */
    private static JSONObject recommender(Req q, JSONObject user, String phone) {
        if (phone.isEmpty() || user.containsKey("_recommenderId")) {
            return null;
        }
        JSONObject parent = UserApi.byPhone(q.store, phone);
        if (parent == null) {
            throw Req.fail("推荐人不存在");
        }
        if (parent.getString("id").equals(user.getString("id"))) {
            throw Req.fail("不能推荐自己");
        }
        return parent;
    }

    /** Links the applicant to the recommender (once). */
    private static void link(JSONObject user, JSONObject parent) {
        if (parent != null) {
            user.put("_recommenderId", parent.getString("id"));
            user.put("_recommendTime", Store.now());
        }
    }

    /** A member asks to move up: the new application reuses the data on file. data = its id. */
    private static Object upgrade(Req q) {
        JSONObject user = q.user();
        JSONObject app = newApp(q, user, checkRole(user, q.need("role")), true);
        app.put("isServiceApp", q.bool("isServiceApp", true));
        q.message = "申请已提交";
        return app.getString("id");
    }

    /** Creates, or with id amends, a full application (old wizard). data = its id. */
    private static Object apply(Req q) {
        JSONObject user = q.user();
        String[] need = {"applyUser", "idNumber", "liveAddress", "bankCardNumber", "cardBank", "applyUserPhone", "location"};
        for (String n : need) {
            q.need(n);
        }
        JSONObject parent = recommender(q, user, q.str("recommentPhone"));
        JSONObject app;
        if (q.has("id")) {
            app = q.row("roleApps", "id");
            if (!user.getString("id").equals(app.getString("userId"))) {
                throw Req.fail("只能修改自己的申请");
            }
            String s = app.getString("status");
            if (!UNPAID.equals(s) && !MODIFY.equals(s) && !REFUSED.equals(s)) {
                throw Req.fail("申请审核中，不能修改");
            }
        } else {
            app = newApp(q, user, checkRole(user, q.need("applyRole")), q.bool("isPassive", true));
        }
        app.put("realName", q.str("applyUser"));
        app.put("applyUserGender", q.str("applyUserGender"));
        app.put("applyUserPhone", q.str("applyUserPhone"));
        app.put("idNumber", q.str("idNumber").toUpperCase());
        app.put("liveAddress", q.str("liveAddress"));
        app.put("bankCardNumber", q.str("bankCardNumber"));
        app.put("cardBank", q.str("cardBank"));
        app.put("location", q.str("location"));
        app.put("recommentSource", q.str("recommentSource"));
        app.put("recommentPhone", q.str("recommentPhone"));
        app.put("isServiceApp", q.bool("isServiceApp", true));
        link(user, parent);
        if (q.has("handleIdImageUrl")) {
            app.put("handleIdImageUrl", q.str("handleIdImageUrl"));
        }
        if (q.has("groupImageUrl")) {
            app.put("groupImageUrl", q.str("groupImageUrl"));
        }
        if (app.getBooleanValue("isPassive")) {
            user.put("realName", app.getString("realName"));
            user.put("idCardNumber", app.getString("idNumber"));
            user.put("liveAddress", app.getString("liveAddress"));
            user.put("gender", "1".equals(app.getString("applyUserGender")) ? 1 : 2);
            if (!app.getString("handleIdImageUrl").isEmpty() && user.getIntValue("verifyStatus") != 1) {
                user.put("_handleIdImageUrl", app.getString("handleIdImageUrl"));
                user.put("verifyStatus", 0);
            }
        }
        if (!UNPAID.equals(app.getString("status"))) {
            step(app, UNPICKED, "资料已修改，等待重新审核");
        }
        q.message = "提交成功";
        return app.getString("id");
    }

    /**
     * The short form (new flow): role, recommender and hand-held ID photo. An application made for
     * someone else (isPassive=false, active acquiring) also carries that person's details and the
     * group photo with them. data = its id.
     */
    private static Object applyV1(Req q) {
        JSONObject user = q.user();
        boolean passive = q.bool("isPassive", true);
        String role = checkRole(passive ? user : null, q.need("applyRole"));
        JSONObject parent = passive ? recommender(q, user, q.str("recommentPhone")) : null;
        if (!passive) {
            for (String n : new String[]{"applyUser", "idNumber", "applyUserPhone", "handleIdImageUrl", "groupImageUrl"}) {
                q.need(n);
            }
        }
        JSONObject app = newApp(q, user, role, passive);
        link(user, parent);
        app.put("recommentPhone", q.str("recommentPhone"));
        if (!passive) {
            app.put("applyUserGender", "");
        }
        if (q.has("applyUser")) {
            app.put("realName", q.str("applyUser"));
        }
        for (String n : new String[]{"idNumber", "liveAddress", "location", "bankCardNumber", "cardBank", "applyUserPhone",
                "recommentSource", "email", "otherBankMobileNumber", "groupImageUrl"}) {
            if (q.has(n)) {
                app.put(n, "idNumber".equals(n) ? q.str(n).toUpperCase() : q.str(n));
            }
        }
        if (q.has("handleIdImageUrl")) {
            app.put("handleIdImageUrl", q.str("handleIdImageUrl"));
            if (passive && user.getIntValue("verifyStatus") != 1) {
                user.put("_handleIdImageUrl", q.str("handleIdImageUrl"));
                user.put("verifyStatus", 0);
            }
        }
        q.message = "提交成功";
        return app.getString("id");
    }

    private static Object cancel(Req q) {
        JSONObject app = q.row("roleApps", "id");
        if (!q.uid().equals(app.getString("userId"))) {
            throw Req.fail("只能取消自己的申请");
        }
        if (!UNPAID.equals(app.getString("status")) && !MODIFY.equals(app.getString("status"))) {
            throw Req.fail("已支付的申请不能取消");
        }
        step(app, FAILED, "申请已取消");
        q.message = "取消申请成功";
        return app.getString("id");
    }

    /** Unpaid applications are paid; a failed one is taken up again by paying for it anew. */
    static void checkPayable(Req q, JSONObject app, double total) {
        if (!q.uid().equals(app.getString("userId"))) {
            throw Req.fail("只能支付自己的申请");
        }
        if (!UNPAID.equals(app.getString("status")) && !FAILED.equals(app.getString("status"))) {
            throw new ApiError(400, "E100202", "订单当前不能做付款操作");
        }
        if (Math.abs(total - price(q.store, app.getString("applyRole")).getDoubleValue("amount")) > 0.005) {
            throw Req.fail("支付金额不正确");
        }
    }

    static void checkPoints(Req q, JSONObject app, double points) {
        checkPayable(q, app, price(q.store, app.getString("applyRole")).getDoubleValue("amount"));
        if (Math.abs(points - price(q.store, app.getString("applyRole")).getDoubleValue("point")) > 0.005) {
            throw Req.fail("支付帮点不正确");
        }
    }

    /**
     * Called after the wallet has taken the fee: the recommender earns a share of the money paid;
     * a member application is done, a seller one goes to an offline check by staff.
     */
    static void paid(Store store, JSONObject app, String how, double amount, double coupon) {
        step(app, PAID, "已支付");
        JSONObject user = store.get("users", app.getString("userId"));
        JSONObject parent = store.get("users", Json.s(user, "_recommenderId"));
        double share = Json.money(amount * store.seed.getDoubleValue("recommendRate"));
        if (parent != null && share > 0 && ("balance".equals(how) || "bill".equals(how))) {
            WalletApi.move(store, parent.getString("id"), "fund", share, "推荐收入", app.getString("id"), "收入");
            store.insert("incomes", Json.obj("userId", parent.getString("id"), "userRole", parent.getString("role"),
                    "fee", share, "payFeeType", 3, "targetUserId", user.getString("id"), "targetUserRole", app.getString("applyRole"),
                    "description", Json.s(user, "nickName") + "申请" + UserApi.roleName(app.getString("applyRole")),
                    "orderNum", app.getString("orderNum")));
        }
        if ("MEMBER".equals(app.getString("applyRole"))) {
            finish(store, app);
        } else {
            step(app, UNPICKED, "等待派单");
        }
    }

    /** The platform's review: sends an application back for changes (MODIFY) or turns it down (FAILED). */
    public static void review(JSONObject app, String status, String comment) {
        step(app, status, comment);
    }

    /** The platform's final approval: the applicant gets the role. */
    public static void finish(Store store, JSONObject app) {
        step(app, FINISHED, "审核通过");
        app.put("finishTime", Store.now());
        JSONObject user = store.get("users", app.getString("userId"));
        if (app.getBooleanValue("isPassive") && user != null) {
            user.put("role", app.getString("applyRole"));
            if (!app.getString("handleIdImageUrl").isEmpty() || !Json.s(user, "idCardNumber").isEmpty()) {
                user.put("verifyStatus", 1);
            }
        }
    }

    private static Object payments(Req q) {
        JSONObject app = q.row("roleApps", "id");
        final String id = app.getString("id"), uid = app.getString("userId");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : q.store.find("transactions", x -> id.equals(x.getString("refId")) && uid.equals(x.getString("_userId")))) {
            out.add(Json.pub(t));
        }
        return q.page(out);
    }

    private static Object steps(Req q) {
        JSONObject app = q.row("roleApps", "id");
        List<JSONObject> out = new ArrayList<>();
        JSONArray history = app.getJSONArray("_history");
        for (int i = history.size() - 1; i >= 0; i--) {
            JSONObject h = history.getJSONObject(i).clone();
            h.put("id", app.getString("id") + "-" + i);
            h.put("applyRole", app.getString("applyRole"));
            out.add(h);
        }
        return q.page(out);
    }

    private static JSONObject staff(Req q) {
        JSONObject user = q.user();
        if ("USER".equals(user.getString("role"))) {
            throw Req.fail("抱歉,您没有使用该功能的权限");
        }
        return user;
    }

    /** Offline checks: unpicked ones for any staff, the others assigned to me. */
    private static Object workOrders(Req q) {
        final String me = staff(q).getString("id");
        final String status = q.need("status");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject app : q.store.find("roleApps", x -> status.equals(x.getString("status"))
                && (UNPICKED.equals(status) ? !me.equals(x.getString("userId")) : me.equals(x.getString("assignUser"))))) {
            out.add(view(q.store, app));
        }
        return q.page(out);
    }

    /** Applications I made for others (active acquiring), optionally by status. */
    private static Object activeOrders(Req q) {
        final String me = q.uid();
        final String status = q.str("status");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject app : q.store.find("roleApps", x -> me.equals(x.getString("userId")) && !x.getBooleanValue("isPassive")
                && (status.isEmpty() || status.equals(x.getString("status"))))) {
            out.add(view(q.store, app));
        }
        return q.page(out);
    }

    /** Staff picks up a ticket, abandons it, or reports it as a problem (comment, imageUrls). */
    private static Object workOrderStatus(Req q) {
        String me = staff(q).getString("id");
        JSONObject app = q.row("roleApps", "id");
        String to = q.need("status");
        String from = app.getString("status");
        if (PICKED.equals(to)) {
            if (!UNPICKED.equals(from) || me.equals(app.getString("userId"))) {
                throw new ApiError(400, "E100201", "变更订单状态失败");
            }
            app.put("assignUser", me);
            app.put("assignTime", Store.now());
            app.put("recvTime", Store.now());
            step(app, PICKED, "已接单，等待线下审核");
        } else if (ABANDON.equals(to)) {
            if (!me.equals(app.getString("assignUser")) && !UNPICKED.equals(from)) {
                throw new ApiError(400, "E100201", "变更订单状态失败");
            }
            app.put("assignUser", "");
            step(app, UNPICKED, "重新派单");
        } else if (REFUSED.equals(to)) {
            if (!me.equals(app.getString("assignUser"))) {
                throw new ApiError(400, "E100201", "变更订单状态失败");
            }
            app.put("comment", q.str("comment"));
            app.put("imageUrls", q.str("imageUrls"));
            step(app, REFUSED, q.has("comment") ? q.str("comment") : "资料有误");
        } else {
            throw new ApiError(400, "E100002", "参数值不正确:status");
        }
        q.message = "操作成功";
        return app.getString("id");
    }

    /** Staff hands in the group photo of the offline check; the platform then approves. */
    private static Object submit(Req q) {
        String me = staff(q).getString("id");
        JSONObject app = q.row("roleApps", "id");
        if (!me.equals(app.getString("assignUser")) || !PICKED.equals(app.getString("status"))) {
            throw new ApiError(400, "E100201", "变更订单状态失败");
        }
        app.put("groupImageUrl", q.need("groupImageUrl"));
        app.put("commitTime", Store.now());
        step(app, APPROVED, "线下审核已提交");
        q.message = "提交成功";
        return app.getString("id");
    }
}
