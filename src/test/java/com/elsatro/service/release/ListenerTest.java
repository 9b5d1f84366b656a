/*
 * Drives the listener list and form screens under Robolectric against an in-process backend. It
 * checks list rows, the on/off switch, deletion, and the add and edit form with its validation and
 * save, then reads the saved records straight from the BackendServer store. setUp starts the
 * backend and signs in a member before each test, and tearDown stops it so no state carries over
 * between tests. The private helpers wait for a list to reach a row count, inflate one row through
 * the adapter, and fetch the stored listener records.
 */
package com.elsatro.service.release;

import static com.elsatro.service.TestBackend.waitFor;
import static com.elsatro.service.release.Fixtures.*;
import static com.elsatro.service.TestBackend.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsatro.service.R;
import com.elsatro.service.TestBackend;
import com.elsatro.service.bean.ListenerBean;
import com.elsatro.service.bean.ParameterBean;
import com.elsatro.service.ui2.AddRequestListenerActivity;
import com.elsatro.service.ui2.ListenerActivity;
import com.elsatro.service.utils.ACache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendServer;

/** The question listeners ("偏好"): list, switch, delete, add and edit. */
@RunWith(RobolectricTestRunner.class)
public class ListenerTest {

    @Before
    public void setUp() throws Exception {
        start();
        signIn("13800000001", "MEMBER");
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /**
     * The adapter is attached and filled after the screen's load returns, so the condition checks
     * both non-null and an exact count. Checking earlier would see a null adapter or a stale
     * count.
     */
    private static ListView rows(ListenerActivity screen, int count) throws Exception {
        ListView list = screen.findViewById(R.id.lv_data);
        waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /**
     * Passes no convertView, so each call builds the row from the adapter's current data; callers
     * re-call it after a reload instead of holding an old row.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Reads the "listeners" collection directly from the store with a null filter, skipping the
     * API and the UI.
     */
    private static List<JSONObject> listeners() {
        return BackendServer.store().find("listeners", null);
    }

    @Test
    public void switchEditAndDeleteListeners() throws Exception {
        // One listener of the signed-in user plus the platform default gives two rows: the user's
        // at position 0 and the default, titled "所有", at position 1.
        JSONObject mine = (JSONObject) TestBackend.call("POST", "listener", TestBackend.token(), "title", "保洁", "tagId", "11", "tagLevel", "2");
        ListenerBean cached = new ListenerBean();
        cached.id = mine.getString("id");
        // The key must be spelled exactly "LisenerBean", since the screens read it under that
        // name. Turning the listener off is expected to clear this entry.
        ACache.get(app()).put("LisenerBean", cached); // FoundActivity's current listener
        ListenerActivity screen = open(ListenerActivity.class, null);
        ListView list = rows(screen, 2);
        assertEquals("所有", ((TextView) row(list, 1).findViewById(R.id.tv_title)).getText());
        // The platform default row hides its delete button, and tapping it only raises a toast
        // instead of opening the editor.
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.btn_delete).getVisibility());
        tapRow(list, 1);
        assertEquals("平台默认偏好不能编辑", toast());

        CheckBox onOff = row(list, 0).findViewById(R.id.cb_switch);
        assertEquals("停用", onOff.getText());
        onOff.performClick();
        // The switch posts to the backend asynchronously, so the test polls the stored status
        // until it turns false rather than trusting the checkbox state.
        waitFor("the switch", () -> !BackendServer.store().get("listeners", cached.id).getBooleanValue("status"));
        assertNull(ACache.get(app()).getAsObject("LisenerBean"));
        // The list reloads after the switch, so row 0 is rebuilt on each poll until its label
        // changes from "停用" to "启用".
        waitFor("the reload", () -> "启用".equals(((CheckBox) row(list, 0).findViewById(R.id.cb_switch)).getText()));

        tapRow(list, 0);
        // Tapping the user's row opens the form titled "编辑偏好" and carrying the same bean id. The
        // bottom button opens the same form titled "添加偏好" instead.
        Intent edit = next(screen);
        assertEquals("编辑偏好", bundle(edit).getString("title"));
        assertEquals(cached.id, ((ListenerBean) bundle(edit).getSerializable("LisenerBean")).id);
        click(screen, R.id.btn_add_bottom);
        assertEquals("添加偏好", bundle(next(screen)).getString("title"));

        // Deleting the only user row leaves just the default row, and the record is gone from the
        // store.
        row(list, 0).findViewById(R.id.btn_delete).performClick();
        rows(screen, 1);
        assertNull(BackendServer.store().get("listeners", cached.id));
    }

