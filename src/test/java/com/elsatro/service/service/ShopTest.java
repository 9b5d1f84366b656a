/*
 * Robolectric tests that drive the shop and service-standard screens against the in-memory
 * backend, checking both the views and what the backend stored. setUp starts the backend and seeds
 * one seller with a shop, two standards and one service built on the cleaning standard, and the
 * tests take those ids from the fields. tearDown stops the backend. The private helpers open a
 * shop page or a standard's page and wait for its data, and first reads the top row of a standard
 * list so that waits can compare titles.
 */
package com.elsatro.service.service;

import static com.elsatro.service.service.Fixtures.*;
import static com.elsatro.service.TestBackend.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import backend.BackendServer;
import com.amap.api.DeviceGeocoder;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.elsatro.service.R;
import com.elsatro.service.TestBackend;
import com.elsatro.service.base.FragmentHostActivity;
import com.elsatro.service.bean.*;
import com.elsatro.service.ui.LoginActivity;
import com.elsatro.service.ui.MainActivity;
import com.elsatro.service.ui.found.WebActivity;
import com.elsatro.service.ui.personal.SetShopActivity;
import com.elsatro.service.ui.release.ReleaseNewStandardActivity;
import com.elsatro.service.ui.service.*;
import com.elsatro.service.ui.service.shop.ShopHomeActivity;
import com.elsatro.service.ui2.*;
import com.elsatro.service.utils.ACache;
import com.fyales.tagcloud.library.TagCloudLayout;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.elsatro.service.ui.PayActivity;

