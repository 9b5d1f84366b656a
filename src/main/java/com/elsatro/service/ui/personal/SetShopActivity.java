/*
 * Lets the user edit a shop profile. It fills a form from the ShopBean passed in the launching
 * intent, then lets the user pick a logo and a business-licence image, choose a point on a map and
 * choose tags, and finally checks the input and posts it. Tags come from a category tree cached as
 * ConfigEntity. Checked children are flattened into mTagStrList, which backs the tag cloud, and a
 * keyWords entry may sit at the end of that list. On submit, newly picked local images are
 * uploaded first, counttype records which ones, and the upload callback swaps in the returned
 * addresses before setShop sends the request. A CODE_SET_SHOP success stores the returned shop id
 * on the cached UserBean and finishes; any other success refills the form.
 */
package com.elsatro.service.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.fyales.tagcloud.library.TagCloudLayout;
import com.elsatro.service.R;
import com.elsatro.service.adapter.TagDelAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroLocationBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ParameterBean;
import com.elsatro.service.bean.ShopBean;
import com.elsatro.service.bean.TagBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.bean.entity.ConfigEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.MainActivity;
import com.elsatro.service.ui.release.TagFilterActivity;
import com.elsatro.service.ui2.MapActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.AppManager;
import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.utils.StringUtil;
import com.elsatro.service.utils.UIAlertView;
import com.elsatro.service.widget.CircleImageView;
import com.elsatro.service.widget.GalleryFinal.GalleryConfig;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 设置店铺信息
 */
