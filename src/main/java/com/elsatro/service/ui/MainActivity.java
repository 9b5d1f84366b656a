/*
 * Hosts the bottom-tab pages in one container and swaps them with showFragment. That method
 * detaches the current page and then either attaches the next page or adds it under its class name
 * as tag. The tag lets onCreate find the pages again after recreation, through findTab. A flag in
 * the launching intent, or in a new intent, picks the tab through showFlag and checkTab. A service
 * search bundle is held in mServiceBundle until the service tab uses it. The release button opens
 * a separate activity rather than a tab.
 */
package com.elsatro.service.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.ui.found.FoundMainFragment;
import com.elsatro.service.ui.found.ServiceSearchActivity;
import com.elsatro.service.ui.messages.MessageFragment;
import com.elsatro.service.ui.personal.PersonalFragment2;
import com.elsatro.service.ui.release.ReleaseIndexActivity;
import com.elsatro.service.ui.service.ServiceFragment;
import com.elsatro.service.ui.service.ServiceStandardFragment;
import com.elsatro.service.widget.MsgView;
import com.elsatro.service.widget.UnreadMsgUtils;

/**
 * 底部标签主页：发现、服务(服务列表)、标准(服务标准)、发布、消息、我的。
 * 启动参数 bundle "flag"：flag_person 打开"我的"；flag_service 打开服务列表并显示带来的搜索结果
 * ("serviceEntity"、"keywords")。
 */
