/*
 * Lets the user narrow the service list by time, fee, online/offline area and tag. It starts from
 * a ParameterBean passed in and returns the updated bean as the activity result. onCreate reads
 * the bean, then initData fills four tag clouds and restores each saved selection index; tapping a
 * tag toggles that index in the bean. The fee cloud can also report a typed low and high price
 * through onChange, which stores them with the chosen index in fields. On confirm, logicParameter
 * checks the custom price and turns each index into the string the list request sends, and setData
 * hands the bean back and finishes.
 */
package com.elsatro.service.ui.service;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fyales.tagcloud.library.TagBaseAdapter;
import com.fyales.tagcloud.library.TagCloudLayout;
import com.elsatro.service.R;
import com.elsatro.service.adapter.TagFilterBaseAdapter;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.ParameterBean;
import com.elsatro.service.bean.entity.ConfigEntity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.PromptManager;

import java.util.Arrays;
import java.util.List;

public class ServiceFilterActivity extends ElsaTroBaseActivity implements TagFilterBaseAdapter.OnEditTextChangeListener {
    private TagCloudLayout tc_area;
    private TextView btn_comfirm;
    private TagCloudLayout tc_time;
    private TagCloudLayout tc_free;
    private TagCloudLayout tc_type;
    //标签集合
    private List<String> mTagsList;
    private List<String> mAreaList;
    private List<String> mTimelist;
    private List<String> mFreelist;
    private TagBaseAdapter mAdapterTime;
    private TagFilterBaseAdapter mAdapterFree;
    private TagBaseAdapter mAdapterArea;
    private TagBaseAdapter mAdapterType;
    private ParameterBean mParameterBean;
    /**
     * Fee index that logicParameter acts on, kept apart from the bean's mFreePostion. It is set
     * from the bean, cleared when the selected fee tag is tapped again and overwritten by
     * onChange, then copied back into the bean on confirm.
     */
    private int mItemPosition = -1;
    /**
     * Custom price text last reported by the fee adapter; null until onChange or a restored custom
     * range sets it.
     */
    private String et_low_price;
    private String et_high_price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_filter);
        // Reads the caller's filter state from the "bundle" extra; when no bean is stored there, a
        // fresh ParameterBean is used.
        mParameterBean = (ParameterBean) getIntent().getBundleExtra("bundle").getSerializable("ParameterBean");
        if (mParameterBean == null) {
            mParameterBean = new ParameterBean();
        }
        mItemPosition = mParameterBean.mFreePostion;
        initView();
        initData();
        // The window is pinned to the top-left, full width and only as tall as its content, so the
        // filter shows as a panel at the top with the dialog animation rather than as a full
        // screen.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        lp.x = 0;
        lp.y = 0;//设置弹出来的高度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void initView() {
        tc_area = (TagCloudLayout) findViewById(R.id.tc_area);
        btn_comfirm = (TextView) findViewById(R.id.btn_comfirm);
        tc_time = (TagCloudLayout) findViewById(R.id.tc_time);
        tc_free = (TagCloudLayout) findViewById(R.id.tc_free);
        tc_type = (TagCloudLayout) findViewById(R.id.tc_type);
        btn_comfirm.setOnClickListener(this);
    }

    private void initData() {
        // Tag names come from the ConfigEntity cached in ACache under "ConfigEntity".
        ConfigEntity configEntity = (ConfigEntity) ACache.get(this).getAsObject("ConfigEntity");
        mTagsList = configEntity.getTags();
        // When any tags exist, one extra catch-all entry is appended at the end; getTypeStr maps
        // that last index to an empty tags string. For example, tags A and B become A, B, 所有, and
        // index 2 sends no tag filter.
        if (mTagsList.size() > 0) {
            mTagsList.add(mTagsList.size(), "所有");
        }
        mAreaList = Arrays.asList(getResources().getStringArray(R.array.tc_area));
        mTimelist = Arrays.asList(getResources().getStringArray(R.array.tc_time));
        mFreelist = Arrays.asList(getResources().getStringArray(R.array.tc_service_free));
        mAdapterTime = new TagBaseAdapter(this, mTimelist);
        // Width that fits four tags per row with five 15 dp gaps. If the screen is 1080 px and 15
        // dp is 45 px, each tag is (1080 - 225) / 4 = 213 px; all four clouds share this width.
        int widthTime = (DensityUtil.getWidth(this) - DensityUtil.dip2px(this, 15) * 5) / 4;
        mAdapterTime.setWidth(widthTime);
        // The fee adapter is built with the extra flag true and reports typed prices to onChange.
        // The index equal to mFreelist.size(), one past the last preset, stands for the custom
        // range.
        mAdapterFree = new TagFilterBaseAdapter(this, mFreelist, true);
        mAdapterFree.setWidth(widthTime);
        mAdapterFree.setOnEditTextChangeListener(this);
        mAdapterArea = new TagBaseAdapter(this, mAreaList);
        mAdapterArea.setWidth(widthTime);
        mAdapterType = new TagBaseAdapter(this, mTagsList);
        mAdapterType.setWidth(widthTime);
        tc_area.setAdapter(mAdapterArea);
        tc_time.setAdapter(mAdapterTime);
        tc_free.setAdapter(mAdapterFree);
        tc_type.setAdapter(mAdapterType);
        // Restores the saved highlights; -1 means nothing is selected in that group.
        mAdapterTime.setPostion(mParameterBean.mTimePostion);
        mAdapterArea.setPostion(mParameterBean.mAreaPostion);
        mAdapterType.setPostion(mParameterBean.mTagPostion);
        // A saved custom range is split back into its two prices so the inputs show them and
        // confirming again keeps them. For example, fee_range "100-300" gives low "100" and high
        // "300".
        if(mParameterBean.mFreePostion==mFreelist.size()){
            String[] prices=mParameterBean.fee_range.split("-");
            et_low_price=prices[0];
            et_high_price=prices[1];
            mAdapterFree.setPrice(et_low_price,et_high_price);
        }
        mItemPosition = mParameterBean.mFreePostion;
        mAdapterFree.setPostion(mParameterBean.mFreePostion);
        // Each cloud toggles: tapping the selected tag again resets its index to -1, tapping
        // another tag moves the selection, and the adapter then redraws the highlight.
        tc_time.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                if (mParameterBean.mTimePostion == position) {
                    mParameterBean.mTimePostion = -1;
                } else {
                    mParameterBean.mTimePostion = position;
                }
                mAdapterTime.setPostion(mParameterBean.mTimePostion);
            }
        });
        tc_free.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                // Only the deselect path updates mItemPosition here; selecting another fee tag
                // changes just the bean and the highlight.
                if (mParameterBean.mFreePostion == position) {
                    mParameterBean.mFreePostion = -1;
                    mItemPosition = mParameterBean.mFreePostion;
                } else {
                    mParameterBean.mFreePostion = position;
                }
                mAdapterFree.setPostion(mParameterBean.mFreePostion);
            }
        });
        tc_area.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                if (mParameterBean.mAreaPostion == position) {
                    mParameterBean.mAreaPostion = -1;
                } else {
                    mParameterBean.mAreaPostion = position;
                }
                mAdapterArea.setPostion(mParameterBean.mAreaPostion);
            }
        });
        tc_type.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                if (mParameterBean.mTagPostion == position) {
                    mParameterBean.mTagPostion = -1;
                } else {
                    mParameterBean.mTagPostion = position;
                }
                mAdapterType.setPostion(mParameterBean.mTagPostion);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_comfirm:
                logicParameter();
                break;
            default:
                break;
        }
    }

    private void logicParameter() {

        // With the custom index chosen and both prices blank, no fee filter is sent and the index
        // resets to -1. One blank price, a non-number, or a low price not below the high one shows
        // a toast and returns without closing. For example, "300" and "100" fail the check, while
        // "100" and "300" give fee_range "100-300". Any other index goes through getRang.
        if (mItemPosition == mFreelist.size()) {
            if (TextUtils.isEmpty(et_low_price) && TextUtils.isEmpty(et_high_price)) {
                mItemPosition = -1;
                mParameterBean.fee_range = "";
            } else {
                if (TextUtils.isEmpty(et_low_price)) {
                    PromptManager.showToast(this, "请输入最低价");
                    return;
                }
                if (TextUtils.isEmpty(et_high_price)) {
                    PromptManager.showToast(this, "请输入最高价");
                    return;
                }
                try {
                    if (Double.parseDouble(et_low_price) >= Double.parseDouble(et_high_price)) {
                        PromptManager.showToast(this, "最高价必须高于最低价");
                        return;
                    }
                } catch (NumberFormatException e) {
                    PromptManager.showToast(this, "请输入正确的价格");
                    return;
                }
                mParameterBean.fee_range = et_low_price + "-" + et_high_price;
            }
        } else {
            mParameterBean.fee_range = getRang(mItemPosition);
        }
        // The other three indexes are converted only now, from the values the click listeners
        // stored in the bean.
        mParameterBean.time_limit = getTimeLineStr(mParameterBean.mTimePostion);
        mParameterBean.onLineState = getonLineState(mParameterBean.mAreaPostion);
        mParameterBean.tags = getTypeStr(mParameterBean.mTagPostion);
        // The checked fee index is written back so reopening the filter restores the same
        // highlight.
        mParameterBean.mFreePostion = mItemPosition;
        setData();

    }


    /**
     * Maps the time index to the request value: 0 gives "0", 1 "3d", 2 "7d" and 3 "1m". Index 4,
     * -1 and any other value give the same empty string as no choice.
     */
    private String getTimeLineStr(int time) {
        String time_limit = "";
        if (time != -1) {
            if (time == 0) {
                time_limit = "0";//当天
            } else if (time == 1) {
                time_limit = "3d";//3天
            } else if (time == 2) {
                time_limit = "7d";//一周
            } else if (time == 3) {
                time_limit = "1m";//一个月
            } else if (time == 4) {
                time_limit = "";//全部
            }
        }
        return time_limit;
    }

    /**
     * Returns the tag text at the index, or an empty string for -1 and for the last index, which
     * is the appended catch-all entry.
     */
    private String getTypeStr(int mTagPostion) {
        String mtags = "";
        if (mTagPostion != -1) {
            if (mTagsList.size() - 1 != mTagPostion) {
                mtags = mTagsList.get(mTagPostion);
            }
        }
        return mtags;
    }

    /**
     * Area index 0 sends "2" and 1 sends "1"; index 2 and -1 both send an empty string.
     */
    private String getonLineState(int mAreaPostion) {
        String onLineState = "";
        if (mAreaPostion == -1) {
            onLineState = "";
        } else {
            if (mAreaPostion == 0) {//线下
                onLineState = "2";
            } else if (mAreaPostion == 1) {//线上
                onLineState = "1";
            } else if (mAreaPostion == 2) {//全部
                onLineState = "";
            }
        }
        return onLineState;
    }

    /**
     * Converts a preset fee index to fee_range. Index 0 and -1 give an empty string and 1 gives
     * "0-0". The last preset gives "500-" followed by Integer.MAX_VALUE as the upper end, and any
     * other preset sends its own label text.
     */
    private String getRang(int mFreePostion) {
        String roing = "";
        if (mFreePostion != -1) {
            if (mFreePostion == 1) {
                roing = "0-0";
            } else if (mFreePostion == 0) {
                roing = "";
            } else if (mFreePostion == mFreelist.size() - 1) {
                roing = "500-" + Integer.MAX_VALUE;
            } else {
                roing = mFreelist.get(mFreePostion);
            }
        }
        return roing;
    }

    @Override
    public void onChange(int postion, String lowPrice, String highPrice) {
        et_low_price = lowPrice;
        et_high_price = highPrice;
        this.mItemPosition = postion;
    }

    private void setData() {
        // Returns the updated bean under "ParameterBean" with RESULT_OK; ServiceFragment reads
        // that key for its filter request code and reloads page 1.
        Intent intent = new Intent();
        intent.putExtra("ParameterBean", mParameterBean);
        setResult(RESULT_OK, intent);
        finish();
    }

}
