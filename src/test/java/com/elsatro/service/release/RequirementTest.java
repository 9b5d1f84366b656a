/*
 * Drives the question-release screens under Robolectric against an in-process test backend,
 * checking both the toasts each form shows for missing input and the records the backend ends up
 * holding. Each test signs in a phone number with a role, opens a screen, fills views by id and
 * taps them, then asserts on the next started intent and on rows read back from
 * BackendServer.store(). The helpers ask and detail create questions through direct backend calls
 * and open the detail screen only once its answers have loaded, so later checks do not race the
 * network. setUp and tearDown bracket every test with starting and stopping the backend.
 */
package com.elsatro.service.release;

import static com.elsatro.service.TestBackend.waitFor;
import static com.elsatro.service.release.Fixtures.*;
import static com.elsatro.service.TestBackend.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elsatro.service.R;
import com.elsatro.service.TestBackend;
import com.elsatro.service.bean.RequirementBean;
import com.elsatro.service.bean.ServiceOrderBean;
import com.elsatro.service.ui.release.ReleaseRequestActivity;
import com.elsatro.service.ui.release.ReleaseSuccActivity;
import com.elsatro.service.ui2.MainActivity;
import com.elsatro.service.ui2.PublishRequirementsActivity;
import com.elsatro.service.ui2.PublishRequirementsDetailActivity;
import com.elsatro.service.ui2.WithMeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import com.alibaba.fastjson.JSON;

/** Releasing questions (both forms), the success screen, the question detail and the hub. */
@RunWith(RobolectricTestRunner.class)
public class RequirementTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void releaseRequestFreeAndPaid() throws Exception {
        signIn("13800000001", "MEMBER");
        pictures("a.png");
        ReleaseRequestActivity form = open(ReleaseRequestActivity.class, null);
        // Each tap of the sure button with a field still empty must toast about the first missing
        // one, in this order: title, description, price, then the tip_request prompt.
        assertEquals("请输入标题", toastAfter(form, R.id.btn_sure));
        type(form, R.id.ed_title, "找保洁");
        assertEquals("请输入描述", toastAfter(form, R.id.btn_sure));
        type(form, R.id.ed_des, "周末两小时");
        assertEquals("请输入价格", toastAfter(form, R.id.btn_sure));
        type(form, R.id.ed_money, "0");
        // A price of "0" passes the price check; the form then stops at the tip_request prompt
        // until iv_add below adds the typed keyword.
        assertEquals(form.getString(R.string.tip_request), toastAfter(form, R.id.btn_sure));
        type(form, R.id.ed_key_words, "日常保洁");
        click(form, R.id.iv_add);
        click(form, R.id.tv_select_day);
        // The dialog entry at index 1 shows "3天" on the form, and the stored requirement carries
        // the matching expireTime "3d" checked below.
        chooseInDialog(1);
        assertEquals("3天", text(form, R.id.tv_day));
        pickPhotos(form, (AbsListView) form.findViewById(R.id.gv_photo), 1);
        click(form, R.id.btn_sure);
        // A free release goes straight to the success screen and finishes the form, with the new
        // row at status 1 and its id handed on as the order bean's refId.
        Intent succ = opened(form, "ReleaseSuccActivity");
        assertTrue(form.isFinishing());
        JSONObject r = only("requirements");
        assertEquals("3d", r.getString("expireTime"));
        assertEquals("日常保洁", r.getString("keyWords"));
        assertEquals(1, r.getJSONArray("_imageUrls").size());
        assertEquals(1, r.getIntValue("status"));
        assertEquals(r.getString("id"), ((ServiceOrderBean) bundle(succ).getSerializable("ServiceOrderBean")).refId);

