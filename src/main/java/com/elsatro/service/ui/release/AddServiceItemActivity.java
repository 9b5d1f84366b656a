/*
 * Lets the user pick an item category from the cached ConfigEntity list, describe it and attach an
 * optional photo, then returns the chosen ItemBean as the "ItemBean" extra with RESULT_OK. The
 * category dialog, the form fields and the photo upload all write into mItemBean, which starts
 * null unless a "bundle" extra supplies a bean to edit. Add requires a category and a description;
 * a chosen photo is uploaded first and the result is sent from onSuccess, otherwise imgUrl is
 * cleared and the bean is returned at once.
 */
package com.elsatro.service.ui.release;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.ItemAdapter;
import com.elsatro.service.base.ElsaTroPhotoActivity;
import com.elsatro.service.bean.ItemBean;
import com.elsatro.service.bean.entity.ConfigEntity;
import com.elsatro.service.ui.personal.MyTextDialog;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.SimpleHUD;
import com.elsatro.service.widget.WrapHeightGridView;

import java.util.List;

public class AddServiceItemActivity extends ElsaTroPhotoActivity implements AdapterView.OnItemClickListener {


    private TextView tv_type;
    private TextView tv_detail;
    private EditText ed_detail;
    private Button btn_add;


    private WrapHeightGridView gv_photo;

    private ItemBean mItemBean;
    private List<ItemBean> mList;
    private ItemAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_serviece_item);
        initView();
        setTitle("增加或编辑服务条目");
        isHiddenLeftView(true);
        setRightIcon(R.mipmap.icon_close);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            mItemBean = (ItemBean) bundle.getSerializable("ItemBean");
            showData();
        } else {
            // Without a bundle, mItemBean stays null until a category is picked, and the Add check
            // relies on that.
            setAdapterByView(gv_photo, 1);
        }

    }

    private void initView() {
        // The categories come from the ConfigEntity object cached under "ConfigEntity"; the same
        // list backs both the adapter and onItemClick, so dialog positions match list indexes.
        ConfigEntity entity = (ConfigEntity) ACache.get(this).getAsObject("ConfigEntity");
        mList = entity.getItemBeans();
        mAdapter = new ItemAdapter(this, mList);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        ed_detail = (EditText) findViewById(R.id.ed_detail);
        btn_add = (Button) findViewById(R.id.btn_add);
        gv_photo = (WrapHeightGridView) findViewById(R.id.gv_photo);


        tv_type.setOnClickListener(this);
        btn_add.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_type:
                MyTextDialog myDialog = new MyTextDialog(this, mAdapter);
                myDialog.setOnItemClickListener(this);
                myDialog.show();
                break;
            case R.id.btn_add:
                // A null bean means no category has been chosen yet; return leaves the screen
                // unchanged.
                if (mItemBean == null) {
                    PromptManager.showToast(getApplicationContext(), "请选择条目类别");
                    return;
                } else if (TextUtils.isEmpty(ed_detail.getText().toString())) {
                    PromptManager.showToast(getApplicationContext(), "请输入条目详情");
                    return;
                } else if (getlistInfo().size() > 0) {
                    SimpleHUD.showLoadingMessage(this, true);
                    // Only the first picture is uploaded; onSuccess swaps its local url for the
                    // uploaded address.
                    mItemBean.imgUrl = getlistInfo().get(0).url;
                    startUploadImage(mItemBean.imgUrl);
                } else {
                    mItemBean.imgUrl = "";
                    setData();
                }
                break;
            case R.id.btn_rightmenu:
                finish();
                break;
            default:
                break;
        }

    }

    private void showData() {
        tv_type.setText(mItemBean.tagName);
        ed_detail.setText(mItemBean.description);
        // Description must be non-null when editing, since its length sets the cursor position.
        ed_detail.setSelection(mItemBean.description.length());
        if (!TextUtils.isEmpty(mItemBean.imgUrl)) {
            setAdapter(gv_photo, transformImageInfo(mItemBean), 1);
        } else {
            setAdapterByView(gv_photo, 1);
        }
    }

    private void setData() {
        mItemBean.description = ed_detail.getText().toString().trim();
        Intent intent = new Intent();
        intent.putExtra("ItemBean", mItemBean);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSuccess(boolean isSucc, String[] succeededList,
                          String[] failureList) {
        super.onSuccess(isSucc, succeededList, failureList);
        SimpleHUD.dismiss();
        // A failed upload leaves the form intact for another try.
        if (isSucc) {
            mItemBean.imgUrl = succeededList[0];
            setData();
        } else {
            PromptManager.showToast(this, "图片上传失败");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The selected list element itself becomes mItemBean, so the description and imgUrl
        // written later land on the object held in mList, and a bean loaded for editing is
        // replaced by it.
        mItemBean = mList.get(position);
        tv_type.setText(mItemBean.tagName);

    }

}
