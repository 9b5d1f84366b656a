/*
 * Robolectric tests of the app's messages: system notices, user chats, the message centre's chat
 * with paging, order notices with a link, and screens that react to a push. setUp creates seller b
 * and user a and leaves a signed in. push builds the broadcast JPush would deliver, so a test can
 * stand for a server push. Screens open through Fixtures, backend state is read from
 * BackendServer's store, and TestBackend.next returns the intent a tap started. tearDown stops the
 * backend after each test.
 */
package com.elsatro.service.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsatro.service.R;
import com.elsatro.service.TestBackend;
import com.elsatro.service.bean.ServiceOrderBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.bean.UserMessageBean;
import com.elsatro.service.ui.MainActivity;
import com.elsatro.service.ui.messages.ChattingActivity;
import com.elsatro.service.ui.messages.MessageDetailActivity;
import com.elsatro.service.ui.personal.OrderDetailsActivity;
import com.elsatro.service.ui2.MessageActivity;
import com.elsatro.service.ui2.order.QueryOrderStatusActivity;
import com.elsatro.service.widget.MsgView;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import android.os.Looper;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Notices, user messages and chats, and a pushed message arriving while a chat is open. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * a is the user signed in after setUp; b is the seller who writes to a.
     */
    private UserBean a, b;

    @Before
    public void setUp() throws Exception {
        Fixtures.start();
        b = Fixtures.user("13900000002", "SELLER");
        a = Fixtures.user("13900000001", "USER");
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /**
     * Opens the main screen and switches to its message tab, idling the looper so the tab's load
     * can start.
     */
    private MainActivity messageTab() {
        MainActivity main = Fixtures.open(MainActivity.class, null);
        main.findViewById(R.id.rb_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The pushed broadcast, as JPush hands it to the app. */
    static void push(String type, String id, String content, int notificationId) {
        // The extra is a JSON object holding type and id; for example, push("MESSAGE", b.id, ...)
        // gives {"type":"MESSAGE","id":<b's id>}. The values go in as they are.
        push("{\"type\":\"" + type + "\",\"id\":\"" + id + "\"}", content, notificationId);
    }

    /**
     * Sent as an ACTION_MESSAGE_RECEIVED broadcast in the app's package category, with the
     * message, extra JSON and notification id. Idling the main looper runs the receivers before
     * returning, so callers can assert right after.
     */
    static void push(String extra, String content, int notificationId) {
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        intent.addCategory("com.elsatro.service");
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, content);
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, notificationId);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readSystemNotice() throws Exception {
        // The seller's answer to a's question gives a one notice, shown with the tip dot on the
        // message tab.
        String q = Fixtures.ask("水管漏水怎么办");
        Fixtures.user("13900000002", "SELLER");
        Fixtures.answer(q, "先关总阀");
        Fixtures.user("13900000001", "USER");
        MainActivity main = messageTab();
        ListView list = main.findViewById(R.id.lv_message);
        TestBackend.waitFor("the notice", () -> Fixtures.count(list) == 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_message_tip).getVisibility());
        String content = ((TextView) Fixtures.row(list, 0).findViewById(R.id.tv_content)).getText().toString();
        assertTrue(content, content.contains("应答了您的问题《水管漏水怎么办》"));
        // The detail screen shows the same text as the row under its read title.
        Fixtures.tap(list, 0);
        Intent intent = TestBackend.next(main);
        MessageDetailActivity detail = Fixtures.start(MessageDetailActivity.class, intent);
        assertEquals(content, ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("阅读信息", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void chatWithUserAndFollow() throws Exception {
        Fixtures.user("13900000002", "SELLER");
        // b starts a chat with a. On a's user-message tab it shows as one thread with the text and
        // the badge.
        Fixtures.call("POST", "message/chat", "userId", a.id, "content", "你好，在吗");
        Fixtures.user("13900000001", "USER");
        MainActivity main = messageTab();
        main.findViewById(R.id.rb_user_msg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView threads = main.findViewById(R.id.lv_message);
        TestBackend.waitFor("the thread", () -> Fixtures.count(threads) == 1);
        View row = Fixtures.row(threads, 0);
        assertEquals("你好，在吗", ((TextView) row.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals(View.VISIBLE, ((MsgView) row.findViewById(R.id.msg_orders)).getVisibility());
        Fixtures.tap(threads, 0);
        ChattingActivity chat = Fixtures.start(ChattingActivity.class, TestBackend.next(main));
        ListView list = chat.findViewById(R.id.lv_message);
        TestBackend.waitFor("the history", () -> Fixtures.count(list) == 1);

        // Publishing from the dialog with empty input only toasts. A fresh dialog is fetched for
        // the second try, and that reply makes two rows and two stored chats.
        chat.findViewById(R.id.input_comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_publish_comment).performClick();
        assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
        chat.findViewById(R.id.input_comment).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_comment)).setText("在的");
        dialog.findViewById(R.id.btn_publish_comment).performClick();
        TestBackend.waitFor("the reply", () -> Fixtures.count(list) == 2);
        assertEquals("在的", ((TextView) Fixtures.row(list, 1).findViewById(R.id.tv_contet)).getText().toString());
        assertEquals(2, BackendServer.store().find("chats", m -> true).size());

        // A push whose id is b, the open chat's peer, appends a row and clears notification 7. A
        // push from any other id leaves the three rows alone.
        push("MESSAGE", b.id, "那明天见", 7);
        assertEquals(3, Fixtures.count(list));
        assertTrue(JPushInterface.getCalls().contains("clearNotificationById:7"));
        push("MESSAGE", "someone-else", "广告", 8);
        assertEquals(3, Fixtures.count(list));

        // The follow box toggles. The first tap follows b as refType 3, hides the follow bar and
        // sets isCollect in the result. The second tap removes that follow, leaving none.
        chat.findViewById(R.id.cb_attention).performClick();
        TestBackend.waitFor("followed", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, chat.findViewById(R.id.layout_attention).getVisibility());
        assertTrue(shadowOf(chat).getResultIntent().getBooleanExtra("isCollect", false));
        assertTrue(BackendServer.store().first("follows", f -> b.id.equals(f.getString("refId")) && "3".equals(f.getString("refType"))) != null);
        chat.findViewById(R.id.cb_attention).performClick();
        TestBackend.waitFor("unfollowed", () -> "已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(BackendServer.store().find("follows", f -> true).isEmpty());
    }

    @Test
    public void messageCentreAndChat() throws Exception {
        Fixtures.user("13900000002", "SELLER");
        // Twelve chats from b form one conversation with msgCount 12.
        for (int i = 0; i < 12; i++) Fixtures.call("POST", "message/chat", "userId", a.id, "content", "消息" + i);
        Fixtures.user("13900000001", "USER");
        MessageActivity centre = Fixtures.open(MessageActivity.class, null);
        ListView rows = centre.findViewById(R.id.lv_data);
        TestBackend.waitFor("the conversations", () -> Fixtures.count(rows) == 1);
        assertEquals(12, ((UserMessageBean) rows.getAdapter().getItem(0)).msgCount);
        Fixtures.tap(rows, 0);
        Intent open = TestBackend.next(centre);
        com.elsatro.service.ui2.view.ChattingActivity chat = Fixtures.start(com.elsatro.service.ui2.view.ChattingActivity.class, open);
        ListView list = chat.findViewById(R.id.lv_message);
        // The chat loads 10 messages first. A pull loads the older 2, with the list kept oldest
        // first from row 0 to row 11. A further pull finds nothing and toasts.
        TestBackend.waitFor("page 1", () -> Fixtures.count(list) == 10);
        Fixtures.pull(chat.findViewById(R.id.ptrframelayout), false);
        TestBackend.waitFor("older page", () -> Fixtures.count(list) == 12);
        assertEquals("消息0", ((UserMessageBean) list.getAdapter().getItem(0)).content);
        assertEquals("消息11", ((UserMessageBean) list.getAdapter().getItem(11)).content);
        Fixtures.pull(chat.findViewById(R.id.ptrframelayout), false);
        assertEquals("没有历史数据", ShadowToast.getTextOfLatestToast());

        // Empty content only toasts. A real send makes row 13, and a push from b makes row 14.
        chat.findViewById(R.id.tv_send).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) chat.findViewById(R.id.et_content)).setText("收到");
        chat.findViewById(R.id.tv_send).performClick();
        TestBackend.waitFor("sent", () -> Fixtures.count(list) == 13);
        assertEquals("收到", ((UserMessageBean) list.getAdapter().getItem(12)).content);
        push("MESSAGE", b.id, "好的", 9);
        assertEquals(14, Fixtures.count(list));

        // Sending leaves RESULT_OK on the chat, and returning that to the centre resets the
        // conversation's count to 0.
        assertEquals(Activity.RESULT_OK, shadowOf(chat).getResultCode());
        shadowOf(centre).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals(0, ((UserMessageBean) rows.getAdapter().getItem(0)).msgCount);
    }

    @Test
    public void orderLinkInNotice() throws Exception {
        // Inserts an unread COMMODITY_BUY notice with refId 77 straight into the store. Opening
        // the chat for the COMMODITY_BUY thread shows it with no input bar.
        BackendServer.store().insert("notices", new JSONObject().fluentPut("_userId", a.id).fluentPut("type", "COMMODITY_BUY")
                .fluentPut("title", "支付成功").fluentPut("content", "订单HFW20240101120000001支付成功").fluentPut("refId", "77").fluentPut("_read", false));
        UserMessageBean thread = new UserMessageBean();
        thread.userId = "COMMODITY_BUY";
        thread.nickName = "订单消息";
        thread.mtype = 0;
        com.elsatro.service.ui2.view.ChattingActivity chat = Fixtures.open(com.elsatro.service.ui2.view.ChattingActivity.class, Fixtures.bundle(thread, "userBean"));
        assertEquals(View.GONE, chat.findViewById(R.id.input_comment_container).getVisibility());
        ListView list = chat.findViewById(R.id.lv_message);
        TestBackend.waitFor("the notice", () -> Fixtures.count(list) == 1);
        TextView content = Fixtures.row(list, 0).findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        // The order number in the content becomes a clickable span. Clicking it opens
        // OrderDetailsActivity for order 77 as buyer and marks the notice read.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("HFW20240101120000001", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(content);
        Intent order = TestBackend.next(chat);
        assertEquals(OrderDetailsActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("77", ((ServiceOrderBean) order.getBundleExtra("bundle").getSerializable("ServiceOrderBean")).id);
        assertEquals("buyer", order.getBundleExtra("bundle").getString("order_role"));
        assertTrue(BackendServer.store().first("notices", n -> true).getBooleanValue("_read"));
    }

    @Test
    public void noticeOfAnOrderNumberAloneOrCutShort() throws Exception {
        // One content is only an order number; the other starts with the same letters but has no
        // digits. Both must show unchanged, in either order.
        String[] contents = {"HFW20240101120000001", "HFW开头的是订单号"};
        for (String content : contents) {
            BackendServer.store().insert("notices", new JSONObject().fluentPut("_userId", a.id).fluentPut("type", "COMMODITY_BUY")
                    .fluentPut("title", "订单").fluentPut("content", content).fluentPut("refId", "77").fluentPut("_read", false));
        }
        UserMessageBean thread = new UserMessageBean();
        thread.userId = "COMMODITY_BUY";
        thread.nickName = "订单消息";
        com.elsatro.service.ui2.view.ChattingActivity chat = Fixtures.open(com.elsatro.service.ui2.view.ChattingActivity.class, Fixtures.bundle(thread, "userBean"));
        ListView list = chat.findViewById(R.id.lv_message);
        TestBackend.waitFor("the notices", () -> Fixtures.count(list) == 2);
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < 2; i++) shown.add(((TextView) Fixtures.row(list, i).findViewById(R.id.tv_content)).getText().toString());
        assertEquals(new HashSet<>(Arrays.asList(contents)), shown);
    }

    @Test
    public void orderStatusScreenHearsPush() throws Exception {
        // Opens the status screen with a title and waits until its first auto refresh ends. Then
        // it stores a role application, and a push carrying only a status makes the list reload to
        // one row.
        Bundle bundle = new Bundle();
        bundle.putString("title", "申请进度");
        QueryOrderStatusActivity screen = Fixtures.open(QueryOrderStatusActivity.class, bundle);
        shadowOf(Looper.getMainLooper()).idle();
        in.srain.cube.views.ptr.PtrFrameLayout ptr = screen.findViewById(R.id.ptl_layout);
        TestBackend.waitFor("the empty list", () -> !ptr.isAutoRefresh());
        BackendServer.store().insert("roleApps", new JSONObject().fluentPut("userId", a.id).fluentPut("isPassive", false)
                .fluentPut("status", "UNPAID").fluentPut("orderNum", "SQ20240101").fluentPut("applyRole", "MEMBER"));
        push("{\"status\":\"OFFLINE_CHECK_APPROVED\"}", "审核通过", 5);
        TestBackend.waitFor("the refreshed list", () -> Fixtures.count(screen.findViewById(R.id.list_data_section)) == 1);
    }
}
