/*
 * Robolectric test of the IM screens built on JMessage. imLogin signs accounts in so messages can
 * be sent from each side. Then the conversation list, a chat, the full-screen picture viewer and
 * About are opened as the signed-in user. The list's header row reflects the app's own message
 * centre, which is fed by a chat posted through the test backend. The account logged in last
 * decides whose conversations the screens show, so the order of imLogin calls matters.
 */
package com.elsatro.service.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.TestBackend;
import com.elsatro.service.bean.UserMessageBean;
import com.elsatro.service.ui2.view.ChattingActivity;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;
import cn.zensaro.android.uikit.AboutActivity;
import cn.zensaro.android.uikit.JMessageActivity;
import cn.zensaro.android.uikit.chatting.APhotoActivity;
import cn.zensaro.android.uikit.chatting.ChatActivity;
import cn.zensaro.android.uikit.chatting.photoview.HackyViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

/** The IM conversation list with the message-centre header, a chat, a picture full screen, About. */
@RunWith(RobolectricTestRunner.class)
public class ImTest {

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /** Signs the IM account in (registering it first), as WelcomeActivity does. */
    private static void imLogin(String name) {
        // register is called every time, even for an account that exists. Both callbacks are null,
        // so results are ignored, and idling the main looper lets each step finish before the
        // next.
        JMessageClient.register(name, "pw", null);
        shadowOf(Looper.getMainLooper()).idle();
        JMessageClient.login(name, "pw", null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void conversationsChatAndPicture() throws Exception {
        Fixtures.start();
        // Backend users: the seller posts a chat to the user, and it becomes the latest message in
        // the list's header.
        com.elsatro.service.bean.UserBean peer = Fixtures.user("13400000002", "SELLER");
        com.elsatro.service.bean.UserBean me = Fixtures.user("13400000001", "USER");
        Fixtures.user("13400000002", "SELLER");
        Fixtures.call("POST", "message/chat", "userId", me.id, "content", "订单已发货");
        Fixtures.user("13400000001", "USER");

        // Both IM accounts now exist. The peer, logged in last, sends the user a text and a 6x4
        // PNG picture, then the user logs back in.
        imLogin("13400000001");
        imLogin("13400000002");
        Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "im.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JMessageClient.sendMessage(JMessageClient.createSingleTextMessage("13400000001", null, "在吗"));
        Message image = JMessageClient.createSingleImageMessage("13400000001", null, picture);
        JMessageClient.sendMessage(image);
        imLogin("13400000001");

        // The list waits for its single header row; the conversation with the peer is then the
        // only ordinary row.
        JMessageActivity list = Fixtures.open(JMessageActivity.class, null);
        ListView lv = list.findViewById(R.id.lv_jmessage);
        TestBackend.waitFor("the header", () -> lv.getHeaderViewsCount() == 1);
        assertEquals("订单已发货", ((TextView) lv.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals(1, Fixtures.count(lv));
        // Tapping that row starts ChatActivity with the peer's id as targetId.
        Fixtures.tap(lv, 0);
        Intent open = TestBackend.next(list);
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("13400000002", open.getStringExtra("targetId"));

        ChatActivity chat = Fixtures.start(ChatActivity.class, open);
        ListView messages = chat.findViewById(R.id.lv_message);
        // The peer's two messages are shown, with the text at row 0 and the picture at row 1.
        assertEquals(2, Fixtures.count(messages));
        assertEquals("在吗", ((TextView) Fixtures.row(messages, 0).findViewById(R.id.tv_content)).getText().toString());
        ((EditText) chat.findViewById(R.id.et_content)).setText("在的");
        // Sending adds a third row after one looper pass. Having opened the chat, the conversation
        // has no unread messages.
        chat.findViewById(R.id.tv_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, Fixtures.count(messages));
        assertEquals(0, JMessageClient.getConversationList().get(0).getUnReadMsgCnt());

        // messages arrive from the peer and from someone new; JMessage tells its receivers on its own thread
        imLogin("13400000002");
        JMessageClient.sendMessage(JMessageClient.createSingleTextMessage("13400000001", null, "好的"));
        imLogin("13400000003");
        JMessageClient.sendMessage(JMessageClient.createSingleTextMessage("13400000001", null, "你好"));
        imLogin("13400000001");
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // Posts a MessageEvent from a plain thread, as JMessage would, and keeps any exception it
        // throws. After the looper idles, the chat must show the peer's new message (4 rows) and
        // the list a second conversation from the new sender.
        Thread delivery = new Thread(() -> EventBus.getDefault().post(new MessageEvent(null)));
        delivery.setUncaughtExceptionHandler((thread, e) -> failure.set(e));
        delivery.start();
        delivery.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(failure.get());
        assertEquals(4, Fixtures.count(messages));
        assertEquals(2, Fixtures.count(lv));

        // Tapping the picture row opens APhotoActivity. Its progress dialog hides once the picture
        // is downloaded, after which the page shows a bitmap and the message has a local path.
        Fixtures.tap(messages, 1);
        Intent photo = TestBackend.next(chat);
        APhotoActivity viewer = Fixtures.start(APhotoActivity.class, photo);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        TestBackend.waitFor("downloaded", () -> !progress.isShowing());
        HackyViewPager pager = viewer.findViewById(R.id.viewpager);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView page = (ImageView) pager.getChildAt(0);
        assertTrue(page.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((cn.jpush.im.android.api.content.ImageContent) JMessageClient.getConversationList().get(0).getMessage(
                photo.getBundleExtra("bundle").getInt("msgId")).getContent()).getLocalPath());

        // Index -1 plus one header is position 0, the header row. It opens the app's
        // ChattingActivity, and a RESULT_OK result from it hides the header's badge.
        Fixtures.tap(lv, -1);
        Intent header = TestBackend.next(list);
        assertEquals(ChattingActivity.class.getName(), header.getComponent().getClassName());
        shadowOf(list).receiveResult(header, Activity.RESULT_OK, null);
        assertEquals(android.view.View.GONE, lv.findViewById(R.id.msg_orders).getVisibility());

        // About only has to build.
        assertNotNull(Fixtures.open(AboutActivity.class, null));
    }
}
