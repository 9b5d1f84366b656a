/*
 * Runs a prize-wheel screen. Opening it fetches the lottery detail, and the two winner lists load
 * once that detail arrives. A tap asks the server for a draw; the result is matched to a prize
 * slot, and a pointer animation spins to that slot before an alert shows the prize. Every request
 * carries a request code that comes back as `what` in onSuccess or onFail, which branch on it. The
 * isRun flag is the one lock against overlapping draws: it is set before a draw request and
 * cleared on failure, on no matching slot, or when the spin ends.
 */
package com.elsatro.service.ui2;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.LotteryUserAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.LotteryBean;
import com.elsatro.service.bean.PrizeBean;
import com.elsatro.service.bean.UserPrizeBean;
import com.elsatro.service.bean.entity.UserPrizeEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.utils.LogUtils;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.utils.UIAlertView;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 时时抽奖
 *
 */
public class LotteryActivity extends ElsaTroBaseActivity {
    /**
     * Request codes passed to JSONHttpResponseHandler; the callbacks compare `what` against them,
     * so each value must stay distinct.
     */
    private final int GET_DETAIL = 1;
    private final int ZHONGJIANG = 2;
    private final int GET_USER_PRIZEINFO = 3;
    private final int GET_MY_PRIZEINFO = 4;

    /**
     * Milliseconds per full turn; duration scales with the lap count, so 5 laps take 1500 ms and
     * 12 laps take 3600 ms.
     */
    private final long ONE_WHEEL_TIME = 300;//转一圈的时间

    private TextView tv_go;
    private RadioGroup rg_group;
    private ImageView iv_zpan, iv_choujiang_point;
    private LinearLayout sv_main;

    private ListView mlist_view, mlist_view1;
    private LotteryUserAdapter mAdapter, mAdapter1;
    private List<UserPrizeBean> marraylist;
    private List<UserPrizeBean> marraylist1;

    private PtrClassicFrameLayout pf_layout, pf_layout1;

    private LotteryBean lotteryBean;

    /**
     * Next page to request for the second list. It is null once the server reports no next page,
     * and from then on myPrizeInfo only shows a toast.
     */
    private Integer pageNum1 = 1;

    /**
     * True from a draw tap until the draw fails, finds no slot, or its spin ends. It blocks repeat
     * taps and the "再来一次" button meanwhile.
     */
    private boolean isRun;
    /**
     * Slot of the won prize within lotteryBean.prizeInfos; -1 while no draw result matches a slot.
     */
    private int index = -1;

    /**
     * Full turns added before landing. One of these four is picked at random per spin.
     */
    private int[] laps = new int[]{5, 7, 10, 12};//转的圈数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery);

        marraylist = new ArrayList<UserPrizeBean>();
        marraylist1 = new ArrayList<UserPrizeBean>();

        setTitle("时时抽奖");

        rg_group = (RadioGroup) findViewById(R.id.rg_group);
        pf_layout = (PtrClassicFrameLayout) findViewById(R.id.pf_layout);
        pf_layout1 = (PtrClassicFrameLayout) findViewById(R.id.pf_layout1);
        mlist_view = (ListView) findViewById(R.id.list_view);
        mlist_view1 = (ListView) findViewById(R.id.list_view1);
        sv_main = (LinearLayout) findViewById(R.id.sv_main);
        iv_zpan = (ImageView) findViewById(R.id.iv_zpan);
        iv_choujiang_point = (ImageView) findViewById(R.id.iv_choujiang_point);
        tv_go = (TextView) findViewById(R.id.tv_go);
        // The go text and the pointer image both start a draw through the same onClick case.
        tv_go.setOnClickListener(this);
        iv_choujiang_point.setOnClickListener(this);

        mAdapter = new LotteryUserAdapter(LotteryActivity.this, marraylist);
        mlist_view.setAdapter(mAdapter);

        mAdapter1 = new LotteryUserAdapter(LotteryActivity.this, marraylist1);
        mlist_view1.setAdapter(mAdapter1);
        setLoadViewHelper(sv_main);
        // Only loads the detail; both lists are fetched from onSuccess once lotteryBean is set,
        // because their requests need its id.
        getLotteryDetail();

