/*
 * Exercises the wallet screens for one MEMBER account: balance display, transaction history with
 * paging and filters, recharge and point purchase through a stubbed payment, withdrawal with card
 * choice, and adding a bank card. setUp creates the account and keeps its token in me, which the
 * card helper and the balance checks use. Screens are reached either by opening them directly or
 * through from, which clicks a button and returns the screen it starts. Money outcomes are read
 * back with assertMoney against named wallet fields.
 */
package com.elsatro.service.orders;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elsatro.service.R;
import com.elsatro.service.ShadowBCPay;
import com.elsatro.service.bean.CardBean;
import com.elsatro.service.ui.personal.TransactionDetailsActivity;
import com.elsatro.service.ui.personal.banks.AddbankActivity;
import com.elsatro.service.ui.personal.banks.WithdrawActivity;
import com.elsatro.service.ui2.MyWalletActivity;
import com.elsatro.service.ui2.RechargeTypeActivity;
import com.elsatro.service.widget.MyBankDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import backend.PaidBills;
import cn.beecloud.entity.BCPayResult;
import android.widget.EditText;

/** Balances, history, recharge, points, withdrawal and bank cards. */
public class WalletTest extends Fixtures {
    private static final String PHONE = "13900000031";
    private String me;

    @Before
    public void setUp() throws Exception {
        me = user(PHONE, "MEMBER");
    }

    /**
     * Returns only once the given balance view has text, so the caller's checks run after the
     * balances have loaded.
     */
    private static <T extends Activity> T loaded(Class<T> screen, int balance) throws Exception {
        T a = open(screen, null);
        waitFor("the balances", () -> !text(a, balance).isEmpty());
        return a;
    }

    /**
     * Adds a card for me with a fixed holder, ID number and bank, and returns the new card's id.
     */
    private String card(String number) throws Exception {
        return ((JSONObject) call("POST", "bankcard", me, "cardNumber", number, "realName", "王五",
                "idCardNumber", "110101199001011234", "bank", "中国工商银行")).getString("id");
    }

    /**
     * Returns the screen started by the click, not the one opened.
     */
    private static Activity from(Class<? extends Activity> screen, int button) throws Exception {
        Activity a = open(screen, null);
        click(a, button);
        return follow(a);
    }

    @Test
    public void seeBalances() throws Exception {
        // 1234.5 is shown grouped with two decimals as 1,234.50, points of 20 as 20.00, and
        // claiming coupon 201 makes the cash coupon figure 10.00.
        fund(me, "0", 1234.5);
        fund(me, "1", 20);
        call("POST", "coupon/claim", me, "id", "201");
        MyWalletActivity a = loaded(MyWalletActivity.class, R.id.tv_balance_num);
        assertEquals("1,234.50", text(a, R.id.tv_balance_num));
        assertEquals("20.00", text(a, R.id.tv_point_num));
        assertEquals("10.00", text(a, R.id.tv_cashcoupon_num));
        TransactionDetailsActivity t = loaded(TransactionDetailsActivity.class, R.id.tv_balance_num);
        // The details screen shows the same figures with the yuan sign in front.
        assertEquals("￥1,234.50", text(t, R.id.tv_balance_num));
        assertEquals("￥10.00", text(t, R.id.tv_dollar_num));
    }

    /** Paging to the last page. */
    @Test
    public void transactionHistory() throws Exception {
        // Eleven top-ups of 1 to 11: the first page holds 10 with the newest, +11.0, on top; one
        // load-more brings the eleventh and a second gives the no-more toast.
        for (int i = 1; i <= 11; i++) {
            fund(me, "0", i);
        }
        Activity a = from(MyWalletActivity.class, R.id.tv_balance);
        assertEquals("余额明细", text(a, R.id.tv_title));
        ListView lv = rows(a, R.id.lv_trans, 10);
        assertEquals("+11.0", cell(lv, 0, R.id.tv_price));
        loadMore(a.findViewById(R.id.pcfl_refresh));
        rows(a, R.id.lv_trans, 11);
        loadMore(a.findViewById(R.id.pcfl_refresh));
        assertEquals("没有更多数据了", toast());
        // The points history of this account has no rows, so the empty view must appear.
        Activity p = from(MyWalletActivity.class, R.id.tv_point);
        waitFor("the empty list", () -> shown(p.findViewById(R.id.tv_empty)));

        // Coupon 202 adds one entry; the third child of the radio group filters the list down to
        // that single coupon row.
        call("POST", "coupon/claim", me, "id", "202");
        Activity t = open(TransactionDetailsActivity.class, null);
        rows(t, R.id.lv_trans, 10);
        ((ViewGroup) t.findViewById(R.id.rb_group)).getChildAt(2).performClick();
        assertEquals("领取服务代金券", cell(rows(t, R.id.lv_trans, 1), 0, R.id.tv_type));
    }

