/*
 * Drives the role screens of the newer flow through Robolectric against a local test backend. It
 * covers the role gate and explanation, an applicant's own path from role choice through
 * recommender, hand-held photo and fee, and a seller acquiring someone else through the longer
 * form. Each test starts the backend in setUp and stops it in tearDown. It then signs in with a
 * phone number and a role, opens or follows screens in order, and checks toasts, views and the
 * records in the backend store. The go helper presses the shared Next control on whichever screen
 * it is given, so a step's validation toast is checked in the same call.
 */
package com.elsatro.service.role;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elsatro.service.R;
import com.elsatro.service.TestBackend;
import com.elsatro.service.bean.ParameterBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.ui.found.WebActivity;
import com.elsatro.service.ui2.SjroleActivity;
import com.elsatro.service.ui2.order.AcquiringActivity;
import com.elsatro.service.ui2.updatarole.ChooseRoleActivity;
import com.elsatro.service.ui2.updatarole.ConfrimPhoneActivity;
import com.elsatro.service.ui2.updatarole.FillBankActivity;
import com.elsatro.service.ui2.updatarole.FillNameActivity;
import com.elsatro.service.ui2.updatarole.HandIdActivity;
import com.elsatro.service.ui2.updatarole.LiaoJIeWeActivity;
import com.elsatro.service.ui2.updatarole.MyRoleExplainActivity;
import com.elsatro.service.ui2.updatarole.PendingReviewActivity;
import com.elsatro.service.ui2.updatarole.RecommendActivity;
import com.elsatro.service.ui2.updatarole.RegistSuccActivity;
import com.elsatro.service.ui2.updatarole.RolePayActivity;
import com.elsatro.service.ui2.updatarole.WhereActivity;
import com.elsatro.service.ui2.updatarole.ZhiCiBankActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import org.robolectric.Shadows;

