/*
 * Robolectric tests of the follow list. A user follows items through the backend, and
 * FollowActivity shows them by tab. The tests check the rows, the screens a tapped row starts, and
 * that unfollowing removes both the row and the stored follow. The follow type is sent as refType:
 * 0 for a service, 1 for a question and 3 for a seller. Tabs 1 and 3 show the last two kinds. Each
 * test starts the backend itself when it needs one, and tearDown stops it.
 */
package com.elsatro.service.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.TestBackend;
import com.elsatro.service.bean.RequirementBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.ui.found.QuestionActivity;
import com.elsatro.service.ui.personal.FollowActivity;
import com.elsatro.service.ui.service.shop.ShopHomeActivity;
import com.elsatro.service.widget.MyRadioButtons;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.BackendServer;

/** My follows by type, opening one, and unfollowing from the list or from the opened screen. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void myFollowsAndUnfollow() throws Exception {
        // Makes two questions by one user and a seller, then has a third user follow both
        // questions (refType 1) and the seller (refType 3).
        Fixtures.start();
        UserBean seller = Fixtures.user("13500000002", "SELLER");
        Fixtures.user("13500000001", "USER");
        String q1 = Fixtures.ask("第一个问题"), q2 = Fixtures.ask("第二个问题");
        Fixtures.user("13500000003", "USER");
        Fixtures.call("POST", "follow", "refId", q1, "refType", "1");
        Fixtures.call("POST", "follow", "refId", q2, "refType", "1");
        Fixtures.call("POST", "follow", "refId", seller.id, "refType", "3");

        FollowActivity follows = Fixtures.open(FollowActivity.class, null);
        MyRadioButtons tabs = follows.findViewById(R.id.radio_group);
        // Tab index 1 lists the followed questions.
        tabs.getChildAt(1).performClick();
        ListView list = follows.findViewById(R.id.lv_message);
        TestBackend.waitFor("the questions", () -> Fixtures.count(list) == 2);
        // The row shows the follow time as yyyy.MM.dd, which is today because the follows were
        // just made.
        String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        assertEquals("关注时间：" + today, ((TextView) Fixtures.row(list, 1).findViewById(R.id.tv_time)).getText().toString());
        // Row order is not fixed, so the test first finds the row whose id is q1.
        int first = ((com.elsatro.service.bean.FollowBean) list.getAdapter().getItem(0)).id.equals(q1) ? 0 : 1;

        Fixtures.tap(list, first);
        // TestBackend.next returns the intent the list started; the question travels in its bundle
        // under RequirementBean.
        Intent open = TestBackend.next(follows);
        assertEquals(q1, ((RequirementBean) open.getBundleExtra("bundle").getSerializable("RequirementBean")).id);
        // The question screen is built from that intent. The wait also checks the follow box
        // exists, since it is absent while the question loads.
        QuestionActivity question = Fixtures.start(QuestionActivity.class, open);
        TestBackend.waitFor("the question", () -> question.findViewById(R.id.cb_attention) != null // not while it loads
                && ((android.widget.CheckBox) question.findViewById(R.id.cb_attention)).isChecked());
        // Unchecking the box unfollows and sets a result intent. Feeding that result back to the
        // list as RESULT_OK drops the row without a reload.
        question.findViewById(R.id.cb_attention).performClick();
        TestBackend.waitFor("unfollowed", () -> shadowOf(question).getResultIntent() != null);
        shadowOf(follows).receiveResult(open, Activity.RESULT_OK, shadowOf(question).getResultIntent());
        assertEquals(1, Fixtures.count(list));
        assertNull(BackendServer.store().first("follows", f -> q1.equals(f.getString("refId"))));

        // The cancel link on the remaining row unfollows straight from the list.
        Fixtures.row(list, 0).findViewById(R.id.tv_cancel).performClick();
        TestBackend.waitFor("removed", () -> Fixtures.count(list) == 0);
        assertNull(BackendServer.store().first("follows", f -> q2.equals(f.getString("refId"))));

        // Tab 3 lists followed sellers. Their rows hide the price, and a tap opens
        // ShopHomeActivity with the seller's id in the bundle.
        tabs.getChildAt(3).performClick();
        TestBackend.waitFor("the shop", () -> Fixtures.count(list) == 1);
        assertEquals(android.view.View.GONE, Fixtures.row(list, 0).findViewById(R.id.tv_price).getVisibility());
        Fixtures.tap(list, 0);
        Intent shop = TestBackend.next(follows);
        assertEquals(ShopHomeActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(seller.id, shop.getBundleExtra("bundle").getString("id"));
    }

    @Test
    public void followsTabSwitchedWhileLoading() throws Exception {
        Fixtures.start();
        Fixtures.user("13500000002", "SELLER");
        // The seller sets up a shop, a standard and a service, so the user can follow the service
        // with refType 0 as well as a question.
        Fixtures.call("POST", "shop", "title", "小店", "mobileNumber", "13500000002", "address", "中山路1号", "logo", "l.png");
        String std = Fixtures.call("POST", "standard", "title", "保洁标准", "tagId", "11").getString("id");
        String service = Fixtures.call("POST", "service", "commodityBaseId", std, "title", "日常保洁", "fee", "50").getString("id");
        Fixtures.user("13500000001", "USER");
        String question = Fixtures.ask("关注的问题");
        Fixtures.call("POST", "follow", "refId", service, "refType", "0");
        Fixtures.call("POST", "follow", "refId", question, "refType", "1");

        FollowActivity follows = Fixtures.open(FollowActivity.class, null);
        ((MyRadioButtons) follows.findViewById(R.id.radio_group)).getChildAt(1).performClick(); // services still loading
        ListView list = follows.findViewById(R.id.lv_message);
        // Waits until the last row is the followed question. Exactly one row then shows that the
        // slower services response did not end up in the questions tab.
        TestBackend.waitFor("the question", () -> Fixtures.count(list) > 0
                && question.equals(((com.elsatro.service.bean.FollowBean) list.getAdapter().getItem(Fixtures.count(list) - 1)).id));
        assertEquals(1, Fixtures.count(list));
    }

    @Test
    public void replyListPlaceholder() {
        // This test starts no backend and opens the screen with no bundle; it expects five rows,
        // each with an accept button.
        ListView list = Fixtures.open(com.elsatro.service.ui.personal.ReplyListActivity.class, null).findViewById(R.id.lv_data);
        assertEquals(5, Fixtures.count(list));
        assertTrue(Fixtures.row(list, 0).findViewById(R.id.btn_accept) != null);
    }
}
