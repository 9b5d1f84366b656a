/*
 * Shows requirements found for a chosen listener, either as markers on an AMap map with a
 * swipeable card pager or as a paged pull-to-refresh list, switched by a 3D flip of the
 * ViewFlipper. Startup loads the listener set; the current listener comes from the ACache key
 * "LisenerBean" or else the first result, and its arrival starts both a list refresh and, once a
 * camera position is known, a map query. Each camera change reported through changeFinish
 * re-queries the map with a radius chosen from the zoom. All answers come back through onSuccess
 * and onFail and are routed by their request code, which moves on each listener switch so that
 * late answers for the old listener no longer match. The map view's lifecycle calls are forwarded
 * from the fragment's own callbacks.
 */
package com.elsatro.service.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.fyales.tagcloud.library.TagCloudLayout;
import com.elsatro.service.R;
import com.elsatro.service.adapter.FoudItemAdapter;
import com.elsatro.service.adapter.ListPopAdapter;
import com.elsatro.service.adapter.WenWenViewPgerAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ListenerBean;
import com.elsatro.service.bean.RequirementBean;
import com.elsatro.service.bean.entity.ListenerEntity;
import com.elsatro.service.bean.entity.RequirementEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.LocationUtil;
import com.elsatro.service.utils.LogUtils;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.Rotate3dAnimation;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with LocationUtil for marker clicks and camera-change callbacks, and with the list
 * for row clicks; view clicks arrive in onClick, which calls the base handler first.
 */