        // A price of 20 takes the paid path instead: PayActivity opens with flag "request" and
        // this form stays open.
        ReleaseRequestActivity paid = open(ReleaseRequestActivity.class, null);
        type(paid, R.id.ed_title, "找维修");
        type(paid, R.id.ed_des, "水管");
        type(paid, R.id.ed_money, "20");
        type(paid, R.id.ed_key_words, "水电维修");
        click(paid, R.id.iv_add);
        click(paid, R.id.btn_sure);
        Intent pay = opened(paid, "PayActivity");
        assertEquals("request", bundle(pay).getString("flag"));
        assertFalse(paid.isFinishing());
        // The store now holds two requirements, so the paid one is found by title; it stays at
        // status 0 until payment.
        assertEquals(0, BackendServer.store().find("requirements", x -> "找维修".equals(x.getString("title"))).get(0).getIntValue("status"));
    }

    @Test
    public void afterAFreeRelease() throws Exception {
        signIn("13800000001", "MEMBER");
        // The order bean needs only a refId here; the look link wraps it as the id of a
        // RequirementBean for QuestionActivity, and no stored row is checked.
        ServiceOrderBean order = new ServiceOrderBean();
        order.refId = "42";
        ReleaseSuccActivity succ = open(ReleaseSuccActivity.class, args("ServiceOrderBean", order));
        click(succ, R.id.tv_look);
        Intent look = opened(succ, "QuestionActivity");
        assertEquals("42", ((RequirementBean) bundle(look).getSerializable("RequirementBean")).id);
        click(succ, R.id.tv_person);
        // The expected name includes the package segment ui, which the ui2 MainActivity imported
        // above does not match.
        Intent person = opened(succ, "ui.MainActivity");
        assertEquals("flag_person", bundle(person).getString("flag"));
        click(succ, R.id.tv_releses);
        opened(succ, "ReleaseRequestActivity");
        // After the third link the success screen must be finishing.
        assertTrue(succ.isFinishing());
    }

    /**
     * Shared start of the question-form tests: checks that a category is demanded first, picks the
     * tag through the search screen opened with flag_request_release, and returns the form showing
     * "日常保洁".
     */
    private static PublishRequirementsActivity questionForm() throws Exception {
        PublishRequirementsActivity form = open(PublishRequirementsActivity.class, null);
        assertEquals("请选择类别", toastAfter(form, R.id.tv_ok));
        click(form, R.id.tv_add_tag);
        Intent search = next(form);
        assertEquals("flag_request_release", bundle(search).getString("flag"));
        tagChosen(form, search);
        assertEquals("日常保洁", text(form, R.id.tv_add_tag));
        return form;
    }

    @Test
    public void publishQuestionFreeAndPaid() throws Exception {
        signIn("13800000001", "MEMBER");
        PublishRequirementsActivity form = questionForm();
        // After the category, the form checks the title and then the fee, one toast per tap.
        assertEquals("请输入需求的标题", toastAfter(form, R.id.tv_ok));
        type(form, R.id.et_title, "哪里修空调");
        assertEquals("请输入需求的酬金", toastAfter(form, R.id.tv_ok));
        // "0.00" counts as free: the form goes to WithMeActivity rather than payment, and the
        // stored fee reads "0.0".
        type(form, R.id.et_money, "0.00");
        click(form, R.id.tv_distance_select);
        chooseInDialog(1);
        // The distance entry at index 1 shows "5公里内" and is stored as the number 5.0 in _distance.
        assertEquals("5公里内", text(form, R.id.tv_distance));
        click(form, R.id.tv_ok);
        Intent mine = opened(form, "WithMeActivity");
        assertTrue(form.isFinishing());
        JSONObject r = only("requirements");
        assertEquals("0.0", r.getString("fee"));
        assertEquals(5.0, r.getDoubleValue("_distance"), 0);
        // The single tag id comes from the category picked in questionForm. The latitude must
        // equal 31.23 within 0.001, so the form sends the device position with the question.
        assertEquals("[11]", r.getJSONArray("_tagIds").toJSONString());
        assertEquals(31.23, r.getDoubleValue("latitude"), 0.001);

        // Unlike ReleaseRequestActivity, this form finishes itself when it hands a paid question
        // to PayActivity.
        PublishRequirementsActivity paid = questionForm();
        type(paid, R.id.et_title, "法律问题");
        type(paid, R.id.et_money, "15");
        click(paid, R.id.tv_ok);
        opened(paid, "PayActivity");
        assertTrue(paid.isFinishing());
    }

    /**
     * Creates a free question with a one-day expiry and tag 11 as the signed-in user; the refId of
     * the returned order is the requirement's key in the store.
     */
    private static String ask(String title) throws Exception {
        JSONObject order = (JSONObject) TestBackend.call("POST", "requirement", TestBackend.token(), "title", title,
                "description", "说明", "fee", "0", "tagIds", "11", "expireTime", "1d");
        return order.getString("refId");
    }

    /**
     * Opens the detail screen with the bean built from requirement/detail, then waits for the
     * asker's name and a second list row. Row 1 holds the first answer, which the accept step
     * below reads, so every question shown here must already have an answer.
     */
    private static PublishRequirementsDetailActivity detail(String id) throws Exception {
        // The row bean WithMeActivity / FoundActivity pass on.
        RequirementBean bean = JSON.parseObject(((JSONObject) TestBackend.call("GET",
                "requirement/detail", TestBackend.token(), "id", id)).toJSONString(), RequirementBean.class);
        PublishRequirementsDetailActivity screen = open(PublishRequirementsDetailActivity.class, args("RequirementBean", bean));
        waitFor("the answers", () -> screen.findViewById(R.id.tv_name) != null
                && !text(screen, R.id.tv_name).isEmpty() && ((ListView) screen.findViewById(R.id.list_view)).getCount() > 1);
        return screen;
    }

    @Test
    public void questionDetailAcceptNoAnswerAndAnswer() throws Exception {
        signIn("13800000002", "SELLER");
        // The seller's token is kept so answers can still be posted under that account after the
        // member signs in.
        String answerer = TestBackend.token();
        signIn("13800000001", "MEMBER");
        String accepted = ask("问题一"), closed = ask("问题二");
        for (String id : new String[]{accepted, closed}) {
            TestBackend.call("POST", "requirement/answer", answerer, "requirementId", id, "description", "我来答");
        }

        PublishRequirementsDetailActivity screen = detail(accepted);
        assertEquals("无满意答案", text(screen, R.id.tv_ok));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_countdown).getVisibility());
        // The question was created with expireTime "1d", so shortly afterwards the countdown reads
        // zero days and 23 hours.
        assertTrue(text(screen, R.id.cv_countdownview).startsWith("0天 23:"));
        ListView answers = screen.findViewById(R.id.list_view);
        // Accepting the answer in row 1 and confirming with "是" closes the screen and moves the
        // question to status 2.
        answers.getAdapter().getView(1, null, answers).findViewById(R.id.rb_accpet).performClick();
        tapDialog("是");
        waitFor("the accept", screen::isFinishing);
        assertEquals(2, BackendServer.store().get("requirements", accepted).getIntValue("status"));

        screen = detail(closed);
        // Refusing every answer with tv_ok and "是" moves the other question to status 4 instead.
        click(screen, R.id.tv_ok);
        tapDialog("是");
        waitFor("no answer", screen::isFinishing);
        assertEquals(4, BackendServer.store().get("requirements", closed).getIntValue("status"));
        screen = detail(closed);
        // Once closed, the question shows "无满意答案" as its state and no longer offers the tv_ok
        // action.
        assertEquals("无满意答案", text(screen, R.id.tv_buy));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_ok).getVisibility());
        BackendServer.store().get("requirements", closed).put("_expireAt", 0L); // expired: its end time shows instead of the countdown
        screen = detail(closed);
        assertTrue(screen.findViewById(R.id.tv_count_down).isShown());
        assertFalse(text(screen, R.id.tv_count_down).isEmpty());

        // Another member may answer an open question; a plain user may not.
        String open = ask("问题三");
        // detail() waits for more than one row, so the open question gets an answer before the new
        // member views it.
        TestBackend.call("POST", "requirement/answer", answerer, "requirementId", open, "description", "先答");
        signIn("13800000003", "MEMBER");
        screen = detail(open);
        assertEquals("立即回答", text(screen, R.id.tv_ok));
        click(screen, R.id.tv_ok);
        // The answer screen is started for a result, so it is read from the result queue rather
        // than the plain started-activity queue.
        Intent answer = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertTrue(screen(answer).endsWith("AnswerChattingActivity"));
        assertEquals(0, bundle(answer).getInt("type"));
        signIn("13800000004", "USER");
        // A USER account sees no tv_ok at all on the same open question.
        assertEquals(View.GONE, detail(open).findViewById(R.id.tv_ok).getVisibility());
    }

    @Test
    public void anAmountOfJustAPointIsRefused() throws Exception {
        signIn("13800000001", "MEMBER");
        PublishRequirementsActivity form = questionForm();
        type(form, R.id.et_title, "哪里修空调");
        type(form, R.id.et_money, ".");
        // A lone "." gets past the empty check but is refused as a malformed fee, and the form
        // stays open.
        assertEquals("请输入正确的酬金", toastAfter(form, R.id.tv_ok));
        assertFalse(form.isFinishing());
    }

    @Test
    public void aQuestionClosedBeforeItsEndShowsNoCountdown() throws Exception {
        signIn("13800000002", "SELLER");
        String answerer = TestBackend.token();
        signIn("13800000001", "MEMBER");
        String closed = ask("问题二");
        TestBackend.call("POST", "requirement/answer", answerer, "requirementId", closed, "description", "我来答");
        // Status 4 is forced while _expireAt still lies ahead, so the screen must hide the
        // countdown and show the end time even before expiry.
        BackendServer.store().get("requirements", closed).put("status", 4);
        PublishRequirementsDetailActivity screen = detail(closed);
        assertEquals(View.GONE, screen.findViewById(R.id.layout_countdown).getVisibility());
        assertTrue(screen.findViewById(R.id.tv_count_down).isShown());
    }

    @Test
    public void myQuestionsAndAnswersTabSwitchedWhileLoading() throws Exception {
        // One question belongs to another member and is answered by the signed-in member, so the
        // answers tab has a row of its own to load.
        signIn("13800000002", "MEMBER");
        String theirs = ask("别人的问题");
        signIn("13800000001", "MEMBER");
        String asked = ask("我的问题");
        TestBackend.call("POST", "requirement/answer", TestBackend.token(), "requirementId", theirs, "description", "我来答");
        WithMeActivity mine = open(WithMeActivity.class, null);
        ListView rows = mine.findViewById(R.id.list_view);
        waitFor("my questions", () -> rows.getCount() == 1);
        mine.findViewById(R.id.rb_anwer).performClick();
        // Switching back to the questions tab before the answers arrive must leave that late
        // answer out of the questions list, which ends with exactly the member's own question.
        mine.findViewById(R.id.rb_question).performClick(); // my answers are still loading
        waitFor("the questions tab", () -> rows.getCount() > 0
                && asked.equals(((RequirementBean) rows.getAdapter().getItem(rows.getCount() - 1)).id));
        assertEquals(1, rows.getCount());
    }

    @Test
    public void requirementHub() throws Exception {
        signIn("13800000001", "USER");
        MainActivity main = open(MainActivity.class, null);
        // The hub is ready once the listener count reads exactly "共有1个小偏好".
        waitFor("the listener count", () -> "共有1个小偏好".equals(text(main, R.id.tv_listener_number)));
        click(main, R.id.layout_requirement);
        // For a USER the requirement tile opens SjroleActivity; after the MEMBER sign-in below,
        // the same tile on the same screen opens the publish form.
        opened(main, "SjroleActivity");
        click(main, R.id.layout_we);
        opened(main, "WithMeActivity");
        click(main, R.id.layout_listenr);
        opened(main, "ListenerActivity");
        click(main, R.id.layout_found);
        // The found tile starts a screen that receives FoundActivity's class name in its
        // "fragment" extra.
        assertEquals("com.elsatro.service.ui2.FoundActivity", next(main).getStringExtra("fragment"));
        signIn("13800000001", "MEMBER");
        click(main, R.id.layout_requirement);
        opened(main, "PublishRequirementsActivity");
    }
}
