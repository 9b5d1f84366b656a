/*
 * Lets the user search by typing a keyword, tapping a saved history tag, or tapping a hot tag
 * loaded from the cached ConfigEntity. Every path sets keywords and then acts on the flag from the
 * launching intent's "bundle" extra. FLAG_ALL opens SearchResultActivity, and FLAG_SERVICE sends a
 * merchant search whose response is forwarded to MainActivity. Typed keywords are kept newest
 * first in an ACache-backed history list, which the history tag cloud's adapter shares. With any
 * other flag, including the empty default, a search only updates history.
 */
package com.elsatro.service.ui.found;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fyales.tagcloud.library.TagCloudLayout;
import com.elsatro.service.R;
import com.elsatro.service.adapter.SearchKeyAdapter;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.entity.ConfigEntity;
import com.elsatro.service.bean.entity.ServiceEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.MainActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.LogUtils;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商家搜索
 */
public class ServiceSearchActivity extends ElsaTroBaseActivity {
    private EditText et_search;
    private TextView tv_search;
    private ImageButton ib_back, ib_delete;
    /**
     * mHistoryList is the same instance handed to mHistoryAdapter, so it is cleared and refilled
     * in place rather than replaced; mPlatformList holds the hot tags.
     */
    private List<String> mHistoryList, mPlatformList;
    private TagCloudLayout tc_history, tc_platform;
    public static final String FLAG_SERVICE = "flag_service", FLAG_ALL = "flag_all";
    /**
     * Stays empty unless the intent carries a "bundle" with "flag"; every search path compares it
     * with FLAG_ALL and FLAG_SERVICE.
     */
    private String flag = "";
    private ACache mAcache;
    public static final String HISTORYTAG = "historytag";
    /**
     * Last chosen search term, set before changeView or searchService, which both read it.
     */
    private String keywords;
    private ImageView iv_del;
    public static final String FLAG = "flag";
    private SearchKeyAdapter mHistoryAdapter, mPlatformAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_search);
        mAcache = ACache.get(this);
        // initView must run before initData because it creates mHistoryList, which initData passes
        // to the history adapter.
        initView();
        initData();
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null)
            flag = bundle.getString("flag", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing before reloading from the cache keeps entries from being duplicated each time
        // the activity resumes.
        mHistoryList.clear();
        getmHistoryList();
        mHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * 获取历史记录
     */
    private List<String> getmHistoryList() {
        // getAsObject returns null when nothing is stored under HISTORYTAG, and the list is then
        // left empty.
        List<String> mtemp = (List<String>) mAcache.getAsObject(HISTORYTAG);
        if (mtemp != null) {
            mHistoryList.addAll(mtemp);
        }
        return mHistoryList;
    }

    private void initView() {
        mHistoryList = new ArrayList<>();
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_search = (TextView) findViewById(R.id.tv_search);
        iv_del = (ImageView) findViewById(R.id.iv_del);
        et_search = (EditText) findViewById(R.id.et_search);
        ib_delete = (ImageButton) findViewById(R.id.ib_delete);
        tc_history = (TagCloudLayout) findViewById(R.id.tc_history);
        tc_platform = (TagCloudLayout) findViewById(R.id.tc_platform);
        et_search
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            // Keywords are captured before saveHistoryData clears the field. With
                            // empty text nothing is stored, but the search branch still runs with
                            // an empty keyword.
                            keywords = et_search.getText().toString().trim();
                            saveHistoryData(keywords);
                            if (flag.equals(ServiceSearchActivity.FLAG_ALL)) {
                                changeView();
                            } else if (flag.equals(FLAG_SERVICE)) {
                                searchService();
                            }
                            return true;
                        }
                        return false;
                    }
                });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.toString().length() > 0) {
                    iv_del.setVisibility(View.VISIBLE);
                } else {
                    iv_del.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tv_search.setOnClickListener(this);
        ib_delete.setOnClickListener(this);
        iv_del.setOnClickListener(this);
        ib_back.setOnClickListener(this);
        tc_history.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                // The position indexes the list backing the adapter, so the tapped tag and the
                // keyword match; tapping a tag does not change history.
                keywords = mHistoryList.get(position);
                if (flag.equals(ServiceSearchActivity.FLAG_ALL)) {
                    changeView();
                } else if (flag.equals(FLAG_SERVICE)) {//搜索商家
                    searchService();
                }
            }
        });
        tc_platform.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                keywords = mPlatformList.get(position);
                if (flag.equals(ServiceSearchActivity.FLAG_ALL)) {
                    changeView();
                } else if (flag.equals(FLAG_SERVICE)) {//搜索商家
                    searchService();
                }

            }
        });
    }

    /**
     * 保存历史记录
     */
    private void saveHistoryData(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            // An existing term stays where it is rather than moving to the front. A new term goes
            // to index 0 so the list reads newest first, and the whole list is written back to the
            // cache.
            if (!mHistoryList.contains(tag)) {
                mHistoryList.add(0, tag);
                mAcache.put(HISTORYTAG, (Serializable) mHistoryList);
                mHistoryAdapter.notifyDataSetChanged();
            }
        }
        // Runs even for empty or repeated terms, so the input is always cleared after a search
        // attempt.
        et_search.setText("");

    }

    private void initData() {
        mPlatformList = new ArrayList<>();
        // Relies on a ConfigEntity already being cached; its hot tags fill the platform tag cloud.
        ConfigEntity mConfigEntity = (ConfigEntity) mAcache.getAsObject("ConfigEntity");
        mPlatformList.addAll(mConfigEntity.getHotsTags());
        mPlatformAdapter = new SearchKeyAdapter(ServiceSearchActivity.this, mPlatformList);
        tc_platform.setAdapter(mPlatformAdapter);
        mHistoryAdapter = new SearchKeyAdapter(ServiceSearchActivity.this, mHistoryList);
        tc_history.setAdapter(mHistoryAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                // Unlike the keyboard search action, the button refuses empty input with a toast.
                if (TextUtils.isEmpty(et_search.getText().toString().trim())) {
                    PromptManager.showToast(this, "请输入您感兴趣的内容");
                } else {
                    keywords = et_search.getText().toString().trim();
                    saveHistoryData(keywords);
                    if (flag.equals(ServiceSearchActivity.FLAG_ALL)) {
                        changeView();
                    } else if (flag.equals(FLAG_SERVICE)) {
                        searchService();
                    }

                }
                break;
            case R.id.ib_back:
                finish();
                break;
            case R.id.iv_del:
                et_search.setText("");
                break;
            // Memory, adapter and cache are cleared together, so the history stays empty on the
            // next onResume.
            case R.id.ib_delete:
                mHistoryList.clear();
                mHistoryAdapter.notifyDataSetChanged();
                mAcache.remove(HISTORYTAG);
                break;
            default:
                break;
        }
    }

    /**
     * 搜索商家
     */
    private void searchService() {
        SimpleHUD.showLoadingMessage(this, true);
        RequestParams params = new RequestParams();
        // Always asks for page 1, using the city cached under CACHECITY.
        params.add("key", keywords);
        params.add("page", "1");
        params.add("city", ACache.get(this).getAsString("CACHECITY"));
        HttpClients.getInstance(this).searchService(params, new JSONHttpResponseHandler<>(this, ServiceEntity.class));
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        LogUtils.info("smarhit", "搜索服务:" + responeString);
        // searchService is the only request sent from here, so the bean is cast to ServiceEntity
        // without checking what.
        ServiceEntity entity = (ServiceEntity) bean;
        Bundle bundle = new Bundle();
        bundle.putString("flag", ServiceSearchActivity.FLAG_SERVICE);
        bundle.putSerializable("serviceEntity", entity);
        bundle.putString("keywords", keywords);
        // The results and keywords are handed to MainActivity with flag FLAG_SERVICE.
        changeView(MainActivity.class, bundle, true);
    }

    private void changeView() {
        Bundle bundle = new Bundle();
        bundle.putString("keywords", keywords);
        changeView(SearchResultActivity.class, bundle);
    }
}
