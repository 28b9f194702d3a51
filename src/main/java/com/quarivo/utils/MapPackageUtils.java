/*
 * Launches the Baidu, Gaode (AMap) or Tencent map app for a destination address, and holds the
 * geocoding and address-parsing helpers they share. openMap picks an opener by item constant. Each
 * opener derives a city with getCity, calls doGeoCoderBaidu with a callback, and builds and starts
 * the map app's URI intent inside that callback. doGeoCoderBaidu trims the address with
 * getFilterAddress before sending a Baidu geocode query. A missing map app shows up as a toast of
 * the matching ConstErrors message.
 */
package com.quarivo.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.inner.GeoPoint;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.quarivo.constants.ConstErrors;
import com.quarivo.utils.locations.LocationInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用于打开相关的地图包
 */
public class MapPackageUtils {

    /**
     * Values accepted by openMap's mapPackage argument; any other value makes openMap do nothing.
     */
    public static final int ITEM_BAIDU = 1;
    public static final int ITEM_TENCENT = 2;
    public static final int ITEM_GAODE = 3;


    /**
     * Subtracts fixed offsets from the Baidu longitude and latitude, then corrects the radius by a
     * sine term and the angle by a cosine term before projecting back. The result is returned as
     * one "lng,lat" string at full double precision.
     */
    String bd_decrypt(double bd_lng, double bd_lat){
        double X_PI = Math.PI * 3000.0 / 180.0;
        double x = bd_lng - 0.0065;
        double y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        double gg_lng = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return gg_lng+","+gg_lat;
    }

