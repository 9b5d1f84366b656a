/*
 * Checks, with Robolectric against the test backend, the role page for several roles, the paged
 * and the simple views of a three-level recommendation chain, and the avatar-and-nickname step.
 * The family helper builds that chain through the role/apply/v1 endpoint and leaves the middle
 * user signed in, which both relationship tests rely on. Each test starts the backend in setUp and
 * stops it in tearDown.
 */
package com.elsatro.service.role;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.TestBackend;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.ui.apply.AppleRoleManagerActivity;
import com.elsatro.service.ui.found.WebActivity;
import com.elsatro.service.ui.personal.MyRoleActivity;
import com.elsatro.service.ui.personal.RelationshipActivity;
import com.elsatro.service.ui2.GuanxiActivity;
import com.elsatro.service.ui2.PersonalCenterActivity;
import com.elsatro.service.ui2.updatarole.SetTouXiangActivity;
import com.elsatro.service.utils.ACache;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.im.android.api.JMessageClient;

/** My role, my relationships (list and simple) and the avatar-and-nickname step. */
@RunWith(RobolectricTestRunner.class)
public class RolePagesTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.start();
    }

    @After
    public void tearDown() {
        // Stops the backend after every test, pairing with the start in setUp.
        TestBackend.stop();
    }

    @Test
    public void myRole() throws Exception {
        Fixtures.signIn("13800000001", "MEMBER");
        OrderBean order = Fixtures.current();
        // The current order is handed in under "orderBean" so that applying can forward it to the
        // wizard, as checked below.
        MyRoleActivity role = Fixtures.open(MyRoleActivity.class, Fixtures.bundle("orderBean", order));
        assertEquals("会员", Fixtures.text(role, R.id.tv_role));
        assertEquals("您当前的角色：会员", Fixtures.text(role, R.id.tv_role_lable));
        // A MEMBER gets entry 1 of both role_explain and role_guide.
        assertEquals(role.getResources().getStringArray(R.array.role_explain)[1], Fixtures.text(role, R.id.tv_content));
        assertEquals(role.getResources().getStringArray(R.array.role_guide)[1], Fixtures.text(role, R.id.tv_guild));
        role.findViewById(R.id.btn_rightmenu).performClick();
        Intent web = Fixtures.next();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getBundleExtra("bundle").getString("URL").endsWith("mobileView/roleIntro"));
        // Applying starts AppleRoleManagerActivity with the same order in its bundle and finishes
        // the role page.
        role.findViewById(R.id.tv_apply_role).performClick();
        Intent apply = Fixtures.next();
        assertEquals(AppleRoleManagerActivity.class.getName(), apply.getComponent().getClassName());
        assertTrue(apply.getBundleExtra("bundle").getSerializable("orderBean") instanceof OrderBean);
        assertTrue(role.isFinishing());

        // A SELLER is not offered tv_apply_role, and a USER gets no tv_guild guide.
        Fixtures.signIn("13800000001", "SELLER");
        role = Fixtures.open(MyRoleActivity.class, null);
        assertEquals("商家", Fixtures.text(role, R.id.tv_role));
        assertEquals(View.GONE, role.findViewById(R.id.tv_apply_role).getVisibility());
        Fixtures.signIn("13800000001", "USER");
        role = Fixtures.open(MyRoleActivity.class, null);
        assertEquals(View.GONE, role.findViewById(R.id.tv_guild).getVisibility());
    }

    /** An agent who recommended a user (left signed in, now a seller) who recommended the given number of people. */
    private static UserBean family(int children) throws Exception {
        // The agent at the top is later shown as the middle user's recommender.
        UserBean grand = Fixtures.signIn("13700000000", "AGENT");
        UserBean parent = Fixtures.signIn("13800000000", "USER");
        // The middle user applies for MEMBER naming the agent's number, which links it to the
        // agent.
        TestBackend.call("POST", "role/apply/v1", TestBackend.token(), "applyRole", "MEMBER", "recommentPhone", "13700000000");
        for (int i = 1; i <= children; i++) {
            // Builds eleven-digit numbers by padding below ten: i = 1 gives 13900000001 and i = 11
            // gives 13900000011. Each child then applies naming the middle user.
            Fixtures.signIn("139000000" + (i < 10 ? "0" : "") + i, "USER");
            TestBackend.call("POST", "role/apply/v1", TestBackend.token(), "applyRole", "MEMBER", "recommentPhone", "13800000000");
        }
        // Signing the middle user in last, now as SELLER, makes it the account the pages are
        // opened for.
        Fixtures.signIn("13800000000", "SELLER");
        return grand;
    }

    @Test
    public void myRelationships() throws Exception {
        family(11);
        PersonalCenterActivity centre = Fixtures.open(PersonalCenterActivity.class, null);
        centre.findViewById(R.id.tv_recommend).performClick();
        RelationshipActivity page = Fixtures.follow(RelationshipActivity.class);
        ListView list = page.findViewById(R.id.list_data);
        // Eleven children fill a first page of 10, so the eleventh only appears after the next
        // pull.
        Fixtures.await("page 1", () -> list.getAdapter().getCount() == 10);
        // The header shows the agent's number and senior label, and the second title is visible
        // because a recommender exists.
        assertEquals("13700000000", Fixtures.text(page, R.id.tv_name));
        assertEquals("高级商家", Fixtures.text(page, R.id.tv_role));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_title_two).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 is the child added last, 13900000011, so the list runs newest first.
        assertEquals("13900000011", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("用户", ((TextView) row.findViewById(R.id.tv_role)).getText().toString());
        PtrFrameLayout ptr = page.findViewById(R.id.ptl_layout);
        // Pulling with true loads the next page and the count grows to 11. A second pull finds
        // nothing more, and pulling with false reloads page 1.
        TestBackend.pull(ptr, true);
        Fixtures.await("page 2", () -> list.getAdapter().getCount() == 11);
        TestBackend.pull(ptr, true);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        TestBackend.pull(ptr, false);
        Fixtures.await("page 1 again", () -> list.getAdapter().getCount() == 10);

        // nobody recommended me and I recommended nobody: no header, and the empty list stays
        Fixtures.signIn("13600000000", "USER");
        // A fresh user with no recommender and no referrals gets no recommender header and an
        // empty but shown list.
        RelationshipActivity empty = Fixtures.open(RelationshipActivity.class, null);
        ListView none = empty.findViewById(R.id.list_data);
        Fixtures.await("the empty list", () -> none.getAdapter().getCount() == 0 && empty.findViewById(R.id.layout_list).isShown());
        assertEquals(View.GONE, empty.findViewById(R.id.layout_recommend).getVisibility());
    }

    @Test
    public void simpleRelationships() throws Exception {
        family(2);
        // The nickname is set in the cached UserBean so the page's own line reads it from the
        // cache.
        UserBean me = (UserBean) ACache.get(Fixtures.app()).getAsObject(UserBean.KEY);
        me.nickName = "小王";
        ACache.get(Fixtures.app()).put(UserBean.KEY, me);
        GuanxiActivity page = Fixtures.open(GuanxiActivity.class, null);
        // Both the container and its two rows load asynchronously, so the wait checks that the
        // view exists before counting children.
        Fixtures.await("the referred", () -> page.findViewById(R.id.layout_tuan) != null
                && ((LinearLayout) page.findViewById(R.id.layout_tuan)).getChildCount() == 2);
        LinearLayout rows = page.findViewById(R.id.layout_tuan);
        // The recommender line puts two spaces before the role, and the user's own line three.
        assertEquals("13700000000  (高级商家)", Fixtures.text(page, R.id.tv_tuijianren));
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_tuijian).getVisibility());
        assertEquals("小王   (商家)", Fixtures.text(page, R.id.tv_we_name));
        // The first row is the second child, again newest first.
        assertEquals("13900000002   (用户)", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void setAvatarAndNickname() throws Exception {
        UserBean user = Fixtures.signIn("13800000001", "USER");
        String chatName = "13800000001-" + System.nanoTime(); // the chat stand-in keeps its users between tests
        // Registering and logging in with the chat client lets the final assertion read the
        // nickname back from its profile.
        JMessageClient.register(chatName, "pw", null);
        JMessageClient.login(chatName, "pw", null);
        SetTouXiangActivity page = Fixtures.open(SetTouXiangActivity.class, null);
        // Validation checks the avatar before the nickname.
        page.findViewById(R.id.tv_go).performClick();
        assertEquals("头像不能为空", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.iv_photo).performClick();
        // Picks the camera option from the sheet before the photo is supplied.
        Fixtures.sheet("拍照");
        Fixtures.takePhoto();
        page.findViewById(R.id.tv_go).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        Fixtures.type(page.getWindow().getDecorView(), R.id.et_nickname, "小李");
        page.findViewById(R.id.tv_go).performClick();
        // Saving starts MainActivity. The nickname is then in the backend user, the cached
        // UserBean and the chat profile, and the avatar is an uploaded URL.
        Intent main = Fixtures.next();
        assertEquals(com.elsatro.service.ui2.MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("小李", Fixtures.user(user.id).getString("nickName"));
        assertTrue(Fixtures.user(user.id).getString("avatar").startsWith("http"));
        assertEquals("小李", ((UserBean) ACache.get(Fixtures.app()).getAsObject(UserBean.KEY)).nickName);
        assertEquals("小李", JMessageClient.getMyInfo().getNickname());
    }
}
