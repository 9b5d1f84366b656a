/*
 * Lets the user browse nearby shops on a map, paired with a ViewPager of shop cards and a bottom
 * summary panel. A location fix moves the camera and registers this activity for camera-change
 * callbacks. Each finished camera change asks the server for shops around the camera target, with
 * a radius chosen from the zoom. Results are de-duplicated into mShopList, which the pager adapter
 * and the map markers index the same way. So currentIndex selects one shop across the pager, the
 * markers and the panel, and marker taps, page swipes and panel clicks all go through it.
 */
package com.elsatro.service.ui2;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.elsatro.service.R;
import com.elsatro.service.adapter.GuangGuangAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.ShopBean;
import com.elsatro.service.bean.entity.ShopEntity;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.service.shop.ShopHomeActivity;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.utils.LocationUtil;
import com.elsatro.service.widget.CircleImageView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class HangAboutActivity extends ElsaTroBaseActivity implements AMap.OnMarkerClickListener,
        LocationUtil.OnChangeFinishListener {

    private MapView mapView;
    private ViewPager viewpager;
    private GuangGuangAdapter mGuangAdapter;
    /**
     * Request code that onSuccess checks to recognise shop responses.
     */
    private final int CODE_GET_SHOP = 0x01;
    /**
     * This list only grows: new shops are appended and none are removed. Positions already handed
     * to the adapter and the markers therefore keep pointing at the same shop.
     */
    private List<ShopBean> mShopList;
    private RelativeLayout layout_bottom;
    private CircleImageView civ_img;
    private TextView tv_title_item, tv_tag, tv_distance;
    private ImageView iv_back_pos;

    private LocationUtil locationUtil;
    /**
     * -1 means no shop has been chosen yet. showData ignores -1, and the first non-empty shop
     * response replaces it with the nearest shop.
     */
    private int currentIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hang_about);
        setTitle("逛一逛");
        mapView = (MapView) findViewById(R.id.map);
        // The map view must receive onCreate with the saved state before init uses it. onResume,
        // onPause, onSaveInstanceState and onDestroy below forward to it in the same way.
        mapView.onCreate(savedInstanceState);
        init();
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                showData(currentIndex);
                // Keeps the highlighted marker and the camera in step with the page the user
                // swiped to.
                locationUtil.chooseMarker(currentIndex);
                ShopBean mshop = mShopList.get(currentIndex);
                locationUtil.move(new LatLng(mshop.latitude, mshop.longitude));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void init() {
        mShopList = new ArrayList<>();
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        layout_bottom = (RelativeLayout) findViewById(R.id.layout_bottom);
        civ_img = (CircleImageView) findViewById(R.id.civ_img);
        tv_title_item = (TextView) findViewById(R.id.tv_title_item);
        tv_tag = (TextView) findViewById(R.id.tv_tag);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        iv_back_pos = (ImageView) findViewById(R.id.iv_back_pos);
        //地图

        locationUtil = new LocationUtil(HangAboutActivity.this, mapView);
        locationUtil.setMarkerClickListener(this);
        locationUtil.setAmLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    // The camera-change listener is registered only once a fix arrives. Shop
                    // requests therefore start after the map has moved to the user's position.
                    locationUtil.setOnChangeFinishListener(HangAboutActivity.this);
                    LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    locationUtil.move(latLng);
                }
            }
        });
        // Starts locating. The back-to-position button reuses this same call.
        locationUtil.activate(null);

        mapView.getMap().getUiSettings().setZoomPosition(1);
        // The panel stays hidden until showData is given a real index.
        layout_bottom.setVisibility(View.GONE);
        layout_bottom.setOnClickListener(this);
        iv_back_pos.setOnClickListener(this);

        mGuangAdapter = new GuangGuangAdapter(this, mShopList);
        mGuangAdapter.setImageOnItemClickListener(new GuangGuangAdapter.ImageOnItemClickListener() {
            @Override
            public void onImageItemClick(View view, ShopBean shop, int position) {
                Bundle bundle = new Bundle();
                // Opens the shop home with the createUserId of the tapped card's shop as its id.
                bundle.putString("id", mShopList.get(position).createUserId);
                changeView(ShopHomeActivity.class, bundle);
            }
        });

        viewpager.setAdapter(mGuangAdapter);
    }

    private void showData(final int index) {
        // The panel is filled from mShopList at index. Tags show the first three at most, joined
        // by two spaces, e.g. [a, b, c, d] shows "a  b  c". An empty or null tag list leaves the
        // previous text in place.
        if (index != -1) {
            layout_bottom.setVisibility(View.VISIBLE);
            ShopBean shopBean = mShopList.get(index);
            ImageUtil.displayImage(this, shopBean.logo, civ_img);
            tv_title_item.setText(shopBean.title);
            if (shopBean.tags != null) {
                if (shopBean.tags.size() >= 3) {
                    tv_tag.setText(shopBean.tags.get(0) + "  " + shopBean.tags.get(1) + "  " + shopBean.tags.get(2));
                } else if (shopBean.tags.size() == 1) {
                    tv_tag.setText(shopBean.tags.get(0));
                } else if (shopBean.tags.size() == 2) {
                    tv_tag.setText(shopBean.tags.get(0) + "  " + shopBean.tags.get(1));
                }
            }
            tv_distance.setText(shopBean.getDistance());
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The tapped marker's index selects the matching page. Returning true tells the map the
        // click was handled.
        currentIndex = locationUtil.getMarkerIndex(marker);
        viewpager.setCurrentItem(currentIndex);
        locationUtil.chooseMarker(currentIndex);
        return true;
    }

    @Override
    public void changeFinish(CameraPosition cameraPosition) {
        // Every finished camera move sends a new request, with the radius chosen by zoom. Zoom 13
        // or more sends "2", zoom 8 up to below 13 sends "5", and below 8 sends "10". For example,
        // zoom 10.5 sends "5".
        if (cameraPosition.zoom >= 13) {
            getShopInradius(cameraPosition.target, "2");
        } else if (cameraPosition.zoom >= 8 && cameraPosition.zoom < 13) {
            getShopInradius(cameraPosition.target, "5");
        } else if (cameraPosition.zoom < 8) {
            getShopInradius(cameraPosition.target, "10");
        }
    }

    private void getShopInradius(LatLng latLng, String radius) {
        RequestParams params = new RequestParams();
        params.put("longitude", "" + latLng.longitude);
        params.put("latitude", "" + latLng.latitude);
        params.put("radius", radius);
        // The coordinates are sent as decimal text built by string concatenation.
        HttpClients.getInstance(HangAboutActivity.this).getShopInradius(params, new JSONHttpResponseHandler<ShopEntity>(HangAboutActivity.this, ShopEntity.class, CODE_GET_SHOP));
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        if (what == CODE_GET_SHOP) {
            ShopEntity entity = (ShopEntity) bean;
            if (entity.results != null && entity.results.size() > 0) {
                // A result counts as known when latitude and longitude are exactly equal and the
                // title matches an entry already in mShopList. For example, one shop returned by
                // two overlapping searches is added only once. Only the new shops are appended and
                // passed to the markers, so marker indexes keep matching list indexes.
                if (mShopList != null && mShopList.size() > 0) {
                    List<ShopBean> tempList = new ArrayList<>();
                    for (ShopBean shopBean : entity.results) {
                        boolean isOld = false;
                        for (ShopBean temp : mShopList) {
                            if (temp.latitude == shopBean.latitude && temp.longitude == shopBean.longitude && temp.title.equals(shopBean.title)) {
                                isOld = true;
                            }
                        }
                        if (!isOld) {
                            tempList.add(shopBean);
                        }
                    }
                    if (tempList != null && tempList.size() > 0) {
                        mShopList.addAll(tempList);
                        locationUtil.addData(tempList);
                    }
                } else {
                    // First batch: the whole list is handed to the markers.
                    mShopList.addAll(entity.results);
                    locationUtil.addData(mShopList);
                }
                mGuangAdapter.notifyDataSetChanged();
                // Only the first non-empty response picks a shop automatically. Later responses
                // keep whatever the user selected.
                if (currentIndex == -1 && mShopList.size() > 0) {
                    int index = min2(mShopList);
                    currentIndex = index;
                    viewpager.setCurrentItem(currentIndex);
                    showData(currentIndex);
                }
            }
        }
    }

    /**
     * Returns the index of the smallest distance, keeping the earliest one on ties. For example,
     * distances 3.0, 1.2, 1.2 give 1. An empty list returns 0, so the caller checks the size
     * first.
     */
    private int min2(List<ShopBean> list) {
        int minIndex = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).distance < list.get(minIndex).distance) {
                minIndex = i;
            }
        }
        return minIndex;
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_bottom:
                Bundle bundle = new Bundle();
                // The panel becomes visible only after showData runs with an index other than -1.
                // By the time it can be clicked, currentIndex is a real position.
                bundle.putString("id", mShopList.get(currentIndex).createUserId);
                changeView(ShopHomeActivity.class, bundle);
                break;
            case R.id.iv_back_pos:
                // Asks for a new location fix. Its listener then moves the camera back to the
                // user.
                locationUtil.activate(null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
