/*
 * Shows an AMap map where the user can check a location and return it to the calling screen. The
 * caller may pass a Bundle extra "bundle" holding a LatLng "mPoint" and a description "des", which
 * are used to place the first marker and centre the map. LocationUtil does the marker, camera and
 * geocoding work and reports reverse-geocode results back to onRegeocodeSearched. That callback
 * writes the address into the marker snippet and keeps it in address. The right-hand "确定" button
 * then returns the point and address through setResultData.
 */
package com.elsatro.service.ui2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.utils.LocationUtil;

/**
 * 地图界面
 */
public class MapActivity extends ElsaTroBaseActivity implements
		GeocodeSearch.OnGeocodeSearchListener {
	/**
	 * Set only from the launching intent's bundle. It stays null when the activity is started
	 * without one.
	 */
	private LatLng startPoint;

	public static final int REQUEST_CODE_SEARCH = 121;

	private LocationUtil locationUtil;

	private MapView mapView;

	/**
	 * Holds the last successful reverse-geocode result. It stays null until one arrives, and while
	 * it is null setResultData returns no result.
	 */
	private RegeocodeAddress address = null;

	private ImageView iv_back_pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		setTitle("地图");
		setRightText("确定");

		mapView = (MapView) findViewById(R.id.map);
		// The MapView must receive onCreate with the saved state before any map work, and the
		// lifecycle overrides at the end of the class keep forwarding the other callbacks to it.
		mapView.onCreate(savedInstanceState);

		iv_back_pos = (ImageView) findViewById(R.id.iv_back_pos);
		iv_back_pos.setOnClickListener(this);

		init();
	}

	private void init() {

		// The geocode listener is registered before any marker is added, so reverse-geocode
		// results for markers placed later come back to this activity.
		locationUtil = new LocationUtil(this, mapView);
		locationUtil.setMarkerIcon(R.mipmap.ic_map_location_normal);
		locationUtil.setGeocodeSearchListener(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.map_view_infowindow, null);
		TextView tv_content = (TextView) view.findViewById(R.id.snippet);
		locationUtil.setInfoWindow(view, tv_content);

		// With no "bundle" extra the map opens with no marker and no camera move.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			startPoint = bundle.getParcelable("mPoint");
			locationUtil.addMarker(startPoint, bundle.getString("des"));
			locationUtil.move(startPoint);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_leftmenu:
			finish();
			break;
		case R.id.btn_rightmenu:
			setResultData();
			finish();
			break;
		case R.id.iv_back_pos:
			// Starts location updates and then moves the camera to each fix, which returns the map
			// to the device's own position.
			locationUtil.activate(null);
			locationUtil.setAmLocationListener(new AMapLocationListener() {
				@Override
				public void onLocationChanged(AMapLocation aMapLocation) {
					locationUtil.move(new LatLng(aMapLocation.getLatitude(),
							aMapLocation.getLongitude()));
				}
			});
			break;
		}
	}

	@Override
	public void onRegeocodeSearched(final RegeocodeResult result, int rCode) {
		// 1000: reverse geocoding succeeded
		if (rCode == 1000) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				// Each successful search overwrites the stored address, so the result returned
				// later is the most recent one.
				address = result.getRegeocodeAddress();
				// The parts are joined with no separator: province, city, district, township,
				// first road name (if any), then street number.
				locationUtil.getLocationMarker().setSnippet(
						address.getProvince()
								+ address.getCity()
								+ address.getDistrict()
								+ address.getTownship()
								+ (address.getRoads().isEmpty() ? ""
										: address.getRoads().get(0).getName())
								+ address.getStreetNumber().getNumber());

				locationUtil.getLocationMarker().showInfoWindow();
			}
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
	}

	private void setResultData() {
		Intent intent = new Intent();
		// Both a point from LocationUtil and a geocoded address are required. Otherwise no result
		// is set, and finish() closes the screen without returning data.
		if (locationUtil.getmLatLonPoint() != null && address != null) {
			intent.putExtra("point", pointToLat(locationUtil.getmLatLonPoint()));
			intent.putExtra("address", address);
			setResult(RESULT_OK, intent);
		}
	}

	private LatLng pointToLat(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}

	/**
	 * Results from the search screen carry a LatLng under "point". The camera is moved there, and
	 * a missing Intent is ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_SEARCH:
			LatLng point = (LatLng) data.getExtras().get("point");
			locationUtil.move(point);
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
