package com.elsatro.service.ui.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ServiceOrderBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.DateUtil;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.utils.StringUtil;
import com.elsatro.service.utils.UIAlertView;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

public class RefundActivity extends ElsaTroBaseActivity {

    private TextView tv_start_time, tv_end_time, tv_refund_num, tv_order_number, tv_status, tv_service_number,
            tv_service_name, tv_service_price, tv_buyers_name;
    private ScrollView layout_content;
    private ImageView iv_service_photo;
    private ImageView riv_head;
    private TextView tv_name;
    private TextView tv_role;
    private TextView tv_city;
    private TextView tv_buynum;
    private TextView tv_create_ordertime;
    private TextView tv_pay_datetime;
    private TextView tv_postscript;
    private EditText et_refund_num;
    private Button btn_sure;

    private ServiceOrderBean mOrderBean;

    /**
     * The request codes used to route responses in onSuccess and onFail.
     */
    private final int DETAIL = 1, COMFIRM = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        setTitle("退款");
        // The launching intent must carry a bundle extra named "bundle" holding a ServiceOrderBean
        // under "ServiceOrderBean"; its id is needed for the detail request.
        mOrderBean = (ServiceOrderBean) getIntent().getBundleExtra("bundle").getSerializable("ServiceOrderBean");
        initView();
        setLoadViewHelper(layout_content);
        getRefundDetail();
    }

    private void initView() {
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_refund_num = (TextView) findViewById(R.id.tv_refund_num);
        layout_content = (ScrollView) findViewById(R.id.layout_content);
        tv_order_number = (TextView) findViewById(R.id.tv_order_number);
        tv_status = (TextView) findViewById(R.id.tv_status);
        iv_service_photo = (ImageView) findViewById(R.id.iv_service_photo);
        tv_service_number = (TextView) findViewById(R.id.tv_service_number);
        tv_service_name = (TextView) findViewById(R.id.tv_service_name);
        tv_service_price = (TextView) findViewById(R.id.tv_service_price);
        tv_buyers_name = (TextView) findViewById(R.id.tv_buyers_name);
        riv_head = (ImageView) findViewById(R.id.riv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_role = (TextView) findViewById(R.id.tv_role);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_buynum = (TextView) findViewById(R.id.tv_buynum);
        tv_create_ordertime = (TextView) findViewById(R.id.tv_create_ordertime);
        tv_pay_datetime = (TextView) findViewById(R.id.tv_pay_datetime);
        tv_postscript = (TextView) findViewById(R.id.tv_postscript);
        et_refund_num = (EditText) findViewById(R.id.et_refund_num);
        btn_sure = (Button) findViewById(R.id.btn_sure);

        btn_sure.setOnClickListener(this);
    }

    /**
     * Does nothing while mOrderBean is null; commodity and createUser must both be present.
     */
    private void showData() {
        if (mOrderBean != null) {
            tv_order_number.setText(mOrderBean.orderNum);
            tv_status.setText(mOrderBean.getStatus());
            ImageUtil.displayImage(RefundActivity.this, mOrderBean.commodity.cover, iv_service_photo);
            tv_service_number.setText("x" + mOrderBean.buyCount);
            tv_service_name.setText(mOrderBean.commodity.title);
            tv_service_price.setText(mOrderBean.fee + "元");

            tv_buyers_name.setText(mOrderBean.createUser.nickName);
            ImageUtil.displayImage(RefundActivity.this, mOrderBean.createUser.avatar, riv_head);
            tv_name.setText(mOrderBean.createUser.nickName);
            tv_city.setText(mOrderBean.createUser.city);
            tv_role.setText(mOrderBean.createUser.roleName);

            tv_buynum.setText(mOrderBean.buyCount + "份");
            tv_postscript.setText(mOrderBean.description);
            // Timestamps are shown as "yyyy-MM-dd HH:mm", e.g. 2020-01-02 13:05.
            tv_create_ordertime.setText(DateUtil.longToString(mOrderBean.createTime,"yyyy-MM-dd HH:mm"));
            tv_pay_datetime.setText(DateUtil.longToString(mOrderBean.payTime,"yyyy-MM-dd HH:mm"));
            tv_start_time.setText(DateUtil.longToString(mOrderBean.refundBeginTime,"yyyy-MM-dd HH:mm"));
            tv_end_time.setText(DateUtil.longToString(mOrderBean.refundEndTime,"yyyy-MM-dd HH:mm"));
            tv_refund_num.setText(mOrderBean.applyRefundFee + "元");

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_sure://同意退款

                UIAlertView.showAlertView(RefundActivity.this, "温馨提示", "确认退款?", new String[]{"否", "是"}, new UIAlertView.OnAlertViewClickListener() {
                    @Override
                    public void OnAlertViewClick(int i) {
                        switch (i) {
                            // Only the second button, index 1, confirms the refund.
                            case 1:
                                comfirmRefund();
                                break;

                        }
                    }
                });

                break;
        }
    }

    private void getRefundDetail() {
        showLoading();
        RequestParams params = new RequestParams();
        params.add("id", mOrderBean.id);
        params.add("type", "1");
        HttpClients.getInstance(RefundActivity.this).getRefundDetail(params, new JSONHttpResponseHandler(RefundActivity.this, ServiceOrderBean.class, DETAIL));
    }

    private void comfirmRefund() {
        // An empty amount is rejected, and so is an amount above fee. An amount equal to fee
        // passes, e.g. with fee 50, 50 is sent and 50.01 is rejected.
        if (TextUtils.isEmpty(et_refund_num.getText().toString())) {
            PromptManager.showToast(RefundActivity.this, "请输入退款金额");
        } else if (Double.isNaN(StringUtil.parseAmount(et_refund_num.getText().toString()))) {
            PromptManager.showToast(RefundActivity.this, "请输入退款金额");
        } else if (Double.parseDouble(et_refund_num.getText().toString()) > mOrderBean.fee) {
            PromptManager.showToast(RefundActivity.this, "退款金额必需小于商品总金额");
        } else {
            SimpleHUD.showLoadingMessage(RefundActivity.this, true);
            RequestParams params = new RequestParams();
            params.add("id", mOrderBean.id);
            // The typed text is sent as entered, not the parsed double.
            params.add("refundFee", et_refund_num.getText().toString());
            HttpClients.getInstance(RefundActivity.this).comfirmRefund(params, new JSONHttpResponseHandler(RefundActivity.this, BaseBean.class, COMFIRM));
        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        if (what == DETAIL) {
            // The passed-in order is replaced by the server's detail, and the screen is drawn only
            // from that detail.
            mOrderBean = (ServiceOrderBean) bean;
            showData();
        } else if (what == COMFIRM) {
            // RESULT_OK tells the caller the refund was confirmed.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        // Only a failed detail load shows the retry view, which reloads the detail; a failed
        // confirm leaves the screen unchanged.
        if (what == DETAIL) {
            showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getRefundDetail();
                }
            });
        }
    }
}
