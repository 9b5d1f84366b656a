/*
 * Exercises the personal release screens under Robolectric against the in-process backend: my
 * released services, my standards with released and bought tabs, and one shop's service list, each
 * hosted as a fragment. setUp starts the backend, creates a seller, keeps its id, and releases one
 * standard that every posted service is built on. Helpers post services through the API and wait
 * for a fragment's list to hold an exact row count. States the UI cannot create, such as off-shelf
 * services and completed purchases, are written into the store directly.
 */
package com.elsatro.service.release;

import static com.elsatro.service.TestBackend.waitFor;
import static com.elsatro.service.release.Fixtures.*;
import static com.elsatro.service.TestBackend.next;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsatro.service.R;
import com.elsatro.service.TestBackend;
import com.elsatro.service.bean.ServiceBean;
import com.elsatro.service.bean.StandardBean;
import com.elsatro.service.ui.personal.MyReleaseServiceActivity;
import com.elsatro.service.ui.personal.MyStandardManagerActivity;
import com.elsatro.service.ui.service.shop.ReleaseServiceFragment;
import com.elsatro.service.widget.MyRadioButtons;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** My released services, my standards (released / bought) and a shop's services. */
@RunWith(RobolectricTestRunner.class)
public class MyReleaseTest {
    /**
     * The seller's user id, used both as the shop id for the shop page and as the buyer in seeded
     * orders.
     */
    private String uid;
    /**
     * Id of the standard from setUp, sent as commodityBaseId with every service this class posts.
     */
    private String std;

