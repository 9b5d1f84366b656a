/*
 * Shows the tag categories cached under "ConfigEntity" as a two-level expandable list and,
 * depending on the flag string in the launching intent's "bundle" extra, does one of three things:
 * keyword-searches services, filters tags live as the user types, or returns or forwards a chosen
 * tag. A child click in the expandable list, or an item click in the filtered list, sets
 * mChooseTag. changeViewLogic then picks the destination by flag. searchTag refills mSearchList,
 * which SearchTagAdapter shares, and records each match's parentPos so the parent group can be
 * found later when no group position is known. The flag must be read before initView, because the
 * listeners and the adapter depend on it.
 */
package com.elsatro.service.ui2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.SearchTagAdapter;
import com.elsatro.service.adapter.SearchThreeTagAdapter;
import com.elsatro.service.adapter.ServiceSearchAdapter;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.StandardTagBean;
import com.elsatro.service.bean.TagBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.bean.entity.ConfigEntity;
import com.elsatro.service.ui.LoginActivity;
import com.elsatro.service.ui.personal.MyTextDialog;
import com.elsatro.service.ui.release.ReleaseNewStandardActivity;
import com.elsatro.service.ui.release.StandardListActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.ListviewUtils;
import com.elsatro.service.utils.PromptManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述 : 搜索页
 */
