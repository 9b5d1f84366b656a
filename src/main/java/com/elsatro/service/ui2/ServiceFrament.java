/*
 * Shows a grid with two fixed entries, purchased services and browsing, followed by the
 * collections stored in the local database when a cached user exists. onResume rebuilds list_data
 * on each visit, and the adapter shares that list, so notifyDataSetChanged redraws the new
 * contents. Clicks route by position and, for stored entries, by collection type to the login,
 * purchase, browse, list or detail screens. setCount supplies a buyer count that appears as a
 * badge on the first cell.
 */
package com.elsatro.service.ui2;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.CollectionBean;
import com.elsatro.service.bean.CountBean;
import com.elsatro.service.bean.ServiceBean;
import com.elsatro.service.db.CollectionDao;
import com.elsatro.service.ui.LoginActivity;
import com.elsatro.service.ui.personal.MyBuyServiceActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.widget.MsgView;
import com.elsatro.service.widget.UnreadMsgUtils;

import java.util.ArrayList;
import java.util.List;

public class ServiceFrament extends ElsaTroBaseFragment implements AdapterView.OnItemClickListener {
    private Button btn_search;//搜索
    private GridView gv_collection;//收藏
    private List<CollectionBean> list_data = new ArrayList<>();
    private CollectionAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept across view recreation; it is detached from its old
        // parent before being returned, because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_new_service, null);
            initView(rootView);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView(View rootView) {
        btn_search = (Button) rootView.findViewById(R.id.btn_search);
        gv_collection = (GridView) rootView.findViewById(R.id.gv_collections);
        btn_search.setOnClickListener(this);
        // The adapter holds the same list object as list_data, so onResume's clear and addAll
        // change what it shows.
        mAdapter = new CollectionAdapter(getActivity(), list_data);
        gv_collection.setAdapter(mAdapter);
        gv_collection.setOnItemClickListener(this);
    }

    public void setCount(CountBean countBean) {
        // A call made before initView has no adapter and is dropped; the count is not kept for
        // later.
        if (mAdapter != null) {
            mAdapter.setmCountBean(countBean);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt from scratch on every resume so removed collections disappear and entries are
        // not repeated; positions 0 and 1 are always the fixed entries, which onItemClick and
        // makeView rely on.
        list_data.clear();
        CollectionBean bean = new CollectionBean();
        bean.title = "购买的服务";
        list_data.add(bean);
        CollectionBean bean1 = new CollectionBean();
        bean1.title = "逛一逛";
        list_data.add(bean1);
        // A cached "userBean" serves as the login test; when logged out only the two fixed entries
        // appear.
        if (ACache.get(getActivity()).getAsObject("userBean") != null) {
            CollectionDao dao = CollectionDao.getInstance(getActivity());
            dao.open();
            list_data.addAll(dao.getAllCollectionInfo());
            dao.close();
        }
        mAdapter.notifyDataSetChanged();
        ((MainActivity) getActivity()).updateMenu(1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_search:
                Bundle bundle = new Bundle();
                // This flag value tells SearchActivity which kind of search to run.
                bundle.putString("flag", "flag_service_search");
                changeView(SearchActivity.class, bundle);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 and 1 are the fixed entries; from position 2 on the stored record's type
        // picks the target (1 keyword, 2 service, 3 tag), and any other type does nothing.
        if (position == 0) {
            if(ACache.get(getActivity()).getAsObject("userBean")!=null){
                changeView(MyBuyServiceActivity.class, null);
            }else{
                changeView(LoginActivity.class,null);
            }
        }else if(position ==1){
            changeView(HangAboutActivity.class,null);
        } else {
            CollectionBean bean = list_data.get(position);
            if (bean.type == 1) {//关键字
                Bundle bundle = new Bundle();
                bundle.putString("keywords", bean.title);
                changeView(ServiceListActivity.class, bundle);
            } else if (bean.type == 2) {//服务
                Bundle bundle = new Bundle();
                // Only the id is filled, so ServiceDetailActivity fetches the full details from
                // the server.
                ServiceBean mServiceBean = new ServiceBean();
                mServiceBean.id = bean.collectionId;
                bundle.putSerializable("ServiceBean", mServiceBean);
                changeView(ServiceDetailActivity.class, bundle);
            } else if (bean.type == 3) {//标签
                Bundle bundle = new Bundle();
                bundle.putString("tagId", bean.collectionId);
                bundle.putString("level", bean.level);
                bundle.putString("title", bean.title);
                changeView(ServiceListActivity.class, bundle);
            }
        }
    }

    private class CollectionAdapter extends HBSBaseAdapter<CollectionBean> {
        /**
         * Null until setCount is called; after that its buyerCount is shown as the first cell's
         * badge.
         */
        CountBean mCountBean;

        public CollectionAdapter(Context mContext, List<CollectionBean> mList) {
            super(mContext, mList);
        }

        public void setmCountBean(CountBean mCountBean) {
            this.mCountBean = mCountBean;
        }

        @Override
        protected View makeView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_collection_item, null);
            }
            ImageView iv_logo = (ImageView) getViewById(convertView, R.id.iv_logo);
            TextView tv_name = (TextView) getViewById(convertView, R.id.tv_name);
            MsgView msg_view = (MsgView) getViewById(convertView, R.id.msg_view);
            // The badge is reset to 0 first because convertView may be a recycled cell; only
            // position 0 gets a count.
            UnreadMsgUtils.show(msg_view, 0);
            CollectionBean bean = mList.get(position);
            tv_name.setText(bean.title);
            if (position == 0) {
                if (mCountBean != null)
                    UnreadMsgUtils.show(msg_view, mCountBean.buyerCount);
                iv_logo.setImageResource(R.mipmap.ic_service_order);
            } else if (position == 1) {
                iv_logo.setImageResource(R.mipmap.icon_guangyiguang);
            } else {
                iv_logo.setImageResource(R.mipmap.icon_colllection_default);
            }
            return convertView;
        }
    }
}
