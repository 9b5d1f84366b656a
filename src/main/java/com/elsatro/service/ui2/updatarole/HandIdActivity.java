/*
 * Collects a hand-held ID photo, plus a group photo when the order is not passive, and uploads
 * them. It then either submits a role application or hands the first uploaded address back to the
 * caller. A tap opens the camera and records in type which slot the shot is for, and
 * onHanlderSuccess stores the local path in ulr. tv_go checks the required slots and starts the
 * upload. The upload result arrives in onSuccess(boolean, ...), which copies the addresses into
 * the OrderBean and calls submitData. The server's reply to that arrives in onSuccess(int, ...)
 * under UPLOAD_INFO and leads to RolePayActivity.
 */
package com.elsatro.service.ui2.updatarole;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSON;
import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.GalleryFinal.GalleryConfig;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.List;

/**
 * 手持身份证
 */
public class HandIdActivity extends ElsaTroBaseActivity implements GalleryFinal.OnHanlderResultCallback {

    private TextView tv_renz;
    private TextView tv_h_photo;
    private ImageView iv_h_photo;

    private TextView btn_leftmenu;
    private TextView tv_photo;
    private ImageView iv_photo;
    private TextView tv_go;
    /**
     * Slot chosen by the last camera tap: 0 for the ID photo, 1 for the group photo.
     * onHanlderSuccess reads it to decide which ulr entry and which views the new photo goes to.
     */
    private int type;

    /**
     * Request code for the application submitted by submitData, matched in onSuccess(int, ...).
     */
    private final int UPLOAD_INFO = 3;

