/*
 * Lets the signed-in user view and edit their profile: avatar, nickname, real name, age,
 * education, college, profession, city, contact details and a per-field visibility checkbox for
 * each. initView asks the server for the profile, and the onSuccess for that request caches the
 * returned UserBean and fills the form through showData. submit either uploads a newly picked
 * local photo first and saves from the upload callback, or saves at once with the current avatar.
 * saveData copies the form into mUserBean and posts it, and the save response caches the bean,
 * shows the server message and closes the screen. Fields such as mUserBean, uploadUrl, headUrl,
 * educateIndex, professionIndex and pic carry state between these callbacks.
 */
package com.elsatro.service.ui.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.baoyz.actionsheet.ActionSheet;
import com.elsatro.service.R;
import com.elsatro.service.adapter.TextAdapter;
import com.elsatro.service.base.ElsaTroLocationBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ParameterBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.bean.entity.UserDisplayBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.city.CitySelectActivity;
import com.elsatro.service.ui2.updatarole.HandIdActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.ActivityUtils;
import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.utils.LogUtils;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.CircleImageView;
import com.elsatro.service.widget.GalleryFinal.GalleryConfig;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;
import com.lzy.ninegrid.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PerfectInfoActivity extends ElsaTroLocationBaseActivity implements GalleryFinal.OnHanlderResultCallback, ActionSheet.ActionSheetListener {
    /**
     * 头像
     */
    private CircleImageView civ_photo;

    /**
     * 昵称
     */
    private EditText et_nickname;

    /**
     * 真实姓名
     */
    private EditText et_name;

    /**
     * 年龄
     */
    private EditText et_age;

    /**
     * 学历
     */
    private TextView tv_educational;

    /**
     * 院校
     */
    private EditText et_college;

    /**
     * 职业
     */
    private TextView tv_occupation;

    /**
     * 所在城市
     */
    private TextView tv_city;
    /**
     * Avatar size in dp. Server avatars are drawn at 60 / 1.25 = 48 dp in showData, and a newly
     * picked local photo is drawn at the full 60 dp.
     */
    private final int IMG_DEFAULT_DP = 60;
    /**
     * Passed to the profile-load handler so onSuccess can tell that response from the save
     * response, whose handler is built without a request code.
     */
    private final int GET_PERSONINFO_REQUEST_CODE = 289;
    private final int LOCATION_INFO = 4;
    private TextView btn_leftmenu;
    private TextView btn_rightmenu;
    private RelativeLayout rl_title;
    /**
     * These three arrays are filled from resources in initView. For education and profession,
     * showing entry i is stored as i + 1, so 0 means nothing has been chosen.
     */
    private String[] list_sex;
    private String[] list_edu;
    private String[] list_profession;
    /**
     * Stays null until the profile load succeeds, and submit returns early while it is null.
     * saveData writes the edited values into it before posting, so the copy cached in onSuccess
     * matches the form.
     */
    private UserBean mUserBean;
    /**
     * Image opened by the "view large image" action. showData sets it to the server avatar URL,
     * and onHanlderSuccess replaces it with the local path of a picked photo.
     */
    private String headUrl;

    private CheckBox cb_username;
    private CheckBox cb_phone;
    private CheckBox cb_city;
    private CheckBox cb_contact_address;
    private CheckBox cb_age;
    private CheckBox cb_educational;
    private CheckBox cb_college;
    private CheckBox cb_occupation;
    private CheckBox cb_qq;
    private CheckBox cb_other_phone;
    private TextView tv_renzheng;
    /**
     * Address of the handheld ID image returned by HandIdActivity. saveData sends it as
     * handleIdImageUrl only when it is non-empty.
     */
    private String pic;
    private EditText et_other_phone;
    private EditText et_qq;
    private EditText et_phone;
    private EditText et_contact_address;
    /**
     * These four rows are shown or hidden together by showData, depending on whether the profile
     * has a real name.
     */
    private LinearLayout layout_name;
    private LinearLayout layout_phone;
    private LinearLayout layout_city;
    private LinearLayout layout_contact_address;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up every view by id.
        setContentView(R.layout.activity_perfectinfo);
        initView();
        setStatusBarTint(this, Color.parseColor("#f7f7f7"));
    }

    private void initView() {
        tv_renzheng= (TextView) findViewById(R.id.tv_renzheng);
        btn_leftmenu = (TextView) findViewById(R.id.btn_leftmenu);
        btn_rightmenu = (TextView) findViewById(R.id.btn_rightmenu);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        civ_photo = (CircleImageView) findViewById(R.id.civ_photo);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        et_name = (EditText) findViewById(R.id.et_name);
        et_age = (EditText) findViewById(R.id.et_age);
        tv_educational = (TextView) findViewById(R.id.tv_educational);
        et_college = (EditText) findViewById(R.id.et_college);
        tv_occupation = (TextView) findViewById(R.id.tv_occupation);
        tv_city = (TextView) findViewById(R.id.tv_city);
        // The activity itself is the click listener, and onClick dispatches on the view id.
        // tv_renzheng is not registered here; showData registers it only for some verify states.
        civ_photo.setOnClickListener(this);
        tv_occupation.setOnClickListener(this);
        tv_educational.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        btn_leftmenu.setOnClickListener(this);
        btn_rightmenu.setOnClickListener(this);
        list_sex = getResources().getStringArray(R.array.sex);
        list_edu = getResources().getStringArray(R.array.educational);
        list_profession = getResources().getStringArray(R.array.profession);

        cb_username = (CheckBox) findViewById(R.id.cb_username);
        cb_phone = (CheckBox) findViewById(R.id.cb_phone);
        et_phone = (EditText) findViewById(R.id.et_phone);
        cb_city = (CheckBox) findViewById(R.id.cb_city);
        cb_contact_address = (CheckBox) findViewById(R.id.cb_contact_address);
        et_contact_address = (EditText) findViewById(R.id.et_contact_address);
        cb_age = (CheckBox) findViewById(R.id.cb_age);
        cb_educational = (CheckBox) findViewById(R.id.cb_educational);
        cb_college = (CheckBox) findViewById(R.id.cb_college);
        cb_occupation = (CheckBox) findViewById(R.id.cb_occupation);
        cb_qq = (CheckBox) findViewById(R.id.cb_qq);
        et_qq = (EditText) findViewById(R.id.et_qq);
        cb_other_phone = (CheckBox) findViewById(R.id.cb_other_phone);
        et_other_phone = (EditText) findViewById(R.id.et_other_phone);
        // This loading message is dismissed at the start of onSuccess once the profile response
        // arrives.
        SimpleHUD.showLoadingMessage(this, true);
        HttpClients.getInstance(this).getPersonInfo(new RequestParams(), new JSONHttpResponseHandler<>(this, UserBean.class, GET_PERSONINFO_REQUEST_CODE));
        layout_name= (LinearLayout) findViewById(R.id.layout_name);
        layout_phone= (LinearLayout) findViewById(R.id.layout_phone);
        layout_city= (LinearLayout) findViewById(R.id.layout_city);
        layout_contact_address= (LinearLayout) findViewById(R.id.layout_contact_address);
    }



    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_leftmenu:
                finish();
                break;
            case R.id.btn_rightmenu:
                submit();

                break;
            case R.id.tv_city:
                Bundle bundle = new Bundle();
                ParameterBean mParameterBean = new ParameterBean();
                mParameterBean.flag = "request";
                bundle.putSerializable("ParameterBean", mParameterBean);
                // Request code 4 is matched by case 4 in onActivityResult, which reads the chosen
                // city from the "city" extra.
                changeViewForResult(CitySelectActivity.class, bundle, 4);
                break;
            case R.id.civ_photo:
                // The three labels are in the same order as the indexes 0, 1 and 2 handled in
                // onOtherButtonClick.
                GalleryConfig.showDialog(this, getSupportFragmentManager(), this, "打开相册", "拍照", "查看大图").show();
                break;
            case R.id.tv_educational:
                eduDialog();
                break;
            case R.id.tv_occupation:
                professionDialog();
                break;
            case R.id.tv_renzheng:
                changeViewForResult(HandIdActivity.class,null,200);
                break;
        }
    }

    /**
     * 提交
     */
    private void submit() {
        // Tapping save before the profile has loaded does nothing.
        if (mUserBean == null) return;
        // The nickname check passes only if the trimmed field is non-empty.
        if (TextUtils.isEmpty(et_nickname.getText().toString().trim())) {
            Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(uploadUrl)) {
            SimpleHUD.showLoadingMessage(this, true);
            startUploadImage(uploadUrl);
        } else {
            // No new photo was picked, so the avatar already stored in the bean is passed through
            // and kept.
            saveData(mUserBean.avatar);
        }
    }

    /**
     * Local file path of the photo picked in onHanlderSuccess, and null until then. Once set, it
     * makes submit upload the file, and every later onSuccess also pushes this file to JMessage as
     * the avatar.
     */
    private String uploadUrl;

    /**
     * 保存数据
     *
     * @param avatar
     */
    private void saveData(String avatar) {
        // Rejects only when both the new address and the stored avatar are empty. For example,
        // avatar null with mUserBean.avatar set passes, and the stored value is sent.
        if (TextUtils.isEmpty(avatar) && TextUtils.isEmpty(mUserBean.avatar)) {
            Toast.makeText(this, "头像不能为空", Toast.LENGTH_SHORT).show();
        } else {
            String name = et_name.getText().toString().trim();
            String age = et_age.getText().toString().trim();
            String college = et_college.getText().toString().trim();
            RequestParams params = new RequestParams();
            // The nickname is sent only when it differs from the stored one. A stored "Ann" with "
            // Ann " in the field trims to "Ann", so no nickName parameter is added.
            if (!et_nickname.getText().toString().trim().equals(mUserBean.nickName)) {
                params.add("nickName", et_nickname.getText().toString().trim());
                mUserBean.nickName = et_nickname.getText().toString().trim();
            }
            // The bean is updated before the request is sent, so it already holds the edited
            // values when the response arrives.
            mUserBean.realName = name;
            if (!TextUtils.isEmpty(avatar)) {
                mUserBean.avatar = avatar;
            }
            mUserBean.age = age;
            // 1-based indexes into list_edu and list_profession, with 0 meaning nothing chosen,
            // matching how showData reads them back.
            mUserBean.educate = educateIndex;
            mUserBean.university = college;
            mUserBean.profession = professionIndex;
            mUserBean.city = tv_city.getText().toString().trim();
            mUserBean.liveAddress = et_contact_address.getText().toString();
            params.add("avatar", mUserBean.avatar);
            params.add("realname", name);
            params.add("age", age);
            params.add("educate", educateIndex + "");
            params.add("university", college);
            params.add("liveAddress", et_contact_address.getText().toString().trim());
            params.add("profession", professionIndex + "");
            params.add("city", tv_city.getText().toString().trim());
            // The "webchat" value comes from et_qq, and showData fills et_qq from
            // userBean.webchat, so the field round-trips.
            params.add("webchat", et_qq.getText().toString().trim());
            params.add("otherMobileNumber", et_other_phone.getText().toString().trim());
            if(!TextUtils.isEmpty(pic)){
                params.add("handleIdImageUrl",pic);
            }
            //set secret Str
            UserDisplayBean bean = new UserDisplayBean();
            bean.realNameStatus = cb_username.isChecked();
            bean.mobileNumberStatus = cb_phone.isChecked();
            bean.cityStatus = cb_city.isChecked();
            bean.liveAddressStatus = cb_contact_address.isChecked();
            bean.ageStatus = cb_age.isChecked();
            bean.educateStatus = cb_educational.isChecked();
            bean.universityStatus = cb_college.isChecked();
            bean.professionStatus = cb_occupation.isChecked();
            bean.webchatStatus = cb_qq.isChecked();
            bean.otherMobileNumberStatus = cb_other_phone.isChecked();
            params.add("secretStr", JSON.toJSONString(bean).toString());
            // On the upload path the overlay is already showing from submit, so it is not opened a
            // second time.
            if(!SimpleHUD.isShow())SimpleHUD.showLoadingMessage(this, true);
            // No request code is given here, so the response takes the non-profile branch of
            // onSuccess, which caches the bean, toasts the message and finishes.
            HttpClients.getInstance(this).addPersonInfo(params, new JSONHttpResponseHandler<>(this, BaseBean.class));
        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        SimpleHUD.dismiss();
        // This runs before the request code is checked. The avatar update runs whenever a local
        // photo has been picked.
        if(!TextUtils.isEmpty(uploadUrl)){
            JMessageClient.updateUserAvatar(new File(uploadUrl), new BasicCallback() {
                @Override
                public void gotResult(int responseCode, String responseMessage) {
                    LogUtils.info("devtag","uploadUrl"+uploadUrl+"设置"+responseCode + "   s  " + responseMessage);
                }
            }); //上传头像
        }
        if (what == GET_PERSONINFO_REQUEST_CODE) {
            LogUtils.info("apptag", "用户信息＝" + responeString);
            // The cast holds because the profile request's handler was built with UserBean.class.
            mUserBean = (UserBean) bean;
            if (mUserBean != null) {
                ACache.get(this).put("userBean", mUserBean);
                showData(mUserBean);
            }
        } else {
            // Save response: the bean mutated in saveData becomes the cached "userBean".
            ACache.get(this).put("userBean", mUserBean);
            PromptManager.showToast(getApplicationContext(), bean.message);
            finish();
        }
        // The nickname goes to JMessage after showData has filled the field (or after a save).
        UserInfo myUserInfo = JMessageClient.getMyInfo();
        myUserInfo.setNickname(et_nickname.getText().toString());
        JMessageClient.updateMyInfo(UserInfo.Field.nickname, myUserInfo, null);

    }

    @Override
    public void onSuccess(boolean isSucc, String[] uploadSuccessedAddress, String[] uploadFailedAddress) {
        super.onSuccess(isSucc, uploadSuccessedAddress, uploadFailedAddress);
        if (isSucc) {
            // Only the first uploaded address is used; a single avatar is uploaded. When isSucc is
            // false, nothing is saved and the loading message submit showed is closed.
            saveData(uploadSuccessedAddress[0]);
        } else {
            SimpleHUD.dismiss();
            PromptManager.showToast(this, "图片上传失败");
        }
    }

    /**
     * 显示用户资料
     */
    private void showData(UserBean userBean) {
        if (userBean != null) {
            // Seeding headUrl and the two indexes from the server means a save without any edits
            // resends the same avatar, education and profession.
            headUrl = mUserBean.avatar;
            educateIndex = mUserBean.educate;
            professionIndex = mUserBean.profession;
            if (!TextUtils.isEmpty(userBean.avatar)) {
                ImageUtil.displayImage(this, userBean.avatar, civ_photo, DensityUtil.dip2px(this, IMG_DEFAULT_DP / 1.25f), DensityUtil.dip2px(this, IMG_DEFAULT_DP / 1.25f));
            }
            et_nickname.setText(userBean.nickName);
            // Places the cursor after the loaded nickname.
            if (!TextUtils.isEmpty(userBean.nickName)) et_nickname.setSelection(userBean.nickName.length());
            // An empty real name hides the name, phone, city and address rows. Otherwise those
            // rows are shown and filled, and an empty city starts location, whose result is
            // written in setLocationAddress.
            if ( TextUtils.isEmpty(userBean.realName)){
                layout_name.setVisibility(View.GONE);
                layout_phone.setVisibility(View.GONE);
                layout_city.setVisibility(View.GONE);
                layout_contact_address.setVisibility(View.GONE);
            }else {
                layout_name.setVisibility(View.VISIBLE);
                layout_phone.setVisibility(View.VISIBLE);
                layout_city.setVisibility(View.VISIBLE);
                layout_contact_address.setVisibility(View.VISIBLE);
                et_name.setText(userBean.realName);
                et_phone.setText(userBean.mobileNumber);
                et_contact_address.setText(userBean.liveAddress);

                if(!TextUtils.isEmpty(userBean.city)){
                    tv_city.setText(userBean.city);
                }else {
                    startLocation();
                }
            }

            et_age.setText(userBean.age);
            // educate is 1-based, so educate 2 shows list_edu[1]. Values of 0 or below leave the
            // label's default text, and the same rule applies to profession below.
            if(userBean.educate>0)tv_educational.setText(list_edu[userBean.educate-1]);
            et_college.setText(userBean.university);
            if(userBean.profession>0) tv_occupation.setText(list_profession[userBean.profession-1]);

            //secret set
            et_qq.setText(userBean.webchat);
            et_other_phone.setText(userBean.otherMobileNumber);
            UserDisplayBean bean = userBean.secret;
            if(bean!=null){
                cb_username.setChecked(bean.realNameStatus);
                cb_phone.setChecked(bean.mobileNumberStatus);
                cb_city.setChecked(bean.cityStatus);
                cb_contact_address.setChecked(bean.liveAddressStatus);
                cb_age.setChecked(bean.ageStatus);
                cb_college.setChecked(bean.universityStatus);
                cb_educational.setChecked(bean.educateStatus);
                cb_occupation.setChecked(bean.professionStatus);
                cb_qq.setChecked(bean.webchatStatus);
                cb_other_phone.setChecked(bean.otherMobileNumberStatus);
            }

            // States 0 (pending) and 1 (verified) disable tapping. States 2 (rejected) and 3 (not
            // uploaded) let the user open HandIdActivity. Any other value leaves the label and
            // listener unchanged.
            if (mUserBean.verifyStatus == 0) {
                tv_renzheng.setOnClickListener(null);
                tv_renzheng.setText("待审核");
            } else if (mUserBean.verifyStatus == 1) {
                tv_renzheng.setOnClickListener(null);
                tv_renzheng.setText("已认证");
            } else if (mUserBean.verifyStatus == 2) {
                tv_renzheng.setOnClickListener(this);
                tv_renzheng.setText("已拒绝");
            }else if(mUserBean.verifyStatus==3){
                tv_renzheng.setOnClickListener(this);
                tv_renzheng.setText("未上传");
            }
        }

    }

    /**
     * 性别
     */
    private void sexDialog() {
        // Lists the sex options in a MyTextDialog. The item click handler has an empty body, so
        // picking an entry changes no field.
        TextAdapter mSexAdapter = new TextAdapter(this, Arrays.asList(list_sex));
        MyTextDialog mtd = new MyTextDialog(this, mSexAdapter);
        mtd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        mtd.show();
    }

    //学历
    private int educateIndex;

    private void eduDialog() {
        TextAdapter mSexAdapter = new TextAdapter(this, Arrays.asList(list_edu));
        MyTextDialog mtd = new MyTextDialog(this, mSexAdapter);
        mtd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_educational.setText(list_edu[position]);
                // List position 0 is stored as 1, keeping 0 free for "none chosen".
                educateIndex = position+1;
            }
        });
        mtd.show();
    }

    //职业
    private int professionIndex;

    private void professionDialog() {
        TextAdapter mSexAdapter = new TextAdapter(this, Arrays.asList(list_profession));
        MyTextDialog mtd = new MyTextDialog(this, mSexAdapter);
        mtd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_occupation.setText(list_profession[position]);
                // Same 1-based rule as education; saveData sends this as "profession".
                professionIndex = position+1;
            }
        });
        mtd.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of the city picker started with request code 4. A cancelled result or null
            // data leaves the city text unchanged.
            case 4:
                if (resultCode == RESULT_OK && data != null) {
                    ParameterBean mParameterBean = (ParameterBean) data.getSerializableExtra("city");
                    if (mParameterBean != null) {
                        tv_city.setText(mParameterBean.city);
                    }
                }
                break;
            case 200://申请认证提交资料(返回后再提交一次)
                // Keeps the returned image address in pic so the next submit sends it. The label
                // then asks the user to submit again.
                if(resultCode==RESULT_OK){
                    pic=data.getStringExtra("pic");
                    LogUtils.info("devtag","提交的资料"+pic);
                    tv_renzheng.setText("请提交资料");
                }
                break;
        }
    }

    @Override
    protected void setLocationAddress(String address, AMapLocation aMapLocation) {
        // Called after startLocation in showData. It replaces the city text with the city from the
        // AMap result.
        tv_city.setText(aMapLocation.getCity());
    }

    @Override
    public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
        // Only the first picked photo is used. Setting uploadUrl switches submit to the upload
        // path, and headUrl lets the preview show the local file.
        uploadUrl = resultList.get(0).getPhotoPath();
        headUrl = uploadUrl;
        ImageUtil.displayImage(this, new File(uploadUrl), civ_photo, DensityUtil.dip2px(this, IMG_DEFAULT_DP), DensityUtil.dip2px(this, IMG_DEFAULT_DP)); //加载更改的本地头像
    }

    @Override
    public void onHanlderFailure(int requestCode, String errorMsg) {

    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Indexes follow the label order passed to GalleryConfig.showDialog in onClick.
        switch (index) {
            case 0: //打开相册
                GalleryConfig.openGallery(this);
                break;
            case 1:  //拍照
                GalleryConfig.openCamera(this);
                break;
            case 2: //查看大图
                List<ImageInfo> mlistInfos = new ArrayList<>();
                ImageInfo info = new ImageInfo();
                // headUrl may be a server URL or a local file path, depending on whether a photo
                // has been picked.
                info.url = headUrl;
                mlistInfos.add(info);
                ActivityUtils.toImagePreviewActivity(this, mlistInfos, 0);
                break;

        }
    }

}
