/*
 * Asks where the user heard of the service and writes the choice into the OrderBean received in
 * the "bundle" extra. It also records a referrer phone for two of the choices, then forwards the
 * order to HandIdActivity. The radio group's listener keeps checkId and the visibility of the
 * phone field in step with the selection. onClick reads both when the user continues.
 */
package com.elsatro.service.ui2.updatarole;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.PromptManager;

/**
 * 了解我们
 */
public class LiaoJIeWeActivity extends ElsaTroBaseActivity {

    private RadioGroup rg_group;
    private TextView btn_leftmenu;
    private TextView tv_tile;
    private EditText et_phone;
    private TextView tv_go;

    /**
     * Id of the checked radio button, kept by the group listener; onClick looks the button up by
     * it to read its label.
     */
    private int checkId;

    private LinearLayout layout_phone;

    private OrderBean requestParaBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liaojie_we);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            requestParaBean = (OrderBean) bundle.getSerializable("orderBean");
        }
        tv_tile = (TextView) findViewById(R.id.tv_tile);
        tv_tile.setText("\"从哪了解我们\"");
        btn_leftmenu = (TextView) findViewById(R.id.btn_leftmenu);
        rg_group = (RadioGroup) findViewById(R.id.rg_group);
        et_phone = (EditText) findViewById(R.id.et_phone);
        tv_go = (TextView) findViewById(R.id.tv_go);
        layout_phone = (LinearLayout) findViewById(R.id.layout_phone);
        btn_leftmenu.setOnClickListener(this);
        tv_go.setOnClickListener(this);

        // The listener is registered before the default button is checked, so the initial
        // selection also sets checkId and layout_phone.
        rg_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_6 || checkedId == R.id.rb_4) {
                    layout_phone.setVisibility(View.VISIBLE);
                } else {
                    layout_phone.setVisibility(View.GONE);
                }
                checkId = checkedId;
            }
        });
        ((RadioButton)rg_group.getChildAt(3)).setChecked(true);
        setStatusBarTint(this, Color.parseColor("#80090d"));

        // requestParaBean is read without a null check, so this screen needs the "orderBean" entry
        // in its extras. For a non-passive order the phone field is prefilled with the mobile
        // number of the cached user.
        if (!requestParaBean.isPassive) {
            UserBean mUserBean = (UserBean) ACache.get(this).getAsObject("userBean");
            et_phone.setText(mUserBean.mobileNumber);

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_leftmenu:
                finish();
                break;
            case R.id.tv_go:

                RadioButton radioButton = (RadioButton)findViewById(checkId);
                String des = radioButton.getText().toString();
                // The visible label of the checked button is stored as the source text, not its
                // id.
                requestParaBean.recommentSource = des;
                if (checkId == R.id.rb_6 || checkId == R.id.rb_4) {
                    // Only rb_6 insists on a phone number; for rb_4 an empty field is stored as an
                    // empty recommentPhone.
                    if (checkId == R.id.rb_6 && TextUtils.isEmpty(et_phone.getText().toString())) {
                        PromptManager.showToast(this, "请输入推荐人电话号码");
                        break;
                    } else {
                        requestParaBean.recommentPhone = et_phone.getText().toString();
                    }
                } else {
                    // Other choices clear recommentPhone, so a number typed before switching
                    // choice is not carried forward.
                    requestParaBean.recommentPhone = "";
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderBean", requestParaBean);
                changeView(HandIdActivity.class, bundle);
                break;
            default:
                break;
        }
    }
}
