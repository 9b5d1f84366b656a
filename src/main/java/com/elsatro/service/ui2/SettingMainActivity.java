/*
 * Lets the user pick a home menu by swiping through image pages, and saves the choice when tv_go
 * is tapped. Sellers get three pages and others two. onPageSelected maps the page index to a menu
 * name in menuStr, which onClick writes to ACache under the key menuStr before closing the screen.
 */
package com.elsatro.service.ui2;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.SettingMainAdapter;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.PromptManager;

public class SettingMainActivity extends ElsaTroBaseActivity {

    private ViewPager vp_view;

    private TextView tv_go;

    private SettingMainAdapter mainAdapter;

    private int[] res;

    /**
     * Starts as 问问 because page 0 shows first, and ViewPager calls onPageSelected only when the
     * page changes.
     */
    private String menuStr = "问问";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_main);
        setTitle("设置首页");
        vp_view = (ViewPager) findViewById(R.id.vp_view);
        tv_go = (TextView) findViewById(R.id.tv_go);
        tv_go.setOnClickListener(this);
        // Seller accounts get an extra middle page, so the same position means a different menu
        // depending on the length of res.
        if (UserBean.isSeller(this)) {
            res = new int[]{R.mipmap.wenwen, R.mipmap.dianpu, R.mipmap.bangbang};
        } else {
            res = new int[]{R.mipmap.wenwen, R.mipmap.bangbang};
        }
        mainAdapter = new SettingMainAdapter(this, res);
        vp_view.setAdapter(mainAdapter);
        vp_view.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Length 3 means the seller layout, where position 1 is 店铺; with two pages,
                // position 1 is 帮帮.
                if (res.length == 3) {
                    if (position == 0) {
                        menuStr = "问问";
                    } else if (position == 1) {
                        menuStr = "店铺";
                    } else if (position == 2) {
                        menuStr = "帮帮";
                    }
                } else {
                    if (position == 0) {
                        menuStr = "问问";
                    } else if (position == 1) {
                        menuStr = "帮帮";
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_go: {
                // Saves the current selection; if the pager was never swiped, this stores 问问.
                ACache.get(this).put("menuStr", menuStr);
                PromptManager.showToast(this, "设置成功");
                finish();
            }
            break;
        }
    }
}
