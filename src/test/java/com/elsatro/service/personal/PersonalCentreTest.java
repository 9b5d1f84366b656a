/*
 * Covers the personal and profile pages of both main screens, a referred user's profile, and the
 * cooperation section. This class runs on its own runner: setUp calls Screens.start and tearDown
 * calls TestBackend.stop around each test. Each test signs in with TestBackend and edits stored
 * rows or the cached userBean in ACache directly. It then opens screens with Screens.open and
 * polls with TestBackend.waitFor until the fetched values appear. Navigation is checked by tapping
 * a view with Screens.tap and reading the class of the started intent, rather than opening every
 * target.
 */
package com.elsatro.service.personal;

import static com.elsatro.service.personal.Screens.open;
import static com.elsatro.service.personal.Screens.stored;
import static com.elsatro.service.personal.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsatro.service.R;
import com.elsatro.service.TestBackend;
import com.elsatro.service.base.FragmentHostActivity;
import com.elsatro.service.bean.MenuBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.ui.LoginActivity;
import com.elsatro.service.ui.apply.AppleRoleManagerActivity;
import com.elsatro.service.ui.personal.PersonalFragment;
import com.elsatro.service.ui.personal.RelationshipActivity;
import com.elsatro.service.ui.personal.UserBaseInfoActivity;
import com.elsatro.service.ui2.GuanxiActivity;
import com.elsatro.service.ui2.LotteryActivity;
import com.elsatro.service.ui2.MainActivity;
import com.elsatro.service.ui2.OtherActivity;
import com.elsatro.service.ui2.PersonNewActivity;
import com.elsatro.service.ui2.PersonalCenterActivity;
import com.elsatro.service.ui2.RequirementFragment;
import com.elsatro.service.ui2.SjroleActivity;
import com.elsatro.service.ui2.XieZuoFragment;
import com.elsatro.service.ui2.XieZuoMainFragment;
import com.elsatro.service.utils.ACache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import android.support.v4.view.ViewPager;
import com.alibaba.fastjson.JSONArray;

