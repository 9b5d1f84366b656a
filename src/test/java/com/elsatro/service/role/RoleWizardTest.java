/*
 * Walks AppleRoleManagerActivity, a wizard whose steps are fragments tagged 0 to 4 (role, base
 * info, agreements, fee, review). It exercises each step and the application states the wizard can
 * open in. setUp signs in the same USER before every test. sellerApplication files a seller
 * application straight to the backend, so later steps can be reached without filling the form. The
 * step helper drains the main looper before finding the visible fragment by its tag. Payment tests
 * set the static ShadowBCPay.paid flag, which tearDown clears.
 */
package com.elsatro.service.role;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsatro.service.R;
import com.elsatro.service.ShadowBCPay;
import com.elsatro.service.TestBackend;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.bean.ParameterBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.ui.apply.AgreementActivity;
import com.elsatro.service.ui.apply.AppleRoleManagerActivity;
import com.elsatro.service.ui2.PersonalCenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.PaidBills;
import backend.RoleApi;
import cn.beecloud.entity.BCPayResult;
import android.os.Looper;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** The five-step application wizard (role, base info, agreements, fee, review) and its review states. */
@RunWith(RobolectricTestRunner.class)
public class RoleWizardTest {
    /**
     * The applicant signed in by setUp; tests fund its wallet and look up its records by its id.
     */
    private UserBean user;

    @Before
    public void setUp() throws Exception {
        Fixtures.start();
        user = Fixtures.signIn("13800000001", "USER");
    }

    @After
    public void tearDown() {
        // paid is static and outlives the test, so it is cleared before the next test, where it
        // would change how payments answer.
        ShadowBCPay.paid = false;
        TestBackend.stop();
    }

    /**
     * Opens the wizard with the given order under "orderBean"; the order's state decides which
     * step is shown first.
     */
    private static AppleRoleManagerActivity wizard(OrderBean order) {
        return Fixtures.open(AppleRoleManagerActivity.class, Fixtures.bundle("orderBean", order));
    }

    private static View step(AppleRoleManagerActivity wizard, int tab) {
        // Idling the main looper lets pending fragment transactions run, so a step just requested
        // can be found and is visible.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Fragment f = wizard.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab));
        assertTrue("step " + tab + " shown", f != null && f.isVisible());
        return f.getView();
    }

    /** A seller application on file, as the base-info step leaves it; returns its id. */
    private static String sellerApplication() throws Exception {
        // Returns the new application's id. applyUserGender "1" reads back as male when the form
        // is reopened filled in.
        return (String) TestBackend.call("POST", "role/apply", TestBackend.token(), "applyRole", "SELLER", "applyUser", "张三",
                "idNumber", "110101199001011234", "liveAddress", "人民路1号", "bankCardNumber", "6222021234567890",
                "cardBank", "中国工商银行", "applyUserPhone", "13800000001", "location", "上海市", "applyUserGender", "1",
                "recommentSource", "平台获知");
    }

    @Test
    public void chooseRole() throws Exception {
        PersonalCenterActivity centre = Fixtures.open(PersonalCenterActivity.class, null);
        centre.findViewById(R.id.tv_role).performClick();
        AppleRoleManagerActivity wizard = Fixtures.follow(AppleRoleManagerActivity.class);
        View roles = step(wizard, 0);
        // A USER starts with the member role selected.
        assertEquals("会员", wizard.getRequestParaBean().getRole());
        roles.findViewById(R.id.rb_businesses).performClick();
        // rb_businesses sets applyRole to SELLER, and Next then moves to base info.
        assertEquals("SELLER", wizard.getRequestParaBean().applyRole);
        roles.findViewById(R.id.btn_next).performClick();
        step(wizard, 1);

        // a member moves up: member is not offered, and Next files the upgrade at once
        Fixtures.signIn("13800000001", "MEMBER");
        wizard = wizard(Fixtures.current());
        roles = step(wizard, 0);
        assertFalse(roles.findViewById(R.id.rb_member).isEnabled());
        roles.findViewById(R.id.btn_next).performClick();
        // Copied to a new local because the lambda needs an effectively final variable and wizard
        // was reassigned.
        AppleRoleManagerActivity upgrading = wizard;
        Fixtures.await("the agreements", () -> upgrading.getSupportFragmentManager().findFragmentByTag("2") != null);
        JSONObject app = Fixtures.app(wizard.getRequestParaBean().id);
        assertEquals("SELLER", app.getString("applyRole"));
        assertEquals("UNPAID", app.getString("status"));
    }

    @Test
    public void aSeniorSellerOpensTheRoleStep() throws Exception {
        Fixtures.signIn("13800000001", "AGENT");
        View roles = step(wizard(Fixtures.current()), 0);
        // An AGENT sees entry 2 of role_description.
        assertEquals(roles.getResources().getStringArray(R.array.role_description)[2], Fixtures.textOf(roles, R.id.tv_content));
    }

