/*
 * Drives the seller's shop screens under Robolectric against the in-process test backend. Each
 * test starts the backend, signs in one seller, clicks through MainActivity, MyShopActivity and
 * SetShopActivity, and checks toasts, cached objects and the stored shop records. A screen opened
 * by a click is not run by itself: the test reads the next started Intent and either builds that
 * activity from it or feeds a result back with Fixtures.answer. The save and pickTags helpers both
 * act on one SetShopActivity that must already be set up. The backend is stopped after every test.
 */
package com.elsatro.service.role;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.view.View;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.elsatro.service.R;
import com.elsatro.service.TestBackend;
import com.elsatro.service.bean.ShopBean;
import com.elsatro.service.bean.TagBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.ui.MainActivity;
import com.elsatro.service.ui.personal.MyShopActivity;
import com.elsatro.service.ui.personal.SetShopActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.widget.MsgView;
import com.fyales.tagcloud.library.TagCloudLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;

/** The shop hub and setting up the shop with its tags, address, logo and licence. */
@RunWith(RobolectricTestRunner.class)
public class ShopSetupTest {
    /**
     * The signed-in seller; its id ties the backend's shop and notice records to this user.
     */
    private UserBean seller;

    @Before
    public void setUp() throws Exception {
        // The backend must be up and the configuration cached before signing in, because the
        // sign-in call goes to that backend.
        Fixtures.start();
        seller = Fixtures.signIn("13800000001", "SELLER");
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /**
     * Taps the title bar's right-hand button to save, then checks that the given text is the
     * latest toast. Pass null when the save should go through, since its success toast only comes
     * after the page finishes.
     */
    private static void save(SetShopActivity page, String toast) {
        page.findViewById(R.id.btn_rightmenu).performClick();
        if (toast != null) assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the tag picker and checks that it was given a limit of 10 tags. It then answers with
     * the same tag tree it received, with the first `count` children checked in tree order and the
     * rest cleared. For example, count 11 checks one tag over the limit, so the next save still
     * shows the shop tip. The tree travels as a Serializable extra, hence the unchecked cast.
     */
    @SuppressWarnings("unchecked")
    private static void pickTags(SetShopActivity page, int count) {
        page.findViewById(R.id.iv_addtag).performClick();
        Intent started = org.robolectric.Shadows.shadowOf(Fixtures.app()).getNextStartedActivity();
        assertEquals(10, started.getBundleExtra("bundle").getInt("keyNum"));
        List<TagBean> tree = (List<TagBean>) started.getBundleExtra("bundle").getSerializable("TagBean");
        int n = 0;
        // n++ < count counts across all groups, so the checked tags are the first ones met in
        // group order, and every later child is set to unchecked.
        for (TagBean group : tree) for (TagBean tag : group.children) tag.isChecked = n++ < count;
        Fixtures.answer(page, started, Activity.RESULT_OK, new Intent().putExtra("TagBean", (Serializable) tree));
    }

    /**
     * A shop and one COMMODITY notice already exist. The hub must show the shop name, show a badge
     * of 1 on service orders and cache the shop, and each entry row must then open its own screen.
     */
    @Test
    public void shopHub() throws Exception {
        // Creates the shop through the backend's POST shop route with the seller's token, so the
        // hub finds it when it loads.
        TestBackend.call("POST", "shop", TestBackend.token(), "title", "保洁小店", "mobileNumber", "13800000001",
                "address", "上海市 人民路1号", "logo", "logo.png", "tags", "日常保洁");
        // Inserts the notice straight into the store; its _userId links it to the seller, and the
        // hub's service-orders badge counts it.
        BackendServer.store().insert("notices", new JSONObject().fluentPut("_userId", seller.id).fluentPut("type", "COMMODITY"));
        MainActivity main = Fixtures.open(MainActivity.class, null);
        ((RadioGroup) main.findViewById(R.id.rg_tab)).check(R.id.rb_person);
        // Runs the queued main-looper tasks so that the tab switch has shown the personal page
        // before its shop row is clicked.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.layout_shop).performClick();
        MyShopActivity hub = Fixtures.follow(MyShopActivity.class);
        Fixtures.await("the shop", () -> "保洁小店".equals(Fixtures.textOf(hub.getWindow().getDecorView(), R.id.tv_shopname)));
        MsgView badge = hub.findViewById(R.id.msg_service_orders);
        Fixtures.await("the badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        assertEquals("保洁小店", ((ShopBean) ACache.get(Fixtures.app()).getAsObject("shop")).title);
        // Pairs each hub row id, kept as a string, with the class name its click must start. The
        // check also accepts a "fragment" extra ending in that name, for screens reached through a
        // fragment host.
        String[][] links = {{"" + R.id.layout_my_service_standard, "MyStandardManagerActivity"},
                {"" + R.id.layout_standard_list, "ServiceStandardActivity"}, {"" + R.id.layout_my_service, "MyReleaseServiceActivity"},
                {"" + R.id.layout_my_service_orders, "MyServiceOrderActivity"}, {"" + R.id.layout_setshop, "SetShopActivity"}};
        for (String[] link : links) {
            hub.findViewById(Integer.parseInt(link[0])).performClick();
            Intent next = Fixtures.next();
            assertTrue(link[1], next.getComponent().getClassName().endsWith(link[1]) || String.valueOf(next.getStringExtra("fragment")).endsWith(link[1]));
        }
    }

    /**
     * Takes an empty shop through each validation toast in order: name, address, the shop tip for
     * no tags and for too many tags, and logo. It then saves and checks the stored record and the
     * cached user.
     */
    @Test
    public void setUpTheShop() throws Exception {
        Fixtures.open(MainActivity.class, null); // SetShopActivity answers RESULT_OK while the main shell is open
        MyShopActivity hub = Fixtures.open(MyShopActivity.class, null);
        // The hub must have loaded, with an empty shop name and a shop object in the cache, before
        // its settings row is used.
        Fixtures.await("the empty shop", () -> Fixtures.textOf(hub.getWindow().getDecorView(), R.id.tv_shopname).isEmpty() && ACache.get(Fixtures.app()).getAsObject("shop") != null);
        hub.findViewById(R.id.layout_setshop).performClick();
        Intent opened = Fixtures.next();
        // Builds the settings page from the Intent the hub started, so it gets the same extras it
        // would get in the app.
        SetShopActivity page = org.robolectric.Robolectric.buildActivity(SetShopActivity.class, opened).setup().get();
        View v = page.getWindow().getDecorView();
        // The phone field starts filled with the signed-in seller's number.
        assertEquals("13800000001", Fixtures.text(page, R.id.et_phone));
        save(page, "请输入店铺名称");
        Fixtures.type(v, R.id.et_shopname, "保洁小店");
        Fixtures.type(v, R.id.et_wechat, "wx123");
        save(page, "店铺地址不能为空");
        // The address row opens a picker, whose answer carries a LatLng and a RegeocodeAddress
        // built from a Locale.CHINA Address.
        page.findViewById(R.id.tv_address).performClick();
        Address place = new Address(Locale.CHINA);
        place.setAdminArea("上海市");
        place.setLocality("上海市");
        place.setSubLocality("黄浦区");
        place.setThoroughfare("人民路");
        place.setSubThoroughfare("1号");
        Fixtures.answer(page, Fixtures.next(), Activity.RESULT_OK, new Intent().putExtra("point", new LatLng(31.2, 121.4))
                .putExtra("address", new RegeocodeAddress(place)));
        // The expected text runs admin area, locality, sub-locality, thoroughfare and
        // sub-thoroughfare together with no separator: 上海市 + 上海市 + 黄浦区 + 人民路 + 1号.
        assertEquals("上海市上海市黄浦区人民路1号", Fixtures.text(page, R.id.tv_address));
        Fixtures.type(v, R.id.et_input_address, "2楼");
        // With an address but no tags yet, the save stops with the shop tip string.
        save(page, page.getString(R.string.tip_shop));
        pickTags(page, 11);
        // Eleven checked tags are over the limit of 10 given to the picker, so the same tip
        // refuses the save.
        save(page, page.getString(R.string.tip_shop));
        pickTags(page, 2);
        assertEquals(2, ((TagCloudLayout) page.findViewById(R.id.tc_tag)).getChildCount());
        save(page, "请选择店铺logo");
        // The logo opens a sheet; choosing 拍照 and taking a photo gives the logo that the next save
        // uploads.
        page.findViewById(R.id.civ_photo).performClick();
        Fixtures.sheet("拍照");
        Fixtures.takePhoto();
        // The toast is not checked here because the save finishes later; the test waits for the
        // page to finish first.
        save(page, null);
        Fixtures.await("the save", () -> page.isFinishing());
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        JSONObject shop = BackendServer.store().first("shops", s -> seller.id.equals(s.getString("createUserId")));
        assertEquals("保洁小店", shop.getString("title"));
        assertEquals("wx123", shop.getString("webchat"));
        // The stored address is the picked address, then a space, then the typed detail.
        assertEquals("上海市上海市黄浦区人民路1号 2楼", shop.getString("address"));
        assertEquals(31.2, shop.getDoubleValue("latitude"), 0.0001);
        // The JSON array text has its quotes removed and a space put after each comma so it reads
        // like a List's toString. The two tags are the first two children in tree order, as
        // pickTags checked them.
        assertEquals("[日常保洁, 家电清洗]", shop.getJSONArray("tags").toString().replace("\"", "").replace(",", ", "));
        // The logo was uploaded, so its stored value starts with http.
        assertTrue(shop.getString("logo").startsWith("http"));
        // The cached user now carries the new shop's id.
        assertEquals(shop.getString("id"), ((UserBean) ACache.get(Fixtures.app()).getAsObject(UserBean.KEY)).shopId);
        // Hands the settings page's own result code back to the hub, which must then reload and
        // show the new name.
        Fixtures.answer(hub, opened, org.robolectric.Shadows.shadowOf(page).getResultCode(), null);
        Fixtures.await("the reload", () -> "保洁小店".equals(Fixtures.textOf(hub.getWindow().getDecorView(), R.id.tv_shopname)));
    }

    /**
     * Starts from a shop whose verification failed (isVerify 2). The page must warn, prefill the
     * address detail and tags, and a new licence photo must reset isVerify to 0 without touching
     * the logo.
     */
    @Test
    public void editingAShopAndItsLicence() throws Exception {
        TestBackend.call("POST", "shop", TestBackend.token(), "title", "保洁小店", "mobileNumber", "13800000001",
                "address", "上海市 人民路1号", "logo", "logo.png", "tags", "日常保洁", "latitude", "31.2", "longitude", "121.4");
        JSONObject shop = BackendServer.store().first("shops", s -> seller.id.equals(s.getString("createUserId")));
        // Marks the stored shop as failed verification before the bean is fetched, so the page
        // shows the re-upload toast.
        shop.put("isVerify", 2);
        // Turns the GET shop/mine reply into JSON text and parses it as a ShopBean, the form the
        // page takes from its bundle.
        ShopBean bean = com.alibaba.fastjson.JSON.parseObject(((JSONObject) TestBackend.call("GET", "shop/mine", TestBackend.token())).toJSONString(), ShopBean.class);
        SetShopActivity page = Fixtures.open(SetShopActivity.class, Fixtures.bundle("shopBean", bean));
        assertEquals("您的认证资料审核未通过，请重新上传", ShadowToast.getTextOfLatestToast());
        // The detail field shows the part of the stored address after the space: "上海市 人民路1号" gives
        // 人民路1号.
        assertEquals("人民路1号", Fixtures.text(page, R.id.et_input_address));
        // The single tag 日常保洁 gives one chip.
        assertEquals(1, ((TagCloudLayout) page.findViewById(R.id.tc_tag)).getChildCount());
        page.findViewById(R.id.iv_business).performClick();
        Fixtures.sheet("拍照");
        Fixtures.takePhoto();
        save(page, null);
        Fixtures.await("the save", () -> page.isFinishing());
        // A new licence puts the shop back to isVerify 0, and the logo stays logo.png because no
        // new one was picked.
        assertEquals(0, shop.getIntValue("isVerify"));
        assertTrue(shop.getString("businessImg").startsWith("http"));
        assertEquals("logo.png", shop.getString("logo"));

        // the personal page's shop settings open with the shop the shop screens cached
        Fixtures.open(MyShopActivity.class, null);
        // Waits until the hub has written the shop to the cache, before the personal page is
        // built.
        Fixtures.await("the cached shop", () -> ACache.get(Fixtures.app()).getAsObject("shop") != null);
        Intent host = com.elsatro.service.base.FragmentHostActivity.intentFor(Fixtures.app(), com.elsatro.service.ui.personal.PersonalFragment.class);
        Activity personal = org.robolectric.Robolectric.buildActivity(com.elsatro.service.base.FragmentHostActivity.class, host).setup().get();
        personal.findViewById(R.id.tv_setting_data).performClick();
        Intent settings;
        // Skips started Intents until one targets the settings screen, since others may have been
        // started before it.
        do settings = Fixtures.next(); while (!settings.getComponent().getClassName().equals(SetShopActivity.class.getName()));
        assertEquals("保洁小店", ((ShopBean) settings.getBundleExtra("bundle").getSerializable("shopBean")).title);

        // a verified shop asks before a new licence is taken
        shop.put("isVerify", 1);
        // The bean given to the page is kept in line with the store, so the page sees a verified
        // shop.
        bean.isVerify = 1;
        SetShopActivity verified = Fixtures.open(SetShopActivity.class, Fixtures.bundle("shopBean", bean));
        verified.findViewById(R.id.iv_business).performClick();
        // Tapping the licence now raises a dialog, which must have a 是 button to tap.
        assertTrue(Fixtures.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是"));
    }
}
