/*
 * Shared helpers for the Robolectric service tests. They start the test backend with a fixed
 * location and cache the configuration, and they create sellers, standards and services through
 * backend calls. They also open, click and read screens. start must run before anything that calls
 * the backend, because config fetches tag data from it. The create helpers act as whoever is
 * signed in, through TestBackend.token(). The screen helpers build activities through
 * Robolectric's setup and read the next started Intent to follow where a click leads.
 */
package com.elsatro.service.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsatro.service.R;
import com.elsatro.service.TestBackend;
import com.elsatro.service.base.FragmentHostActivity;
import com.elsatro.service.bean.TagBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.bean.entity.ConfigEntity;
import com.elsatro.service.utils.ACache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** Shared set-up for the service tests: the configuration cached at start, sellers with a shop, standards and services, and screen helpers. */
final class Fixtures {
    private Fixtures() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Order matters: the backend must be up before config calls it, and the location 31.23, 121.47
     * matches the position config caches.
     */
    static void start() throws Exception {
        TestBackend.start();
        TestBackend.setLocation(31.23, 121.47);
        config();
    }

    /** What WelcomeActivity caches from the backend (its tag tree lists the standards published so far). */
    static void config() throws Exception {
        // Builds the ConfigEntity from the config/tags reply: the flat tag names, the same array
        // parsed as TagBean trees, and the hot tags. It adds a fixed Shanghai position and city,
        // and the city is also cached under CACHECITY.
        ConfigEntity config = new ConfigEntity();
        JSONArray tags = (JSONArray) TestBackend.call("GET", "config/tags", null);
        List<String> names = new ArrayList<>();
        for (Object t : tags) names.add(((JSONObject) t).getString("tag"));
        config.setTags(names);
        // Parses the reply's JSON text again as TagBean, so nested children come back as TagBean
        // objects too.
        config.setAllTags(JSON.parseArray(tags.toJSONString(), TagBean.class));
        config.setHotsTags(JSON.parseArray(((JSONArray) TestBackend.call("GET", "config/hotTags", null)).toJSONString(), String.class));
        config.setLatitude(31.23);
        config.setLongitude(121.47);
        config.setCity("上海市");
        ACache.get(app()).put(ConfigEntity.KEY, config);
        ACache.get(app()).put("CACHECITY", "上海市");
    }

    static UserBean signIn(String phone, String role) throws Exception {
        return TestBackend.signIn(phone, role);
    }

    /** A seller with a shop at the given place, left signed in. */
    static UserBean seller(String phone, String shop, double lat, double lng) throws Exception {
        // Signs in first so the POST has a seller token, then signs in again so that the returned
        // UserBean comes from a sign-in made after the shop exists.
        signIn(phone, "SELLER");
        TestBackend.call("POST", "shop", TestBackend.token(), "title", shop, "mobileNumber", phone, "address", "店铺地址",
                "logo", "logo.png", "latitude", "" + lat, "longitude", "" + lng, "tags", "日常保洁");
        return signIn(phone, "SELLER");
    }

    /** A standard of the signed-in seller under a tag id. */
    static String standard(String title, String tagId, double fee) throws Exception {
        // Returns the new standard's id. The baseStep value is JSON whose iteams field is itself
        // JSON text, hence the double escaping: one item with tagName 服务内容, and info 附加说明.
        return ((JSONObject) TestBackend.call("POST", "standard", TestBackend.token(), "title", title, "description", title + "的说明",
                "tagId", tagId, "fee", "" + fee, "baseStep", "{\"iteams\":\"[{\\\"tagName\\\":\\\"服务内容\\\"}]\",\"info\":\"附加说明\"}"))
                .getString("id");
    }

    /** A service of the signed-in seller on a standard. */
    static String service(String std, String title, double fee, String... more) throws Exception {
        // Key-value pairs in order; the pairs in `more` are added after the required ones, so they
        // must alternate key, value.
        List<String> kv = new ArrayList<>(java.util.Arrays.asList("commodityBaseId", std, "title", title, "fee", "" + fee,
                "description", title + "的描述"));
        kv.addAll(java.util.Arrays.asList(more));
        return ((JSONObject) TestBackend.call("POST", "service", TestBackend.token(), kv.toArray(new String[0]))).getString("id");
    }

    /** Opens a Fragment the way changeView does (FragmentHostActivity). */
    static <T extends Fragment> T host(Class<T> type, Bundle bundle) {
        // Builds a FragmentHostActivity for the fragment class and returns the first fragment its
        // manager holds, cast to the given type. As in open, a bundle goes under the "bundle"
        // extra.
        Intent intent = FragmentHostActivity.intentFor(app(), type);
        if (bundle != null) intent.putExtra("bundle", bundle);
        return type.cast(build(FragmentHostActivity.class, intent).getSupportFragmentManager().getFragments().get(0));
    }

    static <T extends Activity> T open(Class<T> type, Bundle bundle) {
        // Runs the activity through Robolectric's setup, with the bundle under the "bundle" extra,
        // the key the tests read screen arguments from.
        Intent intent = new Intent(app(), type);
        if (bundle != null) intent.putExtra("bundle", bundle);
        return build(type, intent);
    }

    static <T extends Activity> T build(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen `from` opened next, checked to be `type`. */
    static Intent opened(Activity from, Class<?> type) throws Exception {
        // Takes the next Intent started from `from` and fails unless it targets `type`.
        Intent intent = TestBackend.next(from);
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static Intent opens(Activity from, int id, Class<?> type) throws Exception {
        // Clicks the view first, so the Intent read next is the one this click started.
        click(from, id);
        return opened(from, type);
    }

    static void toast(String text) {
        org.junit.Assert.assertEquals(text, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        TestBackend.waitFor(what, condition);
    }

    static Bundle bundle(Intent intent) {
        return intent.getBundleExtra("bundle");
    }

    static Bundle with(String key, Serializable value) {
        Bundle b = new Bundle();
        b.putSerializable(key, value);
        return b;
    }

    static String text(Activity a, int id) {
        TextView tv = a.findViewById(id);
        // Returns null when the view is absent, so a missing field fails an equality check instead
        // of throwing.
        return tv == null ? null : tv.getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static int count(ListView list) {
        // Item count without header rows, or -1 when the list or its adapter is absent, so a wait
        // on a count just keeps waiting. For example, 10 questions behind one header make an
        // adapter count of 11, and 11 - 1 gives 10.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user pulls the list up (load-more) or down (refresh). */
    static void pull(PtrFrameLayout frame, boolean more) throws Exception {
        TestBackend.pull(frame, more);
    }

    /** Taps button `index` of the latest UIAlertView. */
    static void confirm(int index) {
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.buttonLayout)).getChildAt(index).performClick();
    }
}
