/*
 * Shows a static about screen by inflating the jmui_activity_about layout when the activity is
 * created.
 */
package cn.zensaro.android.uikit;

import android.app.Activity;
import android.os.Bundle;

import com.elsatro.service.R;

public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.jmui_activity_about);
    }
}
