/*
 * Drives the order screens of a seller's service priced at 30 against the test backend: the
 * buyer's order list, the order detail, the seller's list and refund screen, and the rating
 * screen. setUp creates the service, keeps the token current at that moment as the seller's, then
 * creates the buyer and funds the buyer with 100. The order helper creates an order, pays it, then
 * overwrites its stored status, so a test can start an order at any stage without walking the
 * earlier screens. Each test checks the result twice: on screen, by waiting for list cells,
 * dialogs and finished screens, and in the stored order rows and wallet balances.
 */
package com.elsatro.service.orders;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.elsatro.service.R;
import com.elsatro.service.TestBackend;
import com.elsatro.service.base.FragmentHostActivity;
import com.elsatro.service.bean.ServiceOrderBean;
import com.elsatro.service.ui.personal.MyBuyServiceActivity;
import com.elsatro.service.ui.personal.MyServiceOrderActivity;
import com.elsatro.service.ui.personal.OrderDetailsActivity;
import com.elsatro.service.ui.personal.RefundActivity;
import com.elsatro.service.ui.personal.ServiceCommentActivity;
import com.elsatro.service.widget.PagerSlidingTabStrip;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import org.robolectric.android.controller.ActivityController;

/** The buyer's and the seller's service orders, refunds and ratings. */
public class ServiceOrderTest extends Fixtures {
    private static final String SELLER = "13900000011", BUYER = "13900000012";
    /**
     * seller and buyer hold tokens; orderDetail later replaces serviceId and buyer with a free
     * service and a fresh buyer sign-in.
     */
    private String serviceId, seller, buyer;

    @Before
    public void setUp() throws Exception {
        serviceId = service(SELLER, 30, false);
        // Taken before user(BUYER, ...) runs, which is why it is kept as the seller's token;
        // swapping these two lines changes whose token it is.
        seller = TestBackend.token();
        buyer = user(BUYER, "MEMBER");
        // With 100 to start, the money checks are simple sums, for example 100 - 30 paid + 10
        // refunded = 80.
        fund(buyer, "0", 100);
    }

    /** A new order of the service paid from the buyer's balance, moved on to status s. */
    private String order(String s) throws Exception {
        // Pays the full 30 with no coupon, using detail type 2, and only then overwrites the
        // stored status, so the returned id names a paid order sitting at status s.
        String id = Fixtures.order(buyer, serviceId).getString("id");
        call("POST", "pay/balance", buyer, "id", id, "type", "2", "amount", "30", "couponAmount", "0");
        row("orders", id).put("status", s);
        return id;
    }

    /**
     * Reads the stored status, so a test checks the backend's effect and not only the label on
     * screen.
     */
    private static String status(String id) {
        return row("orders", id).getString("status");
    }

    private static View item(ListView lv, int pos, String status) throws Exception {
        // Waits until the list holds at least pos + 1 rows and that row's status cell shows the
        // given label; the label also serves as the wait's description.
        waitFor(status, () -> lv.getAdapter().getCount() > pos && status.equals(cell(lv, pos, R.id.tv_status)));
        return item(lv, pos);
    }

    private static void tap(View row, int id) {
        // Idles after the click so any dialog, started screen or request the click sets off is in
        // place before the caller checks it.
        row.findViewById(id).performClick();
        idle();
    }

    private static Bundle detail(String token, String id, String type, String... more) throws Exception {
        // more holds flat key/value pairs; an odd count would read past its end at more[i + 1].
        Bundle b = bundle("ServiceOrderBean", bean(call("GET", "order/detail", token, "id", id, "type", type), ServiceOrderBean.class));
        for (int i = 0; i < more.length; i += 2) {
            b.putString(more[i], more[i + 1]);
        }
        return b;
    }

    @Test
    public void buyersOrders() throws Exception {
        // Created before the paid order, so it appears at row 1 and the paid order at row 0.
        String unpaid = Fixtures.order(buyer, serviceId).getString("id");
        String paid = order("pending");
        MyBuyServiceActivity a = open(MyBuyServiceActivity.class, null);
        ListView lv = a.findViewById(R.id.id_stickynavlayout_innerscrollview);
        View row = item(lv, 1, "待付款");
        tap(row, R.id.btn_pay);
        assertEquals(".ui.PayActivity", next(a));
        // The pay screen's intent is taken off the queue so it does not linger for later checks of
        // started screens.
        shadowOf(a).getNextStartedActivity();
        tap(row, R.id.btn_cancel);
        assertEquals("是否取消该服务订单？", confirm());
        // The same row must re-render with the canceled label once the cancel goes through.
        item(lv, 1, "已取消");
        assertEquals("canceled", status(unpaid));

        row = item(lv, 0, "待处理");
        tap(row, R.id.btn_deal);
        // The deal button on a pending order sends a reminder; success is judged by a notice with
        // that title appearing in the store.
        waitFor("the reminder", () -> !BackendServer.store().find("notices", x -> "买家提醒".equals(x.getString("title"))).isEmpty());
        tap(row, R.id.btn_refund);
        assertEquals("未处理订单请求退款则直接退款,是否退款", confirm());
        // Refunding an order nobody has handled returns the full 30, bringing the buyer back from
        // 70 to 100.
        item(lv, 0, "已退款");
        assertEquals("refunded", status(paid));
        assertMoney(100, buyer, "fundBalance");

        ((PagerSlidingTabStrip) a.findViewById(R.id.pst_tab)).pageListener.onPageSelected(6);
        // Tab 6 was chosen through the strip's own page listener; the refunded order must be first
        // there and the only row.
        item(lv, 0, "已退款");
        waitFor("the refund tab", () -> lv.getAdapter().getCount() == 1);
    }

