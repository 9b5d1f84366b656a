package com.elsatro.service.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsatro.service.R;
import com.elsatro.service.ShadowBCPay;
import com.elsatro.service.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.Serializable;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.PaidBills;
import cn.finalteam.galleryfinal.PhotoCaptureActivity;

/** Base of the orders tests: a fresh backend per test, and set-up and screen helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class Fixtures {

    /** A fresh backend for each test. */
    @Before
    public void startBackend() throws Exception {
        TestBackend.start();
    }

    @After
    public void stopBackend() {
        ShadowBCPay.paid = false;
        TestBackend.stop();
    }

    static Object call(String method, String path, String token, String... keyValues) throws Exception {
        return TestBackend.call(method, path, token, keyValues);
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        TestBackend.waitFor(what, condition);
    }

    /** Signs the phone in as the app's user, with a role staff gave it; returns its token. */
    static String user(String phone, String role) throws Exception {
        TestBackend.signIn(phone, role);
        return TestBackend.token();
    }

    static String uid(String token) {
        return BackendServer.store().tokens.get(token);
    }

    /** A seller with a shop and one service for sale at fee; returns the service id. */
    static String service(String phone, double fee, boolean pointType) throws Exception {
        String t = user(phone, "SELLER");
        call("POST", "shop", t, "title", "小店", "mobileNumber", phone, "address", "中山路1号", "logo", "http://x/l.png");
        JSONObject std = (JSONObject) call("POST", "standard", t, "title", "保洁标准", "tagId", "11");
        return ((JSONObject) call("POST", "service", t, "commodityBaseId", std.getString("id"), "title", "日常保洁",
                "fee", "" + fee, "isPointType", "" + pointType)).getString("id");
    }

    /** Money (type 0) or points (type 1) into the wallet through a bill the payment channel settles. */
    static void fund(String token, String type, double amount) throws Exception {
        JSONObject bill = (JSONObject) call("POST", "pay/bill/recharge", token, "amount", "" + amount, "type", type);
        PaidBills.paid(bill.getString("bill_id"));
    }

    static JSONObject order(String token, String serviceId) throws Exception {
        return (JSONObject) call("POST", "order", token, "refId", serviceId, "refType", "0", "buyCount", "1");
    }

    static JSONObject row(String table, String id) {
        return BackendServer.store().get(table, id);
    }

    static JSONObject latest(String table) {
        return BackendServer.store().find(table, null).get(0);
    }

    static void assertMoney(double expected, String token, String account) {
        JSONObject w = BackendServer.store().table("wallets").get(uid(token));
        assertEquals(expected, w == null ? 0 : w.getDoubleValue(account), 0.001);
    }

    static <T> T bean(Object json, Class<T> type) {
        return JSON.parseObject(json.toString(), type);
    }

    /** A "bundle" extra from key, value pairs (ints or serializables). */
    static Bundle bundle(Object... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Integer) {
                b.putInt((String) kv[i], (Integer) kv[i + 1]);
            } else {
                b.putSerializable((String) kv[i], (Serializable) kv[i + 1]);
            }
        }
        return b;
    }

    static <T extends Activity> T open(Class<T> screen, Bundle bundle) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, bundle == null ? intent : intent.putExtra("bundle", bundle)).setup().get();
    }

    /** Opens the activity the screen started, as the system would. */
    static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    /** The started screen's class, or the fragment's that FragmentHostActivity hosts. */
    static String next(Activity from) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        String fragment = next == null ? null : next.getStringExtra("fragment");
        return next == null ? null : fragment != null ? fragment.substring(fragment.lastIndexOf('.') + 1) : next.getComponent().getShortClassName();
    }

    /** Hands the finished child's result back to the screen that started it for a result. */
    static void result(Activity from, Activity child) {
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    static ListView rows(Activity a, int list, int n) throws Exception {
        ListView lv = a.findViewById(list);
        waitFor(n + " rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
        return lv;
    }

    static View item(ListView lv, int pos) {
        return lv.getAdapter().getView(pos, null, lv);
    }

    static String cell(ListView lv, int pos, int id) {
        return ((TextView) item(lv, pos).findViewById(id)).getText().toString();
    }

    /** A pull-up at the end of the list: asks for its next page. */
    static void loadMore(ViewGroup ptr) {
        for (int i = 0; i < ptr.getChildCount(); i++) {
            if (ptr.getChildAt(i) instanceof AbsListView) {
                ((AbsListView) ptr.getChildAt(i)).setSelection(((AbsListView) ptr.getChildAt(i)).getCount() - 1);
            }
        }
        idleFor(100);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {900, 850, 100, 100};
        for (int i = 0; i < ys.length; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
        }
        idle();
    }

    /** Answers the camera the screen opened (GalleryFinal) with a picture. */
    static void takePhoto() throws Exception {
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity c = Robolectric.buildActivity(PhotoCaptureActivity.class, capture).setup().get();
        Intent camera = shadowOf(c).getNextStartedActivityForResult().intent;
        try (FileOutputStream f = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        shadowOf(c).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Taps the button and checks the toast it gives. */
    static void expect(Activity a, int button, String toast) {
        click(a, button);
        assertEquals(toast, toast());
    }

    static void type(Activity a, int field, String text) {
        ((TextView) a.findViewById(field)).setText(text);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The view's text; "" while it is not on screen (e.g. swapped out by the loading view). */
    static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitToast(String what) throws Exception {
        waitFor(what, () -> what.equals(toast()));
    }

    /** Taps "是" (the second button) on the confirm dialog now showing; returns its message. */
    static String confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        String message = ((TextView) d.findViewById(R.id.messageTextView)).getText().toString();
        ((ViewGroup) d.findViewById(R.id.buttonLayout)).getChildAt(1).performClick();
        idle();
        return message;
    }

    static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }
}
