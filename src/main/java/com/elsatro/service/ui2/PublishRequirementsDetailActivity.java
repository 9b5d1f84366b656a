/*
 * Shows one question's detail page, with the question header (title, fee, asker, images,
 * countdown) placed as a ListView header above a paged list of answers. onCreate reads the
 * question passed in the intent, then getRequirmentDetail fetches the full record. Its success
 * handler replaces mRequirementBean, fills the header through showData and only then starts
 * loading answers through getAnswer. Each request carries a code that onSuccess and onFail switch
 * on, and pageNum carries paging state between refresh, load-more and the list response. The
 * owner's no-satisfactory-answer action and the accept action from a list row both close the page
 * when they succeed.
 */
package com.elsatro.service.ui2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.BannerPagerAdapter;
import com.elsatro.service.adapter.PublicRequiremntsAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BannerBean;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.CommentsBean;
import com.elsatro.service.bean.RequirementBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.bean.entity.CommentsEntity;
import com.elsatro.service.bean.entity.ConfigEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui2.view.AnswerChattingActivity;
import com.elsatro.service.ui2.view.CountdownView;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.utils.UIAlertView;
import com.elsatro.service.widget.ExpandableTextView;
import com.elsatro.service.widget.MyAdvertView;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;
import com.lzy.ninegrid.ImageInfo;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 *问答详情
 *
 */
public class PublishRequirementsDetailActivity extends ElsaTroBaseActivity implements PublicRequiremntsAdapter.OnItemclickCommentLister, AdapterView.OnItemClickListener {

    /**
     * These are request codes given to each JSONHttpResponseHandler and returned as what in
     * onSuccess and onFail: DETAILCODE 2, LISTCODE 3, ACCPECT 4 and NOANSWER 9. They must stay
     * distinct or a response is routed to the wrong case.
     */
    private final int DETAILCODE = 2;//详情
    private final int LISTCODE = 3;//列表

    private TextView tv_ok;
    private TextView tv_liulan;
    private CountdownView countdownView;
    private TextView tv_name;
    private TextView tv_price;
    private TextView tv_count_down;
    private TextView tv_buy;
    private ExpandableTextView tv_content;

    private MyAdvertView mav_banner;//banner
    private PtrFrameLayout pf_layout;
    private ListView list_view;
    private LinearLayout layout_content;
    private TextView tv_distance;
    private ImageView iv_photo;
    private TextView tv_user_role;
    private TextView tv_user_name;
    private LinearLayout layout_countdown;

    /**
     * Holds the answers behind the list adapter; the same list instance is cleared and appended
     * to, so the adapter must be notified after each change.
     */
    private List<CommentsBean> mList;
    private PublicRequiremntsAdapter mAdapter;
    /**
     * Starts as the bean passed in the intent, which supplies the id and the owner check before
     * loading; it is replaced by the server copy once the detail request succeeds.
     */
    private RequirementBean mRequirementBean;

    private final int NOANSWER = 9;//无满意回答

