/*
 * Builds and posts a service request from a title, a description, a price, tags chosen in
 * TagFilterActivity plus at most one custom keyword, a city, an expiry period and optional photos.
 * mTagStrList is the shown tag list: the checked children of mTagList in traversal order, then the
 * custom keyword last if there is one. The tag-cloud delete handler, the tag result handler, the
 * size check in submit and toRelease all depend on that order. submit validates the form and shows
 * a loading HUD, then either posts at once or uploads photos first; the boolean onSuccess override
 * turns the upload outcome into toRelease or an error toast. The server reply then opens
 * PayActivity when the fee is positive, or the success screen otherwise.
 */
package com.elsatro.service.ui.release;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.fyales.tagcloud.library.TagCloudLayout;
import com.elsatro.service.R;
import com.elsatro.service.adapter.TagDelAdapter;
import com.elsatro.service.adapter.TextAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroPhotoActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ParameterBean;
import com.elsatro.service.bean.ServiceOrderBean;
import com.elsatro.service.bean.TagBean;
import com.elsatro.service.bean.entity.ConfigEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.PayActivity;
import com.elsatro.service.ui.city.CitySelectActivity;
import com.elsatro.service.ui.personal.MyTextDialog;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.AppManager;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.utils.StringUtil;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as its own click listener for the form views and as the item listener for the expiry-day
 * dialog.
 */
public class ReleaseRequestActivity extends ElsaTroPhotoActivity implements AdapterView.OnItemClickListener {

    private GridView gv_photo;
    private ImageView iv_add;
    private EditText ed_title, ed_des, ed_money, ed_key_words;
    private TextView tv_location, tv_city_select, tv_select, tv_day, tv_select_day;
    private Button btn_sure;
    private CheckBox cb_allow;
    private TagDelAdapter mTagAdapter;
    private TextAdapter mAdapter;
    private List<String> mList;
    /**
     * Tag tree returned by TagFilterActivity; it stays null until the first result, and its
     * checked children are the selected tags.
     */
    private List<TagBean> mTagList;
    private TagCloudLayout tc_tag;
    /**
     * Backs the tag cloud, so removing an entry here removes the shown tag.
     */
    private List<String> mTagStrList;
    /**
     * keyWords holds the single custom keyword, with empty meaning none; the whole bean is
     * replaced by the city selection result.
     */
    private ParameterBean mParameterBean;