/** The personal pages, the profile pages, cooperation and another user's profile. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Screens.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /**
     * Inserts a bare notice row holding only the user id and a type; the personal pages count
     * these as badges.
     */
    private static void notice(UserBean user, String type) {
        JSONObject notice = new JSONObject();
        notice.put("_userId", user.id);
        notice.put("type", type);
        BackendServer.store().insert("notices", notice);
    }

    /**
     * Gives an empty string when the view is absent, so waits can poll before the page is built.
     */
    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /**
     * Gives the raw visibility constant so the role tables compare directly; unlike text it needs
     * the view to exist.
     */
    private static int shown(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void personalTabShowsTheUserHisMoneyAndBadges() throws Exception {
        UserBean user = TestBackend.signIn("13810000001");
        // The profile is changed through the API, while the balance is written straight into the
        // wallet row as 12.5.
        TestBackend.call("PUT", "user/info", TestBackend.token(), "nickName", "阿明", "city", "杭州市");
        BackendServer.store().table("wallets").get(user.id).put("fundBalance", 12.5);
        notice(user, "COMMODITY_BUY");
        notice(user, "REQUIREMENT");
        // The flag in the bundle opens the older MainActivity on its personal tab.
        Bundle flag = new Bundle();
        flag.putString("flag", "flag_person");
        com.elsatro.service.ui.MainActivity main = open(com.elsatro.service.ui.MainActivity.class,
                new Intent(app, com.elsatro.service.ui.MainActivity.class).putExtra("bundle", flag));
        View page = main.getSupportFragmentManager().findFragmentById(R.id.layout_tab_content).getView();
        // Waits for the name, the balance shown as "12.50元" and the orders badge together; the two
        // notices then give orders badge 1, no shop badge and a total of 2.
        TestBackend.waitFor("the profile and badges", () -> "阿明".equals(text(page, R.id.tv_name))
                && "12.50元".equals(text(page, R.id.tv_balance)) && shown(page, R.id.msg_orders) == View.VISIBLE);
        assertEquals("1", text(page, R.id.msg_orders));
        assertEquals(View.GONE, shown(page, R.id.msg_shop));
        assertEquals("2", text(main.getWindow().getDecorView(), R.id.msg_we_total));
        // The page also writes the fresh profile back into the ACache userBean.
        assertEquals("阿明", ((UserBean) ACache.get(app).getAsObject("userBean")).nickName);

        // the older personal page, under 服务中心 → 我的服务
        OtherActivity other = open(OtherActivity.class, new Intent(app, OtherActivity.class));
        // tap returns the started intent, which is opened in FragmentHostActivity; its first
        // fragment is the older personal page.
        Intent intent = tap(other.findViewById(R.id.layout_personal));
        FragmentHostActivity host = open(FragmentHostActivity.class, intent);
        View old = host.getSupportFragmentManager().getFragments().get(0).getView();
        // its three answers come in any order
        TestBackend.waitFor("the older page", () -> "12.50元".equals(text(old, R.id.tv_money)) && !text(old, R.id.tv_coupon).isEmpty());
        // On this page the city appears in tv_service_price.
        assertEquals("杭州市", text(old, R.id.tv_service_price));
        assertEquals("优惠券0张", text(old, R.id.tv_coupon));
    }

    /** Rows by role: PersonalFragment2 (我的 tab) and PersonalFragment. */
    @Test
    public void rowsFollowTheRole() throws Exception {
        UserBean user = TestBackend.signIn("13810000002");
        // Row i of each table belongs to roles[i]: newPage holds shop, orders and role-label
        // visibility, and oldPage holds user and shop layout visibility, where -1 skips the shop
        // check for USER.
        String[] roles = {"USER", "MEMBER", "SELLER", "AGENT"};
        int[][] newPage = {
                {View.GONE, View.GONE, View.VISIBLE}, {View.GONE, View.VISIBLE, View.VISIBLE},
                {View.VISIBLE, View.VISIBLE, View.VISIBLE}, {View.VISIBLE, View.VISIBLE, View.GONE}};
        int[][] oldPage = {{View.GONE, -1}, {View.VISIBLE, View.GONE}, {View.VISIBLE, View.VISIBLE}, {View.VISIBLE, View.VISIBLE}};
        for (int i = 0; i < roles.length; i++) {
            final String role = roles[i];
            // The role is written to the stored user; the wait below passes once the page has
            // fetched it and cached it in ACache.
            stored(user).put("role", role);
            Bundle flag = new Bundle();
            flag.putString("flag", "flag_person");
            com.elsatro.service.ui.MainActivity main = open(com.elsatro.service.ui.MainActivity.class,
                    new Intent(app, com.elsatro.service.ui.MainActivity.class).putExtra("bundle", flag));
            View page = main.getSupportFragmentManager().findFragmentById(R.id.layout_tab_content).getView();
            TestBackend.waitFor(role, () -> role.equals(((UserBean) ACache.get(app).getAsObject("userBean")).role));
            Screens.idle();
            assertEquals(role, newPage[i][0], shown(page, R.id.layout_shop));
            assertEquals(role, newPage[i][1], shown(page, R.id.layout_myorders));
            assertEquals(role, newPage[i][2], shown(page, R.id.tv_role));

            // a name only this page's own answer brings: no answer is left in flight to land in the next round
            stored(user).put("nickName", role);
            // The older page is hosted in FragmentHostActivity through intentFor.
            FragmentHostActivity host = open(FragmentHostActivity.class, FragmentHostActivity.intentFor(app, PersonalFragment.class));
            View old = host.getSupportFragmentManager().getFragments().get(0).getView();
            TestBackend.waitFor("the older page", () -> role.equals(text(old, R.id.tv_name)));
            assertEquals(role, oldPage[i][0], shown(old, R.id.layout_user));
            if (oldPage[i][1] >= 0) assertEquals(role, oldPage[i][1], shown(old, R.id.layout_shop));
        }
    }

    @Test
    public void profilePagesShowTheFreshUser() throws Exception {
        // The API now holds the new name, while the cached userBean is set back to an old one.
        UserBean user = TestBackend.signIn("13810000003");
        TestBackend.call("PUT", "user/info", TestBackend.token(), "nickName", "新名字", "city", "苏州市",
                "realname", "李雷", "age", "26", "educate", "2", "webchat", "lilei");
        // the cache still holds the name from before
        user.nickName = "旧名字";
        ACache.get(app).put("userBean", user);
        PersonalCenterActivity centre = open(PersonalCenterActivity.class, new Intent(app, PersonalCenterActivity.class));
        // Waits on the city, which only the fresh answer carries; the name must then be the new
        // one, not the cached one.
        TestBackend.waitFor("the header", () -> "苏州市".equals(text(centre.getWindow().getDecorView(), R.id.tv_address)));
        assertEquals("新名字", text(centre.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("用户", text(centre.getWindow().getDecorView(), R.id.tv_role));

        // Tapping the name shows a dialog with the current name and no input field; dismissing it
        // keeps later dialog lookups from finding it.
        centre.findViewById(R.id.tv_name).performClick();
        View nick = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("新名字", text(nick, R.id.tv_nick));
        assertEquals(View.GONE, shown(nick, R.id.et_input));
        ShadowDialog.getLatestDialog().dismiss();

        assertEquals(AppleRoleManagerActivity.class.getName(),
                tap(centre.findViewById(R.id.tv_role)).getComponent().getClassName());

        Intent intent = tap(centre.findViewById(R.id.civ_user_img));
        assertEquals(PersonNewActivity.class.getName(), intent.getComponent().getClassName());
        PersonNewActivity profile = open(PersonNewActivity.class, intent);
        View root = profile.getWindow().getDecorView();
        TestBackend.waitFor("the profile", () -> "李雷".equals(text(root, R.id.tv_user_name)));
        assertEquals("13810000003", text(root, R.id.tv_phone));
        assertEquals("26", text(root, R.id.tv_age));
        // The saved educate value 2 is shown as entry 1 of the educational array.
        assertEquals(app.getResources().getStringArray(R.array.educational)[1], text(root, R.id.tv_xueli));
        assertEquals("lilei", text(root, R.id.tv_weixin));
        assertEquals("未上传", text(root, R.id.tv_renz));
        assertEquals(SjroleActivity.class.getName(), tap(root.findViewById(R.id.tv_sj)).getComponent().getClassName());
    }

    @Test
    public void anotherUsersProfileHidesWhatHeKeepsPrivate() throws Exception {
        // The other account logs in through user/login directly and keeps its token to set its
        // profile; secretStr flags city and university.
        JSONObject other = (JSONObject) TestBackend.call("POST", "user/login", null, "mobileNumber", "13810000005", "password", "pw");
        TestBackend.call("PUT", "user/info", other.getString("Token"), "nickName", "王五", "realname", "王小五",
                "city", "上海市", "age", "28", "university", "复旦", "secretStr", "{\"cityStatus\":true,\"universityStatus\":true}");
        UserBean me = TestBackend.signIn("13810000004");
        // Writing _recommenderId makes the signed-in account that user's referrer, so the
        // relationship list shows one row.
        BackendServer.store().get("users", other.getJSONObject("user").getString("id")).put("_recommenderId", me.id);

        RelationshipActivity relations = open(RelationshipActivity.class, new Intent(app, RelationshipActivity.class));
        ListView list = relations.findViewById(R.id.list_data);
        TestBackend.waitFor("the referred user", () -> list.getAdapter().getCount() == 1);
        // Clearing started activities first makes the item click's intent the next one read.
        shadowOf(app).clearNextStartedActivities();
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UserBaseInfoActivity.class.getName(), intent.getComponent().getClassName());
        UserBaseInfoActivity info = open(UserBaseInfoActivity.class, intent);
        View root = info.getWindow().getDecorView();
        TestBackend.waitFor("the profile", () -> "王五".equals(text(root, R.id.tv_nickname)));
        // City and university, the two flagged in secretStr, are shown; name, phone and age show
        // the private label, and education, never set, shows its none value.
        assertEquals("上海市", text(root, R.id.tv_city));
        assertEquals("复旦", text(root, R.id.tv_graduate_school));
        assertEquals("不公开", text(root, R.id.tv_name));
        assertEquals("不公开", text(root, R.id.tv_phone));
        assertEquals("不公开", text(root, R.id.tv_age));
        assertEquals("无", text(root, R.id.tv_education));
    }

    private static MainActivity cooperation() {
        // Opens the newer MainActivity and clicks every menu row with the cooperation title, then
        // idles so the section's fragment is in place.
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ListView menu = main.findViewById(R.id.lv_menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("协作".equals(((MenuBean) menu.getAdapter().getItem(i)).title)) menu.performItemClick(null, i, 0);
        }
        Screens.idle();
        return main;
    }

    @Test
    public void cooperationWithAnAdSlotLeftEmpty() throws Exception {
        // Before sign-in, the seeded ad entry with location 7 has its banners emptied; the pager
        // then gets an adapter with 0 items while the name still shows.
        for (Object ad : BackendServer.store().seedArray("ads")) {
            if ("7".equals(((JSONObject) ad).getString("location"))) ((JSONObject) ad).put("banners", new JSONArray());
        }
        UserBean user = TestBackend.signIn("13810000006");
        user.nickName = "小协";
        ACache.get(app).put("userBean", user);
        View page = cooperation().getSupportFragmentManager().findFragmentById(R.id.layout_main_content).getView();
        ViewPager ads = page.findViewById(R.id.vp_auto);
        TestBackend.waitFor("the ad", () -> ads.getAdapter() != null);
        Screens.idle();
        assertEquals(0, ads.getAdapter().getCount());
        assertEquals("小协", text(page, R.id.tv_role_name));
    }

    @Test
    public void cooperationAfterSigningOutAsksToSignIn() throws Exception {
        ACache.get(app).put("userBean", TestBackend.signIn("13810000006"));
        View page = cooperation().getSupportFragmentManager().findFragmentById(R.id.layout_main_content).getView();
        // The cache is cleared after the page is built, so each tap has to look up sign-in state
        // at tap time and leads to LoginActivity.
        ACache.get(app).remove("userBean");
        assertEquals(LoginActivity.class.getName(), tap(page.findViewById(R.id.tv_gx)).getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), tap(page.findViewById(R.id.tv_sy)).getComponent().getClassName());
    }

    @Test
    public void cooperationFollowsTheRole() throws Exception {
        // nobody signed in: sign in first
        assertEquals(RequirementFragment.class, cooperation().getSupportFragmentManager().findFragmentById(R.id.layout_main_content).getClass());
        // With no cached user, LoginActivity is started as well.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        UserBean user = TestBackend.signIn("13810000006");
        // The name is set both on the server and in the cached bean, so the page shows it
        // whichever source it reads.
        TestBackend.call("PUT", "user/info", TestBackend.token(), "nickName", "小协");
        user.nickName = "小协";
        ACache.get(app).put("userBean", user);
        MainActivity main = cooperation();
        Fragment section = main.getSupportFragmentManager().findFragmentById(R.id.layout_main_content);
        // A USER gets XieZuoMainFragment with name, role label, ad pager and its two links.
        assertEquals(XieZuoMainFragment.class, section.getClass());
        View page = section.getView();
        assertEquals("小协", text(page, R.id.tv_role_name));
        assertEquals("用户", text(page, R.id.tv_user_role));
        TestBackend.waitFor("the ad", () -> ((ViewPager) page.findViewById(R.id.vp_auto)).getAdapter() != null);
        assertEquals(SjroleActivity.class.getName(), tap(page.findViewById(R.id.tv_gx)).getComponent().getClassName());
        assertEquals(LotteryActivity.class.getName(), tap(page.findViewById(R.id.tv_cj)).getComponent().getClassName());

        // Switching the cached role to SELLER makes the section XieZuoFragment, whose relation row
        // opens GuanxiActivity.
        user.role = "SELLER";
        ACache.get(app).put("userBean", user);
        section = cooperation().getSupportFragmentManager().findFragmentById(R.id.layout_main_content);
        assertEquals(XieZuoFragment.class, section.getClass());
        assertEquals(GuanxiActivity.class.getName(), tap(section.getView().findViewById(R.id.layout_relation)).getComponent().getClassName());
    }
}
