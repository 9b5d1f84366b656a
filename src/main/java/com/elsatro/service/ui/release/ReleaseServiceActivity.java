/*
 * Collects the fields of a service listing, checks them, uploads its photos and posts the result
 * to the release endpoint. It creates a new service, or edits an existing one when a ServiceBean
 * arrives in the intent bundle. Tags are kept in two structures that must stay in step. mTagList
 * is the tag tree, and its checked children are the preset choices. mTagStrList is the flat
 * display list: those checked tags in tree order, then at most one custom keyword as the last
 * entry. A submit runs submit, then the base class photo upload, whose callback calls toRelease. A
 * separate request at startup sets peifuStatus, which decides how boolPayFor is sent.
 */
package com.elsatro.service.ui.release;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.fyales.tagcloud.library.TagCloudLayout;
import com.elsatro.service.R;
import com.elsatro.service.adapter.TagDelAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroPhotoActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ParameterBean;
import com.elsatro.service.bean.RequestBean;
import com.elsatro.service.bean.ServiceBean;
import com.elsatro.service.bean.StandardBean;
import com.elsatro.service.bean.TagBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.bean.entity.ConfigEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.city.CitySelectActivity;
import com.elsatro.service.ui.service.ServiceDetailsActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.AppManager;
import com.elsatro.service.utils.LogUtils;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.utils.StringUtil;
import com.elsatro.service.widget.SimpleHUD;
import com.elsatro.service.widget.WrapHeightGridView;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务发布
 */
public class ReleaseServiceActivity extends ElsaTroPhotoActivity{

    private EditText ed_title,ed_des,ed_money,ed_key_words;
    private TextView tv_standard_select,tv_selected_standard,tv_location,tv_location_title,tv_select,tv_city_select;
    private CheckBox cb_allow,cb_allow_point_pay,cb_advance_pay; // / 是否允许积分抵现(true:允许积分抵现 false：不允许积分抵现)
    private Button btn_sure;
    private ImageView iv_add;
    private TagCloudLayout tc_tag;

    private ParameterBean mParameterBean;
    private StandardBean mStandardBean;
    /**
     * Tag tree copied from the cached ConfigEntity; each top-level TagBean holds children, and a
     * child's isChecked marks it as chosen. The whole tree is replaced when the tag picker
     * returns.
     */
    private List<TagBean> mTagList;
    /**
     * Labels shown in tc_tag: checked child tags in tree order, then the custom keyword, if any,
     * as the last item. The item click handler, submit's count limit and toRelease all rely on the
     * keyword being last.
     */
    private List<String> mTagStrList;
    private ServiceBean mServiceBean;
    private TagDelAdapter mTagAdapter;

