/*
 * Robolectric tests of the answer-chat screen against the in-process test backend. Each test signs
 * a user in through Fixtures and opens AnswerChattingActivity with the question, and sometimes an
 * answer, in its bundle. It then drives views or the activity's callbacks, waits on TestBackend,
 * and checks toasts, view visibility and the rows BackendServer stored. The screen acts as
 * whichever user was signed in last, so every test switches users with Fixtures.user before
 * opening it. setUp leaves a seller, an asker and the asker's question; tearDown stops the backend
 * after each test.
 */
package com.elsatro.service.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elsatro.service.R;
import com.elsatro.service.TestBackend;
import com.elsatro.service.bean.CommentsBean;
import com.elsatro.service.bean.RequirementBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.ui2.view.AnswerChattingActivity;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import backend.BackendServer;

/** Answering by chat with text, voice and a picture, the talk under one answer, playing a voice. */
@RunWith(RobolectricTestRunner.class)
public class AnswerChatTest {
    /**
     * Set by setUp for every test. The asker signs in last, so the question posted there belongs
     * to it; the helper is the seller who later answers or comments.
     */
    private UserBean asker, helper;
    private RequirementBean question;

    @Before
    public void setUp() throws Exception {
        Fixtures.start();
        helper = Fixtures.user("13600000002", "SELLER");
        asker = Fixtures.user("13600000001", "USER");
        // Only id and createUser are set on the bean that is handed to the screen in its bundle.
        question = new RequirementBean();
        question.id = Fixtures.ask("电脑蓝屏");
        question.createUser = asker;
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /**
     * The tests pass type 0 with a null answer to answer the question itself, and type 1 with an
     * existing answer to open the talk under that answer.
     */
    private AnswerChattingActivity chat(int type, CommentsBean answer) {
        Bundle bundle = Fixtures.bundle(question, "RequirementBean");
        bundle.putInt("type", type);
        bundle.putSerializable("commentsBean", answer);
        return Fixtures.open(AnswerChattingActivity.class, bundle);
    }

    /**
     * Writes the bytes into the app's cache dir, replacing any file of that name, and returns the
     * file; used for the voice answer.
     */
    private static File file(String name, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /**
     * The predicate matches every row, so this returns whatever the store yields first. The checks
     * after each answer rely on that being the reply just posted.
     */
    private static JSONObject lastReply() {
        return BackendServer.store().first("replies", r -> true);
    }

    @Test
    public void answerByChat() throws Exception {
        // Switches the app's user to the seller, since setUp left the asker signed in.
        Fixtures.user("13600000002", "SELLER");
        AnswerChattingActivity chat = chat(0, null);
        // Refreshes the screen and then delivers a REQUIREMENT_REPLY push from the asker, with
        // notification id 3, before any content is typed.
        Fixtures.pull(chat.findViewById(R.id.ptrframelayout), false);
        MessagesTest.push("REQUIREMENT_REPLY", asker.id, "新回复", 3);
        ((EditText) chat.findViewById(R.id.et_content)).setText("  ");
        // Two spaces count as empty: the screen shows a toast and posts nothing, which the count
        // of three replies at the end depends on.
        chat.findViewById(R.id.tv_send).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // The right-menu button is tapped before the text answer is sent. That text reply is then
        // stored with only false, unlike the voice reply below.
        chat.findViewById(R.id.btn_rightmenu).performClick();
        ((EditText) chat.findViewById(R.id.et_content)).setText("重装驱动");
        chat.findViewById(R.id.tv_send).performClick();
        // The screen finishes itself once the answer is accepted, so waitFor polls isFinishing
        // rather than the request.
        TestBackend.waitFor("answered", chat::isFinishing);
        assertEquals("应答成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(chat).getResultCode());
        assertEquals("text", lastReply().getString("contentType"));
        assertFalse(lastReply().getBooleanValue("only"));

        // Four bytes are written as v.amr, and ShadowMediaPlayer is told that file lasts 4000 ms.
        // The screen reads that duration and sends it as voiceTime.
        File voice = file("v.amr", new byte[]{1, 2, 3, 4});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(voice)),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        AnswerChattingActivity byVoice = chat(0, null);
        // Calls the recorder's finish callback directly with the file, so the upload starts
        // without any recording.
        byVoice.onfinsh(voice);
        TestBackend.waitFor("voice answered", byVoice::isFinishing);
        assertEquals("voice", lastReply().getString("contentType"));
        // The stored description is the uploaded file's path on the backend, under
        // requirement/voice/.
        assertTrue(lastReply().getString("description").contains("requirement/voice/"));
        assertEquals(4000, lastReply().getIntValue("voiceTime"));
        assertTrue(lastReply().getBooleanValue("only"));

        // A real 8x8 PNG is written so the picture path has an image it can decode.
        // onHanlderSuccess is then called as the gallery would call it, with that one photo.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        AnswerChattingActivity byPicture = chat(0, null);
        byPicture.onHanlderSuccess(0, Collections.singletonList(new PhotoInfo(picture.getAbsolutePath())));
        TestBackend.waitFor("picture answered", byPicture::isFinishing);
        assertEquals("image", lastReply().getString("contentType"));
        // Text, voice and picture give three stored replies; the whitespace-only send stored none.
        assertEquals(3, BackendServer.store().find("replies", r -> true).size());

        // A third user, who neither asked nor answered, gets no input bar on the same question.
        Fixtures.user("13600000003", "USER");
        assertEquals(View.GONE, chat(0, null).findViewById(R.id.input_comment_container).getVisibility());
    }

    @Test
    public void talkUnderAnswerAndPlayVoice() throws Exception {
        // The seller answers, then posts a voice comment under that answer whose description is a
        // URL on the test backend. That URL is what the player will be asked to play.
        Fixtures.user("13600000002", "SELLER");
        String reply = Fixtures.answer(question.id, "重装驱动");
        String url = BackendServer.baseUrl() + "files/voice.amr";
        Fixtures.call("POST", "requirement/answer/comment", "requirementReplyId", reply, "description", url,
                "contentType", "voice", "voiceTime", "2000");
        // Only the id is set; it is all the thread needs to load.
        CommentsBean answer = new CommentsBean();
        answer.id = reply;

        // A different seller opens the thread. It lists the answer and the voice comment as two
        // rows, and this user gets no input bar.
        Fixtures.user("13600000003", "SELLER");
        AnswerChattingActivity outsider = chat(1, answer);
        TestBackend.waitFor("the thread", () -> Fixtures.count(outsider.findViewById(R.id.lv_message)) == 2);
        assertEquals(View.GONE, outsider.findViewById(R.id.input_comment_container).getVisibility());
        // that screen is on the other user's phone: the asker's pushes don't reach it (two reloads at once can trip
        // loopj's shared HttpContext: "Connection has been shut down")
        com.moor.imkf.eventbus.EventBus.getDefault().unregister(outsider);

        // The asker sees the same two rows and, unlike the outsider, an input bar.
        Fixtures.user("13600000001", "USER");
        AnswerChattingActivity chat = chat(1, answer);
        TestBackend.waitFor("the thread", () -> Fixtures.count(chat.findViewById(R.id.lv_message)) == 2);
        ListView list = chat.findViewById(R.id.lv_message);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.input_comment_container).getVisibility());
        ((EditText) chat.findViewById(R.id.et_content)).setText("谢谢");
        // Sending adds the row at once with isUpload false. The same bean flips to true once the
        // backend accepts it, which is what waitFor polls.
        chat.findViewById(R.id.tv_send).performClick();
        assertEquals(3, Fixtures.count(list));
        CommentsBean pending = (CommentsBean) list.getAdapter().getItem(2);
        assertFalse(pending.isUpload);
        TestBackend.waitFor("sent", () -> pending.isUpload);
        assertEquals("谢谢", BackendServer.store().first("replyComments", c -> true).getString("description"));

        // The seller's reply goes straight to the backend. The asker's screen only learns of it
        // through the push, whose reload brings the count from 3 to 4.
        Fixtures.user("13600000002", "SELLER");
        Fixtures.call("POST", "requirement/answer/comment", "requirementReplyId", reply, "description", "不客气");
        Fixtures.user("13600000001", "USER");
        MessagesTest.push("REQUIREMENT_REPLY", helper.id, "不客气", 4);
        TestBackend.waitFor("reloaded", () -> Fixtures.count(list) == 4);
        assertEquals("不客气", ((CommentsBean) list.getAdapter().getItem(3)).description);

        // Tells the player the voice URL lasts 2000 ms so it can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // A headset-plug broadcast with state 1 is delivered and the looper idled, after which
        // speakerphone must be off.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE);
        assertFalse(audio.isSpeakerphoneOn());
        // The voice comment is at row 0 or row 1 depending on the order the server returns; the
        // other row is the text answer.
        int voiceRow = ((CommentsBean) list.getAdapter().getItem(0)).contentType.equals("voice") ? 0 : 1;
        // A fresh row view comes from the adapter. Clicking its content starts playback in the
        // adapter, and the looper is idled so the player can start.
        View row = list.getAdapter().getView(voiceRow, null, list);
        row.findViewById(R.id.jmui_msg_content).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The adapter keeps its MediaPlayer in a private field named mp, read here by reflection.
        // It must be playing, and the row's voice icon animation must be running.
        java.lang.reflect.Field mp = list.getAdapter().getClass().getDeclaredField("mp");
        mp.setAccessible(true);
        assertTrue(((MediaPlayer) mp.get(list.getAdapter())).isPlaying());
        assertTrue(((android.graphics.drawable.AnimationDrawable) row.findViewById(R.id.jmui_voice_iv).getBackground()).isRunning());
    }
}
