/*
 * Shows the signed-in user's relationships: the cached user's own name and role, the person who
 * recommended them, and the people they recommended. onCreate reads the cached userBean, shows
 * loading and requests the recommender. The recommended list is requested only from the
 * recommender's success branch or from a retry, so the two requests run in that order. onSuccess
 * and onFail switch on the code given to each response handler. On failure an error view is shown
 * whose retry repeats only the step that failed.
 */
package com.elsatro.service.ui2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.RecommendBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.bean.entity.RecommendEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.ACache;
import com.loopj.android.http.RequestParams;

public class GuanxiActivity extends ElsaTroBaseActivity {

    /**
     * These request codes tag the two calls. They must differ, or onSuccess and onFail could not
     * route each response to its own branch.
     */
    private final int GET_RECOMMEND_CODE = 0x01;
    private final int GET_RECOMMENDPARENT_CODE = 0x02;
    private LinearLayout layout_tuijian;
    private LinearLayout layout_tuijian_ren;
    /**
     * Container that gets one inflated row per recommended person. Rows are appended here and
     * never removed.
     */
    private LinearLayout layout_tuan;

    private TextView tv_tuijianren, tv_we_name;
    private UserBean mUserBean;
    private ScrollView layout_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guanxi);
        setTitle("关系");
        // This is null when nothing is cached under userBean. The name line then keeps its text
        // from the layout.
        mUserBean = (UserBean) ACache.get(this).getAsObject("userBean");
        layout_content = findViewById(R.id.layout_content);
        layout_tuijian = findViewById(R.id.layout_tuijian);
        layout_tuijian_ren = findViewById(R.id.layout_tuijian_ren);
        layout_tuan = findViewById(R.id.layout_tuan);
        tv_tuijianren = findViewById(R.id.tv_tuijianren);
        tv_we_name = findViewById(R.id.tv_we_name);
        // layout_content is handed to the base helper before showLoading and showError are used
        // below.
        setLoadViewHelper(layout_content);

        if (mUserBean != null) {
            tv_we_name.setText(mUserBean.nickName + "   (" + mUserBean.getRoleInfo() + ")");
        }
        showLoading();
        // Only the recommender request starts here. The list request follows from onSuccess.
        getRelationshipParent();
    }

    private void getRelationshipList() {
        RequestParams params = new RequestParams();
        // pageNum comes from the base class and is not changed in this class, so a retry asks for
        // the same page.
        params.add("page", String.valueOf(pageNum));
        HttpClients.getInstance(GuanxiActivity.this).getRelationship(params, new JSONHttpResponseHandler<RecommendEntity>(GuanxiActivity.this, RecommendEntity.class, GET_RECOMMEND_CODE));
    }

    private void getRelationshipParent() {
        RequestParams params = new RequestParams();
        // Sent with an empty parameter set.
        HttpClients.getInstance(GuanxiActivity.this).getRelationParent(params, new JSONHttpResponseHandler<RecommendBean>(this, RecommendBean.class, GET_RECOMMENDPARENT_CODE));
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        switch (what) {
            case GET_RECOMMENDPARENT_CODE:
                // An empty body, or a bean whose id is empty, hides the recommender row. Otherwise
                // the row shows name and role, e.g. name A and role text R give "A  (R)".
                if (!TextUtils.isEmpty(responeString)) {
                    RecommendBean bean1 = (RecommendBean) bean;
                    if (!TextUtils.isEmpty(bean1.id)) {
                        layout_tuijian.setVisibility(View.VISIBLE);
                        tv_tuijianren.setText(bean1.name + "  (" + bean1.getRoleInfo() + ")");
                    } else {
                        layout_tuijian.setVisibility(View.GONE);
                    }
                } else {
                    layout_tuijian.setVisibility(View.GONE);
                }
                // This runs after every successful recommender response, whether or not a
                // recommender was found, so the list is always fetched next.
                getRelationshipList();
                break;
            case GET_RECOMMEND_CODE:
                RecommendEntity result = (RecommendEntity) bean;
                if (result != null) {
                    // An entity whose results list is null or empty hides the whole section.
                    if (result != null && result.results != null && result.results.size() > 0) {
                        layout_tuijian_ren.setVisibility(View.VISIBLE);
                        for (RecommendBean bean1 : result.results) {
                            View view1 = View.inflate(this, R.layout.iteam_text_tuijian, null);
                            TextView tv_item_name = view1.findViewById(R.id.tv_name);
                            tv_item_name.setText(bean1.name + "   (" + bean1.getRoleInfo() + ")");
                            // Each result adds one row to layout_tuan, showing the name followed
                            // by the role in parentheses.
                            layout_tuan.addView(view1);
                        }
                    } else {
                        layout_tuijian_ren.setVisibility(View.GONE);
                    }
                } else {
                    layout_tuijian_ren.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        switch (what) {
            case GET_RECOMMENDPARENT_CODE:
                // The retry asks for the recommender again. On success that chains on to the list
                // request.
                showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getRelationshipParent();
                    }
                });
                break;
            case GET_RECOMMEND_CODE:
                // The retry repeats only the list request, so the recommender row already shown is
                // kept.
                showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getRelationshipList();
                    }
                });
                break;
        }
    }
}