public class MainActivity extends ElsaTroBaseActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup rg_tab;
    private Button btn_release;
    private View iv_message_tip;
    private MsgView msg_we_total;

    /**
     * The page shown now. showFragment compares against it to skip redundant transactions, and
     * showFlag falls back to the found tab only while it is null.
     */
    private Fragment mCurrentFragment;
    private FoundMainFragment mFoundMainFragment;
    private ServiceFragment mServiceFragment;
    private ServiceStandardFragment mServiceStandardFragment;
    private MessageFragment mMessageFragment;
    private PersonalFragment2 mPersonalFragment;
    /**
     * 服务列表是否已加载(首次显示时 setKeyAndEntity(null) 加载第一页)
     */
    private boolean isServiceLoaded = false;
    /**
     * 要在服务列表显示的搜索结果(flag_service)
     */
    private Bundle mServiceBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
        btn_release = (Button) findViewById(R.id.btn_release);
        iv_message_tip = findViewById(R.id.iv_message_tip);
        msg_we_total = (MsgView) findViewById(R.id.msg_we_total);
        // The badge starts at zero until setWeMessageTotal reports a count.
        UnreadMsgUtils.show(msg_we_total, 0);
        rg_tab.setOnCheckedChangeListener(this);
        btn_release.setOnClickListener(this);
        if (savedInstanceState != null) {
            // 系统重建时页面已由 FragmentManager 恢复，按 tag 取回
            mFoundMainFragment = findTab(FoundMainFragment.class);
            mServiceFragment = findTab(ServiceFragment.class);
            mServiceStandardFragment = findTab(ServiceStandardFragment.class);
            mMessageFragment = findTab(MessageFragment.class);
            mPersonalFragment = findTab(PersonalFragment2.class);
        }
        showFlag(getIntent());
    }

    /**
     * Returns the page restored under its class-name tag, or null. A restored page that is not
     * detached becomes the current one. Because onCreate calls this in a fixed order, the last
     * such page found wins.
     */
    private <T extends Fragment> T findTab(Class<T> cls) {
        T fragment = cls.cast(getSupportFragmentManager().findFragmentByTag(cls.getName()));
        if (fragment != null && !fragment.isDetached()) {
            mCurrentFragment = fragment;
        }
        return fragment;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest launch.
        setIntent(intent);
        showFlag(intent);
    }

    /**
     * 按启动参数选择标签
     */
    private void showFlag(Intent intent) {
        Bundle bundle = intent.getBundleExtra(BUNDLE);
        String flag = bundle == null ? null : bundle.getString("flag");
        if ("flag_person".equals(flag)) {
            checkTab(R.id.rb_person);
        } else if (ServiceSearchActivity.FLAG_SERVICE.equals(flag)) {
            mServiceBundle = bundle;
            checkTab(R.id.rb_service);
        } else if (mCurrentFragment == null) {
            checkTab(R.id.rb_found);
        }
    }

    /**
     * RadioGroup.check does not notify the listener when the button is already checked, so this
     * calls onCheckedChanged directly. That lets a second flag_service launch deliver new search
     * results to a service tab that is already selected.
     */
    private void checkTab(int id) {
        if (rg_tab.getCheckedRadioButtonId() == id) {
            onCheckedChanged(rg_tab, id);
        } else {
            rg_tab.check(id);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_found:
                if (mFoundMainFragment == null)
                    mFoundMainFragment = new FoundMainFragment();
                showFragment(mFoundMainFragment);
                break;
            case R.id.rb_service:
                showServiceList(mServiceBundle);
                // Cleared after use so that later taps on the service tab do not load the old
                // search results again.
                mServiceBundle = null;
                break;
            case R.id.btn_rightmenu:
                // 服务标准页右上角"服务列表"
                checkTab(R.id.rb_service);
                break;
            case R.id.rb_standard:
                if (mServiceStandardFragment == null)
                    mServiceStandardFragment = new ServiceStandardFragment();
                showFragment(mServiceStandardFragment);
                break;
            case R.id.rb_message:
                if (mMessageFragment == null)
                    mMessageFragment = new MessageFragment();
                showFragment(mMessageFragment);
                break;
            case R.id.rb_person:
                if (mPersonalFragment == null)
                    mPersonalFragment = new PersonalFragment2();
                showFragment(mPersonalFragment);
                break;
            default:
                break;
        }
    }

    /**
     * 显示服务列表；bundle 为搜索结果，null 时只在第一次显示时加载
     */
    private void showServiceList(final Bundle bundle) {
        if (mServiceFragment == null)
            mServiceFragment = new ServiceFragment();
        showFragment(mServiceFragment);
        // Example: the first visit with no bundle loads once and sets isServiceLoaded; later
        // visits without a bundle only show the page; a search bundle always leads to
        // setKeyAndEntity.
        if (bundle == null && isServiceLoaded) {
            return;
        }
        isServiceLoaded = true;
        // 页面的视图建好之后才能设置数据
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // The bundle is captured as a final parameter, so clearing mServiceBundle after
                // this call does not change what the delayed call receives.
                mServiceFragment.setKeyAndEntity(bundle);
            }
        });
    }

    private void showFragment(Fragment fragment) {
        // The early return avoids detaching and reattaching the same page, which would rebuild its
        // view.
        if (fragment == mCurrentFragment) {
            return;
        }
        // 页面缓存了根视图，切换时只拆下视图(detach)，再次显示时重新attach
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mCurrentFragment != null) {
            transaction.detach(mCurrentFragment);
        }
        // A page detached earlier is reattached. A page never added is added under its class name
        // as tag, which findTab relies on after recreation.
        if (fragment.isDetached()) {
            transaction.attach(fragment);
        } else {
            transaction.add(R.id.layout_tab_content, fragment, fragment.getClass().getName());
        }
        // Allowing state loss lets a tab switch started from onNewIntent go through even after
        // state was saved; such a change can be lost if the activity is then recreated.
        transaction.commitAllowingStateLoss();
        mCurrentFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_release:
                changeView(ReleaseIndexActivity.class, null);
                break;
        }
    }

    /**
     * 消息标签上的提示点
     *
     * @param isHidden true 隐藏，false 显示
     */
    public void isHiddenMessageTip(boolean isHidden) {
        // GONE also frees the tip's layout space, unlike INVISIBLE.
        iv_message_tip.setVisibility(isHidden ? View.GONE : View.VISIBLE);
    }

    /**
     * "我的"标签上的未读总数
     */
    public void setWeMessageTotal(int total) {
        UnreadMsgUtils.show(msg_we_total, total);
    }
}
