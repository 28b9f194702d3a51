/*
 * Answers the web page's location request. receive stores the parsed request and checks both
 * location permissions. With permission, whether already held or granted later, the start routine
 * clears cached location on the application object, may show a loading dialog, and runs a location
 * task whose callback builds a ParamAidLbs reply. send logs that reply and pushes it to both web
 * views under AID_001_LBS. A denial also sends a reply, but it carries only type.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.quarivo.BaseActivity;
import com.quarivo.QuariVoApplication;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dialogs.LoadingDialog;
import com.quarivo.dtovue.ParamAidLbs;
import com.quarivo.utils.locations.BaiduLBSSyncTask;
import com.quarivo.utils.locations.ILBSTaskResult;
import com.quarivo.utils.locations.LocationInfo;
import com.quarivo.utils.locations.LocationService;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 此类通过百度定位SDK进行系统的定位。
 * 供基础的原生功能使用，提供给JS调用。
 * */
public class ControllerAidLBS extends ControllerBase<ParamAidLbs>{

    public ControllerAidLBS(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public void receive(String type, String data) {
        Gson gson = new Gson();
        // Null data keeps the parameter from an earlier call, and that parameter later supplies
        // notRequiredLoading and type.
        if(data != null){
            ParamAidLbs param = gson.fromJson(data,ParamAidLbs.class);
            setParam(param);
        }
        requestPermission();
    }

    @Override
    public void send(String data) {
        System.out.println("定位的系统的物理位置为"+data);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(activity != null && activity instanceof HomeWebActivity){
                    ConstVuePage.send(((HomeWebActivity) activity).webview,ConstVuePage.AID_001_LBS, data);
                    ConstVuePage.send(((HomeWebActivity) activity).webViewNative,ConstVuePage.AID_001_LBS, data);
                }
            }
        });
    }

    /**
     * 申请定位权限
     */
    public void requestPermission() {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Both fine and coarse location must be held. If either is missing, EasyPermissions asks
        // for both under RC_PERMISSION_AID_LBS, and this class answers the outcome in
        // onPermissionsGranted and onPermissionsDenied.
        if (EasyPermissions.hasPermissions(activity, perms)) {
            doStartRetainBaiduLocation();
        } else {
            EasyPermissions.requestPermissions(activity, "请同意相关权限", BaseActivity.RC_PERMISSION_AID_LBS, perms);
        }
    }

    private void doStartRetainBaiduLocation() {
        // Cached location info is deleted before the task starts and again after its report, so
        // none from an earlier request is left on the application object.
        QuariVoApplication.me().deleteLBSInfo();
        String notLoadingVal = getParam() == null ? null : getParam().notRequiredLoading;
        boolean hasNotLoading = false;
        // Only the exact string "1" suppresses the loading dialog. A null parameter, a null field
        // or any other value, such as "0", shows it.
        if(notLoadingVal != null && notLoadingVal.equals("1")){
            hasNotLoading = true;
        }

        final LoadingDialog ld = new LoadingDialog(activity);
        // The flag is copied into a final local because the anonymous callback below captures it.
        final boolean hasNotLoading1 = hasNotLoading;
        if(!hasNotLoading){
            ld.show();
        }
        BaiduLBSSyncTask task = new BaiduLBSSyncTask(10);
        task.setLbsProvider(QuariVoApplication.me());
        task.setLbsTaskResult(new ILBSTaskResult() {

            @Override
            public void onReport(boolean ok, LocationInfo o) {
                // With the dialog shown, dismissal is posted through runOnUiThread and skipped
                // once isFinishing() is true.
                if(!hasNotLoading1){
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if(isFinishing()){
                                return;
                            }
                            ld.dismiss();
                        }
                    });
                }
                ParamAidLbs aidLbs = new ParamAidLbs();
                // A null LocationInfo still sends a reply, with coordinates and address fields
                // left at their defaults. The ok flag is not read.
                if(o != null){
                    aidLbs.latitude = o.getLatitude();
                    aidLbs.lontitude = o.getLontitude();
                    aidLbs.province = o.getProvince();
                    aidLbs.city = o.getCity();
                    aidLbs.area = o.getDistrict();
                    aidLbs.street = o.getStreet();
                }
                // type from the stored request is echoed back in each reply; a request
                // {"type":"x"} gets a reply whose type is "x".
                aidLbs.type = getParam() == null ? null : getParam().type;
                send(new Gson().toJson(aidLbs));
                QuariVoApplication.me().deleteLBSInfo();
            }
        });
        // 然后启动定位与任务


        if (baiduLocationService != null){
            // The service is started only when the application object supplied one; the task is
            // started either way.
            baiduLocationService.start();
        }
        task.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        doStartRetainBaiduLocation();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A denial builds an otherwise empty ParamAidLbs with only type set, so the page still
        // gets a reply, but with no coordinates.
        ParamAidLbs aidLbs = new ParamAidLbs();
        aidLbs.type = getParam() == null ? null : getParam().type;
        send(new Gson().toJson(aidLbs));
    }

    /**
     * This field is read from the application object when the controller is constructed, not when
     * location starts. A service assigned to the application object after that is not seen by this
     * instance.
     */
    private LocationService baiduLocationService = QuariVoApplication.me().locationService;

}
