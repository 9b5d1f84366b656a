/*
 * Collects the applicant's basic details for a role application, checks them, and sends them to
 * the server as a new or modified order after uploading an ID photo. Form values and upload
 * results are written into the OrderBean held by the hosting AppleRoleManagerActivity, which
 * submitData turns into request parameters. The Next button runs isValidate, then either uploads
 * the photo on a looper thread through upLoadBitmap or submits or moves on directly. Upload
 * success leads to submitData, and the server's answer to the order request arrives in onSuccess
 * with what UPLOAD_INFO and switches the activity to another step. The type field records which
 * picture a camera result belongs to; an ID card shot taken with type 3 is sent for recognition,
 * and the reply in mHandler fills name, ID number and sex.
 */
package com.elsatro.service.ui.apply;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSON;
import com.baoyz.actionsheet.ActionSheet;
import com.elsatro.service.R;
import com.elsatro.service.adapter.TextAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.IdCardBean;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.bean.ParameterBean;
import com.elsatro.service.bean.UploadFileBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.entengine.FileUploadManager;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.city.CitySelectActivity;
import com.elsatro.service.ui.personal.MyTextDialog;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.ActivityUtils;
import com.elsatro.service.utils.AllCapTransformationMethod;
import com.elsatro.service.utils.BankUtil;
import com.elsatro.service.utils.BitmapLoader;
import com.elsatro.service.utils.BitmapUtils;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.utils.PermissionUtils;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.utils.StringUtil;
import com.elsatro.service.widget.GalleryFinal.GalleryConfig;
import com.elsatro.service.widget.NestRadioGroup;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;
import com.lzy.ninegrid.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives camera and gallery results through GalleryFinal, which is why the type field must
 * be set before any camera call.
 */
