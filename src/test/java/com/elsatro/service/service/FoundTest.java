/*
 * Exercises the Found screens under Robolectric against the test backend. setUp has one member
 * post twelve paid questions in Shanghai under tag 11: the first is free, eleven sit near the
 * cached position and one lies farther north. It then signs in a second member to browse them. The
 * tests cover paging and filtering in MainActivity's list, the FoundActivity map and list with its
 * listener popup, marker selection, and rebinding of recycled question cards. Navigation is
 * followed by reading the next started Intent and handing results back by hand.
 */
package com.elsatro.service.service;

import static com.elsatro.service.service.Fixtures.*;
import static com.elsatro.service.TestBackend.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.elsatro.service.R;
import com.elsatro.service.TestBackend;
import com.elsatro.service.bean.*;
import com.elsatro.service.ui.MainActivity;
import com.elsatro.service.ui.found.*;
import com.elsatro.service.ui2.*;
import com.fyales.tagcloud.library.TagCloudLayout;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import android.graphics.drawable.Drawable;
import android.view.View;
import com.elsatro.service.adapter.FoudItemAdapter;
import com.elsatro.service.adapter.WenWenViewPgerAdapter;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;

/** The Found tab and its filter, questions by listener on the map and list, the question type. */
@RunWith(RobolectricTestRunner.class)
public class FoundTest {

    @Before
    public void setUp() throws Exception {
        start();
        signIn("13700000001", "MEMBER");
        for (int i = 0; i < 12; i++) {
            // A fee of 0 on question 0 makes exactly one free question, and only the twelfth (i =
            // 11) is placed at latitude 31.30.
            TestBackend.call("POST", "requirement", TestBackend.token(), "title", "问题" + i, "fee", i == 0 ? "0" : "50",
                    "city", "上海市", "tagIds", "11", "expireTime", "7d", "latitude", i < 11 ? "31.231" : "31.30", "longitude", "121.471");
        }
        for (JSONObject r : BackendServer.store().find("requirements", null)) r.put("status", 1); // the asker has paid
        // A second member browses, so the questions belong to someone else.
        signIn("13700000002", "MEMBER");
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void browseAndFilterRequests() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        idle();
        ListView list = main.findViewById(R.id.list_view);
        waitFor("page 1", () -> count(list) == 10);
        pull(main.findViewById(R.id.pf_layout), true);
        waitFor("page 2", () -> count(list) == 12);
        ((ViewPager) main.findViewById(R.id.vp_auto)).getChildAt(0).performClick();
        opened(main, WebActivity.class);
        // Position 1 is the first question, after the header at 0 that count leaves out.
        list.performItemClick(null, 1, 1);
        Intent question = opened(main, QuestionActivity.class);
        shadowOf(main).receiveResult(question, Activity.RESULT_OK, new Intent().putExtra("isAccpect", true));
        assertEquals(11, count(list));

        click(main, R.id.tv_select);
        Intent asked = next(main);
        FilterActivity filter = build(FilterActivity.class, asked);
        ((TagCloudLayout) filter.findViewById(R.id.tc_free)).getChildAt(0).performClick(); // 免费
        click(filter, R.id.btn_comfirm);
        Intent result = shadowOf(filter).getResultIntent();
        // The free tag gives the fee range 0-0 in the ParameterBean that comes back under the
        // "city" extra.
        assertEquals("0-0", ((ParameterBean) result.getSerializableExtra("city")).fee_range);
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, result);
        // Only 问题0 has fee 0, so one row is left, at adapter position 1 after the header.
        waitFor("the free one", () -> count(list) == 1 && "问题0".equals(((RequirementBean) list.getAdapter().getItem(1)).title));

