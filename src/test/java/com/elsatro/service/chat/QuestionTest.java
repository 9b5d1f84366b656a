/*
 * Drives the question screens against the backend that Fixtures.start brings up. Each test checks
 * both what the screens show and what ends up in the backend store's collections (requirements,
 * replies, replyComments, follows, transactions). setUp creates a seller helper and then an asker,
 * in that order, so q is asked while the asker is the latest user. Tests call Fixtures.user again
 * before opening a screen whenever the viewer matters. question() opens QuestionActivity the way a
 * list row would, and confirm() taps a button of the newest confirm dialog. Loading is
 * asynchronous, so most steps wait with TestBackend.waitFor before asserting.
 */
package com.elsatro.service.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsatro.service.R;
import com.elsatro.service.TestBackend;
import com.elsatro.service.bean.RequirementBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.ui.LoginActivity;
import com.elsatro.service.ui.found.AnswerActivity;
import com.elsatro.service.ui.found.QuestionActivity;
import com.elsatro.service.ui.personal.AnswerDetailActivity;
import com.elsatro.service.ui.personal.AnswerListActivity;
import com.elsatro.service.ui.personal.MyProblemActivity;
import com.elsatro.service.utils.ACache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** A question with its answers, answering, replying, accepting, "no satisfactory answer", my questions and answers. */
@RunWith(RobolectricTestRunner.class)
public class QuestionTest {
    /**
     * helper posts answers and is the expected payee on acceptance; asker owns q and is set as the
     * createUser of the row that question() builds.
     */
    private UserBean asker, helper;
    /**
     * Id of the question made in setUp, used as the key into the store's requirements collection.
     */
    private String q;

