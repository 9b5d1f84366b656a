/*
 * Edits one ItemBean's description and optional single photo in a window sized to part of the
 * screen, then returns the bean to the caller as the "ItemBean" extra with RESULT_OK. A "bundle"
 * extra pre-fills the form; otherwise a fresh bean is used. If a photo is chosen it is uploaded
 * first and the result is returned only from onSuccess; without one the result is returned at
 * once.
 */
package com.elsatro.service.ui.release;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroPhotoActivity;
import com.elsatro.service.bean.ItemBean;
import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.SimpleHUD;
import com.elsatro.service.widget.WrapHeightGridView;

public class AddServiceFlowActivity extends ElsaTroPhotoActivity {

    private Button btn_cancel;
    private Button btn_add;
    private EditText ed_detail;


    private WrapHeightGridView gv_photo;

    private ItemBean mItemBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_flow);
        initView();
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            mItemBean = (ItemBean) bundle.getSerializable("ItemBean");
            showData();
        } else {
            // A new bean is needed even when nothing is passed in, since the Add branch writes
            // imgUrl into this bean.
            mItemBean = new ItemBean();
            setAdapterByView(gv_photo, 1);
        }


        // Anchors the window top-centre, DensityUtil.dip2px(this, 70) pixels down, at 90% of
        // screen width and 70% of screen height; a 1080 x 1920 screen gives 972 x 1344.
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.x = 0;
        lp.y = DensityUtil.dip2px(this, 70);
        lp.width = (int) (DensityUtil.getWidth(this) * 0.9);
        lp.height = (int) (DensityUtil.getHeight(this) * 0.7);

        window.setAttributes(lp);
    }

    private void initView() {
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        ed_detail = (EditText) findViewById(R.id.ed_detail);
        btn_add = (Button) findViewById(R.id.btn_add);
        gv_photo = (WrapHeightGridView) findViewById(R.id.gv_photo);


        btn_cancel.setOnClickListener(this);
        btn_add.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_add:
                // The untrimmed text is checked, so whitespace-only input passes here and is saved
                // as an empty string after setData trims it.
                if (TextUtils.isEmpty(ed_detail.getText().toString())) {
                    PromptManager.showToast(getApplicationContext(), "请输入服务描述");
                    break;
                } else if (getlistInfo().size() > 0) {
                    SimpleHUD.showLoadingMessage(this, true);
                    // Only the first picture is uploaded; its local url sits in imgUrl until
                    // onSuccess replaces it and dismisses the HUD.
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
        ed_detail.setText(mItemBean.description);
        // Moves the cursor after the existing text; description must be non-null here because its
        // length is read.
        ed_detail.setSelection(mItemBean.description.length());
        if (!TextUtils.isEmpty(mItemBean.imgUrl)) {
            setAdapter(gv_photo, transformImageInfo(mItemBean), 1);
        } else {
            setAdapterByView(gv_photo, 1);
        }

    }

    /**
     * 设置服务描述
     */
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
        // On failure the activity stays open with its input, so Add can be pressed again.
        if (isSucc) {
            mItemBean.imgUrl = succeededList[0];
            setData();
        } else {
            PromptManager.showToast(this, "图片上传失败");
        }
    }

}
