/*
 * Gathers identifiers of the running Android device and its network into a DeviceOsInfo: build
 * calls each getter once and stores the result. Every getter handles its own failures by returning
 * an empty string rather than throwing, so build always returns a filled object. The phone
 * identifiers need the READ_PHONE_STATE permission and come back empty without it.
 */
package com.quarivo.utils.osinfo;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 设备信息工具类
 */

public class DeviceOsInfoUtil {
    public static String getOsName(Context context){
        return "android";
    }
    public static String getOsModel(Context context){
        return Build.MODEL + "," + Build.DISPLAY + "," + Build.MANUFACTURER + "," + Build.DEVICE;
    }
    public static String getOsVersion(Context context){
        return Build.VERSION.SDK_INT + "";
    }
    public static String getOsVersionRelease(Context context){
        return Build.VERSION.RELEASE;
    }
    //获取手机的IMEI//IMEI是International Mobile Equipment Identity （国际移动设备标识）
    public static String getOsIMEI(Context context){
        // On Android M and later, one identifier is read per phone slot and joined with commas, so
        // two slots give "id0,id1". A slot that returns null is appended as the text "null".
        // Earlier versions read a single identifier. Without the permission, or if any call
        // throws, the empty string is returned.
        String device_id = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                StringBuffer sb=new StringBuffer();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    for(int i=0;i<telephonyManager.getPhoneCount();i++){
                        if(i>0){
                            sb.append(",");
                        }
                        sb.append(telephonyManager.getDeviceId(i));
                    }
                } else {
                    sb.append(telephonyManager.getDeviceId());
                }
                return sb.toString();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return device_id;
    }
    //获取手机的IMSI（国际移动用户识别码）
    public static String getOsIMSI(Context context){
        String IMSI = "";
        try{
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(EasyPermissions.hasPermissions(context,Manifest.permission.READ_PHONE_STATE)){
                // getSubscriberId can return null when the value is unavailable, so it is
                // normalized to the empty string.
                IMSI = telephonyManager.getSubscriberId();
                if(IMSI==null){
                    IMSI="";
                }
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
        return IMSI;
    }
    //获取设备的WiFi MAC地址
    public static String getOsWifiMac(Context context){
        // Any failure inside MacUtils, including a thrown Error, yields the empty string.
        try {
            return MacUtils.getMobileMAC(context);
        }catch (Throwable t){
            return "";
        }
    }
    public static String getOsIp(Context context){
        try {
            // Returns the first non-loopback IPv4 address in the order the interfaces and their
            // addresses are enumerated. With both Wi-Fi and mobile data up, the address chosen
            // depends on that order. IPv6 addresses are skipped, and the empty string means none
            // was found or listing failed.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()&&InetAddressUtils.isIPv4Address(inetAddress
                            .getHostAddress())) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        }
        catch (SocketException ex){
            Log.e("WifiIpAddress", ex.toString());
        }
        return "";
    }

    public static DeviceOsInfo build(Context context){
        DeviceOsInfo deviceOsInfo=new DeviceOsInfo();
        String IMEI=getOsIMEI(context);
        // Replaces an empty IMEI with "imeidefault" so that field is never blank. IMSI, IP and MAC
        // are stored as returned and can be empty.
        if(IMEI==null||IMEI.length()==0){
            deviceOsInfo.setOsImei("imeidefault");
        }else{
            deviceOsInfo.setOsImei(IMEI);
        }
        deviceOsInfo.setOsImsi(getOsIMSI(context));
        deviceOsInfo.setOsIp(getOsIp(context));
        deviceOsInfo.setOsModel(getOsModel(context));
        deviceOsInfo.setOsName(getOsName(context));
        // Release name and SDK level joined, e.g. "9,28" on an Android 9 device.
        deviceOsInfo.setOsVersion(getOsVersionRelease(context)+","+getOsVersion(context));
        deviceOsInfo.setOsWifimac(getOsWifiMac(context));
        return deviceOsInfo;
    }

}