    /**
     * Collects every installed package name and tests membership, so the check is an exact,
     * case-sensitive match; a null package list gives false.
     */
    public static boolean isAvailable(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();//用于存储所有已安装程序的包名
        //从pinfo中将包名字逐一取出，压入pName list中
        if(pinfo != null){
            for(int i = 0; i < pinfo.size(); i++){
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    /**
     * Dispatches on mapPackage. Substituting an empty LocationInfo lets every opener call its
     * getters without null checks.
     */
    public static void openMap(Context context,int mapPackage, LocationInfo locationInfo, String target){
        //没有缓存的定位时也要能打开地图(起点信息为空)
        if(locationInfo == null){ locationInfo = new LocationInfo(); }
        if(mapPackage == ITEM_BAIDU){
            openMapBaidu(context,locationInfo,target);
        }else if(mapPackage == ITEM_GAODE){
            openMapGaode(context,locationInfo,target);
        }else if(mapPackage == ITEM_TENCENT){
            openMapTencent(context,locationInfo,target);
        }
    }

    public static void openMapBaidu(final Context context, final LocationInfo locationInfo, final String target){
        String city = getCity(target);
        // The intent is built inside the callback, so it starts only once doGeoCoderBaidu reports
        // a point or null.
        doGeoCoderBaidu(context, city, target, new OnGeoPointCodec() {
            @Override
            public void onCodec(LatLng latLng) {
                try {
                    Intent i1 = new Intent();
                    String slon = locationInfo.getLontitude();
                    String slat = locationInfo.getLatitude();
                    String sName = locationInfo.getAddr();
                    String dName = target;
                    if (sName != null && sName.length() != 0) {
                        sName += ("|latlng:" + slat + "," + slon);
                        sName = "name:" + sName;
                    }
                    // With a point, the destination becomes "name:<target>|latlng:<lat>,<lon>";
                    // without one, it stays the raw target text.
                    if (latLng != null) {
                        String dlat = latLng.latitude + "";
                        String dlon = latLng.longitude + "";
                        dName += ("|latlng:" + dlat + "," + dlon);
                        dName = "name:" + dName;
                    }
                    i1.setData(Uri.parse("baidumap://map/geocoder?src=andr.baidu.openAPIdemo&address=" + dName));
                    // FLAG_ACTIVITY_NEW_TASK is required because context may be a non-Activity
                    // context such as the application.
                    i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//必备 打开外部Activity
                    context.startActivity(i1);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached when no app handles the baidumap URI, which makes startActivity
                    // throw, or when building the intent fails.
                    CommonUtils.toast(ConstErrors.ENOT_MAP_BAIDU.getMsg());
                }
            }
        });
    }

    public static void openMapGaode(final Context context, final LocationInfo locationInfo,final String target){
        String city = getCity(target);
        doGeoCoderBaidu(context, city, target, new OnGeoPointCodec() {
            @Override
            public void onCodec(LatLng latLng) {
                try {
                    String slon = locationInfo.getLontitude();
                    String slat = locationInfo.getLatitude();
                    String sName = locationInfo.getAddr();
                    String dName = target;
                    if (sName != null && sName.length() != 0) {
                        sName = "&slat=" + slat + "&slon=" + slon;
                    }
                    if (latLng != null) {
                        //高德拿百度的是要转换的
                        try {
                            double dlat = latLng.latitude;
                            double dlon = latLng.longitude;
                            // 将百度的坐标转换为高德地图的坐标，省得搞偏了。
                            CoordinateConverter converter = new CoordinateConverter(context);
                            // 待转换坐标类型
                            converter.from(CoordinateConverter.CoordType.BAIDU);
                            // sourceLatLng待转换坐标点
                            DPoint sourceLatLng = new DPoint();
                            sourceLatLng.setLatitude(dlat);
                            sourceLatLng.setLongitude(dlon);
                            converter.coord(sourceLatLng);
                            // 执行转换操作
                            DPoint gaodePoint = converter.convert();

                            dlat = gaodePoint.getLatitude();
                            dlon = gaodePoint.getLongitude();

                            dName = "&dlat=" + dlat + "&dlon=" + dlon;
                        }catch (Exception e){
                            // If the conversion throws, the unconverted Baidu values are used
                            // instead.
                            dName = "&dlat=" + latLng.latitude + "&dlon=" + latLng.longitude;
                        }
                    }
                    //拼装地址
                    String uriString = "androidamap://poi?sourceApplication=softname&keywords=" + target + "&dev=0";
                    //将功能Scheme以URI的方式传入data
                    Uri uri = Uri.parse(uriString);
                    //启动该页面即可
                    Intent intent = new Intent();
                    intent.setData(uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//必备 打开外部Activity
                    context.startActivity(intent);
                } catch (Exception e) {
                    // Any failure, including having no app for the androidamap scheme, shows the
                    // Gaode error toast; the exception is not printed.
                    CommonUtils.toast(ConstErrors.ENOT_MAP_GAODE.getMsg());
                }
            }
        });
    }

    public static void openMapTencent(final Context context, final LocationInfo locationInfo,final String target){
        String city = getCity(target);
        doGeoCoderBaidu(context, city, target, new OnGeoPointCodec() {
            @Override
            public void onCodec(LatLng latLng) {
                try {
                    Intent i1 = new Intent();
                    String slon = locationInfo.getLontitude();
                    String slat = locationInfo.getLatitude();
                    String sName = locationInfo.getAddr();
                    String dName = target;
                    if (latLng != null) {
                        double dlat = latLng.latitude;
                        double dlon = latLng.longitude;
                    }
                    if (sName != null && sName.length() != 0) {

                    }
                    // Tencent Maps is opened as a keyword search on the raw target text.
                    i1.setData(Uri.parse("qqmap://map/search?keyword=" + target + "&referer=YOUR_TENCENT_MAP_KEY"));
                    i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//必备 打开外部Activity
                    context.startActivity(i1);
                } catch (Exception e) {
                    CommonUtils.toast(ConstErrors.ENOT_MAP_TENCENT.getMsg());
                }
            }
        });
    }

    /**
     * Uses the platform Geocoder and takes the first of up to ten matches, scaling its degrees by
     * 1E6 into a GeoPoint. Returns null when the address is empty or the lookup throws
     * IOException.
     */
    @Deprecated
    private static GeoPoint doGeoCoder(Context context,String city,String address){
        Geocoder gc = new Geocoder(context, Locale.getDefault());
        GeoPoint p = null;
        try {
            List<Address> ads = gc.getFromLocationName(address, 10);
            if (address != null && address.length() > 0) {
                Address location = ads.get(0);
                p = new GeoPoint(location.getLatitude() * 1E6, location.getLongitude() * 1E6);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return p;
    }

    /**
     * Callback for doGeoCoderBaidu; receives the Baidu coordinate, or null when geocoding gives no
     * usable result.
     */
    public interface OnGeoPointCodec{
        void onCodec(LatLng latLng);
    }

    public static void doGeoCoderBaidu(final Context context,final String city,final String address,final OnGeoPointCodec codecListener){
        if(codecListener != null){
            codecListener.onCodec(null);
            return;
        }
        GeoCoder mSearch = GeoCoder.newInstance();
        // Forwards result.getLocation() on success, and null for a missing result or any error
        // code. Reverse-geocoding results are ignored.
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    System.out.println("没有东西吗");
                    if(codecListener != null)
                        codecListener.onCodec(null);
                }else{
                    System.out.print("获取地理编码结果为"+result.getAddress()+","+result.getLocation()+","+result.toString());
                    if(codecListener != null)
                        codecListener.onCodec(result.getLocation());
                }
            }
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // 不处理反向地理编码结果
            }
        };
        mSearch.setOnGetGeoCodeResultListener(listener);
        // The query combines the caller's city with the address trimmed by getFilterAddress; the
        // result comes back through the listener above.
        mSearch.geocode(
                new GeoCodeOption()
                .city(city)
                .address(getFilterAddress(address))
        );
    }

    /**
     * 获取地点[xx市],如果有市,则市前面的地名算是地点
     */
    public static String getCity(String address) {
        if (address == null || address.length() == 0) {
            return "";
        }
        // Greedy matching with DOTALL keeps everything up to the last 市, so "广东省深圳市南山区" gives
        // "广东省深圳市". The second pattern then drops the province, giving "深圳市". Without a 省 the
        // prefix is kept whole, so "北京市朝阳区" gives "北京市". An address with no 市 gives "".
        Pattern p = Pattern.compile("(.*市).*", Pattern.UNIX_LINES | Pattern.MULTILINE | Pattern.DOTALL);
        Matcher m = p.matcher(address);
        if (m.matches()) {
            String city = m.group(1);
            p = Pattern.compile("(.*省)(.*市)", Pattern.UNIX_LINES | Pattern.MULTILINE | Pattern.DOTALL);
            m = p.matcher(city);
            if (m.matches()) {
                city = m.group(2);
            }
            return city;
        }
        return "";
    }

    /**
     * 截取地址到最后一个村、路、旗、州、洲、区、镇、县或市为止
     */
    private static String getFilterAddress(String addr) {
        // Suffixes are tried in the fixed order 村, 路, 旗, 州, 洲, 区, 镇, 县, 市, not by their position
        // in the text, and the first one present cuts the text after its last occurrence. So
        // "深圳市南山区科技路10号" becomes "深圳市南山区科技路", and "广州市天河区" becomes "广州" because 州 is checked
        // before 区. An address with none of these is returned unchanged, and null or empty gives
        // "".
        if( null == addr || addr.length() == 0 )
            return "";
        if (addr.contains("村")) {
            int lastIndex = addr.lastIndexOf("村");
            String addr2 = addr.substring(0, lastIndex) + "村";
            return addr2;
        } else if (addr.contains("路")) {
            int lastIndex = addr.lastIndexOf("路");
            String addr2 = addr.substring(0, lastIndex) + "路";
            return addr2;
        } else if (addr.contains("旗")) {
            int lastIndex = addr.lastIndexOf("旗");
            String addr2 = addr.substring(0, lastIndex) + "旗";
            return addr2;
        } else if (addr.contains("州")) {
            int lastIndex = addr.lastIndexOf("州");
            String addr2 = addr.substring(0, lastIndex) + "州";
            return addr2;
        } else if (addr.contains("洲")) {
            int lastIndex = addr.lastIndexOf("洲");
            String addr2 = addr.substring(0, lastIndex) + "洲";
            return addr2;
        } else if (addr.contains("区")) {
            int lastIndex = addr.lastIndexOf("区");
            String addr2 = addr.substring(0, lastIndex) + "区";
            return addr2;
        } else if (addr.contains("镇")) {
            int lastIndex = addr.lastIndexOf("镇");
            String addr2 = addr.substring(0, lastIndex) + "镇";
            return addr2;
        } else if (addr.contains("县")) {
            int lastIndex = addr.lastIndexOf("县");
            String addr2 = addr.substring(0, lastIndex) + "县";
            return addr2;
        } else if (addr.contains("市")) {
            int lastIndex = addr.lastIndexOf("市");
            String addr2 = addr.substring(0, lastIndex) + "市";
            return addr2;
        }
        return addr;
    }
}
