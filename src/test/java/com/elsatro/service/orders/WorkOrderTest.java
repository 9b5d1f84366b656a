/*
 * Drives the staff screens that handle offline-check work orders raised by paid seller
 * applications. application creates an applicant, pays the 299 fee from the balance and returns
 * the application id. picked also signs in the staff member and writes the application straight
 * into the picked status assigned to them, skipping the accept step. The staff field must be set,
 * by picked or by user, before detail is called, because detail fetches with that token. Tests
 * walk lists, details, reports and abandonment, and check the screens as well as the stored
 * roleApps status and assignee.
 */
package com.elsatro.service.orders;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.elsatro.service.R;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.ui2.order.AcquiringActivity;
import com.elsatro.service.ui2.order.OrdersActivity;
import com.elsatro.service.ui2.order.OrdersDetailsActivity;

import org.junit.Test;

/** Staff working through the offline-check work orders of role applications. */
public class WorkOrderTest extends Fixtures {
    private static final String STAFF = "13900000020";
    private static final String PICKED = "OFFLINE_CHECK_TICKET_PICKED";
    private String staff;

    /** A paid seller application of a new user, waiting for staff; returns its id. */
    private static String application(String phone) throws Exception {
        // Name and address go straight into the user row, because the list rows show them; 299 is
        // funded and then paid in full with type 0 and no coupon.
        String t = user(phone, "USER");
        row("users", uid(t)).fluentPut("realName", "张三").put("liveAddress", "中山路2号");
        fund(t, "0", 299);
        String id = (String) call("POST", "role/apply/v1", t, "applyRole", "SELLER");
        call("POST", "pay/balance", t, "id", id, "type", "0", "amount", "299", "couponAmount", "0");
        return id;
    }

    private String picked(String phone) throws Exception {
        String id = application(phone);
        staff = user(STAFF, "MEMBER");
        // Status and assignee are written directly, standing in for acceptance through the list.
        row("roleApps", id).fluentPut("status", PICKED).put("assignUser", uid(staff));
        return id;
    }

    private static String status(String id) {
        return row("roleApps", id).getString("status");
    }

    private OrdersDetailsActivity detail(String id) throws Exception {
        // Fetched with the staff token and opened with the pending-list title and the bean.
        Object o = call("GET", "role/workorder/detail", staff, "id", id);
        return open(OrdersDetailsActivity.class, bundle("title", "待处理", "orderBean", bean(o, OrderBean.class)));
    }

    private static ListView rows(Activity a, int n) throws Exception {
        return rows(a, R.id.list_data_section, n);
    }

    /**
     * Clicks row pos with its own view, idles, and returns the screen the click started.
     */
    private static Activity tapRow(Activity a, ListView lv, int pos) throws Exception {
        lv.performItemClick(item(lv, pos), pos, pos);
        idle();
        return follow(a);
    }

    private static OrdersActivity list(String title) {
        return open(OrdersActivity.class, bundle("title", title));
    }

