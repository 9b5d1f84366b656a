/*
 * Robolectric tests of the app's start: the welcome screen with its guide pages and permission
 * check, the sign-in form, the main shells and the ways a session ends. setUp starts the in-memory
 * backend and fixes the device location, which later appears in the cached config and on the user
 * stored by the server; tearDown stops the backend. Screens are built directly with Robolectric,
 * and next gives the intent a screen started, so tests compare target class names. Values cached
 * in ACache beforehand (InstallEntity, ConfigEntity, menuStr, userBean, Authorization) choose the
 * path a screen takes.
 */
package com.elsatro.service.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.elsatro.service.TestBackend.next;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elsatro.service.R;
import com.elsatro.service.TestBackend;
import com.elsatro.service.bean.MenuBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.bean.entity.ConfigEntity;
import com.elsatro.service.bean.entity.InstallEntity;
import com.elsatro.service.ui.LoginActivity;
import com.elsatro.service.ui.PermissionActivity;
import com.elsatro.service.ui.WelcomeActivity;
import com.elsatro.service.ui.personal.SettingPhotoActivity;
import com.elsatro.service.ui2.MainActivity;
import com.elsatro.service.ui2.OtherActivity;
import com.elsatro.service.utils.ACache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import cn.jpush.im.android.api.JMessageClient;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start: welcome and guide pages, the main shells, signing in and out, an expired session. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The Robolectric application; every ACache read and write in these tests goes through it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestBackend.start();
        // 31.23, 121.47 is the location the welcome tests expect in the cached config and on the
        // stored user.
        TestBackend.setLocation(31.23, 121.47);
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void firstRunGoesThroughTheGuideToTheMainShell() throws Exception {
        // No InstallEntity is cached, so this counts as a first run and the guide pager is shown.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Jumps to the last guide page without smooth scrolling; idle then lets the pager lay that
        // page out.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        View button = null;
        // The pager keeps neighbouring pages as children in no set order, so the shown page is the
        // one whose left edge equals the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount() && button == null; i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) button = page.findViewById(R.id.btn_input);
        }
        // The last page's button enters: it caches an InstallEntity, caches a config holding tags,
        // hot tags and the location, and starts the main shell.
        button.performClick();
        Intent main = next(welcome);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNotNull(ACache.get(app).getAsObject("InstallEntity"));
        ConfigEntity config = (ConfigEntity) ACache.get(app).getAsObject(ConfigEntity.KEY);
        assertFalse(config.getTags().isEmpty());
        assertFalse(config.getHotsTags().isEmpty());
        assertEquals(31.23, config.getLatitude(), 0.001);
    }

    @Test
    public void anEarlierGuidePageDoesNotEnter() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        // Visiting the last page, then 0, then the one before last leaves the last page visited
        // but not shown, so only a press on a page before the last is tested.
        for (int page : new int[]{pager.getAdapter().getCount() - 1, 0, pager.getAdapter().getCount() - 2}) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Pressing the shown page's button does nothing here: afterwards there is no
            // InstallEntity and no started activity.
            if (page.getLeft() == pager.getScrollX()) page.findViewById(R.id.btn_input).performClick();
        }
        assertNull(ACache.get(app).getAsObject("InstallEntity"));
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void aLaterRunWithAUserGoesStraightIn() throws Exception {
        // A cached InstallEntity with isFirstInto set marks a later run, which hides the guide.
        InstallEntity install = new InstallEntity();
        install.setIsFirstInto("isFirst");
        ACache.get(app).put("InstallEntity", install);
        UserBean user = TestBackend.signIn("13900000002");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.GONE, welcome.findViewById(R.id.view_pager).getVisibility());
        // With a signed-in user the screen goes straight to the main shell, after sending the
        // location to the server and signing in to the JMessage client with the mobile number as
        // user name.
        assertEquals(MainActivity.class.getName(), next(welcome).getComponent().getClassName());
        JSONObject stored = BackendServer.store().get("users", user.id);
        assertEquals(31.23, stored.getDoubleValue("latitude"), 0.001);
        assertEquals(user.mobileNumber, JMessageClient.getMyInfo().getUserName());

        // a failed config call toasts and ends the screen
        BackendServer.stop();
        // With the server stopped, the config request fails; the screen finishes asynchronously,
        // so the test waits for isFinishing before it reads the toast.
        WelcomeActivity offline = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TestBackend.waitFor("the failure", offline::isFinishing);
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedLocationPermissionOpensThePermissionPage() throws Exception {
        // Both location permissions are denied, and a later run is set up so the permission
        // request is reached without the guide.
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        InstallEntity install = new InstallEntity();
        install.setIsFirstInto("isFirst");
        ACache.get(app).put("InstallEntity", install);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        String[] asked = shadowOf(welcome).getLastRequestedPermission().requestedPermissions;
        // The permission result is fed back by hand with request code 200 and both denied, which
        // sends the user to PermissionActivity.
        welcome.onRequestPermissionsResult(200, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(PermissionActivity.class.getName(), next(welcome).getComponent().getClassName());
    }

    /**
     * Builds a fresh login screen, fills both fields and presses the button; the caller checks the
     * toasts, the started activity and ACache.
     */
    private LoginActivity login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void signingInChecksTheFieldsAndTheServersAnswer() throws Exception {
        // Empty fields are caught before any request is made, so the toasts can be read at once
        // without waiting.
        login("", "x");
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        login("13700000003", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        LoginActivity first = login("13700000003", "pw1234");
        // a new user has no nickname yet: the nickname and avatar step comes first
        assertEquals(SettingPhotoActivity.class.getName(), next(first).getComponent().getClassName());
        // A successful sign-in caches the token under Authorization and the user under userBean.
        assertNotNull(ACache.get(app).getAsString("Authorization"));
        assertEquals("13700000003", ((UserBean) ACache.get(app).getAsObject("userBean")).mobileNumber);

        // Removing the token first lets the later null check show that a refused sign-in stores no
        // token.
        ACache.get(app).remove("Authorization");
        LoginActivity wrong = login("13700000003", "other");
        // The backend's own message is toasted, and the screen stays open for another try.
        TestBackend.waitFor("the server's message", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ACache.get(app).getAsString("Authorization"));
        assertFalse(wrong.isFinishing());
    }

    @Test
    public void loggingOutFromTheServiceCentreClearsTheSession() throws Exception {
        TestBackend.signIn("13600000004");
        OtherActivity other = Robolectric.buildActivity(OtherActivity.class).setup().get();
        other.findViewById(R.id.btn_logout).performClick();
        // the confirm dialog: "是"
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.buttonLayout)).getChildAt(1).performClick();
        assertEquals(LoginActivity.class.getName(), next(other).getComponent().getClassName());
        assertNull(ACache.get(app).getAsObject("userBean"));
        assertNull(ACache.get(app).getAsString("Authorization"));
    }

    @Test
    public void theBottomTabShellSwitchesTabsAndLogsOutFromMine() throws Exception {
        TestBackend.signIn("13600000006");
        ConfigEntity config = new ConfigEntity();   // as WelcomeActivity leaves it
        config.setCity("上海市");
        ACache.get(app).put(ConfigEntity.KEY, config);
        ACache.get(app).put(ConfigEntity.CACHECITY, "上海市");
        // The bottom-tab shell swaps fragments into layout_tab_content, and the tests compare
        // those fragments by simple class name.
        com.elsatro.service.ui.MainActivity tabs = Robolectric.buildActivity(com.elsatro.service.ui.MainActivity.class).setup().get();
        tabs.findViewById(R.id.rb_service).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ServiceFragment", tabs.getSupportFragmentManager().findFragmentById(R.id.layout_tab_content).getClass().getSimpleName());
        tabs.findViewById(R.id.rb_person).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment mine = tabs.getSupportFragmentManager().findFragmentById(R.id.layout_tab_content);
        assertEquals("PersonalFragment2", mine.getClass().getSimpleName());
        // Logging out from the mine tab goes through the same confirm dialog and ends at the login
        // screen with no token cached.
        mine.getView().findViewById(R.id.btn_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.buttonLayout)).getChildAt(1).performClick();
        assertEquals(LoginActivity.class.getName(), next(tabs).getComponent().getClassName());
        assertNull(ACache.get(app).getAsString("Authorization"));
    }

    @Test
    public void anExpiredSessionLeadsToSignIn() throws Exception {
        TestBackend.signIn("13500000005");
        // Replacing the token with one the backend rejects makes the shell's first request fail;
        // the shell then clears the cached user and starts login.
        ACache.get(app).put("Authorization", "expired-token");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        assertNull(ACache.get(app).getAsObject("userBean"));
    }

    @Test
    public void aRecreatedMainShellShowsOneSection() throws Exception {
        // menuStr picks the shell's first section.
        ACache.get(app).put("menuStr", "帮帮");
        ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class).setup();
        // Recreating the activity restores its fragments; the counts check that exactly one
        // section fragment and one child view end up in layout_main_content, not a restored one
        // plus a new one.
        shell.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        int sections = 0;
        for (Fragment f : shell.get().getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.layout_main_content) sections++;
        }
        assertEquals(1, sections);
        assertEquals(1, ((ViewGroup) shell.get().findViewById(R.id.layout_main_content)).getChildCount());
    }

    @Test
    public void theDrawerSwitchesSectionsAndOpensTheChosenOne() throws Exception {
        ACache.get(app).put("menuStr", "帮帮");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.waitFor("the section", () -> main.getSupportFragmentManager().findFragmentById(R.id.layout_main_content) != null);
        assertEquals("ServiceFrament", main.getSupportFragmentManager().findFragmentById(R.id.layout_main_content).getClass().getSimpleName());
        ListView menu = main.findViewById(R.id.lv_menu);
        // The first drawer item swaps the section to RequirementFragment.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("RequirementFragment", main.getSupportFragmentManager().findFragmentById(R.id.layout_main_content).getClass().getSimpleName());
        // a section that needs a user asks for one first
        int message = -1;
        // The message item is found by its title, so the test does not depend on its position in
        // the menu.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("消息".equals(((MenuBean) menu.getAdapter().getItem(i)).title)) message = i;
        }
        assertTrue(message >= 0);
        // No user is signed in here, so choosing that item starts login instead of switching
        // sections.
        menu.performItemClick(null, message, 0);
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
    }
}