    private final int ACCPECT = 4;//采纳
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_requirement_detail);
        mList = new ArrayList<>();
        // Requires the intent to carry a bundle extra named bundle that holds a serialized
        // RequirementBean; without it this line throws and the screen cannot open.
        mRequirementBean = (RequirementBean) getIntent().getBundleExtra("bundle").getSerializable("RequirementBean");
        setTitle("问答详情");
        initView();
        // Must come after initView, which assigns layout_content; the helper lets showLoading and
        // showError cover the content area.
        setLoadViewHelper(layout_content);
        getRequirmentDetail();
    }

    private void initView() {
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        pf_layout = (PtrFrameLayout) findViewById(R.id.pf_layout);
        list_view = (ListView) findViewById(R.id.list_view);

        View view = View.inflate(this, R.layout.layout_publish_requirements_detail, null);
        // The detail layout becomes the list header, so list positions are one higher than indices
        // into mList; onItemClick corrects for this.
        list_view.addHeaderView(view);
        tv_distance = (TextView) view.findViewById(R.id.tv_distance);
        iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
        tv_user_role = (TextView) view.findViewById(R.id.tv_user_role);
        tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);

        layout_countdown= (LinearLayout) view.findViewById(R.id.layout_countdown);
        tv_liulan = (TextView) view.findViewById(R.id.tv_liulan);
        countdownView = (CountdownView) view.findViewById(R.id.cv_countdownview);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_price = (TextView) view.findViewById(R.id.tv_price);
        tv_count_down = (TextView) view.findViewById(R.id.tv_count_down);
        tv_buy = (TextView) view.findViewById(R.id.tv_buy);
        tv_content = (ExpandableTextView) view.findViewById(R.id.expand_text_view);
        mav_banner = (MyAdvertView) view.findViewById(R.id.mav_banner);
        tv_ok.setOnClickListener(this);

        mAdapter = new PublicRequiremntsAdapter(this, mList);
        list_view.setAdapter(mAdapter);
        list_view.setOnItemClickListener(this);
        mAdapter.setOnItemclickCommentLister(this);


        // Decided from the intent bean, before the detail is fetched: the owner gets the
        // no-satisfactory-answer action and anyone else gets the answer action.
        if (mRequirementBean.isLouzhu(this)) {
            tv_ok.setText("无满意答案");
        } else {
            tv_ok.setText("立即回答");
        }


        // When the countdown reaches zero, the action button and timer are hidden and the expiry
        // text takes their place, matching the expired branch of showData.
        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                tv_ok.setVisibility(View.GONE);
                layout_countdown.setVisibility(View.GONE);
                tv_count_down.setVisibility(View.VISIBLE);
                tv_count_down.setText(mRequirementBean.getExpireData());
            }
        });

        pf_layout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                frame.refreshComplete();
                getAnswer();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh restarts at page 1, which makes the LISTCODE handler clear mList
                // before appending.
                pageNum = 1;
                getAnswer();
            }
        });

    }

    private void getRequirmentDetail() {
        showLoading();
        RequestParams params = new RequestParams();
        params.add("id", mRequirementBean.id + "");
        // Coordinates are sent only when a ConfigEntity is cached; otherwise the request carries
        // just the id.
        ConfigEntity entity = (ConfigEntity) ACache.get(this).getAsObject("ConfigEntity");
        if (entity != null) {
            params.put("longitude", "" + entity.getLongitude());
            params.put("latitude", "" + entity.getLatitude());
        }
        HttpClients.getInstance(this).getRequirementDetail(params, new JSONHttpResponseHandler<RequirementBean>(this, RequirementBean.class, DETAILCODE));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_ok:
                // On the owner path, a confirmation offers 否 at index 0 and 是 at index 1; only
                // index 1 sends the no-answer request.
                if (mRequirementBean.isLouzhu(this)) {
                    UIAlertView.showAlertView(this, "提示", "有合适答案时选择“无满意答案”可能招致用户投诉，是否确定", new String[]{"否", "是"}, new UIAlertView.OnAlertViewClickListener() {
                        @Override
                        public void OnAlertViewClick(int index) {
                            switch (index) {
                                case 1:
                                    noAnswer();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });


                } else {
                    // Other users open the answer screen in type 0 with request code 202, which
                    // onActivityResult checks.
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 0);
                    bundle.putSerializable("RequirementBean", mRequirementBean);
                    changeViewForResult(AnswerChattingActivity.class, bundle, 202);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 202:
                // A successful answer reloads the list from page 1 so the new answer appears.
                if (RESULT_OK == resultCode) {
                    pageNum = 1;
                    getAnswer();
                }
                break;
            default:
                break;
        }
    }

    private void showData() {
        if (mRequirementBean != null) {
            tv_name.setText(mRequirementBean.title);
            // A payFeeType of 1 shows the fee in 点 and any other value shows it in 元; for example,
            // fee 5 with payFeeType 1 reads 5点.
            if (mRequirementBean.payFeeType == 1) {
                tv_price.setText(mRequirementBean.fee + "点");
            } else {
                tv_price.setText(mRequirementBean.fee + "元");
            }
            tv_liulan.setText(mRequirementBean.viewCount + "浏览·" + mRequirementBean.replyCount + "回答·");

            if (mRequirementBean.createUser != null) {
                ImageUtil.displayImage(this, mRequirementBean.createUser.avatar, iv_photo);
                tv_user_role.setText(mRequirementBean.createUser.getRoleInfo());
                tv_user_name.setText(mRequirementBean.createUser.nickName);
            }
            String str;
            // Status 2 (completed) and status 4 (no satisfactory answer) both hide the action
            // button and countdown and show the expiry text; other statuses keep them and only
            // change the label.
            if (mRequirementBean.status == 2) {
                str = "已完成";
                tv_ok.setVisibility(View.GONE);
                layout_countdown.setVisibility(View.GONE);
                tv_count_down.setVisibility(View.VISIBLE);
                tv_count_down.setText(mRequirementBean.getExpireData());
            } else if (mRequirementBean.status == 4) {

                tv_ok.setVisibility(View.GONE);
                layout_countdown.setVisibility(View.GONE);
                tv_count_down.setVisibility(View.VISIBLE);
                tv_count_down.setText(mRequirementBean.getExpireData());
                str = "无满意答案";
            } else {
                str = "暂无满意答案";
            }
            // Expired questions and ones with applied set also lose the action button, whatever
            // their status.
            if (mRequirementBean.expired || mRequirementBean.applied)
                tv_ok.setVisibility(View.GONE);

            tv_buy.setText(str);
            tv_content.setText(mRequirementBean.description);
            tv_distance.setText(mRequirementBean.getDistance());

            /**显示图片*/
            List<ImageInfo> imageInfo = new ArrayList<>();
            // Each image URL becomes a BannerBean for the pager; the banner is hidden when
            // imageUrls is null or empty.
            if (mRequirementBean.imageUrls != null) {
                imageInfo.addAll(mRequirementBean.imageUrls);
                List<BannerBean> adList = new ArrayList<>();
                for (ImageInfo info : imageInfo) {
                    BannerBean bannerBean = new BannerBean();
                    bannerBean.imageUrl = info.url;
                    adList.add(bannerBean);
                }
                if (adList.size() != 0) {
                    // Creates a local banner adapter, separate from the list adapter field of the
                    // same name.
                    BannerPagerAdapter mAdapter = new BannerPagerAdapter(this, adList);
                    mav_banner.setCircleCount(adList.size());
                    mav_banner.setAdapter(mAdapter);
                }
            }
            if (imageInfo.size() == 0)
                mav_banner.setVisibility(View.GONE);
            // Runs after the status branch; the countdown is shown only for a question that is
            // neither expired nor in status 2 or 4.
            if (mRequirementBean.expired) {
                layout_countdown.setVisibility(View.GONE);
                tv_count_down.setVisibility(View.VISIBLE);
                tv_count_down.setText(mRequirementBean.getExpireData());
            } else if (mRequirementBean.status != 2 && mRequirementBean.status != 4) {
                layout_countdown.setVisibility(View.VISIBLE);
                tv_count_down.setVisibility(View.GONE);
                countdownView.start(mRequirementBean.getExpirelong());
            }
            // Passes the owner flag and the loaded bean to the list adapter before redrawing, so
            // rows render against the server copy.
            mAdapter.setIsLouzhu(mRequirementBean.isLouzhu(this));
            mAdapter.setRequirementBean(mRequirementBean);
            mAdapter.notifyDataSetChanged();
            // Users whose cached role is USER never see the action button; with no cached user the
            // button stays as set above.
            UserBean mUserBean = (UserBean) ACache.get(this).getAsObject("userBean");
            if (mUserBean != null) {
                if (mUserBean.role.equals("USER"))
                    tv_ok.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 得到回答列表
     */
    private void getAnswer() {
        // A null pageNum means the previous response had no next page, so no request is sent.
        if (pageNum != null) {
            RequestParams params = new RequestParams();
            params.add("page", pageNum + "");
            params.add("id", mRequirementBean.id + "");

            HttpClients.getInstance(this).getAnswer(params, new JSONHttpResponseHandler<CommentsEntity>(this, CommentsEntity.class, LISTCODE));
        } else {
            PromptManager.showToast(this, "没有更多数据");
            pf_layout.refreshComplete();
        }
    }

    private void noAnswer() {
        // Shows a loading HUD while the owner's no-satisfactory-answer request runs; success
        // closes the page.
        SimpleHUD.showLoadingMessage(this, true);
        RequestParams params = new RequestParams();
        params.add("id", mRequirementBean.id + "");
        HttpClients.getInstance(this).noAnswer(params, new JSONHttpResponseHandler<BaseBean>(this, BaseBean.class, NOANSWER));
    }

    /**
     * Accepts the answer with the given id for this question; it is reached only from the list's
     * accept confirmation.
     */
    private void accept(String id) {
        SimpleHUD.showLoadingMessage(this, true);
        RequestParams params = new RequestParams();
        params.add("requirementId", mRequirementBean.id);
        params.add("replyId", id + "");
        HttpClients.getInstance(this).accept(params, new JSONHttpResponseHandler<BaseBean>(this, BaseBean.class, ACCPECT));
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        switch (what) {
            case DETAILCODE:
                // The server copy replaces the intent bean, and answers are requested only after
                // it is shown, so a failed detail load never fetches the list.
                mRequirementBean = (RequirementBean) bean;
                showData();
                getAnswer();
                break;
            case LISTCODE:
                pf_layout.refreshComplete();
                CommentsEntity entity = (CommentsEntity) bean;

                // Page 1 replaces the list and later pages append; entity.next becomes the next
                // pageNum, and null ends paging.
                if (pageNum == 1) {
                    mList.clear();
                }
                mList.addAll(entity.results);
                mAdapter.notifyDataSetChanged();
                pageNum = entity.next;
                boolean isActivity = false;
                // If any loaded answer was created by the cached user, the answer button is
                // hidden; only the pages loaded so far are checked.
                UserBean userBean = (UserBean) ACache.get(this).getAsObject("userBean");
                for (CommentsBean commentsBean : mList) {
                    if (userBean != null && userBean.id.equals(commentsBean.createUser.id)) {
                        isActivity = true;
                    }
                }
                if (isActivity) {
                    tv_ok.setVisibility(View.GONE);
                }
                break;
            case NOANSWER:
                // Both the no-answer request and the accept request end this screen on success.
                finish();
                break;
            case ACCPECT:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        switch (what) {
            case DETAILCODE:
                // A failed detail load shows the error view with a retry that repeats the whole
                // detail request.
                showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getRequirmentDetail();
                    }
                });
                break;
            case LISTCODE:
                // List failures only stop the refresh indicator; pageNum and mList stay as they
                // were, so pulling again retries the same page.
                pf_layout.refreshComplete();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemclickCommentLister(int id, int postion, final CommentsBean bean) {
        switch (id) {
            case R.id.rb_accpet:
                UIAlertView.showAlertView(this, "温馨提示", "采纳答案即会付款给应答方", new String[]{"否", "是"}, new UIAlertView.OnAlertViewClickListener() {
                    @Override
                    public void OnAlertViewClick(int index) {
                        switch (index) {
                            case 1:
                                accept(bean.id);
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Shifts past the header: a tap on the header gives -1 and is ignored, while the first
        // answer at position 1 maps to mList index 0 and opens the answer screen in type 1 with
        // both the question and the answer.
        position -= 1;
        if (position != -1) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putSerializable("RequirementBean", mRequirementBean);
            bundle.putSerializable("commentsBean", mList.get(position));
            changeView(AnswerChattingActivity.class, bundle);
        }
    }
}
