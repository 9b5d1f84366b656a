package com.elsatro.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.entengine.HBSHttpClient;
import com.elsatro.service.entengine.HttpClients;
import com.loopj.android.http.AsyncHttpClient;
import com.elsatro.service.utils.ACache;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import backend.BackendServer;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler2;

/**
 * Shared by the Robolectric tests: the backend stand-in on a free port with the app pointed at it,
 * a signed-in user, the device's location, and waiting for the app's asynchronous HTTP answers.
 */
public final class TestBackend {
    private TestBackend() {
    }

    /**
     * Starts a fresh backend on a free port and points the app's base-URL setting at it. The app's
     * singletons keep the Context they were first built with, and every test has a new Application,
     * so they are dropped here.
     */
    public static void start() throws Exception {
        for (String[] singleton : new String[][]{{"com.elsatro.service.entengine.HttpClients", "mHttpClients"},
                {"com.elsatro.service.entengine.HBSHttpClient", "mWtHttpClient"},
                {"com.elsatro.service.db.CollectionDao", "collectionDao"}}) {
            java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Screens of earlier tests are never destroyed, so they stay subscribed: a push would reach them and their
        // requests, sent from their own Application with its old token, get a 401 that closes every screen.
        java.lang.reflect.Field subscribers = com.moor.imkf.eventbus.EventBus.class.getDeclaredField("subscribers");
        subscribers.setAccessible(true);
        ((java.util.List<?>) subscribers.get(com.moor.imkf.eventbus.EventBus.getDefault())).clear();
        BackendServer.stop();
        BackendServer.start(0);
        HttpClients.setBaseUrl(BackendServer.baseUrl());
        // loopj 1.4.8 shares one HttpContext between its requests; with httpcomponents 4.5 (our stand-in for
        // Android's own org.apache.http) two requests in flight can read each other's released connection and fail
        // with "Connection has been shut down". The tests send the app's requests one at a time.
        java.lang.reflect.Method client = HBSHttpClient.class.getDeclaredMethod("getHttpClient");
        client.setAccessible(true);
        ((AsyncHttpClient) client.invoke(HBSHttpClient.getInstance(RuntimeEnvironment.getApplication())))
                .setThreadPool(requests = java.util.concurrent.Executors.newSingleThreadExecutor());
    }

    private static java.util.concurrent.ExecutorService requests;

    public static void stop() {
        if (requests != null) try { // requests still queued when a test ends are answered before the backend goes
            requests.submit(() -> { }).get(10, java.util.concurrent.TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException("requests still running", e);
        }
        HttpClients.setBaseUrl(null);
        BackendServer.stop();
    }

    /** Calls the backend directly (as another device would) and returns its `data`. */
    public static Object call(String method, String path, String token, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        boolean query = method.equals("GET") || method.equals("DELETE");
        URL url = new URL(BackendServer.baseUrl() + path + (query && form.length() > 0 ? "?" + form : ""));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        if (token != null) connection.setRequestProperty("Authorization", "Token " + token);
        if (!query) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        JSONObject envelope = JSON.parseObject(body.toString("UTF-8"));
        if (status >= 300) throw new IllegalStateException(status + " " + envelope);
        return envelope.get("data");
    }

    /** Signs a user in through the backend (registering the number on first use) and caches the session as LoginActivity does. */
    public static UserBean signIn(String mobileNumber) throws Exception {
        JSONObject login = (JSONObject) call("POST", "user/login", null, "mobileNumber", mobileNumber, "password", "secret1");
        UserBean user = JSON.parseObject(login.getString("user"), UserBean.class);
        Application app = RuntimeEnvironment.getApplication();
        ACache.get(app).put("Authorization", login.getString("Token"));
        ACache.get(app).put(UserBean.KEY, user);
        return user;
    }

    /** Signs in as {@link #signIn(String)} does; the platform has given the user this role. */
    public static UserBean signIn(String mobileNumber, String role) throws Exception {
        UserBean user = signIn(mobileNumber);
        BackendServer.store().get("users", user.id).put("role", role);
        user.role = role;
        ACache.get(RuntimeEnvironment.getApplication()).put(UserBean.KEY, user);
        return user;
    }

    /** The token of the signed-in user, for direct calls. */
    public static String token() {
        return ACache.get(RuntimeEnvironment.getApplication()).getAsString("Authorization");
    }

    /** Gives the device a location fix (the host's part of AMap's location). */
    public static void setLocation(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The user pulls the list up (load-more) or down (refresh): the pull-to-refresh stand-in tells its handler. */
    public static void pull(PtrFrameLayout frame, boolean more) throws Exception {
        Field f = PtrFrameLayout.class.getDeclaredField("mHandler");
        f.setAccessible(true);
        PtrHandler2 handler = (PtrHandler2) f.get(frame);
        if (more) handler.onLoadMoreBegin(frame);
        else handler.onRefreshBegin(frame);
    }

    /** Waits for the screen that the given one starts next. */
    public static Intent next(Activity from) throws Exception {
        final Intent[] next = {null};
        waitFor("a new screen", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper until the condition holds (the app's HTTP answers arrive from worker threads). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, false);
    }
}