    @Test
    public void fillInBaseInfo() throws Exception {
        AppleRoleManagerActivity wizard = wizard(Fixtures.current());
        step(wizard, 0).findViewById(R.id.rb_businesses).performClick();
        step(wizard, 0).findViewById(R.id.btn_next).performClick();
        View form = step(wizard, 1);
        form.findViewById(R.id.btn_next).performClick();
        // The form checks, in order: name, ID number, bank card, city, ID photo, then the
        // recommender number.
        assertEquals("请输入名字", ShadowToast.getTextOfLatestToast());
        Fixtures.type(form, R.id.et_name, "张三");
        Fixtures.type(form, R.id.et_idcard, "1101011990");
        form.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        // A lowercase x is accepted and stored uppercased, as the idNumber assertion shows.
        Fixtures.type(form, R.id.et_idcard, "11010119900101123x");
        Fixtures.type(form, R.id.et_address, "人民路1号");
        Fixtures.type(form, R.id.et_bank_number, "62220212345");
        form.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入正确的银行卡卡号", ShadowToast.getTextOfLatestToast());
        // Typing the six-digit prefix first lets the bank name be looked up before the full number
        // is entered.
        Fixtures.type(form, R.id.et_bank_number, "622202");
        Fixtures.type(form, R.id.et_bank_number, "6222021234567890");
        form.findViewById(R.id.btn_next).performClick();
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.tv_city).performClick();
        Intent city = Fixtures.next();
        ParameterBean picked = new ParameterBean();
        picked.city = "上海市";
        // The city result goes to the wizard activity, which passes it on to the form.
        Fixtures.answer(wizard, city, Activity.RESULT_OK, new Intent().putExtra("city", picked));
        form.findViewById(R.id.btn_next).performClick();
        assertEquals("请选择身份证照片", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.iv_photo).performClick();
        Fixtures.takePhoto();
        form.findViewById(R.id.iv_identify).performClick();
        Fixtures.takePhoto();
        Fixtures.await("the scan's answer", () -> "暂不支持自动识别，请手动填写".equals(ShadowToast.getTextOfLatestToast()));
        // Choosing the referral source makes the recommender number required.
        form.findViewById(R.id.rb_recommend).performClick();
        form.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入推荐人电话号码", ShadowToast.getTextOfLatestToast());
        // Signs in the recommender to get its UserBean, then signs the applicant back in so the
        // form is submitted as the applicant.
        UserBean parent = Fixtures.signIn("13800000009", "SELLER");
        Fixtures.signIn("13800000001", "USER");
        Fixtures.type(form, R.id.et_recommend_phone, "13800000009");
        form.findViewById(R.id.btn_next).performClick();
        Fixtures.await("the agreements", () -> wizard.getSupportFragmentManager().findFragmentByTag("2") != null);
        JSONObject app = Fixtures.app(wizard.getRequestParaBean().id);
        assertEquals("SELLER", app.getString("applyRole"));
        assertEquals("张三", app.getString("realName"));
        assertEquals("11010119900101123X", app.getString("idNumber"));
        assertEquals("中国工商银行", app.getString("cardBank"));
        assertEquals("上海市", app.getString("location"));
        // The referral choice is stored as the source text checked here, and the recommender is
        // linked by id.
        assertEquals("推荐人", app.getString("recommentSource"));
        assertTrue(app.getString("handleIdImageUrl").startsWith("http"));
        assertEquals("UNPAID", app.getString("status"));
        assertEquals(parent.id, Fixtures.user(user.id).getString("_recommenderId"));
    }

    @Test
    public void readTheAgreements() throws Exception {
        sellerApplication();
        // An application that has finished base info opens straight at the agreements step, and a
        // seller sees no agent agreement.
        AppleRoleManagerActivity wizard = wizard(Fixtures.current());
        View agreements = step(wizard, 2);
        assertEquals(View.GONE, agreements.findViewById(R.id.layout_agent).getVisibility());
        agreements.findViewById(R.id.btn_next).performClick();
        assertEquals("请阅读完所有协议", ShadowToast.getTextOfLatestToast());
        // Each title starts AgreementActivity. The test builds that activity from the started
        // intent, agrees, and returns the result to the wizard. The checkbox tagged with the same
        // index must then be ticked.
        int[] titles = {R.id.tv_statement, R.id.tv_inform, R.id.tv_cooperation};
        for (int i = 0; i < titles.length; i++) {
            agreements.findViewById(titles[i]).performClick();
            Intent started = Fixtures.next();
            AgreementActivity page = Robolectric.buildActivity(AgreementActivity.class, started).setup().get();
            assertEquals(((TextView) agreements.findViewById(titles[i])).getText().toString(), Fixtures.text(page, R.id.tv_title));
            page.findViewById(R.id.btn_agree).performClick();
            assertTrue(page.isFinishing());
            Fixtures.answer(wizard, started, Shadows.shadowOf(page).getResultCode(), null);
            assertTrue(((CheckBox) agreements.findViewWithTag(String.valueOf(i))).isChecked());
            if (i == 0) {
                // The first agreement's URL carries the application's name and ID number.
                String url = started.getBundleExtra("bundle").getString("URL");
                assertTrue(url, url.endsWith("xieyi/pay2.html?name=张三&num=110101199001011234"));
            }
        }
        agreements.findViewById(R.id.btn_next).performClick();
        step(wizard, 3);
    }

    @Test
    public void payTheApplicationFee() throws Exception {
        String id = sellerApplication();
        Fixtures.wallet(user.id, "fundBalance", 300);
        Fixtures.wallet(user.id, "cashCouponFundBalance", 50);
        AppleRoleManagerActivity wizard = wizard(Fixtures.current());
        // Jumps straight to the fee step.
        wizard.changeFragment(3);
        View pay = step(wizard, 3);
        Fixtures.await("the fee", () -> "余额:¥50.0".equals(Fixtures.textOf(pay, R.id.tv_cashcoupon_money)));
        assertEquals("299元", Fixtures.textOf(pay, R.id.tv_apply_price));
        assertEquals("您正在申请成为商家，请选择支付方式", Fixtures.textOf(pay, R.id.tv_tip));
        ((CheckBox) pay.findViewById(R.id.cb_use_cashcoupon)).setChecked(true);
        // With the voucher ticked, 299 minus the 50 voucher balance leaves 249.00.
        assertEquals("249.00元", Fixtures.textOf(pay, R.id.tv_apply_price));
        // Tag 2 pays from fundBalance: 300 minus 249 leaves 51, and the voucher balance drops from
        // 50 to 0.
        pay.findViewWithTag("2").performClick();
        pay.findViewById(R.id.btn_next).performClick();
        Fixtures.await("the payment", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject wallet = BackendServer.store().table("wallets").get(user.id);
        assertEquals(51.0, wallet.getDoubleValue("fundBalance"), 0.001);
        assertEquals(0.0, wallet.getDoubleValue("cashCouponFundBalance"), 0.001);
        assertEquals("OFFLINE_CHECK_TICKET_UNPICKED", Fixtures.app(id).getString("status"));
        step(wizard, 4);
    }

    @Test
    public void feeRules() throws Exception {
        String id = sellerApplication();
        Fixtures.wallet(user.id, "cashCouponFundBalance", 20);
        AppleRoleManagerActivity wizard = wizard(Fixtures.current());
        wizard.changeFragment(3);
        View pay = step(wizard, 3);
        Fixtures.await("the fee", () -> "余额:¥20.0".equals(Fixtures.textOf(pay, R.id.tv_cashcoupon_money)));
        CheckBox voucher = pay.findViewById(R.id.cb_use_cashcoupon);
        // points: no voucher, and the wallet has too few points
        pay.findViewWithTag("3").performClick();
        assertEquals("299点", Fixtures.textOf(pay, R.id.tv_apply_price));
        voucher.setChecked(true);
        // Paying by points refuses the voucher: the box unticks itself and a toast explains why.
        assertFalse(voucher.isChecked());
        assertEquals("帮点支付不能使用代金券", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.btn_next).performClick();
        // 20 vouchers but no points cannot cover 299 points, so Next is refused.
        Fixtures.await("the refusal", () -> "帮点不足".equals(ShadowToast.getTextOfLatestToast()));
        // Alipay with the voucher: one bill for the rest, which the billing service leaves unpaid
        pay.findViewWithTag("0").performClick();
        voucher.setChecked(true);
        pay.findViewById(R.id.btn_next).performClick();
        Fixtures.await("the unpaid answer", () -> BCPayResult.FAIL_NETWORK_ISSUE.equals(ShadowToast.getTextOfLatestToast()));
        JSONObject bill = BackendServer.store().first("bills", b -> id.equals(b.getString("order_id")));
        // The bill is for 299 minus the 20 voucher, 279, and the application stays UNPAID.
        assertEquals(279.0, bill.getDoubleValue("bill_fee"), 0.001);
        assertEquals("UNPAID", Fixtures.app(id).getString("status"));
        // paid: the screen waits for the user to come back, by which time the channel has told the server
        ShadowBCPay.paid = true;
        pay.findViewById(R.id.btn_next).performClick();
        Fixtures.await("the paid answer", () -> "用户支付成功".equals(ShadowToast.getTextOfLatestToast()));
        // Marking the bill paid on the server is what moves the application on.
        PaidBills.paid(bill.getString("bill_id"));
        assertEquals("OFFLINE_CHECK_TICKET_UNPICKED", Fixtures.app(id).getString("status"));
        // Calling onResume on the fee fragment stands for the user returning, which then shows the
        // review step.
        wizard.getSupportFragmentManager().findFragmentByTag("3").onResume();
        step(wizard, 4);
    }

    @Test
    public void followTheReview() throws Exception {
        String id = sellerApplication();
        Fixtures.wallet(user.id, "fundBalance", 299);
        // Pays through the pay/balance endpoint directly, type "0" with the full 299 and no
        // coupon, so the wizard opens at review.
        TestBackend.call("POST", "pay/balance", TestBackend.token(), "id", id, "type", "0", "amount", "299", "couponAmount", "0");
        AppleRoleManagerActivity wizard = wizard(Fixtures.current());
        View review = step(wizard, 4);
        Fixtures.await("the history", () -> review.findViewById(R.id.lv_check) != null
                && ((ListView) review.findViewById(R.id.lv_check)).getAdapter().getCount() == 3);
        ListView history = review.findViewById(R.id.lv_check);
        assertEquals("商家", Fixtures.textOf(review, R.id.tv_apply_role));
        assertEquals("派单中", Fixtures.textOf(review, R.id.tv_status));
        assertEquals("299.0元", Fixtures.textOf(review, R.id.tv_apply_price));
        View first = history.getAdapter().getView(0, null, history);
        // The first history row is the dispatch-waiting state, and its box is checked.
        assertEquals("等待派单", Fixtures.textOf(first, R.id.cb_content));
        assertTrue(((CheckBox) first.findViewById(R.id.cb_check_bg)).isChecked());
    }

    @Test
    public void anApplicationSentBackOpensFilledInAndIsAmended() throws Exception {
        String id = sellerApplication();
        // A review asking for changes reopens the wizard at base info with the stored values
        // filled in.
        RoleApi.review(Fixtures.app(id), "STEP1_MODIFY_INFO", "银行卡号有误");
        AppleRoleManagerActivity wizard = wizard(Fixtures.current());
        View form = step(wizard, 1);
        assertEquals("张三", Fixtures.textOf(form, R.id.et_name));
        assertEquals("上海市", Fixtures.textOf(form, R.id.tv_city));
        assertEquals("男", Fixtures.textOf(form, R.id.tv_sex));
        Fixtures.type(form, R.id.et_bank_number, "6222021234567891");
        // Resubmitting keeps the same application id and the untouched recommentSource, and
        // returns the wizard to review.
        form.findViewById(R.id.btn_next).performClick();
        Fixtures.await("the review step", () -> wizard.getSupportFragmentManager().findFragmentByTag("4") != null);
        assertEquals(id, wizard.getRequestParaBean().id);
        assertEquals("6222021234567891", Fixtures.app(id).getString("bankCardNumber"));
        assertEquals("平台获知", Fixtures.app(id).getString("recommentSource"));
        assertEquals("OFFLINE_CHECK_TICKET_UNPICKED", Fixtures.app(id).getString("status"));
    }

    @Test
    public void aFailedApplicationIsPaidForAgainAndAFinishedOneGivesTheRole() throws Exception {
        String id = sellerApplication();
        // After a failed review, choosing seller again skips base info and reuses the same
        // application.
        RoleApi.review(Fixtures.app(id), "REQUEST_FAILED", "线下审核未通过");
        AppleRoleManagerActivity wizard = wizard(Fixtures.current());
        step(wizard, 0).findViewById(R.id.rb_businesses).performClick();
        step(wizard, 0).findViewById(R.id.btn_next).performClick();
        step(wizard, 2);
        assertEquals(id, wizard.getRequestParaBean().id);
        // 300 points cover the 299 fee paid with tag 3.
        Fixtures.wallet(user.id, "pointFundBalance", 300);
        wizard.changeFragment(3);
        View pay = step(wizard, 3);
        Fixtures.await("the fee", () -> Fixtures.textOf(pay, R.id.tv_cashcoupon_money).length() > 0);
        pay.findViewWithTag("3").performClick();
        pay.findViewById(R.id.btn_next).performClick();
        Fixtures.await("the payment", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("OFFLINE_CHECK_TICKET_UNPICKED", Fixtures.app(id).getString("status"));

        // Finishing the application gives the user the SELLER role. From then on the personal
        // centre's role entry opens MyRoleActivity instead of the wizard.
        RoleApi.finish(BackendServer.store(), Fixtures.app(id));
        assertEquals("SELLER", Fixtures.user(user.id).getString("role"));
        PersonalCenterActivity centre = Fixtures.open(PersonalCenterActivity.class, null);
        centre.findViewById(R.id.tv_role).performClick();
        assertEquals("com.elsatro.service.ui.personal.MyRoleActivity", Fixtures.next().getComponent().getClassName());
    }
}
