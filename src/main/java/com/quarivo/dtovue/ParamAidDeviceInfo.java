/*
 * Carries the operating system, its version, a device ID and name.
 */
package com.quarivo.dtovue;

public class ParamAidDeviceInfo extends VuePageParam {
    public String os;
    public String osversion;
    // 设备编号
    public String uuid;
    // 设备名称
    public String devicename;

}