    /**
     * Waits for the screen to finish and requires RESULT_OK.
     */
    private static void done(Activity a) throws Exception {
        waitFor("the screen to close", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void browseWorkOrdersByStatus() throws Exception {
        application("13900000021");
        // The received-orders layout is hidden while the applicant's account is current, and shown
        // once the staff MEMBER account is.
        assertFalse(shown(open(AcquiringActivity.class, null).findViewById(R.id.layout_received_order)));
        staff = user(STAFF, "MEMBER");
        AcquiringActivity a = open(AcquiringActivity.class, null);
        assertTrue(shown(a.findViewById(R.id.layout_received_order)));
        click(a, R.id.tv_waiting);
        Activity list = follow(a);
        assertEquals("待接单", text(list, R.id.tv_title));
        // The one row shows the name and address set in application; with a single row, a
        // load-more only gives the no-more toast.
        ListView lv = rows(list, 1);
        assertEquals("张三", cell(lv, 0, R.id.tv_name));
        assertEquals("中山路2号", cell(lv, 0, R.id.tv_address));
        loadMore(list.findViewById(R.id.ptl_layout));
        assertEquals("没有更多数据", toast());
    }

    @Test
    public void acceptOrAbandonADispatchedOrder() throws Exception {
        // Two applications; row 0 of the waiting list is the second. Passing it assigns it to
        // staff, and once result hands the answer back the list drops to 1 row.
        String first = application("13900000021"), second = application("13900000022");
        staff = user(STAFF, "MEMBER");
        OrdersActivity list = list("待接单");
        ListView lv = rows(list, 2);
        Activity d = tapRow(list, lv, 0);
        click(d, R.id.btn_pass);
        done(d);
        assertEquals("操作成功", toast());
        assertEquals(PICKED, status(second));
        assertEquals(uid(staff), row("roleApps", second).getString("assignUser"));
        result(list, d);
        assertEquals(1, lv.getAdapter().getCount());

        // Row 0 is now the first application; failing it leaves it unpicked with an empty
        // assignee.
        d = tapRow(list, lv, 0);
        click(d, R.id.btn_fail);
        done(d);
        assertEquals("OFFLINE_CHECK_TICKET_UNPICKED", status(first));
        assertEquals("", row("roleApps", first).getString("assignUser"));
    }

    @Test
    public void submitAGroupPhoto() throws Exception {
        String id = picked("13900000021");
        OrdersDetailsActivity d = detail(id);
        click(d, R.id.iv_call);
        // The call icon starts a dial intent to the applicant's phone; spaces are stripped before
        // comparing.
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("13900000021", dial.getData().getSchemeSpecificPart().replace(" ", ""));
        // The first pass reveals the photo area and hides the question button; a second pass
        // without a photo is refused.
        click(d, R.id.btn_pass);
        assertTrue(shown(d.findViewById(R.id.layout_received_order_identification)));
        assertFalse(shown(d.findViewById(R.id.btn_question)));
        expect(d, R.id.btn_pass, "请拍摄合影");
        click(d, R.id.layout_received_order_identification);
        takePhoto();
        assertTrue(shown(d.findViewById(R.id.iv_identification)));
        // After the photo the pass approves the order, and the stored group image URL points at
        // the local backend address.
        click(d, R.id.btn_pass);
        done(d);
        assertEquals("OFFLINE_CHECK_APPROVED", status(id));
        assertTrue(row("roleApps", id).getString("groupImageUrl").startsWith("http://127.0.0.1"));
    }

    @Test
    public void reportAndViewAProblemOrder() throws Exception {
        String id = picked("13900000021");
        OrdersDetailsActivity d = detail(id);
        click(d, R.id.btn_question);
        Activity report = follow(d);
        assertEquals("报告问题单", text(report, R.id.tv_title));
        // Choosing the other-reason option makes its text required; once it is given, submitting
        // marks the order refused.
        click(report, R.id.rb_other_reason);
        expect(report, R.id.btn_pass, "请输入其它原因");
        type(report, R.id.ed_other_reason, "多次联系不上申请人");
        click(report, R.id.btn_pass);
        done(report);
        assertEquals("操作成功", toast());
        assertEquals("OFFLINE_CHECK_REFUSED", status(id));

        OrdersActivity list = list("问题单");
        // The problem list's detail shows the reason typed earlier, with no photo area.
        Activity q = tapRow(list, rows(list, 1), 0);
        assertEquals("多次联系不上申请人", text(q, R.id.tv_giveup_reason));
        assertFalse(shown(q.findViewById(R.id.layout_photo)));
    }

    /** The join: the picked order's own view offers abandoning it, and that screen sends it. */
    @Test
    public void abandonAPickedOrder() throws Exception {
        String id = picked("13900000021");
        OrdersDetailsActivity d = detail(id);
        // Confirming on the abandon screen unassigns and resets the order; handing that result
        // back makes the detail finish too.
        assertTrue(shown(d.findViewById(R.id.btn_fail)));
        click(d, R.id.btn_fail);
        Activity abandon = follow(d);
        assertEquals("申请放弃工单", text(abandon, R.id.tv_title));
        assertEquals("确认放弃", text(abandon, R.id.btn_pass));
        click(abandon, R.id.btn_pass);
        done(abandon);
        assertEquals("OFFLINE_CHECK_TICKET_UNPICKED", status(id));
        assertEquals("", row("roleApps", id).getString("assignUser"));
        result(d, abandon);
        assertTrue(d.isFinishing());
    }

    /** A paid application comes back to the record's detail as paid. */
    @Test
    public void lookUpOwnAcquiringRecordsAndPayOne() throws Exception {
        staff = user(STAFF, "MEMBER");
        fund(staff, "0", 299);
        // The staff member applies on someone else's behalf through role/apply with isPassive
        // false, leaving 299 to pay.
        String id = (String) call("POST", "role/apply", staff, "applyUser", "李四", "idNumber", "110101199001011234",
                "liveAddress", "人民路3号", "bankCardNumber", "6222021234567890", "cardBank", "工商银行", "applyUserPhone", "13900000023",
                "location", "杭州", "applyRole", "SELLER", "isPassive", "false");
        AcquiringActivity a = open(AcquiringActivity.class, null);
        click(a, R.id.tv_active_acquiring);
        // The active acquiring entry starts role choice; its intent is cleared before the next
        // click.
        assertEquals(".ui2.updatarole.ChooseRoleActivity", next(a));
        shadowOf(a).getNextStartedActivity();
        click(a, R.id.tv_acquiring_record);
        Activity query = follow(a);
        ListView lv = rows(query, 1);
        assertEquals("李四", cell(lv, 0, R.id.tv_name));
        Activity d = tapRow(query, lv, 0);
        // The unpaid record offers pay. Paying from the balance (tag 2) spends all 299 and moves
        // the application to unpicked. Once the pay result is handed back, the detail finishes,
        // shows paid, and returns an OrderBean with status PAID inside its bundle extra.
        assertEquals("去支付", text(d, R.id.tv_result));
        click(d, R.id.tv_result);
        Activity pay = follow(d);
        waitFor("the price", () -> text(pay, R.id.tv_cashcoupon_money).startsWith("余额"));
        pay.findViewById(R.id.nrg_group).findViewWithTag("2").performClick();
        click(pay, R.id.tv_go);
        done(pay);
        assertEquals("OFFLINE_CHECK_TICKET_UNPICKED", status(id));
        assertMoney(0, staff, "fundBalance");
        result(d, pay);
        done(d);
        assertEquals("已支付", text(d, R.id.tv_result));
        OrderBean back = (OrderBean) shadowOf(d).getResultIntent().getBundleExtra("bundle").getSerializable("orderBean");
        assertEquals("PAID", back.status);
    }
}
