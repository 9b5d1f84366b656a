// Stand-in for the backend's order API: purchase orders of services (refType 0) and standards
// (1), and the pay orders of questions (2), with their status moves (pay, start, complete,
// remind, cancel, refund, confirm refund, evaluate).
package backend;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

final class OrderApi {

    /** Statuses of a paid order. */
    static final List<String> PAID = Arrays.asList("pending", "in_service", "unconfirmed", "completed", "in_refund", "refunded");
    /** Statuses the seller still has to work on. */
    static final List<String> OPEN = Arrays.asList("pending", "in_service", "in_refund");

    private static int sequence;

    private OrderApi() {
    }

    static void register(Router r) {
        r.api("POST", "order", OrderApi::createBuyOrder);
        r.api("GET", "order/list", OrderApi::list);
        r.api("GET", "order/detail", OrderApi::detail);
        r.api("PATCH", "order/cancel", OrderApi::cancel);
        r.api("PATCH", "order/start", q -> sellerMove(q, "pending", "in_service", "卖家已开始服务"));
        r.api("PATCH", "order/sellerComplete", q -> sellerMove(q, "in_service", "unconfirmed", "卖家已完成服务，请确认"));
        r.api("PATCH", "order/complete", OrderApi::complete);
        r.api("PATCH", "order/refund", OrderApi::refund);
        r.api("PATCH", "order/refund/confirm", OrderApi::confirmRefund);
        r.api("POST", "order/remind", OrderApi::remind);
        r.api("POST", "order/evaluate", OrderApi::evaluate);
    }

    /** "HFW" and 17 digits, as the message screens recognise order numbers. */
    static synchronized String orderNum() {
        sequence = (sequence + 1) % 1000;
        return "HFW" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%03d", sequence);
    }

    static JSONObject create(Store store, JSONObject buyer, String refType, String refId, String title, int buyCount,
                             double fee, double payForFee, boolean payFor, String description) {
        return store.insert("orders", Json.obj("orderNum", orderNum(), "refType", refType, "refId", refId,
                "status", fee > 0 ? "pending_pay" : "pending", "title", title, "description", description,
                "userId", buyer.getString("id"), "sellerId", "", "buyCount", buyCount, "fee", Json.money(fee),
                "pointFee", Json.money(fee / WalletApi.pointPrice(store)), "payFeeType", 0, "isPointType", false,
                "boolPayFor", payFor, "payForFee", Json.money(payForFee), "couponFee", 0.0, "commentStatus", 0,
                "payTime", 0L, "refundFee", 0.0, "applyRefundFee", 0.0, "boolRefund", 0,
                "refundBeginTime", 0L, "refundEndTime", 0L));
    }

    /**
     * ServiceOrderBean as the app reads it: commodity is the bought service (or a service-shaped
     * view of the standard or question), createUser the other party for type "2" (buyer's view)
     * and the buyer otherwise.
     */
    static JSONObject view(Store store, JSONObject order, JSONObject viewer, String type) {
        JSONObject o = Json.pub(order);
        String refType = order.getString("refType");
        String refId = order.getString("refId");
        JSONObject commodity = null;
        if ("0".equals(refType)) {
            JSONObject s = store.get("services", refId);
            commodity = s == null ? null : ServiceApi.view(store, s, viewer);
        } else if ("1".equals(refType)) {
            JSONObject std = store.get("standards", refId);
            if (std != null) {
                commodity = Json.obj("id", std.getString("id"), "title", std.getString("title"), "fee", std.getDoubleValue("fee"),
                        "pointFee", Json.money(std.getDoubleValue("fee") / WalletApi.pointPrice(store)), "cover", "",
                        "description", std.getString("description"), "userId", std.getString("userId"));
            }
        } else {
            JSONObject r = store.get("requirements", refId);
            if (r != null) {
                commodity = Json.obj("id", r.getString("id"), "title", r.getString("title"), "fee", r.getDoubleValue("fee"),
                        "pointFee", r.getDoubleValue("pointFee"), "cover", "", "description", r.getString("description"));
            }
        }
        o.put("commodity", commodity);
        String seller = order.getString("sellerId");
        JSONObject shop = seller.isEmpty() ? null : ShopApi.ofUser(store, seller);
        o.put("shop", shop == null ? null : ShopApi.view(store, shop, null));
        String other = "2".equals(type) && !seller.isEmpty() ? seller : order.getString("userId");
        o.put("createUser", UserApi.view(store, store.get("users", other)));
        if (viewer != null) {
            final String me = viewer.getString("id"), id = order.getString("id");
            JSONObject n = store.first("notices", x -> me.equals(x.getString("_userId")) && id.equals(x.getString("refId")));
            if (n != null) {
                o.put("msgId", n.getString("id"));
                o.put("msgStatus", n.getBooleanValue("_read"));
            }
        }
        return o;
    }

