/*
 * A single Robolectric test drives the app from launch to the main screen. It prepares the
 * backend, the location and the geocoder, then builds each activity from its intent's component
 * class. TestBackend.waitFor pumps the main looper until each step's condition holds. The guide is
 * passed by jumping the pager to its last page and clicking the button shown there, and the main
 * screen's intent is taken from the welcome activity's shadow. The result is drawn at a fixed 1080
 * by 1920 size, and the tree of visible views is dumped recursively.
 */
package com.elsatro.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.DeviceGeocoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Locale;

/**
 * The start command (README): starts the backend stand-in, gives the device a location and a signed-in user,
 * launches the manifest's launcher activity in Robolectric, walks the guide pages to the main screen, waits for
 * its first answers from the backend and writes a screenshot and the view tree of what is shown to
 * target/start-screen.png and target/start-screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The backend must be running before any request; start also resets the app's singletons
        // so they bind to this test's Application.
        TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.setLocation(39.9087, 116.3975);
        Address address = new Address(Locale.CHINA);
        address.setLocality("北京市");
        address.setAdminArea("北京市");
        address.setThoroughfare("长安街");
        address.setAddressLine(0, "北京市东城区长安街");
        // The geocoder shadow is given this one address to return for location lookups.
        shadowOf(DeviceGeocoder.get(app)).setFromLocation(Collections.singletonList(address));
        // A user who signed in before (the session LoginActivity leaves in the app's cache): the main screen
        // asks the backend for a signed-in user's counts only.
        TestBackend.signIn("13800000000");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity welcome = start(launch);
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        // Jumps to the last guide page without smooth scrolling, since the enter button sits on
        // that page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        // The button counts only once its page is laid out at the pager's current scroll, so the
        // test waits for layout to catch up.
        TestBackend.waitFor("the last guide page", () -> visibleButton(pager) != null);
        visibleButton(pager).performClick();
        final Intent[] next = {null};
        // The array slot lets the lambda hand the started intent back out of the wait.
        TestBackend.waitFor("the main screen", () -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        Activity main = start(next[0]);
        // A filled listener count shows that the backend's answer has reached the screen.
        TestBackend.waitFor("the main screen's first answers", () -> {
            TextView listeners = main.findViewById(R.id.tv_listener_number);
            return listeners != null && listeners.getText().length() > 0;
        });
        write(main);
        System.out.println("Started " + main.getClass().getName() + "; wrote target/start-screen.png and target/start-screen.txt");
    }

    private static Activity start(Intent intent) throws Exception {
        // The class comes from the intent's component, so this works for the launch intent and for
        // any intent the app starts; passing the intent lets getIntent see its extras.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View visibleButton(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.btn_input);
            // Each page holds its own btn_input; only the page whose left edge equals the pager's
            // scroll is the one on screen.
            if (button != null && button.getVisibility() == View.VISIBLE && pager.getChildAt(i).getLeft() == pager.getScrollX()) return button;
        }
        return null;
    }

    private static void write(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A fixed portrait size; measuring and laying out the decor view at exactly this size
        // gives the drawing a definite frame.
        int width = 1080, height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target if it is missing; the quality of 100 has no effect because PNG is
        // lossless.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter("target/start-screen.txt", "UTF-8")) {
            out.println(activity.getClass().getName());
            dump(root, "", out);
        }
    }

    private static void dump(View view, String indent, PrintWriter out) {
        // A view that is not VISIBLE is left out, along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        try {
            // Only positive ids are looked up, so a view without an id (NO_ID is -1) gets no name.
            id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (RuntimeException generatedId) {
            // an id made at run time has no name
        }
        // TextView subclasses such as buttons and edit fields also print their text, in quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            // Each level down is indented two more spaces.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
        }
    }
}
