/*
 * Drives the voucher screens against a fresh backend with one MEMBER signed in per test. Vouchers
 * are claimed through backend calls, and the lists, toasts and stored balances are then checked.
 * Lists are read only after rows() has waited for the expected count, and screens opened by a
 * click are built from the started intent. The last test links the voucher picker to the role
 * payment screen by handing the picker's result intent back by hand.
 */
package com.elsatro.service.orders;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.elsatro.service.R;
import com.elsatro.service.bean.CouponBean;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.ui.apply.AppleRoleManagerActivity;
import com.elsatro.service.ui.personal.CouponCenterActivity;
import com.elsatro.service.ui.personal.MyCouponActivity;
import com.elsatro.service.ui2.MyWalletActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** My vouchers, claiming them, and a picked voucher used to pay. */
public class CouponTest extends Fixtures {
    /**
     * Token of the member signed in by setUp, used for backend calls and balance checks.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        me = user("13900000041", "MEMBER");
    }

    private static ListView coupons(Activity a, int n) throws Exception {
        return rows(a, R.id.lv_coupons, n);
    }

    @Test
    public void myVouchers() throws Exception {
        call("POST", "coupon/claim", me, "id", "201");
        call("POST", "coupon/claim", me, "id", "202");
        // Opened with ACTIVITY_FROM set to 1; a row click must then leave the screen open, unlike
        // the picker in the last test.
        MyCouponActivity a = open(MyCouponActivity.class, bundle(MyCouponActivity.ACTIVITY_FROM, 1));
        assertEquals("代金券", text(a, R.id.tv_title));
        ListView lv = coupons(a, 2);
        assertEquals("服务代金券", cell(lv, 0, R.id.tv_title));
        assertEquals("20", cell(lv, 0, R.id.tv_price));
        // Asks for a further page; the test expects the empty-list toast because both claimed
        // vouchers are already listed.
        loadMore(a.findViewById(R.id.pcfl_refresh));
        assertEquals("暂无可用的代金券", toast());
        lv.performItemClick(null, 0, 0);
        assertFalse(a.isFinishing());

        MyWalletActivity w = open(MyWalletActivity.class, null);
        click(w, R.id.tv_cashcoupon);
        Activity b = follow(w);
        coupons(b, 2);
        ((ViewGroup) b.findViewById(R.id.rg_group)).getChildAt(1).performClick();
        // After the switch to the second tab the list is waited on again, and its first price then
        // reads with a sign and a decimal: +20.0.
        assertEquals("+20.0", cell(coupons(b, 2), 0, R.id.tv_price));
    }

    @Test
    public void voucherTabSwitchedWhileLoading() throws Exception {
        call("POST", "coupon/claim", me, "id", "201");
        MyWalletActivity w = open(MyWalletActivity.class, null);
        click(w, R.id.tv_cashcoupon);
        Activity b = follow(w);
        ViewGroup tabs = b.findViewById(R.id.rg_group);
        coupons(b, 1);
        tabs.getChildAt(1).performClick();
        tabs.getChildAt(0).performClick(); // the details are still loading
        ListView lv = b.findViewById(R.id.lv_coupons);
        // The wait ends only when the last row shows the first tab's voucher title, so a late
        // second-tab answer that overwrote the list keeps it waiting; exactly one row must remain.
        waitFor("the voucher tab", () -> lv.getCount() > 0 && "新人代金券".equals(cell(lv, lv.getCount() - 1, R.id.tv_title)));
        assertEquals(1, lv.getCount());
    }

    @Test
    public void claimAVoucherOnce() throws Exception {
        Activity wallet = open(MyWalletActivity.class, null);
        click(wallet, R.id.tv_cashcoupon);
        Activity mine = follow(wallet);
        click(mine, R.id.btn_rightmenu);
        ListView lv = coupons(follow(mine), 2);
        android.view.View row = item(lv, 0);
        assertEquals("领取", cell(lv, 0, R.id.tv_iscan));
        row.findViewById(R.id.tv_iscan).performClick();
        waitToast("领取成功");
        assertEquals("已领取", cell(lv, 0, R.id.tv_iscan));
        row.findViewById(R.id.tv_iscan).performClick();
        waitToast("您已经领取过了");
        // Two taps must credit the voucher fund once (10) and count one delivery on coupon 201.
        assertMoney(10, me, "cashCouponFundBalance");
        assertEquals(1, row("coupons", "201").getIntValue("deliverCount"));

        Activity center = open(CouponCenterActivity.class, null);
        assertEquals("已领取", cell(coupons(center, 2), 0, R.id.tv_iscan));
        click(center, R.id.btn_rightmenu);
        assertTrue(center.isFinishing());
    }

    /** The join: a voucher picked from the list comes back to the role payment and is used. */
    @Test
    public void aPickedVoucherIsUsedToPay() throws Exception {
        call("POST", "coupon/claim", me, "id", "201");
        OrderBean bean = new OrderBean();
        bean.id = (String) call("POST", "role/apply/v1", me, "applyRole", "SELLER");
        bean.applyRole = "SELLER";
        bean.status = "UNPAID";
        AppleRoleManagerActivity a = open(AppleRoleManagerActivity.class, bundle("orderBean", bean));
        a.changeFragment(3);
        waitFor("the voucher balance", () -> text(a, R.id.tv_cashcoupon_money).startsWith("余额"));
        CheckBox voucher = a.findViewById(R.id.cb_use_cashcoupon);
        click(a, R.id.layout_coupon);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity list = Robolectric.buildActivity(MyCouponActivity.class, pick).setup().get();
        coupons(list, 1).performItemClick(null, 0, 0);
        assertTrue(list.isFinishing());
        // The picker returns the chosen CouponBean as a serializable extra before it finishes.
        assertEquals("新人代金券", ((CouponBean) shadowOf(list).getResultIntent().getSerializableExtra("CouponBean")).title);
        assertFalse(voucher.isChecked());
        // The box stays unticked until the picker's result is handed back, because the two
        // activities were built separately.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertTrue(voucher.isChecked());
    }
}
