/*
 * Lets callers open a Fragment class as if it were an Activity. intentFor returns a plain Intent
 * for any other class. For a support Fragment subclass it returns an Intent to this host that
 * carries the class name. onCreate puts a FrameLayout with id android.R.id.primary on screen and
 * adds a Fragment of that name, using the BUNDLE extra as its arguments.
 */
package com.elsatro.service.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 以Activity方式打开的Fragment页面（MyStandardManagerActivity、MyReleaseServiceActivity、
 * MyServiceOrderActivity、FoundActivity）由这里承载：changeView 遇到 Fragment 类时转到本页。
 */
public class FragmentHostActivity extends ElsaTroBaseActivity {
    private static final String FRAGMENT = "fragment";

    /** 目标是Activity时直接打开，是Fragment时打开承载它的本页。 */
    public static Intent intentFor(Context context, Class target) {
        if (!Fragment.class.isAssignableFrom(target)) {
            return new Intent(context, target);
        }
        return new Intent(context, FragmentHostActivity.class).putExtra(FRAGMENT, target.getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(android.R.id.primary);
        setContentView(container);
        // After recreation the fragment manager restores the Fragment itself; adding another here
        // would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(FRAGMENT), getIntent().getBundleExtra(BUNDLE));
        getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
    }
}