    @Before
    public void setUp() throws Exception {
        start();
        uid = seller("13800000001").id;
        std = standard("保洁标准", "11");
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /**
     * Posts as whoever is signed in when it runs, using that user's token, and returns the new
     * service id.
     */
    private String service(String title) throws Exception {
        return ((JSONObject) TestBackend.call("POST", "service", TestBackend.token(), "commodityBaseId", std,
                "title", title, "fee", "50", "description", "描述")).getString("id");
    }

    /**
     * The condition calls getAdapter() without a null check, so the fragment must already have set
     * its adapter when this runs.
     */
    private static ListView list(Fragment f, int id, int count) throws Exception {
        ListView list = f.getView().findViewById(id);
        waitFor(count + " rows", () -> list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void myReleasedServices() throws Exception {
        // Eleven on-shelf services against a page of ten: the first load shows 10, one load-more
        // reaches 11, and a second load-more raises the no-more-data toast.
        for (int i = 0; i < 11; i++) service("服务" + i);
        BackendServer.store().get("services", service("下架的")).put("status", 2); // taken off the shelf
        MyReleaseServiceActivity page = host(MyReleaseServiceActivity.class, null);
        ListView rows = list(page, R.id.list_data, 10);
        loadMore(page.getView().findViewById(R.id.pcfl_refresh));
        list(page, R.id.list_data, 11);
        loadMore(page.getView().findViewById(R.id.pcfl_refresh));
        assertEquals("没有更多的数据了", toast());

        ((MyRadioButtons) page.getView().findViewById(R.id.rb_group)).setChecked(1);
        list(page, R.id.list_data, 1);
        // Tapping the off-shelf service opens its detail with flag "flag_edit" and the bean titled
        // "下架的".
        tapRow(rows, 0);
        Intent detail = opened(page.getActivity(), "ui2.ServiceDetailActivity");
        assertEquals("flag_edit", bundle(detail).getString("flag"));
        assertEquals("下架的", ((ServiceBean) bundle(detail).getSerializable("ServiceBean")).title);

        // tv_ok routes by role. The shop owner goes to the service release flow, and a seller
        // signed in without shop details gets the toast. A member is sent to SjroleActivity.
        page.getView().findViewById(R.id.tv_ok).performClick();
        assertEquals("flag_service_release", bundle(next(page.getActivity())).getString("flag"));
        signIn("13800000002", "SELLER");
        page = host(MyReleaseServiceActivity.class, null);
        page.getView().findViewById(R.id.tv_ok).performClick();
        assertEquals("请完善店铺信息", toast());
        // The page is not reopened here, so the role is read when tv_ok is clicked, not when the
        // page was created.
        signIn("13800000003", "MEMBER");
        page.getView().findViewById(R.id.tv_ok).performClick();
        opened(page.getActivity(), "SjroleActivity");
    }

    @Test
    public void myServicesTabSwitchedWhileLoading() throws Exception {
        // Switching to the off-shelf tab and straight back races two loads. The wait requires the
        // on-shelf id in the last row, and the exact count of 1 shows the late off-shelf reply was
        // neither shown nor appended.
        String on = service("上架的");
        BackendServer.store().get("services", service("下架的")).put("status", 2);
        MyReleaseServiceActivity page = host(MyReleaseServiceActivity.class, null);
        ListView rows = list(page, R.id.list_data, 1);
        MyRadioButtons tabs = page.getView().findViewById(R.id.rb_group);
        tabs.setChecked(1);
        tabs.setChecked(0); // back while the off-shelf tab is still loading
        waitFor("the on-shelf tab", () -> rows.getAdapter().getCount() > 0
                && on.equals(((ServiceBean) rows.getAdapter().getItem(rows.getAdapter().getCount() - 1)).id));
        assertEquals(1, rows.getAdapter().getCount());
    }

    /** Another seller's standard that the seller 13800000001, signed in again, has paid for; returns its id. */
    private String boughtStandard() throws Exception {
        // Order matters: standard() attaches to the seller signed in at the time. Signing back in
        // as the first seller makes later API calls use its token.
        seller("13800000002");
        String other = standard("水电标准", "21");
        seller("13800000001");
        BackendServer.store().insert("orders", JSONObject.parseObject("{\"refType\":\"1\",\"refId\":\"" + other
                + "\",\"userId\":\"" + uid + "\",\"status\":\"completed\",\"fee\":10}")); // a paid purchase
        return other;
    }

    @Test
    public void myReleasedAndBoughtStandards() throws Exception {
        // The released tab holds only std; the bought standard appears only on tab 1.
        String other = boughtStandard();
        MyStandardManagerActivity page = host(MyStandardManagerActivity.class, null);
        ListView rows = list(page, R.id.list_data, 1);
        tapRow(rows, 0);
        Intent detail = next(page.getActivity());
        assertEquals("flag_edit", bundle(detail).getString("flag"));
        assertEquals(std, ((StandardBean) bundle(detail).getSerializable(StandardBean.KEY)).id);
        loadMore(page.getView().findViewById(R.id.pcfl_refresh));
        assertEquals(page.getString(R.string.non_more), toast());

        ((MyRadioButtons) page.getView().findViewById(R.id.rb_group)).setChecked(1);
        // Both count and id are checked, because the released row stays in place until the bought
        // list arrives and the count is 1 either way.
        waitFor("the bought one", () -> rows.getAdapter().getCount() == 1
                && other.equals(((StandardBean) rows.getAdapter().getItem(0)).id));
        tapRow(rows, 0);
        assertEquals("flag_bought", bundle(next(page.getActivity())).getString("flag"));
        // For a seller, tv_ok here opens StandardTypeActivity; after signing in as a USER it opens
        // SjroleActivity.
        page.getView().findViewById(R.id.tv_ok).performClick();
        opened(page.getActivity(), "StandardTypeActivity");
        signIn("13800000003", "USER");
        page.getView().findViewById(R.id.tv_ok).performClick();
        opened(page.getActivity(), "SjroleActivity");
    }

    @Test
    public void myStandardsTabSwitchedWhileLoading() throws Exception {
        boughtStandard();
        MyStandardManagerActivity page = host(MyStandardManagerActivity.class, null);
        ListView rows = list(page, R.id.list_data, 1);
        // Released after the first load, so only a reload on returning to tab 0 can show it. The
        // newest standard is expected first, at item 0.
        String added = standard("家电标准", "31"); // released since the list loaded
        MyRadioButtons tabs = page.getView().findViewById(R.id.rb_group);
        tabs.setChecked(1);
        tabs.setChecked(0); // back while the bought tab is still loading
        waitFor("the released tab", () -> rows.getAdapter().getCount() > 1);
        // A count of exactly 2 shows the late bought-tab reply did not replace the released list.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(added, ((StandardBean) rows.getAdapter().getItem(0)).id);
    }

    @Test
    public void aShopsReleasedServices() throws Exception {
        // The shop is opened by uid before it has any service, to check the empty state first.
        Bundle b = args("id", uid);
        ReleaseServiceFragment empty = host(ReleaseServiceFragment.class, b);
        ListView none = list(empty, R.id.id_stickynavlayout_innerscrollview, 0);
        // The empty view may be attached only after the load, so the wait checks both that it
        // exists and that it is visible.
        waitFor("the empty text", () -> none.getEmptyView() != null && none.getEmptyView().getVisibility() == View.VISIBLE);
        assertEquals(empty.getString(R.string.shop_rs_tip), ((TextView) none.getEmptyView().findViewById(R.id.tv_empty)).getText().toString());

        service("上门保洁");
        // A fresh fragment is hosted so its load includes the service just posted.
        ReleaseServiceFragment page = host(ReleaseServiceFragment.class, b);
        ListView rows = list(page, R.id.id_stickynavlayout_innerscrollview, 1);
        // This page's no-more toast text, "没有更多数据", differs from the one on the my-services page.
        loadMore(page.getView().findViewById(R.id.ptl_layout));
        assertEquals("没有更多数据", toast());
        tapRow(rows, 0);
        Intent detail = opened(page.getActivity(), "ui2.ServiceDetailActivity");
        assertEquals("上门保洁", ((ServiceBean) bundle(detail).getSerializable("ServiceBean")).title);
    }
}
