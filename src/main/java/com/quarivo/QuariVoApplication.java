/*
 * Application subclass that the platform creates once per process; onCreate stores the instance
 * for the static me() accessor, then starts the X5 web kernel, the map and location SDK, crash
 * reporting and push, in that order. Location fixes arrive asynchronously through mListener, which
 * replaces the cached LocationInfo and BDLocation only for GPS or network fixes. createLBSInfo and
 * getBdLocation hand out those cached values, which are null until the first accepted fix. The OSS
 * client is created lazily on the first getOosClient call and reused after that.
 */
package com.quarivo;

import android.app.Notification;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.sdk.android.oss.OSS;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.quarivo.utils.AliyunOosUtil;
import com.quarivo.utils.LogUtil;
import com.quarivo.utils.locations.ILBSProvider;
import com.quarivo.utils.locations.LocationInfo;
import com.quarivo.utils.locations.LocationService;

public class QuariVoApplication extends MultiDexApplication implements ILBSProvider{
    /**
     * Set in onCreate, so me() returns null for any code that runs before the application has been
     * created.
     */
    private static QuariVoApplication instance;
    //阿里云
    private OSS oosClient;
    //地理位置信息
    private LocationInfo lbsInfo=null;
    private BDLocation bdLocation;
    public LocationService locationService;
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the SDK setup below, so any code reached from those calls that uses me()
        // gets this instance rather than null.
        instance=this;
        initQbSdk();
        initBaiduLbsSDK();
        initBuglySDK();
        initJpushSDK();
    }
    public static QuariVoApplication me()
    {
        return instance;
    }


    private void initJpushSDK()
    {
        //推送
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        builder.statusBarDrawable = R.drawable.icon_app_logo;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  //设置为自动消失
        builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;  //设置为铃声、震动、呼吸灯闪烁都要
        JPushInterface.setDefaultPushNotificationBuilder(builder);//设置成所有infomations的默认
        // Registers the same builder under id 2 as well, so notifications that ask for builder 2
        // get the same icon, auto-cancel and sound, vibrate and lights defaults as the default
        // builder.
        JPushInterface.setPushNotificationBuilder(2, builder);
    }

    private void initBaiduLbsSDK()
    {
        // 在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext

        SDKInitializer.initialize(getApplicationContext());
        locationService=new LocationService(getApplicationContext());
        // mListener is a field initializer and so already runs during construction, before
        // onCreate, which means it is non-null here even though it is declared further down.
        locationService.registerListener(mListener);

        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        // 定位SDK
        // start之前，client对象必须setLocOption一次 ， locationService对象必须setLocationOption一次
        locationService.start();
    }

    private void initBuglySDK()
    {
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }
    private void initQbSdk() {
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.initX5Environment(QuariVoApplication.this,  new QbSdk.PreInitCallback() {

            @Override
            public void onCoreInitFinished() {
                LogUtil.println("系统内核加载完成");
            }

            @Override
            public void onViewInitFinished(boolean arg0) {
                LogUtil.println("系统视图初始化完成 "+arg0);
            }
        });
    }

    private void initOOSSDK()
    {
        oosClient=AliyunOosUtil.configureAliyunOSS(this);

    }
    /**
     * The first call builds the client through AliyunOosUtil, and later calls return that same
     * instance.
     */
    public OSS getOosClient() {
        if(oosClient==null)
        {
            initOOSSDK();
        }
        return oosClient;
    }

    /**
     * Creates nothing: it returns the last accepted fix, or null before any fix and after
     * deleteLBSInfo, and it returns the same object on every call until a new fix replaces it.
     */
    public LocationInfo createLBSInfo()
    {
        return lbsInfo;
    }


    public BDLocation getBdLocation() {
        return bdLocation;
    }

    /**
     * Only lbsInfo is cleared; bdLocation keeps the last raw fix.
     */
    public void deleteLBSInfo() {
        lbsInfo=null;
    }

    /**
     * 定位 监听
     */
    private BDAbstractLocationListener mListener =new BDAbstractLocationListener() {
        /**
         * 定位请求回调函数
         * @param location 定位结果
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null results and server errors are dropped here; other failure types pass this test
            // but are filtered out by the type check below.
            if (null != location && location.getLocType() != BDLocation.TypeServerError) {
                int locType= location.getLocType();

                // Only GPS and network fixes update the cache, and any other result type leaves
                // the previous values in place.
                if (BDLocation.TypeGpsLocation == locType || BDLocation.TypeNetWorkLocation == locType) {
                    LocationInfo locationInfo=new LocationInfo();
                    // The coordinates are kept as decimal text, for example 116.404 becomes
                    // "116.404".
                    locationInfo.setLontitude(String.valueOf(location.getLongitude()));
                    locationInfo.setLatitude(String.valueOf(location.getLatitude()));
                    locationInfo.setAddr(location.getAddrStr());
                    locationInfo.setDistrict(location.getDistrict());
                    locationInfo.setCity(location.getCity());
                    locationInfo.setStreet(location.getStreet());
                    locationInfo.setProvince(location.getProvince());
                    // Assigned only after every field is filled, so createLBSInfo never hands out
                    // a half-built object.
                    lbsInfo=locationInfo;
                    bdLocation=location;
                }

            }
        }

    };


}
