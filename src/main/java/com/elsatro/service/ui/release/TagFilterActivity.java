/*
 * Shows a list of tags for the user to pick from, within limits passed in the bundle under KEY_NUM
 * and KEY_CHOOSE_NUM. The adapter handles selection on the same TagBean list this activity holds.
 * When the passed list is null or empty, all tags from the cached ConfigEntity are used instead.
 * Confirming or closing returns that list object as the result.
 */
package com.elsatro.service.ui.release;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.TagFilterAdapter;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.TagBean;
import com.elsatro.service.bean.entity.ConfigEntity;
import com.elsatro.service.utils.ACache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TagFilterActivity extends ElsaTroBaseActivity{
    private ListView lv_tags;
    private TextView tv_title,btn_comfirm;
    private RelativeLayout rl_title;

    private TagFilterAdapter mTagAdapter;

    private List<TagBean> mTagList;

    /**
     * Stays -1 when no bundle is passed; it is handed to the adapter and formatted into the tip
     * text.
     */
    private int tagNum = -1;

    /**
     * Stays 0 when no bundle is passed.
     */
    private int chooseNum;

    public static final String KEY_NUM = "keyNum";
    public static final String KEY_CHOOSE_NUM = "keyChooseNum";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tagfilter);
        setTitle("选择类别或标签");
        isHiddenLeftView(true);
        setRightIcon(R.mipmap.ic_demandrelease_close);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if(bundle!=null){
            mTagList = (List<TagBean>) bundle.getSerializable("TagBean");
            tagNum = bundle.getInt(KEY_NUM);
            chooseNum = bundle.getInt(KEY_CHOOSE_NUM);
            // The fallback copies every tag from the ConfigEntity cached under "ConfigEntity" into
            // a fresh list.
            if(mTagList==null||mTagList.size()==0){
                mTagList = new ArrayList<>();
                mTagList.addAll(((ConfigEntity)ACache.get(this).getAsObject("ConfigEntity")).getAllTags());
            }
        }
        initView();
    }

    private void initView(){
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setTextColor(getResources().getColor(R.color.deep_black));
        btn_comfirm = (TextView) findViewById(R.id.btn_comfirm);
        lv_tags = (ListView) findViewById(R.id.lv_tags);
        mTagAdapter = new TagFilterAdapter(this,mTagList);
        // The tip_normal format string receives tagNum, so the hint shows the limit.
        mTagAdapter.setTagNum(tagNum,chooseNum,String.format(getString(R.string.tip_normal),tagNum));
        lv_tags.setAdapter(mTagAdapter);
        rl_title.setBackgroundColor(Color.WHITE);
        btn_comfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // The close icon and the confirm button share one path, so closing also sends the list
            // back as RESULT_OK.
            case R.id.btn_rightmenu:
            case R.id.btn_comfirm:
                setData();
                finish();
                break;
        }
    }

    private void setData(){
        Intent intent = new Intent();
        // Sends back the same list object the adapter was given, so any changes the adapter made
        // to it are returned.
        intent.putExtra("TagBean", (Serializable) mTagList);
        // Set before finish in onClick so the caller receives the result.
        setResult(RESULT_OK,intent);
    }
}
