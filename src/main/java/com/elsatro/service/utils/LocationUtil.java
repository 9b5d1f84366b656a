/*
 * Wraps an AMap 2D map view in three roles: it serves as the map's location source, keeps a center
 * pin under the camera and reverse-geocodes where the camera stops, and it draws a set of avatar
 * markers with one of them highlighted. Construction fetches the map and registers this object as
 * camera listener and location source, so the map calls activate to start a one-shot high-accuracy
 * fix; the fix goes to the listener from setAmLocationListener and location then stops. The center
 * pin exists only after setMarkerIcon, and reverse geocoding runs only once a geocode listener is
 * set. addData, chooseMarker and removeMarks share mMapbeans and mChoosePos.
 */
package com.elsatro.service.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.elsatro.service.R;
import com.elsatro.service.bean.MapBean;
import com.elsatro.service.bean.RequirementBean;
import com.elsatro.service.bean.ShopBean;
import com.elsatro.service.widget.CircleImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装地图：
 * 需使用的方法：构造方法，setAmLocationListener，setGeocodeSearchListener, addMarker,move,addData
 */
public class LocationUtil implements LocationSource,
        AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener, AMap.OnCameraChangeListener, AMap.InfoWindowAdapter {

    public static final String KEY_FLAG = "flag";
    public static final String KEY_MY_POINT = "mPoint";
    public static final String KEY_POINT = "point";
    public static final String KEY_DES = "des";
    public static final String KEY_ADDRESS = "address";
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private Context mContext;
    private MapView mapView;
    private AMap aMap;
    private MarkerOptions markerOptions;
    private GeocodeSearch geocoderSearch;
    private GeocodeSearch.OnGeocodeSearchListener mGeocodeSearchListener;
    private AMapLocationListener amLocationListener;
    private boolean isflag;
    private String flag;
    private Marker locationMarker;
    /**
     * Center of the last reverse-geocode request; it stays null until a camera move finishes while
     * both the center pin and a geocode listener exist.
     */
    private LatLonPoint mLatLonPoint = null;
    private OnChangeFinishListener onChangeFinishListener;
    private View layoutInfoWindow;
    private TextView tv_info_content;
    /**
     * One MapBean per item passed to addData, in insertion order; its indices are the positions
     * used by mChoosePos, chooseMarker and getMarkerIndex.
     */
    private List<MapBean> mMapbeans;
    /**
     * Index into mMapbeans of the highlighted marker, or -1 when nothing is selected; removeMarks
     * resets it.
     */
    private int mChoosePos = -1;

    /**
     * When mapView is null, aMap stays null and every method that touches the map throws
     * NullPointerException.
     */
    public LocationUtil(Context mContext, MapView mapView) {
        this.mContext = mContext;
        this.mapView = mapView;
        flag = "";
        init();
    }

    public LocationUtil(Context mContext, MapView mapView, String flag) {
        this.mContext = mContext;
        this.mapView = mapView;
        this.flag = flag;
        init();
    }

    public void setAmLocationListener(AMapLocationListener listener) {
        amLocationListener = listener;
    }

    public void setGeocodeSearchListener(GeocodeSearch.OnGeocodeSearchListener listener) {
        mGeocodeSearchListener = listener;
    }

    public void setMarkerClickListener(AMap.OnMarkerClickListener listener) {
        aMap.setOnMarkerClickListener(listener);
    }

    public void setOnChangeFinishListener(OnChangeFinishListener onChangeFinishListener) {
        this.onChangeFinishListener = onChangeFinishListener;
    }

    public void setOnInfoWindowClickListener(AMap.OnInfoWindowClickListener onInfoWindowClickListener) {
        aMap.setOnInfoWindowClickListener(onInfoWindowClickListener);
    }

    public Marker getLocationMarker() {
        return locationMarker;
    }

    public LatLonPoint getmLatLonPoint() {
        return mLatLonPoint;
    }

    /**
     * After this the map asks getInfoWindow for each marker's window, which returns layout with
     * tv_content set to that marker's snippet.
     */
    public void setInfoWindow(View layout, TextView tv_content) {
        layoutInfoWindow = layout;
        tv_info_content = tv_content;
        //自定义 infowindow
        aMap.setInfoWindowAdapter(this);
    }

    /**
     * Only the layout is replaced; tv_info_content keeps whatever the other overload stored, so if
     * that never ran, render writes no text and the layout is shown as inflated.
     */
    public void setInfoWindow(View layout,boolean isNonIcon) {
        layoutInfoWindow = layout;
        aMap.setInfoWindowAdapter(this);
    }

    private void init() {
        // Map setup runs only when a MapView was given, while the marker list is always created,
        // so addData and getMarkerIndex never see a null list.
        if (aMap == null && mapView != null) {
            aMap = mapView.getMap();
            setUpMap();
        }


        mMapbeans = new ArrayList<>();
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        aMap.setOnCameraChangeListener(this);
        // Registering this object as location source and enabling the location layer makes the map
        // call activate, which starts the first fix.
        aMap.setLocationSource(this);//设置监听
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        //设置为最大缩放级别
        aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel()));

    }

    private void setMarker() {
        markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker());
        locationMarker = aMap.addMarker(markerOptions);//添加marker
    }

    public void setMarkerIcon(int icon_marker) {
        markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(icon_marker));
        // Each call adds another marker and keeps only the newest in locationMarker; addMarker
        // needs this to have run, and the camera callbacks move the pin or geocode only when it
        // has.
        locationMarker = aMap.addMarker(markerOptions);//添加marker
    }

    /**
     * 定位后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A failed or null result is only logged; the listener still receives it, so callers must
        // check the error code themselves.
        if (amapLocation == null || amapLocation.getErrorCode() != 0) {
            String errText = amapLocation == null ? "定位失败"
                    : "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
            Log.e("AmapErr", errText);
        }
        if (amLocationListener != null) {
            amLocationListener.onLocationChanged(amapLocation);//获取地理
        }
        // Stopping and destroying the client after the first callback makes each activation a
        // single fix; the next activate builds a fresh client.
        deactivate();//地理位置获取完后，取消定位，要不然会定位
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        // mlocationClient is null after every deactivate, so the client and its high-accuracy
        // options are rebuilt on each activation.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(mContext);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
        }
        mlocationClient.startLocation();//开始定位
    }

    @Override
    public void deactivate() {
        mListener = null;
        // With no client, as after a previous call, this only clears the fields.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }


    /**
     * 添加地理位置图标，附件地址
     *
     * @param point 位置
     * @param desc  显示在信息框中的描述
     */
    public void addMarker(LatLng point, String desc) {
        // Moves and relabels the existing center pin instead of creating a marker, then opens its
        // info window with desc as the snippet that render shows.
        locationMarker.setPosition(point);
        locationMarker.setSnippet(desc);
        //显示
        locationMarker.showInfoWindow();

    }


    public void move(LatLng point) {
        // changeLatLng keeps the current zoom and only recenters the map.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(point));
    }