    /** Buys a service (refType 0) or a standard (refType 1); the price is the server's. */
    private static Object createBuyOrder(Req q) {
        JSONObject user = q.user();
        String uid = user.getString("id");
        String refType = q.need("refType");
        int count = Math.max(1, q.integer("buyCount", 1));
        JSONObject order;
        if ("0".equals(refType)) {
            JSONObject s = q.row("services", "refId");
            if (!ServiceApi.onSale(s)) {
                throw Req.fail("该服务已下架");
            }
            if (uid.equals(s.getString("userId"))) {
                throw Req.fail("不能购买自己的服务");
            }
            if (count > 99) {
                throw Req.fail("购买数量不能超过99");
            }
            boolean payFor = q.bool("boolPayFor", false) && s.getBooleanValue("boolPayFor");
            double payForFee = payFor ? s.getDoubleValue("userPayForFee") * count : 0;
            double fee = s.getDoubleValue("fee") * count + payForFee;
            order = create(q.store, user, "0", s.getString("id"), s.getString("title"), count, fee, payForFee, payFor, q.str("description"));
            order.put("sellerId", s.getString("userId"));
            order.put("isPointType", s.getBooleanValue("isPointType"));
        } else if ("1".equals(refType)) {
            JSONObject std = q.row("standards", "refId");
            if (uid.equals(std.getString("userId"))) {
                throw Req.fail("不能购买自己的标准");
            }
            if (StandardApi.bought(q.store, uid, std.getString("id")) != null) {
                throw Req.fail("您已购买过该标准");
            }
            order = create(q.store, user, "1", std.getString("id"), std.getString("title"), 1, std.getDoubleValue("fee"), 0, false,
                    q.str("description"));
            order.put("sellerId", std.getString("userId"));
            if (order.getDoubleValue("fee") <= 0) {
                order.put("status", "completed");
            }
        } else {
            throw new ApiError(400, "E100002", "参数值不正确:refType");
        }
        if ("pending".equals(order.getString("status"))) {
            notifyNew(q.store, order);
        }
        q.message = "下单成功";
        return view(q.store, order, user, "2");
    }

    private static void notifyNew(Store store, JSONObject order) {
        MessageApi.notice(store, order.getString("sellerId"), MessageApi.COMMODITY, "新订单",
                "您有新的订单" + order.getString("orderNum") + "，请及时处理", order.getString("id"));
    }

    /** 400 unless the order is the user's, unpaid, and total is its price. */
    static void checkPayable(Req q, JSONObject order, double total) {
        if (!q.uid().equals(order.getString("userId"))) {
            throw Req.fail("只能支付自己的订单");
        }
        if (!"pending_pay".equals(order.getString("status"))) {
            throw new ApiError(400, "E100202", "订单当前不能做付款操作");
        }
        if (Math.abs(total - order.getDoubleValue("fee")) > 0.005) {
            throw Req.fail("支付金额不正确");
        }
    }

    static void checkPoints(Req q, JSONObject order, double points) {
        checkPayable(q, order, order.getDoubleValue("fee"));
        if ("0".equals(order.getString("refType")) && !order.getBooleanValue("isPointType")) {
            throw Req.fail("该服务不支持帮点支付");
        }
        if ("1".equals(order.getString("refType"))) {
            throw Req.fail("服务标准不支持帮点支付");
        }
        if (Math.abs(points - order.getDoubleValue("pointFee")) > 0.005) {
            throw Req.fail("支付帮点不正确");
        }
    }

    /** Called after the wallet has taken the payment. */
    static void paid(Store store, JSONObject order, String how, double amount, double coupon) {
        order.put("payTime", Store.now());
        order.put("payFeeType", "point".equals(how) ? 1 : "cash".equals(how) ? 4 : "bill".equals(how) ? 2 : 3);
        order.put("couponFee", "cash".equals(how) ? amount : coupon);
        order.put("_paidFund", "balance".equals(how) || "bill".equals(how) ? amount : 0);
        order.put("_paidCash", "cash".equals(how) ? amount : coupon);
        order.put("_paidPoint", "point".equals(how) ? amount : 0);
        String refType = order.getString("refType");
        if ("0".equals(refType)) {
            order.put("status", "pending");
            notifyNew(store, order);
            MessageApi.notice(store, order.getString("userId"), MessageApi.COMMODITY_BUY, "支付成功",
                    "订单" + order.getString("orderNum") + "支付成功，等待卖家处理", order.getString("id"));
        } else if ("1".equals(refType)) {
            order.put("status", "completed");
            payout(store, order, "出售标准");
        } else {
            order.put("status", "completed");
            JSONObject r = store.get("requirements", order.getString("refId"));
            if (r != null) {
                RequirementApi.paid(store, r, how);
            }
        }
    }

