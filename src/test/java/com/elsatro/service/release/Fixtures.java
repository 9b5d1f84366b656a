package com.elsatro.service.release;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsatro.service.TestBackend;
import com.elsatro.service.base.FragmentHostActivity;
import com.elsatro.service.bean.ItemBean;
import com.elsatro.service.bean.TagBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.bean.entity.ConfigEntity;
import com.elsatro.service.utils.ACache;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/** Shared set-up and user gestures for the publishing tests. */
final class Fixtures {
    private Fixtures() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Backend, device location and the configuration WelcomeActivity caches (tags, items, city). */
    static void start() throws Exception {
        TestBackend.start();
        TestBackend.setLocation(31.23, 121.47);
        ConfigEntity config = new ConfigEntity();
        JSONArray tags = (JSONArray) TestBackend.call("GET", "config/tags", null);
        config.setAllTags(JSON.parseArray(tags.toJSONString(), TagBean.class));
        config.setItemBeans(JSON.parseArray(BackendServer.store().seedArray("items").toJSONString(), ItemBean.class));
        config.setLatitude(31.23);
        config.setLongitude(121.47);
        config.setCity("上海市");
        ACache.get(app()).put(ConfigEntity.KEY, config);
    }

    static UserBean signIn(String phone, String role) throws Exception {
        return TestBackend.signIn(phone, role);
    }

    /** A signed-in seller whose shop is set up (SetShopActivity caches the shop id). */
    static UserBean seller(String phone) throws Exception {
        UserBean user = signIn(phone, "SELLER");
        JSONObject shop = (JSONObject) TestBackend.call("POST", "shop", TestBackend.token(), "title", "小店" + phone,
                "mobileNumber", phone, "address", "地址", "logo", "logo.png", "tags", "日常保洁");
        user.shopId = shop.getString("id");
        ACache.get(app()).put(UserBean.KEY, user);
        return user;
    }

    static String standard(String title, String tagId) throws Exception {
        return ((JSONObject) TestBackend.call("POST", "standard", TestBackend.token(), "title", title,
                "description", "说明", "tagId", tagId, "shortName", title, "baseStep", "{}")).getString("id");
    }

    static JSONObject only(String table) {
        java.util.List<JSONObject> rows = BackendServer.store().find(table, null);
        return rows.size() == 1 ? rows.get(0) : null;
    }

    static <T extends Activity> T open(Class<T> type, Bundle bundle) {
        Intent intent = new Intent(app(), type);
        if (bundle != null) intent.putExtra("bundle", bundle);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens a Fragment the way changeView does (FragmentHostActivity). */
    static <T extends Fragment> T host(Class<T> type, Bundle bundle) {
        Intent intent = FragmentHostActivity.intentFor(app(), type);
        if (bundle != null) intent.putExtra("bundle", bundle);
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        return type.cast(host.getSupportFragmentManager().getFragments().get(0));
    }

    /** Builds the screen an intent started, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen `from` started, which must be the named one. */
    static Intent opened(Activity from, String name) throws Exception {
        Intent intent = TestBackend.next(from);
        assertTrue(screen(intent), screen(intent).endsWith(name));
        return intent;
    }

    /** A Bundle of key/value pairs (Strings or Serializables). */
    static Bundle args(Object... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) b.putSerializable((String) kv[i], (java.io.Serializable) kv[i + 1]);
        return b;
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Taps a button of the latest dialog (a confirm dialog's "是"). */
    static void tapDialog(String text) {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** SearchActivity hands back the tag 日常保洁 to the screen that asked. */
    static void tagChosen(Activity form, Intent search) {
        TagBean tag = new TagBean();
        tag.id = 11;
        tag.tag = "日常保洁";
        tag.level = "2";
        shadowOf(form).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("bundle", args("TagBean", tag)));
    }

    static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    static Bundle bundle(Intent intent) {
        return intent.getBundleExtra("bundle");
    }

    /** Hands a result back to the screen that asked for it. */
    static void reply(Activity to, Intent request, Activity from) {
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static String toastAfter(Activity a, int id) {
        click(a, id);
        return toast();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void waitToast(String text) throws Exception {
        TestBackend.waitFor(text, () -> text.equals(toast()));
    }

    /** The user pulls the list up to load more. */
    static void loadMore(PtrFrameLayout ptr) throws Exception {
        TestBackend.pull(ptr, true);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view showing the text (first match) under root. */
    static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view with text " + text, v);
        v.performClick();
        idle();
    }

    /** The first view under root that is of the type or (for a String) shows the text. */
    static View find(View root, Object what) {
        if (what instanceof Class ? ((Class<?>) what).isInstance(root)
                : root instanceof TextView && what.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), what);
            if (v != null) return v;
        }
        return null;
    }

    /** Taps a button of the ActionSheet the screen shows. */
    static void sheet(FragmentActivity screen, String title) {
        idle();
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ActionSheet");
        assertNotNull("no action sheet", sheet);
        tap(sheet.getDialog().getWindow().getDecorView(), title);
    }

    /** Taps row `position` of the latest MyTextDialog (or other list dialog). */
    static void chooseInDialog(int position) {
        idle();
        tapRow((ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class), position);
    }

    /** Taps a cell of a photo grid or list (its own click listener, as a finger would). */
    static void tapCell(AbsListView grid, int position) {
        grid.getAdapter().getView(position, null, grid).performClick();
        idle();
    }

    /** Pictures in the device's pictures folder, newest last. */
    static void pictures(String... names) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        long time = System.currentTimeMillis() - 100000;
        for (String name : names) {
            File f = new File(dir, name);
            Bitmap bmp = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(f)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            f.setLastModified(time += 1000);
        }
    }

    /** Add tile → "打开相册" → tick the newest `count` pictures in the picker → "完成". */
    static void pickPhotos(FragmentActivity form, AbsListView grid, int count) throws Exception {
        tapCell(grid, grid.getAdapter().getCount() - 1);
        sheet(form, "打开相册");
        Activity picker = start(shadowOf(app()).getNextStartedActivity());
        ListView list = (ListView) find(picker.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < count; i++) tapRow(list, i);
        tap(picker.getWindow().getDecorView(), "完成");
    }
}
