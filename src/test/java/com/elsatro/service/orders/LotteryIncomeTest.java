/*
 * Checks the lottery and income screens against a fresh backend. The store is seeded by funding
 * wallets and calling endpoints, and the screens are then compared with what the store holds.
 * lottery() opens the screen and waits until the rules button is labelled, which marks it as
 * loaded. The draw test reads the won prize from the store and finds its position in the seeded
 * prize list to check the wheel's final angle.
 */
package com.elsatro.service.orders;

import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsatro.service.R;
import com.elsatro.service.ui2.IncomeActivity;
import com.elsatro.service.ui2.LotteryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.BackendServer;

/** The lottery, its winners and rules, and monthly income. */
public class LotteryIncomeTest extends Fixtures {

    private static LotteryActivity lottery() throws Exception {
        LotteryActivity a = open(LotteryActivity.class, null);
        waitFor("the lottery", () -> "抽奖规则".equals(text(a, R.id.btn_rightmenu)));
        return a;
    }

    /** The wheel stops on the prize the server drew; a second tap meanwhile draws nothing. */
    @Test
    public void drawTheLottery() throws Exception {
        // Ten points (type 1) are funded, matching the cost per draw stated in the rules text.
        fund(user("13900000051", "MEMBER"), "1", 10);
        LotteryActivity a = lottery();
        click(a, R.id.tv_go);
        click(a, R.id.iv_choujiang_point);
        // Each check moves the looper 500 ms forward so the wheel can turn; the wait ends once a
        // dialog with a message view is showing.
        waitFor("the wheel to stop", () -> {
            idleFor(500);
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.messageTextView) != null;
        });
        JSONObject won = BackendServer.store().first("prizes", null);
        // No stored prize means nothing was won, shown as 谢谢参与. The search below needs that title,
        // or the won one, to be in the seeded list.
        String title = won == null ? "谢谢参与" : won.getString("prizeDescription");
        JSONArray prizes = BackendServer.store().seedArray("lotteries").getJSONObject(0).getJSONArray("prizeInfos");
        int index = 0;
        while (!prizes.getJSONObject(index).getString("title").equals(title)) {
            index++;
        }
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.messageTextView);
        assertTrue(message.getText().toString().startsWith("恭喜您中了" + title + ","));
        // Each slot is 90 degrees, so a prize at index 2 leaves the pointer at 180.
        assertEquals(90f * index, a.findViewById(R.id.iv_choujiang_point).getRotation(), 0.01);
        // Exactly one negative lottery transaction shows that the second tap drew nothing.
        assertEquals(1, BackendServer.store().find("transactions", x -> "抽奖".equals(x.getString("type"))
                && x.getDoubleValue("amount") < 0).size());
    }

    /** Winners of everyone and my own, in two lists; the rules. */
    @Test
    public void winnerListsAndRules() throws Exception {
        String other = user("13900000052", "MEMBER");
        fund(other, "1", 500);
        // Draws with the 500 points until any prize is stored, so the winner list has a row.
        while (BackendServer.store().find("prizes", null).isEmpty()) {
            call("POST", "lottery/draw", other, "id", "301");
        }
        user("13900000051", "MEMBER");
        LotteryActivity a = lottery();
        // Everyone's list shows the other user's phone, while this member's own list stays empty
        // because this member never drew.
        assertEquals("13900000052", cell(rows(a, R.id.list_view, 1), 0, R.id.tv_phone));
        assertEquals(0, ((ListView) a.findViewById(R.id.list_view1)).getAdapter().getCount());
        ((ViewGroup) a.findViewById(R.id.rg_group)).getChildAt(1).performClick();
        assertTrue(shown(a.findViewById(R.id.pf_layout1)));
        assertFalse(shown(a.findViewById(R.id.pf_layout)));
        click(a, R.id.btn_rightmenu);
        assertEquals("每次抽奖消耗10帮点，奖品即时到账。", text(follow(a), R.id.tv_content).trim());
    }

    /** Income from a referred member's payment, grouped by month. */
    @Test
    public void monthlyIncome() throws Exception {
        String referrer = user("13900000053", "MEMBER"), friend = user("13900000054", "USER");
        fund(friend, "0", 99);
        // The friend applies for MEMBER naming the referrer and pays 99 from balance; the
        // referrer's 9.9 is one tenth of that.
        String id = (String) call("POST", "role/apply/v1", friend, "applyRole", "MEMBER", "recommentPhone", "13900000053");
        call("POST", "pay/balance", friend, "id", id, "type", "0", "amount", "99", "couponAmount", "0");
        user("13900000053", "MEMBER");
        IncomeActivity a = open(IncomeActivity.class, null);
        waitFor("the income", () -> !text(a, R.id.tv_income).isEmpty());
        assertEquals("9.9", text(a, R.id.tv_income));
        ExpandableListView lv = a.findViewById(R.id.elv_listview);
        assertTrue(lv.isGroupExpanded(0));
        ExpandableListAdapter ad = lv.getExpandableListAdapter();
        TextView month = ad.getGroupView(0, true, null, lv).findViewById(R.id.tv_month);
        assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()), month.getText().toString());
        TextView fee = ad.getChildView(0, 0, true, null, lv).findViewById(R.id.tv_money);
        assertEquals("9.9", fee.getText().toString());
        assertMoney(9.9, referrer, "fundBalance");
    }
}