public class SearchActivity extends ElsaTroBaseActivity implements ServiceSearchAdapter.OnChildItemClickListener, AdapterView.OnItemClickListener {
    /**
     * Mode string taken from the launching bundle. It stays "" when there is no bundle; then the
     * release icon is hidden and the text watcher that gets installed never acts.
     */
    private String                             flag        = "";
    public static final String                 FLAG        = "flag";
    //搜索页面
    private             List<TagBean>          mList       = null;
    /**
     * Backing list shared with SearchTagAdapter; searchTag clears and refills it in place, so the
     * adapter keeps seeing the same object.
     */
    private             List<TagBean>          mSearchList;
    private             EditText               et_search;
    private             ExpandableListView     el_service;
    private             ListView               lv_tag;
    private             SearchTagAdapter       mSearchAdapter;
    private             ServiceSearchAdapter   mAdapter;
    private             ImageView              iv_back;
    private             ImageView              iv_release;
    /**
     * The second-level tag picked last. It is set before every changeViewLogic call and is read
     * again when a third-level dialog item is clicked.
     */
    private             TagBean                mChooseTag;
    /**
     * Third-level entries shown in the dialog; null until a child is chosen in service-search
     * mode.
     */
    private             List<StandardTagBean>  mThreeTagList;
    public static final String                 FLAG_REQUEST_RELEASE        = "flag_request_release";
    public static final String                 FLAG_SERVICE_RELEASE        = "flag_service_release";
    public static final String                 FLAG_STANDARD_RELEASE       = "flag_standard_release";
    public static final String                 FLAG_SERVICE_SEARCH         = "flag_service_search";
    public static final String                 FLAG_STANDARD               = "flag_standard";
    public static final String                 KEYWORDS                    = "keywords";
    public static final String                 FLAG_LISTENER               = "flag_listener";
    private             ScrollView             scrollview;
    /**
     * Index of the currently expanded group, or -1 before any group is expanded; used to keep at
     * most one group open.
     */
    private             int                    mChoosePos                  = -1;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setStatusBarTint(this, Color.parseColor("#eff0f4"));
        // The mode is read before initView because the editor listeners and the adapter's flag are
        // chosen from it.
        Bundle bundle=getIntent().getBundleExtra("bundle");
        if(bundle!=null){
            flag=bundle.getString(FLAG,"");
        }
        initView();
        viewLogic();
    }

    private void initView() {
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        mSearchList = new ArrayList<>();
        mList = new ArrayList<>();

        // Config is read from the cache synchronously, and mList is replaced by its tag list, so
        // the ArrayList created just above is not the one kept.
        ConfigEntity configEntity = (ConfigEntity) ACache.get(this).getAsObject("ConfigEntity");

        mList = configEntity.getAllTags();
        et_search = (EditText) findViewById(R.id.et_search);
        // Only service-search mode turns the keyboard's search action into a keyword search; every
        // other mode gets live filtering instead.
        if (flag.equals(FLAG_SERVICE_SEARCH)) {
            et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // For empty input, handled stays true, so the action is consumed after the
                    // toast. Only non-empty input with a non-search action returns false and lets
                    // the system handle it.
                    boolean handled = true;
                    if (TextUtils.isEmpty(et_search.getText().toString().trim())) {
                        PromptManager.showToast(SearchActivity.this, "请输入搜索内容");
                    } else {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            if (flag.equals(FLAG_SERVICE_SEARCH)) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(KEYWORDS, et_search.getText().toString().trim());
                                changeView(ServiceListActivity.class, bundle);
                            }
                        } else {
                            handled = false;
                        }
                    }
                    return handled;
                }
            });

        } else {
            et_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filtering runs only in the three release modes. When the field is emptied,
                    // mSearchList keeps its old contents, but afterTextChanged hides lv_tag at
                    // that point.
                    if (flag.equals(FLAG_REQUEST_RELEASE) || flag.equals(FLAG_SERVICE_RELEASE) || flag.equals(FLAG_STANDARD_RELEASE)) {
                        if (!TextUtils.isEmpty(s.toString())) {
                            searchTag(s.toString());
                        }
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Switches between the browse view and the filtered list: typing one character
                    // hides the scroll view and el_service and shows lv_tag; clearing the field
                    // reverses this.
                    if (flag.equals(FLAG_REQUEST_RELEASE) || flag.equals(FLAG_SERVICE_RELEASE) || flag.equals(FLAG_STANDARD_RELEASE)) {
                        if (TextUtils.isEmpty(s.toString())) {
                            scrollview.setVisibility(View.VISIBLE);
                            el_service.setVisibility(View.VISIBLE);
                            lv_tag.setVisibility(View.GONE);
                        } else {
                            scrollview.setVisibility(View.GONE);
                            el_service.setVisibility(View.GONE);
                            lv_tag.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }

        el_service = (ExpandableListView) findViewById(R.id.el_service);
        // Removes the default expand arrow from group rows.
        el_service.setGroupIndicator(null);
        el_service.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Example: group 2 is open and the user expands group 5, so group 2 collapses and
                // mChoosePos becomes 5. Re-expanding the group already recorded collapses nothing.
                if (mChoosePos != -1 && mChoosePos != groupPosition) {
                    el_service.collapseGroup(mChoosePos);
                }
                mChoosePos = groupPosition;

            }
        });
        // The adapter holds the same mList instance, so the groupPos and childPos passed to
        // onItemChildClick address this list directly.
        mAdapter = new ServiceSearchAdapter(this, mList);
        mAdapter.setFlag(flag);
        el_service.setAdapter(mAdapter);
        mAdapter.setOnChildItemClickListener(this);

        lv_tag = (ListView) findViewById(R.id.lv_tag);
        mSearchAdapter = new SearchTagAdapter(this, mSearchList);
        lv_tag.setAdapter(mSearchAdapter);
        // Filtered-list clicks go to onItemClick, which also receives clicks from the third-level
        // dialog.
        lv_tag.setOnItemClickListener(this);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_release = (ImageView) findViewById(R.id.iv_release);

        // Both icons route to onClick below.
        iv_back.setOnClickListener(this);
        iv_release.setOnClickListener(this);
    }

    private void viewLogic() {
        // The release icon is shown only in service-search mode. Each release mode sets a hint and
        // an empty view that lv_tag shows when no tag matches; in service-release mode, tapping
        // that empty view opens StandardTypeActivity.
        if (flag.equals(FLAG_SERVICE_SEARCH)) {
            iv_release.setVisibility(View.VISIBLE);
        } else if (flag.equals(FLAG_STANDARD_RELEASE)) {
            et_search.setHint("选择你要发布标准的分类");
            iv_release.setVisibility(View.GONE);
            ListviewUtils.setEmptyTagView(this, lv_tag, R.mipmap.pic_bj, "抱歉,没有找到符合条件的标准分类", "请重新选择", null);
        } else if (flag.equals(FLAG_REQUEST_RELEASE)) {
            et_search.setHint("选择您要发布问题的分类");
            iv_release.setVisibility(View.GONE);
            ListviewUtils.setEmptyTagView(this, lv_tag, R.mipmap.pic_bj, "抱歉,没有找到符合条件的分类", "请重新选择", null);
        } else if (flag.equals(FLAG_SERVICE_RELEASE)) {
            et_search.setHint("选择你要发布服务的分类");
            iv_release.setVisibility(View.GONE);
            ListviewUtils.setEmptyTagView(this, lv_tag, R.mipmap.pic_bj, "抱歉,没有找到符合条件的服务分类", "点击此处去发布一个新分类", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeView(StandardTypeActivity.class, null);
                }
            });
        }else if(flag.equals(FLAG_LISTENER)){
            et_search.setHint("选择您的偏好分类");
            iv_release.setVisibility(View.GONE);
        } else {
            iv_release.setVisibility(View.GONE);
        }
    }


    /**
     * groupPos is -1 when the tag came from the filtered list; the parent group is then found
     * through mChooseTag.parentPos, which searchTag recorded.
     */
    private void changeViewLogic(int groupPos, int childPos) {

        if (flag.equals(FLAG_SERVICE_RELEASE)) {
            Bundle bundle = new Bundle();
            // A "所有" child stands for its whole group, so the parent TagBean is sent instead.
            // Example: groupPos -1 with parentPos 3 sends mList.get(3).
            if (mChooseTag.tag.equals("所有")) {
                bundle.putSerializable("TagBean", mList.get(groupPos == -1 ? mChooseTag.parentPos : groupPos));
            } else {
                bundle.putSerializable("TagBean", mChooseTag);
            }
            changeView(StandardListActivity.class, bundle);
        } else if (flag.equals(FLAG_STANDARD_RELEASE)) {
            // Reuses the launching bundle, which is non-null here because the flag came from it,
            // so any extras passed in travel on to ReleaseNewStandardActivity together with the
            // tag.
            Bundle bundle = getIntent().getBundleExtra("bundle");
            if (groupPos == -1) {
                TagBean bean = mList.get(mChooseTag.parentPos);
                // Builds "parent-child"; for example, parent "A" and child "B" give "A-B". Both
                // branches produce the same format and differ only in how the parent is located.
                mChooseTag.fullName = bean.tag + "-" + mChooseTag.tag;
            } else {
                TagBean bean = mList.get(groupPos);
                mChooseTag.fullName = bean.tag + "-" + mChooseTag.tag;
            }
            bundle.putSerializable("TagBean", mChooseTag);

            changeView(ReleaseNewStandardActivity.class, bundle);

        } else if (flag.equals(FLAG_REQUEST_RELEASE)) {
            // Request-release mode hands the tag back to the caller as a result instead of
            // starting another screen.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            if (mChooseTag.tag.equals("所有")) {
                bundle.putSerializable("TagBean", mList.get(groupPos == -1 ? mChooseTag.parentPos : groupPos));
            } else {
                bundle.putSerializable("TagBean", mChooseTag);
            }
            intent.putExtra("bundle", bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (flag.equals(FLAG_SERVICE_SEARCH)) {
            // In this mode groupPos always comes from onItemChildClick, because searchTag never
            // runs here. A "所有" child starts a level-1 search for the whole group.
            if (mChooseTag.tag.equals("所有")) {
                TagBean oneTag = mList.get(groupPos);
                Bundle bundle = new Bundle();
                bundle.putString("tagId", oneTag.id + "");
                bundle.putString("level", "1");
                bundle.putString("title", oneTag.tag);
                changeView(ServiceListActivity.class, bundle);
            } else {
                // The third-level list is the child's own commodityBase and is changed in place.
                // An empty or missing list becomes the single "所有" entry. Otherwise "所有" is put at index 0
                // only if it is not already first, so repeated taps never add a second one.
                mThreeTagList = mChooseTag.commodityBase;
                // The third-level list is the chosen child's own commodityBase list and is changed
                // in place.
                if (mThreeTagList == null) {
                    mThreeTagList = new ArrayList<>();
                }
                if (mThreeTagList != null && mThreeTagList.size() == 0) {
                    mThreeTagList.clear();
                    StandardTagBean allTag = new StandardTagBean();
                    allTag.title = "所有";
                    mThreeTagList.add(allTag);
                } else if (mThreeTagList != null && mThreeTagList.size() > 0) {
                    if (!mThreeTagList.get(0).title.equals("所有")) {
                        StandardTagBean allTag = new StandardTagBean();
                        allTag.title = "所有";
                        mThreeTagList.add(0, allTag);
                    }
                }
                // This local adapter is separate from the field mAdapter. Dialog item clicks reach
                // onItemClick, which reads mThreeTagList because the flag is not a release mode.
                SearchThreeTagAdapter mAdapter = new SearchThreeTagAdapter(this, mThreeTagList);
                MyTextDialog myTextDialog = new MyTextDialog(this, mAdapter);
                myTextDialog.setOnItemClickListener(this);
                myTextDialog.show();
            }

        } else if (flag.equals(FLAG_LISTENER)) {
            // Listener mode returns level "1" for a whole group or "2" for a child. The level is
            // written onto the bean inside mList itself, so it stays on that shared object.
            Bundle bundle = new Bundle();
            if(mChooseTag.tag.equals("所有")){
                TagBean bean=mList.get(groupPos);
                bean.level="1";
                bundle.putSerializable("TagBean", bean);
            }else {
                mChooseTag.level="2";
                bundle.putSerializable("TagBean", mChooseTag);
            }
            Intent intent = new Intent();
            intent.putExtra("bundle", bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Matching is a case-sensitive substring test. Top-level tags are matched only in
     * request-release mode, while children are matched in all three release modes. Example: query
     * "b", group 0 "ab" with child "bc": request-release adds both, while service-release adds
     * only the child, with parentPos 0.
     */
    private void searchTag(String tag) {
        mSearchList.clear();
        if (mList != null && mList.size() > 0) {
            for (int i =0;i<mList.size();i++) {
                TagBean bean1 = mList.get(i);
                if (flag.equals(FLAG_REQUEST_RELEASE)) {
                    if (bean1.tag.contains(tag)) {
                        mSearchList.add(bean1);
                    }
                }

                if (bean1.children != null && bean1.children.size() > 0) {
                    for (int j = 0; j < bean1.children.size(); j++) {
                        TagBean bean = bean1.children.get(j);
                        if (bean.tag.contains(tag)) {
                            // parentPos is stored on the child bean shared with mList, so it stays
                            // set after later searches until overwritten.
                            bean.parentPos=i;
                            mSearchList.add(bean);
                        }
                    }

                }
            }
        }
        // The adapter is notified once, after the whole refill, so it redraws from the final list.
        mSearchAdapter.notifyDataSetChanged();

    }

    /**
     * The release icon sends a user who is not logged in to login. A logged-in user without
     * permission goes to SjroleActivity; anyone else goes to PublishRequirementsActivity.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_release:
                if (UserBean.isLogin(this)) {
                    if (UserBean.isPermission(this)) {
                        changeView(PublishRequirementsActivity.class, null);
                    } else {
                        changeView(SjroleActivity.class, null);
                    }
                } else {
                    changeView(LoginActivity.class, null);
                }
                break;
            default:
                break;
        }

    }


    @Override
    public void onItemChildClick(int groupPos, int childPos) {
        // The child is looked up by the adapter's positions in mList, since both share the same
        // list.
        mChooseTag = mList.get(groupPos).children.get(childPos);
        changeViewLogic(groupPos, childPos);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In release modes, clicks come from the filtered list and carry no group position.
        // Otherwise they come from the third-level dialog: "所有" searches level 2 by the
        // second-level tag's id, and any other entry searches level 3 by its own id.
        if (flag.equals(FLAG_REQUEST_RELEASE) || flag.equals(FLAG_SERVICE_RELEASE) || flag.equals(FLAG_STANDARD_RELEASE)) {
            mChooseTag = mSearchList.get(position);
            changeViewLogic(-1, -1);
        } else {
            StandardTagBean standardTagBean = mThreeTagList.get(position);
            if (standardTagBean.title.equals("所有")) {
                Bundle bundle = new Bundle();
                bundle.putString("tagId", mChooseTag.id + "");
                bundle.putString("level", "2");
                bundle.putString("title", mChooseTag.tag);
                changeView(ServiceListActivity.class, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("tagId", standardTagBean.id);
                bundle.putString("level", "3");
                bundle.putString("title", standardTagBean.title);
                changeView(ServiceListActivity.class, bundle);
            }
        }
    }
}
