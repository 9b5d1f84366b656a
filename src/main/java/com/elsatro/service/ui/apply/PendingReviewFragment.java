/*
 * Shows the status of a pending role application and its review history, using the request object
 * held by the hosting AppleRoleManagerActivity. Two network calls run in sequence. The payment
 * price is fetched first, and only its success starts the review-list fetch, whose results are
 * appended to the adapter's list. Each call carries a request code that comes back as what in
 * onSuccess or onFail, which routes each response and decides which request a retry repeats.
 */
package com.elsatro.service.ui.apply;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.adapter.RoleCheckAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.OrderBean;
import com.elsatro.service.bean.TransactionBean;
import com.elsatro.service.bean.entity.OrderEntity;
import com.elsatro.service.bean.entity.TransactionEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.DateUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PendingReviewFragment extends ElsaTroBaseFragment{
	private View rootView;
	private LinearLayout layout_content;
	private List<OrderBean> orderlist;
	private OrderBean requestParaBean;
	private ListView list_check;
	private RoleCheckAdapter mAdapter;
	private TextView tv_apply_role,tv_apply_time,tv_apply_price,tv_status;
	/**
	 * Request codes handed to the response handler and returned as what, letting the shared
	 * callbacks route responses.
	 */
	private final int PRICE = 1;
	private final int CHECKLIST = 2;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// Inflate and bind only on the first call; later calls reuse the cached view, so the
		// requests are not sent again.
		if (rootView == null) {  
            rootView = inflater.inflate(R.layout.fragment_pendingreview, null);  
            initView(rootView);
		}
		// A reused view may still be attached to its previous parent, and a view that has a parent
		// cannot be added again, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	private void initView(View view) {
		orderlist = new ArrayList<OrderBean>();
		// The cast requires the host to be AppleRoleManagerActivity.
		requestParaBean = ((AppleRoleManagerActivity) getActivity()).getRequestParaBean();
		layout_content = (LinearLayout) view.findViewById(R.id.layout_content);
		tv_apply_role = (TextView) view.findViewById(R.id.tv_apply_role);
		tv_apply_time = (TextView) view.findViewById(R.id.tv_apply_time);
		tv_apply_price = (TextView) view.findViewById(R.id.tv_apply_price);
		tv_status = (TextView) view.findViewById(R.id.tv_status);
		list_check = (ListView) view.findViewById(R.id.lv_check);
		mAdapter = new RoleCheckAdapter(getActivity(), orderlist);
		list_check.setAdapter(mAdapter);
		setLoadViewHelper(layout_content);
		showData();
		showLoading();
		getPayPrice();
	}
	private void showData() {
		tv_apply_role.setText(requestParaBean.getRole());
		// A createTime of 0 means there is no timestamp, so the current time is shown.
		if (requestParaBean.createTime != 0) {
			tv_apply_time.setText(DateUtil.longToString(requestParaBean.createTime, "yyyy-MM-dd HH:mm"));
		} else {
			tv_apply_time.setText(DateUtil.DateToString(new Date(), "yyyy-MM-dd HH:mm"));
		}
		// Map the request status to the label shown to the user
		String staus = "";
		if (requestParaBean.status.equals("MANAGER_1ST_CHECKED")) {
			staus = "审核中";
		} else if (requestParaBean.status.equals("OFFLINE_CHECK_TICKET_CREATED") || requestParaBean.status.equals("OFFLINE_CHECK_TICKET_UNPICKED")) {
			staus = "派单中";
		} else if (requestParaBean.status.equals("OFFLINE_CHECK_TICKET_PICKED") || requestParaBean.status.equals("OFFLINE_CHECK_APPROVED")
				|| requestParaBean.status.equals("OFFLINE_CHECK_INFO_FILLED")) {
			staus = "处理中";
		} else {
			// Any status not listed above gets the same label as MANAGER_1ST_CHECKED.
			staus = "审核中";
		}
		tv_status.setText(staus);
	}
	private void getPayPrice() {
		RequestParams params = new RequestParams();
		params.add("id", requestParaBean.id);
		HttpClients.getInstance(getActivity()).getCheckPayPrice(params, new JSONHttpResponseHandler<TransactionEntity>(this, TransactionEntity.class, PRICE));
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	@Override
	public void onSuccess(int what, int status, String responeString,BaseBean bean) {
		super.onSuccess(what, status, responeString, bean);
		if (what == PRICE) {
			TransactionEntity transactionEntity = (TransactionEntity) bean;
			List<TransactionBean> list = transactionEntity.results;
			// This is the default when nothing matches. The loop overwrites price, so the last
			// transaction with refType 0 or 1 wins and other types are ignored; for example,
			// amounts -30 (refType 0) then -5 (refType 1) end as 5 with the points suffix.
			String price = "0元";
			if (list != null) {
				for (TransactionBean transactionBean : list) {
					if (transactionBean.refType == 0) {
						price = Math.abs(transactionBean.amount) + "元";
					} else if (transactionBean.refType == 1) {
						price = Math.abs(transactionBean.amount) + "点";
					}
				}
				tv_apply_price.setText(price);
			}
			// This runs even when the price list is null, so the review list still loads.
			getRoleCheckList();
		} else if (what == CHECKLIST) {
			OrderEntity orderEntity = (OrderEntity) bean;
			if (orderEntity != null) {
				// Rows are appended rather than replaced; the adapter shares this list instance,
				// so notifyDataSetChanged shows the new rows.
				orderlist.addAll(orderEntity.results);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public void onFail(int what, int status, String responeString,AppException ex) {
		super.onFail(what, status, responeString, ex);
		if (what == PRICE) {
			// Retrying the price call restarts the whole chain; retrying the list call repeats
			// only that fetch.
			showError(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getPayPrice();
				}
			});
		} else if (what == CHECKLIST) {
			showError(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getRoleCheckList();
				}
			});
		}
	}
	private void getRoleCheckList() {
		RequestParams params = new RequestParams();
		params.add("id", requestParaBean.id);
		HttpClients.getInstance(getActivity()).getRoleCheckList(params, new JSONHttpResponseHandler<OrderEntity>(this, OrderEntity.class, CHECKLIST));
	}
	
}
