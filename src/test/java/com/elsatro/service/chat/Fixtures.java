package com.elsatro.service.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elsatro.service.TestBackend;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.bean.entity.ConfigEntity;
import com.elsatro.service.utils.ACache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import backend.BackendServer;

/** Shared set-up for the chat tests: users with a role, questions and answers made as their authors would. */
final class Fixtures {
    private Fixtures() {
    }

    /** Backend, and the configuration WelcomeActivity caches at start (the main screen reads it). */
    static void start() throws Exception {
        TestBackend.start();
        ConfigEntity config = new ConfigEntity();
        config.setTags(new ArrayList<String>());
        config.setCity("上海市");
        ACache.get(RuntimeEnvironment.getApplication()).put(ConfigEntity.KEY, config);
    }

    /** Signs the phone in with a role and leaves it as the app's user; returns it. */
    static UserBean user(String phone, String role) throws Exception {
        return TestBackend.signIn(phone, role);
    }

    /** Calls the backend as the signed-in user. */
    static JSONObject call(String method, String path, String... kv) throws Exception {
        return (JSONObject) TestBackend.call(method, path, TestBackend.token(), kv);
    }

    /** A free question of the signed-in user; returns its id. */
    static String ask(String title) throws Exception {
        call("POST", "requirement", "title", title, "description", title + "？", "city", "上海市");
        return BackendServer.store().first("requirements", r -> title.equals(r.getString("title"))).getString("id");
    }

    /** The signed-in user answers; returns the answer's id. */
    static String answer(String requirementId, String text) throws Exception {
        return call("POST", "requirement/answer", "requirementId", requirementId, "description", text).getString("id");
    }

    static <T extends Activity> T open(Class<T> type, Bundle bundle) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (bundle != null) intent.putExtra("bundle", bundle);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Builds the screen the intent names, as the system would start it. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Bundle bundle(Object o, String key) {
        Bundle b = new Bundle();
        b.putSerializable(key, (java.io.Serializable) o);
        return b;
    }

    /** The user pulls the list up (load-more) or down (refresh). */
    static void pull(in.srain.cube.views.ptr.PtrFrameLayout frame, boolean more) throws Exception {
        TestBackend.pull(frame, more);
    }

    static int count(ListView list) {
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** Row i (after the headers), laid out as the list would show it. */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    static void tap(ListView list, int i) {
        int p = i + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
    }
}
