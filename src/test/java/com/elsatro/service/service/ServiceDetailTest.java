/*
 * Robolectric tests for the two service detail screens and the list, tree and grid screens reached
 * from them, run against a backend reset for each test. setUp seeds a seller, one standard and one
 * 88-priced service whose video link has no scheme. Tests sign in with a role, open a screen,
 * click through it and then check backend records, shown toasts, dialogs, result intents and the
 * local favourites table. Some tests also write records straight into the backend store to set up
 * cases such as evaluations, sold orders or replies. Signing out is done by removing the cached
 * user, and a plain USER role is sent to the role screen.
 */
package com.elsatro.service.service;

import static com.elsatro.service.service.Fixtures.*;
import static com.elsatro.service.TestBackend.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import backend.BackendServer;
import backend.Store;
import com.alibaba.fastjson.JSONObject;
import com.elsatro.service.R;
import com.elsatro.service.TestBackend;
import com.elsatro.service.bean.*;
import com.elsatro.service.db.CollectionDao;
import com.elsatro.service.ui.LoginActivity;
import com.elsatro.service.ui.PayActivity;
import com.elsatro.service.ui.found.WebActivity;
import com.elsatro.service.ui.release.ReleaseNewStandardActivity;
import com.elsatro.service.ui.release.StandardListActivity;
import com.elsatro.service.ui.service.*;
import com.elsatro.service.ui.service.shop.ShopHomeActivity;
import com.elsatro.service.ui2.*;
import com.elsatro.service.utils.ACache;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The two service screens (following, messages and replies, evaluations, buying, the shelf, local favourites), the nearby list, the category tree and the tag pickers. */
@RunWith(RobolectricTestRunner.class)
public class ServiceDetailTest {
    /**
     * The seeded seller, whose id the shop links must carry.
     */
    private UserBean seller;
    /**
     * std is the standard every seeded service belongs to; serviceId is the service opened by both
     * detail helpers.
     */
    private String std, serviceId;

