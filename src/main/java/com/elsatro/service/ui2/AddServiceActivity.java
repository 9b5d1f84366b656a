/*
 * Lets the user create a service listing or edit one passed in through the launching intent,
 * collecting name, introduction, fee, video address, photos and two options, then sending it
 * through HttpClients.releaseService. onCreate fills the form from the intent's beans and asks the
 * server for the compensation status, which is held in peifuStatus and later decides what
 * addService sends as boolPayFor. The confirm button validates the input, shows a HUD, and then
 * either submits at once or uploads the photos first, with submission continuing from the upload
 * callback. The release response shows a toast and closes this screen and the screens that led to
 * it.
 */
package com.elsatro.service.ui2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elsatro.service.R;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroPhotoActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.RequestBean;
import com.elsatro.service.bean.ServiceBean;
import com.elsatro.service.bean.ShopBean;
import com.elsatro.service.bean.StandardBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.release.StandardListActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.AppManager;
import com.elsatro.service.utils.LogUtils;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.utils.StringUtil;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布服务
 */
public class AddServiceActivity extends ElsaTroPhotoActivity {
    private EditText et_service_name, et_address, et_money,et_voice_address;
    private GridView gv_photo;
    private TextView tv_standard_name, tv_ok,tv_preview;
    private LinearLayout layout_content;
    private CheckBox cb_compensate,cb_allow_point_pay;
    /**
     * 从外部（搜索或所有套餐过来的标准数据）
     */
    private StandardBean mStandarBean;
    /**
     * 修改服务时传入的服务
     */
    private ServiceBean mServiceBean;
    private final int RELEASE_SERVICE_CODE = 3;//发布服务
    private final int GET_PEIFU_STATUS = 4;//获取赔付保险状态
    /**
     * Starts at 1, so if the status request never succeeds or its JSON cannot be read, addService
     * sends boolPayFor as "true".
     */
    private int peifuStatus = 1;// 赔付保险状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_service);
        // The intent must carry a "bundle" extra. A null ServiceBean puts the screen in create
        // mode, and a non-null one in edit mode.
        mServiceBean = (ServiceBean) getIntent().getBundleExtra("bundle").getSerializable("ServiceBean");
        mStandarBean = (StandardBean) getIntent().getBundleExtra("bundle").getSerializable(StandardBean.KEY);
        setTitle("添加服务");
        initView();
        showData();
        setLoadViewHelper(layout_content);
        getPeifu();
    }

    private void initView() {
    	et_voice_address =(EditText) findViewById(R.id.et_voice_address);
    	tv_preview =(TextView) findViewById(R.id.tv_preview);
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_standard_name = (TextView) findViewById(R.id.tv_standard_name);
        et_service_name = (EditText) findViewById(R.id.et_service_name);
        et_address = (EditText) findViewById(R.id.et_address);
        gv_photo = (GridView) findViewById(R.id.gv_photo);
        et_money = (EditText) findViewById(R.id.et_money);
        cb_compensate = (CheckBox) findViewById(R.id.cb_compensate);
        cb_allow_point_pay = (CheckBox) findViewById(R.id.cb_allow_point_pay);
        tv_ok.setOnClickListener(this);
         tv_preview.setOnClickListener(this);
        // Edit mode changes only the title and button text here; the fields are filled later in
        // showData.
        if (mServiceBean != null) {
            setTitle("修改服务");
            tv_ok.setText("确认修改");
        }
        // showData runs after this and, in edit mode, replaces this grid adapter with one holding
        // the existing image URLs.
        setAdapterByView(gv_photo);
    }

    /**
     * The response comes back through onSuccess or onFail tagged with GET_PEIFU_STATUS, and a
     * failure offers a retry that calls this method again.
     */
    private void getPeifu() {
        showLoading();
        HttpClients.getInstance(this).peifu(new RequestParams(), new JSONHttpResponseHandler<BaseBean>(this, BaseBean.class, GET_PEIFU_STATUS));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.tv_preview:
            // This local bean shadows the field, so preview never changes edit mode. It builds an
            // unsaved copy of the form for display only.
            ServiceBean mServiceBean = new ServiceBean();
            mServiceBean.title = et_service_name.getText().toString();
            mServiceBean.description =et_address.getText().toString();
            mServiceBean.videoUrl =et_voice_address.getText().toString();
            String money = et_money.getText().toString();
            // An empty fee previews as 0, while text such as "12a" shows a toast and stops the
            // preview.
            if (TextUtils.isEmpty(money)) {
                mServiceBean.fee =0;
            } else {
                try {
                    mServiceBean.fee =Double.parseDouble(money);
                } catch (NumberFormatException e) {
                    PromptManager.showToast(this,"请输入正确服务金额");
                    return;
                }
            }
            mServiceBean.imgUrls = getlistInfo();
            // The checkboxes only set the flags to true; unchecked boxes leave the bean's
            // defaults.
            if (cb_allow_point_pay.isChecked()) {
                mServiceBean.isPointType =true;
            }
            if (cb_compensate.isChecked()) {
                mServiceBean.boolPayFor =true;
            }
            // The cached shop is optional and only supplies the logo and name when present.
            ShopBean mShopBean = (ShopBean) ACache.get(this).getAsObject("shop");
            if (mShopBean != null){
                mServiceBean.shopLogo =(mShopBean.logo);
                mServiceBean.shopName =(mShopBean.title);
            }
            mServiceBean.baseinfo =(mStandarBean);
            mServiceBean.userId =((UserBean)ACache.get(this).getAsObject("userBean")).id;
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("ServiceBean",mServiceBean);
            changeView(ServiceDetailActivity.class,mBundle);
            break;
            case R.id.tv_ok:
                // The checks run in order (name, introduction, fee), and the first missing value
                // stops the submit. The fee is only checked for being non-empty and is sent as raw
                // text.
                if(TextUtils.isEmpty(et_service_name.getText().toString())){
                    PromptManager.showToast(this,"请输入服务名称");
                    return;
                }
                if(TextUtils.isEmpty(et_address.getText().toString())){
                    PromptManager.showToast(this,"请输入服务介绍");
                    return;
                }


                if(TextUtils.isEmpty(et_money.getText().toString())){
                    PromptManager.showToast(this,"请输入服务金额");
                    return;
                }
                // The video address is optional, but when given, StringUtil.getCompleteUrl must
                // turn it into a non-empty URL.
                String voiceUrl =et_voice_address.getText().toString();
                if(!TextUtils.isEmpty(voiceUrl)){
                    String voiceCompleteUrl =StringUtil.getCompleteUrl(voiceUrl);
                    if(TextUtils.isEmpty(voiceCompleteUrl)){
                        PromptManager.showToast(this,"请输入正确视频地址");
                        return;
                    }



                }

                // The HUD is shown before either path. The upload-failure branch of the upload
                // callback dismisses it.
                SimpleHUD.showLoadingMessage(this,true);
                // With no photos, the request is sent at once with an empty list. Otherwise
                // startUpLoadBitmap runs, and addService is called from the upload callback with
                // the uploaded addresses.
                if (getlistInfo().size()==0){
                    addService(new ArrayList<String>());
                }else{
                    startUpLoadBitmap();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The id is sent only in edit mode. The image list goes as a JSON array string, for example
     * ["a.jpg","b.jpg"], and the cover is taken from the same list by getCoverUrl.
     */
    private void addService(List<String> image) {
        RequestParams params = new RequestParams();
        if (mServiceBean != null) {
            params.put("id", mServiceBean.id);
        }
        params.put("title", et_service_name.getText().toString());
        params.put("description", et_address.getText().toString());
        params.put("fee", et_money.getText().toString());
        params.put("imgUrl", JSON.toJSONString(image));
        params.put("cover", getCoverUrl(image));
        params.put("videoUrl",et_voice_address.getText().toString());
        params.put("shopId", ((UserBean) ACache.get(this).getAsObject("userBean")).shopId);
        // A standard passed in takes precedence; otherwise the edited service's own baseinfo
        // supplies the base id.
        if (mStandarBean != null) {
            params.put("commodityBaseId", mStandarBean.id);
        }else{
            params.put("commodityBaseId", mServiceBean.baseinfo.id);
        }
        params.put("isPointType", cb_allow_point_pay.isChecked());
        // Status 0 forces "false", 1 forces "true", and 2 lets the checkbox decide; any other
        // value omits boolPayFor. Only status 2 shows the checkbox, so its state matters only
        // then.
        switch (peifuStatus) {
            case 0:
                params.put("boolPayFor", "false");
                break;
            case 1:
                params.put("boolPayFor", "true");
                break;
            case 2:
                params.put("boolPayFor", cb_compensate.isChecked());
                break;
            default:
                break;
        }
        HttpClients.getInstance(this).releaseService(params, new JSONHttpResponseHandler<RequestBean>(this, RequestBean.class, RELEASE_SERVICE_CODE));
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        // Both requests share this callback and are told apart by the request code given to their
        // handlers.
        if (what == GET_PEIFU_STATUS) {
            LogUtils.info("smarhit", "bean="+bean.toString()+"  str="+responeString);
            try {
                // The status is read straight from the raw response's "status" field rather than
                // from the parsed bean. A JSON error leaves peifuStatus and the checkbox
                // visibility as they were.
                peifuStatus = new JSONObject(responeString).getInt("status");
                if(peifuStatus == 2){
                	cb_compensate.setVisibility(View.VISIBLE);
                }else{
                	cb_compensate.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (what == RELEASE_SERVICE_CODE) {
            // The message depends on the mode: a null field means a new listing was published.
            if (mServiceBean == null) {
                PromptManager.showToast(AddServiceActivity.this, "发布成功");
            } else {
                PromptManager.showToast(AddServiceActivity.this, "修改成功");
            }
            closeActivity();
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        // Only a failed status request is handled here, with a retry view. Release failures are
        // left to the parent's handling.
        if (what == GET_PEIFU_STATUS) {
            showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPeifu();
                }
            });
        }
    }

    @Override
    public void onSuccess(boolean isSucc, String[] uploadSuccessedAddress, String[] uploadFailedAddress) {
        super.onSuccess(isSucc, uploadSuccessedAddress, uploadFailedAddress);
        if (isSucc) {
            addService(Arrays.asList(uploadSuccessedAddress));
        } else {
            SimpleHUD.dismiss();
            PromptManager.showToast(this, "图片上传失败");
        }
    }

    /**
     * The standard's short name is shown first, and in edit mode it is overwritten by the edited
     * service's baseinfo title.
     */
    private void showData() {
        if (mStandarBean != null) {
            tv_standard_name.setText(mStandarBean.shortName);
        }
        if (mServiceBean != null) {
            et_service_name.setText(mServiceBean.title);
            // The double is shown through string concatenation, so a fee of 50 appears as "50.0".
            et_money.setText(mServiceBean.fee + "");
            et_address.setText(mServiceBean.description);
            setAdapter(gv_photo, mServiceBean.imgUrls, 3);
            tv_standard_name.setText(mServiceBean.baseinfo.title);
            et_voice_address.setText(mServiceBean.videoUrl);
            cb_allow_point_pay.setChecked(mServiceBean.isPointType);
            cb_compensate.setChecked(mServiceBean.boolPayFor);
        }
    }

    /**
     * In create mode, SearchActivity and StandardListActivity are finished along with this one. In
     * edit mode, the open ServiceDetailActivity is finished instead.
     */
    private void closeActivity() {
        if (mServiceBean == null) {
            AppManager.getAppManager().finishActivity(SearchActivity.class);
            AppManager.getAppManager().finishActivity(StandardListActivity.class);
        } else {
            AppManager.getAppManager().finishActivity(ServiceDetailActivity.class);
        }
        finish();
    }
}
