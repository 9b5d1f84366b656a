/*
 * Lists the user's bank cards fetched from the server, with a footer button that opens
 * AddbankActivity to add a card. The list reloads on every onResume, and each load or newly added
 * card rewrites this screen's result with the whole list under "bandList". When opened with
 * flag_type set to FLAG_CHOOSE inside the "bundle" extra, tapping a card that passed validation
 * returns that one card under FLAG_CONTENT and closes the screen. WithdrawActivity uses this to
 * pick a card.
 */
package com.elsatro.service.ui.personal.banks;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.CardAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.CardBean;
import com.elsatro.service.bean.entity.CardEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.PromptManager;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyCardActivity extends ElsaTroBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Request code for AddbankActivity, matched in onActivityResult.
     */
    public static final int FLAG_ADDBAND_CODE = 0x01;
    /**
     * The what code that tags the list request, so onSuccess and onFail can tell its response
     * apart.
     */
    private static final int DATELISI = 0x3;
    public static final String FLAG_TYPE = "flag_type";// 打开页面的目的
    public static final String FLAG_CHOOSE = "flag_choose";// 返回的类型
    public static final String FLAG_CONTENT = "flag_content";//返回的内容
    /**
     * Stays null unless the caller passes a "bundle" extra; only the value FLAG_CHOOSE lets the
     * user pick a card.
     */
    private String flag_type;
    private View footerview;
    private Button btn_add;
    private ListView lv_card;
    private CardAdapter mAdapter;
    /**
     * Backing list for mAdapter. It is replaced as a whole when the server returns cards, and a
     * new card is inserted at the top when one is added.
     */
    private List<CardBean> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card);
        setTitle("我的银行卡");
        isHiddenRightView(true);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            flag_type = bundle.getString("flag_type");
        }
        mList = new ArrayList<CardBean>();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the list each time the screen comes back
        // to the front, including after AddbankActivity finishes.
        getBankCardNumberList();
    }

    private void initView() {
        footerview = LayoutInflater.from(this).inflate(R.layout.view_add_card, null);// 添加布局
        btn_add = (Button) footerview.findViewById(R.id.btn_add);
        lv_card = (ListView) findViewById(R.id.lv_list);
        mAdapter = new CardAdapter(this, mList);
        // The footer is added before setAdapter, as ListView requires on older Android versions.
        lv_card.addFooterView(footerview);
        lv_card.setAdapter(mAdapter);
        lv_card.setOnItemClickListener(this);
        btn_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_add:
                changeViewForResult(AddbankActivity.class, null, FLAG_ADDBAND_CODE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {// Item点击事件
        // A card can be chosen only in choose mode and only if its verifyStatus is
        // "VALIDATION_PASSED"; otherwise the tap does nothing.
        CardBean cardBean = mList.get(position);
        if (!TextUtils.isEmpty(flag_type) && flag_type.equals(FLAG_CHOOSE)
                && cardBean != null && cardBean.verifyStatus.equals("VALIDATION_PASSED")) {
            setData(cardBean);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                case FLAG_ADDBAND_CODE:
                    if (resultCode == RESULT_OK) {
                        CardBean cardBean = (CardBean) data.getSerializableExtra("card");
                        // The new card appears at the top at once. onActivityResult runs before
                        // onResume, so the fetch in onResume then reloads the list from the
                        // server.
                        mList.add(0, cardBean);
                        mAdapter.notifyDataSetChanged();
                        setResultBack();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Stores the full current list as this activity's result, so the caller gets the cards even if
     * the user just backs out.
     */
    private void setResultBack() {
        Intent intent = new Intent();
        intent.putExtra("bandList", (Serializable) mList);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onSuccess(int what, int status, String responeString,
                          BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        switch (what) {
            case DATELISI:
                CardEntity cardEntity = (CardEntity) bean;
                // When count is zero, the current list and result are kept unchanged.
                if (cardEntity.count > 0) {
                    // setListData passes the new list to the adapter, so item clicks through mList
                    // and the adapter read the same data.
                    mList = cardEntity.results;
                    mAdapter.setListData(mList);
                    setResultBack();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFail(int what, int status, String responeString,
                       AppException ex) {
        super.onFail(what, status, responeString, ex);
        switch (what) {
            case DATELISI:
                PromptManager.showToast(this, "获取信息失败");
                break;
            default:
                break;
        }

    }

    private void getBankCardNumberList() {
        RequestParams params = new RequestParams();
        // Only the first page is requested.
        params.add("page", "1");
        HttpClients.getInstance(this).getBankCardNumberList(params,
                new JSONHttpResponseHandler<CardEntity>(this, CardEntity.class, DATELISI));
    }

    private void setData(CardBean cardBean) {
        Intent data = new Intent();
        data.putExtra(FLAG_CONTENT,cardBean);
        setResult(RESULT_OK, data);
        finish();
    }

}