        pf_layout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Load-more ends the pull indicator at once and then requests the current page,
                // which a previous success already advanced to `next`.
                frame.refreshComplete();
                userPrizeInfo();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // pageNum is inherited; resetting it to 1 makes the success branch clear the list
                // before adding, so a refresh replaces rather than appends.
                pageNum = 1;
                userPrizeInfo();

            }
        });

        pf_layout1.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                frame.refreshComplete();
                myPrizeInfo();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageNum1 = 1;
                myPrizeInfo();
            }
        });

        // The radio buttons only swap which list container is visible; switching does not trigger
        // a request.
        rg_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rb_zhongjiang) {
                    pf_layout.setVisibility(View.VISIBLE);
                    pf_layout1.setVisibility(View.GONE);
                } else {
                    pf_layout.setVisibility(View.GONE);
                    pf_layout1.setVisibility(View.VISIBLE);

                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The rule screen opens only after the detail has loaded, since its text comes from
            // lotteryBean.ruleDesc.
            case R.id.btn_rightmenu: {
                if (lotteryBean != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("text", lotteryBean.ruleDesc);
                    changeView(CJRuleActivity.class, bundle);
                }
            }
            break;
            case R.id.tv_go:
            case R.id.iv_choujiang_point: {
                // The flag is set before the request goes out, so taps during the network round
                // trip are ignored as well.
                if (!isRun && lotteryBean != null) {
                    isRun = true;
                    getZhongJiang();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Assumes index was already set to a valid slot and prizeInfos is non-empty, since its size is
     * used as a divisor.
     */
    private void startPropertyAnim() {
        int lap = laps[(int) (Math.random() * 4)];
        // Integer math gives each slot an equal angle. With 8 prizes and index 3, slot width is 45
        // and rote is 135; with 7 prizes the width truncates to 51.
        final int rote = (360 / lotteryBean.prizeInfos.size()) * index;
        int increaseDegree = lap * 360 + rote;
        // With a single target value, the pointer animates from its current rotation to the
        // target. For lap 7 in the 8-prize example, the target is 7*360+135 = 2655 degrees over
        // 2100 ms.
        final ObjectAnimator anim = ObjectAnimator.ofFloat(iv_choujiang_point, "rotation", increaseDegree);
        long time = lap * ONE_WHEEL_TIME;
        anim.setDuration(time);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float degree = (float) animation.getAnimatedValue();
            }
        });

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                isRun = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Snaps to the same visual angle reduced below 360, so the next spin starts from a
                // small rotation instead of piling up thousands of degrees.
                iv_choujiang_point.setRotation(rote);
                isRun = false;
                // The alert reads the won prize by index. Button position 1 starts a new draw,
                // guarded by isRun like a tap.
                UIAlertView.showAlertView(LotteryActivity.this, "提示", "恭喜您中了" + lotteryBean.prizeInfos.get(index).title + "," + lotteryBean.prizeInfos.get(index).description, new String[]{"取消", "再来一次"}, new UIAlertView.OnAlertViewClickListener() {
                    @Override
                    public void OnAlertViewClick(int clickPos) {
                        switch (clickPos) {
                            case 1: {
                                if (!isRun) {
                                    isRun = true;
                                    getZhongJiang();
                                }
                            }
                            break;
                        }
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        anim.start();
    }

    /**
     * type 0 is sent as given; a failed response shows an error view whose click retries this
     * call.
     */
    private void getLotteryDetail() {
        showLoading();
        RequestParams params = new RequestParams();
        params.put("type", 0);
        HttpClients.getInstance(LotteryActivity.this).getLotteryDetail(params, new JSONHttpResponseHandler(LotteryActivity.this, LotteryBean.class, GET_DETAIL));
    }

    private void getZhongJiang() {
        if (lotteryBean != null) {
            RequestParams params = new RequestParams();
            params.put("id", lotteryBean.id);
            HttpClients.getInstance(LotteryActivity.this).getZhongjiang(params, new JSONHttpResponseHandler(LotteryActivity.this, PrizeBean.class, ZHONGJIANG));
        }
    }

    /**
     * A null pageNum means the last response had no next page, so no request is sent. Without a
     * loaded lotteryBean the call does nothing.
     */
    private void userPrizeInfo() {
        if (pageNum != null) {
            if (lotteryBean != null) {
                RequestParams params = new RequestParams();
                params.put("id", lotteryBean.id);
                params.put("page", pageNum);
                HttpClients.getInstance(LotteryActivity.this).userPrizeInfo(params, new JSONHttpResponseHandler(LotteryActivity.this, UserPrizeEntity.class, GET_USER_PRIZEINFO));
            }
        } else {
            PromptManager.showToast(LotteryActivity.this, "没有更多数据");
        }
    }

    private void myPrizeInfo() {
        if (pageNum1 != null) {
            if (lotteryBean != null) {
                RequestParams params = new RequestParams();
                params.put("id", lotteryBean.id);
                params.put("page", pageNum1);
                HttpClients.getInstance(LotteryActivity.this).myPrizeInfo(params, new JSONHttpResponseHandler(LotteryActivity.this, UserPrizeEntity.class, GET_MY_PRIZEINFO));
            }
        } else {
            PromptManager.showToast(LotteryActivity.this, "没有更多数据");
        }
    }

    /**
     * Each branch casts baseBean to the type its request registered with JSONHttpResponseHandler.
     */
    @Override
    public void onSuccess(int what, int statusCode, String responseString, BaseBean baseBean) {
        super.onSuccess(what, statusCode, responseString, baseBean);
        if (what == GET_DETAIL) {
            // The rule button is shown only on a non-null detail. Both list loads below still run,
            // but each returns early while lotteryBean is null.
            lotteryBean = (LotteryBean) baseBean;
            if (lotteryBean != null) {
                ImageUtil.displayImage(LotteryActivity.this, lotteryBean.icon, iv_zpan);
                setRightText("抽奖规则");
                isHiddenRightView(false);
            }

            myPrizeInfo();
            userPrizeInfo();

        } else if (what == ZHONGJIANG) {
            PrizeBean currentPrizeBean = (PrizeBean) baseBean;
            // Cleared first so a stale slot from the previous draw is never reused. The first
            // prize whose title equals the drawn title wins.
            index = -1;
            if (lotteryBean != null && currentPrizeBean != null) {
                for (int i = 0; i < lotteryBean.prizeInfos.size(); i++) {
                    PrizeBean prizeBean = lotteryBean.prizeInfos.get(i);
                    if (prizeBean.title.equals(currentPrizeBean.title)) {
                        index = i;
                        break;
                    }
                }
                // A draw whose title matches no slot releases isRun without animating, so the
                // wheel stays usable.
                LogUtils.info("lottery_dev", "中奖的index" + index);

                //开始动画
                if (index >= 0) {
                    startPropertyAnim();
                } else {
                    isRun = false;
                }
            } else {
                isRun = false;
            }
        } else if (what == GET_USER_PRIZEINFO) {
            pf_layout.refreshComplete();
            UserPrizeEntity userPrizeEntity = (UserPrizeEntity) baseBean;
            // Page 1 means a fresh load or refresh, so old rows are dropped. Later pages append to
            // the rows already shown.
            if (pageNum != null && pageNum.intValue() == 1) {
                marraylist.clear();
            }
            marraylist.addAll(userPrizeEntity.results);
            mAdapter.notifyDataSetChanged();
            // Storing `next` is what advances paging; a null here ends further loads for this
            // list.
            pageNum = userPrizeEntity.next;
        } else if (what == GET_MY_PRIZEINFO) {
            pf_layout1.refreshComplete();
            UserPrizeEntity userPrizeEntity = (UserPrizeEntity) baseBean;
            if (pageNum1 != null && pageNum1.intValue() == 1) {
                marraylist1.clear();
            }
            marraylist1.addAll(userPrizeEntity.results);
            mAdapter1.notifyDataSetChanged();
            // Same paging rule as the first list, kept in pageNum1.
            pageNum1 = userPrizeEntity.next;
        }
    }

    @Override
    public void onFail(int what, int statusCode, String responseString, AppException error) {
        super.onFail(what, statusCode, responseString, error);
        // Only a failed detail load replaces the screen with a retry view; other failures leave
        // the current content in place.
        if (what == GET_DETAIL) {
            showError(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getLotteryDetail();
                }
            });
        } else if (what == ZHONGJIANG) {
            // A failed draw resets the pointer and the lock, so the user can tap again.
            iv_choujiang_point.setRotation(0f);
            isRun = false;
        }

        // Any failure ends both pull indicators, since the failing request may have come from
        // either list.
        pf_layout.refreshComplete();
        pf_layout1.refreshComplete();
    }
}
