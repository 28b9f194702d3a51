/*
 * Returns the Wi-Fi MAC address as text. It tries the wlan0 interface first, then WifiManager, and
 * returns an empty string when neither yields one. Every failure path ends in "" rather than null.
 */
package com.quarivo.utils.osinfo;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 获取设备的 WiFi MAC 地址
 */
public class MacUtils {

    public static String getMobileMAC(Context context) {
        //先读 wlan0 网卡的硬件地址
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the wlan0 interface is considered; all others are skipped.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null || macBytes.length == 0) {
                    // A missing address ends the interface search and falls through to the
                    // WifiManager lookup.
                    break;
                }
                StringBuilder res = new StringBuilder();
                for (byte b : macBytes) {
                    if (res.length() > 0) {
                        res.append(":");
                    }
                    // Masking with 0xff stops sign extension. Byte -1 would format as "ffffffff"
                    // without it and becomes "ff" with it, giving colon-separated two-digit pairs.
                    res.append(String.format("%02x", b & 0xff));
                }
                return res.toString();
            }
        } catch (Throwable t) {
            // Any failure while listing interfaces falls through to WifiManager.
            t.printStackTrace();
        }
        //再从 WifiManager 读取
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress();
            }
        }
        return "";
    }
}