//=============================逆向地理编码============================

    /**
     * 响应逆地理编码
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (mGeocodeSearchListener != null) {
            // result and rCode are passed through unchanged, so checking for success is up to the
            // listener.
            mGeocodeSearchListener.onRegeocodeSearched(result, rCode);
        }
    }

    /**
     * 响应地理编码
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    /**
     * 当地图移动时回调
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (locationMarker != null) {
            // Keeping the pin at the camera target during drags leaves it under the map's center,
            // where onCameraChangeFinish then reads the position to geocode.
            LatLng target = cameraPosition.target;
            //获取地图中心坐标，将locationMarker设置到这里
            locationMarker.setPosition(target);
        }
    }

    /**
     * 当地图移动完毕后回调
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (locationMarker != null) {
            LatLng target = cameraPosition.target;
            //获取中心位置后，根据位置获取地址
            if (mGeocodeSearchListener != null) {
                // A search starts only when both the pin and a geocode listener exist;
                // onChangeFinishListener below is told of every finished move regardless.
                mLatLonPoint = new LatLonPoint(target.latitude, target.longitude);
                startSearch(mLatLonPoint);
            }
        }
        if (onChangeFinishListener != null) {
            onChangeFinishListener.changeFinish(cameraPosition);
        }
    }

    /**
     * 开始搜索
     */
    public void startSearch(LatLonPoint latLonPoint) {
        // Each call builds its own search object; the result arrives later through
        // onRegeocodeSearched, which forwards it to the geocode listener. The query covers a 1000
        // m radius around the point in AMap's own coordinate system.
        geocoderSearch = new GeocodeSearch(mContext);
        geocoderSearch.setOnGeocodeSearchListener(this);
        //1000m 解析范围
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 1000F, "autonavi");
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * 监听amap自定义获取infowindow框样式
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // Both adapter methods return the same layout view. Without tv_info_content, render leaves
        // the layout as it is.
        View infoWindow = layoutInfoWindow;
        render(marker, infoWindow, tv_info_content);
        return infoWindow;
    }


    /**
     * 监听amap自定义获取信息框内容
     */
    @Override
    public View getInfoContents(Marker marker) {
        View infoContent = layoutInfoWindow;
        render(marker, infoContent, tv_info_content);
        return infoContent;
    }

    /**
     * 更新 info window 的内容
     */
    public void render(Marker marker, View view, TextView tv_content) {
        // A null snippet clears the text so a view reused from an earlier marker does not keep its
        // old snippet.
        String snippet = marker.getSnippet();
        if (tv_content == null) {
            return;
        }

        if (snippet != null) {
            tv_content.setText(snippet);
        } else {
            tv_content.setText("");
        }
    }

    //===================================addmarker批量========================
    public <T> void addData(List<T> list) {
        // Items that are neither ShopBean nor RequirementBean still get a MapBean, with none of
        // its fields filled in.
        for (int i = 0; i < list.size(); i++) {
            MapBean bean = createBean(list.get(i));
            mMapbeans.add(bean);
        }
        //找出距离最小的点position
        // A marker already selected (the user's pick) stays selected, so it is not left red
        // beside a new one; only with no selection does the nearest point become it.
        if (mChoosePos == -1) {
            mChoosePos = min2(mMapbeans);
        }
        // Starting at size minus list size limits marker creation to the beans just appended: with
        // 3 beans already held and 2 new ones, indices 3 and 4 are drawn.
        for (int i = mMapbeans.size() - list.size(); i < mMapbeans.size(); i++) {
            addMarks(mMapbeans.get(i));
        }

    }

    /**
     * 取得经纬度，距离等
     */
    private <T> MapBean createBean(T t) {
        MapBean bean = new MapBean();
        // ShopBean supplies its logo as the image and RequirementBean its creator's avatar; for a
        // RequirementBean, createUser must be non-null.
        if (t instanceof ShopBean) {
            bean.latitude = ((ShopBean) t).latitude;
            bean.longitude = ((ShopBean) t).longitude;
            bean.imgUrl = ((ShopBean) t).logo;
            bean.distance = ((ShopBean) t).distance;
        } else if (t instanceof RequirementBean) {
            bean.latitude = ((RequirementBean) t).latitude;
            bean.longitude = ((RequirementBean) t).longitude;
            bean.imgUrl = ((RequirementBean) t).createUser.avatar;
            bean.distance = ((RequirementBean) t).distance;
        }
        return bean;
    }

    /**
     * 找出距离最小的点
     */
    private int min2(List<MapBean> list) {
        // Strict less-than keeps the earliest of equal distances, so [5, 2, 2] gives 1; an empty
        // list gives 0.
        int t = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).distance < list.get(t).distance) {
                t = i;
            }
        }
        return t;
    }

    public void addMarks(final MapBean bean) {
        // Highlighting compares distances, so every bean whose distance equals the selected one's
        // gets the red icon. For example, distances [2, 2] mark both.
        // The marker is created only when the image load completes or fails. A cancelled load
        // leaves bean.marker unset.
        ImageUtil.loadImage(mContext, bean.imgUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                LogUtils.info("xiao", "onLoadingStarted");
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // With a null bitmap, ImageNormalPress leaves the circle image as inflated, so
                // only the background color shows whether the marker is selected.
                MarkerOptions markerOptions;
                if (mChoosePos != -1 && mMapbeans.get(mChoosePos).distance == bean.distance) {
                    markerOptions = setMarkerOptions(bean, null,true);
                } else {
                    markerOptions = setMarkerOptions(bean, null,false);
                }
                bean.marker = aMap.addMarker(markerOptions);
                bean.bitmap = null;
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                MarkerOptions markerOptions;
                if (mChoosePos != -1 && mMapbeans.get(mChoosePos).distance == bean.distance) {
                    markerOptions = setMarkerOptions(bean, bitmap,true);
                } else {
                    markerOptions = setMarkerOptions(bean, bitmap,false);
                }
                bean.marker = aMap.addMarker(markerOptions);
                // Keeping the bitmap lets changeMarks redraw this marker in the other color
                // without loading the image again.
                bean.bitmap = bitmap;
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                LogUtils.info("xiao", "onLoadingCancelled:" + s);
            }
        });

    }

    /**
     * 刷新
     */
    public void changeMarks(MapBean bean, boolean isFlag) {
        // Adds a new marker and overwrites bean.marker; the old marker must be removed first, as
        // chooseMarker does, or both stay on the map.
        bean.marker = aMap.addMarker(setMarkerOptions(bean, bean.bitmap,isFlag));
    }

    private MarkerOptions setMarkerOptions(MapBean bean, Bitmap bitmap, boolean isFlag) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(ImageNormalPress(isFlag,bitmap));
        markerOptions.position(new LatLng(bean.latitude, bean.longitude));
        // The selected marker gets the highest z-index so it draws above any overlapping
        // unselected marker.
        if (isFlag){
            markerOptions.zIndex(Integer.MAX_VALUE);
        }else {
            markerOptions.zIndex(0);
        }
        return markerOptions;
    }

    /**
     * 选择点并改变图标
     */
    public void chooseMarker(int position) {
        // position must be a valid index into mMapbeans; the current selection and -1 are ignored.
        // For example, with 0 selected, chooseMarker(2) redraws bean 0 white and bean 2 red.
        if (position == mChoosePos || position == -1) {
            return;
        }
        if (mChoosePos != -1 && mMapbeans.get(mChoosePos).marker != null) {
            mMapbeans.get(mChoosePos).marker.remove();
            changeMarks(mMapbeans.get(mChoosePos), false);
        }
        mChoosePos = position;
        // If this bean's marker is still null because its image is loading, only mChoosePos
        // changes; the load callback in addMarks then compares against this selection and draws
        // the marker red.
        if (mMapbeans.get(position).marker != null) {
            mMapbeans.get(position).marker.remove();
            changeMarks(mMapbeans.get(position), true);
        }
    }

    public int getMarkerIndex(Marker marker) {
        for (int i = 0; i < mMapbeans.size(); i++) {
            Marker mMarker = mMapbeans.get(i).marker;
            // A bean whose marker is still null is skipped; when nothing matches, the method
            // returns -1.
            if (mMarker != null && mMarker.equals(marker)) {
                return i;
            }
        }
        return -1;
    }

    public BitmapDescriptor ImageNormalPress(boolean isFlag,Bitmap bitmap) {
        // Each call inflates a fresh marker layout and renders it into a bitmap descriptor with
        // fromView, so the image and background must be set before that conversion.
        View view = View.inflate(mContext, R.layout.view_map_mark, null);
        ImageView iv_mark_bg = (ImageView) view.findViewById(R.id.iv_mark_bg);
        CircleImageView civ_mark_img = (CircleImageView) view.findViewById(R.id.civ_mark_img);
        if (bitmap != null) {
            civ_mark_img.setImageBitmap(bitmap);
        }

        if (isFlag){
            iv_mark_bg.setBackgroundResource(R.mipmap.pic_map_red);
        }else{
            iv_mark_bg.setBackgroundResource(R.mipmap.pic_map_white);
        }

        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(view);
        return bitmapDescriptor;
    }

    public void removeMarks() {
        mChoosePos = -1;
        mMapbeans.clear();
        // aMap.clear removes every overlay from the map, the center pin included, so setMarkerIcon
        // must run again before addMarker.
        aMap.clear();
    }

    /**
     * Receives the final camera position after each move, whether or not a reverse geocode was
     * started.
     */
    public interface OnChangeFinishListener {
        void changeFinish(CameraPosition cameraPosition);
    }
}