    @Test
    public void rechargeTheBalance() throws Exception {
        Activity a = from(RechargeTypeActivity.class, R.id.tv_rmb_buy);
        // The amount screen refuses an empty amount and then 0.
        expect(a, R.id.tv_sure, "请输入金额");
        type(a, R.id.et_point_num, "0");
        expect(a, R.id.tv_sure, "请输入大于零的金额");
        type(a, R.id.et_point_num, "50");
        click(a, R.id.tv_sure);
        // The payment reports a network failure here: the screen stays with RESULT_CANCELED and
        // the balance remains 0.
        waitToast(BCPayResult.FAIL_NETWORK_ISSUE);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertMoney(0, me, "fundBalance");

        // Setting ShadowBCPay.paid makes the same tap succeed; the balance is checked only after
        // PaidBills.paid marks the latest stored bill as paid, and then reads 50.
        ShadowBCPay.paid = true;
        click(a, R.id.tv_sure);
        waitToast("成功");
        assertTrue(a.isFinishing());
        PaidBills.paid(latest("bills").getString("bill_id"));
        assertMoney(50, me, "fundBalance");

        // A second account with the USER role is refused the recharge entry on the details screen.
        user(PHONE + "9", "USER");
        expect(open(TransactionDetailsActivity.class, null), R.id.tv_recharge, "抱歉,您没有使用该功能的权限");
    }

    @Test
    public void buyPoints() throws Exception {
        // Balance 30; the first attempt at 20 points uses the default payment, fails, and adds no
        // points.
        fund(me, "0", 30);
        Activity a = from(RechargeTypeActivity.class, R.id.tv_point_buy);
        expect(a, R.id.tv_sure, "请输入帮点数量");
        // Typing 0 is cleared from the field at once with a toast, without pressing the button.
        type(a, R.id.et_point_num, "0");
        assertEquals("", text(a, R.id.et_point_num));
        assertEquals("请输入大于零的数", toast());
        type(a, R.id.et_point_num, "20");
        click(a, R.id.tv_sure);
        waitToast(BCPayResult.FAIL_NETWORK_ISSUE);
        assertMoney(0, me, "pointFundBalance");
        // The option tagged 2 pays from the balance: points become 20 and the balance 30 - 20 =
        // 10.
        a.findViewById(R.id.nrg_group).findViewWithTag("2").performClick();
        click(a, R.id.tv_sure);
        waitToast("购买成功");
        assertTrue(a.isFinishing());
        assertMoney(20, me, "pointFundBalance");
        assertMoney(10, me, "fundBalance");
    }