    /**
     * Order being built up across the application screens. It stays null when the activity is
     * opened without a "bundle" extra, and then this screen only returns a photo address.
     */
    private OrderBean requestParaBean;
    /**
     * Local photo paths: index 0 is the hand-held ID photo and index 1 the group photo. Each stays
     * null until its photo is taken, and retaking a photo overwrites its slot.
     */
    private String[] ulr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handid);
        ulr = new String[2];
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            requestParaBean = (OrderBean) bundle.getSerializable("orderBean");
        }
        tv_renz = (TextView) findViewById(R.id.tv_renz);
        tv_h_photo = (TextView) findViewById(R.id.tv_h_photo);
        iv_h_photo = (ImageView) findViewById(R.id.iv_h_photo);
        btn_leftmenu = (TextView) findViewById(R.id.btn_leftmenu);

        tv_photo = (TextView) findViewById(R.id.tv_photo);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        tv_go = (TextView) findViewById(R.id.tv_go);
        btn_leftmenu.setOnClickListener(this);

        iv_photo.setOnClickListener(this);
        tv_photo.setOnClickListener(this);
        tv_h_photo.setOnClickListener(this);
        iv_h_photo.setOnClickListener(this);
        tv_go.setOnClickListener(this);

        setStatusBarTint(this, Color.parseColor("#80090d"));


        // Only an application made for someone else (not passive) takes the group photo.
        if(requestParaBean == null || requestParaBean.isPassive){
            tv_renz.setVisibility(View.GONE);
            tv_h_photo.setVisibility(View.GONE);
            iv_h_photo.setVisibility(View.GONE);
        }else {
            tv_renz.setVisibility(View.VISIBLE);
            tv_h_photo.setVisibility(View.VISIBLE);
            iv_h_photo.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_leftmenu:
                finish();
                break;
            case R.id.tv_photo:
            case R.id.iv_photo:
                GalleryConfig.openCamera(this);
                type = 0;
                break;
            case R.id.tv_h_photo:
            case R.id.iv_h_photo:
                GalleryConfig.openCamera(this);
                type = 1;
                break;
            case R.id.tv_go:
                // Without an order, or for a passive order, only ulr[0] is required; otherwise
                // both slots must be filled. Each break inside the checks leaves the switch before
                // the loading HUD is shown or any upload starts.
                if(requestParaBean != null){
                    if(requestParaBean.isPassive){
                        if (TextUtils.isEmpty(ulr[0])) {
                            PromptManager.showToast(this, "请点击拍照");
                            break;
                        }
                        SimpleHUD.showLoadingMessage(this, false);
                        startUploadImage(ulr[0]);

                    }else {
                        if (TextUtils.isEmpty(ulr[0])) {
                            PromptManager.showToast(this, "请点击拍照");
                            break;
                        }
                        if (TextUtils.isEmpty(ulr[1])) {
                            PromptManager.showToast(this, "请点击合影拍照");
                            break;
                        }
                        SimpleHUD.showLoadingMessage(this, false);
                        // Both paths are passed in slot order, and the upload callback reads the
                        // returned addresses by the same index: 0 becomes handleIdImageUrl and 1
                        // becomes groupImageUrl.
                        startUpLoadBitmap(ulr);
                    }
                }else {
                    if (TextUtils.isEmpty(ulr[0])) {
                        PromptManager.showToast(this, "请点击拍照");
                        break;
                    }
                    SimpleHUD.showLoadingMessage(this, false);
                    startUploadImage(ulr[0]);
                }


                break;
        }
    }


    /**
     * Needs a non-null requestParaBean; it is only called from the upload callback when one is
     * set. recommentPhone is left out when empty, which is the case for sources other than rb_4
     * and rb_6. The applicant's details are sent when the FillName chain collected them.
     */
    private void submitData() {
        RequestParams params = new RequestParams();
        params.add("applyRole", requestParaBean.applyRole);
        if (!TextUtils.isEmpty(requestParaBean.recommentPhone)) {
            params.add("recommentPhone", requestParaBean.recommentPhone);
        }
        params.add("handleIdImageUrl", requestParaBean.handleIdImageUrl);
        params.put("isPassive", Boolean.valueOf(requestParaBean.isPassive));
        if (!TextUtils.isEmpty(requestParaBean.groupImageUrl)) {
            params.add("groupImageUrl", requestParaBean.groupImageUrl);
        }
        if (!TextUtils.isEmpty(requestParaBean.realName)) {
            params.add("applyUser", requestParaBean.realName);
            params.add("idNumber", requestParaBean.idNumber);
            params.add("location", requestParaBean.city);
            params.add("liveAddress", requestParaBean.liveAddress);
            params.add("email", requestParaBean.email);
            params.add("bankCardNumber", requestParaBean.bankCardNumber);
            params.add("cardBank", requestParaBean.cardBank);
            params.add("applyUserPhone", requestParaBean.applyUserPhone);
            params.add("otherBankMobileNumber", requestParaBean.otherBankMobileNumber);
            params.add("recommentSource", requestParaBean.recommentSource);
        }
        // The handler is given a null result class, so the UPLOAD_INFO branch of onSuccess parses
        // the raw response text itself.
        HttpClients.getInstance(this).applyCreateV1(params, new JSONHttpResponseHandler<>(this, null, UPLOAD_INFO));
    }


    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        switch (what) {
            case UPLOAD_INFO:
                SimpleHUD.dismiss();
                // The data field of the reply is taken as the new application's id.
                // RolePayActivity receives it, with the status set to STEP1_MODIFY_INFO.
                BaseBean b = JSON.parseObject(responeString, BaseBean.class);
                requestParaBean.id = b.data;
                requestParaBean.status = "STEP1_MODIFY_INFO";
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderBean", requestParaBean);
                changeView(RolePayActivity.class, bundle);
                break;
        }
    }

    @Override
    public void onSuccess(boolean isSucc, String[] uploadSuccessedAddress, String[] uploadFailedAddress) {
        super.onSuccess(isSucc, uploadSuccessedAddress, uploadFailedAddress);
        if (isSucc) {
            // When there is an order, the uploaded addresses are stored on it and the application
            // is submitted, so the loading HUD stays up until the UPLOAD_INFO reply dismisses it.
            if (requestParaBean != null) {

                requestParaBean.handleIdImageUrl = uploadSuccessedAddress[0];
                if (!requestParaBean.isPassive) {
                    // Only a non-passive order uploaded two images, so index 1 exists only in this
                    // case.
                    requestParaBean.groupImageUrl = uploadSuccessedAddress[1];
                }
                submitData();

            }else {
                // With no order, the caller receives the first uploaded address under the "pic"
                // extra with RESULT_OK.
                SimpleHUD.dismiss();
                Intent intent = new Intent();
                intent.putExtra("pic", uploadSuccessedAddress[0]);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            // Dismisses the HUD shown by tv_go, so the user can tap again to retry with the same
            // local photos.
            SimpleHUD.dismiss();
            PromptManager.showToast(this, "上传失败");
        }
    }


    @Override
    public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
        // Only the first entry of resultList is used.
        if (type == 0) {
            ulr[0] = resultList.get(0).getPhotoPath();
            iv_photo.setVisibility(View.VISIBLE);
            tv_photo.setVisibility(View.GONE);

            ImageUtil.displayImage(this, new File(ulr[0]), iv_photo);
        } else if (type == 1) {
            ulr[1] = resultList.get(0).getPhotoPath();
            iv_h_photo.setVisibility(View.VISIBLE);
            tv_h_photo.setVisibility(View.GONE);
            ImageUtil.displayImage(this, new File(ulr[1]), iv_h_photo);
        }
    }

    /**
     * A failed or cancelled capture leaves ulr unchanged, so tv_go keeps prompting for the missing
     * photo.
     */
    @Override
    public void onHanlderFailure(int requestCode, String errorMsg) {

    }
}
