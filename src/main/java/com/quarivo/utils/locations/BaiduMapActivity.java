/*
 * Screen that shows a destination address on a Baidu map and, in parallel, looks up the user's own
 * position. initViews reads a ParamAidPreviewMap from the launching intent, inflates the map stub
 * after a short delay, geocodes the target address, centres the map there and adds a marker and a
 * tappable info window. Tapping the window opens a dialog that hands the address and current
 * location to an external map app. A BaiduLBSSyncTask polls the application for the user's
 * location and only shows a toast on failure. Lifecycle calls are forwarded to the MapView once it
 * exists, and onDestroy detaches and stops the lookup task.
 */
package com.quarivo.utils.locations;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.quarivo.BaseActivity;
import com.quarivo.R;
import com.quarivo.QuariVoApplication;
import com.quarivo.constants.ConstErrors;
import com.quarivo.dialogs.MapChooserDialog;
import com.quarivo.dtovue.ParamAidPreviewMap;
import com.quarivo.utils.CommonUtils;
import com.quarivo.utils.MapPackageUtils;

public class BaiduMapActivity extends BaseActivity {
    MapView mMapView;
    ViewStub vmmap_stub;
    BaiduMap mBaiduMap;
    ParamAidPreviewMap paramMap;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_baidumap);

    }

    @Override
    public void initViews() {
        super.initViews();
        Intent tempIntent = getIntent();
        // When the extra is missing, paramMap stays null, and the code below treats that as no
        // address.
        if (null != tempIntent && tempIntent.hasExtra(KEY_PREVIEW_MAP)) {
            paramMap = (ParamAidPreviewMap) tempIntent.getSerializableExtra(KEY_PREVIEW_MAP);
        }
        vmmap_stub = findViewById(R.id.vmmap_stub);

        final Handler handler = new Handler();
        // mMapView and mBaiduMap stay null until this runnable runs, which is why the lifecycle
        // methods check for null.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                vmmap_stub.inflate();
                mMapView = findViewById(R.id.mmap);
                mBaiduMap = mMapView.getMap();
                mBaiduMap.setTrafficEnabled(true);
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                mBaiduMap.setIndoorEnable(true);
                //定位需要到的约查的房间的位置
                String targetAddress = null == paramMap ? null : paramMap.targetAddress;
                if (null != targetAddress && targetAddress.length() != 0) {
                    // The city taken from the address is passed to the geocoder along with the
                    // full address.
                    String city = MapPackageUtils.getCity(targetAddress);
                    MapPackageUtils.doGeoCoderBaidu(getBaseContext(), city, targetAddress,
                            new MapPackageUtils.OnGeoPointCodec() {
                                @Override
                                public void onCodec(final com.baidu.mapapi.model.LatLng point) {
                                    // Map and toast changes are posted to the UI thread from the
                                    // geocoder callback.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            System.out.println("进入系统---加载UI--解码位置");
                                            // A null point means the address could not be
                                            // geocoded; the map keeps its default view and no
                                            // marker is added.
                                            if (null == point) {
                                                CommonUtils.toast(ConstErrors.ELBS_BORROWER_INFO.getMsg());
                                                return;
                                            }
                                            MapStatus mMapStatus = null;
                                            MapStatus.Builder builder = new MapStatus.Builder();
                                            mMapStatus = builder.target(point).build();
                                            mBaiduMap.setMapStatus(
                                                    MapStatusUpdateFactory.newMapStatus(mMapStatus));
                                            addMarker(point);
                                            addInfoWindow(point);
                                        }
                                    });
                                }
                            });

                } else {
                    // Reached when there is no parameter or the address is empty.
                    CommonUtils.toast("无法定位到你要的拜访地址");
                }
            }
        }, 50);


        //定位自己
        baiduLBSAreaSyncTask = new BaiduLBSSyncTask(10);
        // With a limit of 10, the task makes up to nine provider calls about one second apart.
        baiduLBSAreaSyncTask.setLbsProvider(QuariVoApplication.me());
        baiduLBSAreaSyncTask.setLbsTaskResult(new ILBSTaskResult() {
            @Override
            public void onReport(final boolean finish, final LocationInfo locationInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("进入系统---加载UI--解码位置--定位自己");
                        // A successful lookup changes nothing on screen; only failure is shown to
                        // the user.
                        if (!finish) {
                            CommonUtils.toast(ConstErrors.ELBS_INFO.getMsg());
                        }
                    }
                });
            }
        });
        // Both setters run before start, so the thread sees the provider and callback from its
        // first round.
        baiduLBSAreaSyncTask.start();
    }

    private BaiduLBSSyncTask baiduLBSAreaSyncTask;

    private void addMarkerText(com.baidu.mapapi.model.LatLng point) {
        TextOptions ooText = new TextOptions()
                .position(point)
                .text("我是1024过节测试中")
                .zIndex(9)
                .bgColor(0xAAFFFF00)
                .fontSize(24)
                .fontColor(0xFFFF00FF)
                .text("百度地图SDK x \n我是1024")
                .rotate(-30);
        mBaiduMap.addOverlay(ooText);
    }

    /**
     * Places the destination marker with the dingwei icon at z-index 9.
     */
    private void addMarker(com.baidu.mapapi.model.LatLng point) {
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_dingwei);

        //构建MarkerOption，用于在地图上添加Marker
        MarkerOptions option = new MarkerOptions()
                .position(point)
                .zIndex(9)
                .icon(bitmap);

        //在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);
    }

    /**
     * Also sets the my-location display to NORMAL mode with direction shown and the same icon,
     * then shows a clickable address popup above the point.
     */
    private void addInfoWindow(com.baidu.mapapi.model.LatLng point) {
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_dingwei);
        MyLocationConfiguration config = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL,
                true,
                bitmap);
        mBaiduMap.setMyLocationConfiguration(config);
        View popwin = View.inflate(getApplicationContext(), R.layout.popwin_baidumap_useraddress, null);
        TextView vtext = popwin.findViewById(R.id.vtext);
        // An empty string is shown, and later passed on, when no parameter arrived.
        final String targetAddress = null == paramMap ? "" : paramMap.targetAddress;
        vtext.setText(targetAddress);

        popwin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapChooserDialog dialog = new MapChooserDialog(BaiduMapActivity.this);
                dialog.setOnMapSelectedListener(new MapChooserDialog.OnMapSelectedListener() {
                    @Override
                    public void onItemSelected(int mapType) {
                        // The location is fetched fresh at tap time from the application rather
                        // than taken from the background task's report.
                        LocationInfo locationInfo = QuariVoApplication.me().createLBSInfo();
                        MapPackageUtils.openMap(BaiduMapActivity.this, mapType, locationInfo, targetAddress);
                    }
                });
                dialog.show();
            }
        });
        // The last argument is the popup's vertical offset from the point.
        InfoWindow infoWindow = new InfoWindow(popwin, point, -30);
        mBaiduMap.showInfoWindow(infoWindow);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        // The back box only finishes this screen.
        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vtitle.setText("目的地");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A lookup still running is ended without reporting to this closed screen.
        if (null != baiduLBSAreaSyncTask) {
            baiduLBSAreaSyncTask.setLbsTaskResult(null);
            baiduLBSAreaSyncTask.closeTask();
        }
        // mMapView is still null if the screen is destroyed before the delayed inflation has run.
        if (null != mMapView) {
            mMapView.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mMapView) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mMapView) {
            mMapView.onPause();
        }
    }
}