/** The role gate, the role explanation and the new application flow (own, and for someone else). */
@RunWith(RobolectricTestRunner.class)
public class NewFlowTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.start();
    }

    @After
    public void tearDown() {
        // Runs after every test, pairing with the start in setUp, so each test's backend is
        // stopped before the next test starts its own.
        TestBackend.stop();
    }

    /**
     * Clicks the screen's tv_go control, then asserts the latest toast only when toast is
     * non-null. Callers pass null when the click is expected to advance rather than be refused.
     */
    private static void go(Activity screen, String toast) {
        screen.findViewById(R.id.tv_go).performClick();
        if (toast != null) assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roleGateAndExplanation() throws Exception {
        // Signs in a plain USER, the role for which the gate and the explanation show the new-user
        // texts checked below.
        Fixtures.signIn("13800000001", "USER");
        SjroleActivity gate = Fixtures.open(SjroleActivity.class, null);
        // The read link must start WebActivity with a "bundle" extra holding both a title and a
        // URL that ends in the agreement path.
        gate.findViewById(R.id.tv_read).performClick();
        Intent web = Fixtures.next();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("用户协议", web.getBundleExtra("bundle").getString("title"));
        assertTrue(web.getBundleExtra("bundle").getString("URL").endsWith("mobileView/agreement"));
        // The upgrade image leads to the explanation screen, which for a USER shows entry 0 of
        // role_explain.
        gate.findViewById(R.id.iv_sj).performClick();
        MyRoleExplainActivity explain = Fixtures.follow(MyRoleExplainActivity.class);
        assertEquals("新用户", Fixtures.text(explain, R.id.tv_role));
        assertEquals("您当前的角色：新用户", Fixtures.text(explain, R.id.tv_role_lable));
        assertEquals(explain.getResources().getStringArray(R.array.role_explain)[0], Fixtures.text(explain, R.id.tv_content));
        // Applying from the explanation hands over to the role choice screen of the new flow.
        explain.findViewById(R.id.tv_apply_role).performClick();
        Fixtures.follow(ChooseRoleActivity.class);

        // Signing in again as AGENT and reopening the same screen shows the senior label and hides
        // tv_apply_role, so the apply button depends on the signed-in role.
        Fixtures.signIn("13800000001", "AGENT");
        explain = Fixtures.open(MyRoleExplainActivity.class, null);
        assertEquals("高级商家", Fixtures.text(explain, R.id.tv_role));
        assertEquals(View.GONE, explain.findViewById(R.id.tv_apply_role).getVisibility());
    }

    @Test
    public void applyInTheNewFlow() throws Exception {
        // The recommender is signed in first only to get its id for the final _recommenderId
        // check. The second sign-in makes the applicant the user the rest of the test acts as.
        UserBean parent = Fixtures.signIn("13800000009", "SELLER");
        UserBean user = Fixtures.signIn("13800000001", "USER");
        // Exactly 299 points matches the 299 seller fee, so paying by points leaves the balance at
        // 0, as the last assertion checks.
        Fixtures.wallet(user.id, "pointFundBalance", 299);
        ChooseRoleActivity choose = Fixtures.open(ChooseRoleActivity.class, null);
        // rb_2 picks the second role, whose description is index 1 of role_description; the stored
        // application later reads applyRole SELLER.
        choose.findViewById(R.id.rb_2).performClick();
        assertEquals(choose.getResources().getStringArray(R.array.role_description)[1], Fixtures.text(choose, R.id.tv_content));
        go(choose, null);
        RecommendActivity recommend = Fixtures.follow(RecommendActivity.class);
        // Ten digits are refused with the phone-number toast. The eleven-digit number typed next
        // belongs to the seller signed in above, and it is accepted.
        Fixtures.type(recommend.getWindow().getDecorView(), R.id.et_recommend_phone, "1380000000");
        go(recommend, "请输入正确的电话号码");
        Fixtures.type(recommend.getWindow().getDecorView(), R.id.et_recommend_phone, "13800000009");
        go(recommend, null);
        HandIdActivity hand = Fixtures.follow(HandIdActivity.class);
        // On this path only the hand-held photo is asked for, so the group-photo control stays
        // GONE, and Next is refused until a photo is taken.
        assertEquals(View.GONE, hand.findViewById(R.id.tv_h_photo).getVisibility());
        go(hand, "请点击拍照");
        hand.findViewById(R.id.tv_photo).performClick();
        Fixtures.takePhoto();
        go(hand, null);
        RolePayActivity pay = Fixtures.follow(RolePayActivity.class);
        View screen = pay.getWindow().getDecorView();
        // The fee loads asynchronously. Waiting until the voucher balance text is filled means the
        // price below is read after loading.
        Fixtures.await("the fee", () -> Fixtures.textOf(screen, R.id.tv_cashcoupon_money).length() > 0);
        assertEquals("299元", Fixtures.textOf(screen, R.id.tv_money));
        // Tag 3 selects paying by points, which draws the 299 from pointFundBalance.
        screen.findViewWithTag("3").performClick();
        go(pay, null);
        Fixtures.await("the payment", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        Fixtures.follow(RegistSuccActivity.class);
        // Once payment succeeds, the role choice, recommend, photo and pay screens are all
        // finishing, leaving the success screen on top.
        assertTrue(choose.isFinishing() && recommend.isFinishing() && hand.isFinishing() && pay.isFinishing());
        // The application is found by the applicant's id. It must record the role, the
        // post-payment status, an uploaded photo URL and the recommender link.
        JSONObject app = BackendServer.store().first("roleApps", a -> user.id.equals(a.getString("userId")));
        assertEquals("SELLER", app.getString("applyRole"));
        assertEquals("OFFLINE_CHECK_TICKET_UNPICKED", app.getString("status"));
        assertTrue(app.getString("handleIdImageUrl").startsWith("http"));
        assertEquals(parent.id, Fixtures.user(user.id).getString("_recommenderId"));
        assertEquals(0.0, BackendServer.store().table("wallets").get(user.id).getDoubleValue("pointFundBalance"), 0.001);
    }

    @Test
    public void aMemberWithoutRecommenderGoesStraightToPayment() throws Exception {
        // Here no role button is clicked and no recommender number is typed, so the default choice
        // is used.
        Fixtures.signIn("13800000001", "USER");
        go(Fixtures.open(ChooseRoleActivity.class, null), null);
        RecommendActivity recommend = Fixtures.follow(RecommendActivity.class);
        // With the number left empty, Next still advances, and the next screen is payment rather
        // than the hand-held photo.
        go(recommend, null);
        RolePayActivity pay = Fixtures.follow(RolePayActivity.class);
        // The default role's fee is 99, against 299 for the seller role in the test above.
        Fixtures.await("the fee", () -> "99元".equals(Fixtures.textOf(pay.getWindow().getDecorView(), R.id.tv_money)));
        go(pay, null);
        // The payment answers with FAIL_NETWORK_ISSUE and the current order stays UNPAID.
        Fixtures.await("the unpaid answer", () -> "FAIL_NETWORK_ISSUE".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("UNPAID", Fixtures.current().status);
    }

    @Test
    public void theVoucherTickedAfterABillWasMadeAsksForANewBill() throws Exception {
        UserBean user = Fixtures.signIn("13800000001", "USER");
        // The 20 voucher is what turns the 99 fee into 79 below.
        Fixtures.wallet(user.id, "cashCouponFundBalance", 20);
        go(Fixtures.open(ChooseRoleActivity.class, null), null);
        go(Fixtures.follow(RecommendActivity.class), null);
        RolePayActivity pay = Fixtures.follow(RolePayActivity.class);
        View screen = pay.getWindow().getDecorView();
        Fixtures.await("the balance", () -> Fixtures.textOf(screen, R.id.tv_cashcoupon_money).length() > 0);
        // The first Next, made before the voucher is ticked, already produces the unpaid answer.
        go(pay, null);
        Fixtures.await("the unpaid answer", () -> "FAIL_NETWORK_ISSUE".equals(ShadowToast.getTextOfLatestToast()));
        ((CheckBox) pay.findViewById(R.id.cb_use_cashcoupon)).setChecked(true);
        // Ticking the voucher recomputes the shown price: 99 minus the 20 voucher balance is
        // 79.00.
        assertEquals("79.00元", Fixtures.textOf(screen, R.id.tv_money));
        // Clearing toasts makes the next await wait for a fresh answer instead of matching the
        // earlier identical one.
        ShadowToast.reset();
        go(pay, null);
        Fixtures.await("the unpaid answer", () -> "FAIL_NETWORK_ISSUE".equals(ShadowToast.getTextOfLatestToast()));
        // The stored bill carries the reduced 79.
        assertEquals(79.0, BackendServer.store().first("bills", null).getDoubleValue("bill_fee"), 0.001);
    }

    @Test
    public void theProfileTakesOnlyTheHandHeldPhoto() throws Exception {
        Fixtures.signIn("13800000001", "USER");
        // Opened on its own rather than from the role choice, the photo screen still hides the
        // group-photo control.
        HandIdActivity hand = Fixtures.open(HandIdActivity.class, null);
        assertEquals(View.GONE, hand.findViewById(R.id.tv_h_photo).getVisibility());
        hand.findViewById(R.id.iv_photo).performClick();
        Fixtures.takePhoto();
        go(hand, null);
        // Standalone, Next ends by finishing the screen instead of starting another one. The
        // result is RESULT_OK with a "pic" extra holding the uploaded URL.
        Fixtures.await("the upload", hand::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(hand).getResultCode());
        assertTrue(Shadows.shadowOf(hand).getResultIntent().getStringExtra("pic").startsWith("http"));
    }

    @Test
    public void acquireSomeoneElse() throws Exception {
        UserBean seller = Fixtures.signIn("13800000009", "SELLER");
        // The seller's 500 in fundBalance covers the 299 fee paid with tag 2 below.
        Fixtures.wallet(seller.id, "fundBalance", 500);
        AcquiringActivity acquiring = Fixtures.open(AcquiringActivity.class, null);
        // Activating acquiring opens the same role choice, but here it leads into the longer form
        // for another person's details.
        acquiring.findViewById(R.id.tv_active_acquiring).performClick();
        ChooseRoleActivity choose = Fixtures.follow(ChooseRoleActivity.class);
        choose.findViewById(R.id.rb_2).performClick();
        go(choose, null);

        FillNameActivity name = Fixtures.follow(FillNameActivity.class);
        View v = name.getWindow().getDecorView();
        // Validation runs field by field: an empty form asks for the name first, then the ID
        // number once a name is in.
        go(name, "请输入姓名");
        Fixtures.type(v, R.id.et_name, "李四");
        go(name, "请输入身份证号码");
        // Scanning only answers with a toast asking for manual entry, so the ID number is typed in
        // by hand.
        name.findViewById(R.id.iv_saosao).performClick();
        Fixtures.takePhoto();
        Fixtures.await("the scan's answer", () -> "暂不支持自动识别，请手动填写".equals(ShadowToast.getTextOfLatestToast()));
        // A 10-character ID number is refused, and the 18-character one is accepted.
        Fixtures.type(v, R.id.et_idcard, "1101011990");
        go(name, "请输入正确的身份证号码");
        Fixtures.type(v, R.id.et_idcard, "110101199202021234");
        go(name, null);

        WhereActivity where = Fixtures.follow(WhereActivity.class);
        v = where.getWindow().getDecorView();
        go(where, "请选择所在城市");
        where.findViewById(R.id.tv_city).performClick();
        // The city picker's answer is delivered back by hand as a ParameterBean under the "city"
        // extra, as the picker would return it.
        ParameterBean city = new ParameterBean();
        city.city = "杭州市";
        Fixtures.answer(where, Fixtures.next(), Activity.RESULT_OK, new Intent().putExtra("city", city));
        go(where, "请输入联系地址");
        Fixtures.type(v, R.id.et_address, "西湖路2号");
        // An address without a domain is refused with the e-mail toast.
        Fixtures.type(v, R.id.et_email, "lisi@");
        go(where, "请输入正确的电子邮箱");
        Fixtures.type(v, R.id.et_email, "lisi@example.com");
        go(where, null);

        FillBankActivity bank = Fixtures.follow(FillBankActivity.class);
        v = bank.getWindow().getDecorView();
        // tv_super only has to start ZhiCiBankActivity; that screen is not completed.
        bank.findViewById(R.id.tv_super).performClick();
        assertEquals(ZhiCiBankActivity.class.getName(), Fixtures.next().getComponent().getClassName());
        go(bank, "请输入银行卡卡号");
        // Six digits are enough for et_card to show the bank name, yet Next still refuses a number
        // that short.
        Fixtures.type(v, R.id.et_bank_number, "622202");
        assertEquals("中国工商银行", Fixtures.textOf(v, R.id.et_card));
        go(bank, "请输入正确的银行卡卡号");
        Fixtures.type(v, R.id.et_bank_number, "6222020000000000001");
        go(bank, null);

        ConfrimPhoneActivity phone = Fixtures.follow(ConfrimPhoneActivity.class);
        v = phone.getWindow().getDecorView();
        go(phone, "请输入电话号码");
        Fixtures.type(v, R.id.et_phone, "13900000002");
        // layout_more reveals layout_other, and the second number typed there is stored as
        // otherBankMobileNumber.
        phone.findViewById(R.id.layout_more).performClick();
        assertEquals(View.VISIBLE, phone.findViewById(R.id.layout_other).getVisibility());
        Fixtures.type(v, R.id.et_l_phone, "13900000003");
        go(phone, null);

        LiaoJIeWeActivity source = Fixtures.follow(LiaoJIeWeActivity.class);
        // The source screen arrives filled with the signed-in seller's number, which is stored as
        // recommentPhone together with the referral source.
        assertEquals("13800000009", Fixtures.text(source, R.id.et_phone));
        go(source, null);

        HandIdActivity hand = Fixtures.follow(HandIdActivity.class);
        hand.findViewById(R.id.tv_photo).performClick();
        Fixtures.takePhoto();
        // For another person both photos are needed: after the ID photo, Next asks for the group
        // photo.
        go(hand, "请点击合影拍照");
        hand.findViewById(R.id.tv_h_photo).performClick();
        Fixtures.takePhoto();
        go(hand, null);

        RolePayActivity pay = Fixtures.follow(RolePayActivity.class);
        View screen = pay.getWindow().getDecorView();
        Fixtures.await("the fee", () -> Fixtures.textOf(screen, R.id.tv_cashcoupon_money).length() > 0);
        // Tag 2 pays from fundBalance, so 299 of the seller's 500 is spent.
        screen.findViewWithTag("2").performClick();
        go(pay, null);
        Fixtures.await("the payment", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        // The application is filed under the seller's id with isPassive false, holds every field
        // typed above, and leaves the seller's role as SELLER.
        JSONObject app = BackendServer.store().first("roleApps", a -> seller.id.equals(a.getString("userId")));
        assertEquals(false, app.getBooleanValue("isPassive"));
        assertEquals("李四", app.getString("realName"));
        assertEquals("110101199202021234", app.getString("idNumber"));
        assertEquals("杭州市", app.getString("location"));
        assertEquals("西湖路2号", app.getString("liveAddress"));
        assertEquals("lisi@example.com", app.getString("email"));
        assertEquals("6222020000000000001", app.getString("bankCardNumber"));
        assertEquals("中国工商银行", app.getString("cardBank"));
        assertEquals("13900000002", app.getString("applyUserPhone"));
        assertEquals("13900000003", app.getString("otherBankMobileNumber"));
        assertEquals("推荐人推荐", app.getString("recommentSource"));
        assertEquals("13800000009", app.getString("recommentPhone"));
        assertTrue(app.getString("groupImageUrl").startsWith("http"));
        assertEquals("OFFLINE_CHECK_TICKET_UNPICKED", app.getString("status"));
        assertEquals("SELLER", Fixtures.user(seller.id).getString("role"));

        PendingReviewActivity review = Fixtures.follow(PendingReviewActivity.class);
        ListView history = review.findViewById(R.id.lv_check);
        // The pending review screen loads three history entries and shows the seller role at
        // 299.0.
        Fixtures.await("the history", () -> history.getAdapter().getCount() == 3);
        assertEquals("商家", Fixtures.text(review, R.id.tv_apply_role));
        assertEquals("299.0元", Fixtures.text(review, R.id.tv_apply_price));
        go(review, null);
        // Leaving the review screen shows that all five form screens of this chain are finishing.
        assertTrue(name.isFinishing() && where.isFinishing() && bank.isFinishing() && phone.isFinishing() && source.isFinishing());
    }
}
