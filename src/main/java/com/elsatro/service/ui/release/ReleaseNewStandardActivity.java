/*
 * Screen for creating a new service standard or editing an existing one, covering title, short
 * name, description, an ordered list of flow items, attachment text, photos and a fee rate.
 * onCreate builds the shared item list and its adapter, then reads the "bundle" extra. In edit
 * mode it takes the standard passed in; otherwise it loads a cached draft and a chosen tag, and
 * showData fills the form from either. Releasing validates the fields and uploads any photos
 * through the photo base class, whose upload callback then calls toRelease. Flow items live in
 * mItemBeanList, which the adapter, the drag listener and the activity results all change.
 * baseStep packs them into one JSON string, and in create mode the form is cached as a draft on
 * back and cleared after a successful release.
 */
package com.elsatro.service.ui.release;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elsatro.service.R;
import com.elsatro.service.adapter.ServiceItemAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroPhotoActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ItemBean;
import com.elsatro.service.bean.ParameterBean;
import com.elsatro.service.bean.ShopBean;
import com.elsatro.service.bean.StandardBean;
import com.elsatro.service.bean.TagBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.bean.entity.ConfigEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.service.ServiceStandardDetailActivity;
import com.elsatro.service.ui2.SearchActivity;
import com.elsatro.service.ui2.StandardTypeActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.AppManager;
import com.elsatro.service.utils.LogUtils;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.DragItemChangeListener;
import com.elsatro.service.widget.DragListView;
import com.elsatro.service.widget.NestRadioGroup;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;
import com.lzy.ninegrid.ImageInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建标准
 */
public class ReleaseNewStandardActivity extends ElsaTroPhotoActivity {
    private RelativeLayout rl_rate;//手续费轮廓
    private TextView tv_rate;//手续费比率
    private Button btn_add_flow;// 添加流程
    private Button btn_preview;// 预览
    private Button btn_relese;// 发布
    private EditText et_title;// 标题
    private EditText et_jiancheng;// 简称
    private NestRadioGroup rg_group;
    private LinearLayout layout_serveice_flow;
    private DragListView lv_drag;
    private LinearLayout layout_attach;// 附件
    private ServiceItemAdapter mItemAdapter;
    private List<ItemBean> mItemBeanList;
    private EditText et_attach;
    private EditText et_des;//概述
    private GridView gv_photo;
    private LinearLayout layout_content;
    private ParameterBean mParameterBean;
    private StandardBean mStandardBean;
    private TagBean mTagBean;
    private TextView tv_tag_name;

    /**
     * Read from the bundle; a value equal to FLAG_EDIT puts the screen in edit mode. It decides
     * whether drafts are cached, which title and button text show, and which screens are closed
     * after release.
     */
    private String flag;

    /**
     * Request code for adding a new flow item through AddServiceFlowActivity; onActivityResult
     * appends its result.
     */
    private final int REQUEST_CODE_ITEM = 2;

    /**
     * Request code for editing an existing flow item; onActivityResult replaces the item at
     * currentPosiotion.
     */
    private final int REQUEST_CODE_ITEM_EDIT = 3;

    /**
     * The "what" value handed to the release response handler, so onSuccess can tell the release
     * reply from the rate reply.
     */
    private final int RELEASE_STANDARD_CODE = 4;

    /**
     * The "what" value for the rate request, matched in onSuccess and onFail.
     */
    private final int RATE = 5;
    // 编辑的标志
    public final static String FLAG_EDIT = "flag_edit";