public class FoundActivity extends ElsaTroBaseFragment implements AMap.OnMarkerClickListener, LocationUtil.OnChangeFinishListener, AdapterView.OnItemClickListener {
    /**
     * Tag for the listener-set request; it stays fixed, while the map and list tags start from the
     * next two constants and move on each listener switch.
     */
    private final int GET_LISTENER_CODE = 0x0011;
    /**
     * Only the starting value of mapRequestCode; after a switch, map answers are matched against
     * the field, not this constant.
     */
    private final int GET_REQUEST_CODE = 0x1221;
    /**
     * Only the starting value of listRequestCode, in the same way as the map tag.
     */
    private final int GET_REQUEST_LIST = 0x0022;
    /** List requests are sent with this code, so only responses for the current listener reach the list. */
    private int listRequestCode = GET_REQUEST_LIST;
    /** Map requests likewise, so only responses for the current listener reach the map and pager. */
    private int mapRequestCode = GET_REQUEST_CODE;
    private ImageView iv_back_pos, iv_change_map, iv_change;
    private LinearLayout layout_content;
    private ViewFlipper viewFlipper;
    private WenWenViewPgerAdapter mWenWenAdapter;
    private ViewPager viewpager;
    private MapView mapView;
    private TextView tv_tiwen, tv_quan, tv_search;
    private LocationUtil locationUtil;
    /**
     * Rows of the list view; cleared when page 1 comes back or when the listener changes.
     */
    private List<RequirementBean> list_data = new ArrayList<>();
    /**
     * Requirements shown as map markers and pager cards; the pager position and currentIndex both
     * index into this list.
     */
    private List<RequirementBean> list_map = new ArrayList<>();
    /**
     * -1 means no card or marker is chosen; in that state the next map answer with results selects
     * the nearest requirement.
     */
    private int currentIndex = -1;
    /**
     * Null until the first listener answer with results; tapping tv_quan does nothing until then.
     */
    private List<ListenerBean> mList_Listener;
    /**
     * True while the map side of the flipper is showing; when false, reloading listeners also
     * shows a HUD spinner.
     */
    private boolean isMap = true;
    private ListenerBean currentListener;
    private PtrClassicFrameLayout pf_layout;
    private ListView lv_data;
    /**
     * Last camera position seen, kept so a listener load or switch can re-query the same map area;
     * null until the first camera change.
     */
    private CameraPosition cameraPosition;
    private FoudItemAdapter mAdapter;
    private boolean isFirst = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once and kept across view recreations; a kept view
        // must be detached from its old parent before it is returned, because an Android View can
        // have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_found, null);
            initView(rootView);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // AMap's MapView must get onCreate with the saved state before it draws; the remaining
        // lifecycle calls are forwarded near the end of the class.
        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
        }
    }

    private void initView(View view) {
        // Restores the last chosen listener from the cache, so map queries on the first camera
        // change can run before the listener set arrives; the key is used as spelled everywhere.
        if (ACache.get(getActivity()).getAsObject("LisenerBean") != null) {
            currentListener = (ListenerBean) ACache.get(getActivity()).getAsObject("LisenerBean");
        }
        layout_content = (LinearLayout) view.findViewById(R.id.layout_content);
        tv_quan = (TextView) view.findViewById(R.id.tv_quan);
        // The pager and list adapters hold the live lists, so later changes to list_map and
        // list_data need only notifyDataSetChanged.
        mWenWenAdapter = new WenWenViewPgerAdapter(getActivity(), list_map);
        viewpager = (ViewPager) view.findViewById(R.id.viewpager);
        viewpager.setAdapter(mWenWenAdapter);
        mapView = (MapView) view.findViewById(R.id.map);
        tv_tiwen = (TextView) view.findViewById(R.id.tv_tiwen);
        iv_back_pos = (ImageView) view.findViewById(R.id.iv_back_pos);
        tv_search = (TextView) view.findViewById(R.id.tv_search);
        pf_layout = (PtrClassicFrameLayout) view.findViewById(R.id.pf_layout);
        lv_data = (ListView) view.findViewById(R.id.lv_data);
        mAdapter = new FoudItemAdapter(getActivity(), list_data);
        lv_data.setAdapter(mAdapter);
        lv_data.setOnItemClickListener(this);
        // Pull-down resets to page 1, pull-up asks for whatever pageNum the last page answer left.
        // Both dereference currentListener, so they rely on it being set, which the listener
        // answer does before it triggers autoRefresh.
        pf_layout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                getRequestInfo(currentListener);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageNum = 1;
                getRequestInfo(currentListener);
            }
        });
        viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
        locationUtil = new LocationUtil(getActivity(), mapView);
        locationUtil.setMarkerClickListener(this);
        // Each location fix registers this fragment for camera-change callbacks and moves the
        // camera to the fix; the map query itself runs from changeFinish, not from here.
        locationUtil.setAmLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    locationUtil.setOnChangeFinishListener(FoundActivity.this);
                    LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    locationUtil.move(latLng);
                }
            }
        });
        // Starts locating; the iv_back_pos button repeats this call.
        locationUtil.activate(null);
        mapView.getMap().getUiSettings().setZoomPosition(1);
        iv_change_map = (ImageView) view.findViewById(R.id.iv_change_map);
        iv_change = (ImageView) view.findViewById(R.id.iv_change);
        tv_tiwen.setOnClickListener(this);
        iv_change.setOnClickListener(this);
        iv_change_map.setOnClickListener(this);
        iv_back_pos.setOnClickListener(this);
        tv_quan.setOnClickListener(this);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                locationUtil.chooseMarker(currentIndex);
                RequirementBean requirementBean = list_map.get(currentIndex);
                locationUtil.move(new LatLng(requirementBean.latitude, requirementBean.longitude));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mWenWenAdapter.setImageOnItemClickListener(new WenWenViewPgerAdapter.ImageOnItemClickListener() {
            @Override
            public void onImageItemClick(View view, RequirementBean mRequirementBean, int position) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("RequirementBean", list_map.get(currentIndex));
                changeView(PublishRequirementsDetailActivity.class, bundle);
            }
        });
        // Shows the loading state over layout_content and starts the listener request, whose
        // answer drives the list and map queries.
        setLoadViewHelper(layout_content);
        showLoading();
        getListenerInfo();
    }


    /**
     * 创建附近弹窗
     */
    private void createPopWindowNeaby(List<ListenerBean> mlist) {
        // The popup spans the screen width and is anchored to tv_quan, shifted up by 30 dp.
        final PopWindowLister tipPopWindow = new PopWindowLister(getActivity());
        final ListPopAdapter mListPopAdapter = new ListPopAdapter(getActivity(), mlist);
        tipPopWindow.setWidth(DensityUtil.getWidth(getActivity()));
        tipPopWindow.setAdapter(mListPopAdapter);
        tipPopWindow.showPopupWindow(tv_quan, 0, DensityUtil.dip2px(getActivity(), -30));
        tipPopWindow.setAnimationStyle(0);
        tipPopWindow.setOnitemClickLister(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                // Entry 0 opens the add-listener screen with request code 200, so listener entries
                // sit one place later than in mList_Listener: entry 3 picks mList_Listener[2].
                if (position != 0) {
                    currentListener = mList_Listener.get(position - 1);
                    tv_quan.setText(currentListener.title);
                    currentIndex = -1;
                    ACache.get(getActivity()).put("LisenerBean", currentListener);
                    // Bumping the tag before re-querying makes a map answer still in flight for
                    // the old listener stop matching; one sent as 0x1221 arrives after the field
                    // became 0x1222.
                    mapRequestCode++;
                    list_map.clear();
                    mWenWenAdapter.notifyDataSetChanged();
                    locationUtil.removeMarks();
                    // The map is re-queried only if a camera position has been seen; otherwise the
                    // next camera change does it.
                    if (cameraPosition != null) {
                        getMapData(cameraPosition);
                    }
                    // The list gets the same treatment: new tag, page 1, rows cleared, then a
                    // fresh request.
                    listRequestCode++;
                    pageNum = 1;
                    list_data.clear();
                    mAdapter.notifyDataSetChanged();
                    getRequestInfo(currentListener);
                    tipPopWindow.dismiss();
                } else {
                    changeViewForResult(AddRequestListenerActivity.class, null, 200);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a listener is added (request 200 with RESULT_OK) the listener set is reloaded;
        // because one is already cached, the current listener stays the same.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 200) {
                getListenerInfo();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_rightmenu:
                showDialog();
                break;
            case R.id.tv_quan:
                // The chooser needs the loaded set, so taps before the first listener answer are
                // ignored.
                if (mList_Listener != null) {
                    createPopWindowNeaby(mList_Listener);
                }

                break;
            case R.id.iv_change_map:
                // Flips back to the map. Both rotations last 250 ms and the incoming one is
                // delayed by 250 ms, so it starts when the outgoing one ends and the switch takes
                // 500 ms in all.
                isMap = true;
                float centerX = viewFlipper.getWidth() / 2.0f;

                float centerY = viewFlipper.getHeight() / 2.0f;
                int durationMillis = 250;
                Rotate3dAnimation in = new Rotate3dAnimation(-90, 0, viewFlipper.getWidth() / 2.0f, viewFlipper.getHeight() / 2.0f, viewFlipper.getWidth() / 2, true);
                in.setDuration(durationMillis);
                in.setStartOffset(durationMillis);
                viewFlipper.setInAnimation(in);
                Rotate3dAnimation out = new Rotate3dAnimation(0, 90, viewFlipper.getWidth() / 2.0f, viewFlipper.getHeight() / 2.0f, viewFlipper.getWidth() / 2, true);
                out.setDuration(durationMillis);
                viewFlipper.setOutAnimation(out);
                viewFlipper.showPrevious();
                break;
            case R.id.tv_tiwen:
                changeView(PayTypeActivity.class, null);
                break;
            case R.id.iv_back_pos:
                // Restarts locating; the next fix moves the camera back to the user's position.
                locationUtil.activate(null);
                break;
            case R.id.iv_change:
                // Flips forward to the list with the same 500 ms timing as the map flip.
                isMap = false;
                int durationMillis1 = 250;
                Rotate3dAnimation in1 = new Rotate3dAnimation(-90, 0, viewFlipper.getWidth() / 2.0f, viewFlipper.getHeight() / 2.0f, viewFlipper.getWidth() / 2, true);
                in1.setDuration(durationMillis1);
                in1.setStartOffset(durationMillis1);
                viewFlipper.setInAnimation(in1);
//从第一个View换到第二个View
                Rotate3dAnimation out1 = new Rotate3dAnimation(0, 90, viewFlipper.getWidth() / 2.0f, viewFlipper.getHeight() / 2.0f, viewFlipper.getWidth() / 2, true);
                out1.setDuration(durationMillis1);
                viewFlipper.setOutAnimation(out1);
                viewFlipper.showNext();
                break;
            default:
                break;

        }
    }

    private void getListenerInfo() {
        // The HUD spinner appears only in list mode.
        if (!isMap) {
            SimpleHUD.showLoadingMessage(getActivity(), true);
        }

        RequestParams params = new RequestParams();
        params.add("status", "true");
        // Tags the call with GET_LISTENER_CODE, the what value that onSuccess and onFail match for
        // this answer.
        HttpClients.getInstance(getActivity()).getLinsener(params, new JSONHttpResponseHandler<ListenerEntity>(this, ListenerEntity.class, GET_LISTENER_CODE));
    }

    private void getRequestInfo(ListenerBean bean) {
        RequestParams params = new RequestParams();
        params.add("id", bean.id);
        // A null pageNum means the last page answer had no next page, since pageNum takes
        // entity.next; the pull then ends with a toast and no request is sent.
        if (pageNum != null) {
            params.add("page", "" + pageNum);
            // Tagged with listRequestCode as it is now, so a listener switch before the answer
            // arrives leaves that answer unmatched.
            HttpClients.getInstance(getActivity()).getRequestInfo(params, new JSONHttpResponseHandler<RequirementEntity>(this, RequirementEntity.class, listRequestCode));
        } else {
            pf_layout.refreshComplete();
            PromptManager.showToast(getActivity(), "没有更多的数据了哦");
        }
    }

    private void getRequestInfo(ListenerBean mbean, LatLng latLng, String radius) {
        ListenerBean bean;
        // A null listener falls back to the cached one; with neither, the pull is ended and
        // nothing is sent.
        if (mbean == null) {
            if (ACache.get(getActivity()).getAsObject("LisenerBean") == null) {
                pf_layout.refreshComplete();
                return;
            } else {
                bean = (ListenerBean) ACache.get(getActivity()).getAsObject("LisenerBean");
            }
        } else {
            bean = mbean;
        }
        RequestParams params = new RequestParams();
        params.add("id", bean.id);
        // Without latLng only the listener id is sent, which is the call getMapData makes for
        // listeners with a nonzero distance.
        if (latLng != null) {
            params.put("longitude", "" + latLng.longitude);
            params.put("latitude", "" + latLng.latitude);
            params.add("radius", radius);
        }
        // Tagged with mapRequestCode as it is now, so answers from before a listener switch no
        // longer match.
        HttpClients.getInstance(getActivity()).getRequestInfo(params, new JSONHttpResponseHandler<RequirementEntity>(this, RequirementEntity.class, mapRequestCode));

    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        // Listener set: keep it, pick the first listener only when nothing is cached, then refresh
        // the list and query the map.
        if (what == GET_LISTENER_CODE) {
            ListenerEntity entity = (ListenerEntity) bean;
            if (entity.results != null && entity.results.size() > 0) {
                mList_Listener = entity.results;
                if (null == ACache.get(getActivity()).getAsObject("LisenerBean")) {
                    currentListener = mList_Listener.get(0);
                    ACache.get(getActivity()).put("LisenerBean", currentListener);
                }
                // autoRefresh is posted to pf_layout's queue, so it runs after this callback
                // returns; it leads to onRefreshBegin and a page-1 list request.
                pf_layout.post(new Runnable() {
                    @Override
                    public void run() {
                        pf_layout.autoRefresh();
                    }
                });
                tv_quan.setText(currentListener.title);
                // Map queries made while no listener was known were skipped, so a camera position
                // seen earlier is queried now.
                if (cameraPosition != null) getMapData(cameraPosition);
            } else {
                PromptManager.showToast(getActivity(), "没有监听器");
            }

        } else if (what == mapRequestCode) {
            LogUtils.info("mapdebug", "response=" + responeString);
            pf_layout.refreshComplete();
            RequirementEntity entity = (RequirementEntity) bean;
            if (entity.results != null && entity.results.size() > 0) {
                // With cards already shown, only requirements not yet in list_map are added,
                // compared by latitude, longitude and title. For example, if list_map holds A at
                // (30.1, 120.2) and the answer has that A and a new B, only B is appended and
                // given a marker.
                if (list_map != null && list_map.size() > 0) {
                    List<RequirementBean> tempList = new ArrayList<RequirementBean>();
                    for (RequirementBean requirementBean : entity.results) {
                        boolean isOld = false;
                        for (RequirementBean temp : list_map) {
                            if (temp.latitude == requirementBean.latitude && temp.longitude == requirementBean.longitude&&temp.title.equals(requirementBean.title)) {
                                isOld = true;
                            }
                        }
                        if (!isOld) {
                            tempList.add(requirementBean);
                        }
                    }
                    if (tempList != null && tempList.size() > 0) {
                        if (currentIndex == -1) {
                            locationUtil.removeMarks();
                        }
                        list_map.addAll(tempList);
                        locationUtil.addData(tempList);
                    }
                } else {
                    // On an empty map the whole answer becomes list_map and all of it is passed to
                    // LocationUtil for markers.
                    if (currentIndex == -1) {
                        locationUtil.removeMarks();
                    }
                    list_map.addAll(entity.results);
                    locationUtil.addData(list_map);
                }

                mWenWenAdapter.notifyDataSetChanged();
                // If no card is chosen yet, the pager is shown and jumps to the requirement with
                // the smallest distance.
                if (currentIndex == -1 && list_map.size() > 0) {
                    viewpager.setVisibility(View.VISIBLE);
                    currentIndex = min2(list_map);
                    LogUtils.info("markerdebug", "onMarkerClick:" + currentIndex);
                    viewpager.setCurrentItem(currentIndex);
                }
            } else {
                // An answer with no results hides the pager and clears the cards, the markers and
                // the selection.
                viewpager.setVisibility(View.INVISIBLE);
                currentIndex = -1;
                list_map.clear();
                mWenWenAdapter.notifyDataSetChanged();
                locationUtil.removeMarks();

            }

        } else if (what == listRequestCode) {
            // List page answer: page 1 replaces the rows and later pages append; pageNum then
            // takes entity.next, and getRequestInfo treats a null pageNum as the end. An empty
            // page leaves the rows and pageNum unchanged.
            pf_layout.refreshComplete();
            RequirementEntity entity = (RequirementEntity) bean;
            if (entity.results != null && entity.results.size() > 0) {
                if (pageNum != null && pageNum == 1) {
                    list_data.clear();
                }
                pageNum = entity.next;
                list_data.addAll(entity.results);
                mAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        // Every failure ends a running pull; only a failed listener load shows the error view,
        // whose retry shows loading and repeats the load.
        pf_layout.refreshComplete();
        if (what == GET_LISTENER_CODE) {
            showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    getListenerInfo();
                }
            });
        }
    }

    /**
     * Adapter that shows listener titles in text_item rows, reusing convertView when one is given.
     */
    private class ListenerDialogAdapter extends HBSBaseAdapter<ListenerBean> {

        public ListenerDialogAdapter(Context mContext, List<ListenerBean> mList) {
            super(mContext, mList);
        }

        @Override
        protected View makeView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.text_item, null);
            }
            TextView tv_title = getViewById(convertView, R.id.tv_text);
            ListenerBean bean = mList.get(position);
            tv_title.setText(bean.title);
            return convertView;
        }
    }

    /**
     * Linear scan for the smallest distance; ties keep the earlier index, and an empty list gives
     * 0. Distances 5, 2, 2 give index 1.
     */
    private int min2(List<RequirementBean> list) {
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).distance < list.get(index).distance) {
                index = i;
            }
        }
        return index;
    }

    private void showDialog() {



    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes list_data directly, as no header rows are added to lv_data
        // here.
        Bundle bundle = new Bundle();
        bundle.putSerializable("RequirementBean", list_data.get(position));
        changeView(PublishRequirementsDetailActivity.class, bundle);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The marker's index from LocationUtil becomes the pager position, so the card and the
        // highlighted marker show the same requirement; returning true marks the click as handled.
        currentIndex = locationUtil.getMarkerIndex(marker);
        LogUtils.info("markerdebug", "onMarkerClick:" + currentIndex);
        viewpager.setCurrentItem(currentIndex);
        locationUtil.chooseMarker(currentIndex);
        return true;
    }

    @Override
    public void changeFinish(CameraPosition cameraPosition) {

        getMapData(cameraPosition);
    }

    /**
     * 判断当前的地图zoom
     */
    private void getMapData(CameraPosition cameraPosition) {
        // Kept so listener loads and listener switches can re-query the same view.
        this.cameraPosition  = cameraPosition;
        // With distance 0 the search radius follows the zoom: zoom >= 13 sends "2", 8 up to 13
        // sends "5", below 8 sends "10". Zoom 12.5 therefore sends "5". A nonzero distance sends
        // no position at all. Until a listener is known nothing is asked; the listener answer asks.
        if (currentListener == null) return;
        if (currentListener.distance == 0) {
            if (cameraPosition.zoom >= 13) {
                getRequestInfo(currentListener, cameraPosition.target, "2");
            } else if (cameraPosition.zoom >= 8 && cameraPosition.zoom < 13) {
                getRequestInfo(currentListener, cameraPosition.target, "5");
            } else if (cameraPosition.zoom < 8) {
                getRequestInfo(currentListener, cameraPosition.target, "10");
            }
        } else {
            getRequestInfo(currentListener, null, "");
        }
    }

    /**
     * 必须重写以下方法
     */
    @Override
    public void onResume() {
        // MapView needs its host's resume, pause, save and destroy calls forwarded to it, each
        // after the fragment's own.
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            // The map writes its state into outState, which later comes back to mapView.onCreate
            // in onViewCreated.
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map is destroyed together with the fragment; mapView must not be used after this.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }


}
