/*
 * Checks a collapsible text view under Robolectric with native graphics. A forty-sentence text and
 * a two-line limit are passed in an attribute set, and after layout the toggle view must be
 * visible and the content exactly two line heights tall. Two clicks then open and close the view.
 * After each click the main looper runs 400 ms ahead so the label and height can be read. The
 * clipped height recorded first is the baseline for both later checks.
 */
package com.elsatro.service.infra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.widget.MoreTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** MoreTextView clips a long text to its lines and 阅读更多 / 收起 open and close it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // lays the text out in lines
public class MoreTextViewTest {

    @Test
    public void aLongTextOpensAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 40; i++) text.append("line of the description ").append(i).append(". ");
        MoreTextView view = new MoreTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.maxLine, "2").addAttribute(R.attr.text, text.toString()).build());
        activity.setContentView(view);
        // Runs the pending main-looper work so the view has laid out its text before its
        // visibility and heights are read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView content = view.getTextView();
        TextView toggle = view.findViewById(R.id.tv_expand);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        int clipped = content.getHeight();
        assertEquals(content.getLineHeight() * 2, clipped);

        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("收起", toggle.getText().toString());
        assertTrue(content.getHeight() > clipped);

        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("阅读更多", toggle.getText().toString());
        assertEquals(clipped, content.getHeight());
    }
}
