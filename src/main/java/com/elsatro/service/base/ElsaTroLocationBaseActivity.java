/*
 * Runs one high-accuracy AMap location fix and hands the result to the subclass through
 * setLocationAddress. startLocation checks both location permissions first. If either is missing,
 * it requests the pair with code 200 and returns, so locating happens only on a later call once
 * the permissions are granted. mLocationClient is the shared state: each start builds a new
 * client, and stopLocation tears it down, called by the listener on the first callback and by
 * onDestroy on exit.
 */
package com.elsatro.service.base;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.elsatro.service.utils.PermissionUtils;

/**
 * 带定位的BaseActivity：startLocation() 取一次定位，结果经 setLocationAddress 交给子类。
 * 没有定位权限时先以请求码200申请权限（结果由子类的 onRequestPermissionsResult 处理，如 WelcomeActivity）。
 */
public abstract class ElsaTroLocationBaseActivity extends ElsaTroBaseActivity {

    /**
     * 定位权限的请求码
     */
    protected static final int REQUEST_LOCATION_PERMISSION = 200;

    /**
     * Checked one by one in startLocation but always requested as the whole array, so a single
     * missing entry asks for both again.
     */
    protected static final String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private AMapLocationClient mLocationClient;

    /**
     * 开始定位（单次）。缺少权限时只申请权限，不定位。
     */
    protected void startLocation() {
        for (String permission : PERMISSIONS_LOCATION) {
            if (!PermissionUtils.hasPermission(this, permission)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, REQUEST_LOCATION_PERMISSION);
                return;
            }
        }
        // Drops any client left from an earlier start, so calling startLocation twice never leaves
        // two clients reporting.
        stopLocation();
        mLocationClient = new AMapLocationClient(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationClient.setLocationOption(option);
        mLocationClient.setLocationListener(mLocationListener);
        mLocationClient.startLocation();
    }

    private final AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // 只定位一次：拿到结果就结束定位
            stopLocation();
            // Success needs a non-null fix with error code 0; every other case reaches the
            // subclass as (null, null).
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                setLocationAddress(aMapLocation.getAddress(), aMapLocation);
            } else {
                setLocationAddress(null, null);
            }
        }
    };

    /**
     * Does nothing when no client exists, so the listener and onDestroy can both call it in either
     * order.
     */
    private void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    /**
     * 定位结果
     *
     * @param address      地址，定位失败时为null
     * @param aMapLocation 定位信息，定位失败时为null
     */
    protected abstract void setLocationAddress(String address, AMapLocation aMapLocation);

    @Override
    protected void onDestroy() {
        // Releases a client still waiting for its fix when the Activity is destroyed.
        stopLocation();
        super.onDestroy();
    }
}
