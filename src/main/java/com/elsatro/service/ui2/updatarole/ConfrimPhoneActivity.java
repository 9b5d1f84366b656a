/*
 * Collects the applicant's phone number and an optional second number, checks their lengths and
 * forwards the shared OrderBean to LiaoJIeWeActivity. In passive mode the applicant number is
 * filled from the cached user and is not checked. Otherwise the user types it, and it must be
 * present and 11 characters long. Tapping layout_more shows or hides the optional field and turns
 * the arrow.
 */
package com.elsatro.service.ui2.updatarole;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.PromptManager;

public class ConfrimPhoneActivity extends ElsaTroBaseActivity {

    private TextView tv_tile, btn_leftmenu, tv_go;
    private LinearLayout layout_other, layout_more;
    private EditText et_l_phone, et_phone;
    private ImageView iv_arrow;
    private OrderBean requestParaBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confrim_phone);
        // The bundle must carry the bean, because requestParaBean is used without a null check in
        // onCreate and in onClick.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            requestParaBean = (OrderBean) bundle.getSerializable("orderBean");
        }
        iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
        btn_leftmenu = (TextView) findViewById(R.id.btn_leftmenu);
        layout_other = (LinearLayout) findViewById(R.id.layout_other);
        et_l_phone = (EditText) findViewById(R.id.et_l_phone);
        tv_go = (TextView) findViewById(R.id.tv_go);
        tv_tile = (TextView) findViewById(R.id.tv_tile);
        et_phone = (EditText) findViewById(R.id.et_phone);
        layout_more = (LinearLayout) findViewById(R.id.layout_more);

        tv_tile.setText("\"确认手机号码\"");
        tv_go.setOnClickListener(this);
        layout_more.setOnClickListener(this);
        btn_leftmenu.setOnClickListener(this);
        setStatusBarTint(this, Color.parseColor("#80090d"));
        if (requestParaBean.isPassive) {
            // Passive mode requires a cached user object, since its mobileNumber is read directly.
            UserBean mUserBean = (UserBean) ACache.get(this).getAsObject("userBean");
            et_phone.setText(mUserBean.mobileNumber);
        } else {
            // In the other mode the field is made editable so the applicant's number can be typed.
            et_phone.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_leftmenu:
                ConfrimPhoneActivity.this.finish();
                break;
            case R.id.tv_go:
                // The optional number is checked only when something was typed. If present it must
                // be exactly 11 characters, and only the length is tested.
                if (!TextUtils.isEmpty(et_l_phone.getText().toString())) {
                    if (et_l_phone.getText().toString().length() != 11) {
                        PromptManager.showToast(this, "请输入正确的电话号码");
                        return;
                    }
                }
                // Passive mode skips both checks because the field was prefilled from the cached
                // user.
                if (!requestParaBean.isPassive) {
                    if (TextUtils.isEmpty(et_phone.getText().toString())) {
                        PromptManager.showToast(this, "请输入电话号码");
                        return;
                    }
                    if (et_phone.getText().toString().length() != 11) {
                        PromptManager.showToast(this, "请输入正确的电话号码");
                        return;
                    }
                }
                // Both values are stored untrimmed, and an empty optional field is stored as an
                // empty string.
                requestParaBean.applyUserPhone = et_phone.getText().toString();
                requestParaBean.otherBankMobileNumber = et_l_phone.getText().toString();
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderBean", requestParaBean);
                changeView(LiaoJIeWeActivity.class, bundle);
                break;
            case R.id.layout_more:
                // Any visibility other than INVISIBLE is switched to INVISIBLE. INVISIBLE keeps
                // the row's space in the layout.
                if (layout_other.getVisibility() == View.INVISIBLE) {
                    layout_other.setVisibility(View.VISIBLE);
                } else {
                    layout_other.setVisibility(View.INVISIBLE);
                }
                // Adds 180 degrees per tap without resetting, so the angle runs 0, 180, 360 and so
                // on, flipping the arrow on each tap.
                iv_arrow.setRotation(iv_arrow.getRotation() + 180);
                break;
        }
    }


}
