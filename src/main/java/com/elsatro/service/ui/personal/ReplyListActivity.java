/*
 * Displays a pull-to-refresh list of reply rows backed by a list of CommentsBean. Both pull
 * directions only end the refresh indicator and start no load, and nothing in this activity adds
 * entries to mList.
 */
package com.elsatro.service.ui.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.CommentsBean;
import com.lzy.ninegrid.NineGridView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ReplyListActivity extends ElsaTroBaseActivity {
    private ListView lv_data;

    private ReplyListAdapter mAdaper;
    private List<CommentsBean> mList = new ArrayList<CommentsBean>();
    private PtrClassicFrameLayout pcfl_refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replay_list);
        initView();

    }

    private void initView() {
        setTitle("应答列表");
        lv_data = (ListView) findViewById(R.id.lv_data);
        pcfl_refresh = (PtrClassicFrameLayout) findViewById(R.id.pcfl_refresh);

        // Both handlers call refreshComplete at once, so pulling down or up just closes the
        // indicator without changing the data.
        pcfl_refresh.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                pcfl_refresh.refreshComplete();

            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pcfl_refresh.refreshComplete();
            }
        });
        mAdaper = new ReplyListAdapter(this,mList);
        lv_data.setAdapter(mAdaper);
    }

    /**
     * Builds rows from layout_replay_list_item and reuses the recycled view that the list passes
     * to makeView.
     */
    private class ReplyListAdapter extends HBSBaseAdapter<CommentsBean> {

        public ReplyListAdapter(Context mContext, List<CommentsBean> mList) {
            super(mContext, mList);
        }

        @Override
        public int getCount() {
            // The row count is fixed at five, so makeView is asked for positions 0 to 4 whatever
            // mList holds.
            return 5;
        }

        @Override
        protected View makeView(int position, View view, ViewGroup viewGroup) {
            // A new row is inflated only when no recycled view is supplied; otherwise the recycled
            // row is returned as is.
            if (view == null) {
                view = mInflater.inflate(R.layout.layout_replay_list_item, null);
            }
            TextView tv_name = getViewById(view, R.id.tv_name);
            ImageView iv_head = getViewById(view, R.id.iv_head);
            TextView tv_time = getViewById(view, R.id.tv_time);
            TextView tv_content = getViewById(view, R.id.tv_content);
            NineGridView ngv_images = getViewById(view, R.id.ngv_images);
            TextView btn_accept = getViewById(view, R.id.btn_accept);

            return view;
        }
    }
}
