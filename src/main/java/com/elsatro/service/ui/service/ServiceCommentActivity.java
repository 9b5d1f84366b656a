/*
 * Shows a service's summary header and a filterable list of its reviews. onCreate binds the views
 * and fills the header from the ServiceBean passed in the intent's "bundle" extra. It then
 * requests the reviews, and the radio group changes the level filter and requests again. Replies
 * arrive in onSuccess under GET_SERVICE_COMMENT_CODE and are appended to mList, the same list the
 * inner adapter renders, so changing mList and calling notifyDataSetChanged is how the list
 * updates.
 */
package com.elsatro.service.ui.service;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.CommentsBean;
import com.elsatro.service.bean.ServiceBean;
import com.elsatro.service.bean.entity.CommentsEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.ImageUtil;
import com.loopj.android.http.RequestParams;
import com.makeramen.roundedimageview.RoundedImageView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ServiceCommentActivity extends ElsaTroBaseActivity implements RadioGroup.OnCheckedChangeListener {
    private ServiceBean mServiceBean;
    private TextView tv_servicename;
    private TextView tv_name;
    private LinearLayout layout_name;
    private RoundedImageView riv_photo;
    private TextView tv_limit;
    private TextView tv_price;
    private TextView tv_complex_score;
    private TextView tv_good_comment;
    private TextView tv_service_comment;
    private TextView tv_sell_number;
    private TextView tv_browse_num;
    private LinearLayout layout_info;
    private ListView lv_service_comments;
    private RadioButton rb_good_comments;
    private RadioButton rb_bad_comments;
    private RadioButton rb_all_comments;
    private RadioGroup radio_group;
    private PtrClassicFrameLayout ptl_layout;
    /**
     * Request code passed to the response handler and returned as `what` in onSuccess, where it
     * routes the reply to the review-list branch.
     */
    private final int GET_SERVICE_COMMENT_CODE = 1;
    private ServiceCommentAapter mAdapter;
    /**
     * Shared backing list: the adapter holds this same instance, so onSuccess changes it in place
     * instead of replacing it.
     */
    private List<CommentsBean> mList = new ArrayList<>();
    /**
     * Filter sent as the "level" parameter. onCheckedChanged sets "0" for good, "-1" for bad and
     * an empty string for all reviews; it starts on good to match the first radio button checked
     * in initView.
     */
    private String level = "0";// 好评 0 默认 差评-1，所有传空

    /**
     * Pull handler that never fetches: it only resets pageNum or ends the pull animation, so
     * reviews load only from onCreate and from filter changes.
     */
    public PtrDefaultHandler2 mPtlDefault2 = new PtrDefaultHandler2() {

        // Returning false declines pull-down, so a pull gesture does not start onRefreshBegin.
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return false;
        }

        @Override
        public void onLoadMoreBegin(PtrFrameLayout frame) {
            // Ends the load-more animation at once without requesting another page.
            ptl_layout.refreshComplete();
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            pageNum = 1;
            ptl_layout.refreshComplete();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_comments);
        initView();
        setTitle("服务详情");
        // The ServiceBean comes under key "ServiceBean" inside a nested Bundle stored as the
        // "bundle" extra. getServiceEvaluateList reads mServiceBean.id, so the request depends on
        // this bundle being present.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            mServiceBean = (ServiceBean) bundle.getSerializable("ServiceBean");
            showData();
        }
        getServiceEvaluateList();
    }

    private void initView() {
        tv_servicename = (TextView) findViewById(R.id.tv_servicename);
        tv_name = (TextView) findViewById(R.id.tv_name);
        layout_name = (LinearLayout) findViewById(R.id.layout_name);
        riv_photo = (RoundedImageView) findViewById(R.id.riv_photo);
        tv_limit = (TextView) findViewById(R.id.tv_limit);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_complex_score = (TextView) findViewById(R.id.tv_complex_score);
        tv_good_comment = (TextView) findViewById(R.id.tv_good_comment);
        tv_service_comment = (TextView) findViewById(R.id.tv_service_comment);
        tv_sell_number = (TextView) findViewById(R.id.tv_sell_number);
        tv_browse_num = (TextView) findViewById(R.id.tv_browse_num);
        layout_info = (LinearLayout) findViewById(R.id.layout_info);
        rb_good_comments = (RadioButton) findViewById(R.id.rb_good_comments);
        rb_bad_comments = (RadioButton) findViewById(R.id.rb_bad_comments);
        rb_all_comments = (RadioButton) findViewById(R.id.rb_all_comments);
        radio_group = (RadioGroup) findViewById(R.id.radio_group);
        lv_service_comments = (ListView) findViewById(R.id.id_stickynavlayout_innerscrollview);
        ptl_layout = (PtrClassicFrameLayout) findViewById(R.id.id_stickynavlayout_viewpager);
        ptl_layout.setPtrHandler(mPtlDefault2);
        mAdapter = new ServiceCommentAapter(this, mList);
        lv_service_comments.setAdapter(mAdapter);
        ((RadioButton) radio_group.getChildAt(0)).setChecked(true);
        radio_group.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }

    /**
     * Sends the service id, the fixed species "GOODS", the current level and pageNum; nothing is
     * sent while pageNum is null. The reply is delivered to this activity's onSuccess with
     * GET_SERVICE_COMMENT_CODE.
     */
    private void getServiceEvaluateList() {
        if(pageNum != null) {
            RequestParams params = new RequestParams();
            params.put("srcId", mServiceBean.id);
            params.put("species", "GOODS");
            params.put("level", level);
            params.put("page", pageNum);
            HttpClients.getInstance(this).getServiceEvaluateList(params, new JSONHttpResponseHandler<BaseBean>(this, CommentsEntity.class,
                    GET_SERVICE_COMMENT_CODE));
        }
    }

    private void showData() {
        tv_servicename.setText(mServiceBean.title);
        tv_name.setText(mServiceBean.nickName);
        ImageUtil.displayImage(this, mServiceBean.cover, riv_photo);
        // Joins city and online flag; a service in city X with isOnline true shows "X - 线上".
        tv_limit.setText(mServiceBean.svrCity + " - " + (mServiceBean.isOnline ? "线上" : "非线上"));// 服务所在地 - 是否接受线上
        tv_price.setText("" + mServiceBean.fee);
        tv_complex_score.setText("" + mServiceBean.score);
        tv_good_comment.setText(mServiceBean.favoriteRate);
        // Total reviews is good plus bad: with goodCount 8 and badCount 2 this shows "10", and the
        // all-reviews button below reads "所有(10)".
        tv_service_comment.setText("" + (mServiceBean.goodCount + mServiceBean.badCount));
        tv_sell_number.setText("售出:"+mServiceBean.salesCount);
        tv_browse_num.setText("浏览:"+mServiceBean.viewCount);
        rb_good_comments.setText(String.format("好评(%d)", mServiceBean.goodCount));
        rb_bad_comments.setText(String.format("差评(%d)", mServiceBean.badCount));
        rb_all_comments.setText(String.format("所有(%d)", mServiceBean.goodCount + mServiceBean.badCount));
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Any other id leaves level unchanged but still sends a request.
        switch (checkedId) {
        case R.id.rb_good_comments:
            level = "0";
            break;
        case R.id.rb_bad_comments:
            level = "-1";
            break;
        case R.id.rb_all_comments:
            level = "";
            break;
        }
        // pageNum is not reset here. The old entries are cleared on success only if pageNum is 1
        // at that time; otherwise the new filter's results are appended.
        getServiceEvaluateList();
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        switch (what) {
        case GET_SERVICE_COMMENT_CODE:
            // Only a first-page reply replaces the list; later pages append.
            if (pageNum != null && pageNum == 1) {
                mList.clear();
            }
            CommentsEntity entity = (CommentsEntity) bean;
            mList.addAll(entity.results);
            mAdapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
    }

    /**
     * Renders each CommentsBean as avatar, star rating, text and elapsed time, reusing convertView
     * when the ListView offers one.
     */
    private class ServiceCommentAapter extends HBSBaseAdapter<CommentsBean> {

        public ServiceCommentAapter(Context mContext, List<CommentsBean> mList) {
            super(mContext, mList);
        }

        @Override
        protected View makeView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated with a null parent, so no parent applies the item layout's own layout
                // params.
                convertView = mInflater.inflate(R.layout.service_comments_item, null);
            }
           RoundedImageView riv_photo= (RoundedImageView) getViewById(convertView, R.id.riv_photo);
           RatingBar rb_score= (RatingBar) getViewById(convertView,R.id.rb_score);
           TextView tv_content =(TextView) getViewById(convertView,R.id.tv_content);
           TextView tv_time =(TextView) getViewById(convertView,R.id.tv_time);
           CommentsBean bean = getItem(position);
            ImageUtil.displayImage(mContext,bean.createUser.avatar,riv_photo);
            // The synthesis score sets how many stars the RatingBar fills.
            rb_score.setRating(bean.synthesis);
            tv_content.setText(bean.description);
            tv_time.setText(bean.getTimeElapse());
            return convertView;
        }

    }
}
