/*
 * Shows search results for one keyword across five result tabs and keeps a history of searched
 * keywords in the cache. A search can start from an incoming bundle, from the keyboard's search
 * action or from the search button. Each path stores the trimmed text in keyWords and updates the
 * highlighted summary through setSearch. The button and keyboard paths then call changeView, which
 * switches the FragmentTabHost tab and, after a short delay, passes keyWords, type and the
 * matching entity class to that tab's SearchResultListFragment. The keyboard and button paths then
 * record the keyword in the history.
 */
package com.elsatro.service.ui.found;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.entity.RequirementEntity;
import com.elsatro.service.bean.entity.ServiceEntity;
import com.elsatro.service.bean.entity.ShopEntity;
import com.elsatro.service.bean.entity.StandardEntity;
import com.elsatro.service.bean.entity.UserEntity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.MyRadioButtons;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果
 * 
 */
@SuppressWarnings("rawtypes")
public class SearchResultActivity extends ElsaTroBaseActivity implements RadioGroup.OnCheckedChangeListener {
    private EditText et_search;
    private TextView btn_search;
    private ImageView iv_del;
    private TextView tv_search;
    /**
     * 返回箭头
     */
    private ImageButton ib_back, ib_delete;
    private MyRadioButtons radio_group;
    private FragmentTabHost mTabHost;
    /**
     * 搜索关键字
     */
    private String keyWords;
    /**
     * 各标签页对应的结果实体类
     */
    private Class[] classes = new Class[] { ServiceEntity.class, RequirementEntity.class, UserEntity.class,
        ShopEntity.class, StandardEntity.class };
    /**
     * 搜索对应类型(1=商家，2=用户，3=需求，4=服务，5=标准)
     */
    private int type;
    /**
     * 历史列表
     */
    private List<String> mHistoryList;
    /**
     * Assigned in onCreate after initView and initData, so neither of them may use it; only the
     * listeners, which run later, call saveHistoryData.
     */
    private ACache mAcache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        initView();
        initData();
        mAcache = ACache.get(this);
        // Needs both mAcache, set just above, and mHistoryList, created in initView, so it must
        // stay last.
        getmHistoryList();
    }

    /**
     * 初始化控件
     */

    private void initView() {
        mHistoryList = new ArrayList<String>();
        btn_search = (TextView) findViewById(R.id.btn_search);
        iv_del = (ImageView) findViewById(R.id.iv_del);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_delete = (ImageButton) findViewById(R.id.ib_delete);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        radio_group = (MyRadioButtons) findViewById(R.id.radio_group);
        // 设置标题
        radio_group.setTitls(getResources().getStringArray(R.array.search_title));
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        // The tag of each tab is its position as a string, which is how changeView finds both the
        // tab and its fragment from a radio index.
        mTabHost.addTab(mTabHost.newTabSpec("0").setIndicator("0"), SearchResultListFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("1").setIndicator("1"), SearchResultListFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("2").setIndicator("2"), SearchResultListFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("3").setIndicator("3"), SearchResultListFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("4").setIndicator("4"), SearchResultListFragment.class, null);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Unlike the button path there is no empty check here; an empty keyword still
                    // updates the views, and saveHistoryData skips saving it.
                    keyWords = et_search.getText().toString().trim();
                    setSearch();
                    close();
                    changeView(radio_group.getCheckedRadioButtonId());
                    // Runs last because it clears the edit text; keyWords already holds the text,
                    // so the delayed runnable in changeView still sends the typed keyword.
                    saveHistoryData(keyWords);
                    flag = true;
                }
                return flag;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Drives the clear icon: it is shown only while the field has text, so clearing
                // the field in saveHistoryData or iv_del also hides it.
                if (s != null && s.toString().length() > 0) {
                    iv_del.setVisibility(View.VISIBLE);
                } else {
                    iv_del.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        btn_search.setOnClickListener(this);
        radio_group.setOnCheckedChangeListener(this);
        ib_back.setOnClickListener(this);
        iv_del.setOnClickListener(this);
        ib_delete.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            keyWords = bundle.getString("keywords");
            // The field holds exactly keyWords, so the cursor position set next is within range.
            et_search.setText(keyWords);
            et_search.setSelection(keyWords.length());
            setSearch();
        }
        // Runs after keyWords is set, since a tab later loaded through changeView reads keyWords
        // when its runnable fires.
        radio_group.setChecked(0);
    }

    @Override
    public void onClick(View v) {
        // The base activity gets the click first; the switch then handles only this screen's ids.
        super.onClick(v);
        switch (v.getId()) {
        case R.id.ib_back:
        case R.id.ib_delete:
            this.finish();
            break;
        case R.id.btn_search:
            if (TextUtils.isEmpty(et_search.getText().toString().trim())) {
                // With an empty field the view, the history and the tab data are left as they
                // were.
                PromptManager.showToast(this, "请输入您感兴趣的内容");
            } else {
                keyWords = et_search.getText().toString().trim();
                // 隐藏键盘
                close();
                // keyWords is the trimmed field text, so its length never exceeds the field length
                // and setSelection inside setSearch stays in range.
                setSearch();
                changeView(radio_group.getCheckedRadioButtonId());
                saveHistoryData(keyWords);

            }
            break;
        case R.id.iv_del:
            et_search.setText("");
            break;
        default:
            break;
        }
    }

    /**
     * Formats the search_result string with keyWords and colours the first keyWords.length()
     * characters light blue. For a keyword of 4 characters the span covers indices 0 to 4,
     * exclusive at both ends, so text typed next to it is not coloured.
     */
    private void setSearch() {
        SpannableStringBuilder num = new SpannableStringBuilder(String.format(getString(R.string.search_result),
            keyWords));
        num.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.light_blue)), 0, keyWords.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_search.setText(num);
        et_search.setSelection(keyWords.length());
    }

    /**
     * 从Acache里面取出标签
     * 
     * @return
     */
    private List<String> getmHistoryList() {
        @SuppressWarnings("unchecked")
        List<String> mtemp = (List<String>) mAcache.getAsObject("historytag");
        if (mtemp != null) {
            mHistoryList.addAll(mtemp);
        }
        return mHistoryList;
    }

    /**
     * 保存标签
     * 
     * @param tag
     */
    private void saveHistoryData(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            // A repeated keyword is neither added again nor moved to the front, and the cache is
            // written only when the list changes. With history [a, b], saving c gives [c, a, b],
            // and saving a leaves [a, b].
            if (!mHistoryList.contains(tag)) {
                mHistoryList.add(0, tag);
                mAcache.put("historytag", (Serializable) mHistoryList);
            }
        }
        // Clears the field even when nothing was saved.
        et_search.setText("");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked id is used directly as the tab index, so it must lie between 0 and 4; any
        // other id leaves type as it was but still calls changeView with that id.
        switch (checkedId) {
        case 0:
            type = 4;
            break;
        case 1:
            type = 3;
            break;
        case 2:
            type = 2;
            break;
        case 3:
            type = 1;
            break;
        case 4:
            type = 5;
            break;
        default:
            break;
        }
        changeView(checkedId);

    }

    private void changeView(final int index) {
        // Delayed by 100 ms so setCurrentTabByTag below can create or attach the tab's fragment
        // before findFragmentByTag looks it up. Posted on the tab host, so before its window is
        // attached (when it adds the first tab's fragment) the delay only starts at attach.
        // keyWords is read when the runnable runs; the type is taken when it is posted, so that it
        // matches classes[index].
        final int tabType = type;
        mTabHost.postDelayed(new Runnable() {

            @Override
            public void run() {
                ((SearchResultListFragment) getSupportFragmentManager().findFragmentByTag(index + ""))
                    .setData(keyWords, tabType, classes[index]);
            }
        }, 100);
        mTabHost.setCurrentTabByTag(index + "");

    }

    /**
     * 关闭键盘事件
     */
    private void close() {
        // The string is the value of Context.INPUT_METHOD_SERVICE.
        InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
        // Hides the keyboard only when an input method is active and the focused view is attached
        // to a window, since hiding needs that window's token.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

    }
}
