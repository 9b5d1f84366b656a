/*
 * Lists the user's preference listeners and lets each one be switched on or off, deleted, edited
 * or added. The list is reloaded on every onResume, so changes made in AddRequestListenerActivity
 * show on return. Switch and delete requests arrive from the adapter through the ListenerOpeater
 * callbacks. Any success whose code is not the list code triggers a fresh list load. When a
 * listener is switched off or deleted, a copy cached under LisenerBean with the same id is removed
 * as well.
 */
package com.elsatro.service.ui2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.ListenerAdapter;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ListenerBean;
import com.elsatro.service.bean.entity.ListenerEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class ListenerActivity extends ElsaTroBaseActivity implements ListenerAdapter.ListenerOpeater, AdapterView.OnItemClickListener {
    /**
     * onSuccess compares only against GET_LISTENER_CODE. Every other code leads to a list reload.
     */
    private final int GET_LISTENER_CODE = 0x11;
    private final int UPDATE_LISTENER_CODE = 0x21;
    private final int DELETE_LISTENER_CODE = 0x31;
    private TextView tv_tip;
    private Button btn_add_bottom;
    private ListView lv_data;
    private final int REQUEST_CODE = 0x41;
    private ListenerAdapter mAdapter;
    /**
     * The same list instance the adapter was built with. It is null while nothing is shown.
     */
    private List<ListenerBean> list_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listener);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here covers both the first display and the return from the add or edit screen.
        getListenerInfo();
    }

    private void initView() {
        setTitle("设置偏好");
        tv_tip = findViewById(R.id.tv_tip);
        lv_data = findViewById(R.id.lv_data);
        lv_data.setOnItemClickListener(this);
        btn_add_bottom = findViewById(R.id.btn_add_bottom);
        btn_add_bottom.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_add_bottom:
                Bundle bundle = new Bundle();
                bundle.putString("title", "添加偏好");
                // Opens the editor with no bean, titled for adding.
                changeView(AddRequestListenerActivity.class, bundle);
                break;
        }
    }

    private void getListenerInfo() {
        // A loading HUD is shown for each list request.
        SimpleHUD.showLoadingMessage(this, true);
        HttpClients.getInstance(this).getLinsener(new RequestParams(), new JSONHttpResponseHandler<>(this, ListenerEntity.class, GET_LISTENER_CODE));
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        if (what == GET_LISTENER_CODE) {
            ListenerEntity entity = (ListenerEntity) bean;
            // An empty result shows the tip and clears any earlier adapter. list_data and the
            // adapter share entity.results, so onItemClick positions match the rows.
            if (entity.results != null && entity.results.size() > 0) {
                tv_tip.setVisibility(View.GONE);
                list_data = entity.results;
                mAdapter = new ListenerAdapter(this, entity.results);
                mAdapter.setListenerOpeater(this);
                lv_data.setAdapter(mAdapter);
            } else {
                tv_tip.setVisibility(View.VISIBLE);
                list_data = null;
                lv_data.setAdapter(null);
            }
        } else {
            // After a switch or delete succeeds, the list is fetched again so the rows reflect the
            // server state.
            getListenerInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void switchListener(ListenerBean bean, int position, boolean isOpen) {
        RequestParams params = new RequestParams();
        params.add("id", bean.id);
        // isOpen is sent as the text true or false.
        params.add("status", "" + isOpen);
        HttpClients.getInstance(this).updateLinsener(params, new JSONHttpResponseHandler<>(this, BaseBean.class, UPDATE_LISTENER_CODE));
        // Only switching off clears the cache, and only when the cached listener has the same id
        // as the switched one.
        if (!isOpen && ACache.get(this).getAsObject("LisenerBean") != null) {
            ListenerBean lb = (ListenerBean) ACache.get(this).getAsObject("LisenerBean");
            if (lb.id.equals(bean.id)) {
                ACache.get(this).remove("LisenerBean");
            }
        }
    }

    @Override
    public void deleteListener(ListenerBean bean, int position) {
        RequestParams params = new RequestParams();
        params.add("id", bean.id);
        // Sent with UPDATE_LISTENER_CODE, so its success takes the same reload path as a switch.
        HttpClients.getInstance(this).deleteLinsener(params, new JSONHttpResponseHandler<>(this, BaseBean.class, UPDATE_LISTENER_CODE));
        // A delete clears the cached listener whenever the ids match, whatever its open state.
        if (ACache.get(this).getAsObject("LisenerBean") != null) {
            ListenerBean lb = (ListenerBean) ACache.get(this).getAsObject("LisenerBean");
            if (lb.id.equals(bean.id)) {
                ACache.get(this).remove("LisenerBean");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListenerBean bean = list_data.get(position);
        // The entry titled 所有 is treated as the platform default and cannot be edited. Any other
        // entry opens the editor with the bean passed under LisenerBean.
        if (bean.title.equals("所有")) {
            PromptManager.showToast(getApplicationContext(), "平台默认偏好不能编辑");
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("LisenerBean", bean);
            bundle.putString("title", "编辑偏好");
            changeView(AddRequestListenerActivity.class, bundle);
        }
    }
}
