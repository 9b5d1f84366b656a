package backend;

import com.alibaba.fastjson.JSONObject;

/**
 * Test code only: the payment channel's report that a bill was paid, which the backend stand-in
 * never makes (its billing answers unpaid). The order, application, recharge or points the bill
 * was for is settled in the running server's state.
 */
public final class PaidBills {
    private PaidBills() {
    }

    public static void paid(String billId) {
        Store store = BackendServer.store();
        JSONObject b = store.first("bills", x -> billId.equals(x.getString("bill_id")));
        b.put("_paid", true);
        String uid = b.getString("_userId");
        String type = b.getString("bill_type");
        double fee = b.getDoubleValue("bill_fee"), coupon = b.getDoubleValue("_coupon");
        if ("RECHARGE".equals(type)) {
            WalletApi.move(store, uid, "fund", fee, "充值", billId, "充值");
        } else if ("POINT".equals(type)) {
            WalletApi.move(store, uid, "point", Json.money(fee / WalletApi.pointPrice(store)), "购买帮点", billId, "充值");
        } else {
            if (coupon > 0) {
                WalletApi.move(store, uid, "cash", -coupon, "抵用金支付:" + b.getString("order_summary"), b.getString("order_id"), "支出");
            }
            if ("ROLE".equals(type)) {
                RoleApi.paid(store, store.get("roleApps", b.getString("order_id")), "bill", fee, coupon);
            } else {
                OrderApi.paid(store, store.get("orders", b.getString("order_id")), "bill", fee, coupon);
            }
        }
    }
}
