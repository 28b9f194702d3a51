package com.quarivo.utils.locations;

/**
 * 地理位置回调监听器
 */
public interface GeoLocationListener {
    /**
     * 定位成功回调
     *
     * @param address
     */
    void onSuccess(LocationInfo address);

    /**
     * 定位失败
     *
     * @param error
     */
    void onFailure(Object error);

}
