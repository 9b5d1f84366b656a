/*
 * Runs the home screen of the service section as a fragment: an ad banner on top, a grid of
 * recommended shops, and a paged, filterable list of services. Loading is one chain of requests.
 * getAdvertise's reply triggers recommendList, and the shop reply triggers getServiceList. Each
 * reply arrives in onSuccess or onFail, keyed by the request code passed to
 * JSONHttpResponseHandler. The area, sort and filter choices are stored as tags on tv_quan,
 * tv_paixu and tv_saixuan, and the city as tv_city's text; getServiceList reads them when it
 * builds the request. The inherited pageNum drives paging, and a null value means there are no
 * more pages.
 */
package com.elsatro.service.ui2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elsatro.service.R;
import com.elsatro.service.adapter.AdvAdapter;
import com.elsatro.service.adapter.BangBangGvAdapter;
import com.elsatro.service.adapter.BangBangMainAdapter;
import com.elsatro.service.adapter.BannerPagerAdapter;
import com.elsatro.service.adapter.TipAdpter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.AdvBean;
import com.elsatro.service.bean.BannerBean;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ParameterBean;
import com.elsatro.service.bean.ServiceBean;
import com.elsatro.service.bean.ShopBean;
import com.elsatro.service.bean.TagBean;
import com.elsatro.service.bean.entity.ConfigEntity;
import com.elsatro.service.bean.entity.ServiceEntity;
import com.elsatro.service.bean.entity.ShopEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.city.CitySelectActivity;
import com.elsatro.service.ui.found.WebActivity;
import com.elsatro.service.ui.service.shop.ShopHomeActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.MyAdvertView;
import com.elsatro.service.widget.StickyNavListLayout;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**帮帮的首页
 * */