    /**
     * The first two match onActivityResult requests; RELEASE_REQUEST_CODE is the "what" id of the
     * release HTTP call checked in onSuccess.
     */
    private final int REQUEST_CODE_TAG = 1, REUQEST_CODE_CITY = 3, RELEASE_REQUEST_CODE = 2;//标签选择

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_request);
        setTitle("需求发布");
        setRightIcon(R.mipmap.icon_close);
        initView();

    }

    private void initView() {
        mParameterBean = new ParameterBean();
        mList = new ArrayList<>();
        // These labels are matched literally in toRelease to build the expiry value, so changing
        // them changes what is sent.
        mList.add("1天");
        mList.add("3天");
        mList.add("7天");
        mAdapter = new TextAdapter(this, mList);


        iv_add = (ImageView) findViewById(R.id.iv_add);
        gv_photo = (GridView) findViewById(R.id.gv_photo);
        ed_title = (EditText) findViewById(R.id.ed_title);
        ed_des = (EditText) findViewById(R.id.ed_des);
        ed_money = (EditText) findViewById(R.id.ed_money);
        ed_key_words = (EditText) findViewById(R.id.ed_key_words);
        tv_location = (TextView) findViewById(R.id.tv_location);
        cb_allow = (CheckBox) findViewById(R.id.cb_allow);
        tv_city_select = (TextView) findViewById(R.id.tv_city_select);
        tv_select = (TextView) findViewById(R.id.tv_select);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        tv_day = (TextView) findViewById(R.id.tv_day);
        tv_select_day = (TextView) findViewById(R.id.tv_select_day);
        tc_tag = (TagCloudLayout) findViewById(R.id.tc_tag);
        mTagStrList = new ArrayList<>();
        mTagAdapter = new TagDelAdapter(getApplicationContext(), mTagStrList);
        tc_tag.setAdapter(mTagAdapter);
        tc_tag.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                // Example with checked tags A and B plus keyword K, shown as [A, B, K]: clicking
                // position 1 makes the counter reach 1 at B and unchecks it; clicking position 2
                // unchecks nothing, since only two tags are checked.
                if (mTagList != null && mTagList.size() > 0) {
                    //按遍历顺序给选中的tag计数，计数等于点击位置的tag即被删除的tag，取消其选中状态
                    int tag_index = -1;
                    for (TagBean bean : mTagList) {
                        for (TagBean cBean : bean.children) {
                            if (cBean.isChecked) {
                                tag_index = tag_index + 1;
                                if (tag_index == position) {
                                    cBean.isChecked = false;
                                }
                            }
                        }
                    }

                }
                // Because the keyword is always last, a click on the final position with a keyword
                // set removes the keyword; this check runs before the entry is removed so size()
                // still includes it.
                if (!TextUtils.isEmpty(mParameterBean.keyWords) && position == mTagStrList.size() - 1) {
                    mParameterBean.keyWords = "";
                }
                mTagStrList.remove(position);
                mTagAdapter.notifyDataSetChanged();
            }
        });
        setAdapterByView(gv_photo);
        tv_city_select.setOnClickListener(this);
        tv_select.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        tv_select_day.setOnClickListener(this);
        // The default location is the city of the cached ConfigEntity until a city is picked.
        tv_location.setText(((ConfigEntity) ACache.get(this).getAsObject("ConfigEntity")).getCity());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.btn_sure:
                submit();
                break;
            case R.id.btn_rightmenu:
                closeActivity();
                break;
            case R.id.iv_add:
                // Only one custom keyword is kept, because toRelease and the tag-cloud handler
                // treat only the last entry as the keyword.
                if (!TextUtils.isEmpty(mParameterBean.keyWords)) {
                    PromptManager.showToast(this, "只能添加一个自定义类别");
                    break;
                }
                String key = ed_key_words.getText().toString().trim();
                if (TextUtils.isEmpty(key)) {
                    PromptManager.showToast(this, "请输入类别");
                } else {
                    //添加 类别，跟选调的标签处理一致
                    mParameterBean.keyWords = key;
                    // Appending keeps the keyword after the checked tags, matching the order
                    // rebuilt in onActivityResult.
                    mTagStrList.add(mParameterBean.keyWords);
                    ed_key_words.setText("");
                    mTagAdapter.notifyDataSetChanged();
                    // Hides the soft keyboard after the keyword is taken from the input.
                    close();

                }
                break;
            case R.id.tv_city_select:
                Bundle bundle = new Bundle();
                // Marks the city screen's caller as a request; the bean comes back as the "city"
                // extra.
                mParameterBean.flag = "request";
                bundle.putSerializable("ParameterBean", mParameterBean);
                changeViewForResult(CitySelectActivity.class, bundle, REUQEST_CODE_CITY);
                break;
            case R.id.tv_select:
                bundle = new Bundle();
                // Passes the current tag tree so earlier choices stay checked; it is null before
                // the first selection.
                bundle.putSerializable("TagBean", (Serializable) mTagList);
                bundle.putInt("keyNum", 5);
                // keyChooseNum counts the keyword too, next to the limit of 5.
                bundle.putInt("keyChooseNum", mTagStrList.size());
                changeViewForResult(TagFilterActivity.class, bundle, REQUEST_CODE_TAG);
                break;
            case R.id.tv_select_day:
                MyTextDialog dialog = new MyTextDialog(this, mAdapter);
                dialog.setOnItemClickListener(this);
                dialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TAG:
                    // Rebuilds the list from scratch in the same traversal order the tag-cloud
                    // counter uses, then puts any keyword back at the end.
                    mTagStrList.clear();
                    mTagList = (List<TagBean>) data.getSerializableExtra("TagBean");

                    for (TagBean bean : mTagList) {
                        for (TagBean cBean : bean.children) {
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
                case REUQEST_CODE_CITY:
                    // The returned bean replaces the current one wholesale, so later keyword
                    // checks read the returned bean.
                    mParameterBean = (ParameterBean) data.getSerializableExtra("city");
                    if (mParameterBean != null) {
                        tv_location.setText(mParameterBean.city);
                    }
                    break;

            }
        }
    }

    private void submit() {
        // validate
        String title = ed_title.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            PromptManager.showToast(getApplicationContext(), "请输入标题");
            return;
        }

        String des = ed_des.getText().toString().trim();
        if (TextUtils.isEmpty(des)) {
            PromptManager.showToast(getApplicationContext(), "请输入描述");
            return;
        }

        String money = ed_money.getText().toString().trim();
        if (TextUtils.isEmpty(money)) {
            PromptManager.showToast(getApplicationContext(), "请输入价格");
            return;
        }
        // Allows 1 to 5 picked tags, plus one more slot when a keyword exists: 5 tags and a
        // keyword make 6 and pass, while 6 entries without a keyword are rejected.
        if (mTagStrList.size() == 0 || mTagStrList.size() > (TextUtils.isEmpty(mParameterBean.keyWords) ? 5 : 6)) {
            PromptManager.showToast(this, getString(R.string.tip_request));
            return;
        }
        // The HUD stays up until the upload fails or the request finishes.
        SimpleHUD.showLoadingMessage(this, "发布中...", true);
        // With no photos the request is posted at once, and imgUrls becomes an empty JSON array.
        if (getlistInfo().size() == 0) {
            toRelease(new ArrayList<String>());
        } else {
            startUpLoadBitmap();
        }
    }

    private void toRelease(List<String> image) {
        // keyWords is sent in its own parameter, so the trailing custom keyword is taken out of
        // a copy of the tag list before it is joined into "tags".
        List<String> tags = new ArrayList<>(mTagStrList);
        if (!TextUtils.isEmpty(mParameterBean.keyWords)) {
            tags.remove(tags.size() - 1);
        }
        RequestParams params = new RequestParams();
        params.add("title", ed_title.getText().toString().trim());
        params.add("description", ed_des.getText().toString().trim());
        // Image addresses are sent as one JSON array string.
        params.add("imgUrls", JSON.toJSONString(image));
        params.add("fee", ed_money.getText().toString().trim());
        params.add("city", tv_location.getText().toString());
        params.put("onlineAllow", cb_allow.isChecked());
        params.put("tags", StringUtil.getTagString(tags));
        params.add("keyWords", mParameterBean.keyWords);
        String expireTime = tv_day.getText().toString().trim();
        // Any other text, including an empty tv_day when no day was picked, falls through to "7d".
        if ("1天".equals(expireTime)) {
            params.put("expireTime", "1d");
        } else if ("3天".equals(expireTime)) {
            params.put("expireTime", "3d");
        } else {
            params.put("expireTime", "7d");
        }
        // The reply is parsed as ServiceOrderBean and handed back to onSuccess with
        // RELEASE_REQUEST_CODE.
        HttpClients.getInstance(this).releaseRequest(params, new JSONHttpResponseHandler<ServiceOrderBean>(this, ServiceOrderBean.class, RELEASE_REQUEST_CODE));
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        switch (what) {
            case RELEASE_REQUEST_CODE:
                ServiceOrderBean orderBean = (ServiceOrderBean) bean;
                Bundle bundle = new Bundle();
                bundle.putString("flag", "request");
                bundle.putSerializable("ServiceOrderBean", orderBean);
                // A positive fee leads to payment and keeps this screen open; a free request shows
                // the success screen and closes this screen and ReleaseIndexActivity.
                if (orderBean.fee > 0) {
                    changeView(PayActivity.class, bundle);
                } else {
                    changeView(ReleaseSuccActivity.class, bundle);
                    closeActivity();
                }
                break;
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
    }

    @Override
    public void onSuccess(boolean isSucc, String[] uploadSuccessedAddress, String[] uploadFailedAddress) {
        super.onSuccess(isSucc, uploadSuccessedAddress, uploadFailedAddress);
        // On success the uploaded addresses become the image list; on failure nothing is posted
        // and the HUD is dismissed here.
        if (isSucc) {
            toRelease(Arrays.asList(uploadSuccessedAddress));
        } else {
            SimpleHUD.dismiss();
            PromptManager.showToast(this, "图片上传失败");
        }
    }

    /**
     * Left empty, so location updates never change tv_location; it is set from the cache and the
     * city picker.
     */
    @Override
	protected void setLocationAddress(String address, AMapLocation aMapLocation) {
		
	}
	

    private void closeActivity() {
        // Closes ReleaseIndexActivity as well, for both the close icon and a finished free
        // request.
        AppManager.getAppManager().finishActivity(ReleaseIndexActivity.class);
        this.finish();
    }

    private void close() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // Hiding needs a focused view with a window token; without one the call is skipped.
        if (imm.isActive() && this.getCurrentFocus() != null) {
            if (this.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog lists mAdapter, which is built on mList, so the position indexes mList
        // directly.
        tv_day.setText(mList.get(position));
    }
}
