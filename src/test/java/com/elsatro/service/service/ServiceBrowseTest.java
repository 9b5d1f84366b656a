/*
 * Robolectric tests that drive the services tab of the main screen, its filter screen, the city
 * picker and the two search screens. Each test runs against a backend started in setUp and stopped
 * in tearDown, seeded with one seller, one standard and whatever services the test adds. A screen
 * that another screen starts is built from the intent taken by next for the starting screen. Its
 * result intent is handed back through the shadow's receiveResult, so the caller sees a full round
 * trip. Checks read list rows, toasts, cached values and the intents that clicks fire.
 */
package com.elsatro.service.service;

import static com.elsatro.service.service.Fixtures.*;
import static com.elsatro.service.TestBackend.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.*;

import com.elsatro.service.R;
import com.elsatro.service.TestBackend;
import com.elsatro.service.bean.ParameterBean;
import com.elsatro.service.bean.ServiceBean;
import com.elsatro.service.ui.MainActivity;
import com.elsatro.service.ui.city.CitySelectActivity;
import com.elsatro.service.ui.found.SearchResultActivity;
import com.elsatro.service.ui.found.ServiceSearchActivity;
import com.elsatro.service.ui.service.*;
import com.elsatro.service.ui.service.shop.ShopHomeActivity;
import com.elsatro.service.utils.ACache;
import com.fyales.tagcloud.library.TagCloudLayout;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

import backend.BackendServer;

/** The service list tab, its filter and city, keyword search and search by type. */
@RunWith(RobolectricTestRunner.class)
public class ServiceBrowseTest {
    /**
     * Id returned by standard in setUp; every service a test creates is filed under it.
     */
    private String std;

    @Before
    public void setUp() throws Exception {
        // The seller and standard are created only after start, so each test begins from the same
        // seeded state.
        start();
        seller("13800000001", "保洁小店", 31.23, 121.47);
        std = standard("日常保洁标准", "11", 100);
    }

    @After
    public void tearDown() {
        // Stopping here after each test lets the next test's start begin without the previous
        // test's records.
        TestBackend.stop();
    }

    /**
     * Switches the tab by checking rb_service, then idles so the tab's views and first load exist
     * before the caller looks them up. A null intent opens a plain main screen; a search screen
     * passes the intent it fired instead.
     */
    private static MainActivity servicesTab(Intent intent) {
        MainActivity main = build(MainActivity.class, intent == null ? new Intent(app(), MainActivity.class) : intent);
        ((RadioGroup) main.findViewById(R.id.rg_tab)).check(R.id.rb_service);
        idle();
        return main;
    }

    /**
     * Casts the adapter item at row i, so it fails with a ClassCastException if the adapter holds
     * anything but ServiceBean.
     */
    private static String title(ListView list, int i) {
        return ((ServiceBean) list.getAdapter().getItem(i)).title;
    }

    @Test
    public void browseServices() throws Exception {
        // Eleven Shanghai services: 保洁0 at price 0 and 保洁1 to 保洁10 at 51 to 60. The Beijing one
        // below must stay out of the list: page 1 holds 10 rows and page 2 adds one, giving 11
        // rather than 12.
        for (int i = 0; i < 11; i++) service(std, "保洁" + i, i == 0 ? 0 : 50 + i, "svrCity", "上海市");
        service(std, "北京保洁", 80, "svrCity", "北京市");
        MainActivity main = servicesTab(null);
        ListView list = main.findViewById(R.id.lv_service);
        waitFor("page 1", () -> count(list) == 10);
        pull(main.findViewById(R.id.ptl_layout), true);
        waitFor("page 2", () -> count(list) == 11);
        pull(main.findViewById(R.id.ptl_layout), true);
        // A third page has nothing left, so this pull ends in a toast instead of new rows.
        toast("没有更多数据");
        ((TagCloudLayout) main.findViewById(R.id.tc_free)).getChildAt(1).performClick(); // 免费
        // Tag 1 keeps the free services, and 保洁0 is the one priced 0.
        waitFor("free ones", () -> count(list) == 1 && "保洁0".equals(title(list, 0)));
        list.performItemClick(null, 0, 0);
        // Tapping the row passes the whole bean to the detail screen under the key ServiceBean.
        Intent detail = opened(main, ServiceDetailsActivity.class);
        assertEquals("保洁0", ((ServiceBean) bundle(detail).getSerializable("ServiceBean")).title);
    }

