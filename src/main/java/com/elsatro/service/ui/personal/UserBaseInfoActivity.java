/*
 * Shows a user's profile, fetched by the id passed in the launching intent's "bundle" extra. The
 * response is stored in mUserBean and written to the text views. Each field shows "不公开" unless the
 * matching flag in mUserBean.secret is true. Education and profession codes map to labels from
 * resource arrays. Tapping the avatar opens a one-image preview once the data has loaded.
 */
package com.elsatro.service.ui.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.bean.entity.UserDisplayBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.ActivityUtils;
import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.widget.CircleImageView;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;
import com.lzy.ninegrid.ImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 基本资料
 */
public class UserBaseInfoActivity extends ElsaTroBaseActivity
{
    private CircleImageView riv_photo;
    private TextView tv_nickname;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_city;
    private TextView tv_contact_address;
    private TextView tv_age;
    private TextView tv_education;
    private TextView tv_graduate_school;
    private TextView tv_work;
    private TextView tv_qq;
    private TextView tv_other_phone;

    /**
     * Education labels; a server code n is shown as entry n-1.
     */
    private String[] list_edu;
    /**
     * Profession labels, indexed the same way as the education labels.
     */
    private String[] list_profession;
    private UserBean mUserBean;
    /**
     * Read in onCreate from the "bundle" extra; the launching intent must carry that bundle, or
     * getString is called on null.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userbaseinfo);
        userId = getIntent().getBundleExtra("bundle").getString("userId");
        initView();
    }

    private void initView()
    {
        setTitle("基本资料");
        riv_photo = (CircleImageView) findViewById(R.id.riv_photo);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_contact_address = (TextView) findViewById(R.id.tv_contact_address);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_education = (TextView) findViewById(R.id.tv_education);
        tv_graduate_school = (TextView) findViewById(R.id.tv_graduate_school);
        tv_work = (TextView) findViewById(R.id.tv_work);
        tv_qq = (TextView) findViewById(R.id.tv_qq);
        tv_other_phone = (TextView) findViewById(R.id.tv_other_phone);

        list_edu = getResources().getStringArray(R.array.educational);
        list_profession = getResources().getStringArray(R.array.profession);
        riv_photo.setOnClickListener(this);
        RequestParams params = new RequestParams();
        SimpleHUD.showLoadingMessage(this,true);
        params.add("id", userId);
        // No request code is given, so onSuccess treats every response as this user's data.
        HttpClients.getInstance(this).getUserInfoById(params, new JSONHttpResponseHandler<UserBean>(this, UserBean.class));
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.riv_photo:
            {
                //大图显示
                if (mUserBean == null) break;
                List<ImageInfo> mlistInfos=new ArrayList<>();
                ImageInfo info=new ImageInfo();
                info.url=mUserBean.avatar;
                mlistInfos.add(info);
                // One-item list, with the preview opening at index 0.
                ActivityUtils.toImagePreviewActivity(this,mlistInfos,0);
            }
            break;
        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean)
    {
        super.onSuccess(what, status, responeString, bean);
        // Each success response is cast to UserBean and displayed.
        mUserBean = (UserBean) bean;
        showData();
    }

    /*
       展示隐私设置的数据,未公开的字段显示"不公开"
    */
    private void showData()
    {
        tv_nickname.setText(mUserBean.nickName);
        UserDisplayBean bean = mUserBean.secret;
        // Without a secret object only the nickname is set; the avatar and other fields keep their
        // layout defaults.
        if (bean != null)
        {
            // The avatar loads only when an address is present, at 48dp on each side.
            if (!TextUtils.isEmpty(mUserBean.avatar)){
                ImageUtil.displayImage(this, mUserBean.avatar, riv_photo, DensityUtil.dip2px(this, 48), DensityUtil.dip2px(this, 48));
            }
            tv_name.setText(bean.realNameStatus ? mUserBean.realName : "不公开");
            tv_phone.setText(bean.mobileNumberStatus ? mUserBean.mobileNumber : "不公开");
            tv_city.setText(bean.cityStatus ? mUserBean.city : "不公开");
            tv_contact_address.setText(bean.liveAddressStatus ? mUserBean.liveAddress : "不公开");
            // Concatenation with "" turns the numeric age into text.
            tv_age.setText(bean.ageStatus ? mUserBean.age + "" : "不公开");
            // Codes of 0 or below show "无" whatever the privacy flag says. Otherwise a code of 1
            // shows list_edu[0], the first label.
            if (mUserBean.educate > 0){
                tv_education.setText(bean.educateStatus ? list_edu[mUserBean.educate-1] : "不公开");
            }
            else{
                tv_education.setText("无");
            }
            tv_graduate_school.setText(bean.universityStatus ? mUserBean.university : "不公开");
            // Same mapping as education: profession code n shows list_profession[n-1], and 0 or
            // below shows "无".
            if (mUserBean.profession > 0)
            {
                tv_work.setText(bean.professionStatus ? list_profession[mUserBean.profession - 1] : "不公开");
            } else
            {
                tv_work.setText("无");
            }
            // This view shows the webchat value, gated by webchatStatus.
            tv_qq.setText(bean.webchatStatus ? mUserBean.webchat : "不公开");
            tv_other_phone.setText(bean.otherMobileNumberStatus ? mUserBean.otherMobileNumber : "不公开");
        }
    }


}
