/*
 * Lets the user create or edit a service standard with a title, description, fee, tags, one custom
 * keyword and grouped items, then posts it to the server. Tag choices live as isChecked flags in
 * the tag tree mTagList. mTagStrList mirrors the checked children in tree order, with the custom
 * keyword, when set, appended last; the tag click, tag result and submit code all rely on that
 * last slot. Items are grouped by tagName in listMap, with titls holding group order. Edits go
 * through AddServiceItemActivity and come back in onActivityResult, using positions saved by
 * onItemButtonClick.
 */
package com.elsatro.service.ui.release;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fyales.tagcloud.library.TagCloudLayout;
import com.elsatro.service.R;
import com.elsatro.service.adapter.StandardManagerAdapter;
import com.elsatro.service.adapter.TagDelAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroPhotoActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ItemBean;
import com.elsatro.service.bean.ParameterBean;
import com.elsatro.service.bean.StandardBean;
import com.elsatro.service.bean.TagBean;
import com.elsatro.service.bean.entity.ConfigEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.service.ServiceStandardDetailActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.AppManager;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.utils.StringUtil;
import com.elsatro.service.widget.SimpleHUD;
import com.elsatro.service.widget.WrapDoubleListview;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReleaseStandardActivity extends ElsaTroPhotoActivity implements StandardManagerAdapter.ItemButtonClickListener {
    private TagCloudLayout tc_tag;
    private TextView tv_select;
    private Button btn_sure;
    private EditText ed_money;
    private EditText ed_key_words;//自定义关键词
    /**
     * Tag tree from the cached config; each parent's children carry an isChecked flag marking a
     * selection, and the whole tree is sent to and replaced by TagFilterActivity.
     */
    private List<TagBean> mTagList;
    private TagDelAdapter mTagAdapter;
    /**
     * Display strings for the tag cloud: checked child tags in tree order, then the custom keyword
     * if one is set; positions here match the order in which the click handler counts checked
     * children.
     */
    private List<String> mTagStrList;
    /**
     * These codes tell apart the screens opened with changeViewForResult, while
     * RELEASE_STANDARD_CODE instead marks the network response in onSuccess.
     */
    private final int REQUEST_CODE_TAG = 1;
    private final int REQUEST_CODE_ITEM = 2;
    private final int REQUEST_CODE_ITEM_EDIT = 3;
    private final int RELEASE_STANDARD_CODE = 4;
    private EditText ed_title, ed_des;
    private ImageView iv_add, iv_key_add;
    /**
     * Standard items grouped by tagName; a key stays only while its list is non-empty, since
     * deleItemBean drops emptied groups.
     */
    private Map<String, List<ItemBean>> listMap;
    /**
     * Group titles in display order, the same strings as the keys of listMap; group indexes from
     * the adapter index into this list.
     */
    private List<String> titls;
    private WrapDoubleListview lv_item;
    /**
     * Group and child index of the item last tapped in the list, -1 until a tap; the edit result
     * reads them after AddServiceItemActivity returns.
     */
    private int mPaentPosition = -1;
    private int mChlidPostion = -1;
    private StandardBean mStandardBean;
    private StandardManagerAdapter standardManagerAdapter;
    /**
     * Read from the launching bundle's "isOnline" entry and sent as the type parameter.
     */
    private String type = "";
    private ParameterBean mParameterBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_standard);
        setTitle("标准发布");
        setRightIcon(R.mipmap.icon_close);
        titls = new ArrayList<>();
        listMap = new HashMap<>();
        initView();
        // A "bundle" extra puts the screen in edit mode; without it the form starts empty for a
        // new standard.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            type = bundle.getString("isOnline");
            mStandardBean = (StandardBean) bundle.getSerializable(StandardBean.KEY);
            showData();
        }

    }

    private void initView() {
        mParameterBean = new ParameterBean();
        iv_key_add = (ImageView) findViewById(R.id.iv_key_add);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        lv_item = (WrapDoubleListview) findViewById(R.id.lv_item);
        lv_item.setGroupIndicator(null);
        ed_title = (EditText) findViewById(R.id.ed_title);
        ed_des = (EditText) findViewById(R.id.ed_des);
        ed_money = (EditText) findViewById(R.id.ed_money);
        ed_key_words = (EditText) findViewById(R.id.ed_key_words);
        tv_select = (TextView) findViewById(R.id.tv_select);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        tc_tag = (TagCloudLayout) findViewById(R.id.tc_tag);
        mTagList = new ArrayList<>();
        // The tag tree of the ConfigEntity cached under this key, with whatever isChecked flags it
        // already holds, becomes the selectable tags.
        ConfigEntity configEntity = (ConfigEntity) ACache.get(ReleaseStandardActivity.this).getAsObject("ConfigEntity");
        mTagList.addAll(configEntity.getAllTags());
        mTagStrList = new ArrayList<>();
        mTagAdapter = new TagDelAdapter(getApplicationContext(), mTagStrList);

        tc_tag.setAdapter(mTagAdapter);

        // Tapping a tag removes it. The loop walks checked children in checkedList's order,
        // counting them into pos, and unchecks the one whose count equals the tapped position.
        // Example: checked A and B plus custom keyword K give [A, B, K]; tapping 2 matches no
        // child, and since 2 is the last index and keyWords is set, keyWords is cleared before K
        // is removed.
        tc_tag.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                if (mTagList != null && mTagList.size() > 0) {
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
                // Only the last slot can hold the custom keyword, so keyWords is cleared only when
                // a keyword exists and the tapped tag is last.
                if (TextUtils.isEmpty(mParameterBean.keyWords) || position != mTagStrList.size() - 1) {
                } else {
                    mParameterBean.keyWords = "";
                }
                mTagStrList.remove(position);
                mTagAdapter.notifyDataSetChanged();
            }
        });

        tv_select.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        iv_key_add.setOnClickListener(this);
    }

    /**
     * Fills the form from mStandardBean: ticks every tree child whose id matches one in tagsInfo,
     * rebuilds the tag strings, and rebuilds the item groups from the baseStep JSON.
     */
    private void showData() {
        if (mStandardBean != null) {
            setTitle("标准修改");
            btn_sure.setText("确认修改");
            ed_title.setText(mStandardBean.title);
            ed_des.setText(mStandardBean.description);
            ed_money.setText(mStandardBean.fee + "");
            // Cleared first because checkedList only appends.
            mTagStrList.clear();
            if (mStandardBean.tagsInfo != null && mStandardBean.tagsInfo.size() > 0) {
                for (TagBean bean : mTagList) {
                    for (TagBean cBean : bean.children) {
                        for (TagBean checkBean : mStandardBean.tagsInfo) {
                            if (checkBean.id == cBean.id) {
                                cBean.isChecked = true;
                            }
                        }
                    }
                }
            }
            checkedList();
            mTagAdapter.notifyDataSetChanged();
            if (!TextUtils.isEmpty(mStandardBean.baseStep)) {
                // baseStep is re-keyed here by each group's first tagName so listMap and titls use
                // the same keys as addItemBean; transformUpMap keys groups by tagKey again on
                // upload. Each group list must be non-empty for get(0).
                Map<String, List<ItemBean>> listMap = JSON.parseObject(mStandardBean.baseStep, new TypeReference<Map<String, List<ItemBean>>>() {
                });
                for (String key : listMap.keySet()) {
                    List<ItemBean> itemBeanList = listMap.get(key);
                    titls.add(itemBeanList.get(0).tagName);
                    this.listMap.put(itemBeanList.get(0).tagName, itemBeanList);
                }
                setManageItemBeanAdapter();
            }
        }
    }


    public void onClick(View v) {
        // The base class handles each click before this switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_sure:
                submit();
                break;
            // btn_rightmenu is the close icon set in onCreate.
            case R.id.btn_rightmenu:
                closeActivity();
                break;
            case R.id.iv_add:
                changeViewForResult(AddServiceItemActivity.class, null, REQUEST_CODE_ITEM);
                break;
            case R.id.iv_key_add:
                // Only one custom keyword is allowed; it is appended last to mTagStrList, as the
                // tag click handler expects, and the soft keyboard is then hidden.
                if (TextUtils.isEmpty(mParameterBean.keyWords)) {
                    String key = ed_key_words.getText().toString().trim();
                    if (TextUtils.isEmpty(key)) {
                        PromptManager.showToast(this, "请输入类别");
                        ;
                    } else {
                        mParameterBean.keyWords = key;
                        mTagStrList.add(mParameterBean.keyWords);
                        ed_key_words.setText("");
                        mTagAdapter.notifyDataSetChanged();
                        close();
                    }

                } else {
                    PromptManager.showToast(this, "只能添加一个自定义类别");
                    ;
                }
                break;
            case R.id.tv_select:
                Bundle bundle = new Bundle();
                // The whole tag tree goes to TagFilterActivity with a limit of 5 and the current
                // count of displayed tags, which includes any custom keyword.
                bundle.putSerializable("TagBean", (Serializable) mTagList);
                bundle.putInt("keyNum", 5);
                bundle.putInt("keyChooseNum", mTagStrList.size());
                changeViewForResult(TagFilterActivity.class, bundle, REQUEST_CODE_TAG);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no data are ignored, whatever their code.
        if (data == null)
            return;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TAG:
                    // The returned tree replaces mTagList, the list is rebuilt from its checked
                    // children, and the custom keyword is re-appended so it stays last.
                    mTagStrList.clear();
                    mTagList = (List<TagBean>) data.getSerializableExtra("TagBean");
                    checkedList();
                    if (!TextUtils.isEmpty(mParameterBean.keyWords)) {
                        mTagStrList.add(mParameterBean.keyWords);
                    }
                    mTagAdapter.notifyDataSetChanged();
                    break;
                case REQUEST_CODE_ITEM:
                    ItemBean itemBean = (ItemBean) data.getSerializableExtra("ItemBean");
                    addItemBean(itemBean);
                    setManageItemBeanAdapter();
                    break;
                case REQUEST_CODE_ITEM_EDIT:
                    // Uses the group and child saved by onItemButtonClick; -1 means no item was
                    // tapped.
                    if (mPaentPosition != -1) {
                        ItemBean oldItem = listMap.get(titls.get(mPaentPosition)).get(mChlidPostion);
                        ItemBean itemBean1 = (ItemBean) data.getSerializableExtra("ItemBean");
                        if (oldItem.tagName.equals(itemBean1.tagName)) {
                            //如果分类名字相等 ，只修改值
                            List<ItemBean> beanList = listMap.get(titls.get(mPaentPosition));
                            beanList.set(mChlidPostion, itemBean1);
                        } else {
                            //分类名字不等，先删除再添加
                            deleItemBean();
                            addItemBean(itemBean1);
                        }
                        setManageItemBeanAdapter();
                    }
                    break;
            }
        }
    }


    /**
     * Appends to the group named by tagName, creating the list and its title on first use; adding
     * an equal item twice keeps both.
     */
    private void addItemBean(ItemBean itemBean) {
        if (!titls.contains(itemBean.tagName)) {
            titls.add(itemBean.tagName);
        }
        if (listMap.get(itemBean.tagName) != null) {
            List<ItemBean> itemBeanList = listMap.get(itemBean.tagName);
            itemBeanList.add(itemBean);
        } else {
            List<ItemBean> itemBeanList = new ArrayList<>();
            itemBeanList.add(itemBean);
            listMap.put(itemBean.tagName, itemBeanList);
        }

    }

    /**
     * Removes the child at the saved positions; when that empties the group, its map entry and its
     * title go too, shifting later group indexes down by one.
     */
    private void deleItemBean() {
        List<ItemBean> list = listMap.get(titls.get(mPaentPosition));
        list.remove(mChlidPostion);
        if (list == null || list.size() == 0) {
            listMap.remove(titls.get(mPaentPosition));
            titls.remove(mPaentPosition);
        }
    }

    /**
     * Rebuilds the adapter after each change, with titls reordered by ItemBean.sortList. Every
     * group is expanded, and the collapse listener re-expands any group the user collapses, so
     * items stay visible.
     */
    private void setManageItemBeanAdapter() {
        titls = ItemBean.sortList(ReleaseStandardActivity.this, titls);
        standardManagerAdapter = new StandardManagerAdapter(this, titls, listMap);
        standardManagerAdapter.setItemButtonClickListener(this);
        lv_item.setAdapter(standardManagerAdapter);
        int groupCount = lv_item.getCount();
        for (int i = 0; i < groupCount; i++) {
            lv_item.expandGroup(i);
        }

        lv_item.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                lv_item.expandGroup(groupPosition);
            }
        });
    }


    /**
     * Checks title, description, items, fee and tag count in that order, stopping with a toast at
     * the first failure; only a fully valid form shows the loading message and sends the request.
     */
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
        if (titls != null && titls.size() == 0) {
            PromptManager.showToast(getApplicationContext(), "请添加服务标准条目");
            return;
        }
        String money = ed_money.getText().toString().trim();
        if (TextUtils.isEmpty(money)) {
            PromptManager.showToast(getApplicationContext(), "请输入价格");
            return;
        }
        // The displayed tag count, custom keyword included, must be from 1 up to a bound of 5 or 6
        // chosen from keyWords; the larger bound leaves room for the keyword.
        if (mTagStrList.size() == 0 || mTagStrList.size() > (mParameterBean.keyWords == "" ? 5 : 6)) {
            PromptManager.showToast(this, getString(R.string.tip_service));
            return;
        }
        SimpleHUD.showLoadingMessage(this, "请稍后...", true);
        toRelease();

    }

    private void toRelease() {
        List<String> tagList = new ArrayList<>(mTagStrList);
        if (!TextUtils.isEmpty(mParameterBean.keyWords)) {
            // The custom keyword is sent on its own as keyWords, so it is taken off the end of a
            // copy of the list before the copy is joined into tags.
            tagList.remove(tagList.size() - 1);
        }
        RequestParams params = new RequestParams();
        // id is sent only when editing an existing standard.
        if (mStandardBean != null) {
            params.add("id", mStandardBean.id);
        }
        params.add("title", ed_title.getText().toString().trim());
        params.add("description", ed_des.getText().toString().trim());
        // Items are re-keyed by tagKey before being serialised to JSON; tags carries only the
        // chosen tree tags, keyWords the custom one.
        params.put("baseStep", JSON.toJSONString(transformUpMap()));
        params.add("fee", ed_money.getText().toString().trim());
        params.put("tags", StringUtil.getTagString(tagList));
        params.put("type", type);
        params.add("keyWords", mParameterBean.keyWords);
        // The response comes back to onSuccess or onFail with RELEASE_STANDARD_CODE as what.
        HttpClients.getInstance(this).releaseStandard(params, new JSONHttpResponseHandler<>(this, StandardBean.class,
                RELEASE_STANDARD_CODE));
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        switch (what) {
            case RELEASE_STANDARD_CODE:
                PromptManager.showToast(this, "发布成功");
                // Closes the earlier screens of the flow as well as this one.
                closeActivity();
                break;
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        // Adds nothing beyond the base class handling.
        super.onFail(what, status, responeString, ex);
    }

    /**
     * Appends the tag text of every checked child in tree order without clearing first, so each
     * caller clears mTagStrList beforehand.
     */
    private void checkedList() {
        for (TagBean bean : mTagList) {
            for (TagBean cBean : bean.children) {
                if (cBean.isChecked) {
                    mTagStrList.add(cBean.tag);
                }
            }
        }
    }

    /**
     * Keys each group by its first item's tagKey. Groups whose first items share a tagKey
     * overwrite one another, the later key in iteration order winning.
     */
    private Map<String, List<ItemBean>> transformUpMap() {
        Map<String, List<ItemBean>> itemMap = new HashMap<>();
        for (String key : listMap.keySet()) {
            List<ItemBean> itemBeanList = listMap.get(key);
            ItemBean itemBean = itemBeanList.get(0);
            itemMap.put(itemBean.tagKey, itemBeanList);
        }
        return itemMap;
    }

    /**
     * In edit mode the standard detail screen is finished; for a new release ServiceMethodActivity
     * and ReleaseIndexActivity are finished; this activity then finishes in both cases.
     */
    private void closeActivity() {
        if (mStandardBean != null) {
            AppManager.getAppManager().finishActivity(ServiceStandardDetailActivity.class);
        } else {
            AppManager.getAppManager().finishActivity(ServiceMethodActivity.class);
            AppManager.getAppManager().finishActivity(ReleaseIndexActivity.class);
        }
        finish();
    }

    /**
     * Adapter callback for an item's buttons: type 1 opens the item for editing, type 2 deletes
     * it. Positions are stored first because the edit result arrives later in onActivityResult.
     */
    @Override
    public void onItemButtonClick(int type, int parentPosition, int childPosition) {
        mPaentPosition = parentPosition;
        mChlidPostion = childPosition;
        switch (type) {
            case 1:
                Bundle bundle = new Bundle();
                bundle.putSerializable("ItemBean", listMap.get(titls.get(mPaentPosition)).get(mChlidPostion));
                changeViewForResult(AddServiceItemActivity.class, bundle, REQUEST_CODE_ITEM_EDIT);
                break;
            case 2:
                deleItemBean();
                // Refreshes the current adapter instead of rebuilding it, so no re-sort or
                // re-expansion happens after a delete.
                standardManagerAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Hides the soft keyboard from the focused view's window, and does nothing when no view has
     * focus.
     */
    private void close() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


}
