/*
 * Serves as the acquiring hub: it sets a dark red title bar and status bar and routes seven
 * entries to other screens. Five entries open OrdersActivity with a "title" from TITLES that
 * selects the list shown, and the record entry opens QueryOrderStatusActivity with TITLES[5].
 * Active acquiring opens ChooseRoleActivity with a new OrderBean whose isPassive is false. The
 * received-orders block is shown only when the cached user's role is not "USER".
 */
package com.elsatro.service.ui2.order;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.ui2.updatarole.ChooseRoleActivity;
import com.elsatro.service.utils.ACache;

/**
 * 收单主页面
 * 收单
 */
public class AcquiringActivity extends ElsaTroBaseActivity {

    /**
     * Index map: 0 tv_waiting, 1 tv_deal, 2 tv_received, 3 tv_passed, 4 tv_question, 5
     * tv_acquiring_record. Note that tv_received uses index 2, not 1.
     */
    public static final String[] TITLES = {"待接单", "待处理", "已提交", "已通过", "问题单", "收单记录及状态查询"};
    private LinearLayout layout_received_order;
    private TextView tv_waiting, tv_received, tv_deal, tv_passed, tv_question, tv_active_acquiring,
            tv_acquiring_record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acquiring);
        setTitle("收单");
        // The title bar and status bar use the same color value.
        setTitleColors(Color.parseColor("#80090d"));
        setStatusBarTint(this, Color.parseColor("#80090d"));
        isHiddenRightView(true);
        initView();
    }


    private void initView() {
        layout_received_order = (LinearLayout) this.findViewById(R.id.layout_received_order);
        tv_waiting = (TextView) this.findViewById(R.id.tv_waiting);
        tv_received = (TextView) this.findViewById(R.id.tv_received);
        tv_deal = (TextView) this.findViewById(R.id.tv_deal);
        tv_passed = (TextView) this.findViewById(R.id.tv_passed);
        tv_question = (TextView) this.findViewById(R.id.tv_question);
        tv_active_acquiring = (TextView) this.findViewById(R.id.tv_active_acquiring);
        tv_acquiring_record = (TextView) this.findViewById(R.id.tv_acquiring_record);

        tv_waiting.setOnClickListener(this);
        tv_received.setOnClickListener(this);
        tv_passed.setOnClickListener(this);
        tv_question.setOnClickListener(this);
        tv_active_acquiring.setOnClickListener(this);
        tv_acquiring_record.setOnClickListener(this);
        tv_deal.setOnClickListener(this);

        // The role is read from the cache once in onCreate, so a later role change is not
        // reflected until the activity is created again.
        UserBean bean = (UserBean) ACache.get(this).getAsObject("userBean");
        if (!bean.role.equals("USER")) {
            layout_received_order.setVisibility(View.VISIBLE);
        } else {
            layout_received_order.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A fresh Bundle on each click keeps keys from an earlier click from carrying over.
        Bundle bundle = new Bundle();
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_waiting:
                bundle.putString("title", TITLES[0]);
                changeView(OrdersActivity.class, bundle);
                break;

            case R.id.tv_deal:
                bundle.putString("title", TITLES[1]);
                changeView(OrdersActivity.class, bundle);
                break;

            case R.id.tv_received:
                bundle.putString("title", TITLES[2]);
                changeView(OrdersActivity.class, bundle);
                break;


            case R.id.tv_passed:
                bundle.putString("title", TITLES[3]);
                changeView(OrdersActivity.class, bundle);
                break;

            case R.id.tv_question:
                bundle.putString("title", TITLES[4]);
                changeView(OrdersActivity.class, bundle);
                break;

            case R.id.tv_active_acquiring:
                // A blank order carrying only isPassive set to false is passed to
                // ChooseRoleActivity under the "orderBean" key.
                final OrderBean orderBean = new OrderBean();
                orderBean.isPassive = false;
                bundle.putSerializable("orderBean", orderBean);
                changeView(ChooseRoleActivity.class, bundle);
                break;

            case R.id.tv_acquiring_record:
                bundle.putString("title", TITLES[5]);
                changeView(QueryOrderStatusActivity.class, bundle);
                break;

        }
    }

}