    @Test
    public void orderDetail() throws Exception {
        // At unconfirmed the detail offers the ok button and hides pay.
        String done = order("unconfirmed");
        OrderDetailsActivity a = detail(done);
        assertTrue(shown(a.findViewById(R.id.btn_ok)));
        assertFalse(shown(a.findViewById(R.id.btn_pay)));
        click(a, R.id.btn_ok);
        waitFor("completion", a::isFinishing);
        // Completing finishes the screen with result code 4, and the order's 30 shows up in the
        // seller's balance.
        assertEquals(4, shadowOf(a).getResultCode());
        assertEquals("completed", status(done));
        assertMoney(30, seller, "fundBalance");

        // A second unconfirmed order goes the refund way instead: after the extra confirm it only
        // moves to in_refund.
        String served = order("unconfirmed");
        OrderDetailsActivity b = detail(served);
        click(b, R.id.btn_refund);
        assertEquals("商家已确认完成该服务，您是否仍要退款？", confirm());
        waitFor("the refund request", b::isFinishing);
        assertEquals("in_refund", status(served));

        // A price-0 service and a fresh buyer sign-in; the unpaid free order offers the deal
        // button and no refund.
        serviceId = service(SELLER, 0, false);
        buyer = user(BUYER, "MEMBER");
        String free = Fixtures.order(buyer, serviceId).getString("id");
        OrderDetailsActivity c = detail(free);
        assertTrue(shown(c.findViewById(R.id.btn_deal)));
        assertFalse(shown(c.findViewById(R.id.btn_refund)));
    }

    private OrderDetailsActivity detail(String id) throws Exception {
        // Opens the detail as the buyer, fetched with type 2 and given flag and order_role extras,
        // then waits for the status text so callers see a loaded order.
        OrderDetailsActivity a = open(OrderDetailsActivity.class, detail(buyer, id, "2", "flag", "flag_user", "order_role", "buyer"));
        waitFor("the detail", () -> !text(a, R.id.tv_status).isEmpty());
        return a;
    }

    @Test
    public void sellersOrders() throws Exception {
        String id = order("pending");
        // Switches to the seller account with the SELLER role after the order exists.
        user(SELLER, "SELLER");
        // The seller's list is a fragment, hosted in FragmentHostActivity through intentFor.
        Activity a = Robolectric.buildActivity(FragmentHostActivity.class,
                FragmentHostActivity.intentFor(RuntimeEnvironment.getApplication(), MyServiceOrderActivity.class)).setup().get();
        ListView lv = a.findViewById(R.id.id_stickynavlayout_innerscrollview);
        // The seller's steps run pending, then serving, then unconfirmed; each tap waits for the
        // previous label before it acts.
        tap(item(lv, 0, "待处理"), R.id.btn_deal);
        assertEquals("是否开始处理该服务", confirm());
        tap(item(lv, 0, "服务中"), R.id.btn_ok);
        assertEquals("是否确认完成该服务?", confirm());
        item(lv, 0, "待确定");
        assertEquals("unconfirmed", status(id));

        // The status is forced to in_refund, then tab 6 is picked so the row shows the refunding
        // label and its refund button opens RefundActivity.
        row("orders", id).put("status", "in_refund");
        ((PagerSlidingTabStrip) a.findViewById(R.id.pst_tab)).pageListener.onPageSelected(6);
        tap(item(lv, 0, "退款中"), R.id.btn_refund);
        assertEquals(".ui.personal.RefundActivity", next(a));
    }

