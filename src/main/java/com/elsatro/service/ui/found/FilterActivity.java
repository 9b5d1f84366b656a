/*
 * A filter screen shown as a full-width panel anchored to the top, with four tag grids: area,
 * which sets the online state, time, fee and requirement type. It receives a ParameterBean in the
 * intent, preselects each grid from the stored positions, and each tap toggles that position in
 * the bean. Fee also tracks mItemPosition and custom low and high prices, which
 * TagFilterBaseAdapter reports through onChange; the custom slot is index mFreelist.size().
 * Confirm validates a custom range and turns positions into fee_range, time_limit, onLineState and
 * tags, while clear resets them. Both return the same bean under CityConstant.CITY_CODE with
 * RESULT_OK.
 */
package com.elsatro.service.ui.found;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fyales.tagcloud.library.TagBaseAdapter;
import com.fyales.tagcloud.library.TagCloudLayout;
import com.elsatro.service.R;
import com.elsatro.service.adapter.TagFilterBaseAdapter;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.ParameterBean;
import com.elsatro.service.bean.entity.ConfigEntity;
import com.elsatro.service.ui.city.CityConstant;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.PromptManager;

import java.util.Arrays;
import java.util.List;

/**
 * 发现 筛选界面
 */
public class FilterActivity extends ElsaTroBaseActivity implements TagFilterBaseAdapter.OnEditTextChangeListener,
        View.OnLayoutChangeListener {

    private TagCloudLayout tc_area;
    private TagCloudLayout tc_time;
    private TagCloudLayout tc_free;
    private TagCloudLayout tc_type;
    private TextView btn_clear;
    private TextView btn_comfirm;

    private List<String> mTagsList;
    private List<String> mAreaList;
    private List<String> mFreelist;
    private List<String> mTimelist;
    
    private TagBaseAdapter mAdapterType;
    private TagBaseAdapter mAdapterTime;
    private TagBaseAdapter mAdapterArea;
    private TagFilterBaseAdapter mAdapterFree;
    /**
     * Custom range bounds, as last reported by onChange or parsed from an incoming fee_range; null
     * until one of those happens.
     */
    private String et_low_price;
    private String et_high_price;
    private ParameterBean parameterBean;
    /**
     * The fee slot that confirm acts on: -1 means none, and mFreelist.size() means the custom
     * range.
     */
    private int mItemPosition = -1;
    private ScrollView view_root;

    /**
     * One fifth of the display height. A root height change larger than this is treated as the
     * soft keyboard appearing; for example, a 1920 px display gives 384.
     */
    private int keyHeight = 0;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        // The intent must carry a Bundle extra "bundle" holding a serializable "ParameterBean".
        parameterBean = (ParameterBean) getIntent().getBundleExtra("bundle").getSerializable("ParameterBean");
        initView();
        // initData needs the views found by initView, and it also assigns view_root, which
        // onResume relies on.
        initData();

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Top-left gravity at offset 0,0 with MATCH_PARENT width and WRAP_CONTENT height makes the
        // window a panel hanging from the top edge.
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        keyHeight = getWindowManager().getDefaultDisplay().getHeight()/5;
    }

    @Override
    protected void onResume() {
        super.onResume();
        view_root.addOnLayoutChangeListener(this);
    }

    private void initView() {
        tc_area = (TagCloudLayout) findViewById(R.id.tc_area);
        btn_clear = (TextView) findViewById(R.id.btn_clear);
        btn_comfirm = (TextView) findViewById(R.id.btn_comfirm);
        tc_time = (TagCloudLayout) findViewById(R.id.tc_time);
        tc_free = (TagCloudLayout) findViewById(R.id.tc_free);
        tc_type = (TagCloudLayout) findViewById(R.id.tc_type);
        
        btn_clear.setOnClickListener(this);
        btn_comfirm.setOnClickListener(this);
    }

    private void initData() {
        // The config must already be cached under "ConfigEntity". A trailing "所有" entry is
        // appended only when there is at least one tag, and getTypeStr treats that last index as
        // no filter.
        mTagsList = ((ConfigEntity) ACache.get(this).getAsObject("ConfigEntity")).getTags();
        if (mTagsList.size() > 0) {
            mTagsList.add(mTagsList.size(), "所有");
        }
        mAreaList = Arrays.asList(getResources().getStringArray(R.array.tc_area));
        mTimelist = Arrays.asList(getResources().getStringArray(R.array.tc_time));
        mFreelist = Arrays.asList(getResources().getStringArray(R.array.tc_free));
        view_root = (ScrollView) findViewById(R.id.view_root);

        mAdapterTime = new TagBaseAdapter(this,mTimelist);
        // Screen width minus five 15dp gaps, split four ways, gives four tags per row: 1080 px at
        // density 3 gives (1080 - 5*45) / 4 = 213 px.
        int widthTime = (DensityUtil.getWidth(this) - DensityUtil.dip2px(this, 15.0F) * 5) / 4;
        mAdapterTime.setWidth(widthTime);

        mAdapterFree = new TagFilterBaseAdapter(this,mFreelist,true);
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


        mAdapterTime.setPostion(parameterBean.mTimePostion);
        mAdapterArea.setPostion(parameterBean.mAreaPostion);
        mAdapterType.setPostion(parameterBean.mTagPostion);

        // A stored position one past the last preset means a custom range, and fee_range then has
        // the form "low-high"; for example, "100-300" gives low "100" and high "300".
        if (parameterBean.mFreePostion == mFreelist.size()) {
            String[] prices = parameterBean.fee_range.split("-");
            et_low_price = prices[0];
            et_high_price = prices[1];

            mAdapterFree.setPrice(et_low_price,et_high_price);
        }
        mItemPosition = parameterBean.mFreePostion;

        mAdapterFree.setPostion(parameterBean.mFreePostion);




        tc_time.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                // Tapping the selected tag clears the selection to -1, and tapping any other tag
                // selects it; the adapter is then told the new position.
                if (parameterBean.mTimePostion == position) {
                    parameterBean.mTimePostion = -1;
                } else {
                    parameterBean.mTimePostion = position;
                }
                mAdapterTime.setPostion(parameterBean.mTimePostion);
            }
        });
        tc_free.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                // Deselecting also resets mItemPosition. Selecting a slot updates only the bean
                // here, while mItemPosition follows from onChange.
                if (parameterBean.mFreePostion == position) {
                    parameterBean.mFreePostion = -1;
                    mItemPosition = parameterBean.mFreePostion;
                } else {
                    parameterBean.mFreePostion = position;
                }
                mAdapterFree.setPostion(parameterBean.mFreePostion);

            }
        });
        tc_area.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                if (parameterBean.mAreaPostion == position) {
                    parameterBean.mAreaPostion = -1;
                } else {
                    parameterBean.mAreaPostion = position;
                }
                mAdapterArea.setPostion(parameterBean.mAreaPostion);
            }
        });
        tc_type.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                if (parameterBean.mTagPostion == position) {
                    parameterBean.mTagPostion = -1;
                } else {
                    parameterBean.mTagPostion = position;
                }
                mAdapterType.setPostion(parameterBean.mTagPostion);
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_comfirm) {
            // The custom range is used when the last reported slot is the one past the presets.
            if (mItemPosition == mFreelist.size()) {

                // Both fields empty clears the fee filter instead of showing an error.
                if (TextUtils.isEmpty(et_low_price) && TextUtils.isEmpty(et_high_price)) {
                    mItemPosition = -1;
                    parameterBean.fee_range = "";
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
                        // Both bounds are parsed as doubles, and low must be strictly below high:
                        // "200" and "200" is rejected, and non-numeric text such as "abc" shows
                        // the format toast.
                        if (Double.parseDouble(et_low_price) >= Double.parseDouble(et_high_price)) {
                            PromptManager.showToast(this, "最高价必须高于最低价");
                            return;
                        }
                    } catch (NumberFormatException e) {
                        PromptManager.showToast(this, "请输入正确的价格");
                        return;
                    }
                    // The range is stored as typed, for example "50-200".
                    parameterBean.fee_range = et_low_price + "-" + et_high_price;
                }

            } else {
                parameterBean.fee_range = getRang(mItemPosition);
            }

            // The bean's fee position is copied from mItemPosition, so a validated custom slot or
            // a cleared one is kept.
            parameterBean.mFreePostion = mItemPosition;
            parameterBean.time_limit = getTimeLineStr(parameterBean.mTimePostion);

            parameterBean.onLineState = getonLineState(parameterBean.mAreaPostion);

            parameterBean.tags = getTypeStr(parameterBean.mTagPostion);
            Intent intent = new Intent();
            intent.putExtra(CityConstant.CITY_CODE, parameterBean);
            setResult(RESULT_OK, intent);
            finish();
        } else if (v.getId() == R.id.btn_clear) {
            // Clear resets every position to -1 and every query string to "", then returns through
            // the same result path as confirm.
            parameterBean.mFreePostion = -1;
            parameterBean.time_limit = "";
            parameterBean.mTimePostion = -1;
            parameterBean.fee_range = "";
            parameterBean.mAreaPostion = -1;
            parameterBean.onLineState = "";
            parameterBean.mTagPostion = -1;
            parameterBean.tags = "";
            Intent intent = new Intent();
            intent.putExtra(CityConstant.CITY_CODE, parameterBean);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Positions 0 to 3 map to "0", "3d", "7d" and "1m". Position 4, -1 and any other value give
     * "", meaning no time limit.
     */
    private String getTimeLineStr(int position) {
        String time = "";
        if (position != -1) {
            if (position == 0) {
                time = "0";
            } else if (position == 1) {
                time = "3d";
            } else if (position == 2) {
                time = "7d";
            } else if (position == 3) {
                time = "1m";
            } else if (position == 4) {
                time = "";
            }
        }
        return time;

    }

    /**
     * Returns the tag text at the position. The last entry, -1 and an empty list all give "",
     * because -1 is checked first.
     */
    private String getTypeStr(int position) {
        String type = "";
        if (position != -1) {
            if (mTagsList.size() - 1 == position) {
                // last entry stands for all tags, no filter
            } else {
                type = mTagsList.get(position);
            }
        }
        return type;
    }

    /**
     * Area position 0 sends "2" and position 1 sends "1"; any other position, including -1, sends
     * "".
     */
    private String getonLineState(int position) {
        String onlineState = "";
        if (position == -1) {
            onlineState = "";
        } else {
            if (position == 0) {
                onlineState = "2";
            } else if (position == 1) {
                onlineState = "1";
            } else {
                onlineState = "";
            }
        }

        return onlineState;
    }

    /**
     * Position 0 gives "0-0", and the last preset gives "500-2147483647", using Integer.MAX_VALUE
     * as an open upper bound. Middle positions send the label text itself as the range, and -1
     * gives "".
     */
    private String getRang(int position) {
        String fee = "";
        if (position != -1) {
            if (position == 0) {
                fee = "0-0";
            } else if (position == mFreelist.size() - 1) {
                fee = "500-2147483647";
            } else {
                fee = mFreelist.get(position);
            }
        }

        return fee;
    }

    /**
     * Called by the fee adapter with the slot being edited and the current text of both price
     * fields.
     */
    @Override
    public void onChange(int position,String et_low_price,String et_high_price) {
        this.et_low_price = et_low_price;
        this.et_high_price = et_high_price;
        mItemPosition = position;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, final int oldBottom) {
        // The zero checks skip layouts where either height is unset. A shrink of more than
        // keyHeight posts a scroll to 120dp, which runs after the current layout pass; growth of
        // the same size does nothing.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view_root.scrollTo(0,DensityUtil.dip2px(getApplicationContext(),120.0F));
                }
            }, 0);

        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {


        }
    }
}
