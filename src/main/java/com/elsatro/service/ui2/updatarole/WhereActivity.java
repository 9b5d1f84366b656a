/*
 * Collects a city, a contact address and an optional email, writes them into the OrderBean
 * received from the previous screen, and forwards that bean to FillBankActivity. The city is
 * picked in CitySelectActivity, launched for a result with LOCATION_INFO. Its answer arrives in
 * onActivityResult, which fills tv_city, and tv_go checks the inputs before forwarding.
 */
package com.elsatro.service.ui2.updatarole;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.bean.ParameterBean;
import com.elsatro.service.ui.city.CitySelectActivity;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.utils.StringUtil;

/**
 * Project Name: ElsaTroService
 * File Name: com.elsatro.service.ui2.updatarole.WhereActivity.java
 * ClassDescription:  所在城市和地址 acitivity
 */
public class WhereActivity extends ElsaTroBaseActivity {

    /**
     * Request code shared by the city picker launch and onActivityResult; both must use the same
     * value.
     */
    private final int LOCATION_INFO = 4;
    private TextView btn_leftmenu;
    private TextView tv_tile;
    private TextView tv_city;
    private EditText et_address;
    private EditText et_email;
    private TextView tv_go;
    private OrderBean requestParaBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_where);
        // The bean arrives under "orderBean" inside the "bundle" extra; this screen must be
        // launched with it, since tv_go writes the inputs into requestParaBean.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null)
            requestParaBean = (OrderBean) bundle.getSerializable("orderBean");

        btn_leftmenu = (TextView) findViewById(R.id.btn_leftmenu);
        tv_tile = (TextView) findViewById(R.id.tv_tile);
        tv_city = (TextView) findViewById(R.id.tv_city);
        et_address = (EditText) findViewById(R.id.et_address);
        et_email = (EditText) findViewById(R.id.et_email);
        tv_go = (TextView) findViewById(R.id.tv_go);
        btn_leftmenu.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        tv_go.setOnClickListener(this);
        tv_tile.setText("\"在哪找到你\"");

        setStatusBarTint(this, Color.parseColor("#80090d"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_leftmenu:
                finish();
                break;
            case R.id.tv_city:
                Bundle bundle = new Bundle();
                ParameterBean mParameterBean = new ParameterBean();
                // Marks the picker launch with flag "request"; the chosen city comes back under
                // the "city" extra.
                mParameterBean.flag = "request";
                bundle.putSerializable("ParameterBean", mParameterBean);
                changeViewForResult(CitySelectActivity.class, bundle, LOCATION_INFO);
                break;
            case R.id.tv_go:
                // tv_city is set in this class only by onActivityResult, so a non-empty value here
                // means a city came back from the picker.
                if (TextUtils.isEmpty(tv_city.getText().toString())) {
                    PromptManager.showToast(this, "请选择所在城市");
                    return;
                }
                if (TextUtils.isEmpty(et_address.getText().toString())) {
                    PromptManager.showToast(this, "请输入联系地址");
                    return;
                }
                // Email is optional: left blank it is stored as an empty string, otherwise it must
                // pass StringUtil.isEmail.
                String email = "";
                if (!TextUtils.isEmpty(et_email.getText().toString())) {
                    email = et_email.getText().toString();
                    if (!StringUtil.isEmail(email)) {
                        PromptManager.showToast(this, "请输入正确的电子邮箱");
                        return;
                    }
                }

                // Address and email are saved untrimmed. The same bean is updated and passed on
                // under the same key, so fields set by earlier screens travel on to
                // FillBankActivity.
                requestParaBean.city = tv_city.getText().toString();
                requestParaBean.liveAddress = et_address.getText().toString();
                requestParaBean.email = email;
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("orderBean", requestParaBean);
                changeView(FillBankActivity.class, bundle1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //返回的选择的城市信息
            case LOCATION_INFO:
                // A cancelled pick or missing data leaves the previous city in place.
                if (resultCode == RESULT_OK && data != null) {
                    ParameterBean mParameterBean = (ParameterBean) data.getSerializableExtra("city");
                    if (mParameterBean != null)
                        tv_city.setText(mParameterBean.city);
                }
                break;
        }
    }
}
