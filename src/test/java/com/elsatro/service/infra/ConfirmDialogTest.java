/*
 * Shows UIAlertView dialogs on a bare Activity. With two buttons, the tapped index must reach the
 * callback and the dialog must close. With no buttons, the dialog must dismiss itself after about
 * a second.
 */
package com.elsatro.service.infra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.elsatro.service.R;
import com.elsatro.service.utils.UIAlertView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** UIAlertView hands the tapped button's index to its listener. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    @Test
    public void theTappedButtonsIndexReachesTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        // A one-element array lets the lambda record the index; -1 means the callback never ran.
        final int[] tapped = {-1};
        Dialog dialog = UIAlertView.showAlertView(activity, "提示", "是否退出登录", new String[]{"否", "是"},
                index -> tapped[0] = index);
        ViewGroup buttons = dialog.findViewById(R.id.buttonLayout);
        assertEquals(2, buttons.getChildCount());
        assertEquals("是", ((Button) buttons.getChildAt(1)).getText().toString());
        // Button 1 is the second label, so the callback must receive 1.
        buttons.getChildAt(1).performClick();
        assertEquals(1, tapped[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutButtonsItClosesItselfAfterASecond() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = UIAlertView.showAlertView(activity, null, "已提交", null, null);
        assertTrue(dialog.isShowing());
        // 1100 ms leaves a margin past the one-second auto-close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(dialog.isShowing());
    }
}
