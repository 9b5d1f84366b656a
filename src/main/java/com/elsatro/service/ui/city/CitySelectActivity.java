/*
 * Lets the user pick a city, either from the string-array list or from the cached location shown
 * at the top. It returns the caller's ParameterBean with the city filled in. choose is the single
 * exit: it writes the city, updates the cached city unless the bean's flag is "request", and
 * finishes with RESULT_OK. A missing bundle or bean is replaced by a new ParameterBean, so choose
 * always has a bean to fill.
 */
package com.elsatro.service.ui.city;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.ParameterBean;
import com.elsatro.service.utils.ACache;

/**
 * 城市选择：收到调用方的ParameterBean，选中后写入city，整个bean以CityConstant.CITY_CODE返回。
 * 列表页(flag不为"request")选城市时同时更新缓存的CACHECITY，列表页onResume以它为准。
 */
public class CitySelectActivity extends ElsaTroBaseActivity implements AdapterView.OnItemClickListener {
    private ParameterBean mParameterBean;
    private String[] mCitys;
    private TextView tv_location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_select);
        setTitle("选择城市");
        isHiddenRightView(true);
        Bundle bundle = getIntent().getBundleExtra(BUNDLE);
        mParameterBean = bundle == null ? null : (ParameterBean) bundle.getSerializable(ParameterBean.KEY);
        if (mParameterBean == null) {
            mParameterBean = new ParameterBean();
        }
        tv_location = (TextView) findViewById(R.id.tv_location);
        String city = ACache.get(this).getAsString("CACHECITY");
        // The text "定位失败" also marks that no city is cached, and onClick checks for it before
        // allowing a choice.
        tv_location.setText(city == null ? "定位失败" : city);
        tv_location.setOnClickListener(this);
        mCitys = getResources().getStringArray(R.array.city_list);
        ListView lv_city = (ListView) findViewById(R.id.lv_city);
        lv_city.setAdapter(new ArrayAdapter<>(this, R.layout.item_city, mCitys));
        lv_city.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // 定位失败时不能选
        if (v.getId() == R.id.tv_location && !"定位失败".equals(tv_location.getText().toString())) {
            choose(tv_location.getText().toString());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same array given to the adapter, so it maps directly to the city
        // name.
        choose(mCitys[position]);
    }

    private void choose(String city) {
        mParameterBean.city = city;
        // Example: with flag "request" the city goes only into the returned bean, and the cached
        // city keeps its old value.
        if (!"request".equals(mParameterBean.flag)) {
            ACache.get(this).put("CACHECITY", city);
        }
        Intent intent = new Intent();
        intent.putExtra(CityConstant.CITY_CODE, mParameterBean);
        setResult(RESULT_OK, intent);
        finish();
    }
}
