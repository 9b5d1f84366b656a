package com.elsatro.service.personal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elsatro.service.TestBackend;
import com.elsatro.service.bean.UserBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;
import cn.finalteam.galleryfinal.PhotoPickActivity;
import cn.jpush.im.android.api.JMessageClient;

/** Small steps the personal-area tests share: taps that open screens, the photo picker, the chat sign-in. */
final class Screens {
    private Screens() {
    }

    /** The user's row as the backend stores it. */
    static JSONObject stored(UserBean user) {
        return BackendServer.store().get("users", user.id);
    }

    /** Starts the backend. */
    static void start() throws Exception {
        TestBackend.start();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view and returns the screen it starts. */
    static Intent tap(View view) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        view.performClick();
        final Intent[] next = {null};
        TestBackend.waitFor("a new screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the photo view, chooses "打开相册" in the sheet and picks one new picture in the picker. */
    static void pickPhoto(View photo) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "avatar" + System.nanoTime() + ".jpg"))) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        photo.performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View album = ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0);
        Intent picker = tap(((ViewGroup) album).getChildAt(0));
        PhotoPickActivity pick = open(PhotoPickActivity.class, picker);
        ViewGroup root = (ViewGroup) pick.findViewById(android.R.id.content);
        ViewGroup page = (ViewGroup) root.getChildAt(0);
        ListView list = (ListView) ((ViewGroup) page.getChildAt(1)).getChildAt(0);
        list.performItemClick(null, 0, 0);
        ViewGroup bar = (ViewGroup) page.getChildAt(0);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        idle();
    }

    /** Signs the number in to the chat service, as LoginActivity does after the backend sign-in. */
    static void chatSignIn(String mobileNumber) {
        JMessageClient.register(mobileNumber, "pw", null);
        idle();
        JMessageClient.login(mobileNumber, "pw", null);
        idle();
    }
}