    /** Withdrawal checks against the balance, and choosing the card. */
    @Test
    public void withdraw() throws Exception {
        // With 100 and no cards, withdraw raises MyBankDialog, whose ok button starts
        // AddbankActivity; that intent is then cleared.
        fund(me, "0", 100);
        MyWalletActivity w = loaded(MyWalletActivity.class, R.id.tv_balance_num);
        click(w, R.id.tv_withdraw);
        waitFor("the add-card prompt", () -> ShadowDialog.getLatestDialog() instanceof MyBankDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(".ui.personal.banks.AddbankActivity", next(w));
        shadowOf(w).getNextStartedActivity();

        // Two cards, the second put into VALIDATING; the withdraw screen preselects the first,
        // shown as its bank plus last four digits 7890.
        String first = card("6222021234567890"), second = card("6228481234561111");
        row("cards", second).put("verifyStatus", "VALIDATING");
        click(w, R.id.tv_withdraw);
        waitFor("the withdraw screen", () -> next(w) != null);
        Activity a = follow(w);
        assertEquals("中国工商银行(7890)", text(a, R.id.tv_card));
        // Amount checks against the 100 balance: empty, zero, and 100.01, one cent over.
        String[][] tries = {{"", "请输入提现金额"}, {"0", "提现金额不能小于等于0"}, {"100.01", "提现金额不能大于余额"}};
        for (String[] t : tries) {
            type(a, R.id.ed_drawing_num, t[0]);
            expect(a, R.id.btn_drawing, t[1]);
        }
        click(a, R.id.tv_card);
        Activity cards = follow(a);
        // The card list has 3 rows; tapping position 0 keeps it open, position 1 returns a choice
        // that result hands back, and the first card is still the one shown.
        ListView lv = rows(cards, R.id.lv_list, 3);
        lv.performItemClick(null, 0, 0);
        assertFalse(cards.isFinishing());
        lv.performItemClick(null, 1, 1);
        result(a, cards);
        assertEquals("中国工商银行(7890)", text(a, R.id.tv_card));

        // Withdrawing 60 of 100 leaves 40 in fundBalance and 60 in freezedFundBalance, and the
        // withdrawal records the first card.
        type(a, R.id.ed_drawing_num, "60");
        click(a, R.id.btn_drawing);
        waitToast("您的提现申请成功，将在三到五个工作日内到账。");
        assertMoney(40, me, "fundBalance");
        assertMoney(60, me, "freezedFundBalance");
        assertEquals(first, latest("withdrawals").getString("bankCardId"));

        // With both cards now VALIDATING there is no card to use, and submitting is refused.
        row("cards", first).put("verifyStatus", "VALIDATING");
        click(w, R.id.tv_withdraw);
        waitFor("the withdraw screen", () -> next(w) != null);
        expect(follow(w), R.id.btn_drawing, "未选择提现银行卡");
    }

    /** Card number and ID checks. */
    @Test
    public void addABankCard() throws Exception {
        AddbankActivity a = open(AddbankActivity.class, null);
        // In each step the prompt is checked before that step's value is typed, so each message
        // answers the fields filled in earlier steps; the last check still reacts to the 12-digit
        // card number.
        Object[][] steps = {{R.id.et_cardholder, "王五", "请输入持卡人姓名"}, {R.id.et_card_number, "622848123456", "请输入银行卡号"},
                {R.id.et_idcard, "11010119900101", "请输入身份证号码"}, {R.id.et_idcard, "11010119900101123x", "请输入正确的身份证号码"},
                {R.id.et_other_phone, "1390000", "请输入正确的银行卡卡号"}};
        for (Object[] s : steps) {
            expect(a, R.id.btn_next, (String) s[2]);
            type(a, (Integer) s[0], (String) s[1]);
        }
        // The 16-digit number is built as a prefix plus appended digits, after which the bank
        // field must show the bank for it.
        type(a, R.id.et_card_number, "622848");
        ((EditText) a.findViewById(R.id.et_card_number)).append("1234567890");
        assertEquals("中国农业银行", text(a, R.id.et_bank));
        // The 7-digit phone is refused; clearing it lets the form submit, so an empty phone
        // passes.
        expect(a, R.id.btn_next, "请输入正确电话号码");
        type(a, R.id.et_other_phone, "");
        click(a, R.id.btn_next);
        waitFor("the card", a::isFinishing);
        assertEquals("7890", ((CardBean) shadowOf(a).getResultIntent().getSerializableExtra("card")).getLastFourNum());
        JSONObject card = latest("cards");
        assertEquals("6228481234567890", card.getString("cardNumber"));
        assertEquals("中国农业银行", card.getString("bank"));
        // The ID number is stored with its final x in upper case.
        assertEquals("11010119900101123X", card.getString("_idCardNumber"));

        // Once the user row holds a real name and ID number and the account signs in again, the
        // form fills in the holder and disables the ID field.
        row("users", uid(me)).fluentPut("realName", "王五").put("idCardNumber", "110101199001011234");
        user(PHONE, "MEMBER");
        AddbankActivity b = open(AddbankActivity.class, null);
        assertEquals("王五", text(b, R.id.et_cardholder));
        assertFalse(b.findViewById(R.id.et_idcard).isEnabled());
    }

    /** An amount of just "." (a decimal field lets one through) gets the prompt, not a crash. */
    @Test
    public void aDotIsNoAmount() throws Exception {
        // A lone dot on the recharge screen gets the greater-than-zero prompt.
        Activity a = from(RechargeTypeActivity.class, R.id.tv_rmb_buy);
        type(a, R.id.et_point_num, ".");
        expect(a, R.id.tv_sure, "请输入大于零的金额");

        CardBean card = new CardBean();
        card.verifyStatus = "VALIDATION_PASSED";
        card.cardNumber = "6222021234567890";
        ArrayList<CardBean> cards = new ArrayList<>();
        cards.add(card);
        // WithdrawActivity is opened directly with one passed card and a balance of 100.0, so only
        // the dot amount is under test.
        Activity w = open(WithdrawActivity.class, bundle("cards", cards, "balance", 100.0));
        type(w, R.id.ed_drawing_num, ".");
        expect(w, R.id.btn_drawing, "请输入提现金额");
    }
}