public class BaseInfoFragment extends ElsaTroBaseFragment implements GalleryFinal.OnHanlderResultCallback {
    private LinearLayout line_srouce, layout_group_photo;
    private TextView tv_city, tv_photo, tv_sex, tv_supp_bank, tv_role;
    private EditText et_name, et_idcard, et_address, et_bank, et_bank_number, et_phone, et_recommend_phone;
    private Button btn_pervious, btn_next;
    private View rootView;
    private ImageView iv_photo, iv_group_photo, iv_identify;
    private Bitmap ivPhotoBitmap, idcardPhotoBitmap;
    /**
     * Picks the active or passive path in onClick, isValidate and onSuccess; isValidate stores its
     * negation as isPassive.
     */
    private boolean isActive;
    private Thread mBitmapThread;
    /**
     * Written by the upload thread and read by the thread that runs the upload callbacks, hence
     * volatile.
     */
    private volatile Looper mUploadLooper;
    private int type;                                         //上传图片类型  0：上传身份证背面照片  1：上传团队合照  3：扫描身份证
    /**
     * These values are passed as the what code of network handlers and come back in onSuccess and
     * onFail; LOCATION_INFO is also the request code for the city picker.
     */
    private final int UPLOAD_REQUESTCODE = 1, UPLOAD_GROUP_CODE = 2, UPLOAD_INFO = 3, LOCATION_INFO = 4;
    private RadioButton rb_recommend;
    private NestRadioGroup nrg_group;
    /**
     * The activity's shared order object, re-read from the activity in several methods, so edits
     * here are seen by the other steps.
     */
    private OrderBean requestParaBean;
    /**
     * Each list holds at most the one most recent photo, and it is handed to the image preview
     * from the action sheet.
     */
    private List<ImageInfo> idCardLists;
    private List<ImageInfo> ivPhotoLists;
    private boolean is2st;                                  //添加的时候false,修改的时候true


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, so field values survive when the fragment's view
        // is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_baseinfo, null);
            initView(rootView);
        }
        // A reused view may still be attached to its old parent, and adding it again without this
        // removal would throw.
        ViewGroup vg = (ViewGroup) rootView.getParent();
        if (vg != null) {
            vg.removeView(rootView);
        }
        return rootView;
    }

    private void initView(View rootView) {
        idCardLists = new ArrayList<>();
        ivPhotoLists = new ArrayList<>();
        iv_identify = (ImageView) rootView.findViewById(R.id.iv_identify);
        tv_supp_bank = (TextView) rootView.findViewById(R.id.tv_supp_bank);
        tv_role = (TextView) rootView.findViewById(R.id.tv_role);
        line_srouce = (LinearLayout) rootView.findViewById(R.id.line_srouce);
        tv_city = (TextView) rootView.findViewById(R.id.tv_city);
        et_phone = (EditText) rootView.findViewById(R.id.et_phone);
        tv_photo = (TextView) rootView.findViewById(R.id.tv_photo);
        rb_recommend = (RadioButton) rootView.findViewById(R.id.rb_recommend);

        iv_group_photo = (ImageView) rootView.findViewById(R.id.iv_group_photo);
        layout_group_photo = (LinearLayout) rootView.findViewById(R.id.layout_group_photo);
        et_name = (EditText) rootView.findViewById(R.id.et_name);
        tv_sex = (TextView) rootView.findViewById(R.id.tv_sex);
        et_idcard = (EditText) rootView.findViewById(R.id.et_idcard);
        et_address = (EditText) rootView.findViewById(R.id.et_address);
        et_bank = (EditText) rootView.findViewById(R.id.et_bank);
        et_bank_number = (EditText) rootView.findViewById(R.id.et_bank_number);
        iv_photo = (ImageView) rootView.findViewById(R.id.iv_photo);
        et_recommend_phone = (EditText) rootView.findViewById(R.id.et_recommend_phone);
        nrg_group = (NestRadioGroup) rootView.findViewById(R.id.nrg_group);
        btn_pervious = (Button) rootView.findViewById(R.id.btn_pervious);
        btn_pervious.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
        btn_next = (Button) rootView.findViewById(R.id.btn_next);

        tv_city.setOnClickListener(this);
        tv_photo.setOnClickListener(this);
        btn_pervious.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        iv_group_photo.setOnClickListener(this);
        iv_photo.setOnClickListener(this);
        tv_sex.setOnClickListener(this);
        tv_supp_bank.setOnClickListener(this);
        iv_identify.setOnClickListener(this);

        // Lower-case letters, such as a trailing x, are only shown in upper case; isValidate
        // upper-cases the stored value itself.
        et_idcard.setTransformationMethod(new AllCapTransformationMethod());
        et_bank_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The bank is looked up only when exactly six characters are present. For example,
                // typing the sixth digit fills et_bank from BankUtil, while longer input leaves
                // et_bank as it was, so the user can still edit it.
                String str = s.toString();
                et_bank_number.setTextSize(13);
                if (str.length() == 6) {
                    String name = BankUtil.getNameOfBank(str.toCharArray(), 0);
                    et_bank.setText(name);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Assumes a UserBean is cached under "userBean"; the phone field is filled from it and
        // locked.
        UserBean mUserBean = (UserBean) ACache.get(getActivity()).getAsObject("userBean");
        line_srouce.setVisibility(View.VISIBLE);
        layout_group_photo.setVisibility(View.GONE);
        et_phone.setEnabled(false);
        et_phone.setText(mUserBean.mobileNumber);

        requestParaBean = ((AppleRoleManagerActivity) getActivity()).getRequestParaBean();
        nrg_group.setOnCheckedChangeListener(new NestRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(NestRadioGroup group, int checkedId) {
                RadioButton mRadioButton = (RadioButton) nrg_group.findViewById(checkedId);
                // Choosing the recommend option shows the referrer phone field. Any option copies
                // its label into recommentSource, which isValidate later overrides with a fixed
                // label when the recommend option is checked.
                if (checkedId == R.id.rb_recommend) {
                    et_recommend_phone.setVisibility(View.VISIBLE);
                    et_recommend_phone.requestFocus();
                } else {
                    et_recommend_phone.setVisibility(View.GONE);
                    et_recommend_phone.clearFocus();
                }
                requestParaBean.recommentSource = mRadioButton.getText().toString();
            }
        });


        tv_role.setText(requestParaBean.getRole());
        // An order sent back for changes opens filled in and is submitted as a modification.
        if (requestParaBean.status.equals("STEP1_MODIFY_INFO")) {
            is2st = true;
            showData();
        }

        // Posting delays the guide until iv_identify has been laid out, so its screen position and
        // height are real rather than zero.
        iv_identify.post(new Runnable() {
            @Override
            public void run() {
                addGuideImage(R.mipmap.im_tjzl_sys_zyts);
            }
        });


    }

    /**
     * Checks fields in order and stops at the first failure with a toast, returning false. Only
     * when every check passes are the values copied into the shared OrderBean and true returned,
     * so a failed check leaves the bean unchanged.
     */
    private boolean isValidate() {
        boolean isSuccess = false;
        requestParaBean = ((AppleRoleManagerActivity) getActivity()).getRequestParaBean();
        String name = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            PromptManager.showToast(getActivity(), "请输入名字");
            return isSuccess;
        }

        String idcard = et_idcard.getText().toString().trim();
        if (TextUtils.isEmpty(idcard)) {
            PromptManager.showToast(getActivity(), "请输入身份证号码");
            return isSuccess;
        }
        // Any trimmed value of 16 characters or more passes here; there is no upper bound or
        // checksum.
        if (idcard.length() < 16) {
            PromptManager.showToast(getActivity(), "请输入正确的身份证号码");
            return isSuccess;
        }

        String address = et_address.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            PromptManager.showToast(getActivity(), "请输入现居住地址");
            return isSuccess;
        }
        String bank_number = et_bank_number.getText().toString().trim();
        if (TextUtils.isEmpty(bank_number)) {
            PromptManager.showToast(getActivity(), "请输入银行卡卡号");
            return isSuccess;
        }
        // The length is taken from the untrimmed text, so for example 16 digits with a trailing
        // space counts as 17 and is rejected.
        if (et_bank_number.getText().length() != 16 && et_bank_number.getText().length() != 19) {
            PromptManager.showToast(getActivity(), "请输入正确的银行卡卡号");
            return isSuccess;
        }
        String bank = et_bank.getText().toString().trim();
        if (TextUtils.isEmpty(bank)) {
            PromptManager.showToast(getActivity(), "请输入卡属银行");
            return isSuccess;
        }
        String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            PromptManager.showToast(getActivity(), "请输入电话号码");
            return isSuccess;
        }
        if (!StringUtil.isMobileNO(phone)) {
            PromptManager.showToast(getActivity(), "请输入正确的电话号码");
            return isSuccess;
        }
        String city = tv_city.getText().toString();
        if (TextUtils.isEmpty(city)) {
            PromptManager.showToast(getActivity(), "请选择城市");
            return isSuccess;
        }

        // A new application needs a freshly taken ID photo; a modification can keep the photo
        // already on the server.
        if (!is2st) {
            if (idcardPhotoBitmap == null) {
                PromptManager.showToast(getActivity(), "请选择身份证照片");
                return isSuccess;
            }
        }


        if (rb_recommend.isChecked()) {
            // On the active path the referrer phone is not typed but set to the logged-in user's
            // own number from the cache.
            if (!isActive) {
                if (TextUtils.isEmpty(et_recommend_phone.getText().toString())) {
                    PromptManager.showToast(getActivity(), "请输入推荐人电话号码");
                    return isSuccess;
                }
            } else {
                UserBean mUserBean = (UserBean) ACache.get(getActivity()).getAsObject("userBean");
                et_recommend_phone.setText(mUserBean.mobileNumber);
            }
            requestParaBean.recommentSource = "推荐人";
            requestParaBean.recommentPhone = et_recommend_phone.getText().toString().trim();
        } else {
            requestParaBean.recommentPhone = "";
        }

        requestParaBean.realName = name;
        requestParaBean.city = city;
        requestParaBean.applyUserPhone = phone;
        requestParaBean.idNumber = idcard.toUpperCase();
        requestParaBean.liveAddress = address;
        // Any sex text other than the male label, including empty, is stored as "0".
        requestParaBean.applyUserGender = tv_sex.getText().toString().trim().equals("男") ? "1" : "0";
        requestParaBean.bankCardNumber = bank_number;
        requestParaBean.cardBank = bank;
        requestParaBean.isPassive = !isActive;
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_next:
                // Nothing happens unless every field is valid, and isValidate has by then written
                // the form into requestParaBean.
                if (isValidate()) {
                    if (!isActive) {
                        if (!is2st) {  //添加
                            // When the ID photo has already been uploaded on a new application,
                            // this step moves straight to step 2 without submitting again.
                            if (TextUtils.isEmpty(requestParaBean.handleIdImageUrl)) {
                                upLoadBitmap(idcardPhotoBitmap, UPLOAD_REQUESTCODE);
                            } else {
                                AppleRoleManagerActivity mAppleRoleManagerActivity = (AppleRoleManagerActivity) getActivity();
                                mAppleRoleManagerActivity.changeFragment(2);
                            }
                        } else {  //修改
                            // A modification without a new photo submits at once, keeping the
                            // existing handleIdImageUrl; otherwise the upload's success callback
                            // does the submit.
                            if (idcardPhotoBitmap == null) {
                                submitData();
                            } else {
                                upLoadBitmap(idcardPhotoBitmap, UPLOAD_REQUESTCODE);
                            }
                        }

                    } else {
                        // Uploads are asynchronous, so the first press usually only starts the
                        // upload and returns at the check below; a later press moves on once both
                        // URLs are set.
                        if (TextUtils.isEmpty(requestParaBean.handleIdImageUrl)) {
                            upLoadBitmap(idcardPhotoBitmap, UPLOAD_REQUESTCODE);
                        }
                        if (TextUtils.isEmpty(requestParaBean.handleIdImageUrl) || TextUtils.isEmpty(requestParaBean.groupImageUrl)) {
                            return;
                        }

                        ((AppleRoleManagerActivity) getActivity()).changeFragment(2);
                    }
                }
                break;
            case R.id.btn_pervious:
                ((AppleRoleManagerActivity) getActivity()).changeFragment(0);
                break;
            case R.id.iv_photo:
                // type 0 marks the result as the ID photo for onHanlderSuccess and the action
                // sheet.
                showPhoto(0, idcardPhotoBitmap, requestParaBean.handleIdImageUrl);
                break;
            case R.id.tv_city:
                Bundle bundle = new Bundle();
                ParameterBean mParameterBean = new ParameterBean();
                // The city picker returns its choice as a ParameterBean extra, read in
                // onActivityResult under LOCATION_INFO.
                mParameterBean.flag = "request";
                bundle.putSerializable("ParameterBean", mParameterBean);
                changeViewForResult(CitySelectActivity.class, bundle, LOCATION_INFO);
                break;
            case R.id.tv_photo:
            case R.id.iv_group_photo:
                showPhoto(1, ivPhotoBitmap, requestParaBean.groupImageUrl);
                break;

            case R.id.iv_identify:
                // type 3 makes the next camera result go to card recognition instead of being kept
                // as a photo.
                type = 3;
                if (PermissionUtils.hasPermission(getActivity(), PermissionUtils.PERMISSIONS_STORAGE[1])) {
                    GalleryConfig.openCamera(this);
                } else {
                    PermissionUtils.verifyStoragePermissions(getActivity());
                }
                break;
            case R.id.tv_sex:               //性别
                showDialog();
                break;
            case R.id.tv_supp_bank:         //支持银行
                changeView(SupportBankActivity.class, null);
                break;


            default:
                break;
        }
    }

    /**
     * With neither an uploaded URL nor a local bitmap, the camera opens directly; otherwise an
     * action sheet offers retake or preview. Storage permission is requested instead when missing,
     * and the camera is not opened in that case.
     */
    private void showPhoto(int type, Bitmap bitmap, String path) {
        this.type = type;
        if (TextUtils.isEmpty(path)) {
            if (bitmap == null) {
                if (PermissionUtils.hasPermission(getActivity(), PermissionUtils.PERMISSIONS_STORAGE[1])) {
                    GalleryConfig.openCamera(this);
                } else {
                    PermissionUtils.verifyStoragePermissions(getActivity());
                }
            } else {
                showSheetDialog();
            }
        } else {
            showSheetDialog();
        }
    }

    /**
     * The caller's bitmap is converted to bytes on the new thread, so it must not be recycled
     * while the upload is pending.
     */
    private void upLoadBitmap(final Bitmap showBitmap, int code) {
        if (!SimpleHUD.isShow()) {
            SimpleHUD.showLoadingMessage(getActivity(), "上传中...", true);
        }
        // Only one upload thread runs at a time. The field is cleared again when the upload
        // answers (success, failure or onFail), so a tap while an upload is pending only re-shows
        // the HUD. The code argument is not passed to the upload.
        if (mBitmapThread == null) {
            mBitmapThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    UploadFileBean uploadFileBean = new UploadFileBean(BitmapUtils.Bitmap2Bytes(showBitmap), null);
                    ArrayList<UploadFileBean> list = new ArrayList<UploadFileBean>();
                    list.add(uploadFileBean);
                    // FileUploadManager is created after the looper is prepared, so any handler it
                    // makes on this thread binds to that looper. Looper.loop then keeps the thread
                    // alive until quitUploadLooper ends it from a callback.
                    Looper.prepare();
                    mUploadLooper = Looper.myLooper();
                    FileUploadManager manager = new FileUploadManager(getActivity(), list, BaseInfoFragment.this);
                    manager.startUploadFile();
                    Looper.loop();
                }
            });
            mBitmapThread.start();
        }
    }


    @Override
    public void onSuccess(boolean isSucc, String[] uploadSuccessedAddress, String[] uploadFailedAddress) {
        super.onSuccess(isSucc, uploadSuccessedAddress, uploadFailedAddress);
        quitUploadLooper();
        if (isSucc) {
            mBitmapThread = null;
            // The first returned address is stored as the ID photo URL.
            requestParaBean.handleIdImageUrl = uploadSuccessedAddress[0];
            // Passive applicants submit at once; the active path uploads the group photo next
            // unless it already has a URL.
            if (!isActive) {  //判断是否是被动
                submitData();
            } else {
                if (TextUtils.isEmpty(requestParaBean.groupImageUrl)) {
                    upLoadBitmap(ivPhotoBitmap, UPLOAD_GROUP_CODE);
                }
            }
        } else {
            mBitmapThread = null;
            SimpleHUD.dismiss();
            PromptManager.showToast(getActivity(), "上传失败");
        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        requestParaBean = ((AppleRoleManagerActivity) getActivity()).getRequestParaBean();

        switch (what) {
            case UPLOAD_GROUP_CODE: //上传团队合照图片
                // The group photo URL is built from the cached "qiniu_url" base, a file separator
                // and the returned string; the submit waits until both URLs are known.
                requestParaBean.groupImageUrl = ACache.get(getActivity()).getAsString("qiniu_url") + File.separator + responeString;
                if (isActive && !TextUtils.isEmpty(requestParaBean.handleIdImageUrl) && !TextUtils.isEmpty(requestParaBean.groupImageUrl)) {
                    submitData();
                }
                break;
            case UPLOAD_INFO:  //提交数据
                SimpleHUD.dismiss();
                // The server's data field is taken as the order id, so a later modification can
                // send it back.
                BaseBean b = JSON.parseObject(responeString, BaseBean.class);
                requestParaBean.id = b.data;
                // Modifications jump to step 4 and new applications to step 2.
                if (requestParaBean.status.equals("STEP1_MODIFY_INFO")) {
                    ((AppleRoleManagerActivity) getActivity()).changeFragment(4);
                } else {
                    ((AppleRoleManagerActivity) getActivity()).changeFragment(2);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Copies the volatile field once so the null check and the quit act on the same looper; the
     * field is cleared so a second call does nothing.
     */
    private void quitUploadLooper() {
        Looper looper = mUploadLooper;
        if (looper != null) {
            looper.quit();
            mUploadLooper = null;
        }
    }

    /**
     * Builds the order from the bean stored in the activity, so it must run after isValidate has
     * written the form there.
     */
    private void submitData() {
        //基础信息
        OrderBean requestParaBean = ((AppleRoleManagerActivity) getActivity()).getRequestParaBean();
        RequestParams params = new RequestParams();
        if (requestParaBean.status.equals("STEP1_MODIFY_INFO")) {
            // Only a modification sends the id, which tells the server to update rather than
            // create.
            params.add("id", requestParaBean.id);  //修改需要传入Id
        }
        params.add("applyRole", requestParaBean.applyRole);                    //申请人的角色
        params.add("applyUser", requestParaBean.realName);                    //申请人的名字
        params.add("applyUserGender", requestParaBean.applyUserGender);    //性别1为男，0为女
        params.add("applyUserPhone", requestParaBean.applyUserPhone);            //申请人的电话号
        params.add("bankCardNumber", requestParaBean.bankCardNumber);                    //银行卡号
        params.add("idNumber", requestParaBean.idNumber);    //身份证号
        params.add("liveAddress", requestParaBean.liveAddress);            //居住地址
        params.add("handleIdImageUrl", requestParaBean.handleIdImageUrl);    //身份证反面照
        params.add("cardBank", requestParaBean.cardBank);                    //卡属银行
        params.add("location", requestParaBean.city);    //城市
        // Boolean values go through put, while strings go through add.
        params.put("isPassive", Boolean.valueOf(requestParaBean.isPassive));            //是否时被动
        params.add("recommentSource", requestParaBean.recommentSource);            //推荐来源
        params.put("isServiceApp", Boolean.valueOf(true));

        // Optional fields are left out entirely when empty rather than sent blank.
        if (!TextUtils.isEmpty(requestParaBean.recommentPhone)) {
            params.add("recommentPhone", requestParaBean.recommentPhone);            //推荐人电话号
        }
        if (!TextUtils.isEmpty(requestParaBean.groupImageUrl)) {
            params.add("groupImageUrl", requestParaBean.groupImageUrl);    //团队合照
        }

        // The reply comes back to onSuccess or onFail with what UPLOAD_INFO.
        HttpClients.getInstance(getActivity()).createOrder(params, new JSONHttpResponseHandler<BaseBean>(this, null, UPLOAD_INFO));
    }

    /**
     * Fills the form from an order returned for changes. applyUserGender and, when there is no
     * referrer phone, recommentSource must be non-null, or equals throws.
     */
    private void showData() {
        requestParaBean = ((AppleRoleManagerActivity) getActivity()).getRequestParaBean();
        if (requestParaBean != null) {
            tv_role.setText(requestParaBean.getRole());
            et_bank_number.setText(requestParaBean.bankCardNumber);
            et_name.setText(requestParaBean.realName);
            et_idcard.setText(requestParaBean.idNumber);
            et_address.setText(requestParaBean.liveAddress);
            et_bank.setText(requestParaBean.cardBank);
            et_phone.setText(requestParaBean.applyUserPhone);
            tv_city.setText(requestParaBean.city);
            tv_sex.setText(requestParaBean.applyUserGender.equals("1") ? "男" : "女");
            et_recommend_phone.setText(requestParaBean.recommentPhone);
            if (!TextUtils.isEmpty(requestParaBean.recommentPhone)) {
                rb_recommend.setChecked(true);
            } else {
                // Relies on the radio group's child order: index 1 is taken as the platform option
                // and index 2 as the remaining one.
                if (requestParaBean.recommentSource.equals("平台获知")) {
                    ((RadioButton) nrg_group.getChildAt(1)).setChecked(true);
                } else {
                    ((RadioButton) nrg_group.getChildAt(2)).setChecked(true);
                }
            }


            // Existing server images are shown so showPhoto offers the action sheet instead of
            // opening the camera.
            if (!TextUtils.isEmpty(requestParaBean.groupImageUrl)) {
                ImageUtil.displayImage(getActivity(), requestParaBean.groupImageUrl, iv_group_photo);
            }
            if (!TextUtils.isEmpty(requestParaBean.handleIdImageUrl)) {
                ImageUtil.displayImage(getActivity(), requestParaBean.handleIdImageUrl, iv_photo);
            }

        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        SimpleHUD.dismiss();
        // Both image URLs are cleared whatever request failed, except that a modification without
        // a new ID photo keeps its existing ID photo URL. The next Next press therefore uploads
        // again instead of reusing an earlier URL.
        if (!is2st || idcardPhotoBitmap != null) {
            requestParaBean.handleIdImageUrl = "";
        }
        requestParaBean.groupImageUrl = "";
        quitUploadLooper();
        mBitmapThread = null;
        switch (what) {
            case UPLOAD_REQUESTCODE:
            case UPLOAD_GROUP_CODE:
                mBitmapThread = null;
                PromptManager.showToast(getActivity(), "上传照片失败");
                break;
            default:
                // Any other request shows the exception's message, so ex is expected to be
                // non-null here.
                PromptManager.showToast(getActivity(), ex.getMessage());
                break;
        }
    }

    private void showDialog() {
        // The chosen text from the sex string array is written as shown, and isValidate maps the
        // male label to "1".
        final List<String> mlist = Arrays.asList(getResources().getStringArray(R.array.sex));
        MyTextDialog myTextDialog = new MyTextDialog(getActivity(), new TextAdapter(getContext(), mlist));
        myTextDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_sex.setText(mlist.get(position));
            }
        });
        myTextDialog.show();
    }

    protected void showSheetDialog() {
        GalleryConfig.showDialog(getActivity(), getChildFragmentManager(), new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                // Index 0 retakes with the current type, so the new result replaces the same
                // picture; index 1 previews the ID photo list for type 0 and the group photo list
                // otherwise.
                switch (index) {
                    case 0:
                        if (PermissionUtils.hasPermission(getActivity(), PermissionUtils.PERMISSIONS_STORAGE[1])) {
                            GalleryConfig.openCamera(BaseInfoFragment.this);
                        } else {
                            PermissionUtils.verifyStoragePermissions(getActivity());
                        }
                        break;
                    case 1:
                        ActivityUtils.toImagePreviewActivity(getActivity(), type == 0 ? idCardLists : ivPhotoLists, 0);
                        break;
                    default:
                        break;
                }
            }
        }, "重新拍照", "预览图片").show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LOCATION_INFO:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ParameterBean mParameterBean = (ParameterBean) data.getSerializableExtra("city");
                    if (mParameterBean != null) {
                        tv_city.setText(mParameterBean.city);
                    }
                }
                break;
        }
    }

    @Override
    public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {

        for (PhotoInfo photoInfo : resultList) {
            ImageInfo img = new ImageInfo();
            img.url = photoInfo.getPhotoPath();
            if (type == 0) {
                idCardLists.clear();
                idCardLists.add(img);
                // The decoded bitmap is what upLoadBitmap later sends; a new one here makes a
                // modification upload again.
                idcardPhotoBitmap = BitmapLoader.getBitmapFromFileDefalut(img.url);
                iv_photo.setImageBitmap(idcardPhotoBitmap);
            } else if (type == 1) {
                ivPhotoBitmap = BitmapLoader.getBitmapFromFileDefalut(img.url);
                ivPhotoLists.clear();
                ivPhotoLists.add(img);
                iv_group_photo.setImageBitmap(ivPhotoBitmap);
            } else if (type == 3) {
                SimpleHUD.showLoadingMessage(getActivity(), true);
                // The recognition reply arrives in mHandler, which also dismisses this loading
                // message.
                HttpClients.scanningCard("2", img.url, BaseInfoFragment.this, mHandler);
            }
        }

    }

    /**
     * Receives card recognition replies: msg.obj holds a string, 400 carries an error text, and
     * 200 carries JSON. Any other code only dismisses the HUD.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SimpleHUD.dismiss();
            String json = (String) msg.obj;
            switch (msg.what) {
                case 400: //错误链接
                    PromptManager.showToast(getActivity(), json);
                    break;
                case 200:
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // Reads only the first card's items, an array of entries whose desc label
                        // names the field and whose content holds the value; labels not matched
                        // below are ignored.
                        JSONArray jsonArray = jsonObject.getJSONArray("cardsinfo");
                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                        String resultJson = jsonObject1.getString("items");
                        Log.i("scanlog", "解析出来的数据");
                        List<IdCardBean> idCardBeanList = JSON.parseArray(resultJson, IdCardBean.class);
                        for (IdCardBean idCardBean : idCardBeanList) {
                            if (idCardBean.desc.equals("姓名")) {
                                et_name.setText(idCardBean.content);
                            } else if (idCardBean.desc.equals("公民身份号码")) {
                                et_idcard.setText(idCardBean.content);
                            } else if (idCardBean.desc.equals("性别")) {
                                tv_sex.setText(idCardBean.content);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        PromptManager.showToast(getActivity(), "识别失败， 请重试...");
                    }

                    break;
            }
        }
    };

    /**
     * Camera or gallery failures are ignored, leaving the form and stored photos as they were.
     */
    @Override
    public void onHanlderFailure(int requestCode, String errorMsg) {

    }

    /**
     * 添加引导图
     *
     * @param guideResourceId
     */
    private void addGuideImage(int guideResourceId) {
        //判断是否已经引导过
        if(!TextUtils.isEmpty(ACache.get(getActivity()).getAsString("isroleEnty"))){
            // The guide is shown once; tapping the overlay stores "isroleEnty" in the cache, and
            // any non-empty stored value skips it afterwards.
            return;
        }
        int[] locations = new int[2];
        // getLocationOnScreen fills x then y, so imgTop holds x and imgRight holds y; only
        // imgRight is used below.
        iv_identify.getLocationOnScreen(locations);
        final int imgTop = locations[0];
        final int imgRight = locations[1];

        final ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        // The overlay is added only when the content view is a FrameLayout; any other root shows
        // no guide and sets no flag.
        if (rootView instanceof FrameLayout) {
            final FrameLayout frameLayout = (FrameLayout) rootView;
            if (guideResourceId != 0) {
                Drawable drawable = getResources().getDrawable(guideResourceId);
                final FrameLayout frameLayout1 = new FrameLayout(getActivity());
                frameLayout1.setBackgroundResource(R.drawable.framenlayout_bg);
                // The full-screen overlay covers the form, so taps reach the form again only after
                // the overlay removes itself.
                frameLayout1.setLayoutParams(new FrameLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
                ImageView guideImage = new ImageView(getActivity());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                params.gravity = Gravity.TOP | Gravity.RIGHT;
                // Places the guide's top at the vertical middle of iv_identify. For example, with
                // y of 600 and a height of 80, the margin is 600 - 40 = 560.
                params.topMargin = imgRight - iv_identify.getHeight() / 2;
                guideImage.setLayoutParams(params);
                guideImage.setImageDrawable(drawable);
                frameLayout1.addView(guideImage);
                frameLayout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        frameLayout.removeView(frameLayout1);
                        ACache.get(getActivity()).put("isroleEnty", "isOk");
                    }
                });
                frameLayout.addView(frameLayout1);
            }
        }
    }
}