    public final static String FLAG = "flag";
    /**
     * Taken from the "isOnline" bundle entry and sent unchanged as the "type" release parameter.
     */
    private String type;
    /**
     * Fee rate as a fraction from the server, e.g. 0.05 is shown as 5.0%. It stays 0 until the
     * rate reply has been parsed, and is sent with the release.
     */
    private double rate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_releasen_newstandard);
        // The list is created before the adapter so that the adapter, the drag listener and
        // onActivityResult all work on the same instance. It must exist before initView, which
        // sets this adapter on lv_drag.
        mItemBeanList = new ArrayList<ItemBean>();
        mItemAdapter = new ServiceItemAdapter(this,
                mItemBeanList);
        mParameterBean = new ParameterBean();
        initView();
        setTitle("添加标准");
        // Must follow initView, because gv_photo is only assigned there.
        setAdapterByView(gv_photo);

        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            type = bundle.getString("isOnline");
            // Defaults to an empty string so the later flag.equals checks work when the key is
            // missing.
            flag = bundle.getString(FLAG, "");
            if (flag.equals(FLAG_EDIT)) {
                mStandardBean = (StandardBean) bundle
                        .getSerializable(StandardBean.KEY);
            } else {
                // Create mode restores the draft that saveData cached earlier; this is null when
                // no draft exists, and showData then fills nothing from it.
                mStandardBean = (StandardBean) ACache.get(this).getAsObject(
                        StandardBean.KEY);
                mTagBean = (TagBean) bundle.getSerializable("TagBean");
            }
            LogUtils.info("fanbo", "tag数据" + mTagBean);

            showData();
        }
        // Covers layout_content, registered in initView, with a loading view until the rate reply
        // arrives; on failure onFail swaps it for a retry view.
        showLoading();
        getRate();
    }

    private void initView() {
        et_jiancheng = (EditText) findViewById(R.id.et_jiancheng);

        SpannableString ss = new SpannableString(et_jiancheng.getHint().toString());//定义hint的值
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);//设置字体大小 true表示单位是sp
        // The span runs from index 4 to the end of the hint, so the first four characters keep
        // their normal size and the rest shrink to 12sp. The hint must therefore be at least four
        // characters long.
        ss.setSpan(ass, 4, et_jiancheng.getHint().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        et_jiancheng.setHint(ss);
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        rl_rate = (RelativeLayout) findViewById(R.id.rl_rate);
        tv_rate = (TextView) findViewById(R.id.tv_rate);
        tv_tag_name = (TextView) findViewById(R.id.tv_tag_name);
        layout_attach = (LinearLayout) findViewById(R.id.layout_attach);
        et_attach = (EditText) findViewById(R.id.et_attach);
        gv_photo = (GridView) findViewById(R.id.gv_photo);
        et_title = (EditText) findViewById(R.id.et_title);
        et_des = (EditText) findViewById(R.id.et_des);
        lv_drag = (DragListView) findViewById(R.id.lv_drag);
        lv_drag.setDragImageSourceId(R.id.layout_item);
        lv_drag.setAdapter(mItemAdapter);
        rg_group = (NestRadioGroup) findViewById(R.id.rg_group);
        btn_add_flow = (Button) findViewById(R.id.btn_add_flow);
        btn_preview = (Button) findViewById(R.id.btn_preview);
        btn_relese = (Button) findViewById(R.id.btn_relese);
        layout_serveice_flow = (LinearLayout) findViewById(R.id.layout_serveice_flow);
        btn_add_flow.setOnClickListener(this);
        btn_preview.setOnClickListener(this);
        btn_relese.setOnClickListener(this);
        rl_rate.setOnClickListener(this);

        // Only one of the three sections (description, flow list, attachment) is visible at a
        // time, depending on the checked button.
        rg_group.setOnCheckedChangeListener(new NestRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(
                    NestRadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_flow:
                        et_des.setVisibility(View.GONE);
                        layout_serveice_flow.setVisibility(View.VISIBLE);
                        layout_attach.setVisibility(View.GONE);

                        break;
                    case R.id.rb_description:
                        et_des.setVisibility(View.VISIBLE);
                        layout_serveice_flow.setVisibility(View.GONE);
                        layout_attach.setVisibility(View.GONE);
                        break;
                    case R.id.rb_explain:
                        et_des.setVisibility(View.GONE);
                        layout_serveice_flow.setVisibility(View.GONE);
                        layout_attach.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        // Moves the dragged item by removing it and then inserting it at the target index in the
        // shortened list. For example, moving position 0 to 2 in [A,B,C] gives [B,C] and then
        // [B,C,A].
        lv_drag.setDragItemChangeListener(new DragItemChangeListener() {
            @Override
            public void onDragItemChange(int dragSrcPosition, int dragPosition) {
                ItemBean itemBean = mItemBeanList.get(dragSrcPosition);
                mItemBeanList.remove(dragSrcPosition);
                mItemBeanList.add(dragPosition, itemBean);
                mItemAdapter.notifyDataSetChanged();
            }
        });
        mItemAdapter.setItemButtonClickListener(new ServiceItemAdapter.ItemButtonClickListener() {

            @Override
            public void onItemButtonClick(int type, int positon) {
                switch (type) {
                    case 1:
                        currentPosiotion = positon;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ItemBean", mItemBeanList.get(positon));
                        changeViewForResult(AddServiceFlowActivity.class,
                                bundle, REQUEST_CODE_ITEM_EDIT);
                        break;
                    case 2:
                        mItemBeanList.remove(positon);
                        mItemAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        setLoadViewHelper(layout_content);
    }

    /**
     * -1 means no item edit has been started; onActivityResult skips the replacement in that case.
     */
    private int currentPosiotion = -1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title bar back button caches the draft before closing, just as the hardware back
            // key does.
            case R.id.btn_leftmenu:
                saveData();
                finish();
                break;
            case R.id.btn_add_flow:
                changeViewForResult(AddServiceFlowActivity.class, null,
                        REQUEST_CODE_ITEM);
                break;
            case R.id.btn_preview:
                // The preview is built from the current form values and opened read-only by
                // passing "flag_look" instead of the edit flag.
                getmStandradBean();
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable(StandardBean.KEY, mStandardBean);
                bundle1.putString(FLAG, "flag_look");
                changeView(ServiceStandardDetailActivity.class, bundle1);
                break;
            case R.id.btn_relese:
                /*********************
                 * 如果任一项为空。则提示为空的位置
                 *****************/
                String title = et_title.getText().toString().trim();
                // Fields are checked in order: title, short name, description, flow items. The
                // first missing one shows a toast and stops the release. The short name is checked
                // without trimming.
                if (TextUtils.isEmpty(title)) {
                    PromptManager.showToast(this.getApplicationContext(),
                            "请输入标题");
                    break;
                }
                if (TextUtils.isEmpty(et_jiancheng.getText().toString())) {
                    PromptManager.showToast(this.getApplicationContext(),
                            "请输入标准简称");
                    break;
                }
                String des = et_des.getText().toString().trim();
                if (TextUtils.isEmpty(des)) {
                    PromptManager.showToast(this.getApplicationContext(),
                            "请输入概述");
                    break;
                }
                // mItemBeanList is created in onCreate, so in practice this blocks release only
                // when no flow item has been added.
                if (mItemBeanList != null && mItemBeanList.size() == 0) {
                    PromptManager.showToast(this.getApplicationContext(),
                            "请添加服务标准流程");
                    break;
                }

                // The HUD stays up across the upload and the release request; the upload-failure
                // path dismisses it explicitly.
                SimpleHUD.showLoadingMessage(this, "请稍后...", true);
                // 判断是否有图片
                if (getlistInfo().size() > 0) {
                    startUpLoadBitmap();
                } else {
                    toRelease(null);
                }
                break;
        }
    }

    /**
     * Only the first back event (repeat count 0) saves, so holding the key does not save over and
     * over. super still handles the key, so the screen closes as usual.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            saveData();// 保存
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取mStandradBean数据
     */
    private void getmStandradBean() {

        // Fills the bean from the form; the logo, user name and city come from objects cached
        // under "shop", "userBean" and "ConfigEntity".
        if (mStandardBean == null) {
            mStandardBean = new StandardBean();
        }
        List<String> ulrs = null;
        // The URL list is created on the first photo only, so with no photos ulrs stays null and
        // transformUpMap leaves out "infoUrls".
        for (int i = 0; i < getlistInfo().size(); i++) {
            ImageInfo info = getlistInfo().get(i);
            if (i == 0) {
                ulrs = new ArrayList<String>();
            }
            ulrs.add(info.url);
        }
        mStandardBean.description = et_des.getText().toString();
        mStandardBean.logo = ((ShopBean) ACache.get(this).getAsObject("shop")).logo;
        mStandardBean.userName = ((UserBean) ACache.get(this).getAsObject(
                "userBean")).nickName;
        mStandardBean.city = ((ConfigEntity) ACache.get(this).getAsObject(
                "ConfigEntity")).getCity();
        mStandardBean.title = et_title.getText().toString();
        mStandardBean.baseStep = transformUpMap(ulrs);

        // The tag name is taken from the label, so it holds whatever showData or the tag selection
        // put there.
        mStandardBean.fullTagName = tv_tag_name.getText().toString();
    }

    /**
     * Only create mode caches a draft; unsaved edits to an existing standard are dropped on back.
     */
    private void saveData() {
        if (!flag.equals(FLAG_EDIT)) {
            getmStandradBean();
            ACache.get(this).put(StandardBean.KEY, mStandardBean);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored, leaving the list unchanged.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ITEM:
                    ItemBean itemBean = (ItemBean) data
                            .getSerializableExtra("ItemBean");
                    mItemBeanList.add(itemBean);
                    mItemAdapter.notifyDataSetChanged();
                    break;
                case REQUEST_CODE_ITEM_EDIT:
                    // Replaces in place, so the edited item keeps its position in the flow order.
                    if (currentPosiotion != -1) {
                        ItemBean itemBean2 = (ItemBean) data
                                .getSerializableExtra("ItemBean");
                        mItemBeanList.set(currentPosiotion, itemBean2);
                        mItemAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * @param pil 图片路径
     * @return
     */
    private String transformUpMap(List<String> pil) {

        // The key spellings "iteams", "info" and "infoUrls" must match what showData reads back.
        // Values are nested JSON strings, e.g.
        // {"iteams":"[...]","info":"text","infoUrls":"[\"u1\"]"}.
        Map<String, String> map4 = new HashMap<String, String>();
        map4.put("iteams", JSON.toJSONString(mItemBeanList));
        map4.put("info", et_attach.getText().toString());
        if (pil != null) {
            map4.put("infoUrls", JSON.toJSONString(pil));
        }
        return JSON.toJSONString(map4);
    }

    /**
     * 显示已有数据
     */
    private void showData() {
        //-------------------------------选中的标签
        if (mTagBean != null) {
            // A tag chosen in create mode sets the label first; in edit mode it is overwritten
            // below by the standard's stored tag name.
            tv_tag_name.setText(mTagBean.fullName);
        }
        if (mStandardBean != null) {
            if (flag.equals(FLAG_EDIT)) {
                setTitle("标准修改");
                btn_relese.setText("确认修改");
                tv_tag_name.setText(mStandardBean.fullTagName);
            }
            et_title.setText(mStandardBean.title);
            et_des.setText(mStandardBean.description);
            // First tries the layout written by transformUpMap, a map of strings. Any exception
            // while parsing falls back to a map of item lists under "check", "charge", "step" and
            // "attach".
            if (!TextUtils.isEmpty(mStandardBean.baseStep)) {
                try {
                    Map<String, String> listMap = JSON.parseObject(
                            mStandardBean.baseStep,
                            new TypeReference<Map<String, String>>() {
                            });
                    String jsonIteams = listMap.get("iteams");
                    // Appends rather than replaces, so showData should run once per fresh list, as
                    // onCreate does.
                    mItemBeanList.addAll(JSON.parseArray(jsonIteams,
                            ItemBean.class));
                    mItemAdapter.notifyDataSetChanged();
                    String info = listMap.get("info");
                    if (!TextUtils.isEmpty(info)) {
                        et_attach.setText(info);
                    }
                    String infoUrls = listMap.get("infoUrls");
                    if (!TextUtils.isEmpty(infoUrls)) {
                        List<String> strings = JSON.parseArray(infoUrls,
                                String.class);
                        // Stored URL strings are turned into image entries so the grid shows the
                        // saved photos.
                        setAdapter(gv_photo, transformList(strings));
                    }
                } catch (Exception e) {
                    Map<String, List<ItemBean>> listMap = JSON
                            .parseObject(
                                    mStandardBean.baseStep,
                                    new TypeReference<Map<String, List<ItemBean>>>() {
                                    });
                    // Items are appended in the order check, charge, step, which becomes their
                    // order in the flow list.
                    List<ItemBean> check = listMap.get("check");
                    if (check != null) {
                        mItemBeanList.addAll(check);
                    }
                    List<ItemBean> charge = listMap.get("charge");
                    if (charge != null) {
                        mItemBeanList.addAll(charge);
                    }
                    List<ItemBean> step = listMap.get("step");
                    if (step != null) {
                        mItemBeanList.addAll(step);
                    }
                    mItemAdapter.notifyDataSetChanged();

                    List<ItemBean> attach = listMap.get("attach");
                    if (attach != null && !attach.isEmpty()) {
                        // Only the first attach entry is used: its imgUrl becomes the single photo
                        // and its description the attachment text.
                        ItemBean bean = attach.get(0);
                        if (bean.imgUrl != null) {
                            List<String> strings = new ArrayList<String>();
                            strings.add(bean.imgUrl);
                            setAdapter(gv_photo, transformList(strings));
                        }
                        et_attach.setText(bean.description);
                    }

                }

            }
        }
    }

    /**
     * 发布标准
     */
    private void toRelease(List<String> pils) {
        RequestParams params = new RequestParams();
        if (mStandardBean != null) {
            // The id is sent whenever a bean exists, including a draft restored from the cache in
            // create mode.
            params.add("id", mStandardBean.id);
        }
        params.add("title", et_title.getText().toString().trim());
        params.add("description", et_des.getText().toString().trim());
        // pils is either the list of uploaded photo addresses or null, in which case baseStep has
        // no "infoUrls".
        params.put("baseStep", transformUpMap(pils));
        params.put("shortName", et_jiancheng.getText().toString());
        params.put("rate", Double.valueOf(rate));
        if (mTagBean != null) {
            params.put("tagId", mTagBean.id);
        }
        params.put("type", type);
        // Forces a multipart body even though no file is attached here.
        params.setForceMultipartEntityContentType(true);
        HttpClients.getInstance(this).releaseStandard(params,
                new JSONHttpResponseHandler<StandardBean>(this,
                        StandardBean.class, RELEASE_STANDARD_CODE));
    }

    private void getRate() {
        RequestParams param = new RequestParams();
        // No bean class is given, so the raw JSON reply is parsed by hand in onSuccess.
        HttpClients.getInstance(this).getRate(param, new JSONHttpResponseHandler(this, null, RATE));
    }

    @Override
    public void onSuccess(int what, int code, String Json, BaseBean bean) {
        super.onSuccess(what, code, Json, bean);
        switch (what) {
            case RELEASE_STANDARD_CODE:
                // Edit mode only shows a toast; create mode also drops the cached draft so the
                // next new standard starts empty.
                if (flag.equals(FLAG_EDIT)) {
                    PromptManager.showToast(this, "修改成功");
                } else {
                    ACache.get(this).remove(StandardBean.KEY);
                    PromptManager.showToast(this, "发布成功");
                }
                closeActivity();// 关闭
                break;
            case RATE:
                if (!TextUtils.isEmpty(Json)) {
                    try {
                        // Expects {"data":{"rate":x}}. BigDecimal shifts the decimal point
                        // exactly, so 0.006 shows as 0.6% rather than a binary rounding artifact.
                        // A parse error is only printed and leaves rate unchanged.
                        rate = new JSONObject(Json).getJSONObject("data").getDouble("rate");
                        tv_rate.setText(BigDecimal.valueOf(rate).movePointRight(2).doubleValue() + "%");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

    }

    @Override
    public void onFail(int what, int code, String Json, AppException e) {
        super.onFail(what, code, Json, e);
        // Only the rate request gets a retry view, which reloads the rate on click. Release
        // failures are left to the base class handling.
        if (what == RATE) {
            showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    getRate();
                }
            });
        }
    }

    // 关闭键盘输入法
    private void close() {
        // Hides the soft keyboard only when it is active and a focused view has a window token;
        // the flag value 2 is InputMethodManager.HIDE_NOT_ALWAYS.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), 2);
            }
        }
    }

    /**
     * 关闭窗口
     */
    private void closeActivity() {
        // Closes the screens that led here through AppManager: the detail screen in edit mode, or
        // the type and search screens in create mode. This screen then finishes itself.
        if (flag.equals(FLAG_EDIT)) {
            AppManager.getAppManager().finishActivity(
                    ServiceStandardDetailActivity.class);
        } else {
            AppManager
                    .getAppManager().finishActivity(StandardTypeActivity.class);
            AppManager
                    .getAppManager()
                    .finishActivity(
                            SearchActivity.class);
        }
        finish();
    }

    @Override
    public void onSuccess(boolean isSucc, String[] uploadSuccessedAddress,
                             String[] uploadFailedAddress) {
        super.onSuccess(isSucc, uploadSuccessedAddress, uploadFailedAddress);
        // Called by the photo uploader. On success, only the successfully uploaded addresses are
        // released with the standard. On failure, nothing is sent, and the HUD is dismissed with a
        // toast.
        if (isSucc) {
            toRelease(Arrays.asList(uploadSuccessedAddress));
        } else {
            SimpleHUD.dismiss();
            PromptManager.showToast(this, "图片上传失败");
        }

    }

}
