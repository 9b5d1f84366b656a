/*
 * Shows a paged list of services matched either by a search keyword or by a tag id and level from
 * the launching intent's bundle, and sends the device coordinates with each request. The first
 * request comes from setLocationAddress, which resets to page 1 and calls getServiceList. The
 * reply returns through onSuccess under GET_LIST_CODE, which appends rows and stores the next page
 * number in the inherited pageNum, where null means there are no more pages. The fields keyWords,
 * tagId, level and title set both the request parameters and the local collection record that the
 * collect button adds, removes or checks. Scrolling the list slides the layout_des panel up out of
 * view or back down.
 */
package com.elsatro.service.ui2;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.elsatro.service.R;
import com.elsatro.service.adapter.SeviceListAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroLocationBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.CollectionBean;
import com.elsatro.service.bean.ServiceBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.bean.entity.ConfigEntity;
import com.elsatro.service.bean.entity.ServiceEntity;
import com.elsatro.service.db.CollectionDao;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.LoginActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.PromptManager;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ServiceListActivity extends ElsaTroLocationBaseActivity implements AdapterView.OnItemClickListener {

    private ImageView iv_back;

    private ListView  list_view;

    private TextView tv_collect, tv_address, tv_count;

    /**
     * Request tag given to the response handler; onSuccess handles only replies carrying this
     * value.
     */
    private final int GET_LIST_CODE = 2;

    private PtrClassicFrameLayout pf_layout;

    /**
     * Rows behind mAdapter; cleared on page 1 and appended to on later pages.
     */
    private List<ServiceBean> mList;

    private EditText et_search;

    /**
     * A non-empty keyWords takes precedence: requests send key and collection records use type 1;
     * otherwise tagId and level are sent and type 3 is used.
     */
    private String keyWords, level, tagId;

    private SeviceListAdapter mAdapter;

    /**
     * Coordinates sent with every list request, filled from the location fix or from the cached
     * ConfigEntity.
     */
    private double latitude, longitude;

    /**
     * Title of the current query and of its collection record; it keeps its previous value when a
     * search is submitted empty.
     */
    private String title = "";

    private LinearLayout layout_des;

    private ImageButton iv_release;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_list);
        setStatusBarTint(this, Color.parseColor("#eff0f4"));
        initView();
        // A keyword from the bundle wins; title, level and tagId are read only without one, so a
        // keyword launch leaves tagId and level null.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            keyWords = bundle.getString("keywords", "");
            if (!TextUtils.isEmpty(keyWords)) {
                setEditText(keyWords);
                title = keyWords;
            } else {
                title = bundle.getString("title", "");
                level = bundle.getString("level", "");
                tagId = bundle.getString("tagId", "");
                setEditText(title);
            }
        }
        // onCreate makes no list request; the first page is fetched from setLocationAddress.
        startLocation();
    }

    /**
     * 初始化UI
     */
    private void initView() {
        layout_des = (LinearLayout) findViewById(R.id.layout_des);
        iv_release = (ImageButton) findViewById(R.id.iv_release);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        pf_layout = (PtrClassicFrameLayout) findViewById(R.id.pf_layout);
        list_view = (ListView) findViewById(R.id.list_view);
        mList = new ArrayList<>();
        mAdapter = new SeviceListAdapter(this, mList);
        // The header view sits at list position 0, so onItemClick shifts positions down by one to
        // index mList.
        View head = LayoutInflater.from(this).inflate(R.layout.view_top_head, null);
        tv_count = (TextView) head.findViewById(R.id.tv_count);
        list_view.addHeaderView(head);
        list_view.setAdapter(mAdapter);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // An empty query clears keyWords, which switches the next request to the tagId
                    // and level parameters while title keeps its old value.
                    keyWords = et_search.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyWords)) {
                        title = keyWords;
                    }
                    if (UserBean.isLogin(ServiceListActivity.this)) {
                        tv_collect.setText(isCollection(title) ? "取消收藏" : "收藏此类服务");
                    }
                    // A new search starts again from page 1, so onSuccess replaces the old rows.
                    pageNum = 1;
                    getServiceList();
                    handled = true;
                }
                return handled;
            }
        });
        pf_layout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returning false turns off pull-down refresh, so only load-more at the bottom is
                // used here.
                return false;
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // The indicator is closed at once, and the request uses the current pageNum, which
                // onSuccess set to the next page; a null pageNum gives the no-more-data toast
                // instead.
                frame.refreshComplete();
                getServiceList();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageNum = 1;
                getServiceList();
            }
        });
        iv_back.setOnClickListener(this);
        tv_collect.setOnClickListener(this);
        iv_release.setOnClickListener(this);
        list_view.setOnItemClickListener(this);
        list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scroll direction comes from comparing the first visible row with the last one
                // seen: moving from row 3 to 4 hides the panel, and moving from 4 to 3 shows it
                // again.
                if (firstVisibleItem > lastVisibleItemPosition) {
                    animeByDict(true);
                }
                if (firstVisibleItem < lastVisibleItemPosition) {
                    animeByDict(false);
                }
                if (firstVisibleItem != lastVisibleItemPosition) {
                    lastVisibleItemPosition = firstVisibleItem;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back: {
                finish();
            }
            break;
            case R.id.iv_release: {
                if (UserBean.isLogin(this)) {
                    changeView(PublishRequirementsActivity.class, null);
                } else {
                    changeView(LoginActivity.class, null);
                }
            }
            break;
            case R.id.tv_collect: {
                if (UserBean.isLogin(this)) {
                    // The button's current label is the state: when it reads 取消收藏 the record is
                    // deleted, otherwise one is inserted.
                    if (tv_collect.getText().toString().equals("取消收藏")) {
                        CollectionDao db_collection = CollectionDao.getInstance(this);
                        CollectionBean bean = new CollectionBean();
                        bean.title = title;
                        // Keyword queries are stored as type 1 by title, and tag queries as type 3
                        // keyed by tagId; only the insert branch also keeps level.
                        if (!TextUtils.isEmpty(keyWords)) {
                            bean.type = 1;
                        } else {
                            bean.type = 3;
                            bean.collectionId = tagId;
                        }
                        // Each database use is bracketed by open and close on the shared instance.
                        db_collection.open();
                        db_collection.delete(bean);
                        db_collection.close();
                        tv_collect.setText("收藏此类服务");
                    } else {
                        CollectionDao db_collection = CollectionDao.getInstance(this);
                        CollectionBean bean = new CollectionBean();
                        bean.title = title;
                        if (!TextUtils.isEmpty(keyWords)) {
                            bean.type = 1;
                        } else {
                            bean.type = 3;
                            bean.collectionId = tagId;
                            bean.level = level;
                        }
                        db_collection.open();
                        int result = db_collection.insert(bean);
                        // insert returns 2 when the collection limit is reached, 1 on success and
                        // 0 on failure; only success flips the label.
                        switch (result) {
                            case 2: {
                                PromptManager.showToast(this, "收藏已经超过20条了,需要先删除部分收藏");
                            }
                            break;
                            case 1: {
                                tv_collect.setText("取消收藏");
                            }
                            break;
                            case 0: {
                                PromptManager.showToast(this, "收藏失败");
                            }
                            break;
                        }
                        db_collection.close();
                    }
                } else {
                    changeView(LoginActivity.class, null);
                }
            }
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume so the label matches the stored collections, for example after
        // returning from LoginActivity; logged-out users keep the label the layout set.
        if (UserBean.isLogin(this)) {
            if (isCollection(title)) {
                tv_collect.setText("取消收藏");
            } else {
                tv_collect.setText("收藏此类服务");
            }
        }
    }

    /**
     * 设置服务查询词
     */
    private void setEditText(String text) {
        et_search.setText(text);
        // Puts the cursor after the last character; text must not be null.
        et_search.setSelection(text.length());
    }

    /**
     * 判断当前的title是否收藏
     */
    private boolean isCollection(String title) {
        CollectionDao db_collection = CollectionDao.getInstance(this);
        CollectionBean bean = new CollectionBean();
        bean.title = title;
        // Type is chosen the same way as in onClick, so the lookup matches the record an insert
        // would create.
        bean.type = TextUtils.isEmpty(keyWords) ? 3 : 1;
        bean.collectionId = tagId;
        db_collection.open();
        boolean isCollection = db_collection.isCollectionById(bean);
        db_collection.close();
        return isCollection;
    }

    @Override
    protected void setLocationAddress(String address, AMapLocation aMapLocation) {
        // With a fix, the device coordinates and POI name are used; without one, the coordinates
        // come from the cached ConfigEntity and the address label is left as it was.
        if (aMapLocation != null) {
            latitude = aMapLocation.getLatitude();
            longitude = aMapLocation.getLongitude();
            tv_address.setText(aMapLocation.getPoiName());
        } else {
            ConfigEntity configEntity = (ConfigEntity) ACache.get(this).getAsObject("ConfigEntity");
            longitude = configEntity.getLongitude();
            latitude = configEntity.getLatitude();
        }
        // Every location update restarts the list from page 1.
        pageNum = 1;
        getServiceList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header: position 3 maps to mList index 2, while a header tap gives -1
        // and is ignored.
        int mPos = position - 1;
        if (mPos != -1) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("ServiceBean", mList.get(mPos));
            changeView(ServiceDetailActivity.class, bundle);
        }
    }

    private void getServiceList() {
        // A null pageNum means the last response had no next page.
        if (pageNum != null) {
            RequestParams params = new RequestParams();
            params.put("page", String.valueOf(pageNum));
            // Keyword search and tag browsing exclude each other: tagId and level are sent only
            // when keyWords is empty.
            if (!TextUtils.isEmpty(keyWords)) {
                params.put("key", keyWords);
            } else {
                params.put("tagId", tagId);
                params.put("level", level);
            }
            params.put("longitude", longitude);
            params.put("latitude", latitude);
            HttpClients.getInstance(this).searchServiceNew(params, new JSONHttpResponseHandler<ServiceEntity>(this, ServiceEntity.class, GET_LIST_CODE));
        } else {
            PromptManager.showToast(this, "没有更多数据");
            pf_layout.refreshComplete();
        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        if (what == GET_LIST_CODE) {
            // Page 1 replaces the rows, and later pages append to them.
            if (pageNum != null && pageNum == 1) {
                mList.clear();
            }
            ServiceEntity entity = (ServiceEntity) bean;
            if (entity != null) {
                // next becomes the page for the following load-more; when it is null, the next
                // getServiceList call stops with a toast.
                pageNum = entity.next;
                mList.addAll(entity.results);
                tv_count.setText("以下其他符合条件服务这，共" + entity.count + "位");
                mAdapter.notifyDataSetChanged();
            } else {
                // An empty response shows a count of 0; on page 1 the rows were cleared above.
                tv_count.setText("以下其他符合条件服务这，共0位");
                mAdapter.notifyDataSetChanged();
            }
            pf_layout.refreshComplete();
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        // pageNum is left unchanged, so the next load-more asks for the same page again.
        pf_layout.refreshComplete();
    }

    /**
     * True while a panel animation runs; animeByDict starts nothing new until onAnimationEnd
     * clears it.
     */
    private boolean isAnim;

    /**
     * First visible row at the previous onScroll call, used to tell the scroll direction.
     */
    private int lastVisibleItemPosition;

    private void animeByDict(boolean isHide) {
        if (!isAnim) {
            AnimatorSet animSet = new AnimatorSet();
            ObjectAnimator anim;
            if (isHide) {
                // Hiding moves the panel up by its own height, for example -120 pixels for a
                // 120-pixel panel, and showing returns it to 0; both take 150 ms.
                anim = ObjectAnimator.ofFloat(layout_des, "translationY", new float[]{-layout_des.getHeight()})
                        .setDuration(150);
            } else {
                anim = ObjectAnimator.ofFloat(layout_des, "translationY", new float[]{0})
                        .setDuration(150);
            }
            animSet.play(anim);
            animSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    isAnim = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    isAnim = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animSet.start();
        }
    }
}