public class BangBangActivity extends ElsaTroBaseFragment implements BannerPagerAdapter.ImageOnItemClickListener,AdapterView.OnItemClickListener {
    private PtrClassicFrameLayout ptl_layout;
    private TextView tv_city,tv_serarch,tv_quan,tv_paixu,tv_saixuan;
    private ImageView iv_map;
    private GridView gv_view;
    private ListView lv_bangbang;
    private MyAdvertView myadv;
    private BangBangGvAdapter mAdapter;
    private StickyNavListLayout id_stick;
    private LinearLayout layout_content,layout_saixuan;
    private BangBangMainAdapter mBangbangAdapter;//帮帮的适配器
    private List<ShopBean> mlistShop;//店铺集合
    private List<ServiceBean> mlistService;// 服务集合
    private LinearLayout id_stickynavlayout_topview;
    private List<TagBean> mlist;//区域标签集合
    /**
     * The three codes below are handed to JSONHttpResponseHandler as the "what" value, so
     * onSuccess and onFail can tell which request answered.
     */
    private final int ADVERTISE = 2;//广告
    private final int SHOP = 3;//热门店铺
    private final int GET_LIST_CODE = 4;//服务列表
    /**
     * Request code for the city picker, matched again in onActivityResult.
     */
    public static final int CITYCODE = 0X100;//城市
    /**
     * Passed to CitySelectActivity and replaced by the city it returns.
     */
    private ParameterBean mParameterBean;//用于存储用户选择的城市

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and wired only once; later calls reuse the same rootView and keep
        // its loaded lists.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_bangbang, null);
            initView(rootView);
        }
        // A reused rootView may still be attached to its old container, and a view can have only
        // one parent, so it is detached before being returned.
        ViewGroup group = (ViewGroup) rootView.getParent();
        if(group != null){
            group.removeView(rootView);
        }
        return rootView;

    }

    private void initView(View view){
        mlistShop = new ArrayList<>();
        mlistService = new ArrayList<>();
        // Area tags come from the ConfigEntity cached in ACache; initView assumes that entry was
        // stored earlier.
        mlist = ((ConfigEntity)ACache.get(getActivity()).getAsObject("ConfigEntity")).getAllTags();
        TagBean tab= new TagBean();
        tab.tag = "所有";
        // An "all" entry goes in at index 0, so pop-up positions match mlist indices and position
        // 0 can mean "no area filter".
        mlist.add(0,tab);
        mParameterBean=new ParameterBean();
        id_stickynavlayout_topview = (LinearLayout)view.findViewById(R.id.id_stickynavlayout_topview);
        id_stick = (StickyNavListLayout)view.findViewById(R.id.id_stick);
        layout_content = (LinearLayout)view.findViewById(R.id.layout_content);
        tv_city = (TextView)view.findViewById(R.id.tv_city);
        tv_serarch = (TextView)view.findViewById(R.id.tv_serarch);
        iv_map=(ImageView)view.findViewById(R.id.iv_map);
        tv_quan=(TextView)view.findViewById(R.id.tv_quan);
        tv_paixu=(TextView)view.findViewById(R.id.tv_paixu);
        tv_saixuan=(TextView)view.findViewById(R.id.tv_saixuan);
        layout_saixuan=(LinearLayout)view.findViewById(R.id.layout_saixuan);
        mAdapter = new BangBangGvAdapter(getActivity(),mlistShop);
        ptl_layout = (PtrClassicFrameLayout)view.findViewById(R.id.id_stickynavlayout_viewpager);
        lv_bangbang = (ListView)view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        myadv = (MyAdvertView)view.findViewById(R.id.MyAdvertView);
        gv_view = (GridView)view.findViewById(R.id.gv_view);
        gv_view.setAdapter(mAdapter);
        mBangbangAdapter = new BangBangMainAdapter(getActivity(),mlistService);
        lv_bangbang.setAdapter(mBangbangAdapter);
        ptl_layout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Load-more closes the indicator at once, then asks for the page currently held in
                // pageNum, which the last list reply set to its next value.
                frame.refreshComplete();//刷新完毕
                 getServiceList();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull-to-refresh restarts at page 1; on reply, onSuccess clears mlistService
                // before adding the new page.
                pageNum = 1;
                getServiceList();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returning false refuses the pull-down refresh gesture in this handler.
                return false;
            }
        });
        gv_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mlistShop, the same list that backs the grid adapter, and
                // the shop page is opened by the shop creator's id.
                ShopBean mShopBean = mlistShop.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("id", mShopBean.createUserId);
                changeView(ShopHomeActivity.class, bundle);
            }
        });
        tv_quan.setOnClickListener(this);
        tv_paixu.setOnClickListener(this);
        tv_saixuan.setOnClickListener(this);
        iv_map.setOnClickListener(this);
        tv_serarch.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        lv_bangbang.setOnItemClickListener(this);
        // The city label comes from the cached config, and getServiceList later sends this text as
        // the "city" parameter.
        String city = ((ConfigEntity)ACache.get(getActivity()).getAsObject("ConfigEntity")).getCity();
        tv_city.setText(city);
        setLoadViewHelper(layout_content);//初始父布局
        // The loading view covers layout_content until the first reply; getAdvertise starts the ad
        // → shops → services chain.
        showLoading();//显示Loding
        getAdvertise();//从广告入手
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner scrolls on its own only while the fragment is resumed; onPause stops it.
        myadv.startAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        myadv.stopAutoScroll();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId()==R.id.tv_quan){
            ptl_layout.refreshComplete();
            // Labels are built from mlist in order, so a clicked position i matches mlist.get(i)
            // in createPopWindowNeaby.
            List<String> listQuanWei = new ArrayList<>();
            if(mlist!=null){
                for(TagBean tage:mlist){
                    listQuanWei.add(tage.tag);
                }
            }
            ptl_layout.refreshComplete();
            id_stick.hiddenHear();
            createPopWindowNeaby(listQuanWei, v);
        }else if(v.getId()==R.id.tv_paixu){
            ptl_layout.refreshComplete();
            id_stick.hiddenHear();
            // Sort and filter labels come from string arrays, and their positions become the
            // orderType and verifyType values.
            createPopWindowNeaby(Arrays.asList(getResources().getStringArray(R.array.bangbang_saixuan)), v);
        }else if(v.getId()==R.id.tv_saixuan){
            ptl_layout.refreshComplete();
            id_stick.hiddenHear();
            createPopWindowNeaby(Arrays.asList(getResources().getStringArray(R.array.bangbang_renz)), v);
        }else if(v.getId()==R.id.iv_map){
            changeView(HangAboutActivity.class,null);
        }else if(v.getId()==R.id.tv_serarch){
            Bundle bundle = new Bundle();
            bundle.putString("flag", "flag_service_search");
            changeView(SearchActivity.class, bundle);
        }else if(v.getId()==R.id.tv_city){
            Bundle bundle = new Bundle();
            bundle.putSerializable("ParameterBean",mParameterBean);
            // The chosen city comes back through onActivityResult under CITYCODE.
            changeViewForResult(CitySelectActivity.class,bundle,CITYCODE);
        }
    }

    /**
     * 初始化pop视图
     * */
    private void createPopWindowNeaby(final List<String> mlist,final View view) {
        // The mlist parameter shadows the field: labels come from the parameter, while area ids
        // are read through BangBangActivity.this.mlist.
        final SaiXuanPop tipPopWindow = new SaiXuanPop(getActivity());
        TipAdpter tipPopAdapter = new TipAdpter(getActivity(), mlist);
        tipPopWindow.setWidth(DensityUtil.getWidth(getActivity()));
        tipPopWindow.setAdapter(tipPopAdapter, tipPopAdapter);
        tipPopWindow.showPopupWindow(layout_saixuan);
        tipPopWindow.setAnimationStyle(0);
        tipPopWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // view is the header TextView that opened the pop-up, so its id tells which filter
                // is being set.
                TextView textView = (TextView) view;
                if(view.getId()==R.id.tv_quan){
                    TagBean tagBean = BangBangActivity.this.mlist.get(arg2);
                    // Position 0 is the inserted "all" entry; its empty tag makes getServiceList
                    // leave out tagId, while for example position 3 stores the id of mlist.get(3).
                    if(arg2==0){
                        tv_quan.setTag("");
                    }else{
                        tv_quan.setTag(String.valueOf(tagBean.id));//区域
                    }
                }else if(view.getId()==R.id.tv_paixu){
                    // The position is stored as is, so picking the second entry sends orderType
                    // "1".
                    tv_paixu.setTag(String.valueOf(arg2));//排序0 是距离 1是热度  2是价格
                }else if(view.getId()==R.id.tv_saixuan){
                    // Only positions 0 and 1 are kept; position 2 stores an empty tag, so
                    // verifyType is left out and all kinds are listed.
                    if(arg2==0||arg2==1){
                        tv_saixuan.setTag(String.valueOf(arg2));//筛选0是个人 1是店铺 2是所有
                    }else{
                        tv_saixuan.setTag("");//筛选0是个人 1是店铺 2是所有
                    }
                }
                // The header shows the chosen label in the highlight color, and the list reloads
                // from page 1 with the new filter.
                textView.setSelected(true);
                textView.setTextColor(Color.parseColor("#9e1f24"));
                textView.setText(mlist.get(arg2));
                tipPopWindow.dismiss();
                pageNum = 1;
                getServiceList();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply with data changes the city; a cancelled picker leaves the label
        // and list alone.
        if(Activity.RESULT_OK==resultCode){
            switch (requestCode){
                case CITYCODE:
                    if(data!=null){
                        // Keeping the returned bean means the picker opens with this city the next
                        // time.
                        mParameterBean = (ParameterBean) data.getSerializableExtra("city");
                        tv_city.setText(mParameterBean.city);
                        pageNum=1;
                        getServiceList();
                    }
                    break;
            }
        }
    }
    /**
     * 获取广告
     */
    private void getAdvertise() {
        RequestParams params = new RequestParams();
        // Asks for the ads of location 1 in fixed order; order 2 would mean random.
        params.put("location", 1);//位置
        params.put("order", 1);// 1顺序 2随机
        HttpClients.getInstance(getActivity()).getAdUrl(params, new JSONHttpResponseHandler<>(this, BaseBean.class, ADVERTISE));
    }
    /**
     * 获取推荐的店铺
     */
    private void recommendList() {
        RequestParams params = new RequestParams();
        // Sends the current pageNum; the shop reply adds its results to mlistShop without clearing
        // it.
        params.put("page",pageNum);
        HttpClients.getInstance(getActivity()).recommendList(params, new JSONHttpResponseHandler<>(this, ShopEntity.class, SHOP));
    }
    /**
     * 获取服务的列表
     */
    private void getServiceList() {
        ConfigEntity  configEntity = (ConfigEntity) ACache.get(getActivity()).getAsObject("ConfigEntity");
        // A null pageNum means the last list reply had no next page, so no request is sent and the
        // indicator is closed here.
        if(pageNum!=null){
            RequestParams params = new RequestParams();
            params.put("page",String.valueOf(pageNum));
            params.put("longitude",configEntity.getLongitude());
            params.put("key", "");// 搜索 暂时为空
            // Empty tags mean "no filter", and then tagId or verifyType is left out of the
            // request; orderType is always sent.
            String tag = tv_quan.getTag().toString();
            if(!TextUtils.isEmpty(tag)){
                params.put("tagId", tag);// 标签
            }
            params.put("city", tv_city.getText().toString());// 城市
            String verifyType = tv_saixuan.getTag().toString();
            if(!TextUtils.isEmpty(verifyType)){
                params.put("verifyType", verifyType);// 筛选0是个人 1是商家 2是所有
            }
            params.put("orderType", tv_paixu.getTag().toString());// 排序类型 0是根据距离 1是根据热度 2是根据费用进行排序
            params.put("latitude",configEntity.getLatitude());
            HttpClients.getInstance(getActivity()).getNewSeveiceList(params, new JSONHttpResponseHandler<>(this, ServiceEntity.class, GET_LIST_CODE));
        }else{
            PromptManager.showToast(getActivity(),"没有更多数据");
            ptl_layout.refreshComplete();
        }
    }
    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        // The refresh indicator is closed first for every reply, whichever request it answers.
        ptl_layout.refreshComplete();
        if(what==ADVERTISE){
            // The ad reply is parsed from the raw string: advUrl holds a JSON array of BannerBean,
            // which feeds the banner adapter.
            if(!TextUtils.isEmpty(responeString)){
                AdvBean mAdvBean = JSON.parseObject(responeString, AdvBean.class);
                if((mAdvBean!=null)&&(mAdvBean.advUrl!=null)&&(!TextUtils.isEmpty(mAdvBean.advUrl))){
                    List<BannerBean>  adList = JSON.parseArray(mAdvBean.advUrl, BannerBean.class);
                    AdvAdapter mAdapter = new AdvAdapter(getActivity(),adList);
                    mAdapter.setImageOnItemClickListener(new AdvAdapter.ImageOnItemClickListener() {
                        @Override
                        public void onImageItemClick(View view, BannerBean mBannerBean, int position, String url) {
                            Bundle bundle = new Bundle();
                            bundle.putString("title","广告");
                            bundle.putString("URL", mBannerBean.advJumpUrl);
                            changeView(WebActivity.class, bundle);
                        }
                    });
                    // The indicator dots are sized to the number of ads so they match the pages.
                    myadv.setCircleCount(adList.size());
                    myadv.setAdapter(mAdapter);//设置广告适配器
                }
            }
            // recommendList is called even when no ads were parsed, so the chain always goes on to
            // the shops.
            recommendList();//获取推荐的店铺
        }else if(what==SHOP){
            ShopEntity mShopEntity = (ShopEntity) bean;
            if(mShopEntity!=null){
              // A null ShopEntity skips the add, but the service list is still requested, which
              // keeps the chain going.
              mlistShop.addAll(mShopEntity.results);
            }
            mAdapter.notifyDataSetChanged();
            getServiceList();
        }else if(what==GET_LIST_CODE){
            // Page 1 replaces the list; later pages add to it. For example, a refresh sets pageNum
            // to 1, the old items are cleared, and the reply's next value becomes the new pageNum.
            if(pageNum!=null&&pageNum==1){
                mlistService.clear();
            }
            ServiceEntity mServiceEntity = (ServiceEntity)bean;
            mlistService.addAll(mServiceEntity.results);
            // A null next turns later load-more calls into the "no more data" toast in
            // getServiceList.
            pageNum = mServiceEntity.next;
            mBangbangAdapter.notifyDataSetChanged();
            id_stick.updateTopViews();
        }
    }


    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        ptl_layout.refreshComplete();
        // For the ad and shop steps, the error view retries that step, which then restarts the
        // rest of the chain; a failed service-list reply only closes the indicator.
        if(what==ADVERTISE){
            showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    getAdvertise();
                }
            });
        }else if(what==SHOP){
            showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    recommendList();
                }
            });
        }

    }

    @Override
    public void onImageItemClick(View view, BannerBean mBannerBean, int i, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title",mBannerBean.title);
        bundle.putString("URL", mBannerBean.url);
        changeView(WebActivity.class, bundle);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The position indexes mlistService, the list that backs lv_bangbang's adapter.
        bundle.putSerializable("ServiceBean",mlistService.get(position));
        changeView(ServiceDetailActivity.class, bundle);
    }
}
