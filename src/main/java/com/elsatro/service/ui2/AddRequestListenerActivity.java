/*
 * Lets the user create or edit a listener preference and submit it to the server. onCreate reads
 * an optional bundle, and when it holds a ListenerBean, showData copies that entry into the form
 * and into the fields that submit reads. Picker callbacks, list dialogs and results from other
 * screens then update those fields: tagBean, mParameterBean, orderType, distanceIndex and
 * replyCount. submit checks the form, builds RequestParams from the views and fields, and posts
 * them through HttpClients. onSuccess returns RESULT_OK and closes the screen, while onFail only
 * shows a toast, so the user can try again.
 */
package com.elsatro.service.ui2;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elsatro.service.R;
import com.elsatro.service.adapter.TextAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ListenerBean;
import com.elsatro.service.bean.ParameterBean;
import com.elsatro.service.bean.TagBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.city.CitySelectActivity;
import com.elsatro.service.ui.personal.MyTextDialog;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.utils.StringUtil;
import com.elsatro.service.widget.MySeekBar;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 添加偏好界面
 */
public class AddRequestListenerActivity extends ElsaTroBaseActivity
		implements View.OnClickListener {

	public static final String TITLE = "title";
	/**
	 * The entry being edited, or null when adding. When it is set, its id goes into the request,
	 * so the server edits it rather than creating a new one.
	 */
	private ListenerBean bean;

	/**
	 * Request code used when SearchActivity is opened to pick a tag; onActivityResult matches it
	 * to read the returned TagBean.
	 */
	public static final int CODE_TAG = 1;

	private Button btn_sure;
	private EditText et_name;
	private TextView tv_add_tag;
	private CheckBox cb_nonessential;
	private EditText ed_lowest_price;
	private EditText ed_highest_price;
	private TextView tv_starttime;
	private TextView tv_end_time;
	private TextView tv_location;
	private TextView btn_location_select;
	private TextView tv_distance;
	private TextView tv_distance_select;
	private TextView tv_replynum;
	private TextView tv_reply_select;

	private RadioGroup rg_paixu;
	private LinearLayout layout_bottom;
	
	private LinearLayout layout_more_project;
	
	private ScrollView scrollview;
	
	private MySeekBar myseekbar;

	/**
	 * Minimum reply count sent by submit. It stays 0 unless showData loads a value or the reply
	 * dialog maps a choice to 5, 10 or 20.
	 */
	private int replyCount = 0;
	/**
	 * Position of the chosen row in the distance list. The default of 3 falls to the last branch
	 * in submit, which sends distance "0".
	 */
	private int distanceIndex = 3;

	private TagBean tagBean;
	private ParameterBean mParameterBean;

	/**
	 * Sort order sent as orderType; it is set from the tag of the checked radio button.
	 */
	private int orderType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addrequest_listener);

		// The title and the entry to edit both come from the bundle; without one, the screen opens
		// in add mode with a fixed title.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			setTitle(getIntent().getBundleExtra("bundle").getString(TITLE));
			bean = (ListenerBean) bundle.getSerializable("LisenerBean");
		} else {
			setTitle("添加偏好");
		}
		// Views must be bound before showData writes into them, so initView runs first.
		initView();
		if (bean != null) {
			showData();
		}
	}

	private void initView() {
		// Starts with an empty ParameterBean, so the city picker always receives an object; a
		// returned city replaces it.
		mParameterBean = new ParameterBean();
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		rg_paixu = (RadioGroup) findViewById(R.id.rg_paixu);
		et_name = (EditText) findViewById(R.id.et_name);

		tv_add_tag = (TextView) findViewById(R.id.tv_add_tag);
		cb_nonessential = (CheckBox) findViewById(R.id.cb_nonessential);
		ed_lowest_price = (EditText) findViewById(R.id.ed_lowest_price);
		ed_highest_price = (EditText) findViewById(R.id.ed_highest_price);
		tv_starttime = (TextView) findViewById(R.id.tv_starttime);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		tv_location = (TextView) findViewById(R.id.tv_location);
		btn_location_select = (TextView) findViewById(R.id.btn_location_select);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		tv_distance_select = (TextView) findViewById(R.id.tv_distance_select);
		tv_replynum = (TextView) findViewById(R.id.tv_replynum);
		tv_reply_select = (TextView) findViewById(R.id.tv_reply_select);

		btn_sure = (Button) findViewById(R.id.btn_sure);

		layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
		layout_more_project = (LinearLayout) findViewById(R.id.layout_more_project);
		
		myseekbar = (MySeekBar) findViewById(R.id.myseekbar);
		// The seek bar is given the enclosing ScrollView.
		myseekbar.setScrollView(scrollview);
		
		// Shows the extra options section only while the checkbox is ticked; unticking hides it
		// with GONE, so it takes no space.
		cb_nonessential.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					layout_more_project.setVisibility(View.VISIBLE);
				}else{
					layout_more_project.setVisibility(View.GONE);
				}
			}
		});
		
		// the tag of each radio button holds its order type value
		rg_paixu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Throws if a radio button's tag is missing or is not an integer.
				orderType = Integer.parseInt(findViewById(checkedId).getTag().toString());
			}
		});

		tv_add_tag.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		btn_location_select.setOnClickListener(this);
		tv_distance_select.setOnClickListener(this);
		tv_reply_select.setOnClickListener(this);

		tv_starttime.setOnClickListener(this);
		tv_end_time.setOnClickListener(this);

	}

	/**
	 * Fills every form view from bean and sets tagBean, distanceIndex and replyCount, so saving
	 * without changes resends the loaded values.
	 */
	private void showData() {

		et_name.setText(bean.title);
		et_name.setSelection(bean.title.length());
		
		// An entry with no tag is shown as "所有" and its confirm button is hidden, so it cannot be
		// submitted from here.
		if(bean.tagsInfo == null){
			tv_add_tag.setText("所有");
			btn_sure.setVisibility(View.GONE);
		}else{
			tagBean = bean.tagsInfo;
			btn_sure.setVisibility(View.VISIBLE);
			tv_add_tag.setText(bean.tagsInfo.tag);
		}
		
		// Prices are written with the "" + prefix so the numbers become text.
		ed_lowest_price.setText("" + bean.lowestPrice);
		ed_highest_price.setText("" + bean.highestPrice);

		tv_starttime.setText(bean.beginTime);
		tv_end_time.setText(bean.endTime);		
		// The seek bar is set only when expireTime is present and has no "d"; otherwise it keeps
		// its current position.
		if(!TextUtils.isEmpty(bean.expireTime) && !TextUtils.isEmpty(bean.expireTime) && !bean.expireTime.contains("d")){			
			myseekbar.setProccess(Integer.parseInt(bean.expireTime));
		}

		tv_location.setText(bean.location);
		// For example, distance 10 shows "10公里" and gives index 2. Any value other than 2, 5 or 10
		// gives index 3, which submit sends as "0".
		tv_distance.setText(bean.distance+"公里");
		// Kept as loaded, so saving without reopening the dialogs does not reset them.
		distanceIndex = bean.distance == 2 ? 0 : bean.distance == 5 ? 1 : bean.distance == 10 ? 2 : 3;

		// An empty replyCount leaves the field at 0; otherwise the text must parse as an integer.
		if (TextUtils.isEmpty(bean.replyCount)) {
			tv_replynum.setText("0人参与回答");
		} else {
			tv_replynum.setText(bean.replyCount+"人参与回答");
			replyCount = Integer.parseInt(bean.replyCount);
		}

		((RadioButton) rg_paixu.findViewWithTag(String.valueOf(bean.orderType))).setChecked(true);
		
	}

	@Override
	public void onClick(View v) {
		// The current time is read on every click but is used only as the starting value of the
		// two time pickers.
		Calendar calendar = Calendar.getInstance();
		final int hour = calendar.get(Calendar.HOUR_OF_DAY);
		final int minute = calendar.get(Calendar.MINUTE);

		switch (v.getId()) {
		case R.id.tv_add_tag:
			Bundle b = new Bundle();
			b.putString("flag", "flag_listener");
			// The "flag_listener" flag is passed to SearchActivity; its result comes back under
			// CODE_TAG.
			this.changeViewForResult(SearchActivity.class, b, CODE_TAG);
			break;
		case R.id.tv_starttime:
			// Both pickers use 24-hour mode and write two-digit "HH:mm" text, for example 9:05
			// becomes "09:05"; submit sends that text unchanged.
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay,
						int minute) {
					tv_starttime.setText(StringUtil.formatNumber(hourOfDay)
							+ ":" + StringUtil.formatNumber(minute));
				}
			}, hour, minute, true).show();
			break;
		case R.id.tv_end_time:
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay,
						int minute) {
					tv_end_time.setText(StringUtil.formatNumber(hourOfDay) + ":"
							+ StringUtil.formatNumber(minute));
				}
			}, hour, minute, true).show();
			break;
		case R.id.btn_location_select:
			Bundle bundlelocation = new Bundle();
			bundlelocation.putSerializable("ParameterBean", mParameterBean);			
			// The current ParameterBean is passed in, and the chosen city comes back under
			// CITYCODE in the "city" extra.
			changeViewForResult(CitySelectActivity.class, bundlelocation, CITYCODE);
			break;
		case R.id.tv_distance_select:
			showDialog();
			break;
		case R.id.tv_reply_select:
			ReplyNumDialog();
			break;
		case R.id.btn_sure:
			submit();
			break;
		case R.id.btn_leftmenu:
			finish();
			break;
		}
	}

	public static final int CITYCODE = 0x100;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled pick, are ignored, so the earlier tag
		// or city stays.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case CODE_TAG:
				if (data != null) {
					// A tag picked here also re-enables nothing by itself; the confirm button
					// visibility was set only in showData.
					tagBean = (TagBean) data.getBundleExtra("bundle")
							.getSerializable("TagBean");
					tv_add_tag.setText(tagBean.tag);
					tv_add_tag.setSelected(true);
				}
				break;
			case CITYCODE:
				if (data != null) {
					mParameterBean = (ParameterBean) data.getSerializableExtra("city");	
					tv_location.setText(mParameterBean.city);
				}
				break;
			}
		}
	}

	// 显示距离选择框
	private void showDialog() {
		 // The labels shown come from the ditance_tip array; only the chosen index is stored, and
		 // submit turns it into a number.
		 final List<String> mlist =
		 Arrays.asList(getResources().getStringArray(R.array.ditance_tip));
		 MyTextDialog myTextDialog = new MyTextDialog(this, new
		 TextAdapter(this, mlist));
		 myTextDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
		 @Override
		 public void onItemClick(AdapterView<?> parent, View view, int
		 position, long id) {
		 tv_distance.setText(mlist.get(position));
		 distanceIndex = position;
		 }
		 });
		 myTextDialog.show();
	}

	/**
	 * The labels come from the reply_num array; positions 0 to 3 map to 0, 5, 10 and 20, and any
	 * later position leaves replyCount unchanged. For example, picking the third row sets
	 * replyCount to 10.
	 */
	private void ReplyNumDialog() {
		
		 final List<String> mlist = Arrays.asList(getResources().getStringArray(R.array.reply_num));
		 
		 MyTextDialog myTextDialog = new MyTextDialog(this, new TextAdapter(this, mlist));		
		 myTextDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {		
			 @Override
			 public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				 tv_replynum.setText(mlist.get(position) + "参与回答");				 
				 switch (position) {
				case 0:
					replyCount = 0;
					break;
				case 1:
					replyCount = 5;
					break;
				case 2:
					replyCount = 10;
					break;
				case 3:
					replyCount = 20;
					break;
				default:
					break;
				} 
			 }
		 });
		 myTextDialog.show();
	}

	/**
	 * The checks run in order and each stops the submit with a toast: an empty name, the reserved
	 * name "所有", then no tag.
	 */
	private void submit() {
		String name = et_name.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			PromptManager.showToast(getApplicationContext(), "输入偏好名称");
			return;
		}
		if(name.equals("所有")){
			PromptManager.showToast(getApplicationContext(), "偏好名称不能重复");
			return;
		}
		if (tagBean == null) {
			PromptManager.showToast(getApplicationContext(), "请选择类别");
			return;
		}
		RequestParams params = new RequestParams();

		// Only an edited entry carries an id; new entries are sent without one.
		if (bean != null) {
			params.add("id", bean.id);
		}

		params.add("title", name);
		params.add("tagId", tagBean.id + "");
		params.put("tagLevel", tagBean.level);
		
		// Empty price and time fields are left out of the request, and the prices are sent as the
		// text the user typed.
		if (!TextUtils.isEmpty(ed_lowest_price.getText().toString().trim()))
			params.add("lowestPrice", ed_lowest_price.getText().toString()
					.trim());
		if (!TextUtils
				.isEmpty(ed_highest_price.getText().toString().trim()))
			params.add("highestPrice", ed_highest_price.getText().toString()
					.trim());
		if (!TextUtils.isEmpty(tv_starttime.getText().toString().trim()))
			params.add("beginTime", tv_starttime.getText().toString());
		if (!TextUtils.isEmpty(tv_end_time.getText().toString().trim()))
			params.add("endTime", tv_end_time.getText().toString());
		
		params.put("orderType", orderType);
				
		// The expiry is always sent, taken from the seek bar's current position.
		params.add("expireTime", String.valueOf( myseekbar.getProccess()));
		
		params.add("location", tv_location.getText().toString());
		// showData sets distanceIndex from the loaded entry, so an unchanged edit keeps its
		// distance. For example, picking the second item sends "5".
		if(!TextUtils.isEmpty(tv_distance.getText().toString().trim()))
		{						
			if(distanceIndex==0){
				params.put("distance", "2");
			}else if(distanceIndex==1){
				params.put("distance", "5");
			}else if(distanceIndex==2){
				params.put("distance", "10");
			}else{
				params.put("distance", "0");
			}
		}else{
			// An empty distance label also sends "0", the same as an unknown index.
			params.put("distance", "0");
		}

		// replyCount is always sent, with "0" when no choice was made.
		params.add("replyCount", replyCount + "");
		// 提交数据
		HttpClients client = HttpClients.getInstance(this);
		// The loading indicator is shown before the request goes out.
		SimpleHUD.showLoadingMessage(this, true);
		client.addLinsener(
				params,
				new JSONHttpResponseHandler<BaseBean>(this,
						BaseBean.class));
	}

	/**
	 * Runs when the request reports success; the toast, the OK result and finish tell the caller
	 * to refresh its list.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void onSuccess(int what, int status, String responeString,
			BaseBean bean) {
		super.onSuccess(what, status, responeString, bean);
		PromptManager.showToast(getApplicationContext(), "操作偏好成功");
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * On failure the form stays open with its values, so the user can resubmit.
	 */
	@Override
	public void onFail(int what, int status, String responeString,
			AppException ex) {
		super.onFail(what, status, responeString, ex);
		PromptManager.showToast(getApplicationContext(), "操作偏好失败");
	}

}