    @Test
    public void sellersTabSwitchedWhileLoading() throws Exception {
        // A pending order that belongs only in the all-orders tab, and a refunding one that tab 6
        // shows.
        order("pending");
        String refunding = order("in_refund");
        user(SELLER, "SELLER");
        Activity a = Robolectric.buildActivity(FragmentHostActivity.class,
                FragmentHostActivity.intentFor(RuntimeEnvironment.getApplication(), MyServiceOrderActivity.class)).setup().get();
        ((PagerSlidingTabStrip) a.findViewById(R.id.pst_tab)).pageListener.onPageSelected(6); // all orders are still loading
        ListView lv = a.findViewById(R.id.id_stickynavlayout_innerscrollview);
        // Waits until the last row is the refunding order, then requires it to be the only row: an
        // all-orders answer landing after the switch would leave the pending order in the list
        // too.
        waitFor("the refund tab", () -> lv.getAdapter().getCount() > 0
                && refunding.equals(((ServiceOrderBean) lv.getAdapter().getItem(lv.getAdapter().getCount() - 1)).id));
        assertEquals(1, lv.getAdapter().getCount());
    }

    @Test
    public void aHostedPageSurvivesRecreation() throws Exception {
        user(SELLER, "SELLER");
        ActivityController<FragmentHostActivity> host = Robolectric.buildActivity(FragmentHostActivity.class,
                FragmentHostActivity.intentFor(RuntimeEnvironment.getApplication(), MyServiceOrderActivity.class)).setup();
        // recreate rebuilds the activity from saved state; exactly one fragment afterwards means
        // the restored page is not joined by a second copy, and its list is still found.
        host.recreate();
        assertEquals(1, host.get().getSupportFragmentManager().getFragments().size());
        assertNotNull(host.get().findViewById(R.id.id_stickynavlayout_innerscrollview));
    }

    @Test
    public void sellerConfirmsARefund() throws Exception {
        String id = order("in_refund");
        String t = user(SELLER, "SELLER");
        // Opened with the seller's token, fetched with detail type 1.
        RefundActivity a = open(RefundActivity.class, detail(t, id, "1"));
        waitFor("the detail", () -> !text(a, R.id.tv_order_number).isEmpty());
        // Each pair is an amount to type and the toast expected after the confirm dialog: empty is
        // refused, and 40 is more than the 30 the order cost.
        String[][] tries = {{"", "请输入退款金额"}, {"40", "退款金额必需小于商品总金额"}};
        for (String[] t1 : tries) {
            type(a, R.id.et_refund_num, t1[0]);
            click(a, R.id.btn_sure);
            // The dialog is accepted even for bad input; the amount is checked afterwards and
            // reported as a toast.
            confirm();
            assertEquals(t1[1], toast());
        }
        type(a, R.id.et_refund_num, "10");
        click(a, R.id.btn_sure);
        assertEquals("确认退款?", confirm());
        waitFor("the refund", a::isFinishing);
        // Refunding 10 of 30: the buyer ends at 100 - 30 + 10 = 80, the seller keeps 30 - 10 = 20,
        // and refundFee holds 10.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("refunded", status(id));
        assertEquals(10, row("orders", id).getDoubleValue("refundFee"), 0.001);
        assertMoney(80, buyer, "fundBalance");
        assertMoney(20, t, "fundBalance");
    }

    @Test
    public void aDotIsNoRefundAmount() throws Exception {
        String id = order("in_refund");
        RefundActivity a = open(RefundActivity.class, detail(user(SELLER, "SELLER"), id, "1"));
        waitFor("the detail", () -> !text(a, R.id.tv_order_number).isEmpty());
        // A lone dot gets the empty-amount toast and leaves the order at in_refund.
        type(a, R.id.et_refund_num, ".");
        click(a, R.id.btn_sure);
        confirm();
        assertEquals("请输入退款金额", toast());
        assertEquals("in_refund", status(id));
    }

    @Test
    public void rateACompletedService() throws Exception {
        String id = order("completed");
        ServiceCommentActivity a = open(ServiceCommentActivity.class, detail(buyer, id, "2"));
        // Submitting before any text is given gets the empty-comment prompt.
        expect(a, R.id.btn_submit, "请输入您对此服务的评价");
        ((RatingBar) a.findViewById(R.id.rb_service_quality_score)).setRating(4);
        ((RatingBar) a.findViewById(R.id.rb_service_attitude_score)).setRating(1);
        ((RatingBar) a.findViewById(R.id.rb_service_effectiveness_score)).setRating(3);
        type(a, R.id.et_comment_content, "准时又干净");
        click(a, R.id.btn_submit);
        assertEquals("确认评价?", confirm());
        waitFor("the rating", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The comment is looked up by its _orderId; it keeps the text, level 0 and an attitude of
        // 1 from the attitude bar, and the order's commentStatus becomes 1.
        JSONObject c = BackendServer.store().first("comments", x -> id.equals(x.getString("_orderId")));
        assertEquals("准时又干净", c.getString("description"));
        assertEquals("0", c.getString("level"));
        assertEquals(1, c.getIntValue("attitude"));
        assertEquals(1, row("orders", id).getIntValue("commentStatus"));
    }
}