    @Test
    public void filterServices() throws Exception {
        // The first wait expects 3 rows, so the online Beijing service is listed alongside the two
        // Shanghai ones.
        service(std, "线上辅导", 200, "isOnline", "true", "svrCity", "北京市");
        service(std, "线下保洁", 50, "svrCity", "上海市");
        service(std, "线下高价", 250, "svrCity", "上海市");
        MainActivity main = servicesTab(null);
        ListView list = main.findViewById(R.id.lv_service);
        waitFor("all three", () -> count(list) == 3);
        click(main, R.id.tv_select);
        Intent asked = next(main);
        ServiceFilterActivity filter = build(ServiceFilterActivity.class, asked);
        TagCloudLayout fees = filter.findViewById(R.id.tc_free);
        fees.getChildAt(6).performClick(); // the price row
        EditText low = fees.getChildAt(6).findViewById(R.id.et_low_price);
        EditText high = fees.getChildAt(6).findViewById(R.id.et_high_price);
        low.setText("300");
        // The checks trip in this order: only a low price gives 请输入最高价, only a high price gives
        // 请输入最低价, and low 300 with high 100 gives 最高价必须高于最低价.
        click(filter, R.id.btn_comfirm);
        toast("请输入最高价");
        low.setText("");
        high.setText("100");
        click(filter, R.id.btn_comfirm);
        toast("请输入最低价");
        low.setText("300");
        click(filter, R.id.btn_comfirm);
        toast("最高价必须高于最低价");
        low.setText("100");
        high.setText("300");
        ((TagCloudLayout) filter.findViewById(R.id.tc_area)).getChildAt(0).performClick(); // 线下
        click(filter, R.id.btn_comfirm);
        // With 100 to 300 and the offline tag, the filter hands back fee_range 100-300 in a
        // ParameterBean.
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals("100-300", ((ParameterBean) result.getSerializableExtra("ParameterBean")).fee_range);
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, result);
        // Only 线下高价 qualifies: 线上辅导 at 200 is in range but online, and 线下保洁 at 50 is below 100.
        waitFor("the filtered list", () -> count(list) == 1 && "线下高价".equals(title(list, 0)));