/** Standards (the tab and list, a standard's page, edit, take-down, use), shops on the map, the shop's place, a shop's page, the seller's dashboards. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * The seller from setUp; its id is what a shop page is opened with and what the image on a
     * standard's row leads to.
     */
    private UserBean seller;
    /**
     * Ids of the two seeded standards and of the one service; only cleaning is used by a service,
     * which the edit and detail tests rely on.
     */
    private String cleaning, repair, serviceId;

    @Before
    public void setUp() throws Exception {
        start();
        // These coordinates put this shop near the map test's other Shanghai shop and far from its
        // Beijing one.
        seller = seller("13800000001", "保洁小店", 31.2301, 121.4701);
        cleaning = standard("日常保洁标准", "11", 100);
        repair = standard("水电维修标准", "21", 80);
        // Raising cleaning's view count to 9 lets browseStandards expect it first in the
        // most-viewed order, while repair, created after it, is expected first in the newest
        // order.
        BackendServer.store().get("standards", cleaning).put("viewCount", 9);
        // The one service built on cleaning: it makes cleaning uneditable, and it is the single
        // row both in the standard's services list and on the shop's services page.
        serviceId = service(cleaning, "深度保洁", 88, "svrCity", "上海市");
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /**
     * Opens the seller's shop page by user id and returns only once the name is shown and queued
     * main-thread work has run, so the page's fragments exist.
     */
    private ShopHomeActivity shop() throws Exception {
        ShopHomeActivity home = open(ShopHomeActivity.class, with("id", seller.id));
        waitFor("the shop", () -> "保洁小店".equals(text(home, R.id.tv_shop_name)));
        idle();
        return home;
    }

    /**
     * The sticky pager's pages are fragments in pager order, so index 0 is the messages list and 1
     * the services list; idling after the switch lets the chosen page build its view before its
     * list is read.
     */
    private static ListView page(ShopHomeActivity home, int index) {
        ((ViewPager) home.findViewById(R.id.id_stickynavlayout_viewpager)).setCurrentItem(index);
        idle();
        return home.getSupportFragmentManager().getFragments().get(index).getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
    }

    @Test
    public void visitAShopFollowItAndTheOwnerReplies() throws Exception {
        UserBean buyer = signIn("13900000009", "MEMBER");
        // The buyer posts the message through the backend directly, so the shop already has one
        // message when its page loads.
        TestBackend.call("POST", "service/message", TestBackend.token(), "refId", serviceId, "refType", "0", "description", "能开发票吗");
        ShopHomeActivity home = shop();
        ListView messages = page(home, 0);
        waitFor("the message", () -> count(messages) == 1);
        int shown = ShadowDialog.getShownDialogs().size();
        // performItemClick with a null view still reaches the list's item listener; for a visitor
        // no reply dialog opens, so the count of shown dialogs stays the same.
        messages.performItemClick(null, 0, 0); // not the owner: nothing
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        click(home, R.id.cb_attention);
        waitFor("followed", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // The follow is stored for the buyer with refType 3, and the page's result intent also
        // reports isCollect as true.
        assertNotNull(BackendServer.store().first("follows", f -> buyer.id.equals(f.getString("userId")) && "3".equals(f.getString("refType"))));
        assertTrue(shadowOf(home).getResultIntent().getBooleanExtra("isCollect", false));
        ((RadioButton) home.findViewById(R.id.rb_service)).setChecked(true);
        ListView services = page(home, 1);
        waitFor("the services", () -> count(services) == 1);
        services.performItemClick(null, 0, 0);
        opened(home, ServiceDetailActivity.class);

        // Signing in as the owner changes how the same page behaves: the follow button is hidden
        // and a message click opens the reply dialog.
        TestBackend.signIn("13800000001");
        ShopHomeActivity own = shop();
        assertEquals(View.GONE, own.findViewById(R.id.cb_attention).getVisibility());
        ListView ownMessages = page(own, 0);
        waitFor("the message", () -> count(ownMessages) == 1);
        ownMessages.performItemClick(null, 0, 0);
        Dialog reply = ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.input_comment)).setText("可以开");
        reply.findViewById(R.id.btn_publish_comment).performClick();
        // The comment record gains a _replies array once the reply is posted; a second click on
        // the same message then only toasts that it has been answered.
        waitFor("the reply", () -> BackendServer.store().first("comments", null).getJSONArray("_replies") != null);
        ownMessages.performItemClick(null, 0, 0);
        toast("已经回复过了");
    }

    @Test
    public void sellerDashboard() throws Exception {
        // The cached menu choice decides which section the ui2 shell shows; this value gives the
        // seller dashboard, whose counts and cached shop come from the seeded seller.
        ACache.get(app()).put("menuStr", "店铺");
        com.elsatro.service.ui2.MainActivity main = open(com.elsatro.service.ui2.MainActivity.class, null);
        waitFor("the counts", () -> "1个服务在售".equals(text(main, R.id.tv_service_sell_number)));
        assertEquals("保洁小店", ((ShopBean) ACache.get(app()).getAsObject("shop")).title);
        click(main, R.id.layout_release_service);
        // Releasing a service starts an activity whose extras carry flag_service_release, so the
        // test checks the intent's bundle rather than the target class.
        assertEquals("flag_service_release", bundle(next(main)).getString("flag"));
        opens(main, R.id.layout_release_standard, StandardTypeActivity.class);
        opens(main, R.id.layout_service, FragmentHostActivity.class);
        opens(main, R.id.layout_shop, SetShopActivity.class);
        // The same dashboard is clicked again after each sign-in: a seller with no shop is stopped
        // by a toast, and a member asking to release a standard is sent to SjroleActivity.
        signIn("13900000010", "SELLER"); // a seller without a shop, and a member
        click(main, R.id.layout_release_service);
        toast("请完善店铺信息");
        signIn("13900000011", "MEMBER");
        opens(main, R.id.layout_release_standard, SjroleActivity.class);
    }

    @Test
    public void olderShopManagerAndShopInfo() throws Exception {
        // ShopFragment is hosted in an activity so that its views can be found and clicked through
        // that activity.
        Activity host = host(ShopFragment.class, null).getActivity();
        waitFor("the shop", () -> "保洁小店".equals(text(host, R.id.tv_shopname)));
        opens(host, R.id.tv_fb, SearchActivity.class);
        opens(host, R.id.tv_shop_manager, SetShopActivity.class);
        ViewPager ads = host.findViewById(R.id.vp_auto);
        // The ad pager gets its adapter only after the shop's ads load; clicking the first page
        // opens a web page.
        waitFor("the shop ads", () -> ads.getAdapter() != null);
        ads.getChildAt(0).performClick();
        opened(host, WebActivity.class);
        // Logging out goes through the confirm dialog; afterwards the cached user is gone and the
        // login screen has been started.
        click(host, R.id.tv_loginout);
        confirm(1);
        assertNull(ACache.get(app()).getAsObject(UserBean.KEY));
        opened(host, LoginActivity.class);
    }

    @Test
    public void hangAboutShopsOnTheMap() throws Exception {
        // Two more shops, one near setUp's shop and one in Beijing that the nearby search leaves
        // out, so two cards and two markers are expected.
        seller("13800000002", "维修小铺", 31.2400, 121.4800);
        seller("13800000003", "北京的店", 39.90, 116.40);
        HangAboutActivity map = open(HangAboutActivity.class, null);
        ViewPager cards = map.findViewById(R.id.viewpager);
        waitFor("nearby shops", () -> cards.getAdapter().getCount() == 2);
        View bottom = map.findViewById(R.id.layout_bottom);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals("保洁小店", ((TextView) bottom.findViewById(R.id.tv_title_item)).getText().toString());
        AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
        assertEquals(2, aMap.getMapScreenMarkers().size());
        // Only the second shop lies above latitude 31.235 (31.2400 against 31.2301), so exactly
        // one marker is clicked, the pager moves to card 1 and the bottom view shows that shop.
        for (Marker m : aMap.getMapScreenMarkers()) if (m.getPosition().latitude > 31.235) aMap.clickMarker(m);
        assertEquals(1, cards.getCurrentItem());
        assertEquals("维修小铺", ((TextView) bottom.findViewById(R.id.tv_title_item)).getText().toString());
        // The new shop at 31.2350 lies between the other two; it is expected to appear as a third
        // card and marker without the screen being reopened.
        seller("13800000004", "新开的店", 31.2350, 121.4750); // found when the map moves: one more marker each
        waitFor("the new shop", () -> cards.getAdapter().getCount() == 3);
        assertEquals(3, aMap.getMapScreenMarkers().size());
        bottom.performClick();
        Intent home = opened(map, ShopHomeActivity.class);
        // The bottom view opens the shown card's shop page and passes the owner's user id (the
        // shop's createUserId) as id, the same key shop() opens with.
        assertEquals(BackendServer.store().first("shops", s -> "维修小铺".equals(s.getString("title"))).getString("createUserId"),
                bundle(home).getString("id"));
    }

    @Test
    public void pickTheShopPlace() throws Exception {
        // The map screen takes its starting point in mPoint and a description in des.
        Bundle b = new Bundle();
        b.putParcelable("mPoint", new LatLng(31.23, 121.47));
        b.putString("des", "店铺地址");
        MapActivity map = open(MapActivity.class, b);
        // With no geocoder result there is no address yet, so the right menu leaves the result
        // code at RESULT_CANCELED.
        click(map, R.id.btn_rightmenu); // no address yet
        assertEquals(Activity.RESULT_CANCELED, shadowOf(map).getResultCode());

        Address address = new Address(Locale.CHINA);
        address.setLocality("上海市");
        address.setThoroughfare("南京东路");
        address.setAddressLine(0, "上海市黄浦区南京东路100号");
        // The geocoder shadow now answers reverse lookups with this one address; a new screen is
        // opened so its lookup sees it, and idle lets the result reach the main thread.
        shadowOf(DeviceGeocoder.get(app())).setFromLocation(Collections.singletonList(address));
        MapActivity again = open(MapActivity.class, b);
        idle();
        click(again, R.id.btn_rightmenu);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        Intent result = shadowOf(again).getResultIntent();
        // The returned point is the starting point to within 0.0001 degrees, and the address comes
        // back as a serializable extra.
        assertEquals(31.23, ((LatLng) result.getParcelableExtra("point")).latitude, 0.0001);
        assertNotNull(result.getSerializableExtra("address"));
    }

    /**
     * Title of the list's top row, or null when the list is empty, so waits can call equals on a
     * fixed title without a null check.
     */
    private static String first(Activity a) {
        ListView list = a.findViewById(R.id.lv_standard);
        return count(list) > 0 ? ((StandardBean) list.getAdapter().getItem(0)).title : null;
    }

    @Test
    public void browseStandards() throws Exception {
        // The older main shell's standards tab lists both seeded standards.
        MainActivity main = open(MainActivity.class, null);
        ((RadioGroup) main.findViewById(R.id.rg_tab)).check(R.id.rb_standard);
        waitFor("standards", () -> count(main.findViewById(R.id.lv_standard)) == 2);
        TagCloudLayout order = main.findViewById(R.id.tc_free);
        // The order tags are clicked by position: 0 sorts newest first, so repair, created last,
        // leads; 1 sorts by views, so cleaning with 9 leads.
        order.getChildAt(0).performClick(); // 最新
        waitFor("newest first", () -> "水电维修标准".equals(first(main)));
        order.getChildAt(1).performClick(); // 热门
        waitFor("most viewed first", () -> "日常保洁标准".equals(first(main)));
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.pst_tab)).getChildAt(0)).getChildAt(2).performClick(); // 维修安装
        waitFor("by tab", () -> count(main.findViewById(R.id.lv_standard)) == 1 && "水电维修标准".equals(first(main)));
        ListView list = main.findViewById(R.id.lv_standard);
        list.performItemClick(null, 0, 0);
        opened(main, ServiceStandardDetailActivity.class);
        // A row view is built straight from the adapter so that its image can be clicked; the
        // click opens the owner's shop with the seller's id.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_img).performClick();
        assertEquals(seller.id, bundle(next(main)).getString("id"));
        // The right menu switches the shell's radio group over to the services tab.
        click(main, R.id.btn_rightmenu);
        assertEquals(R.id.rb_service, ((RadioGroup) main.findViewById(R.id.rg_tab)).getCheckedRadioButtonId());
    }

    @Test
    public void filterTheStandardList() throws Exception {
        ServiceStandardActivity activity = open(ServiceStandardActivity.class, null);
        waitFor("standards", () -> count(activity.findViewById(R.id.lv_standard)) == 2);
        // The right menu starts the filter screen for a result; the test builds that screen from
        // the same intent and hands its result back with receiveResult, as the system would.
        click(activity, R.id.btn_rightmenu);
        Intent asked = next(activity);
        StandardFilterActivity filter = build(StandardFilterActivity.class, asked);
        ((TagCloudLayout) filter.findViewById(R.id.tc_type)).getChildAt(0).performClick(); // 家政服务
        click(filter, R.id.btn_comfirm);
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals("家政服务", ((ParameterBean) result.getSerializableExtra("ParameterBean")).tags);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, result);
        waitFor("filtered", () -> count(activity.findViewById(R.id.lv_standard)) == 1 && "日常保洁标准".equals(first(activity)));
        // With one filtered row, a further pull finds nothing more to load and shows the
        // no-more-data toast.
        pull(activity.findViewById(R.id.ptl_layout), true);
        toast("已经没有数据了");
    }

    /**
     * Opens a standard's page from a bean holding only the id, so every shown field comes from the
     * backend; the flag sets the mode: null in the visit and buy tests, FLAG_EDIT for edit and
     * take-down, FLAG_USER for use.
     */
    private ServiceStandardDetailActivity detail(String id, String flag) throws Exception {
        StandardBean bean = new StandardBean();
        bean.id = id;
        Bundle b = with(StandardBean.KEY, bean);
        b.putString(ServiceStandardDetailActivity.FLAG, flag);
        ServiceStandardDetailActivity detail = Fixtures.open(ServiceStandardDetailActivity.class, b);
        waitFor("the standard", () -> text(detail, R.id.tv_service_name) != null && !text(detail, R.id.tv_service_name).isEmpty());
        // idleFor moves the paused main looper's clock 300 ms ahead, so tasks posted with a delay
        // also run; plain idle would leave them queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return detail;
    }

    @Test
    public void viewAStandardAndTheServicesUsingIt() throws Exception {
        signIn("13900000009", "MEMBER");
        ServiceStandardDetailActivity detail = detail(cleaning, null);
        assertEquals("日常保洁标准", text(detail, R.id.tv_service_name));
        assertEquals("家政服务-日常保洁", text(detail, R.id.tv_service_price));
        assertEquals("日常保洁标准的说明", text(detail, R.id.tv_des));
        assertEquals("附加说明", text(detail, R.id.tv_att));
        ((RadioButton) detail.findViewById(R.id.rb_2)).setChecked(true);
        idle();
        ListView used = detail.findViewById(R.id.lv_service);
        waitFor("the service using it", () -> count(used) == 1);
        used.performItemClick(null, 0, 0);
        Intent open = opened(detail, ServiceDetailActivity.class);
        // The row click passes the whole ServiceBean, whose id must be the seeded service's.
        assertEquals(serviceId, ((ServiceBean) bundle(open).getSerializable("ServiceBean")).id);
    }

    @Test
    public void viewAnOlderFormatStandardWithNoAttachment() throws Exception {
        // A baseStep holding a step array and an empty attach list still shows the flow section,
        // with one row for its one step.
        BackendServer.store().get("standards", repair).put("baseStep",
                "{\"step\":[{\"tagName\":\"上门\",\"description\":\"上门检修\"}],\"attach\":[]}");
        ServiceStandardDetailActivity detail = detail(repair, null);
        assertTrue(detail.findViewById(R.id.layout_flow).isShown());
        assertEquals(1, count((ListView) detail.findViewById(R.id.lv_listview)));
    }

    @Test
    public void buyAStandard() throws Exception {
        // A seller who is not cleaning's owner sees the buy button; buying creates an order with
        // refType 1 pointing at the standard and opens payment with the flag standard.
        signIn("13900000019", "SELLER");
        ServiceStandardDetailActivity detail = detail(cleaning, null);
        assertTrue(detail.findViewById(R.id.btn_buy).isShown());
        click(detail, R.id.btn_buy);
        Intent pay = opened(detail, PayActivity.class);
        assertEquals("standard", bundle(pay).getString("flag"));
        assertEquals(cleaning, BackendServer.store().first("orders", o -> "1".equals(o.getString("refType"))).getString("refId"));
    }

    @Test
    public void ownerEditsOrTakesDownAStandard() throws Exception {
        // No sign-in happens here, so the owner paths run under the session setUp leaves; cleaning
        // is used by the seeded service, so editing is refused with a toast.
        click(detail(cleaning, ServiceStandardDetailActivity.FLAG_EDIT), R.id.btn_edit);
        toast("您的标准已经被服务采用，不能编辑");
        // repair is used by no service, so editing asks for confirmation and then opens the
        // release screen in edit mode.
        ServiceStandardDetailActivity free = detail(repair, ServiceStandardDetailActivity.FLAG_EDIT);
        click(free, R.id.btn_edit);
        confirm(1);
        Intent edit = opened(free, ReleaseNewStandardActivity.class);
        assertEquals(ServiceStandardDetailActivity.FLAG_EDIT, bundle(edit).getString("flag"));
        // Taking down also asks first; on success the page finishes, and the backend keeps the
        // record but marks it _deleted.
        click(free, R.id.btn_del);
        confirm(1);
        waitFor("taken down", free::isFinishing);
        toast("下架成功");
        assertTrue(BackendServer.store().get("standards", repair).getBooleanValue("_deleted"));

        signIn("13900000009", "SELLER"); // the server's refusal is shown in an alert
        // The take-down is asked for on the same FLAG_EDIT page; the refusal arrives from the
        // backend only after confirmation.
        click(detail(cleaning, ServiceStandardDetailActivity.FLAG_EDIT), R.id.btn_del);
        confirm(1);
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog().findViewById(R.id.messageTextView) != null
                && "只能下架自己的标准".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageTextView)).getText().toString()));
    }

    @Test
    public void useAStandardForANewService() throws Exception {
        // In FLAG_USER mode the use button hands the loaded standard to AddServiceActivity, and
        // the detail page finishes itself.
        ServiceStandardDetailActivity detail = detail(cleaning, ServiceStandardDetailActivity.FLAG_USER);
        assertTrue(detail.findViewById(R.id.btn_use).isShown());
        click(detail, R.id.btn_use);
        Intent add = opened(detail, AddServiceActivity.class);
        assertEquals("日常保洁标准", ((StandardBean) bundle(add).getSerializable(StandardBean.KEY)).title);
        assertTrue(detail.isFinishing());
    }
}
