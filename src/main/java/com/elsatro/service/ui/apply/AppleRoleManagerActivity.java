/*
 * Runs the member upgrade flow on one screen. A FragmentTabHost holds five tabs tagged "0" to "4":
 * role, base info, agreement, payment and pending review, with progress bars showing the current
 * step. onCreate reads an OrderBean from the intent's "bundle" extra and maps its status to a
 * step. changeFragment then switches the tab and updates the title and bars for that step.
 * getRequestParaBean exposes the bean, and setPlpending moves the pending-review bar.
 */
package com.elsatro.service.ui.apply;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.widget.ProgressLayout;

/**
 * 升级角色管理界面
 */
public class AppleRoleManagerActivity extends ElsaTroBaseActivity {
    public static final String ISATIVE = "isAtive";
    private FragmentTabHost mTabHost;
    /**
     * pl_base tracks the four main steps, while pl_submit and pl_pending are sub-step bars for the
     * submit and review stages.
     */
    private ProgressLayout pl_base, pl_submit, pl_pending;
    private TextView tv_title_lable, tv_title;
    /**
     * The intent's bundle, passed unchanged as arguments to the role, base info and pay tabs; it
     * may be null.
     */
    private Bundle bundle;
    private OrderBean requestParaBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initData runs, because initData hands it to the tabs as arguments.
        bundle = getIntent().getBundleExtra("bundle");
        setContentView(R.layout.activity_apple_role_manager);
        // initView must come before initData and changeFragment, which use the views it looks up.
        initView();
        initData();
        if (bundle != null) {
            requestParaBean = (OrderBean) bundle.getSerializable("orderBean");
            if (requestParaBean != null) {
                // The order status picks the starting step. The passed bean is kept for every
                // status but the unknown ones.
                if (requestParaBean.status.equals("STEP1_MODIFY_INFO")) {
                    changeFragment(1);
                } else if (requestParaBean.status.equals("UNPAID")) {
                    changeFragment(2);
                } else if (requestParaBean.status.equals("OFFLINE_CHECK_TICKET_DIE")
                        || requestParaBean.status.equals("OFFLINE_CHECK_REFUSED")
                        || requestParaBean.status.equals("PAID")
                        || requestParaBean.status.equals("MANAGER_1ST_CHECKED")
                        || requestParaBean.status.equals("OFFLINE_CHECK_TICKET_CREATED")
                        || requestParaBean.status.equals("OFFLINE_CHECK_TICKET_UNPICKED")
                        || requestParaBean.status.equals("OFFLINE_CHECK_TICKET_PICKED")
                        || requestParaBean.status.equals("OFFLINE_CHECK_APPROVED")
                        || requestParaBean.status.equals("OFFLINE_CHECK_INFO_FILLED")) {
                    // Every paid or offline-check status lands on the pending-review step.
                    changeFragment(4);
                } else if (requestParaBean.status.equals("MANAGER_2ND_CHECKED")
                        || requestParaBean.status.equals("REQUEST_FINISHED")) {
                    changeFragment(0);
                } else if (requestParaBean.status.equals("REQUEST_FAILED")) {
                    // A failed request starts over at role selection, keeping the order: RoleFrament
                    // then goes straight on to the agreements and payment.
                    changeFragment(0);
                } else {
                    requestParaBean = new OrderBean();
                    changeFragment(0);
                }
            } else {
                // No bean in the bundle: start at role selection with an empty order.
                requestParaBean = new OrderBean();
                changeFragment(0);
            }
        } else {
            requestParaBean = new OrderBean();
            changeFragment(0);
        }
    }

    private void initView() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must precede any addTab call.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        pl_base = (ProgressLayout) findViewById(R.id.pl_base);
        pl_submit = (ProgressLayout) findViewById(R.id.pl_submit);
        pl_pending = (ProgressLayout) findViewById(R.id.pl_pending);
        tv_title_lable = (TextView) findViewById(R.id.tv_title_lable);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setOnClickListener(this);
    }

    private void initData() {
        pl_base.setTexts(new String[]{"选择角色", "提交资料", "在线支付", "等待审核"});
        pl_submit.setTexts(new String[]{"基础信息", "协议信息"});
        pl_pending.setTexts(new String[]{"审核中", "派单中", "处理中"});
        // Each tag equals the step number changeFragment takes, so tag "3" is the payment tab. The
        // agreement and pending-review tabs get no arguments.
        mTabHost.addTab(mTabHost.newTabSpec("0").setIndicator("0"), RoleFrament.class, bundle);
        mTabHost.addTab(mTabHost.newTabSpec("1").setIndicator("1"), BaseInfoFragment.class, bundle);
        mTabHost.addTab(mTabHost.newTabSpec("2").setIndicator("2"), AgreementFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("3").setIndicator("3"), PayFragment.class, bundle);
        mTabHost.addTab(mTabHost.newTabSpec("4").setIndicator("4"), PendingReviewFragment.class, null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Tapping the title closes the screen.
            case R.id.tv_title:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Selects the tab whose tag is progress, then updates the title and bars. Both sub-bars are
     * hidden first, so only the current stage's bar is shown. Steps 1 and 2 share the submit
     * stage: for example, progress 2 selects AgreementFragment, sets pl_base to 1 and pl_submit to
     * 1. A value outside 0 to 4 updates no title or bar.
     */
    public void changeFragment(int progress) {
        pl_submit.setVisibility(View.GONE);
        pl_pending.setVisibility(View.GONE);
        mTabHost.setCurrentTabByTag(String.valueOf(progress));
        switch (progress) {
            case 0:
                pl_base.setProgress(0);
                tv_title_lable.setText("升级会员-选择角色");
                break;
            case 1:
            case 2:
                tv_title_lable.setText("升级会员-提交资料");
                pl_submit.setVisibility(View.VISIBLE);
                pl_base.setProgress(1);
                pl_submit.setProgress(progress - 1);
                mTabHost.setCurrentTabByTag(String.valueOf(progress));
                break;
            case 3:
                tv_title_lable.setText("升级会员-在线支付");
                // Steps 3 and 4 map to main-bar positions 2 and 3, because steps 1 and 2 both sit
                // at position 1.
                pl_base.setProgress(progress - 1);
                break;
            case 4:
                tv_title_lable.setText("升级会员-等待审核");
                pl_base.setProgress(progress - 1);
                break;
        }
    }

    public void setPlpending(int postion) {
        // pl_pending is null until initView runs, so calls made before then are ignored.
        if (pl_pending != null) {
            pl_pending.setProgress(postion);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    /**
     * Never null after onCreate, since each branch keeps a non-null bean or creates an empty one.
     */
    public OrderBean getRequestParaBean() {
        return requestParaBean;
    }

}