        // a fee tag on the list means the same range in the filter screen
        ((TagCloudLayout) main.findViewById(R.id.tc_free)).getChildAt(2).performClick(); // 1-100
        // The 1-100 tag leaves 线下保洁 at 50; the other two cost 200 and 250.
        waitFor("by fee tag", () -> count(list) == 1 && "线下保洁".equals(title(list, 0)));
        click(main, R.id.tv_select);
        ServiceFilterActivity again = build(ServiceFilterActivity.class, next(main));
        click(again, R.id.btn_comfirm);
        // Confirming the filter untouched returns 1-100, so the range picked by the list tag
        // reaches the filter screen.
        assertEquals("1-100", ((ParameterBean) shadowOf(again).getResultIntent().getSerializableExtra("ParameterBean")).fee_range);
    }

    @Test
    public void pickACity() throws Exception {
        service(std, "上海保洁", 50, "svrCity", "上海市");
        service(std, "北京保洁", 60, "svrCity", "北京市");
        // A controller is kept, unlike in servicesTab, so the main screen can be paused while the
        // picker's result arrives and resumed afterwards.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((RadioGroup) main.findViewById(R.id.rg_tab)).check(R.id.rb_service);
        idle();
        ListView list = main.findViewById(R.id.lv_service);
        waitFor("Shanghai", () -> count(list) == 1);
        click(main, R.id.tv_city);
        Intent asked = next(main);
        CitySelectActivity cities = build(CitySelectActivity.class, asked);
        // The picker starts out showing 上海市, the city the list was first loaded for.
        assertEquals("上海市", text(cities, R.id.tv_location));
        ((ListView) cities.findViewById(R.id.lv_city)).performItemClick(null, 0, 0); // 北京市
        Intent result = shadowOf(cities).getResultIntent();
        // Pausing before receiveResult and resuming after follows the order a device uses when a
        // started screen returns.
        controller.pause();
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, result);
        controller.resume();
        waitFor("Beijing", () -> count(list) == 1 && "北京保洁".equals(title(list, 0)));
        assertEquals("北京市", text(main, R.id.tv_city));

        // The picked city is also cached under CACHECITY.
        assertEquals("北京市", ACache.get(app()).getAsString("CACHECITY"));
    }

    @Test
    public void searchServicesByKeyword() throws Exception {
        service(std, "深度保洁", 50, "svrCity", "上海市");
        service(std, "水电维修", 60, "svrCity", "上海市");
        MainActivity main = servicesTab(null);
        click(main, R.id.btn_serach);
        ServiceSearchActivity search = build(ServiceSearchActivity.class, next(main));
        click(search, R.id.tv_search);
        // An empty box gives a toast and no new screen.
        toast("请输入您感兴趣的内容");
        ((EditText) search.findViewById(R.id.et_search)).setText("保洁");
        click(search, R.id.tv_search);
        // The search sends its result back to the main screen, whose services tab then lists only
        // the hit.
        MainActivity shown = servicesTab(next(search));
        // The keyword is stored as a one-element list under historytag.
        assertEquals(Arrays.asList("保洁"), ACache.get(app()).getAsObject("historytag"));
        ListView list = shown.findViewById(R.id.lv_service);
        assertEquals(1, count(list));
        assertEquals("深度保洁", title(list, 0));
        // The search button on the services tab then shows the keyword.
        assertEquals("保洁", text(shown, R.id.btn_serach));

        // a hot tag searches as well; the history is listed, and ib_delete clears it
        ServiceSearchActivity again = open(ServiceSearchActivity.class, with("flag", ServiceSearchActivity.FLAG_SERVICE));
        TagCloudLayout history = again.findViewById(R.id.tc_history);
        // The one keyword searched above is the single history tag.
        assertEquals(1, history.getChildCount());
        ((TagCloudLayout) again.findViewById(R.id.tc_platform)).getChildAt(1).performClick(); // 水电维修
        assertEquals("水电维修", title(servicesTab(next(again)).findViewById(R.id.lv_service), 0));
        // ib_delete empties both the tag cloud and the cached history.
        click(again, R.id.ib_delete);
        assertEquals(0, history.getChildCount());
        assertNull(ACache.get(app()).getAsObject("historytag"));
    }

    @Test
    public void searchEverythingByType() throws Exception {
        service(std, "深度保洁", 50, "svrCity", "上海市");
        ServiceSearchActivity search = open(ServiceSearchActivity.class, with("flag", ServiceSearchActivity.FLAG_ALL));
        ((EditText) search.findViewById(R.id.et_search)).setText("保洁");
        click(search, R.id.tv_search);
        Intent opened = next(search);
        // a slow first start: more than 100 ms pass before the screen's window is attached
        ActivityController<SearchResultActivity> slow = Robolectric.buildActivity(SearchResultActivity.class, opened).create();
        // The 200 ms wait comes after create but before the window is attached, longer than the
        // 100 ms the screen waits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        slow.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Even after the slow start, the first tab must still get its single row.
        waitFor("the first tab", () -> count(list(slow.get())) == 1);
        SearchResultActivity result = build(SearchResultActivity.class, opened);
        // Indexed by radio id; ids 1 and 2 are never visited, so their entries are null.
        String[] expected = {ServiceDetailsActivity.class.getName(), null, null, ShopHomeActivity.class.getName(),
                ServiceStandardDetailActivity.class.getName()};
        ((EditText) result.findViewById(R.id.et_search)).setText("保洁");
        click(result, R.id.btn_search); // a tab switch within the search's 100 ms
        ((RadioGroup) result.findViewById(R.id.radio_group)).check(3);
        for (int tab : new int[]{0, 3, 4}) { // services, shops, standards
            ((RadioGroup) result.findViewById(R.id.radio_group)).check(tab);
            // Idling 200 ms lets any delayed search finish before the row count is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            waitFor("tab " + tab, () -> count(list(result)) == 1);
            ListView list = list(result);
            // The row view is built from the adapter and its image tapped, so the listener must be
            // set in getView itself.
            list.getAdapter().getView(0, null, list).findViewById(R.id.iv_img).performClick();
            Intent open = next(result);
            assertEquals(expected[tab], open.getComponent().getClassName());
            // The shop tab passes the shop's createUserId as the id extra, not the shop record's
            // own id.
            if (tab == 3) {
                assertEquals(BackendServer.store().first("shops", null).getString("createUserId"), bundle(open).getString("id"));
            }
        }
        ((EditText) result.findViewById(R.id.et_search)).setText(" ");
        // A single space counts as empty and gives the same toast as a blank box.
        click(result, R.id.btn_search);
        toast("请输入您感兴趣的内容");
    }

    /**
     * Each tab's fragment is tagged with the checked radio id as a string. Returns null when that
     * fragment is missing or has no view yet.
     */
    private static ListView list(SearchResultActivity result) {
        android.support.v4.app.Fragment f = result.getSupportFragmentManager()
                .findFragmentByTag("" + ((RadioGroup) result.findViewById(R.id.radio_group)).getCheckedRadioButtonId());
        return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.lv_service);
    }
}
