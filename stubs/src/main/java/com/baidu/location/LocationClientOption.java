// Stand-in for the Baidu location SDK (com.baidu.location): options of a LocationClient.
package com.baidu.location;

public class LocationClientOption {

    private boolean openGps = false;
    private boolean isNeedAddress = false;

    /** 是否使用 GPS 定位(否则只用网络定位) */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public boolean isOpenGps() {
        return openGps;
    }

    /** 是否需要地址信息(省、市、区、街道) */
    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public boolean isNeedAddress() {
        return isNeedAddress;
    }
}