    /** The seller gets the order's price, in points when the buyer paid in points. */
    private static void payout(Store store, JSONObject order, String why) {
        String seller = order.getString("sellerId");
        double keep = order.getDoubleValue("fee") - order.getDoubleValue("refundFee");
        if (seller.isEmpty() || keep <= 0) {
            return;
        }
        if (order.getIntValue("payFeeType") == 1) {
            WalletApi.move(store, seller, "point", Json.money(keep / WalletApi.pointPrice(store)), why + ":" + order.getString("title"), order.getString("id"), "收入");
        } else {
            WalletApi.move(store, seller, "fund", Json.money(keep), why + ":" + order.getString("title"), order.getString("id"), "收入");
        }
    }

    /** Buyer's or seller's service orders; status "" all, "refund" the refund ones. */
    private static Object list(Req q) {
        final JSONObject me = q.user();
        final String uid = me.getString("id");
        final boolean seller = "seller".equals(q.str("type"));
        final String status = q.str("status");
        List<JSONObject> rows = q.store.find("orders", o -> "0".equals(o.getString("refType"))
                && uid.equals(seller ? o.getString("sellerId") : o.getString("userId"))
                && (status.isEmpty() ? !seller || !"pending_pay".equals(o.getString("status"))
                : "refund".equals(status) ? o.getString("status").contains("refund") : status.equals(o.getString("status"))));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : rows) {
            out.add(view(q.store, o, me, seller ? "1" : "2"));
        }
        MessageApi.read(q.store, uid, seller ? MessageApi.COMMODITY : MessageApi.COMMODITY_BUY);
        return q.page(out);
    }

    private static JSONObject mine(Req q, boolean asSeller) {
        JSONObject o = q.row("orders", "id");
        String uid = q.uid();
        if (!uid.equals(asSeller ? o.getString("sellerId") : o.getString("userId"))) {
            throw Req.fail(asSeller ? "只有卖家可以操作该订单" : "只有买家可以操作该订单");
        }
        return o;
    }

    private static Object detail(Req q) {
        JSONObject me = q.user();
        JSONObject o = q.row("orders", "id");
        String uid = me.getString("id");
        if (!uid.equals(o.getString("userId")) && !uid.equals(o.getString("sellerId"))) {
            throw Req.fail("无权查看该订单");
        }
        String type = q.has("type") ? q.str("type") : uid.equals(o.getString("sellerId")) ? "1" : "2";
        JSONObject view = view(q.store, o, me, type);
        final String id = o.getString("id");
        for (JSONObject n : q.store.find("notices", x -> uid.equals(x.getString("_userId")) && id.equals(x.getString("refId")))) {
            n.put("_read", true);
        }
        return view;
    }

    private static JSONObject moved(Req q, JSONObject o, String message) {
        q.message = message;
        return Json.obj("id", o.getString("id"), "status", o.getString("status"));
    }

    private static Object cancel(Req q) {
        JSONObject o = mine(q, false);
        if (!"pending_pay".equals(o.getString("status"))) {
            throw new ApiError(400, "E100201", "变更订单状态失败");
        }
        o.put("status", "canceled");
        return moved(q, o, "订单已取消");
    }

    private static Object sellerMove(Req q, String from, String to, String note) {
        JSONObject o = mine(q, true);
        if (!from.equals(o.getString("status"))) {
            throw new ApiError(400, "E100201", "变更订单状态失败");
        }
        o.put("status", to);
        MessageApi.notice(q.store, o.getString("userId"), MessageApi.COMMODITY_BUY, "订单状态变更",
                "订单" + o.getString("orderNum") + note, o.getString("id"));
        return moved(q, o, "操作成功");
    }

    /** The buyer confirms the service is done; the seller is paid. */
    private static Object complete(Req q) {
        JSONObject o = mine(q, false);
        String s = o.getString("status");
        if (!"unconfirmed".equals(s) && !"in_service".equals(s)) {
            throw new ApiError(400, "E100203", "订单确认失败");
        }
        o.put("status", "completed");
        payout(q.store, o, "服务订单完成");
        MessageApi.notice(q.store, o.getString("sellerId"), MessageApi.COMMODITY, "订单完成",
                "订单" + o.getString("orderNum") + "买家已确认完成，货款已到账", o.getString("id"));
        return moved(q, o, "确认完成");
    }

    /** Gives back part of what the buyer paid: money first, then cash coupons, or points. */
    private static void giveBack(Store store, JSONObject o, double fee) {
        String buyer = o.getString("userId");
        String why = "订单退款:" + o.getString("title");
        if (o.getIntValue("payFeeType") == 1) {
            WalletApi.move(store, buyer, "point", Json.money(fee / WalletApi.pointPrice(store)), why, o.getString("id"), "退款");
            return;
        }
        double fund = Math.min(fee, o.getDoubleValue("_paidFund"));
        if (fund > 0) {
            WalletApi.move(store, buyer, "fund", fund, why, o.getString("id"), "退款");
        }
        if (fee - fund > 0.004) {
            WalletApi.move(store, buyer, "cash", Json.money(fee - fund), why, o.getString("id"), "退款");
        }
    }

    /** Before service the refund is immediate; once served the seller has to confirm it. */
    private static Object refund(Req q) {
        JSONObject o = mine(q, false);
        String s = o.getString("status");
        if ("pending".equals(s)) {
            giveBack(q.store, o, o.getDoubleValue("fee"));
            o.put("refundFee", o.getDoubleValue("fee"));
            o.put("applyRefundFee", o.getDoubleValue("fee"));
            o.put("refundBeginTime", Store.now());
            o.put("refundEndTime", Store.now());
            o.put("status", "refunded");
        } else if ("in_service".equals(s) || "unconfirmed".equals(s)) {
            o.put("applyRefundFee", o.getDoubleValue("fee"));
            o.put("refundBeginTime", Store.now());
            o.put("boolRefund", 1);
            o.put("status", "in_refund");
        } else {
            throw new ApiError(400, "E100201", "变更订单状态失败");
        }
        MessageApi.notice(q.store, o.getString("sellerId"), MessageApi.COMMODITY, "退款申请",
                "订单" + o.getString("orderNum") + ("refunded".equals(o.getString("status")) ? "已退款" : "买家申请退款，请处理"), o.getString("id"));
        return moved(q, o, "refunded".equals(o.getString("status")) ? "退款成功" : "已申请退款");
    }

    private static Object confirmRefund(Req q) {
        JSONObject o = mine(q, true);
        if (!"in_refund".equals(o.getString("status"))) {
            throw new ApiError(400, "E100201", "变更订单状态失败");
        }
        double fee = q.num("refundFee", -1);
        if (fee < 0) {
            throw Req.fail("请输入退款金额");
        }
        if (fee > o.getDoubleValue("fee")) {
            throw Req.fail("退款金额必需小于商品总金额");
        }
        giveBack(q.store, o, fee);
        o.put("refundFee", Json.money(fee));
        o.put("refundEndTime", Store.now());
        o.put("status", "refunded");
        payout(q.store, o, "部分退款后货款");
        MessageApi.notice(q.store, o.getString("userId"), MessageApi.COMMODITY_BUY, "退款完成",
                "订单" + o.getString("orderNum") + "退款" + Json.money(fee) + "元已到账", o.getString("id"));
        return moved(q, o, "退款成功");
    }

    private static Object remind(Req q) {
        JSONObject o = mine(q, false);
        if (!OPEN.contains(o.getString("status")) && !"unconfirmed".equals(o.getString("status"))) {
            throw Req.fail("该订单不需要提醒");
        }
        MessageApi.notice(q.store, o.getString("sellerId"), MessageApi.COMMODITY, "买家提醒",
                "买家提醒您尽快处理订单" + o.getString("orderNum"), o.getString("id"));
        return moved(q, o, "已提醒卖家");
    }

    /** The buyer rates a completed order; the rating is listed under the service. */
    private static Object evaluate(Req q) {
        JSONObject user = q.user();
        JSONObject o = q.row("orders", "orderId");
        if (!user.getString("id").equals(o.getString("userId"))) {
            throw Req.fail("只有买家可以评价");
        }
        if (!"completed".equals(o.getString("status"))) {
            throw Req.fail("订单完成后才能评价");
        }
        if (o.getIntValue("commentStatus") == 1) {
            throw Req.fail("已经评价过了");
        }
        String text = q.need("description");
        double quality = q.num("quality", 5), attitude = q.num("attitude", 5), efficiency = q.num("efficiency", 5);
        JSONObject s = q.store.get("services", o.getString("refId"));
        q.store.insert("comments", Json.obj("_kind", "evaluation", "refId", o.getString("refId"),
                "_ownerId", o.getString("sellerId"), "_userId", user.getString("id"), "description", text,
                "contentType", "text", "species", q.has("species") ? q.str("species") : "GOODS",
                "level", q.has("level") ? q.str("level") : "0", "quality", quality, "attitude", attitude,
                "efficiency", efficiency, "synthesis", (int) Math.round((quality + attitude + efficiency) / 3),
                "_orderId", o.getString("id"), "status", 0, "applied", false, "louzhu", false));
        o.put("commentStatus", 1);
        MessageApi.notice(q.store, o.getString("sellerId"), MessageApi.COMMODITY, "新的评价",
                "买家评价了" + (s == null ? "服务" : "《" + s.getString("title") + "》") + ":" + text, o.getString("id"));
        q.message = "评价成功";
        return Json.obj("id", o.getString("id"));
    }
}
