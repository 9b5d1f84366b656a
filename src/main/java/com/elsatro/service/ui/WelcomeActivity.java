/*
 * Shows a four-page intro pager on first launch, or goes straight to locating when a cached
 * install marker says the intro was already seen. Once the base class delivers a location, a chain
 * of requests runs: an optional lat/lng upload when a cached user exists, then tags, items, all
 * tags and hot tags. Each step is picked in onSuccess by its `what` code, fills the shared
 * configEntity and starts the next request. After hot tags the entity is cached, then the user
 * either goes through JMessage login (register on 801003, then nickname update) or opens
 * MainActivity. Any request failure finishes the activity.
 */
package com.elsatro.service.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.finalteam.toolsfinal.adapter.RecyclingPagerAdapter;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.elsatro.service.R;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroLocationBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ItemBean;
import com.elsatro.service.bean.TagBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.bean.entity.ConfigEntity;
import com.elsatro.service.bean.entity.InstallEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.JpushUtils;
import com.elsatro.service.utils.LogUtils;
import com.elsatro.service.utils.PermissionUtils;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc:			入口Activity
 * 开始使用欢迎页
 */


public class WelcomeActivity extends ElsaTroLocationBaseActivity {
	
	private ViewPager viewPager;
	WelcomePagerAdapter mAdapter;
	/**
	 * Built up across the chained responses (location, tags, items, all tags, hot tags) and cached
	 * under "ConfigEntity" only in the hot-tags step.
	 */
	private ConfigEntity configEntity;
	private ImageView iv_loading;
	/**
	 * Request codes passed to JSONHttpResponseHandler; they come back as `what` in onSuccess and
	 * select the next step of the chain.
	 */
	private final int CODE_TAG=1;
	private final int CODE_ITEAMS=2;
	private final int CODE_HOTS_TAG=3;
	private final int GET_TAG_CODE=4;
	/**
	 * Cached logged-in user. When null, the lat/lng upload and the JMessage login are both
	 * skipped.
	 */
	private UserBean mUserBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// The cached user is read before the layout branch so push registration with its id
		// happens on every launch that has one.
		mUserBean= (UserBean)ACache.get(WelcomeActivity.this).getAsObject("userBean");
		if(mUserBean!=null){
			JpushUtils.getInstance(this).registerJpush(mUserBean.id);
		}
		configEntity=new ConfigEntity();
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		InstallEntity installEntity=(InstallEntity)ACache.get(WelcomeActivity.this).getAsObject("InstallEntity");
		// A cached marker with a non-empty isFirstInto means the intro was already seen, so the
		// pager is hidden and locating starts at once.
		if(installEntity!=null&&!TextUtils.isEmpty(installEntity.getIsFirstInto())){
			iv_loading.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.GONE);
			startLocation();
		}else{
			iv_loading.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			mAdapter = new WelcomePagerAdapter(this,new int[]{R.mipmap.icon_welcome01,R.mipmap.icon_welcome02,R.mipmap.icon_welcome03,R.mipmap.icon_welcome04});
			viewPager.setAdapter(mAdapter);
		}
		
	}
	/**
	 * Pager adapter over image resource ids. Only the last page's button leaves the intro.
	 */
	public class WelcomePagerAdapter extends RecyclingPagerAdapter {
		private Context context;
		private LayoutInflater mInflater;
		private int[] arr_data;

		public WelcomePagerAdapter(Context context,int[] arr_data) {
			this.context = context;
			this.arr_data = arr_data;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return arr_data.length;
		}


		private int getPosition(int position) {
			return position ;
		}

		@Override
		public View getView(int position, View view, ViewGroup container) {
			// View-holder pattern: a recycled view reuses the holder stored in its tag instead of
			// calling findViewById again.
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.layout_welcome_item,null);
				holder.imageView = (ImageView) view.findViewById(R.id.iv_image);
				holder.btn_input = (Button) view.findViewById(R.id.btn_input);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.imageView.setImageResource(arr_data[position]);
			// Earlier pages get a null listener because a recycled view may still carry the last
			// page's listener.
			if(position==arr_data.length-1){
				holder.btn_input.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						LogUtils.info("helperlog","进入主界面");
						// The marker is written before locating starts, so later launches skip the
						// pager and the hot-tags step finds the marker it checks before
						// navigating.
						InstallEntity installEntity=new InstallEntity();
						installEntity.setIsFirstInto("isFirst");
						ACache.get(WelcomeActivity.this).put("InstallEntity",installEntity);
						startLocation();
					}
				});
			}else{
				holder.btn_input.setOnClickListener(null);
			}
			return view;
		}

		private class ViewHolder {
			ImageView imageView;
			Button btn_input;
		}
	}
	/**
	 * Same endpoint as getAllTags under a different code. CODE_TAG keeps only the tag strings,
	 * while GET_TAG_CODE keeps the full TagBean list.
	 */
	private void getTags() {
		RequestParams params = new RequestParams();
		HttpClients.getInstance(this).getTags(params, new JSONHttpResponseHandler(this, null, CODE_TAG));
	}
	private void getAllTags() {
		RequestParams params = new RequestParams();
		HttpClients.getInstance(this).getTags(params, new JSONHttpResponseHandler(this, null, GET_TAG_CODE));
	}
	private void getHotTags() {
		RequestParams params = new RequestParams();
		HttpClients.getInstance(this).getHotsTags(params, new JSONHttpResponseHandler(this, null, CODE_HOTS_TAG));
	}
	private void getItems() {
		RequestParams params = new RequestParams();
		HttpClients.getInstance(this).getItems(params, new JSONHttpResponseHandler(this, null, CODE_ITEAMS));
	}
	@Override
	protected void setLocationAddress(String locaddr, AMapLocation aMapLocation){
		if(aMapLocation!=null){
			configEntity.setLatitude(aMapLocation.getLatitude());
			configEntity.setLongitude(aMapLocation.getLongitude());
			configEntity.setCity(aMapLocation.getCity());
			ACache.get(WelcomeActivity.this).put("CACHECITY",aMapLocation.getCity());
			// With a user the upload goes first, and getTags is then started from its success.
			if(mUserBean!=null){
				upLoadLatlng();
			}else{
				getTags();
			}
		}else{
			PromptManager.showToast(WelcomeActivity.this,"请重试操作");
		}
	}

	private final int UPLOAD_LATLNG=11;
	private void upLoadLatlng() {
		if (configEntity != null) {
			RequestParams params = new RequestParams();
			params.put("longitude", Double.valueOf(configEntity.getLongitude()));
			params.put("latitude",  Double.valueOf(configEntity.getLatitude()));
			HttpClients.getInstance(WelcomeActivity.this).upLoadLatlng(params,
					new JSONHttpResponseHandler(WelcomeActivity.this, null, UPLOAD_LATLNG));
		}
	}

	@Override
	public void onSuccess(int what,int status, String responeString, BaseBean bean) {
		super.onSuccess(what,status,responeString, bean);
		// Chain order: UPLOAD_LATLNG(11) → CODE_TAG(1) → CODE_ITEAMS(2) → GET_TAG_CODE(4) →
		// CODE_HOTS_TAG(3), the last of which ends in navigation.
		if (what==UPLOAD_LATLNG) {
			getTags();
		}else if(what==CODE_TAG){
			BaseBean baseBean=JSON.parseObject(responeString, BaseBean.class);
			List<String> tags=new ArrayList<>();
			// Empty data still sets an empty tag list before moving on.
			if(!TextUtils.isEmpty(baseBean.data)) {
				List<TagBean> tagBeanList=JSON.parseArray(baseBean.data, TagBean.class);
				for (TagBean tagBean : tagBeanList) {
					tags.add(tagBean.tag);
				}
			}
			configEntity.setTags(tags);
			getItems();
		}else if(what==CODE_ITEAMS){
			BaseBean baseBean=JSON.parseObject(responeString, BaseBean.class);
			List<ItemBean> itemBeans=new ArrayList<>();
			// setItemBeans runs only when data is non-empty; otherwise configEntity keeps whatever
			// item list it already had.
			if(!TextUtils.isEmpty(baseBean.data)) {
				itemBeans.addAll(JSON.parseArray(baseBean.data, ItemBean.class));
				configEntity.setItemBeans(itemBeans);
			}
			getAllTags();
		}else if(what==CODE_HOTS_TAG){
			BaseBean baseBean=JSON.parseObject(responeString, BaseBean.class);
			if(!TextUtils.isEmpty(baseBean.data)) {
				List<String> hotTags=JSON.parseArray(baseBean.data, String.class);
				configEntity.setHotsTags(hotTags);
			}
			// The cache is written before navigation, so the next screen can read a complete
			// ConfigEntity.
			ACache.get(WelcomeActivity.this).put("ConfigEntity", configEntity);

			// Navigation happens only when the install marker is cached. Both entry paths write or
			// require it before locating.
			if(ACache.get(WelcomeActivity.this).getAsObject("InstallEntity")!=null){
				if(mUserBean!=null){
					loginJmessage(mUserBean.mobileNumber,"<JMESSAGE_PASSWORD>");
				}else{
					changeView(com.elsatro.service.ui2.MainActivity.class,null,true);
				}

			}
		}else if(what==GET_TAG_CODE){
			if(!TextUtils.isEmpty(responeString)) {
				BaseBean baseBean = JSON.parseObject(responeString, BaseBean.class);
				if(baseBean!=null){
					List<TagBean> tagBeans = JSON.parseArray(baseBean.data, TagBean.class);
					configEntity.setAllTags(tagBeans);
				}

			}
			getHotTags();
		}
	}

	/**
	 * A successful registration is followed by a login with the same credentials. A failure
	 * dismisses the HUD and shows a toast, so the user stays here.
	 */
	private void registerJmessage(final String userId, final String password) {

		JMessageClient.register(userId, password, new BasicCallback() {
			@Override
			public void gotResult(int result, String desc) {
				LogUtils.info("helperlog","注册 result="+result+",  desc="+desc);
				if (result == 0) {
					loginJmessage(userId,password);
				}else {
					SimpleHUD.dismiss();
					PromptManager.showToast(WelcomeActivity.this, "JMessage注册失败");
				}
			}
		});
	}

	/**
	 * The nickname comes from the cached user. MainActivity is opened whatever result the update
	 * returns.
	 */
	private void updateUserInfo() {
		UserInfo myInfo = JMessageClient.getMyInfo();
		myInfo.setNickname(mUserBean.nickName);
		JMessageClient.updateMyInfo(UserInfo.Field.nickname, myInfo, new BasicCallback() {
			@Override
			public void gotResult(int result, String desc) {
				LogUtils.info("helperlog","更新用户信息: status="+result+"  ,desc="+desc);
				SimpleHUD.dismiss();
				changeView(com.elsatro.service.ui2.MainActivity.class, null, true);
			}
		});
	}

	/**
	 * Result 0 leads to updateUserInfo, and 801003 leads to registerJmessage, which logs in again.
	 * Any other result shows a retry toast.
	 */
	private void loginJmessage(final String userId, final String password) {
		LogUtils.info("helperlog"," jmessage username="+userId);
		JMessageClient.login(userId, password, new BasicCallback() {
			@Override
			public void gotResult(int result, String desc) {
				LogUtils.info("helperlog","登录jmessage 服务器="+result+",  desc="+desc);
				if (result == 0) {
					updateUserInfo();
				} else if (result == 801003) {
					registerJmessage(userId, password);
				}else {
					SimpleHUD.dismiss();
					PromptManager.showToast(WelcomeActivity.this, "登陆失败,请重试");
				}
			}
		});
	}

	@Override
	public void onFail(int what, int code, String responeString, AppException ex) {
		super.onFail(what, code, responeString, ex);
		LogUtils.info("helperlog","responeString ＝ "+responeString);
		finish();
	}
		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			if (requestCode == 200) {
				if (permissions.length > 0) {
					boolean flag = true;
					for (int i = 0; i < permissions.length; i++) {
						boolean b = PermissionUtils.hasPermission(WelcomeActivity.this, permissions[i]);
						if (!b) {
							flag = false;
						}
					}
					if (flag) {
						startLocation();
					}else {
						changeView(PermissionActivity.class,null);
					}
				}else {
					finish();
				}
			}
		}
}