        click(main, R.id.tv_select); // the price range check, and clear
        FilterActivity again = build(FilterActivity.class, next(main));
        TagCloudLayout prices = again.findViewById(R.id.tc_free);
        // Child 5 is the custom range, with low and high price fields; equal values of 100 and 100
        // fail the check that the high price is above the low one.
        prices.getChildAt(5).performClick();
        ((EditText) prices.getChildAt(5).findViewById(R.id.et_low_price)).setText("100");
        ((EditText) prices.getChildAt(5).findViewById(R.id.et_high_price)).setText("100");
        click(again, R.id.btn_comfirm);
        toast("最高价必须高于最低价");
        click(again, R.id.btn_clear);
        // Clearing sets the chosen price position back to -1.
        assertEquals(-1, ((ParameterBean) shadowOf(again).getResultIntent().getSerializableExtra("city")).mFreePostion);
    }

    @Test
    public void aRecycledQuestionCardDropsTheLastAskersAvatar() throws Exception {
        RequirementBean withAvatar = new RequirementBean(), without = new RequirementBean();
        withAvatar.createUser = new UserBean();
        without.createUser = new UserBean(); // an asker with no avatar yet
        List<RequirementBean> list = Arrays.asList(withAvatar, without);
        Activity host = host(FoundActivity.class, null).getActivity();
        FoudItemAdapter rows = new FoudItemAdapter(host, list);
        WenWenViewPgerAdapter pages = new WenWenViewPgerAdapter(host, list);
        // Each function binds position i into view v, where a null view asks for a new card.
        List<BiFunction<Integer, View, View>> lists =
                Arrays.asList((i, v) -> rows.getView(i, v, null), (i, v) -> pages.getView(i, v, null)); // list and map cards
        for (BiFunction<Integer, View, View> bind : lists) {
            // A different file for each adapter, avatar0 then avatar1, so each pass loads its own
            // image.
            withAvatar.createUser.avatar = BackendServer.baseUrl() + "files/seed/avatar" + lists.indexOf(bind) + ".png";
            View card = bind.apply(0, null);
            ImageView photo = card.findViewById(R.id.civ_img);
            // The drawable from before loading, so the wait can tell when the avatar has arrived.
            Drawable initial = photo.getDrawable();
            waitFor("the avatar", () -> photo.getDrawable() != initial);
            Drawable avatar = photo.getDrawable();
            bind.apply(1, card);
            // Lets queued image work finish before checking that the old avatar is gone.
            idle();
            assertNotSame(avatar, photo.getDrawable());
        }
    }

    @Test
    public void questionsOfOneAskerGetAMarkerEachAndATapSelectsIt() throws Exception {
        BackendServer.store().first("users", u -> "13700000001".equals(u.getString("mobileNumber")))
                .put("avatar", BackendServer.baseUrl() + "files/seed/avatar.png"); // one avatar for all the questions
        int i = 0;
        // Spreads longitudes 0.001 apart (121.471, 121.472 and so on), so no two markers share a
        // place.
        for (JSONObject r : BackendServer.store().find("requirements", null)) r.put("longitude", 121.471 + 0.001 * i++);
        Activity host = host(FoundActivity.class, null).getActivity();
        // Waits until the pager has more than one card and the map holds as many markers as the
        // pager has cards.
        waitFor("a marker per question", () -> host.findViewById(R.id.map) != null
                && ((ViewPager) host.findViewById(R.id.viewpager)).getAdapter().getCount() > 1
                && ((MapView) host.findViewById(R.id.map)).getMap().getMapScreenMarkers().size()
                        == ((ViewPager) host.findViewById(R.id.viewpager)).getAdapter().getCount());
        AMap map = ((MapView) host.findViewById(R.id.map)).getMap();
        // Two taps, so the selection must move from one marker to another and not only from none
        // to one.
        for (int tap = 0; tap < 2; tap++) {
            Marker other = map.getMapScreenMarkers().stream().filter(m -> m.getZIndex() == 0).findFirst().get();
            map.clickMarker(other);
            Marker chosen = map.getMapScreenMarkers().stream().filter(m -> m.getZIndex() > 0).findFirst().get();
            // Compares longitudes, the only coordinate that differs between the questions.
            assertEquals(other.getPosition().longitude, chosen.getPosition().longitude, 1e-9);
        }
    }

    @Test
    public void requestsByListenerOnTheMapAndList() throws Exception {
        // a first visit: no listener is cached yet
        Activity host = host(FoundActivity.class, null).getActivity();
        // Ten cards are the first page of nearby questions.
        waitFor("questions near (one page)", () -> host.findViewById(R.id.viewpager) != null
                && ((ViewPager) host.findViewById(R.id.viewpager)).getAdapter().getCount() == 10);
        click(host, R.id.iv_change);
        ListView list = host.findViewById(R.id.lv_data);
        waitFor("the list page", () -> count(list) == 10);
        pull(host.findViewById(R.id.pf_layout), true);
        waitFor("page 2", () -> count(list) == 12);
        // A third pull after all 12 questions brings the no-more-data toast.
        pull(host.findViewById(R.id.pf_layout), true);
        toast("没有更多的数据了哦");
        list.performItemClick(null, 0, 0);
        opened(host, PublishRequirementsDetailActivity.class);

        // The first entry in the listener popup leads to adding a listener.
        click(host, R.id.tv_quan);
        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        ((ViewGroup) pop.getContentView()).getChildAt(0).performClick();
        opened(host, AddRequestListenerActivity.class);

        click(host, R.id.tv_tiwen);
        // Asking a question goes through PayTypeActivity first, and its pay row opens publishing
        // with type 1.
        PayTypeActivity pay = build(PayTypeActivity.class, next(host));
        click(pay, R.id.layout_pay);
        Intent publish = opened(pay, PublishRequirementsActivity.class);
        assertEquals(1, bundle(publish).getInt("type"));
    }

    @Test
    public void listenerSwitchedWhileLoading() throws Exception {
        // Replaces the question's _tagIds so that it alone matches the new listener.
        BackendServer.store().first("requirements", r -> "问题5".equals(r.getString("title"))).put("_tagIds", new JSONArray(Arrays.asList("21")));
        TestBackend.call("POST", "listener", TestBackend.token(), "title", "水电维修", "tagId", "21", "tagLevel", "2");
        Activity host = host(FoundActivity.class, null).getActivity();
        ListView list = host.findViewById(R.id.lv_data);
        waitFor("the newest listener's question", () -> count(list) == 1);
        pull(host.findViewById(R.id.pf_layout), false);
        click(host, R.id.tv_quan); // while the refresh is loading
        ((ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView()).getChildAt(2).performClick(); // 所有
        // Waiting for at least 10 and then asserting exactly 10 catches a list that has grown past
        // one page.
        waitFor("all questions (one page)", () -> count(list) >= 10);
        assertEquals(10, count(list));

        // the map too: 所有 again, then at once the newest listener, whose one question is all the map may show
        click(host, R.id.tv_quan);
        ((ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView()).getChildAt(2).performClick();
        // In the popup, child 1 is the newest listener and child 2 is 所有.
        click(host, R.id.tv_quan);
        ((ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
        waitFor("the newest listener's question", () -> count(list) == 1);
        // The map pager must hold only that listener's one question, not the 10 from 所有.
        assertEquals(1, ((ViewPager) host.findViewById(R.id.viewpager)).getAdapter().getCount());
    }
}