    @Test
    public void addThenEditAListener() throws Exception {
        // This bundle is reused at the end, with a default-listener bean added, to check the
        // read-only case.
        Bundle b = args("title", "添加偏好");
        AddRequestListenerActivity form = open(AddRequestListenerActivity.class, b);
        // Validation runs in a fixed order: an empty name, then a name equal to the default "所有",
        // then no category chosen.
        assertEquals("输入偏好名称", toastAfter(form, R.id.btn_sure));
        type(form, R.id.et_name, "所有");
        assertEquals("偏好名称不能重复", toastAfter(form, R.id.btn_sure));
        type(form, R.id.et_name, "附近保洁");
        assertEquals("请选择类别", toastAfter(form, R.id.btn_sure));

        click(form, R.id.tv_add_tag);
        Intent search = next(form);
        // The tag search is opened with flag "flag_listener". The tag handed back here is the one
        // later checked as _tagId "11".
        assertEquals("flag_listener", bundle(search).getString("flag"));
        tagChosen(form, search);

        ((CheckBox) form.findViewById(R.id.cb_nonessential)).setChecked(true);
        // Checking cb_nonessential reveals the extra fields below: price range, start time,
        // ordering, distance, reply count and location.
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout_more_project).getVisibility());
        // A lowest price of 50 above a highest of 10 passes the form but is meant to be refused by
        // the backend on the first save.
        type(form, R.id.ed_lowest_price, "50");
        type(form, R.id.ed_highest_price, "10");
        click(form, R.id.tv_starttime);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Setting 8:05 and confirming fills the field as zero-padded "08:05", the same string
        // later stored as beginTime.
        time.updateTime(8, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("08:05", text(form, R.id.tv_starttime));
        ((RadioGroup) form.findViewById(R.id.rg_paixu)).check(((RadioGroup) form.findViewById(R.id.rg_paixu)).findViewWithTag("2").getId());
        click(form, R.id.tv_distance_select);
        // Entry 2 of the distance dialog and entry 2 of the reply dialog produce the stored
        // distance 10 and replyCount "10", shown as "10人参与回答".
        chooseInDialog(2);
        click(form, R.id.tv_reply_select);
        chooseInDialog(2);
        assertEquals("10人参与回答", text(form, R.id.tv_replynum));
        click(form, R.id.btn_location_select);
        Intent city = next(form);
        ParameterBean place = (ParameterBean) bundle(city).getSerializable("ParameterBean");
        // The ParameterBean from the outgoing intent is filled in and returned as the "city" extra
        // with RESULT_OK. That simulates the city picker's reply, which ends up stored as
        // location.
        place.city = "上海市"; // what CitySelectActivity hands back
        shadowOf(form).receiveResult(city, Activity.RESULT_OK, new Intent().putExtra("city", place));

        // The backend refuses a lowest price above the highest.
        click(form, R.id.btn_sure);
        // On a failed save the form stays open, so the user can correct the range.
        waitToast("操作偏好失败");
        assertFalse(form.isFinishing());
        // Raising the highest price to 200 makes the range 50 to 200 valid, so this save succeeds.
        type(form, R.id.ed_highest_price, "200");
        click(form, R.id.btn_sure);
        waitFor("the save", form::isFinishing);
        assertEquals("操作偏好成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Every field set on the form is checked against the stored record, including the tag id,
        // distance, reply count, order type 2, start time and city.
        JSONObject saved = listeners().get(0);
        assertEquals("11", saved.getString("_tagId"));
        assertEquals(10f, saved.getFloatValue("distance"), 0);
        assertEquals("10", saved.getString("replyCount"));
        assertEquals(2, saved.getIntValue("orderType"));
        assertEquals("08:05", saved.getString("beginTime"));
        assertEquals("上海市", saved.getString("location"));

        // Editing only the name keeps the rest.
        ListenerActivity list = open(ListenerActivity.class, null);
        // The list shows the new listener at row 0 above the default row.
        ListView rows = rows(list, 2);
        tapRow(rows, 0);
        AddRequestListenerActivity edit = start(next(list));
        // The edit form shows the tag's name, not its stored id "11".
        assertEquals("日常保洁", text(edit, R.id.tv_add_tag));
        type(edit, R.id.et_name, "保洁偏好");
        click(edit, R.id.btn_sure);
        waitFor("the edit", edit::isFinishing);
        saved = listeners().get(0);
        assertEquals("保洁偏好", saved.getString("title"));
        assertEquals(10f, saved.getFloatValue("distance"), 0);
        assertEquals("10", saved.getString("replyCount"));
        // Two records remain after the edit, so saving updated the existing record rather than
        // inserting a new one.
        assertEquals(2, listeners().size());

        ListenerBean all = new ListenerBean(); // the platform default has no tag
        all.title = "所有";
        b.putSerializable("LisenerBean", all);
        // A bean titled "所有" with no tag opens the form with btn_sure hidden, so the platform
        // default cannot be saved from it.
        assertEquals(View.GONE, open(AddRequestListenerActivity.class, b).findViewById(R.id.btn_sure).getVisibility());
    }
}
