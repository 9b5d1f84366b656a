/*
 * One screen serves two order flows, chosen by the title string in the intent's "bundle" extra:
 * TITLES[0] reports a problem order and TITLES[1] asks to abandon one. onCreate reads the title
 * and orderBean, then viewLogic relabels the screen for the chosen flow and showData fills in the
 * order details. In the report flow, any chosen photos are uploaded first, and the upload callback
 * then calls submit. Otherwise submit runs straight from the confirm button, sending the chosen
 * reason, order id and status through updateOrderStatus. A successful reply sets RESULT_OK and
 * closes the screen.
 */
package com.elsatro.service.ui2.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroPhotoActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.DateUtil;
import com.elsatro.service.utils.LogUtils;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.utils.StringUtil;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

import java.util.Arrays;
import java.util.List;

/**
 * 申请放弃单
 */
public class AbandonOrderActivity extends ElsaTroPhotoActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Key for the title inside the "bundle" extra. Its value must equal one of TITLES for any
     * flow-specific branch to run.
     */
    public static final String TITLE = "title";

    /**
     * Compared with equals in viewLogic and onClick: index 0 is the report flow and index 1 the
     * abandon flow.
     */
    public static final String[] TITLES = {"报告问题单", "申请放弃工单",};

    private String title;
    /**
     * In the report flow these replace the first three radio labels, and submit sends the checked
     * label as the comment.
     */
    private String[] q_reason_titles = {"预约后多次在约定地点未见到人", "真人与资料上的照片对不上", "提交的资料造假"};
    /**
     * Warning texts shown in tv_content_one and tv_content_two, in the report flow only.
     */
    private String[] q_tv_content = {"问题单授理通过您也将获得工单处理的收益,所以请尽可能提交有力的证明", "虚假的提交会影响您在平台的工单处理信用,严重的会造成封号、冻结资金等处理"};

    private OrderBean mOrderBean;
    private TextView tv_order_id, tv_applicant_name, tv_apply_roal, tv_dispatch_time, tv_receive_time,
            tv_reason_title, tv_bottom_content, tv_content_one, tv_content_two;
    private RadioGroup rb_group;
    private RadioButton rb_unable_link, rb_click_wrong, rb_personal_reason, rb_other_reason;

    private EditText ed_other_reason;
    private View line_ed;
    private GridView gv_photo;
    private LinearLayout layout_submit_photo, layout_bottom;
    private Button btn_pass, btn_fail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abandon_order);
        initView();
        // The extras sit in a nested Bundle under the "bundle" key rather than directly in the
        // intent.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            title = bundle.getString(TITLE);
            mOrderBean = (OrderBean) bundle.getSerializable("orderBean");
        }

        // viewLogic must run after title is read because it branches on it, and showData needs
        // mOrderBean.
        setTitle(title);
        isHiddenRightView(true);
        viewLogic();
        showData();

    }

    private void initView() {
        tv_order_id = (TextView) this.findViewById(R.id.tv_order_id);
        tv_applicant_name = (TextView) this.findViewById(R.id.tv_applicant_name);
        tv_apply_roal = (TextView) this.findViewById(R.id.tv_apply_roal);
        tv_dispatch_time = (TextView) this.findViewById(R.id.tv_dispatch_time);
        tv_receive_time = (TextView) this.findViewById(R.id.tv_receive_time);
        tv_reason_title = (TextView) this.findViewById(R.id.tv_reason_title);
        tv_bottom_content = (TextView) this.findViewById(R.id.tv_bottom_content);
        tv_content_one = (TextView) this.findViewById(R.id.tv_content_one);
        tv_content_two = (TextView) this.findViewById(R.id.tv_content_two);
        rb_group = (RadioGroup) this.findViewById(R.id.rb_group);
        rb_unable_link = (RadioButton) this.findViewById(R.id.rb_unable_link);
        // The first reason starts checked, so a comment is sent even if the user changes nothing.
        rb_unable_link.setChecked(true);
        rb_click_wrong = (RadioButton) this.findViewById(R.id.rb_click_wrong);
        rb_personal_reason = (RadioButton) this.findViewById(R.id.rb_personal_reason);
        rb_other_reason = (RadioButton) this.findViewById(R.id.rb_other_reason);
        ed_other_reason = (EditText) this.findViewById(R.id.ed_other_reason);
        line_ed = this.findViewById(R.id.line_ed);
        btn_pass = (Button) this.findViewById(R.id.btn_pass);
        btn_fail = (Button) this.findViewById(R.id.btn_fail);
        layout_submit_photo = (LinearLayout) this.findViewById(R.id.layout_submit_photo);
        layout_bottom = (LinearLayout) this.findViewById(R.id.layout_bottom);
        rb_group.setOnCheckedChangeListener(this);
        btn_pass.setOnClickListener(this);
        btn_fail.setOnClickListener(this);
        layout_bottom.setOnClickListener(this);
        rb_other_reason.setOnClickListener(this);
        line_ed.setOnClickListener(this);
    }

    private void viewLogic() {

        if (title.equals(TITLES[0])) {
            tv_reason_title.setText("问题原因");
            btn_pass.setText("确认提交");
            // Reuses the layout's bottom text, swapping the word for abandoning with the word for
            // submitting.
            tv_bottom_content.setText(tv_bottom_content.getText().toString().replace("放弃", "提交"));
            rb_unable_link.setText(q_reason_titles[0]);
            rb_click_wrong.setText(q_reason_titles[1]);
            rb_personal_reason.setText(q_reason_titles[2]);
            tv_content_one.setText(q_tv_content[0]);
            tv_content_two.setText(q_tv_content[1]);
            // The photo grid is found and handed to setAdapterByView only in the report flow, so
            // gv_photo stays null in the abandon flow.
            layout_submit_photo.setVisibility(View.VISIBLE);
            gv_photo = (GridView) this.findViewById(R.id.gv_photo);
            setAdapterByView(gv_photo);
        } else if (title.equals(TITLES[1])) {
            // The abandon flow keeps the layout's default labels and only makes the confirm button
            // visible.
            btn_pass.setVisibility(View.VISIBLE);
        }
    }

    private void showData() {
        if (mOrderBean != null) {
            // The dispatch and receive times are long values formatted by DateUtil.longToString.
            tv_order_id.setText(mOrderBean.id);
            tv_apply_roal.setText(mOrderBean.getRole());
            tv_applicant_name.setText(mOrderBean.realName);
            tv_dispatch_time.setText(DateUtil.longToString(mOrderBean.assignTime));
            tv_receive_time.setText(DateUtil.longToString(mOrderBean.recvTime));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_pass:
                if (title.equals(TITLES[0])) {

                    // When images are chosen, submit is not called here. The upload result arrives
                    // in onSuccess(boolean, ...), which submits with the uploaded addresses. The
                    // loading message shown here stays up until a reply or failure.
                    if (getlistInfo().size() > 0) {
                        // 表示有图片需要上传
                        SimpleHUD.showLoadingMessage(this, "上传中...", true);
                        startUpLoadBitmap();
                    } else {
                        submit("OFFLINE_CHECK_REFUSED", null);
                    }
                } else if (title.equals(TITLES[1])) {
                    submit("ORDER_ABANDON", null);
                }

                break;
            case R.id.btn_fail:
                // In both flows the second button just closes the screen without a request.
                if (title.equals(TITLES[0])) {
                    finish();
                } else if (title.equals(TITLES[1])) {
                    finish();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // The free-text field and its underline appear only for the other-reason option, and focus
        // moves there so the user can type at once.
        if (checkedId == R.id.rb_other_reason) {

            ed_other_reason.setVisibility(View.VISIBLE);
            ed_other_reason.requestFocus();
            line_ed.setVisibility(View.VISIBLE);
        } else {
            ed_other_reason.setVisibility(View.GONE);
            line_ed.setVisibility(View.GONE);
        }

    }

    /**
     * 提交到服务器
     */
    private void submit(String status, List<String> paths) {
        RequestParams requestParams = new RequestParams();

        // A RadioGroup keeps one button checked, and the first checked one in this order supplies
        // the comment.
        if (rb_unable_link.isChecked()) {
            requestParams.add("comment", rb_unable_link.getText().toString().trim());
        } else if (rb_click_wrong.isChecked()) {
            requestParams.add("comment", rb_click_wrong.getText().toString().trim());
        } else if (rb_personal_reason.isChecked()) {
            requestParams.add("comment", rb_personal_reason.getText().toString().trim());
        } else if (rb_other_reason.isChecked()) {
            String other_reason = ed_other_reason.getText().toString().trim();
            // An empty other reason shows a toast and returns before any request is built or sent.
            if (TextUtils.isEmpty(other_reason)) {
                PromptManager.showToast(this, "请输入其它原因");
                return;
            } else {
                requestParams.add("comment", other_reason);
            }
        }
        requestParams.add("id", mOrderBean.id);
        requestParams.add("status", status);

        // The photo path already shows an upload message from onClick, so the working message is
        // shown only when there are no paths. Both are dismissed in onSuccess or onFail.
        if (null != paths && paths.size() > 0) {
            // The uploaded paths are joined by StringUtil.uploadImageStr into the single imageUrls
            // parameter.
            requestParams.add("imageUrls", StringUtil.uploadImageStr(paths));
        } else {
            SimpleHUD.showLoadingMessage(this, "操作中，请稍后...", true);
        }
        // The handler is built without a request code, so any reply to this call reaches
        // onSuccess(int, ...) or onFail.
        HttpClients.getInstance(this).updateOrderStatus(requestParams,
                new JSONHttpResponseHandler<BaseBean>(this, null));
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        // A successful reply dismisses the loading message, shows a toast, sets RESULT_OK for an
        // activity that started this one for a result, and finishes.
        SimpleHUD.dismiss();
        PromptManager.showToast(this, "操作成功");
        setResult(RESULT_OK);
        finish();
        LogUtils.info("smarhit", responeString);

    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        SimpleHUD.dismiss();
        PromptManager.showToast(this, "操作失败");
        LogUtils.info("smarhit", responeString + ", error:" + ex.getMessage());
    }

    @Override
    public void onSuccess(boolean isSucc, String[] uploadSuccessedAddress, String[] uploadFailedAddress) {
        super.onSuccess(isSucc, uploadSuccessedAddress, uploadFailedAddress);
        if (isSucc) {
            submit("OFFLINE_CHECK_REFUSED", Arrays.asList(uploadSuccessedAddress));
        } else {
            SimpleHUD.dismiss();
            PromptManager.showToast(this, "上传图片失败");
        }
    }

}
