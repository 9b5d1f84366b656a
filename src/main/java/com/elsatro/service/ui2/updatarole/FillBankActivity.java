/*
 * Collects the bank card number and issuing bank for the shared OrderBean, then forwards it to
 * ConfrimPhoneActivity. The bank name can come from three sources: typed by hand, looked up by
 * BankUtil when the card field reaches six characters, or filled from a photo. Tapping iv_saosao
 * opens the camera, onHanlderSuccess uploads the picture through HttpClients.scanningCard, and
 * mHandler receives the reply on the thread that created the activity and writes both fields.
 * tv_go validates the fields before storing them.
 */
package com.elsatro.service.ui2.updatarole;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.elsatro.service.utils.BankUtil;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.GalleryFinal.GalleryConfig;
import com.elsatro.service.widget.SimpleHUD;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FillBankActivity extends ElsaTroBaseActivity implements GalleryFinal.OnHanlderResultCallback {

    private TextView tv_go, btn_leftmenu, tv_tile, tv_super;
    private EditText et_bank_number, et_card;
    private ImageView iv_saosao;
    private OrderBean requestParaBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_bank);
        // The bundle is required, because tv_go writes into requestParaBean without a null check.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            requestParaBean = (OrderBean) bundle.getSerializable("orderBean");
        }
        tv_go = (TextView) findViewById(R.id.tv_go);
        btn_leftmenu = (TextView) findViewById(R.id.btn_leftmenu);
        tv_tile = (TextView) findViewById(R.id.tv_tile);
        et_bank_number = (EditText) findViewById(R.id.et_bank_number);
        iv_saosao = (ImageView) findViewById(R.id.iv_saosao);
        tv_super = (TextView) findViewById(R.id.tv_super);
        et_card = (EditText) findViewById(R.id.et_card);

        tv_go.setOnClickListener(this);
        btn_leftmenu.setOnClickListener(this);
        tv_super.setOnClickListener(this);
        iv_saosao.setOnClickListener(this);

        tv_tile.setText("\"我们会对信息保密\"");
        setStatusBarTint(this, Color.parseColor("#80090d"));
        et_bank_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String numberSSID = s.toString();
                // The first six digits identify the issuing bank
                if (!TextUtils.isEmpty(numberSSID)) {
                    // The lookup fires only when the text is exactly six characters long. Typing
                    // digit by digit triggers it once, on the sixth digit. Text set in one step,
                    // such as a 16-digit number from the photo scan, jumps past six and triggers
                    // nothing. Deleting back to six characters fires it again and overwrites
                    // et_card.
                    if (numberSSID.length() == 6) {
                        String bankName = BankUtil.getNameOfBank(numberSSID.toCharArray(), 0);
                        et_card.setText(bankName);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_leftmenu:
                FillBankActivity.this.finish();
                break;
            case R.id.tv_go:
                // The number is trimmed before every check and before it is stored.
                String bank_number = et_bank_number.getText().toString().trim();
                if (TextUtils.isEmpty(bank_number)) {
                    PromptManager.showToast(FillBankActivity.this, "请输入银行卡卡号");
                    return;
                }
                // Only 16 or 19 characters pass. This check measures the trimmed string, as the
                // empty check above does.
                if ((bank_number.length()!=16) && (bank_number.length()!=19)) {
                    PromptManager.showToast(FillBankActivity.this, "请输入正确的银行卡卡号");
                    return;
                }
                // Whether it was typed, looked up or scanned, the bank name must be non-empty
                // after trimming.
                String bank = et_card.getText().toString().trim();
                if (TextUtils.isEmpty(bank)) {
                    PromptManager.showToast(FillBankActivity.this, "请输入卡属银行");
                    return;
                }
                requestParaBean.bankCardNumber = bank_number;
                requestParaBean.cardBank = bank;
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderBean", requestParaBean);
                changeView(ConfrimPhoneActivity.class, bundle);

                break;
            case R.id.iv_saosao:
                GalleryConfig.openCamera(this);
                break;
            case R.id.tv_super:
                // Opens ZhiCiBankActivity with no bundle, so this screen's bean is not passed
                // along.
                changeView(ZhiCiBankActivity.class, null);
                break;
        }
    }


    /**
     * Receives the scan reply. A what of 200 carries the response body and 400 carries an error
     * text shown as a toast. Any other code only dismisses the loading HUD shown in
     * onHanlderSuccess.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SimpleHUD.dismiss();
            String reText = (String) msg.obj;
            switch (msg.what) {
                case 200:
                    try {
                        // Only the first cardsinfo entry is read; its items string is a JSON array
                        // of desc/content pairs.
                        String id = new JSONObject(reText).getJSONArray("cardsinfo").getJSONObject(0).getString("items");
                        Log.i("devlog", "解析出来的数据");
                        List<IdCardBean> list_bean = JSON.parseArray(id, IdCardBean.class);
                        String bank_card_number, bank_card_name;
                        // Entries are matched by their desc label. The card-number entry fills
                        // et_bank_number and the bank-name entry fills et_card, and all others are
                        // ignored. Setting et_bank_number here runs the text watcher with the
                        // whole number at once.
                        for (IdCardBean bean : list_bean) {
                            if (bean.desc.equals("卡号")) {
                                bank_card_number = bean.content;
                                et_bank_number.setText(bank_card_number);
                            } else if (bean.desc.equals("银行名称")) {
                                bank_card_name = bean.content;
                                et_card.setText(bank_card_name);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A missing key or malformed body lands here and asks the user to retry.
                        PromptManager.showToast(FillBankActivity.this, "识别失败， 请重试...");
                    }
                    break;
                case 400:
                    PromptManager.showToast(FillBankActivity.this, reText);
                    break;
            }
        }

        ;
    };

    @Override
    public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
        SimpleHUD.showLoadingMessage(this, false);
        HttpClients.scanningCard("17", resultList.get(0).getPhotoPath(), this, mHandler);
    }

    /**
     * Picker failures are ignored. No HUD has been shown at that point, so nothing needs
     * dismissing.
     */
    @Override
    public void onHanlderFailure(int requestCode, String errorMsg) {

    }

}
