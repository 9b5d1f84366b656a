/*
 * Chooser that lets a seller pick the kind of standard to add. Both tiles open SearchActivity in
 * standard-release mode with KEY_ONLINE set to "0" for layout_online and "1" for layout_line.
 */
package com.elsatro.service.ui2;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;

public class StandardTypeActivity extends ElsaTroBaseActivity {

    private LinearLayout layout_line;
    private LinearLayout layout_online;
    /**
     * Public bundle key, so the screen that receives the bundle can read which tile was chosen.
     */
    public static final String KEY_ONLINE = "isOnline";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standard_type);

        setTitle("添加标准");

        layout_online = (LinearLayout) findViewById(R.id.layout_online);
        layout_line = (LinearLayout) findViewById(R.id.layout_line);

        layout_online.setOnClickListener(this);
        layout_line.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The bundle and its flag are built before the switch, so a click on any other view builds
        // a bundle that is never used.
        Bundle bundle = new Bundle();
        bundle.putString("flag", "flag_standard_release");

        switch (v.getId()){
            case R.id.layout_online:
                bundle.putString(KEY_ONLINE,"0");
                changeView(SearchActivity.class, bundle);
                break;
            case R.id.layout_line:
                bundle.putString(KEY_ONLINE,"1");
                changeView(SearchActivity.class,bundle);
                break;
        }
    }
}
