package com.elsatro.service.role;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsatro.service.TestBackend;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.bean.TagBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.bean.entity.ConfigEntity;
import com.elsatro.service.utils.ACache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import backend.BackendServer;
import cn.finalteam.galleryfinal.PhotoCaptureActivity;

/** Shared by the role tests: users with a role and money, their applications, photos and result screens. */
final class Fixtures {
    private Fixtures() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Backend, device location, storage permission and the tag tree WelcomeActivity caches. */
    static void start() throws Exception {
        com.elsatro.service.utils.AppManager.getAppManager().finishAllActivity(); // screens earlier tests left open
        TestBackend.start();
        TestBackend.setLocation(31.23, 121.47);
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        ConfigEntity config = new ConfigEntity();
        JSONArray tags = (JSONArray) TestBackend.call("GET", "config/tags", null);
        config.setAllTags(JSON.parseArray(tags.toJSONString(), TagBean.class));
        ACache.get(app()).put(ConfigEntity.KEY, config);
    }

    static JSONObject user(String id) {
        return BackendServer.store().get("users", id);
    }

    /** Signs in; the platform has given the user this role. */
    static UserBean signIn(String phone, String role) throws Exception {
        return TestBackend.signIn(phone, role);
    }

    /** Money or points in the signed-in user's wallet ("fundBalance", "pointFundBalance", "cashCouponFundBalance"). */
    static void wallet(String uid, String account, double amount) throws Exception {
        TestBackend.call("GET", "wallet", TestBackend.token());
        BackendServer.store().table("wallets").get(uid).put(account, amount);
    }

    static JSONObject app(String id) {
        return BackendServer.store().get("roleApps", id);
    }

    /** The signed-in user's application as getCurrentRoleStatus gives it. */
    static OrderBean current() throws Exception {
        return JSON.parseObject(((JSONObject) TestBackend.call("GET", "role/current", TestBackend.token())).toJSONString(), OrderBean.class);
    }

    static Bundle bundle(String key, java.io.Serializable value) {
        Bundle b = new Bundle();
        b.putSerializable(key, value);
        return b;
    }

    static <T extends Activity> T open(Class<T> type, Bundle bundle) {
        Intent intent = new Intent(app(), type);
        if (bundle != null) intent.putExtra("bundle", bundle);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for an answer; a timeout names the last toast. */
    static void await(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        try {
            TestBackend.waitFor(what, condition);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    /** The screen the app opens next (from any screen). */
    static Intent next() throws Exception {
        final Intent[] next = {null};
        await("a new screen", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the next screen, which must be of the given type. */
    static <T extends Activity> T follow(Class<T> type) throws Exception {
        Intent intent = next();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Answers a screen opened for a result. */
    static void answer(Activity from, Intent started, int result, Intent data) {
        shadowOf(from).receiveResult(started, result, data);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The camera, opened through GalleryFinal, takes a picture. */
    static void takePhoto() throws Exception {
        PhotoCaptureActivity capture = follow(PhotoCaptureActivity.class);
        Intent camera = next();
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        answer(capture, camera, Activity.RESULT_OK, null);
    }

    /** Taps the button of the shown action sheet with this title. */
    static void sheet(String title) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title);
    }

    static boolean click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of a view under root ("" while it is swapped out for the loading view). */
    static String textOf(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }
}