public class SetShopActivity extends ElsaTroLocationBaseActivity implements GalleryFinal.OnHanlderResultCallback {
    private LinearLayout layout_set;
    private TagCloudLayout tc_tag;
    private TagDelAdapter mTagAdapter;
    /**
     * Category tree whose children carry isChecked; this list is replaced by the tree returned
     * from TagFilterActivity.
     */
    private List<TagBean> mTagList;
    /**
     * Labels shown in the tag cloud: checked children in tree order, with the keyWords text
     * appended last when it is set.
     */
    private List<String> mTagStrList;
    private final int REQUEST_CODE_TAG = 2;
    private ImageView iv_addtag;
    private final int CODE_SET_SHOP = 1; //提交店铺修改
    private final int IMG_DEFAULT_DP = 60;//图片大小
    private ShopBean mShopBean;
    private CircleImageView civ_photo;
    /**
     * Which image slot the next gallery pick fills: 0 for logo, 1 for business image;
     * onHanlderSuccess reads it.
     */
    private int type;//标记当前上传图片类型
    private CheckBox cb_comment, cb_dynamic, cb_tag;//是否显示评论、动态、标签
    private EditText et_shopname, et_phone, et_wechat, et_input_address;//店铺名称、联系电话、微信、详细地址
    private ImageView iv_business;
    /**
     * Index 0 is the logo and index 1 the business image; each holds a local path after a pick in
     * this session and the uploaded address after upload.
     */
    private String[] urls;
    private ScrollView sv_main;
    private ParameterBean mParameterBean;
    private TextView tv_address;
    /**
     * Tells the upload callback how to map returned addresses: 0 means logo only, 1 business image
     * only, 2 both.
     */
    private int counttype;
    /**
     * Seeds the map picker; it comes from stored coordinates, device location or the last map
     * result.
     */
    private LatLng mPoint; //经纬度信息
    private final int CODE_CHOOSE_ADDRESS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_shop);
        urls = new String[2];
        // The launching intent must carry a bundle named "bundle" with a "shopBean" entry, since
        // the bean is used right away below.
        mShopBean = (ShopBean) (getIntent().getBundleExtra("bundle").getSerializable("shopBean"));
        initView();
        showData(mShopBean);
        
        // A latitude of 0 is taken as no saved location, so device location is requested and
        // arrives through setLocationAddress.
        if (mShopBean.latitude == 0) {
            startLocation();
        } else {
            mPoint = new LatLng(mShopBean.latitude, mShopBean.longitude);
        }

    }


    private void initView() {
        setTitle("设置店铺信息");
        setRightIcon(R.mipmap.icon_save);
        isHiddenRightView(false);
        mParameterBean = new ParameterBean();
        iv_business = (ImageView) findViewById(R.id.iv_business);
        sv_main = (ScrollView) findViewById(R.id.sv_main);
        et_input_address = (EditText) findViewById(R.id.et_input_address);
        tv_address = (TextView) findViewById(R.id.tv_address);
        civ_photo = (CircleImageView) findViewById(R.id.civ_photo);
        et_shopname = (EditText) findViewById(R.id.et_shopname);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_wechat = (EditText) findViewById(R.id.et_wechat);
        cb_comment = (CheckBox) findViewById(R.id.cb_comment);
        cb_dynamic = (CheckBox) findViewById(R.id.cb_dynamic);
        cb_tag = (CheckBox) findViewById(R.id.cb_tag);
        layout_set = (LinearLayout) findViewById(R.id.layout_set);
        tc_tag = (TagCloudLayout) findViewById(R.id.tc_tag);
        iv_addtag = (ImageView) findViewById(R.id.iv_addtag);

        mTagStrList = new ArrayList<String>();
        mTagList = new ArrayList<TagBean>();
        // Requires a ConfigEntity cached under "ConfigEntity"; its tag tree is the source for both
        // the tag cloud and the filter screen.
        mTagList.addAll(((ConfigEntity) ACache.get(this).getAsObject("ConfigEntity")).getAllTags());
        mTagAdapter = new TagDelAdapter(getApplicationContext(), mTagStrList);
        tc_tag.setAdapter(mTagAdapter);

        tc_tag.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                // The clicked position is an index among checked children in tree order, so pos
                // counts only checked ones. Example: groups A{a1 checked, a2} and B{b1 checked};
                // clicking position 1 gives a1 pos 0 and b1 pos 1, so b1 is unchecked. A keyword
                // entry at the end matches no child.
                if (mTagList != null && mTagList.size() > 0) {
                    int pos = -1;
                    for (TagBean b1 : mTagList) {
                        for (TagBean b2 : b1.children) {
                            if (b2.isChecked) {
                                pos++;
                                if (pos == position) {
                                    b2.isChecked = false;
                                }
                            }
                        }
                    }
                }
                // When a keyword is set it is always the last entry, so clicking the last position
                // clears keyWords and the label is removed along with it.
                if (!TextUtils.isEmpty(mParameterBean.keyWords)) {
                    if (position == mTagStrList.size() - 1) {
                        mParameterBean.keyWords = "";
                    }
                }
                // Removal comes after the tree walk so that positions still line up with the
                // checked children.
                mTagStrList.remove(position);
                mTagAdapter.notifyDataSetChanged();
            }
        });

        iv_business.setOnClickListener(this);
        iv_addtag.setOnClickListener(this);
        civ_photo.setOnClickListener(this);
        tv_address.setOnClickListener(this);
        setLoadViewHelper(sv_main);
    }


    /**
     * 获取店铺详情
     */
    private void getShopDetail() {
        // Sends empty params; the reply reaches the non-CODE_SET_SHOP branch of onSuccess, which
        // refills the form.
        showLoading();
        RequestParams params = new RequestParams();
        HttpClients.getInstance(this).getShopDetails(params, new JSONHttpResponseHandler<ShopBean>(this, ShopBean.class));
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_rightmenu:
                // The right-hand title button submits the form.
                submit();
                break;
            case R.id.tv_address:
                Bundle bundle = new Bundle();
                // Passes the current address text and point so the map opens there; the pick
                // returns under CODE_CHOOSE_ADDRESS.
                bundle.putString("des", tv_address.getText().toString());
                bundle.putParcelable("mPoint", mPoint);
                changeViewForResult(MapActivity.class, bundle, CODE_CHOOSE_ADDRESS);
                break;
            case R.id.civ_photo:
                // type is set before the dialog opens so the pick lands in the logo slot.
                type = 0;
                GalleryConfig.showDialog(SetShopActivity.this, getSupportFragmentManager(), SetShopActivity.this);
                break;
            case R.id.iv_business:
                type = 1;
                // A value of 1 means the shop is verified, per the alert text. Only choice index 1
                // ("是") opens the gallery, and index 0 cancels.
                if (mShopBean.isVerify == 1) {
                    UIAlertView.showAlertView(this, "温馨提示", "您的店铺已被认证，再次上传则需要重新认证，是否确定上传", new String[]{"否", "是"}, new UIAlertView.OnAlertViewClickListener() {
                        @Override
                        public void OnAlertViewClick(int index) {
                            switch (index) {
                                case 0:
                                    break;
                                case 1:
                                    GalleryConfig.showDialog(SetShopActivity.this, getSupportFragmentManager(), SetShopActivity.this);
                                    break;
                            }
                        }
                    });
                } else {
                    GalleryConfig.showDialog(this, getSupportFragmentManager(), this);
                }
                break;
            case R.id.iv_addtag:
                bundle = new Bundle();
                // Sends the full tree along with a limit of 10 and the current count; that count
                // includes a keyword entry when one is set.
                bundle.putSerializable("TagBean", (Serializable) mTagList);
                bundle.putInt("keyNum", 10);
                bundle.putInt("keyChooseNum", mTagStrList.size());
                changeViewForResult(TagFilterActivity.class, bundle, REQUEST_CODE_TAG);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or data-less results change nothing for either request.
        if (data == null || resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case REQUEST_CODE_TAG:
                // The list is rebuilt from the returned tree, and the keyword is re-appended so it
                // stays the last entry.
                mTagStrList.clear();
                mTagList = (List<TagBean>) data.getSerializableExtra("TagBean");
                checkedList();
                if (!TextUtils.isEmpty(mParameterBean.keyWords)) {
                    mTagStrList.add(mParameterBean.keyWords);
                }
                mTagAdapter.notifyDataSetChanged();
                break;
            case CODE_CHOOSE_ADDRESS:
                if (resultCode == RESULT_OK) {
                    // The point is copied into the bean because setShop sends the bean's
                    // coordinates, not mPoint.
                    mPoint = (LatLng) data.getExtras().get("point");
                    mShopBean.latitude = mPoint.latitude;
                    mShopBean.longitude = mPoint.longitude;
                    RegeocodeAddress address = (RegeocodeAddress) data.getExtras().get("address");
                    // The first road is used when the result lists one.
                    String road = address.getRoads().isEmpty() ? "" : address.getRoads().get(0).getName();
                    // Parts are joined with no separator, so the text holds no spaces unless a
                    // part does; this matters because the stored address is later split on spaces.
                    String des = address.getProvince() + address.getCity() + address.getDistrict() + address.getTownship() +
                            road + address.getStreetNumber().getNumber();
                    tv_address.setText(des);
                }
                break;
        }
    }

    @Override
    protected void setLocationAddress(String address, AMapLocation aMapLocation) {
        // Only mPoint changes here; the bean's coordinates change only through a map pick.
        if (aMapLocation != null) {
            mPoint = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        }
    }

    /**
     * 提交
     */
    private void submit() {
        // Checks run in this order: name, phone, map address, tags, logo. The first failure shows
        // a toast and nothing is sent.
        String shopname = et_shopname.getText().toString().trim();
        if (TextUtils.isEmpty(shopname)) {
            PromptManager.showToast(this, "请输入店铺名称");
        } else {
            String phone = et_phone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                PromptManager.showToast(this, "请输入联系电话");
            } else {
                String address = tv_address.getText().toString().trim();
                if (TextUtils.isEmpty(address)) {
                    PromptManager.showToast(getApplicationContext(), "店铺地址不能为空");
                } else {
                    // An empty list fails. The upper bound is 10 entries, or 11 when keyWords is
                    // not the "" literal, which leaves room for the trailing keyword entry.
                    if (mTagStrList == null || mTagStrList.size() == 0 ||
                            mTagStrList.size() > (mParameterBean.keyWords == "" ? 10 : 11)) {
                        PromptManager.showToast(this, getString(R.string.tip_shop));
                    } else {
                        // The logo can come from the loaded shop or from a pick in this session.
                        if (TextUtils.isEmpty(mShopBean.logo)) {
                            PromptManager.showToast(getApplicationContext(), "请选择店铺logo");
                        } else {

                            String wechat = et_wechat.getText().toString().trim();
                            // The three show flags are always sent as true, whatever the
                            // checkboxes show.
                            mShopBean.showComment = true;
                            mShopBean.showTag = true;
                            mShopBean.showActive = true;
                            mShopBean.mobileNumber = phone;
                            mShopBean.webchat = wechat;
                            // The loading HUD covers both the upload and the request; on upload
                            // failure it is dismissed in the upload callback.
                            SimpleHUD.showLoadingMessage(SetShopActivity.this, true);
                            // urls only hold images picked in this session, so with none picked
                            // the request goes out directly with the existing images.
                            if (!TextUtils.isEmpty(urls[0]) && !TextUtils.isEmpty(urls[1])) {
                                counttype = 2;
                                startUpLoadBitmap(urls);
                            } else if (!TextUtils.isEmpty(urls[0])) {
                                counttype = 0;
                                startUpLoadBitmap(urls);
                            } else if (!TextUtils.isEmpty(urls[1])) {
                                counttype = 1;
                                startUpLoadBitmap(urls);
                            } else {
                                setShop();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置返回店铺信息
     */
    private void setShop() {
        // The keyword entry is stripped from the tag list because it is sent on its own as
        // keyWords.
        if (!TextUtils.isEmpty(mParameterBean.keyWords)) {
            mTagStrList.remove(mTagStrList.size() - 1);
        }
        RequestParams params = new RequestParams();
        // The id is sent only when the bean has one.
        if (!TextUtils.isEmpty(mShopBean.id)) {
            params.put("id", mShopBean.id);
        }
        params.put("title", et_shopname.getText().toString().trim());
        params.put("webchat", mShopBean.webchat);
        params.put("mobileNumber", mShopBean.mobileNumber);
        // When set, the logo value here is the uploaded address, because setShop runs after the
        // upload callback has replaced the local path.
        if (!TextUtils.isEmpty(urls[0])) {
            params.put("logo", urls[0]);
        }
        params.put("showComment", Boolean.valueOf(mShopBean.showComment));
        params.put("showTag", Boolean.valueOf(mShopBean.showTag));
        params.put("showActive", Boolean.valueOf(mShopBean.showActive));
        params.put("tags", StringUtil.getTagString(mTagStrList));
        params.add("keyWords",mParameterBean.keyWords);
        params.add("longitude", "" + mShopBean.longitude);
        params.add("latitude", "" + mShopBean.latitude);
        if (!TextUtils.isEmpty(urls[1])) {
            params.add("businessImg",urls[1]);
        }
        // Stored as "<map text> <detail>" with one space; showData splits on spaces to refill both
        // fields.
        params.add("address", tv_address.getText().toString().trim() + " " + et_input_address.getText().toString().trim());
        HttpClients.getInstance(this).setShop(params, new JSONHttpResponseHandler<ShopBean>(this, null, CODE_SET_SHOP));
    }

    @Override
    public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
        // Only the first returned photo is used.
        if (type == 0) {
            //设置logo
            urls[0] = resultList.get(0).getPhotoPath();
            mShopBean.logo = urls[0];
            // The preview is decoded at 60dp square, converted to pixels.
            ImageUtil.displayImage(this, new File(urls[0]), civ_photo, DensityUtil.dip2px(this, IMG_DEFAULT_DP), DensityUtil.dip2px(this, IMG_DEFAULT_DP));
        } else if (type == 1) {
            //营业执照
            urls[1] = resultList.get(0).getPhotoPath();
            mShopBean.businessImg = urls[1];
            ImageUtil.displayImage(this, new File(urls[1]), iv_business, DensityUtil.dip2px(this, IMG_DEFAULT_DP), DensityUtil.dip2px(this, IMG_DEFAULT_DP));

        }
    }

    @Override
    public void onHanlderFailure(int requestCode, String errorMsg) {

    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        // Any success other than CODE_SET_SHOP is treated as a shop-detail reply.
        if (what == CODE_SET_SHOP) {
            PromptManager.showToast(this, "设置成功");
            try {
                // Reads data.id from the reply and saves it on the cached userBean. A JSON error
                // is only logged, and the screen still closes.
                String shopid = new JSONObject(responeString).getJSONObject("data").getString("id");
                UserBean userBean = (UserBean) ACache.get(this).getAsObject("userBean");
                userBean.shopId = shopid;
                ACache.get(this).put("userBean", userBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // RESULT_OK is set only while MainActivity is in the managed activity stack.
            if (AppManager.getAppManager().getActivity(MainActivity.class) != null) {
                setResult(RESULT_OK);
            }
            finish();


        } else {
            if (!TextUtils.isEmpty(responeString)) {
                mShopBean = (ShopBean) bean;
                showData(mShopBean);

            }
        }
    }

    /**
     * 显示数据
     * @param mShopBean
     */
    private void showData(ShopBean mShopBean) {
        if (mShopBean != null) {
            // A value of 2 means review was rejected, per the toast.
            if (mShopBean.isVerify == 2) {
                PromptManager.showToast(this, "您的认证资料审核未通过，请重新上传");
            }
            if (!TextUtils.isEmpty(mShopBean.logo))
                ImageUtil.displayImage(this, mShopBean.logo, civ_photo);
            if (!TextUtils.isEmpty(mShopBean.businessImg))
                ImageUtil.displayImage(this, mShopBean.businessImg, iv_business);
            // The phone is filled in before the cursor is put at its end below.
            et_phone.setText(mShopBean.mobileNumber);
            // The cursor goes to the end of the name when there is one, otherwise to the end of
            // the phone.
            if (!TextUtils.isEmpty(mShopBean.title)) {
                et_shopname.setText(mShopBean.title);
                et_shopname.setSelection(mShopBean.title.length());
            } else {
                if(!TextUtils.isEmpty(mShopBean.mobileNumber )) {
                    et_phone.setSelection(mShopBean.mobileNumber.length());
                }
            }
            if (!TextUtils.isEmpty(mShopBean.address)) {
                // The map text is the first space-separated piece and the detail the second; later
                // pieces are not shown.
                String[] address = mShopBean.address.split(" ");
                if (!TextUtils.isEmpty(address[0])) {
                    tv_address.setText(address[0]);
                }
                if (address.length >= 2) {
                    et_input_address.setText(address[1]);
                }
            }
            et_wechat.setText(mShopBean.webchat);
            cb_comment.setChecked(mShopBean.showComment);
            cb_dynamic.setChecked(mShopBean.showActive);
            cb_tag.setChecked(mShopBean.showTag);
            // Checks each tree child whose id equals an id in the shop's tagsInfo, so the tag
            // cloud starts with the shop's current tags.
            if (mShopBean.tagsInfo != null && mShopBean.tagsInfo.size() > 0) {
                for (TagBean b1 : mTagList) {
                    for (TagBean b2 : b1.children) {
                        for (TagBean b3 : mShopBean.tagsInfo) {
                            if (b3.id == b2.id) {
                                b2.isChecked = true;
                            }
                        }
                    }
                }
            }
            // Appends the checked tags to mTagStrList; this call does not clear it first.
            checkedList();
            mTagAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Walks groups, then children, in order and appends each checked child's tag, which sets the
     * order that itemClick positions rely on.
     */
    private void checkedList() {
        for (TagBean b1 : mTagList) {
            for (TagBean b2 : b1.children) {
                if (b2.isChecked) {
                    mTagStrList.add(b2.tag);
                }
            }
        }
    }


    @Override
    public void onSuccess(boolean isSucc, String[] uploadSuccessedAddress, String[] uploadFailedAddress) {
        super.onSuccess(isSucc, uploadSuccessedAddress, uploadFailedAddress);
        // counttype picks the mapping. Example: with counttype 1, uploadSuccessedAddress[0] is the
        // business image; with 2, index 0 is the logo and index 1 the business image.
        if (isSucc) {
            switch (counttype) {
                case 0:
                    urls[0] = uploadSuccessedAddress[0];
                    mShopBean.logo = urls[0];
                    break;
                case 1:
                    urls[1] = uploadSuccessedAddress[0];
                    mShopBean.businessImg = urls[1];
                    break;
                case 2:
                    urls[0] = uploadSuccessedAddress[0];
                    urls[1] = uploadSuccessedAddress[1];
                    mShopBean.logo = urls[0];
                    mShopBean.businessImg = urls[1];
                    break;
            }
            setShop();
        } else {
            // On upload failure no request is sent, and urls keep their local paths for a retry.
            SimpleHUD.dismiss();


            PromptManager.showToast(this, "上传图片失败");
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        // Only detail-load failures show the retry view; a failed CODE_SET_SHOP is left to the
        // base class.
        if (what != CODE_SET_SHOP) {
            showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getShopDetail();
                }
            });
        }
    }

    /**
     * 关闭键盘事件
     */
    private void close() {
        // Hides the soft keyboard only when the method manager is active and the focused view has
        // a window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
