// Stand-in for the backend's wallet API: balances (money, frozen, points, cash coupons) and their
// ledgers, payments from the wallet, pay bills, bank cards, withdrawals and coupons.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class WalletApi {

    private WalletApi() {
    }

    static void register(Router r) {
        r.api("GET", "wallet", q -> Json.pub(wallet(q.store, q.uid())));
        r.api("GET", "wallet/ledger/rmb", q -> ledger(q, "fund"));
        r.api("GET", "wallet/ledger/point", q -> ledger(q, "point"));
        r.api("GET", "wallet/ledger/cashCoupon", q -> ledger(q, "cash"));
        r.api("POST", "wallet/points", WalletApi::buyPoints);
        r.api("POST", "wallet/withdraw", WalletApi::withdraw);
        r.api("POST", "pay/bill", WalletApi::orderBill);
        r.api("POST", "pay/bill/role", WalletApi::roleBill);
        r.api("POST", "pay/bill/recharge", WalletApi::rechargeBill);
        r.api("POST", "pay/balance", q -> pay(q, "balance"));
        r.api("POST", "pay/point", q -> pay(q, "point"));
        r.api("POST", "pay/cashCoupon", q -> pay(q, "cash"));
        r.api("GET", "bankcard/list", WalletApi::cards);
        r.api("POST", "bankcard", WalletApi::addCard);
        r.api("GET", "coupon/center", WalletApi::couponCenter);
        r.api("POST", "coupon/claim", WalletApi::claim);
        r.api("GET", "coupon/mine", WalletApi::myCoupons);
        r.api("GET", "coupon/count", WalletApi::couponCount);
    }

    private static final String[][] ACCOUNTS = {
            {"fund", "fundBalance", "余额不足"},
            {"freezed", "freezedFundBalance", "冻结金额不足"},
            {"point", "pointFundBalance", "帮点不足"},
            {"cash", "cashCouponFundBalance", "抵用金不足"}};

    /** MoneyBean row of a user (created empty on first use). */
    static JSONObject wallet(Store store, String uid) {
        JSONObject w = store.table("wallets").get(uid);
        if (w == null) {
            w = Json.obj("userId", uid, "fundBalance", 0.0, "freezedFundBalance", 0.0,
                    "pointFundBalance", 0.0, "cashCouponFundBalance", 0.0);
            store.table("wallets").put(uid, w);
        }
        return w;
    }

    /**
     * Adds delta to one account ("fund", "freezed", "point", "cash") and writes a ledger row;
     * 400 when the account would go below zero.
     */
    static JSONObject move(Store store, String uid, String account, double delta, String description,
                           String refId, String type) {
        String[] acc = null;
        for (String[] a : ACCOUNTS) {
            if (a[0].equals(account)) {
                acc = a;
            }
        }
        JSONObject w = wallet(store, uid);
        double after = Json.money(w.getDoubleValue(acc[1]) + delta);
        if (after < 0) {
            throw Req.fail(acc[2]);
        }
        w.put(acc[1], after);
        return store.insert("transactions", Json.obj("_userId", uid, "_account", account,
                "amount", Json.money(delta), "balance", after, "description", description, "type", type,
                "refId", refId, "refType", "point".equals(account) ? 1 : "cash".equals(account) ? 2 : 0,
                "orderNum", "LS" + System.currentTimeMillis(), "ext", description));
    }

    private static Object ledger(Req q, final String account) {
        final String uid = q.uid();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : q.store.find("transactions", x -> uid.equals(x.getString("_userId"))
                && account.equals(x.getString("_account")))) {
            out.add(Json.pub(t));
        }
        return q.page(out);
    }

    static double pointPrice(Store store) {
        double p = store.seed.getDoubleValue("pointPrice");
        return p > 0 ? p : 1;
    }

    private static Object buyPoints(Req q) {
        String uid = q.uid();
        double number = q.num("number", 0);
        if (number <= 0 || number != Math.floor(number)) {
            throw Req.fail("请输入大于零的数量");
        }
        move(q.store, uid, "fund", -number * pointPrice(q.store), "购买帮点" + (int) number + "点", null, "支出");
        move(q.store, uid, "point", number, "购买帮点", null, "充值");
        q.message = "购买成功";
        return Json.pub(wallet(q.store, uid));
    }

    private static Object withdraw(Req q) {
        String uid = q.uid();
        JSONObject card = q.row("cards", "bankCardId");
        if (!uid.equals(card.getString("_userId")) || !"VALIDATION_PASSED".equals(card.getString("verifyStatus"))) {
            throw Req.fail("未选择提现银行卡");
        }
        double amount = q.num("amount", 0);
        if (amount <= 0) {
            throw Req.fail("提现金额不能小于等于0");
        }
        if (amount > wallet(q.store, uid).getDoubleValue("fundBalance")) {
            throw Req.fail("提现金额不能大于余额");
        }
        JSONObject row = q.store.insert("withdrawals", Json.obj("_userId", uid, "bankCardId", card.getString("id"),
                "amount", amount, "status", "PROCESSING"));
        move(q.store, uid, "fund", -amount, "提现到" + card.getString("bank") + "(" + tail(card) + ")", row.getString("id"), "提现");
        move(q.store, uid, "freezed", amount, "提现冻结", row.getString("id"), "提现");
        q.message = "提现申请成功";
        return Json.pub(row);
    }

    private static String tail(JSONObject card) {
        String n = card.getString("cardNumber");
        return n.length() > 4 ? n.substring(n.length() - 4) : n;
    }

    /** A pay bill for the outside payment channel; the channel answers unpaid, so it stays unpaid (only a test settles it). */
    private static JSONObject bill(Req q, String type, String orderId, double fee, String summary) {
        if (fee <= 0) {
            throw Req.fail("支付金额必须大于0");
        }
        JSONObject b = q.store.insert("bills", Json.obj("_userId", q.uid(), "bill_type", type, "order_id", orderId,
                "bill_fee", Json.money(fee), "order_summary", summary, "_paid", false, "_coupon", q.num("couponAmount", 0)));
        b.put("bill_id", "BILL" + b.getString("id"));
        return Json.pub(b);
    }

    private static Object orderBill(Req q) {
        JSONObject order = q.row("orders", "orderId");
        OrderApi.checkPayable(q, order, q.num("amount", 0) + q.num("couponAmount", 0));
        return bill(q, "ORDER", order.getString("id"), q.num("amount", 0), order.getString("title"));
    }

    private static Object roleBill(Req q) {
        JSONObject app = q.row("roleApps", "id");
        RoleApi.checkPayable(q, app, q.num("amount", 0) + q.num("couponAmount", 0));
        return bill(q, "ROLE", app.getString("id"), q.num("amount", 0), "申请" + UserApi.roleName(app.getString("applyRole")));
    }

    private static Object rechargeBill(Req q) {
        double amount = q.num("amount", 0);
        if ("1".equals(q.str("type"))) {
            return bill(q, "POINT", null, amount * pointPrice(q.store), "购买帮点" + (int) amount + "点");
        }
        return bill(q, "RECHARGE", null, amount, "余额充值" + amount + "元");
    }

    /**
     * Pays an order (type 1 question, 2 service, 3 standard) or a role application (type 0) from
     * the wallet: "balance" takes amount from the money and couponAmount from the cash coupons,
     * "point" takes amount points, "cash" takes amount from the cash coupons.
     */
    private static Object pay(Req q, String how) {
        String uid = q.uid();
        int type = q.integer("type", 2);
        double amount = q.num("amount", 0);
        double coupon = "balance".equals(how) ? q.num("couponAmount", 0) : 0;
        if (amount < 0 || coupon < 0) {
            throw Req.fail("支付金额不正确");
        }
        JSONObject target;
        String what;
        if (type == 0) {
            target = q.row("roleApps", "id");
            what = "申请" + UserApi.roleName(target.getString("applyRole"));
            if ("point".equals(how)) {
                RoleApi.checkPoints(q, target, amount);
            } else {
                RoleApi.checkPayable(q, target, amount + coupon);
            }
        } else {
            target = q.row("orders", "id");
            what = target.getString("title");
            if ("point".equals(how)) {
                OrderApi.checkPoints(q, target, amount);
            } else {
                OrderApi.checkPayable(q, target, amount + coupon);
            }
        }
        if (!uid.equals(target.getString("userId"))) {
            throw Req.fail("只能支付自己的订单");
        }
        String id = target.getString("id");
        if ("point".equals(how)) {
            move(q.store, uid, "point", -amount, "支付:" + what, id, "支出");
        } else if ("cash".equals(how)) {
            move(q.store, uid, "cash", -amount, "抵用金支付:" + what, id, "支出");
        } else {
            if (coupon > 0) {
                double have = wallet(q.store, uid).getDoubleValue("cashCouponFundBalance");
                if (have < coupon) {
                    throw Req.fail("抵用金不足");
                }
            }
            if (amount > 0) {
                move(q.store, uid, "fund", -amount, "支付:" + what, id, "支出");
            }
            if (coupon > 0) {
                move(q.store, uid, "cash", -coupon, "抵用金支付:" + what, id, "支出");
            }
        }
        if (type == 0) {
            RoleApi.paid(q.store, target, how, amount, coupon);
        } else {
            OrderApi.paid(q.store, target, how, amount, coupon);
        }
        q.message = "支付成功";
        return Json.obj("id", id);
    }

    private static Object cards(Req q) {
        final String uid = q.uid();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : q.store.find("cards", x -> uid.equals(x.getString("_userId")))) {
            out.add(Json.pub(c));
        }
        return q.page(out);
    }

    private static Object addCard(Req q) {
        final String uid = q.uid();
        final String number = q.need("cardNumber").replace(" ", "");
        q.need("realName");
        q.need("idCardNumber");
        if (!number.matches("\\d{12,19}")) {
            throw Req.fail("请输入正确的银行卡卡号");
        }
        if (q.store.first("cards", x -> uid.equals(x.getString("_userId")) && number.equals(x.getString("cardNumber"))) != null) {
            throw Req.fail("该银行卡已添加");
        }
        JSONObject card = q.store.insert("cards", Json.obj("_userId", uid, "cardNumber", number,
                "bank", q.has("bank") ? q.str("bank") : "银行卡", "type", "储蓄卡", "weights", 0,
                "verifyStatus", "VALIDATION_PASSED", "_realName", q.str("realName"),
                "_idCardNumber", q.str("idCardNumber").toUpperCase(), "_otherBankMobileNumber", q.str("otherBankMobileNumber")));
        q.message = "添加成功";
        return Json.pub(card);
    }

    static List<JSONObject> offered(Store store) {
        List<JSONObject> list = new ArrayList<>(store.table("coupons").values());
        return list;
    }

    private static Object couponCenter(Req q) {
        final String uid = q.uid();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : offered(q.store)) {
            final String cid = c.getString("id");
            JSONObject o = Json.pub(c);
            o.put("status", q.store.first("userCoupons", x -> uid.equals(x.getString("_userId"))
                    && cid.equals(x.getString("_couponId"))) == null ? 0 : 1);
            out.add(o);
        }
        return q.page(out);
    }

    /** Claims an offered coupon: its amount goes to the cash-coupon balance. */
    private static Object claim(Req q) {
        final String uid = q.uid();
        final JSONObject c = q.row("coupons", "id");
        if (q.store.first("userCoupons", x -> uid.equals(x.getString("_userId"))
                && c.getString("id").equals(x.getString("_couponId"))) != null) {
            throw Req.fail("您已经领取过了");
        }
        if (c.getIntValue("deliverCount") >= c.getIntValue("count")) {
            throw Req.fail("优惠券已领完");
        }
        if (Store.now() > c.getLongValue("endTime")) {
            throw Req.fail("优惠券已过期");
        }
        c.put("deliverCount", c.getIntValue("deliverCount") + 1);
        JSONObject mine = Json.pub(c);
        mine.remove("id");
        mine.remove("createTime");
        mine.put("_userId", uid);
        mine.put("_couponId", c.getString("id"));
        mine.put("status", 0);
        q.store.insert("userCoupons", mine);
        move(q.store, uid, "cash", Double.parseDouble(c.getString("amount")), "领取" + c.getString("title"), c.getString("id"), "优惠券");
        q.message = "领取成功";
        return Json.pub(mine);
    }

    private static Object myCoupons(Req q) {
        final String uid = q.uid();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : q.store.find("userCoupons", x -> uid.equals(x.getString("_userId")))) {
            JSONObject o = Json.pub(c);
            o.put("isUsed", c.getIntValue("status") != 0 || Store.now() > c.getLongValue("endTime"));
            out.add(o);
        }
        return q.page(out);
    }

    private static Object couponCount(Req q) {
        final String uid = q.uid();
        final long now = Store.now();
        int n = q.store.find("userCoupons", x -> uid.equals(x.getString("_userId"))
                && x.getIntValue("status") == 0 && now <= x.getLongValue("endTime")).size();
        return Json.obj("unusedCount", n);
    }
}
