/*
 * Lets the user rate a service order and submit the rating. The order arrives as a serialized
 * ServiceOrderBean under the intent's "bundle" extra, and its shop, item, price and order time are
 * shown. Three rating bars each write their whole-star value into a label, and totalScore re-reads
 * those labels to keep a running average. Submitting needs a non-empty comment and then a yes/no
 * confirmation before it posts the three scores, the comment and a level taken from the average. A
 * successful reply closes the screen with RESULT_OK.
 */
package com.elsatro.service.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elsatro.service.R;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ServiceOrderBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.DateUtil;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.utils.StringUtil;
import com.elsatro.service.utils.UIAlertView;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 服务评价
 */
public class ServiceCommentActivity extends ElsaTroBaseActivity implements View.OnClickListener {
    private TextView tv_shop_name, tv_order_number, tv_service_name, tv_service_number, tv_service_price, tv_service_standard_label, tv_free_pay, tv_order_time,
            tv_quality_score, tv_attitude_score, tv_effectiveness_score, tv_sum_score;
    private RoundedImageView riv_photo, riv_service_photo;
    private RatingBar rb_service_quality_score, rb_service_attitude_score, rb_service_effectiveness_score;
    private EditText et_comment_content;

    private Button btn_submit;

    private ServiceOrderBean mServiceOrderBean;
    /**
     * Mean of the three score labels, changed only by totalScore; it stays 0.0 until some rating
     * changes, and serviceEvaluate uses it to choose the level.
     */
    private double average;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicecomment);
        initView();
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // Without the bundle no order is loaded, nothing is shown and mServiceOrderBean stays
        // null.
        if (bundle != null) {
            mServiceOrderBean = (ServiceOrderBean) bundle.getSerializable("ServiceOrderBean");
            showData();
        }
    }

    private void initView() {
        setTitle("服务评价");
        riv_photo = (RoundedImageView) findViewById(R.id.riv_photo);
        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
        tv_order_number = (TextView) findViewById(R.id.tv_order_number);
        riv_service_photo = (RoundedImageView) findViewById(R.id.iv_service_photo);
        tv_service_name = (TextView) findViewById(R.id.tv_service_name);
        tv_service_number = (TextView) findViewById(R.id.tv_service_number);
        tv_service_price = (TextView) findViewById(R.id.tv_service_price);
        tv_service_standard_label = (TextView) findViewById(R.id.tv_service_standard_label);
        tv_free_pay = (TextView) findViewById(R.id.tv_free_pay);
        tv_order_time = (TextView) findViewById(R.id.tv_order_time);
        rb_service_quality_score = (RatingBar) findViewById(R.id.rb_service_quality_score);
        tv_quality_score = (TextView) findViewById(R.id.tv_quality_score);
        rb_service_attitude_score = (RatingBar) findViewById(R.id.rb_service_attitude_score);
        tv_attitude_score = (TextView) findViewById(R.id.tv_attitude_score);
        rb_service_effectiveness_score = (RatingBar) findViewById(R.id.rb_service_effectiveness_score);
        tv_effectiveness_score = (TextView) findViewById(R.id.tv_effectiveness_score);
        tv_sum_score = (TextView) findViewById(R.id.tv_sum_score);
        et_comment_content = (EditText) findViewById(R.id.et_comment_content);
        btn_submit = (Button) findViewById(R.id.btn_submit);

        rb_service_quality_score.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The label holds the truncated rating, e.g. 3.5 stars shows as 3, and totalScore
                // parses this text rather than reading the bar; the other two bars follow the same
                // pattern.
                tv_quality_score.setText((int) rating + "");
                totalScore();

            }
        });
        rb_service_attitude_score.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                tv_attitude_score.setText((int) rating + "");
                totalScore();
            }
        });
        rb_service_effectiveness_score.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                tv_effectiveness_score.setText((int) rating + "");
                totalScore();
            }
        });
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    private void showData() {
        // Reads shop and commodity directly, so both must be non-null in the order passed in.
        ImageUtil.displayImage(this, mServiceOrderBean.shop.logo, riv_photo);
        tv_shop_name.setText(mServiceOrderBean.shop.title);
        tv_order_number.setText("订单编号:" + mServiceOrderBean.orderNum);

        ImageUtil.displayImage(this, mServiceOrderBean.commodity.cover, riv_service_photo);
        tv_service_name.setText(mServiceOrderBean.commodity.title);
        tv_service_number.setText("x" + mServiceOrderBean.buyCount);
        tv_service_price.setText(mServiceOrderBean.fee + "元");
        tv_order_time.setText("下单时间:" + DateUtil.longToString(mServiceOrderBean.createTime, "yyyy-MM-dd HH:mm:ss"));


    }

    private void submit() {
        String content = et_comment_content.getText().toString().trim();
        // A blank or whitespace-only comment stops here with a toast and no dialog.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请输入您对此服务的评价", Toast.LENGTH_SHORT).show();
            return;
        } else {
             UIAlertView.showAlertView(this, "温馨提示", "确认评价?", new String[]{"否", "是"}, new UIAlertView.OnAlertViewClickListener() {
                 @Override
                 public void OnAlertViewClick(int which) {
                     switch (which) {
                         // Index 1 is the second button, "是"; any other choice sends no request.
                         case 1:
                            serviceEvaluate() ;
                             break;
                     }
                 }
             });
        }
    }

    private void totalScore() {
        // Values come from the label text, so each label must hold a number whenever any bar
        // changes; e.g. labels 5, 4 and 3 give (5 + 4 + 3) / 3 = 4.0.
        double score1 = Double.parseDouble(tv_quality_score.getText().toString());
        double score2 = Double.parseDouble(tv_attitude_score.getText().toString());
        double score3 = Double.parseDouble(tv_effectiveness_score.getText().toString());
        average = (score1 + score2 + score3) / 3;
        tv_sum_score.setText(StringUtil.saveDouble(average) + "");
    }

    private void serviceEvaluate() {
        SimpleHUD.showLoadingMessage(this, true);
        RequestParams paramsForSubmit = new RequestParams();
        paramsForSubmit.put("orderId", mServiceOrderBean.id);
        paramsForSubmit.put("species", "GOODS");
        // Scores are sent as whole numbers by truncating each bar's rating, the same way the
        // labels show them.
        paramsForSubmit.put("quality", (int) rb_service_quality_score.getRating());
        paramsForSubmit.put("attitude", (int) rb_service_attitude_score.getRating());
        paramsForSubmit.put("efficiency", (int) rb_service_effectiveness_score.getRating());
        paramsForSubmit.put("description", et_comment_content.getText().toString().trim());
        // species is fixed to GOODS, and srcId is the commodity id, sent alongside orderId.
        paramsForSubmit.put("srcId", mServiceOrderBean.commodity.id);
        String level = "";
        // An average of 2.5 or more sends level 0 and anything below sends -1; e.g. scores 3, 2
        // and 2 average 2.33 and send -1, and an untouched form with average 0.0 also sends -1.
        if (average >= 2.5) {
            level = "0";
        } else {
            level = "-1";
        }

        paramsForSubmit.put("level", level);

        // The handler gets no bean class and no request code, so onSuccess handles every reply on
        // this screen the same way.
        HttpClients.getInstance(this).serviceEvaluate(paramsForSubmit, new JSONHttpResponseHandler<BaseBean>(this, null));
    }


    @Override
    public void onSuccess(int what, int statusCode, String responeString, BaseBean response) {
        super.onSuccess(what, statusCode, responeString, response);
        // Any success ends the activity with RESULT_OK for the caller; on failure onFail only
        // hands off to the base class and the screen stays open.
        Intent intent=new Intent();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFail(int what, int statusCode, String responeString, AppException exception) {
        super.onFail(what, statusCode, responeString, exception);
    }
}
