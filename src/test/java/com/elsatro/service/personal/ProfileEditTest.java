/*
 * Drives the profile screen and the first-step avatar/nickname screen under Robolectric against a
 * local test backend. It then checks what reached the backend's stored user row, the ACache
 * "userBean" entry and the chat client's own user info. Each test signs in a distinct phone number
 * and may seed the profile with a PUT to user/info. Where the nickname is checked it also signs in
 * to chat, and it waits for the screen's asynchronous load before touching fields. A save counts
 * as accepted once the screen is finishing, and as rejected when a toast appears and the stored
 * row is unchanged.
 */
package com.elsatro.service.personal;

import static com.elsatro.service.personal.Screens.open;
import static com.elsatro.service.personal.Screens.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsatro.service.R;
import com.elsatro.service.TestBackend;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.ui.MainActivity;
import com.elsatro.service.ui.personal.PerfectInfoActivity;
import com.elsatro.service.ui.personal.SettingPhotoActivity;
import com.elsatro.service.utils.ACache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import cn.jpush.im.android.api.JMessageClient;

/** Editing the profile (checks, privacy flags, avatar) and the avatar + nickname step. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {
    /**
     * Robolectric application, set again in each setUp; used to build intents and to read ACache.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Screens.start starts the test backend and tearDown stops it, so it only runs for the
        // length of one test.
        Screens.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /**
     * Reads a field's shown text for both the load-wait predicates and the assertions; the
     * TextView cast also covers EditText fields, since EditText extends TextView.
     */
    private static String text(PerfectInfoActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void editingTheProfileSavesTheFieldsAndPrivacyFlags() throws Exception {
        UserBean user = TestBackend.signIn("13820000001");
        // Seeds the stored profile before the screen opens; secretStr marks universityStatus true,
        // which is why cb_college is expected to be ticked below.
        TestBackend.call("PUT", "user/info", TestBackend.token(), "nickName", "小明", "avatar", "http://127.0.0.1/a.jpg",
                "age", "20", "secretStr", "{\"universityStatus\":true}");
        // Signs in to chat so that JMessageClient.getMyInfo has a user whose nickname can be
        // checked.
        Screens.chatSignIn("13820000001");
        PerfectInfoActivity screen = open(PerfectInfoActivity.class, new Intent(app, PerfectInfoActivity.class));
        // The screen fills its fields from a backend request, so the assertions wait until the
        // seeded nickname is shown.
        TestBackend.waitFor("the profile", () -> "小明".equals(text(screen, R.id.et_nickname)));
        // opening the screen keeps the chat nickname
        assertEquals("小明", JMessageClient.getMyInfo().getNickname());
        assertEquals("20", text(screen, R.id.et_age));
        assertTrue(((CheckBox) screen.findViewById(R.id.cb_college)).isChecked());
        assertEquals("未上传", text(screen, R.id.tv_renzheng));

        ((EditText) screen.findViewById(R.id.et_nickname)).setText("小明明");
        ((EditText) screen.findViewById(R.id.et_age)).setText("30");
        ((EditText) screen.findViewById(R.id.et_college)).setText("浙大");
        ((CheckBox) screen.findViewById(R.id.cb_age)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.cb_college)).setChecked(false);
        screen.findViewById(R.id.tv_educational).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.lv_text);
        // Chooses the row at position 2 of the education dialog; the save below expects this to be
        // stored as educate 3.
        choices.performItemClick(null, 2, 2);
        // btn_rightmenu is the save action; a successful save finishes the screen, which the next
        // line waits for.
        screen.findViewById(R.id.btn_rightmenu).performClick();
        TestBackend.waitFor("the save", screen::isFinishing);

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        JSONObject saved = stored(user);
        assertEquals("小明明", saved.getString("nickName"));
        assertEquals("30", saved.getString("age"));
        assertEquals("浙大", saved.getString("university"));
        assertEquals(3, saved.getIntValue("educate"));
        // The ticked age box and the cleared college box are stored as ageStatus true and
        // universityStatus false inside the stored secret object.
        assertTrue(saved.getJSONObject("secret").getBooleanValue("ageStatus"));
        assertFalse(saved.getJSONObject("secret").getBooleanValue("universityStatus"));
        // The save rewrites the cached UserBean as well as the backend row.
        UserBean cached = (UserBean) ACache.get(app).getAsObject("userBean");
        assertEquals("30", cached.age);
        assertEquals("小明明", cached.nickName); // the drawer header's name
        assertEquals("小明明", JMessageClient.getMyInfo().getNickname());
    }

    @Test
    public void theProfileNeedsANicknameAndAnAvatarWhichIsUploaded() throws Exception {
        UserBean user = TestBackend.signIn("13820000002");
        Screens.chatSignIn("13820000002");
        PerfectInfoActivity screen = open(PerfectInfoActivity.class, new Intent(app, PerfectInfoActivity.class));
        // A fresh user has no seeded profile, so loading is taken as done once tv_renzheng shows
        // "未上传".
        TestBackend.waitFor("the profile", () -> "未上传".equals(text(screen, R.id.tv_renzheng)));
        screen.findViewById(R.id.btn_rightmenu).performClick();
        // The nickname is checked before the avatar, so an empty form reports the nickname first.
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_nickname)).setText("阿花");
        screen.findViewById(R.id.btn_rightmenu).performClick();
        assertEquals("头像不能为空", ShadowToast.getTextOfLatestToast());
        // Neither rejected tap reached the backend, so the stored nickname is still empty.
        assertEquals("", stored(user).getString("nickName"));

        // Picks a new picture through the album sheet and the picker, so the screen now holds a
        // local avatar.
        Screens.pickPhoto(screen.findViewById(R.id.civ_photo));
        screen.findViewById(R.id.btn_rightmenu).performClick();
        TestBackend.waitFor("the save", screen::isFinishing);
        String avatar = stored(user).getString("avatar");
        // The saved avatar must begin with the first 16 characters of the backend base URL, so the
        // stored value points at the backend and not at the local file; the actual value is shown
        // if the check fails.
        assertTrue(avatar, avatar.startsWith(BackendServer.baseUrl().substring(0, 16)));
        // After a picked avatar is saved, initAvatar is expected to be false.
        assertFalse(stored(user).getBooleanValue("initAvatar"));
        assertEquals("阿花", stored(user).getString("nickName"));
    }

    @Test
    public void aClearedNicknameIsNotSaved() throws Exception {
        UserBean user = TestBackend.signIn("13820000004");
        TestBackend.call("PUT", "user/info", TestBackend.token(), "nickName", "小明", "avatar", "http://127.0.0.1/a.jpg");
        Screens.chatSignIn("13820000004");
        PerfectInfoActivity screen = open(PerfectInfoActivity.class, new Intent(app, PerfectInfoActivity.class));
        TestBackend.waitFor("the profile", () -> "小明".equals(text(screen, R.id.et_nickname)));
        ((EditText) screen.findViewById(R.id.et_nickname)).setText(" ");
        screen.findViewById(R.id.btn_rightmenu).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        // The rejected save leaves the seeded nickname in place.
        assertEquals("小明", stored(user).getString("nickName"));
    }

    @Test
    public void theFirstStepSetsTheAvatarAndNickname() throws Exception {
        UserBean user = TestBackend.signIn("13820000003");
        SettingPhotoActivity screen = open(SettingPhotoActivity.class, new Intent(app, SettingPhotoActivity.class));
        // This screen checks the avatar before the nickname, the reverse of the profile screen's
        // order.
        screen.findViewById(R.id.btn_comfirm).performClick();
        assertEquals("头像不能为空", ShadowToast.getTextOfLatestToast());
        Screens.pickPhoto(screen.findViewById(R.id.civ_photo));
        screen.findViewById(R.id.btn_comfirm).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_name)).setText("新人");
        // With both fields set, the tap starts MainActivity; Screens.tap waits for the started
        // intent and returns it.
        assertEquals(MainActivity.class.getName(), Screens.tap(screen.findViewById(R.id.btn_comfirm)).getComponent().getClassName());
        UserBean cached = (UserBean) ACache.get(app).getAsObject("userBean");
        assertEquals("新人", cached.nickName);
        assertEquals(user.mobileNumber, cached.mobileNumber);
        // The cached avatar must equal the backend's stored one, so the cache and the backend
        // agree on the avatar address.
        assertEquals(stored(user).getString("avatar"), cached.avatar);
        assertEquals("新人", stored(user).getString("nickName"));
    }
}
