/*
 * Serializable carrier recording which screen a device operation came from and the DeviceBindBean
 * it concerns; both fields are null until set. The static strings name the sources and target
 * screens that callers assign to from or compare against it.
 */
package com.quarivo.dto.entity;

import java.io.Serializable;

public class IntentDeviceOperation implements Serializable {
    public static String FROM_DeviceSingleUnbindFragment = "FROM_DeviceSingleUnbindFragment";
    public static String FROM_DeviceUnbindFragment = "FROM_DeviceUnbindFragment";
    public static String FROM_LOGIN_DEVICE_AUDIT = "FROM_LOGIN_DEVICE_AUDIT";
    public static String FROM_MINE = "FROM_MINE";
    public static String FROM_TMP = "FROM_TMP";

    public String from = null;//记录跳转来源
    public DeviceBindBean deviceBindBean = null;

    public final static String ToDeviceBindFragment = "DeviceBindFragment";
    public final static String FROM_NATIVE = "nt";
    public final static String ToDeviceBindResultFragment = "DeviceBindResultFragment";
}