    @Before
    public void setUp() throws Exception {
        start();
        seller = seller("13800000001", "保洁小店", 31.23, 121.47);
        std = standard("日常保洁标准", "11", 100);
        serviceId = service(std, "深度保洁", 88, "svrCity", "上海市", "videoUrl", "www.example.com/v.mp4");
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /**
     * The bean carries only the id, so the name must come from the backend; waiting for
     * tv_servicename shows the load is done. A null flag opens the visitor view, FLAG_EDIT the
     * owner view.
     */
    private ServiceDetailsActivity old(String flag) throws Exception {
        ServiceBean bean = new ServiceBean();
        bean.id = serviceId;
        Bundle b = with("ServiceBean", bean);
        b.putString("flag", flag);
        ServiceDetailsActivity detail = open(ServiceDetailsActivity.class, b);
        waitFor("the service", () -> "深度保洁".equals(text(detail, R.id.tv_servicename)));
        idle();
        return detail;
    }

    /**
     * Only pages the pager has already created are its children, so this returns null until the
     * messages page exists. The first child whose inner scroll view is a ListView is taken.
     */
    private static ListView comments(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i).findViewById(R.id.id_stickynavlayout_innerscrollview);
            if (v instanceof ListView) return (ListView) v;
        }
        return null;
    }

    @Test
    public void viewAService() throws Exception {
        signIn("13900000009", "MEMBER");
        ServiceDetailsActivity detail = old(null);
        // The 88 given in setUp is shown as a double, hence 88.0元.
        assertEquals("88.0元", text(detail, R.id.tv_price));
        assertEquals("深度保洁的描述", text(detail, R.id.tv_des));
        ((RadioButton) detail.findViewById(R.id.rb_service_standard)).setChecked(true);
        // Picking the standard button moves the pager to page 1.
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.id_stickynavlayout_viewpager)).getCurrentItem());
        click(detail, R.id.tv_name);
        Intent shop = opened(detail, ShopHomeActivity.class);
        assertEquals(seller.id, bundle(shop).getString("id"));
        opens(detail, R.id.rl_comment, ServiceCommentActivity.class);
    }

    @Test
    public void followAndUnfollowAService() throws Exception {
        UserBean buyer = signIn("13900000009", "MEMBER");
        ServiceDetailsActivity detail = old(null);
        CheckBox follow = detail.findViewById(R.id.cb_attention);
        follow.performClick();
        waitFor("followed", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(BackendServer.store().first("follows", f -> buyer.id.equals(f.getString("userId")) && serviceId.equals(f.getString("refId"))));
        // The screen's result intent tells the caller the follow state through isCollect.
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("isCollect", false));
        follow.performClick();
        waitFor("unfollowed", () -> "已取消".equals(ShadowToast.getTextOfLatestToast()));
        // Unfollowing deletes the record, so the store has no follow left at all.
        assertNull(BackendServer.store().first("follows", null));
        assertFalse(shadowOf(detail).getResultIntent().getBooleanExtra("isCollect", true));

        // With the backend down the click fails; the box must be unchecked again, and a third
        // toast follows the two above.
        BackendServer.stop(); // a failed call puts the box back
        follow.performClick();
        waitFor("the failure", () -> !follow.isChecked() && ShadowToast.shownToastCount() > 2);
        // Removing the cached user acts as signing out: the click leaves the box unchecked and
        // opens the login screen.
        ACache.get(app()).remove(UserBean.KEY); // signed out: the box stays, the login screen opens
        follow.performClick();
        assertFalse(follow.isChecked());
        opened(detail, LoginActivity.class);
    }

    @Test
    public void leaveAMessageAndTheOwnerReplies() throws Exception {
        signIn("13900000009", "MEMBER");
        ServiceDetailsActivity detail = old(null);
        click(detail, R.id.btn_leave_comments);
        // Publishing an empty message gives a toast and posts nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_publish_comment).performClick();
        toast("回复内容不能为空");
        click(detail, R.id.btn_leave_comments);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_comment)).setText("周末可以上门吗");
        dialog.findViewById(R.id.btn_publish_comment).performClick();
        ViewPager pager = detail.findViewById(R.id.id_stickynavlayout_viewpager);
        waitFor("the message listed", () -> count(comments(pager)) == 1);
        // After posting, the pager shows page 2, the messages page.
        assertEquals(2, pager.getCurrentItem());
        int shown = ShadowDialog.getShownDialogs().size();
        comments(pager).performItemClick(null, 0, 0); // not the owner: nothing
        // For a non-owner, tapping a message opens no dialog, so the shown count is unchanged.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // Signing in with the seller's phone makes the viewer the owner, so tapping the message
        // now opens a reply dialog.
        TestBackend.signIn("13800000001");
        ViewPager own = old(null).findViewById(R.id.id_stickynavlayout_viewpager);
        own.setCurrentItem(2);
        idle();
        ListView list = comments(own);
        waitFor("the message for the owner", () -> count(list) == 1);
        list.performItemClick(null, 0, 0);
        Dialog reply = ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.input_comment)).setText("可以的");
        reply.findViewById(R.id.btn_publish_comment).performClick();
        // The reply is kept on the comment record itself, under _replies.
        waitFor("the reply", () -> BackendServer.store().first("comments", null).getJSONArray("_replies") != null);
        waitFor("the row shows the message and the reply", () -> list.getChildCount() > 0
                && list.getChildAt(0).findViewById(R.id.tv_content).isShown() && list.getChildAt(0).findViewById(R.id.tv_comment).isShown());
        list.performItemClick(null, 0, 0);
        // A message can take one reply; a second tap only gives a toast.
        toast("已经回复过了");

        // A USER role can't leave messages yet and is sent to the role screen instead.
        signIn("13900000010", "USER"); // a plain user must first take a role
        ServiceDetailsActivity plain = old(null);
        opens(plain, R.id.btn_leave_comments, SjroleActivity.class);
    }

    @Test
    public void readEvaluationsByLevel() throws Exception {
        Store store = BackendServer.store();
        UserBean buyer = signIn("13900000009", "MEMBER");
        for (String[] e : new String[][]{{"0", "很好"}, {"-1", "太慢"}}) {
            // Evaluations are written straight into the store: level 0 counts as good, -1 as bad.
            store.insert("comments", new JSONObject().fluentPut("_kind", "evaluation").fluentPut("level", e[0])
                    .fluentPut("description", e[1]).fluentPut("refId", serviceId).fluentPut("_userId", buyer.id));
        }
        ServiceDetailsActivity detail = old(null);
        click(detail, R.id.rl_comment);
        ServiceCommentActivity comments = build(ServiceCommentActivity.class, next(detail));
        ListView list = comments.findViewById(R.id.id_stickynavlayout_innerscrollview);
        String[] expected = {"很好", "太慢"};
        int[] tabs = {R.id.rb_good_comments, R.id.rb_bad_comments};
        for (int i = 0; i < 2; i++) {
            ((RadioButton) comments.findViewById(tabs[i])).setChecked(true);
            String want = expected[i];
            waitFor(want, () -> count(list) == 1 && want.equals(((CommentsBean) list.getAdapter().getItem(0)).description));
        }
        ((RadioButton) comments.findViewById(R.id.rb_all_comments)).setChecked(true);
        waitFor("all", () -> count(list) == 2);
        // The good tab's label carries its count, 1 here.
        assertEquals("好评(1)", text(comments, R.id.rb_good_comments));
    }

    @Test
    public void buyAServiceWithAQuantity() throws Exception {
        UserBean buyer = signIn("13900000009", "MEMBER");
        ServiceDetailsActivity detail = old(null);
        click(detail, R.id.btn_buy);
        ServiceBuyActivity buy = build(ServiceBuyActivity.class, next(detail));
        // Starting at 1, two adds and one subtract leave 2.
        click(buy, R.id.btn_add);
        click(buy, R.id.btn_add);
        click(buy, R.id.btn_sub);
        assertEquals("2", text(buy, R.id.tv_number));
        opens(buy, R.id.btn_buy, PayActivity.class);
        JSONObject order = BackendServer.store().first("orders", o -> buyer.id.equals(o.getString("userId")));
        assertEquals(2, order.getIntValue("buyCount"));
        // The order's fee is quantity times price: 2 × 88 = 176.
        assertEquals(176, order.getDoubleValue("fee"), 0.001);
        signIn("13900000010", "USER");
        // The same button sends a USER role to the role screen instead of buying.
        opens(detail, R.id.btn_buy, SjroleActivity.class);
    }

    @Test
    public void ownerTakesAServiceOffTheShelfOrEditsIt() throws Exception {
        ServiceDetailsActivity detail = old(ServiceDetailsActivity.FLAG_EDIT);
        // The owner view labels the delete button 下架.
        assertEquals("下架", text(detail, R.id.btn_del));
        opens(detail, R.id.btn_edit, AddServiceActivity.class);
        click(detail, R.id.btn_del);
        confirm(1);
        waitFor("off the shelf", detail::isFinishing);
        toast("操作成功");
        // Taking a service off the shelf sets its status to 2.
        assertEquals(2, BackendServer.store().get("services", serviceId).getIntValue("status"));

        // a service already sold can't be edited while on the shelf
        BackendServer.store().get("services", serviceId).put("status", 1);
        // A completed order with refType 0 pointing at the service marks it as sold, and the
        // service is put back to status 1.
        BackendServer.store().insert("orders", new JSONObject().fluentPut("refType", "0").fluentPut("status", "completed").fluentPut("refId", serviceId));
        ServiceDetailsActivity sold = old(ServiceDetailsActivity.FLAG_EDIT);
        click(sold, R.id.btn_edit);
        toast("该服务已经售出,不能编辑");
    }

    /**
     * Same as old for the other detail screen, waiting on tv_detail_title instead.
     */
    private ServiceDetailActivity detail(String flag) throws Exception {
        ServiceBean bean = new ServiceBean();
        bean.id = serviceId;
        Bundle b = with("ServiceBean", bean);
        b.putString("flag", flag);
        ServiceDetailActivity detail = open(ServiceDetailActivity.class, b);
        waitFor("the service", () -> "深度保洁".equals(text(detail, R.id.tv_detail_title)));
        return detail;
    }

    /**
     * Takes the shared instance and opens it on each call before it is used.
     */
    private static CollectionDao dao() {
        CollectionDao dao = CollectionDao.getInstance(app());
        dao.open();
        return dao;
    }

    private static ExpandableListView tree(SearchActivity search) {
        return search.findViewById(R.id.el_service);
    }

    /**
     * Builds the child view through the adapter and clicks it, so the click listener must be set
     * in getChildView, not on the shown row.
     */
    private static void child(SearchActivity search, int group, int child) {
        tree(search).getExpandableListAdapter().getChildView(group, child, false, null, tree(search)).performClick();
    }

    @Test
    public void viewAServiceAndCollectIt() throws Exception {
        signIn("13900000009", "MEMBER");
        ServiceDetailActivity detail = detail(null);
        assertEquals("88.0元", text(detail, R.id.tv_price));
        assertEquals("日常保洁标准", text(detail, R.id.tv_standard_name));
        opens(detail, R.id.tv_standard_name, ServiceStandardDetailActivity.class);
        click(detail, R.id.layout_shop);
        assertEquals(seller.id, bundle(next(detail)).getString("id"));
        click(detail, R.id.tv_is_allow);
        Intent web = opened(detail, WebActivity.class);
        // The allowance link opens the web screen at a URL ending in mobileView/faq.
        assertTrue(bundle(web).getString("URL").endsWith("mobileView/faq"));
        click(detail, R.id.tv_vioce);
        assertEquals(Intent.ACTION_VIEW, next(detail).getAction());
        click(detail, R.id.tv_phone);
        // The phone button dials the seller's phone, the number given in setUp.
        assertEquals("tel:13800000001", next(detail).getDataString());

        click(detail, R.id.btn_rightmenu);
        toast("已收藏");
        // Favourites here go to the local table, keyed by the service id.
        assertEquals(serviceId, dao().getAllCollectionInfo().get(0).collectionId);
        click(detail, R.id.btn_rightmenu);
        toast("已取消");
        assertEquals(0, dao().getAllCollectionInfo().size());
        // Twenty keyword favourites fill the table, so one more is refused with a toast.
        for (int i = 0; i < 20; i++) { // at most 20 favourites
            CollectionBean k = new CollectionBean();
            k.type = 1;
            k.title = "关键字" + i;
            dao().insert(k);
        }
        click(detail, R.id.btn_rightmenu);
        toast("收藏已经超过20条了,需要先删除部分收藏");
        ACache.get(app()).remove(UserBean.KEY);
        opens(detail, R.id.btn_rightmenu, LoginActivity.class);
    }

    @Test
    public void ownerTakesItOffTheShelf() throws Exception {
        ServiceDetailActivity detail = detail(ServiceDetailActivity.FLAG_EDIT);
        // The owner view hides the bottom buy bar.
        assertEquals(View.GONE, detail.findViewById(R.id.layout_botoom).getVisibility());
        click(detail, R.id.tv_edit);
        // A service still on the shelf can't be edited on this screen.
        toast("该服务已上架,不能编辑");
        click(detail, R.id.tv_undercarriage);
        confirm(1);
        waitFor("off the shelf", detail::isFinishing);
        assertEquals(2, BackendServer.store().get("services", serviceId).getIntValue("status"));
    }

    @Test
    public void nearbyServicesHomeList() throws Exception {
        // Ten new services plus the one from setUp make 11: page 1 shows 10, page 2 the 11th.
        for (int i = 0; i < 10; i++) service(std, "附近" + i, 10 + i, "svrCity", "上海市");
        ServiceMainListFragment home = host(ServiceMainListFragment.class, null);
        waitFor("page 1", () -> count(home.getView().findViewById(R.id.lv_service)) == 10);
        ListView list = home.getView().findViewById(R.id.lv_service);
        pull(home.getView().findViewById(R.id.ptl_layout), true);
        waitFor("page 2", () -> count(list) == 11);
        list.performItemClick(null, 0, 0);
        opened(home.getActivity(), ServiceDetailActivity.class);
        home.getView().findViewById(R.id.tv_search).performClick();
        // The search button passes flag_service_search to the next screen.
        assertEquals("flag_service_search", bundle(next(home.getActivity())).getString("flag"));
    }

    @Test
    public void theVideoLinkOpensWithItsSchemeAndAKeywordIsCollectedUnderItsOwnTitle() throws Exception {
        config();
        signIn("13900000009", "MEMBER");
        ServiceDetailActivity detail = detail(null);
        click(detail, R.id.tv_vioce);
        assertEquals("http://www.example.com/v.mp4", next(detail).getDataString());

        Bundle tag = new Bundle();
        tag.putString("tagId", "1");
        tag.putString("level", "1");
        tag.putString("title", "家政服务");
        ServiceListActivity list = build(ServiceListActivity.class, new Intent(app(), ServiceListActivity.class).putExtra("bundle", tag));
        click(list, R.id.tv_collect);
        // Collecting the tag flips the button to 取消收藏.
        assertEquals("取消收藏", text(list, R.id.tv_collect));
        EditText key = list.findViewById(R.id.et_search);
        key.setText("深度");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A keyword search is a different favourite from the tag, so the button goes back to
        // 收藏此类服务.
        assertEquals("收藏此类服务", text(list, R.id.tv_collect));
        click(list, R.id.tv_collect);
        assertEquals("深度", dao().getAllCollectionInfo().get(0).title);
        // The tag and the keyword are two separate favourites, the keyword stored under its own
        // text.
        assertEquals(2, dao().getAllCollectionInfo().size());
    }

    @Test
    public void browseTheCategoryTreeAndCollectACategory() throws Exception {
        config();
        signIn("13900000009", "MEMBER");
        SearchActivity search = open(SearchActivity.class, with("flag", SearchActivity.FLAG_SERVICE_SEARCH));
        // Child 0 of a group is 所有, which opens the list for the whole group at level 1.
        child(search, 0, 0); // 家政服务 / 所有
        Bundle group = bundle(next(search));
        assertEquals("1", group.getString("tagId"));
        assertEquals("1", group.getString("level"));
        // A concrete tag opens a dialog of its standards: 所有 plus the one seeded standard, so 2
        // entries.
        child(search, 0, 1); // 日常保洁: its standards, after 所有
        ListView three = ShadowDialog.getLatestDialog().findViewById(R.id.lv_text);
        assertEquals(2, three.getAdapter().getCount());
        // Picking the standard at position 1 opens the list at level 3.
        three.performItemClick(null, 1, 1);
        Intent standard = new Intent(app(), ServiceListActivity.class).putExtra("bundle", bundle(next(search)));
        assertEquals("3", standard.getBundleExtra("bundle").getString("level"));

        ServiceListActivity list = build(ServiceListActivity.class, standard);
        ListView rows = list.findViewById(R.id.list_view);
        waitFor("the services of the standard", () -> count(rows) == 1);
        // Position 1, not 0, reaches the one service row.
        rows.performItemClick(null, 1, 1);
        assertEquals(serviceId, ((ServiceBean) bundle(next(list)).getSerializable("ServiceBean")).id);
        click(list, R.id.tv_collect);
        assertEquals("取消收藏", text(list, R.id.tv_collect));
        // A fresh screen on the same tag still shows 取消收藏, so the favourite is stored rather than
        // held by the screen.
        ServiceListActivity again = build(ServiceListActivity.class, standard);
        assertEquals("取消收藏", text(again, R.id.tv_collect));
        click(again, R.id.tv_collect);
        assertEquals("收藏此类服务", text(again, R.id.tv_collect));

        EditText key = list.findViewById(R.id.et_search); // a keyword on the list, and the IME search on the tree
        key.setText("没有这个");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A keyword with no match empties the list.
        waitFor("nothing", () -> count(rows) == 0);
        EditText et = search.findViewById(R.id.et_search);
        et.setText(" ");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The tree's search treats a single space as empty.
        toast("请输入搜索内容");
        et.setText("保洁");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("保洁", bundle(next(search)).getString("keywords"));
    }

    @Test
    public void myServicesGrid() throws Exception {
        // A value is cached under menuStr before the main screen opens.
        ACache.get(app()).put("menuStr", "帮帮");
        CollectionBean fav = new CollectionBean();
        fav.type = 3;
        fav.collectionId = "11";
        fav.level = "2";
        fav.title = "日常保洁";
        dao().insert(fav);
        MainActivity main = open(MainActivity.class, null);
        idle();
        GridView grid = main.findViewById(R.id.gv_collections);
        // The grid has three cells, and the favourite category is at position 2.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        opened(main, HangAboutActivity.class);
        grid.performItemClick(null, 2, 2);
        Bundle tag = bundle(next(main));
        // Tapping the favourite passes its stored tagId 11 and level 2.
        assertEquals("11", tag.getString("tagId"));
        assertEquals("2", tag.getString("level"));
        click(main, R.id.btn_search);
        assertEquals(SearchActivity.FLAG_SERVICE_SEARCH, bundle(next(main)).getString("flag"));
    }

    @Test
    public void pickATagToPublish() throws Exception {
        // a service: the tree's "所有" stands for the group, and so does a search hit on it
        SearchActivity service = open(SearchActivity.class, with("flag", SearchActivity.FLAG_SERVICE_RELEASE));
        // Both the tree and the empty-result tip are wrapped in their own parents, which share one
        // frame.
        View shown = (View) tree(service).getParent(), empty = (View) service.findViewById(R.id.tv_tip).getParent();
        FrameLayout frame = (FrameLayout) shown.getParent();
        // The tree's parent comes later in the frame, so it is drawn over the tip, and its
        // background hides the tip.
        assertTrue("the tree covers 没有找到", frame.indexOfChild(empty) < frame.indexOfChild(shown) && shown.getBackground() != null);
        // 所有 under group 1 stands for the group, so 维修安装 is the picked tag.
        child(service, 1, 0);
        Intent next = opened(service, StandardListActivity.class);
        assertEquals("维修安装", ((TagBean) bundle(next).getSerializable("TagBean")).tag);
        ((EditText) service.findViewById(R.id.et_search)).setText("所有");
        ListView hits = service.findViewById(R.id.lv_tag);
        assertEquals(View.VISIBLE, hits.getVisibility());
        hits.performItemClick(null, 0, 0);
        // Searching 所有 shows the hit list, and the first hit gives the group 家政服务.
        assertEquals("家政服务", ((TagBean) bundle(next(service)).getSerializable("TagBean")).tag);

        // a standard: online or offline first, then the tag with its full name, no "所有"
        StandardTypeActivity type = open(StandardTypeActivity.class, null);
        click(type, R.id.layout_line);
        SearchActivity standard = build(SearchActivity.class, next(type));
        // Group 0 for a standard has 3 children, with no 所有 among them.
        assertEquals(3, tree(standard).getExpandableListAdapter().getChildrenCount(0));
        child(standard, 0, 1);
        Intent release = opened(standard, ReleaseNewStandardActivity.class);
        assertEquals("家政服务-家电清洗", ((TagBean) bundle(release).getSerializable("TagBean")).fullName);
        // The offline or online choice made first arrives as isOnline 1, and the tag carries its
        // full name with its group.
        assertEquals("1", bundle(release).getString("isOnline"));

        // a listener's tag comes back with its level
        SearchActivity listener = open(SearchActivity.class, with("flag", SearchActivity.FLAG_LISTENER));
        child(listener, 2, 1);
        // With the listener flag nothing new is opened; the tag comes back in the result bundle
        // under TagBean.
        TagBean picked = (TagBean) shadowOf(listener).getResultIntent().getBundleExtra("bundle").getSerializable("TagBean");
        assertEquals("居民搬家", picked.tag);
        assertEquals("2", picked.level);
    }
}