    private final int REQUEST_CODE_TAG = 1;
    private final int REQUEST_CODE_STANDARD = 2;
    private final int RELEASE_SERVICE_CODE = 3;  // 发布服务 和编辑服务接口通用
    private final int REUQEST_CODE_CITY = 4;
    /**
     * The what code for the startup peifu request, handled in onSuccess.
     */
    private final int GET_PEIFU_STATUS = 81;
    /**
     * Read from the "isOnline" bundle entry in edit mode and sent unchanged as the type parameter;
     * stays empty for a new release.
     */
    private String type = "";
    private WrapHeightGridView gv_photo;
    /**
     * Starts at 1, so until the startup request answers, toRelease sends boolPayFor as true.
     */
    private int peifuStatus = 1; // 1.1代表开启       0.0代表关闭 2.动态配置
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_service);
        setTitle("服务发布");
        setRightIcon(R.mipmap.icon_close);
        initView();
        // A bundle is present only in edit mode; showData then fills the form, which needs
        // initView to have built the views and mTagList first.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle!=null){
            type = bundle.getString("isOnline");
            mServiceBean = (ServiceBean) bundle.getSerializable("ServiceBean");
            showData();
        }
        startLocation();
        setIsCover(true);
        // Asks the server for peifuStatus; the answer arrives in onSuccess under GET_PEIFU_STATUS.
        HttpClients.getInstance(this).peifu(new RequestParams(), new JSONHttpResponseHandler<BaseBean>(this, BaseBean.class, GET_PEIFU_STATUS));
    }

    private void initView(){
        mParameterBean = new ParameterBean();
        cb_advance_pay = (CheckBox) findViewById(R.id.cb_advance_pay);
        cb_allow_point_pay=(CheckBox) findViewById(R.id.cb_allow_point_pay);
        gv_photo = (WrapHeightGridView) findViewById(R.id.gv_photo);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        ed_title = (EditText) findViewById(R.id.ed_title);
        ed_des = (EditText) findViewById(R.id.ed_des);
        ed_money = (EditText) findViewById(R.id.ed_money);
        ed_key_words = (EditText) findViewById(R.id.ed_key_words);
        tv_standard_select = (TextView) findViewById(R.id.tv_standard_select);
        tv_selected_standard = (TextView) findViewById(R.id.tv_selected_standard);
        tv_location_title = (TextView) findViewById(R.id.tv_location_title);
        tv_location = (TextView) findViewById(R.id.tv_location);
        // Defaults the service city to the cached config city; showData or the city picker may
        // overwrite it, and toRelease sends this text as svrCity.
        tv_location.setText(((ConfigEntity) ACache.get(this).getAsObject("ConfigEntity")).getCity());
        cb_allow = (CheckBox) findViewById(R.id.cb_allow);
        tv_select = (TextView) findViewById(R.id.tv_select);
        tv_city_select = (TextView) findViewById(R.id.tv_city_select);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        tc_tag = (TagCloudLayout) findViewById(R.id.tc_tag);
        mTagList = new ArrayList<>();
        mTagList.addAll(((ConfigEntity) ACache.get(this).getAsObject("ConfigEntity")).getAllTags());
        mTagStrList = new ArrayList<>();
        mTagAdapter = new TagDelAdapter(getApplicationContext(),mTagStrList);
        tc_tag.setAdapter(mTagAdapter);
        tc_tag.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                // Maps the clicked position back to a tree node: pos counts only checked children,
                // in the same tree order used to build mTagStrList, and the child whose count
                // equals position is unchecked. Example: checked children A, B and C have
                // positions 0, 1 and 2, so clicking 1 unchecks B. Clicking the keyword gives a
                // position past the last checked child, so no child changes.
                if (mTagList!=null && mTagList.size()>0) {
                    int pos = -1;
                    for (TagBean bean : mTagList) {
                        for (TagBean cBean : bean.children) {
                            if (cBean.isChecked) {
                                pos++;
                                if (pos == position) {
                                    cBean.isChecked = false;
                                }
                            }
                        }
                    }
                }
                // The keyword is always last, so clicking the last item while a keyword exists
                // clears it, which lets iv_add accept a new one.
                if (!TextUtils.isEmpty(mParameterBean.keyWords) && position==mTagStrList.size()-1) {
                    mParameterBean.keyWords = "";
                }
                // The tree is updated before this removal so the position still counts the same
                // items.
                mTagStrList.remove(position);
                mTagAdapter.notifyDataSetChanged();
            }
        });
        setAdapterByView(gv_photo);
        tv_city_select.setOnClickListener(this);
        tv_select.setOnClickListener(this);
        tv_standard_select.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        iv_add.setOnClickListener(this);
    }

    /**
     * Checks the title, description, photos, standard, price and tag count in that order. It shows
     * the first failure as a toast and stops there. When all checks pass, it shows a loading HUD
     * and starts the photo upload, and the upload callback then posts the form.
     */
    private void submit(){
        String title = ed_title.getText().toString().trim();
        if (TextUtils.isEmpty(title)){
            PromptManager.showToast(getApplicationContext(),"请输入标题");
        }else{
            String des = ed_des.getText().toString().trim();
            if (TextUtils.isEmpty(des)){
                PromptManager.showToast(getApplicationContext(),"请输入描述");
            }else{
                if (getlistInfo()==null||getlistInfo().size()==0){
                    PromptManager.showToast(getApplicationContext(),"请添加服务相关图片");
                }else if (mStandardBean ==null){
                    PromptManager.showToast(getApplicationContext(),"请选择服务标准");
                }else{
                    // Only emptiness is checked; the price text is sent as entered.
                    String money = ed_money.getText().toString().trim();
                    if (TextUtils.isEmpty(money)){
                        PromptManager.showToast(getApplicationContext(),"请输入价格");
                    }else {
                        /**如果没设置就设置5，设置了就设置6*/
                        if (mTagStrList.size()==0 || mTagStrList.size()>(TextUtils.isEmpty(mParameterBean.keyWords)?5:6)) {
                            // Reached when no tags are chosen or when there are too many. The cap
                            // is five, or six when a keyword exists, because the keyword is
                            // counted in mTagStrList. Example: four preset tags plus a keyword
                            // give 5, which passes; six preset tags and no keyword give 6, which
                            // fails.
                            PromptManager.showToast(ReleaseServiceActivity.this,getString(R.string.tip_service));
                        }else{
                            SimpleHUD.showLoadingMessage(ReleaseServiceActivity.this,"请稍后...",true);
                            if (getlistInfo().size()==0){
                                toRelease(new ArrayList<String>());
                            }else {
                                // The upload result comes back through onSuccess(boolean,
                                // String[], String[]).
                                startUpLoadBitmap();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the create-or-edit request from the form and the image URLs and posts it. Both modes
     * use RELEASE_SERVICE_CODE and differ only in whether the id parameter is present.
     */
    private void toRelease(List<String> image){
        List<String> tags = new ArrayList<>(mTagStrList);
        if (!TextUtils.isEmpty(mParameterBean.keyWords)) {
            // Drops the custom keyword, which is the last entry, so the tags field holds only
            // preset tags while the keyword is sent on its own under keyWords. This changes
            // only a copy of mTagStrList.
            tags.remove(tags.size() - 1);
        }
        RequestParams params = new RequestParams();
        // mServiceBean exists only in edit mode, so id is sent only when editing.
        if (mServiceBean!=null) {
            params.put("id", mServiceBean.id);
        }
        params.put("title",ed_title.getText().toString().trim());
        params.put("description",ed_des.getText().toString().trim());
        // The image URLs go as one JSON array string, e.g. ["u1","u2"]; the base class getCoverUrl
        // derives cover from the same list.
        params.put("imgUrl", JSON.toJSONString(image));
        params.put("fee",ed_money.getText().toString().trim());
        params.put("svrCity",tv_location.getText().toString());
        params.put("isOnline",Boolean.valueOf(cb_allow.isChecked()));
        params.put("cover", getCoverUrl(image));
        // shopId comes from the cached userBean, so that cache entry must exist by now.
        params.put("shopId",((UserBean)ACache.get(this).getAsObject("userBean")).shopId);
        params.put("commodityBaseId", mStandardBean.id);
        params.put("type",type);
        params.put("tags",StringUtil.getTagString(tags));
        params.add("keyWords",mParameterBean.keyWords);
        params.put("isPointType",Boolean.valueOf(cb_allow_point_pay.isChecked()));
        // Status 0 forces boolPayFor to false and status 1 forces it to true; only status 2 sends
        // the user's cb_advance_pay choice. Any other status leaves boolPayFor out of the request.
        switch (peifuStatus){
            case 0:
                params.put("boolPayFor","false");
                break;
            case 1:
                params.put("boolPayFor","true");
                break;
            case 2:
                params.put("boolPayFor",Boolean.valueOf(cb_advance_pay.isChecked()));
                break;
        }

        HttpClients.getInstance(this).releaseService(params,new JSONHttpResponseHandler<RequestBean>(this,RequestBean.class,RELEASE_SERVICE_CODE));
    }

    /**
     * Located addresses are ignored here; the city shown stays the cached or chosen one.
     */
    @Override
    protected void setLocationAddress(String address, AMapLocation aMapLocation) {

    }

    /**
     * Fills every field from mServiceBean for editing and switches the title and button text. Tags
     * are restored by checking each tree child whose id matches an entry in tagsInfo and then
     * rebuilding mTagStrList from the tree. The list therefore holds preset tags only, and
     * mParameterBean.keyWords stays empty.
     */
    private void showData(){
        if (mServiceBean!=null){
            setTitle("服务修改");
            btn_sure.setText("确认修改");
            mStandardBean = mServiceBean.baseinfo;
            ed_title.setText(mServiceBean.title);
            ed_des.setText(mServiceBean.description);
            ed_money.setText(mServiceBean.fee+"");
            cb_allow_point_pay.setChecked(mServiceBean.isPointType);
            cb_advance_pay.setChecked(mServiceBean.boolPayFor);
            setAdapter(gv_photo,mServiceBean.imgUrls,3);
            SpannableString msp = new SpannableString("已选   "+mStandardBean.title);
            // Grays the first two characters, the "已选" prefix, and leaves the standard title in
            // the default color.
            msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_gray)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_selected_standard.setText(msp);
            tv_location.setText(mServiceBean.svrCity);
            cb_allow.setChecked(mServiceBean.isOnline);
            // Clears first because checkedList only appends.
            mTagStrList.clear();
            if (mServiceBean.tagsInfo!=null && mServiceBean.tagsInfo.size()>0) {
                for (TagBean bean : mTagList) {
                    for (TagBean cBean : bean.children) {
                        for (TagBean checkBean : mServiceBean.tagsInfo) {
                            if (checkBean.id==cBean.id) {
                                cBean.isChecked = true;
                            }
                        }
                    }
                }
            }
            checkedList();
            mTagAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends the tag text of each checked child in tree order; it never clears mTagStrList, so
     * callers clear it first.
     */
    private void checkedList(){
        for (TagBean bean:mTagList) {
            for (TagBean cBean:bean.children) {
                if (cBean.isChecked){
                    mTagStrList.add(cBean.tag);
                }
            }
        }
    }

    /**
     * A new release also closes ServiceMethodActivity and ReleaseIndexActivity; an edit closes
     * ServiceDetailsActivity instead. This screen finishes in both cases.
     */
    private void closeActivity(){
        if (mServiceBean==null){
            AppManager.getAppManager().finishActivity(ServiceMethodActivity.class);
            AppManager.getAppManager().finishActivity(ReleaseIndexActivity.class);
        }else {
            AppManager.getAppManager().finishActivity(ServiceDetailsActivity.class);
        }
        finish();
    }

    /**
     * Hides the soft keyboard for the focused view. It does nothing when the input method is
     * inactive, when nothing has focus or when the view has no window token.
     */
    private void close() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // 得到InputMethodManager的实例
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        // Both request types come back here, told apart by their what code.
        switch (what){
            case RELEASE_SERVICE_CODE:
                PromptManager.showToast(this,"发布成功");
                closeActivity();
                break;
            case GET_PEIFU_STATUS:
                LogUtils.info("smarhit","bean="+bean.toString()+"  str="+responeString);
                try {
                    // Reads status from the raw response text, not from the parsed bean. A missing
                    // or non-integer status throws JSONException, which is only printed, so
                    // peifuStatus and the checkbox visibility keep their previous state.
                    JSONObject object = new JSONObject(responeString);
                    peifuStatus = object.getInt("status");
                    // Only status 2 shows the advance-pay checkbox, matching the one case in
                    // toRelease that reads it.
                    if (peifuStatus==2){
                        cb_advance_pay.setVisibility(View.VISIBLE);
                    }else {
                        cb_advance_pay.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtils.info("smarhit","赔付="+bean.toString());
                break;
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_sure:
                submit();
                break;
            // The close icon set in onCreate.
            case R.id.btn_rightmenu:
                closeActivity();
                break;
            case R.id.iv_add:
                // Only one custom keyword is allowed. It is stored in mParameterBean.keyWords and
                // appended as the last tag so the last-item rule holds.
                if (!TextUtils.isEmpty(mParameterBean.keyWords)){
                    PromptManager.showToast(this, "只能添加一个自定义类别");
                    return;
                }
                String key = ed_key_words.getText().toString().trim();
                if (TextUtils.isEmpty(key)) {
                    PromptManager.showToast(this, "请输入类别");
                    return;
                }
                mParameterBean.keyWords = key;
                mTagStrList.add(mParameterBean.keyWords);
                ed_key_words.setText("");
                mTagAdapter.notifyDataSetChanged();
                close();
                break;
            case R.id.tv_city_select:
                Bundle bundle = new Bundle();
                // The city picker gets the current ParameterBean marked with flag "request".
                mParameterBean.flag = "request";
                bundle.putSerializable("ParameterBean",mParameterBean);
                changeViewForResult(CitySelectActivity.class, bundle, REUQEST_CODE_CITY);
                break;
            case R.id.tv_select:
                Bundle bundle_select = new Bundle();
                bundle_select.putSerializable("TagBean",(Serializable) mTagList);
                // keyNum 5 matches submit's cap on preset tags; keyChooseNum passes the current
                // count, which includes the keyword if one exists.
                bundle_select.putInt("keyNum",5);
                bundle_select.putInt("keyChooseNum",mTagStrList.size());
                changeViewForResult(TagFilterActivity.class,bundle_select,REQUEST_CODE_TAG);
                break;
            case R.id.tv_standard_select:
                Bundle bundle_standard = new Bundle();
                bundle_standard.putSerializable(StandardBean.KEY, mStandardBean);
                changeViewForResult(StandardListActivity.class, bundle_standard, REQUEST_CODE_STANDARD);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without data leaves the form unchanged.
        if (data!=null && resultCode==RESULT_OK){
            switch (requestCode){
                case REQUEST_CODE_TAG:
                    mTagStrList.clear();
                    // The picker returns the whole tree, which replaces mTagList. The display list
                    // is rebuilt from it, and the keyword is added again last so it stays the
                    // final item.
                    mTagList = (List<TagBean>) data.getSerializableExtra("TagBean");
                    for (TagBean bean:mTagList) {
                        for (TagBean cBean:bean.children) {
                            if (cBean.isChecked) {
                                mTagStrList.add(cBean.tag);
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(mParameterBean.keyWords)) {
                        mTagStrList.add(mParameterBean.keyWords);
                    }
                    mTagAdapter.notifyDataSetChanged();
                    break;
                case REQUEST_CODE_STANDARD:
                    mStandardBean = (StandardBean) data.getSerializableExtra(StandardBean.KEY);
                    SpannableString msp = new SpannableString("已选   "+mStandardBean.title);
                    msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_gray)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_selected_standard.setText(msp);
                    break;
                case REUQEST_CODE_CITY:
                    // The returned bean replaces mParameterBean entirely, so keyWords and flag
                    // afterwards are whatever that bean carries.
                    mParameterBean = (ParameterBean) data.getSerializableExtra("city");
                    if (mParameterBean!=null) {
                        tv_location.setText(mParameterBean.city);
                    }
                    break;
            }
        }
    }

    @Override
    public void onSuccess(boolean isSucc, String[] uploadSuccessedAddress, String[] uploadFailedAddress) {
        super.onSuccess(isSucc, uploadSuccessedAddress, uploadFailedAddress);
        if (isSucc){
            toRelease(Arrays.asList(uploadSuccessedAddress));
        }else{
            SimpleHUD.dismiss();
            PromptManager.showToast(this,"图片上传失败");
        }
    }
}
