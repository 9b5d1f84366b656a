/*
 * Covers the ways PayActivity settles a service order: balance, vouchers alone or with balance, a
 * voucher added after a failed payment, points, and a free order. setUp creates a seller with a
 * 30-unit point-type service and signs the buyer in. pay() places a new order and waits for the
 * wallet balance to show. paid() taps pay and requires RESULT_OK and the purchase success screen.
 */
package com.elsatro.service.orders;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.elsatro.service.R;
import com.elsatro.service.ShadowBCPay;
import com.elsatro.service.bean.ServiceOrderBean;
import com.elsatro.service.ui.PayActivity;

import org.junit.Before;
import org.junit.Test;

/** Each way of paying for an order. */
public class PayTest extends Fixtures {
    private static final String SELLER = "13900000001", BUYER = "13900000002";
    /**
     * buyer holds the current token and is replaced whenever the buyer signs in again.
     */
    private String serviceId, buyer;

    @Before
    public void setUp() throws Exception {
        serviceId = service(SELLER, 30, true);
        buyer = user(BUYER, "MEMBER");
    }

    /** PayActivity for a new order of the service, once it shows the voucher balance. */
    private PayActivity pay(String service) throws Exception {
        PayActivity a = open(PayActivity.class, bundle("flag", "service",
                "ServiceOrderBean", bean(order(buyer, service), ServiceOrderBean.class)));
        waitFor("the wallet", () -> text(a, R.id.tv_dollar_num).startsWith("余额"));
        return a;
    }

    private static void payBy(Activity a, String tag) {
        // The method is chosen by the tag of a child of nrg_group; here 2 pays from the balance
        // and 3 pays with points.
        a.findViewById(R.id.nrg_group).findViewWithTag(tag).performClick();
    }

    /** Taps pay and waits for the success screen. */
    private static void paid(Activity a) throws Exception {
        click(a, R.id.btn_pay);
        waitFor("the payment", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(".ui.service.ServiceBuySuccActivity", next(a));
    }

    @Test
    public void payAnOrder() throws Exception {
        fund(buyer, "0", 100);
        PayActivity a = pay(serviceId);
        payBy(a, "2");
        paid(a);
        assertEquals("pending", latest("orders").getString("status"));
        assertMoney(70, buyer, "fundBalance");
        assertEquals(latest("orders").getString("orderNum"), text(follow(a), R.id.tv_order_id));
    }

    @Test
    public void vouchersPayAloneOrWithTheBalance() throws Exception {
        fund(buyer, "0", 100);
        call("POST", "coupon/claim", buyer, "id", "202");
        PayActivity a = pay(serviceId);
        ((CheckBox) a.findViewById(R.id.cb_dollar)).setChecked(true);
        // The 20 voucher on the 30 order leaves 10.00元, so the balance of 100 becomes 90.
        assertEquals("10.00元", text(a, R.id.tv_prices));
        payBy(a, "2");
        paid(a);
        assertMoney(90, buyer, "fundBalance");
        assertMoney(0, buyer, "cashCouponFundBalance");

        String cheap = service(SELLER, 10, false);
        // service() signed the seller in, so the buyer signs in again for a fresh token.
        buyer = user(BUYER, "MEMBER");
        call("POST", "coupon/claim", buyer, "id", "201");
        a = pay(cheap);
        assertFalse(shown(a.findViewById(R.id.rb_point)));
        ((CheckBox) a.findViewById(R.id.cb_dollar)).setChecked(true);
        // Voucher 201 is worth 10 and covers the whole 10 order, so payFeeType is 4 and the
        // balance stays 90.
        assertEquals("0.00元", text(a, R.id.tv_prices));
        paid(a);
        assertEquals(4, latest("orders").getIntValue("payFeeType"));
        assertMoney(0, buyer, "cashCouponFundBalance");
        assertMoney(90, buyer, "fundBalance");
    }

    @Test
    public void aVoucherTickedAfterAFailedPaymentGetsANewBill() throws Exception {
        call("POST", "coupon/claim", buyer, "id", "202");
        PayActivity a = pay(serviceId);
        click(a, R.id.btn_pay);
        // With no funds and the channel not marked paid, the first tap ends in a toast before the
        // voucher is ticked.
        waitFor("the unpaid answer", () -> toast() != null);
        ((CheckBox) a.findViewById(R.id.cb_dollar)).setChecked(true);
        ShadowBCPay.paid = true;
        paid(a);
        JSONObject bill = latest("bills");
        assertEquals(10, bill.getDoubleValue("bill_fee"), 0.001);
        // The bill made after the voucher was ticked charges 10 and records the 20 voucher.
        assertEquals(20, bill.getDoubleValue("_coupon"), 0.001);
    }

    @Test
    public void pointsPayAPointService() throws Exception {
        fund(buyer, "1", 50);
        PayActivity a = pay(serviceId);
        assertTrue(shown(a.findViewById(R.id.rb_point)));
        payBy(a, "3");
        assertEquals("30.00点", text(a, R.id.tv_prices));
        CheckBox voucher = a.findViewById(R.id.cb_dollar);
        voucher.setChecked(true);
        // The tick is undone at once, with a toast, because a points payment refuses vouchers.
        assertFalse(voucher.isChecked());
        assertEquals("帮点支付不能使用代金券", toast());
        paid(a);
        assertTrue(shadowOf(a).peekNextStartedActivity().getBundleExtra("bundle").getBoolean("isPointPay"));
        // 50 points minus the 30 price leaves 20; payFeeType 1 marks the points payment.
        assertMoney(20, buyer, "pointFundBalance");
        assertEquals(1, latest("orders").getIntValue("payFeeType"));
    }

    @Test
    public void aFreeOrderNeedsNoPayment() throws Exception {
        JSONObject order = order(buyer, service(SELLER, 0, false));
        user(BUYER, "MEMBER");
        PayActivity a = open(PayActivity.class, bundle("flag", "service", "ServiceOrderBean", bean(order, ServiceOrderBean.class)));
        // A zero-fee order finishes the screen as it opens, leaving the order pending and no bill.
        assertTrue(a.isFinishing());
        assertEquals(".ui.service.ServiceBuySuccActivity", next(a));
        assertEquals("pending", latest("orders").getString("status"));
        assertTrue(backend.BackendServer.store().find("bills", null).isEmpty());
    }
}