    @Before
    public void setUp() throws Exception {
        // Started before the user and question fixtures below; tearDown stops it through
        // TestBackend.stop.
        Fixtures.start();
        helper = Fixtures.user("13700000002", "SELLER");
        asker = Fixtures.user("13700000001", "USER");
        q = Fixtures.ask("空调不制冷");
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /** The question as a list row hands it over: its id and asker. */
    private QuestionActivity question(String id) {
        // Only id and createUser are filled in, so the screen must load the content and answers
        // itself, which is why callers wait for tv_content or the list count.
        RequirementBean bean = new RequirementBean();
        bean.id = id;
        bean.createUser = asker;
        return Fixtures.open(QuestionActivity.class, Fixtures.bundle(bean, "RequirementBean"));
    }

    /** Taps a button of the confirm dialog now showing. */
    static void confirm(int index) {
        // Buttons sit in buttonLayout in the order the dialog was given them. Index 1 is the
        // second button, tapped to accept or to declare no satisfactory answer; the delete dialog
        // is confirmed with index 0.
        ViewGroup buttons = ShadowDialog.getLatestDialog().findViewById(R.id.buttonLayout);
        buttons.getChildAt(index).performClick();
    }

    @Test
    public void answerByForm() throws Exception {
        // Makes the helper the current user again, since setUp ended with the asker; the answer
        // bar layout_botoom is then expected to be visible.
        Fixtures.user("13700000002", "SELLER");
        QuestionActivity question = question(q);
        // The list view can exist before the request returns, so the wait also requires the loaded
        // content text.
        TestBackend.waitFor("the question", () -> question.findViewById(R.id.list_view) != null
                && "空调不制冷".equals(((TextView) question.findViewById(R.id.tv_content)).getText().toString()));
        ListView list = question.findViewById(R.id.list_view);
        // A single opening of q so far gives the browse label found inside the list a count of 1.
        assertEquals("1次浏览", ((TextView) list.findViewById(R.id.tv_browser)).getText().toString());
        assertEquals(View.VISIBLE, question.findViewById(R.id.layout_botoom).getVisibility());
        question.findViewById(R.id.btn_answer).performClick();
        // The answer button starts AnswerActivity. The same intent is handed back through
        // receiveResult further down, so the question screen reloads its answers.
        Intent intent = TestBackend.next(question);
        AnswerActivity answer = Fixtures.start(AnswerActivity.class, intent);
        // Submitting an empty description only raises a toast. The store check below finds the
        // typed text as the first reply, so nothing was posted at this point.
        answer.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入回答内容", ShadowToast.getTextOfLatestToast());
        ((EditText) answer.findViewById(R.id.et_description)).setText("清洗滤网，检查冷媒");
        answer.findViewById(R.id.btn_submit).performClick();
        // A successful post finishes AnswerActivity with RESULT_OK, as the next assertion checks.
        TestBackend.waitFor("posted", answer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(answer).getResultCode());
        assertEquals("清洗滤网，检查冷媒", BackendServer.store().first("replies", r -> true).getString("description"));
        // Robolectric does not deliver activity results on its own; feeding RESULT_OK back
        // triggers the list refresh awaited next.
        shadowOf(question).receiveResult(intent, Activity.RESULT_OK, null);
        TestBackend.waitFor("the answer", () -> Fixtures.count(list) == 1);
        assertEquals("清洗滤网，检查冷媒", ((TextView) Fixtures.row(list, 0).findViewById(R.id.tv_content)).getText().toString());

        // These two answers bring the helper to three on q. The answer button then refuses with
        // the three-times toast instead of opening AnswerActivity.
        Fixtures.answer(q, "第二次");
        Fixtures.answer(q, "第三次");
        QuestionActivity again = question(q);
        TestBackend.waitFor("the answers", () -> Fixtures.count(again.findViewById(R.id.list_view)) == 3);
        again.findViewById(R.id.btn_answer).performClick();
        assertEquals("同一个问题只能回答3次", ShadowToast.getTextOfLatestToast());
        // A USER-role viewer gets the role toast rather than the answer screen.
        Fixtures.user("13700000003", "USER");
        QuestionActivity third = question(q);
        TestBackend.waitFor("the question", () -> third.findViewById(R.id.btn_answer) != null);
        third.findViewById(R.id.btn_answer).performClick();
        assertEquals("不能应答,请升级您的角色", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followQuestion() throws Exception {
        // Dropping the cached user makes the viewer anonymous, so tapping follow must start
        // LoginActivity.
        ACache.get(RuntimeEnvironment.getApplication()).remove(UserBean.KEY);
        QuestionActivity anonymous = question(q);
        TestBackend.waitFor("the question", () -> Fixtures.count(anonymous.findViewById(R.id.list_view)) == 0
                && anonymous.findViewById(R.id.cb_attention) != null);
        anonymous.findViewById(R.id.cb_attention).performClick();
        assertEquals(LoginActivity.class.getName(), TestBackend.next(anonymous).getComponent().getClassName());
        // The box is left unchecked because no follow was made while signed out.
        assertFalse(((android.widget.CheckBox) anonymous.findViewById(R.id.cb_attention)).isChecked());

        Fixtures.user("13700000003", "USER");
        QuestionActivity question = question(q);
        TestBackend.waitFor("the question", () -> question.findViewById(R.id.list_view) != null
                && "空调不制冷".equals(((TextView) question.findViewById(R.id.tv_content)).getText().toString()));
        question.findViewById(R.id.cb_attention).performClick();
        TestBackend.waitFor("followed", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // The result intent carries isCollect=true for the screen that opened this one.
        assertTrue(shadowOf(question).getResultIntent().getBooleanExtra("isCollect", false));
        // A follow of a question is stored with refType "1" and the question's id as refId.
        assertNotNull(BackendServer.store().first("follows", f -> q.equals(f.getString("refId")) && "1".equals(f.getString("refType"))));
        question.findViewById(R.id.cb_attention).performClick();
        TestBackend.waitFor("unfollowed", () -> "已取消".equals(ShadowToast.getTextOfLatestToast()));
        // Unfollowing removes the follow record, so the collection ends empty.
        assertTrue(BackendServer.store().find("follows", f -> true).isEmpty());
    }

    @Test
    public void replyAndAccept() throws Exception {
        // Gives the stored question a fee of 10.0. The last assertion of this test expects a
        // transaction of amount 10 for the helper once an answer is accepted.
        JSONObject r = BackendServer.store().get("requirements", q);
        r.put("fee", "10.0");
        Fixtures.user("13700000002", "SELLER");
        String first = Fixtures.answer(q, "换个遥控器电池");
        Fixtures.answer(q, "重启空调");
        // The asker becomes current again, so the screen is seen by the question's owner, who gets
        // no answer bar.
        Fixtures.user("13700000001", "USER");
        QuestionActivity question = question(q);
        TestBackend.waitFor("the answers", () -> Fixtures.count(question.findViewById(R.id.list_view)) == 2);
        ListView list = question.findViewById(R.id.list_view);
        assertEquals(View.GONE, question.findViewById(R.id.layout_botoom).getVisibility());
        int row = ((com.elsatro.service.bean.CommentsBean) list.getAdapter().getItem(1)).id.equals(first) ? 0 : 1;
        assertEquals(View.GONE, Fixtures.row(list, row).findViewById(R.id.btn_accepted).getVisibility());
        // Tapping an answer row opens a comment dialog whose hint names the answer's author, the
        // helper.
        Fixtures.tap(list, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("回复" + helper.nickName, ((EditText) dialog.findViewById(R.id.input_comment)).getHint().toString());
        ((EditText) dialog.findViewById(R.id.input_comment)).setText("试过了，没用");
        dialog.findViewById(R.id.btn_publish_comment).performClick();
        // The reply appears in the row's tv_comment, prefixed with the asker's own label, once the
        // backend has stored it under replyComments.
        TestBackend.waitFor("the reply", () -> Fixtures.row(list, row).findViewById(R.id.tv_comment).getVisibility() == View.VISIBLE);
        assertEquals("我回复:试过了，没用", ((TextView) Fixtures.row(list, row).findViewById(R.id.tv_comment)).getText().toString());
        assertEquals("试过了，没用", BackendServer.store().first("replyComments", c -> true).getString("description"));
        // A second tap on an already replied answer only raises a toast, so each answer takes one
        // reply from the asker.
        Fixtures.tap(list, row);
        assertEquals("已经回复过了", ShadowToast.getTextOfLatestToast());

        // Accepting asks for confirmation first; button 1 confirms.
        Fixtures.row(list, row).findViewById(R.id.btn_accept).performClick();
        confirm(1);
        // Acceptance finishes the screen with isAccpect=true, sets the question to status 2, marks
        // the reply applied and records the fee as a transaction for the helper.
        TestBackend.waitFor("accepted", question::isFinishing);
        assertTrue(shadowOf(question).getResultIntent().getBooleanExtra("isAccpect", false));
        assertEquals(2, BackendServer.store().get("requirements", q).getIntValue("status"));
        assertTrue(BackendServer.store().get("replies", first).getBooleanValue("applied"));
        assertNotNull(BackendServer.store().first("transactions", t -> helper.id.equals(t.getString("_userId")) && t.getDoubleValue("amount") == 10));
    }

    @Test
    public void myQuestionsTabSwitchedWhileLoading() throws Exception {
        // This question is put at status 4, the value that the no-satisfactory-answer action sets
        // in the other test, so it belongs on the complete tab.
        String closed = Fixtures.ask("旧问题");
        BackendServer.store().get("requirements", closed).put("status", 4);
        MyProblemActivity mine = Fixtures.open(MyProblemActivity.class, null);
        mine.findViewById(R.id.rb_complete).performClick(); // the open questions are still loading
        ListView rows = mine.findViewById(R.id.lv_data);
        // Waits until the last row is the closed question, then requires exactly one row. Rows
        // from the open-tab load that finishes late must not be mixed into the complete tab.
        TestBackend.waitFor("the complete tab", () -> Fixtures.count(rows) > 0
                && closed.equals(((RequirementBean) rows.getAdapter().getItem(Fixtures.count(rows) - 1)).id));
        assertEquals(1, Fixtures.count(rows));
    }

    @Test
    public void noSatisfactoryAnswerAndMyQuestions() throws Exception {
        // other never gets an answer and so can be deleted, while q gets one answer from the
        // helper.
        String other = Fixtures.ask("没人答的问题");
        Fixtures.user("13700000002", "SELLER");
        Fixtures.answer(q, "换个遥控器电池");
        Fixtures.user("13700000001", "USER");
        MyProblemActivity mine = Fixtures.open(MyProblemActivity.class, null);
        ListView rows = mine.findViewById(R.id.lv_data);
        TestBackend.waitFor("my questions", () -> Fixtures.count(rows) == 2);
        // Runs the main looper a further second, so any late reload would show up as a changed
        // count before it is asserted to still be 2.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(2, Fixtures.count(rows));
        // The unanswered question's row is found by id instead of relying on list order.
        int empty = ((RequirementBean) rows.getAdapter().getItem(0)).id.equals(other) ? 0 : 1;
        Fixtures.row(rows, empty).findViewById(R.id.iv_delete).performClick();
        // In the delete dialog it is button 0 that goes ahead.
        confirm(0);
        TestBackend.waitFor("deleted", () -> Fixtures.count(rows) == 1);
        // Deletion removes the record from the store, not only the row.
        assertEquals(null, BackendServer.store().get("requirements", other));
        View row = Fixtures.row(rows, 0);
        // The answered question has no delete icon, shows one answerer and shows the new-message
        // tip.
        assertEquals(View.GONE, row.findViewById(R.id.iv_delete).getVisibility());
        assertEquals("1个人应答", ((TextView) row.findViewById(R.id.tv_num)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_message_tip).getVisibility());
        row.findViewById(R.id.tv_num).performClick();
        // The tip is hidden as soon as the count is tapped, before the detail screen starts.
        assertEquals(View.GONE, Fixtures.row(rows, 0).findViewById(R.id.iv_message_tip).getVisibility());
        Intent intent = TestBackend.next(mine);
        AnswerDetailActivity detail = Fixtures.start(AnswerDetailActivity.class, intent);
        TestBackend.waitFor("the answers", () -> Fixtures.count(detail.findViewById(R.id.lv_service)) == 1);
        ListView answers = detail.findViewById(R.id.lv_service);
        // Declaring no satisfactory answer, confirmed with button 1, closes q at status 4. After
        // the result is handed back, my open list is empty.
        Fixtures.row(answers, 0).findViewById(R.id.tv_noanwer).performClick();
        confirm(1);
        TestBackend.waitFor("closed", detail::isFinishing);
        assertEquals(4, BackendServer.store().get("requirements", q).getIntValue("status"));
        shadowOf(mine).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(0, Fixtures.count(rows));

        // Opens the detail screen directly for a final question, passing only its id and
        // isFinal=true.
        Bundle done = new Bundle();
        RequirementBean closed = new RequirementBean();
        closed.id = q;
        done.putSerializable("RequirementBean", closed);
        done.putBoolean("isFinal", true);
        AnswerDetailActivity review = Fixtures.open(AnswerDetailActivity.class, done);
        TestBackend.waitFor("the answers", () -> Fixtures.count(review.findViewById(R.id.lv_service)) == 1);
        ListView list = review.findViewById(R.id.lv_service);
        // In final mode the no-answer label shows and the accept button is hidden, but the answer
        // text stays on screen.
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_noanwer).getVisibility());
        assertEquals(View.GONE, Fixtures.row(list, 0).findViewById(R.id.btn_accept).getVisibility());
        assertTrue(list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.tv_content).isShown()); // a final question still shows its answers' text

        // As the helper, the first tab of answered questions is empty because q is closed. The
        // second radio tab lists q by its content.
        Fixtures.user("13700000002", "SELLER");
        AnswerListActivity answered = Fixtures.open(AnswerListActivity.class, null);
        ListView mineAnswered = answered.findViewById(R.id.lv_data);
        // Lets the first tab's load settle for a second, so the zero count is not read before
        // loading has run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        TestBackend.waitFor("nothing open", () -> Fixtures.count(mineAnswered) == 0);
        ((android.widget.RadioGroup) answered.findViewById(R.id.radio_group)).getChildAt(1).performClick();
        TestBackend.waitFor("the closed one", () -> Fixtures.count(mineAnswered) == 1);
        assertEquals("空调不制冷", ((TextView) Fixtures.row(mineAnswered, 0).findViewById(R.id.tv_title)).getText().toString());
    }
}
