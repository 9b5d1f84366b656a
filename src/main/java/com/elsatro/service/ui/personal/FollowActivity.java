/*
 * Shows the user's followed items in a pull-to-refresh list, filtered by a tab whose checked id is
 * sent as refType. getData loads one page, and onSuccess appends it, clearing the list first when
 * page 1 was requested, then stores the next page number. Cancelling or opening an item stores its
 * position as the ListView's tag. A cancel success, or a detail screen returning RESULT_OK with
 * isCollect false, then removes the row at that tag. Tapping an item opens a screen chosen by its
 * refType.
 */
package com.elsatro.service.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.elsatro.service.R;
import com.elsatro.service.adapter.FollowAdapter;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.FollowBean;
import com.elsatro.service.bean.RequirementBean;
import com.elsatro.service.bean.ServiceBean;
import com.elsatro.service.bean.entity.FollowEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.found.QuestionActivity;
import com.elsatro.service.ui.service.ServiceDetailsActivity;
import com.elsatro.service.ui.service.shop.ShopHomeActivity;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.MyRadioButtons;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FollowActivity extends ElsaTroBaseActivity implements RadioGroup.OnCheckedChangeListener,FollowAdapter.OnItemClickListenter, AdapterView.OnItemClickListener {
    /**
     * GET_LIST is the starting list code; CANCEL marks replies to unfollow requests.
     */
    private final int GET_LIST = 1;
    private final int CANCEL = 2;
    /**
     * List requests are sent with this code. It starts at GET_LIST and counts down on each tab
     * switch (so it never meets CANCEL), and only responses for the current tab reach the list.
     */
    private int listRequestCode = GET_LIST;
    private MyRadioButtons radio_group;
    private FollowAdapter mAdapter;
    private PtrClassicFrameLayout ptrframelayout;
    private ListView lv_message;
    private List<FollowBean> mList;
    private final int REQUST_CODE = 200;//跳转到详情页面的请求码

    /**
     * The checked tab id, sent as refType with each list request and handed to the adapter when a
     * page arrives.
     */
    private int refType =0;//关注类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        mList = new ArrayList<>();
        setTitle("我的关注");
        isHiddenRightView(true);
        initView();
    }

    private void initView(){
        radio_group = (MyRadioButtons) findViewById(R.id.radio_group);
        List<String> titles = Arrays.asList(getResources().getStringArray(R.array.follow_title));
        radio_group.setTitls(titles);
        // The first tab is checked before setOnCheckedChangeListener is called, so this loads
        // nothing; the posted autoRefresh does the first load.
        radio_group.setChecked(0);
        ptrframelayout = (PtrClassicFrameLayout) findViewById(R.id.ptrframelayout);
        ptrframelayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                getData();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The rows are not cleared here; onSuccess replaces them when the page-1 reply
                // arrives, so the old list stays visible until then.
                pageNum = 1;
                getData();
            }
        });
        lv_message = (ListView) findViewById(R.id.lv_message);
        mAdapter = new FollowAdapter(this,mList);
        mAdapter.setOnItemClickListenter(this);
        lv_message.setAdapter(mAdapter);
        radio_group.setOnCheckedChangeListener(this);
        ptrframelayout.post(new Runnable() {
            @Override
            public void run() {
                ptrframelayout.autoRefresh();
            }
        });
        lv_message.setOnItemClickListener(this);
    }

    private void getData(){
        // pageNum is null after a reply with no next page; then nothing is sent, and the refresh
        // indicator is closed with a toast.
        if(pageNum != null ) {
            RequestParams params = new RequestParams();
            params.add("page", "" + pageNum);
            params.add("refType",refType+"");
            HttpClients.getInstance(this).getFollowList(params, new JSONHttpResponseHandler(this,FollowEntity.class,listRequestCode));
        }else{
            ptrframelayout.refreshComplete();
            PromptManager.showToast(getApplicationContext(),"没有更多数据");
        }

    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        if(what == listRequestCode){
            super.onSuccess(what, status, responeString, bean);
            ptrframelayout.refreshComplete();
            FollowEntity entity = (FollowEntity)bean;
            // This is checked before pageNum is overwritten with entity.next, so it still
            // describes the page that was requested.
            if(pageNum != null && pageNum == 1){
                mList.clear();
            }
            mList.addAll(entity.results);
            // For example, a page-1 reply with next 2 makes the next load-more send page=2; a null
            // next makes getData stop requesting.
            pageNum = entity.next;
            mAdapter.setRefType(refType);
            mAdapter.notifyDataSetChanged();
        }else if(what == CANCEL){
            // Removes the row whose position iteamCancel stored in the ListView tag.
            mList.remove(Integer.parseInt(String.valueOf(lv_message.getTag())));
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked id itself becomes refType. pageNum goes back to 1, so onSuccess clears the
        // old tab's rows when the new tab's first page arrives.
        refType = checkedId;
        listRequestCode--;
        pageNum = 1;
        getData();
    }

    @Override
    public void iteamCancel(int position) {
        FollowBean followBean = mList.get(position);
        // Kept on the ListView so the CANCEL reply in onSuccess knows which row to remove.
        lv_message.setTag(position);
        cancelFollow(followBean);
    }

    /**
     * 取消关注
     */
    private void cancelFollow(FollowBean followBean){
        SimpleHUD.showLoadingMessage(this,true);
        RequestParams params = new RequestParams();
        // Both the item id and its own refType are sent, so cancelling works whichever tab is
        // shown.
        params.add("refId",""+followBean.id);
        params.add("refType",""+followBean.refType);
        HttpClients.getInstance(this).cancelFollow(params,new JSONHttpResponseHandler(this,BaseBean.class,CANCEL));
    }

    //关注条目的点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Kept on the ListView so onActivityResult can remove this row if the detail screen
        // reports it is no longer followed.
        lv_message.setTag(position);

        FollowBean followBean = mList.get(position);

        String idstr = followBean.id;


        // refType 0 and 1 open detail screens with a bean that holds only the id, 2 opens a shop
        // by the item's userId, 3 opens a shop by the item id, and any other value opens nothing.
        if(followBean.refType == 0){//服务

            Bundle bundle = new Bundle();
            ServiceBean serviceBean = new ServiceBean();
            serviceBean.id = idstr;
            bundle.putSerializable("ServiceBean", serviceBean);
            changeViewForResult(ServiceDetailsActivity.class, bundle,REQUST_CODE);

        }else if(followBean.refType == 1){//问答

            Bundle bundle = new Bundle();
            RequirementBean requirementBean = new RequirementBean();
            requirementBean.id = idstr;
            bundle.putSerializable("RequirementBean",requirementBean);
            changeViewForResult(QuestionActivity.class, bundle,REQUST_CODE);


        }else if(followBean.refType == 2){//按用户打开店铺
            Bundle bundle = new Bundle();
            bundle.putString("id", mList.get(position).userId);
            changeViewForResult(ShopHomeActivity.class,bundle,REQUST_CODE);

        }else if(followBean.refType == 3){//门店
            Bundle bundle = new Bundle();
            bundle.putString("id", idstr);
            changeViewForResult(ShopHomeActivity.class,bundle,REQUST_CODE);

        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // isCollect false, or missing, means the item was unfollowed on the detail screen, so its
        // row is removed.
        if(requestCode == REQUST_CODE && resultCode == RESULT_OK && data != null){
            boolean isCollect = data.getBooleanExtra("isCollect",false);//是否已收藏的状态

            if(!isCollect){
                mList.remove(Integer.parseInt(String.valueOf(lv_message.getTag())));
                mAdapter.notifyDataSetChanged();
            }

        }

    }
}
