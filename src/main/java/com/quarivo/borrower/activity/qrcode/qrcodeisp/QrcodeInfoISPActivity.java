/*
 * Scans a barcode with the camera, takes the agencyId parameter from the scanned text, and posts
 * it with the cached user id to the server. Scanning starts only once the camera permission is
 * held. onStart either starts the scanner or asks for the permission, and onPermissionsGranted
 * then starts it. Each decode stops recognition, vibrates and sends one request. A bad code, a
 * failed call or a refused reply restarts recognition. An accepted reply stores a navigation-back
 * flag in CacheManager and closes the screen, and the back button stores the same flag before
 * closing.
 */
package com.quarivo.borrower.activity.qrcode.qrcodeisp;

import android.Manifest;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.quarivo.BaseActivity;
import com.quarivo.R;
import com.quarivo.borrower.model.CacheManager;
import com.quarivo.borrower.model.IntentQrcodeNavback;
import com.quarivo.borrower.network.IOkHttpResult;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.constants.ConstErrors;
import com.quarivo.dialogs.LoadingDialog;
import com.quarivo.dto.BaseHeader;
import com.quarivo.dto.request.QrcodeISPRequest;
import com.quarivo.dto.response.QrcodeISPResponse;
import com.quarivo.utils.CommonUtils;

import java.util.List;

import okhttp3.Response;

import pub.devrel.easypermissions.EasyPermissions;

public class QrcodeInfoISPActivity extends BaseActivity implements QRCodeView.Delegate {

    private ZXingView mZXingView;
    private View vqrcodeloading;

    /**
     * Only the camera permission is asked for. onPermissionsGranted compares the granted count
     * against this array's length.
     */
    String[] permissions = {Manifest.permission.CAMERA};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_info_isp);
    }

    @Override
    protected void initHeader(){
        super.initHeader();
        // Stores the same IntentQrcodeNavback(true, null) as a successful scan, so both ways out
        // of the screen leave the same value in CacheManager.
        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //二级页面返回
                CacheManager.me().setIntentQrcodeNavback(new IntentQrcodeNavback(true,null));
                finish();
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();
        vqrcodeloading = findViewById(R.id.vqrcodeloading);
        mZXingView = findViewById(R.id.zxingview);
        mZXingView.setDelegate(this);
        // Tapping the preview resumes recognition, for example after a decode stopped it and no
        // restart followed.
        mZXingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mZXingView.startSpotAndShowRect();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs on every return to the foreground, which restarts the camera that onStop
        // shut down. Without the permission, scanning waits for onPermissionsGranted.
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this, "APP扫描二维码需要打开相机和散光灯的权限,请同意",
                    RC_PERMISSION_QRCODE_PERMISSIONS,permissions);
        }else{
            initZXingView();
        }
    }

    /**
     * Decodes only inside the scan box and accepts every barcode type. It is called both from
     * onStart and after the permission is granted.
     */
    private void initZXingView(){
        mZXingView.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别
        mZXingView.changeToScanQRCodeStyle();
        mZXingView.getScanBoxView().setOnlyDecodeScanBoxArea(true);
        mZXingView.setType(BarcodeType.ALL, null);// 识别所有码制
        mZXingView.startSpotAndShowRect(); // 显示扫描框，并开始识别
    }

    @Override
    protected void onStop() {
        // Pairs with the camera start in onStart, so the preview runs only while the screen is
        // visible.
        mZXingView.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mZXingView.onDestroy(); // 销毁二维码扫描控件
        super.onDestroy();
    }


    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(final String result) {
        System.out.println("扫码结果为" + result);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vibrate();
                mZXingView.stopSpot();
                postQrcodeDetectRequest(result);
            }
        });
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        System.out.println("打开相机出错");
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Scanning starts only if every requested permission came back granted. With one
        // permission, perms.size() must be 1.
        if (requestCode == RC_PERMISSION_QRCODE_PERMISSIONS && perms.size() == permissions.length){
            initZXingView();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
    }

    private void postQrcodeDetectRequest(String result){
        // The isFinishing check stops a late network callback from restarting recognition on a
        // screen that is closing.
        final Runnable restartQrcode = new Runnable() {
            @Override
            public void run() {
                if(isFinishing())return;
                mZXingView.startSpotAndShowRect(); //重启识别
            }
        };

        final Runnable successTask = new Runnable() {
            @Override
            public void run() {
                finishQrcodeDetect();
            }
        };


        String agencyId = null;
        try {
            // lastIndexOf picks the last occurrence. For "a?agencyId=123&z=1" the text after the
            // key is "123&z=1", which is cut at '&' to "123". A code ending in "agencyId=" yields
            // "". Any exception, such as a null result, leaves agencyId null.
            if(result.contains("agencyId=")){
                agencyId = result.substring(result.lastIndexOf("agencyId=")+"agencyId=".length());
                if (agencyId.indexOf("&")!=-1){
                    agencyId = agencyId.substring(0,agencyId.indexOf("&"));
                }
            }
        }catch (Exception ignore){
        }
        // A missing or empty id shows a toast and resumes scanning without sending a request.
        if (agencyId==null || agencyId.length()==0){
            CommonUtils.toast("二维码错误，请更换后重新扫码");
            restartQrcode.run();
            return;
        }

        //请求
        BaseHeader header = CacheManager.me().buildBaseHeader();
        QrcodeISPRequest request = new QrcodeISPRequest();
        request.userId = CacheManager.me().getUserId();
        request.agencyId = agencyId;
        // The dialog is shown before the call and dismissed in both the success and failure
        // callbacks.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        OKHttpUtils.postQrcodeISPRequest(header, request, new IOkHttpResult() {
            @Override
            public void onSuccess(@Nullable String json) {
                if(isFinishing())return;
                loadingDialog.dismiss();
                QrcodeISPResponse response = OKHttpUtils.fromJson(json,QrcodeISPResponse.class);
                // Both outcomes show the server's message, but only success closes the screen. A
                // reply that is not JSON shows the network message and scans again.
                if(response != null && response.success){
                    CommonUtils.toast(response.message);
                    successTask.run();
                }else{
                    CommonUtils.toast(response != null ? response.message : ConstErrors.ENETWORK.getMsg());
                    restartQrcode.run();
                }
            }

            @Override
            public void onFailure(@Nullable Response response) {
                // A transport failure shows the generic network message and resumes scanning.
                if(isFinishing())return;
                CommonUtils.toast(ConstErrors.ENETWORK.getMsg());
                loadingDialog.dismiss();
                restartQrcode.run();
            }
        });
    }


    /**
     * Sets the same flag as the back button, then closes the screen.
     */
    private void finishQrcodeDetect(){
        CacheManager.me().setIntentQrcodeNavback(new IntentQrcodeNavback(true,null));
        finish();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
