/*
 * Collects the applicant's real name and ID number into the shared OrderBean and forwards it to
 * WhereActivity. Fields can be typed or filled from a photo. iv_saosao opens the camera,
 * onHanlderSuccess uploads the first picture through HttpClients.scanningCard, and mHandler parses
 * the reply and writes the name and ID fields. tv_go checks both fields before storing them.
 */
package com.elsatro.service.ui2.updatarole;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSON;
import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.IdCardBean;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.utils.AllCapTransformationMethod;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.GalleryFinal.GalleryConfig;
import com.elsatro.service.widget.SimpleHUD;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FillNameActivity extends ElsaTroBaseActivity implements GalleryFinal.OnHanlderResultCallback {

    private TextView tv_tile, btn_leftmenu, tv_go;
    private EditText et_name, et_idcard;
    private ImageView iv_saosao;
    private OrderBean requestParaBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fillname);
        // The bundle must carry the bean, because tv_go writes into requestParaBean without a null
        // check.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            requestParaBean = (OrderBean) bundle.getSerializable("orderBean");
        }
        btn_leftmenu = (TextView) findViewById(R.id.btn_leftmenu);
        tv_tile = (TextView) findViewById(R.id.tv_tile);
        et_name = (EditText) findViewById(R.id.et_name);
        et_idcard = (EditText) findViewById(R.id.et_idcard);
        iv_saosao = (ImageView) findViewById(R.id.iv_saosao);
        tv_go = (TextView) findViewById(R.id.tv_go);

        tv_tile.setText("\"对你的初步了解\"");
        iv_saosao.setOnClickListener(this);
        tv_go.setOnClickListener(this);
        btn_leftmenu.setOnClickListener(this);
        setStatusBarTint(this, Color.parseColor("#80090d"));
        // A transformation method changes only how text is displayed, so getText still returns the
        // typed case. That is why the ID is uppercased again before it is stored.
        et_idcard.setTransformationMethod(new AllCapTransformationMethod());
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_leftmenu:
                FillNameActivity.this.finish();
                break;
            case R.id.tv_go:
                // The name is stored untrimmed, so only a truly empty field is rejected and spaces
                // alone pass.
                String name = et_name.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    PromptManager.showToast(FillNameActivity.this, "请输入姓名");
                    return;
                }

                String idcard = et_idcard.getText().toString().trim();
                if (TextUtils.isEmpty(idcard)) {
                    PromptManager.showToast(FillNameActivity.this, "请输入身份证号码");
                    return;
                }
                // Only a lower bound is enforced: 15 characters or fewer are rejected, and 16 or
                // more pass with no upper limit or character check.
                if (idcard.length() < 16) {
                    PromptManager.showToast(FillNameActivity.this, "请输入正确的身份证号码");
                    return;
                }
                requestParaBean.realName = name;
                // Uppercasing stores a trailing lowercase x as X, matching what the field
                // displays.
                requestParaBean.idNumber = idcard.toUpperCase();
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderBean", requestParaBean);
                changeView(WhereActivity.class, bundle);
                break;
            case R.id.iv_saosao:
                GalleryConfig.openCamera(this);
                break;
        }
    }

    /**
     * Handles the scan reply. A what of 200 carries the body to parse and 400 an error text shown
     * as a toast. Other codes only dismiss the loading HUD.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SimpleHUD.dismiss();
            String reText = (String) msg.obj;
            switch (msg.what) {
                case 200:
                    try {
                        String id = new JSONObject(reText).getJSONArray("cardsinfo").getJSONObject(0).getString("items");
                        Log.i("devlog", "解析出来的数据");
                        List<IdCardBean> list_bean = JSON.parseArray(id, IdCardBean.class);
                        String idCardNumber, name;
                        // Entries are matched by desc label. The name entry fills et_name and the
                        // citizen ID number entry fills et_idcard. The gender entry and all others
                        // leave the form unchanged.
                        for (IdCardBean bean : list_bean) {
                            if (bean.desc.equals("姓名")) {
                                name = bean.content;
                                et_name.setText(name);
                            } else if (bean.desc.equals("公民身份号码")) {
                                idCardNumber = bean.content;
                                et_idcard.setText(idCardNumber);
                            } else if (bean.desc.equals("性别")) {
                            }
                        }
                    } catch (JSONException e) {
                        // A missing key or malformed body ends here with a retry prompt.
                        e.printStackTrace();
                        PromptManager.showToast(FillNameActivity.this, "识别失败， 请重试...");
                    }
                    break;
                case 400:
                    PromptManager.showToast(FillNameActivity.this, reText);
                    break;
            }
        }

        ;
    };

    @Override
    public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
        SimpleHUD.showLoadingMessage(this, false);
        HttpClients.scanningCard("2", resultList.get(0).getPhotoPath(), this, mHandler);
    }

    @Override
    public void onHanlderFailure(int requestCode, String errorMsg) {

    }
}
