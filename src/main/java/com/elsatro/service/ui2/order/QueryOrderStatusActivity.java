/*
 * Hosts one QueryListFrament per order status in a FragmentTabHost, with the tags "0" to "3" given
 * in all_status order and each status passed as that fragment's argument. The radio buttons switch
 * tabs by those tags. Push events arriving on EventBus refresh the matching tab if it exists. The
 * activity registers on EventBus in onCreate and unregisters in onDestroy.
 */
package com.elsatro.service.ui2.order;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.moor.imkf.eventbus.EventBus;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.JpushBean;

public class QueryOrderStatusActivity extends ElsaTroBaseActivity implements RadioGroup.OnCheckedChangeListener {

    public static final String KEY_STATUS = "status";

    private FragmentTabHost mTabHost;

    private RadioGroup radioGroup;

    private String title;

    /**
     * 全部状态  UNPAID：待付款， OFFLINE_CHECK_APPROVED：待审核， REQUEST_FINISHED: 通过，REQUEST_FAILED: 失败
     */
    private String[] all_status = {"UNPAID", "OFFLINE_CHECK_APPROVED", "REQUEST_FINISHED", "REQUEST_FAILED"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_order_status);
        Bundle bundle = this.getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            title = bundle.getString("title");
        }
        this.initView();
        this.initData();
        EventBus.getDefault().register(this);
    }

    private void initView() {
        this.setTitle(title);
        this.setTitleColors(Color.parseColor("#80090d"));
        this.setStatusBarTint(this, Color.parseColor("#80090d"));
        this.isHiddenRightView(true);
        mTabHost = (FragmentTabHost) this.findViewById(android.R.id.tabhost);
        mTabHost.setup(this, this.getSupportFragmentManager(), android.R.id.tabcontent);
        radioGroup = (RadioGroup) this.findViewById(R.id.radiogroup);
        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        radioGroup.setOnCheckedChangeListener(this);
    }

    private void initData() {
        // Starts at -1 so the pre-increment yields tags "0", "1", "2", "3".
        int tag = -1;
        for (String status : all_status) {
            this.setStatus(String.valueOf(++tag), status);
        }
    }

    private void setStatus(String tag, String status) {
        Bundle bundle = new Bundle();
        // KEY_STATUS is the key QueryListFrament reads its status from.
        bundle.putString(KEY_STATUS, status);
        mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(tag), QueryListFrament.class, bundle);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Each button maps to the tag of its status's position in all_status; an unknown id leaves
        // the tab unchanged.
        switch (checkedId) {
            case R.id.rb_unpaid://待付款
                changeFragment("0");
                break;
            case R.id.rb_pending_audit://待审核
                changeFragment("1");
                break;
            case R.id.rb_passed://通过
                changeFragment("2");
                break;
            case R.id.rb_failed://失败
                changeFragment("3");
                break;
            default:
                break;
        }
    }

    private void changeFragment(String position) {
        mTabHost.setCurrentTabByTag(position);
    }
    /**
     * Event事件
     *
     */
    public void onEventMainThread(JpushBean bean){
        // Tag "0" is refreshed for OFFLINE_CHECK_APPROVED, and tag "1" for both REQUEST_FINISHED
        // and REQUEST_FAILED. A tab never opened has no fragment, so findFragmentByTag returns
        // null and nothing is refreshed.
        QueryListFrament queryListFrament = null;
        if(bean.status.equals("OFFLINE_CHECK_APPROVED")){
            queryListFrament = (QueryListFrament) getSupportFragmentManager().findFragmentByTag("0");
        }else if(bean.status.equals("REQUEST_FINISHED")){
            queryListFrament = (QueryListFrament) getSupportFragmentManager().findFragmentByTag("1");
        }else if(bean.status.equals("REQUEST_FAILED")){
            queryListFrament = (QueryListFrament) getSupportFragmentManager().findFragmentByTag("1");
        }
        if(queryListFrament!=null){
            queryListFrament.onRefresh();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus drops its reference to this
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
