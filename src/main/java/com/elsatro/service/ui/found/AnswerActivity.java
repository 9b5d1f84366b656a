/*
 * Shows a requirement passed in the launching intent and lets the user submit an answer made of
 * text, optional pictures and an "only" flag taken from a checkbox. On submit, if the parent photo
 * list has entries, the parent upload runs first and its onSuccess(boolean, ...) callback passes
 * the uploaded addresses to addAnswer. With no pictures, addAnswer is called directly with an
 * empty list. The loading HUD shown on submit is dismissed in this class only on upload failure.
 * The answer request's response arrives through onSuccess(int, ...), which sets RESULT_OK and
 * finishes.
 */
package com.elsatro.service.ui.found;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroPhotoActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.RequirementBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.SimpleHUD;
import com.elsatro.service.widget.WrapHeightGridView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 应答界面
 */
public class AnswerActivity extends ElsaTroPhotoActivity implements View.OnClickListener {
    private ImageView iv_photo;

    private TextView tv_answer_title;
    private TextView tv_user_name;
    private TextView tv_price;
    private TextView tv_content;

    private EditText et_description;
    private WrapHeightGridView wrapgridview;
    private CheckBox cb_visibility;
    private Button btn_submit;
    private RequirementBean mRequirementBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);
        // The intent must carry a Bundle extra "bundle" holding a serializable "RequirementBean";
        // if the bundle is missing, this line throws before any view is built.
        mRequirementBean = (RequirementBean) getIntent().getBundleExtra("bundle").getSerializable("RequirementBean");
        // initView must run before showData, which writes into the views it looks up.
        initView();
        setTitle("应答");
        setRightIcon(R.mipmap.icon_close);
        isHiddenRightView(true);
        showData();
    }

    private void initView() {
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        tv_answer_title = (TextView) findViewById(R.id.tv_answer_title);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_content = (TextView) findViewById(R.id.tv_content);
        et_description = (EditText) findViewById(R.id.et_description);
        wrapgridview = (WrapHeightGridView) findViewById(R.id.wrapgridview);
        cb_visibility = (CheckBox) findViewById(R.id.cb_visibility);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        setAdapterByView(wrapgridview);
    }

    private void showData() {
        // createUser may be null; the name and avatar views then keep their layout defaults, and
        // the avatar is loaded only for a non-empty URL.
        if (mRequirementBean.createUser != null) {
            tv_user_name.setText(mRequirementBean.createUser.nickName);
            if (!TextUtils.isEmpty(mRequirementBean.createUser.avatar)) {
                ImageUtil.displayImage(this, mRequirementBean.createUser.avatar, iv_photo);
            }
        }

        tv_content.setText(mRequirementBean.description);
        // payFeeType 1 shows the fee with a "点" suffix, for example fee 50 shows "50点"; any other
        // value, including 0, uses "元".
        if (mRequirementBean.payFeeType == 1) {
            tv_price.setText(mRequirementBean.fee + "点");
        } else {
            tv_price.setText(mRequirementBean.fee + "元");
        }
        tv_answer_title.setText(mRequirementBean.title);
    }

    @Override
    public void onClick(View v) {
        // The parent handles its shared clicks first; the right menu button, shown with a close
        // icon, just finishes the screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_rightmenu:
                finish();
                break;
            case R.id.btn_submit:
                // The text is trimmed, so whitespace-only input counts as empty and only a toast
                // appears, with no request.
                if (TextUtils.isEmpty(et_description.getText().toString().trim())) {
                    PromptManager.showToast(this, "请输入回答内容");
                } else {
                    // The HUD is shown before branching so that both the upload path and the
                    // direct path run under it.
                    SimpleHUD.showLoadingMessage(this, true);
                    if (getlistInfo().size() > 0) {
                        startUpLoadBitmap();
                    } else {
                        // An empty list still goes out, serialized by fastjson as "[]" in imgUrls.
                        addAnswer(new ArrayList<String>());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends requirementId as a string, imgUrls as a JSON array string such as ["a","b"], the
     * checkbox state as "only", and the trimmed text.
     */
    private void addAnswer(List<String> image) {
        RequestParams params = new RequestParams();
        params.add("requirementId", mRequirementBean.id + "");
        params.add("imgUrls", JSON.toJSONString(image));
        // put is used here because the value is a Boolean rather than a String.
        params.put("only", Boolean.valueOf(cb_visibility.isChecked()));
        params.add("description", et_description.getText().toString().trim());
        HttpClients.getInstance(this).addAnswer(params, new JSONHttpResponseHandler<>(this, BaseBean.class));
    }

    @Override
    public void onSuccess(boolean isSucc, String[] uploadSuccessedAddress, String[] uploadFailedAddress) {
        super.onSuccess(isSucc, uploadSuccessedAddress, uploadFailedAddress);
        // Every successfully uploaded address is forwarded. On failure nothing is sent, and the
        // failed addresses are not used.
        if (isSucc) {
            addAnswer(Arrays.asList(uploadSuccessedAddress));
        } else {
            SimpleHUD.dismiss();
            PromptManager.showToast(this, "图片上传失败");
        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        // Whatever response reaches this callback closes the screen with RESULT_OK; neither status
        // nor bean is inspected here.
        super.onSuccess(what, status, responeString, bean);
        setResult(RESULT_OK);
        finish();
    }

}
