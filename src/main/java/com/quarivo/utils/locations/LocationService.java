/*
 * Wraps one LocationClient built with a default option set (GPS on, address requested) and exposes
 * listener registration, option changes and start. A listener has to be registered before start
 * for that result to reach it. Option changes and start both take objLock, so they never
 * interleave with each other.
 */
package com.quarivo.utils.locations;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位服务的封装, 整个应用共用一个(QuariVoApplication.locationService)
 */
public class LocationService {
    private LocationClient client = null;
    private LocationClientOption mOption;
    /**
     * Guards client creation, option changes and start.
     */
    private final Object objLock = new Object();

    public LocationService(Context locationContext) {
        synchronized (objLock) {
            if (client == null) {
                client = new LocationClient(locationContext);
                client.setLocOption(getDefaultLocationClientOption());
            }
        }
    }

    /**
     * 注册定位监听
     */
    public boolean registerListener(BDAbstractLocationListener listener) {
        boolean isSuccess = false;
        if (listener != null) {
            // Returns false only for a null listener. Each call adds the listener to the client,
            // and this class has no way to remove one.
            client.registerLocationListener(listener);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 设置定位参数
     */
    public boolean setLocationOption(LocationClientOption option) {
        boolean isSuccess = false;
        // A null option is ignored and reported as false, so the current option stays in force.
        if (option != null) {
            synchronized (objLock) {
                client.setLocOption(option);
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * 默认定位参数: 打开GPS, 需要地址信息
     */
    public LocationClientOption getDefaultLocationClientOption() {
        // Built once and cached. Later calls return the same object, so any change a caller makes
        // to it is shared by every later use.
        if (mOption == null) {
            mOption = new LocationClientOption();
            mOption.setOpenGps(true);
            mOption.setIsNeedAddress(true);
        }
        return mOption;
    }

    /**
     * 开始定位; 已经开始时重新请求一次定位, 所以每次调用都会得到新的定位结果
     */
    public void start() {
        synchronized (objLock) {
            // isStarted tells the first call from later ones: the first call starts the client,
            // and later calls ask for a fresh fix without restarting it.
            if (client.isStarted()) {
                client.requestLocation();
            } else {
                client.start();
            }
        }
    }
}
