/*
 * Shows a standard's steps as an expandable list whose groups cannot be collapsed. onCreateView
 * inflates the layout once and keeps it in rootView. setData must run after that inflation: it
 * parses the JSON in baseStep into a title list and a title-to-items map, sorts the titles and
 * binds both through StamdarDetailAdapter.
 */
package com.elsatro.service.ui.service;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elsatro.service.R;
import com.elsatro.service.adapter.StamdarDetailAdapter;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.ItemBean;
import com.elsatro.service.bean.StandardBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceStandarDetailFragment extends ElsaTroBaseFragment {
    private StamdarDetailAdapter mAdapter;
    private ExpandableListView listView;
    private List<String> titls;
    private Map<String, List<ItemBean>> listMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_service_standard_detail, null);
            initView(rootView);
        }
        // The cached view may still be attached to the container of an earlier onCreateView, and a
        // view can have only one parent, so it is detached before being returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView(View rootView) {

        titls = new ArrayList<>();
        listMap = new HashMap<>();

        listView = (ExpandableListView) rootView.findViewById(R.id.elv_listview);
    }

    public void setData(StandardBean mStandardBean) {

        if (!TextUtils.isEmpty(mStandardBean.baseStep)) {
            Map<String, List<ItemBean>> listMap = JSON.parseObject(mStandardBean.baseStep, new TypeReference<Map<String, List<ItemBean>>>() {
            });
            // Each key's list must be non-empty because its first item supplies the group title.
            // Titles are appended without clearing, so a second call adds to the groups already
            // held.
            for (String key : listMap.keySet()) {
                List<ItemBean> itemBeanList = listMap.get(key);
                titls.add(itemBeanList.get(0).tagName);
                this.listMap.put(itemBeanList.get(0).tagName, itemBeanList);
            }
            setManageItemBeanAdapter();
        }
    }

    private void setManageItemBeanAdapter() {
        titls = ItemBean.sortList(getActivity(), titls);

        mAdapter = new StamdarDetailAdapter(getActivity(), titls, listMap);
        listView.setAdapter(mAdapter);

        // Right after setAdapter every group is collapsed, so getCount equals the group count. The
        // bound is read once, so the children added by expanding do not extend the loop.
        int groupCount = listView.getCount();
        for (int i = 0; i < groupCount; i++) {
            listView.expandGroup(i);
        }
        // Groups are kept expanded: a collapse immediately re-expands the group
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                listView.expandGroup(groupPosition);
            }
        });
    }
}
