/*
 * Checks three paths from the service-centre screen (OtherActivity) under Robolectric. The
 * help-centre rows must start WebActivity with the right page address and title. The home-section
 * setting must cache the chosen section under "menuStr", and the about row must open an about
 * page. Each screen is reached by tapping a row and then building the activity from the intent
 * that tap started, with Screens.tap and open working together. The backend is started before
 * every test and stopped after it.
 */
package com.elsatro.service.personal;

import static com.elsatro.service.personal.Screens.open;
import static com.elsatro.service.personal.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.TestBackend;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.ui.found.WebActivity;
import com.elsatro.service.ui.personal.HelperCenterActivity;
import com.elsatro.service.ui2.OtherActivity;
import com.elsatro.service.ui2.SettingMainActivity;
import com.elsatro.service.utils.ACache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.zensaro.android.uikit.AboutActivity;

/** The help centre (its customer service: chat/ServiceChatTest), the home-section setting, the about page. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCentreTest {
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

    @Test
    public void helpCentreOpensThePages() throws Exception {
        TestBackend.signIn("13830000001");
        OtherActivity other = open(OtherActivity.class, new Intent(app, OtherActivity.class));
        // tap returns the intent that layout_help started, and open builds the help screen from
        // it.
        HelperCenterActivity help = open(HelperCenterActivity.class, tap(other.findViewById(R.id.layout_help)));
        // The three arrays are parallel: row i must open page pages[i] with title titles[i].
        int[] rows = {R.id.layout_commonproblem, R.id.layout_role_description, R.id.layout_aboutus};
        String[] pages = {"faq", "roleIntro", "about"};
        String[] titles = {"常见问题", "会员等级介绍", "关于我们"};
        for (int i = 0; i < rows.length; i++) {
            Intent web = tap(help.findViewById(rows[i]));
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            Bundle bundle = web.getBundleExtra("bundle");
            // The address is the app's base URL plus "mobileView/" plus the page name, so the
            // first row expects the base URL followed by mobileView/faq.
            assertEquals(HttpClients.getBaseUrl(app) + "mobileView/" + pages[i], bundle.getString("URL"));
            assertEquals(titles[i], bundle.getString("title"));
        }
    }

    /**
     * Opens the setting screen afresh on each call, moves its pager to the given page without
     * animation and taps go. It returns the page count joined to the cached menuStr, so two pages
     * with 问问 chosen give "2问问".
     */
    private String chooseSection(int page) throws Exception {
        OtherActivity other = open(OtherActivity.class, new Intent(app, OtherActivity.class));
        SettingMainActivity setting = open(SettingMainActivity.class, tap(other.findViewById(R.id.layout_setting_main)));
        ViewPager pager = setting.findViewById(R.id.vp_view);
        pager.setCurrentItem(page, false);
        // Runs the main-looper work queued by the page change before go is tapped.
        Screens.idle();
        setting.findViewById(R.id.tv_go).performClick();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // A successful choice also closes the setting screen.
        assertTrue(setting.isFinishing());
        return pager.getAdapter().getCount() + ACache.get(app).getAsString("menuStr");
    }

    @Test
    public void theHomeSectionSettingStoresTheChosenSection() throws Exception {
        UserBean user = TestBackend.signIn("13830000002");
        assertEquals("2问问", chooseSection(0));
        assertEquals("2帮帮", chooseSection(1));
        // Only the cached UserBean's role changes; a setting screen opened after this shows three
        // sections, with 店铺 at position 1 and 帮帮 moved to position 2.
        user.role = "SELLER";
        ACache.get(app).put("userBean", user);
        assertEquals("3店铺", chooseSection(1));
        assertEquals("3帮帮", chooseSection(2));
    }

    @Test
    public void theServiceCentreOpensTheAboutPage() throws Exception {
        // This path needs no sign-in.
        OtherActivity other = open(OtherActivity.class, new Intent(app, OtherActivity.class));
        Intent intent = tap(other.findViewById(R.id.layout_aboutus));
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = open(AboutActivity.class, intent);
        ViewGroup view = about.findViewById(android.R.id.content);
        while (!(view.getChildAt(0) instanceof TextView)) view = (ViewGroup) view.getChildAt(0);
        TextView text = (TextView) view.getChildAt(0);
        assertTrue(text.getText().toString().startsWith("关于我们\n\n"));
    }
}
