/*
 * Scans a code with the camera and turns it into a two-step payment check for the case passed in
 * by the launching intent. onCreate reads the scan parameters, and onStart either asks for the
 * camera permission or starts the scanner; onPermissionsGranted starts the scanner once the
 * permission arrives. A decoded code goes to postQrcodeDetectRequest, whose orderId feeds
 * postQrcodeResultRequest. That second call always closes this screen, and it first opens
 * QrcodePaySuccessActivity when the returned status is valid. The paramAidQrcodeScan field
 * supplies the user id, token and assign id to every request and to the result page.
 */
package com.quarivo.borrower.activity.qrcode;

import android.Manifest;
import android.content.Intent;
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
import com.quarivo.borrower.model.IntentQrcodePaySuccess;
import com.quarivo.borrower.network.IOkHttpResult;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.constants.ConstErrors;
import com.quarivo.dto.BaseHeader;
import com.quarivo.dto.entity.CaseQrcodeDetectBean;
import com.quarivo.dto.entity.CaseQrcodeResultStatus;
import com.quarivo.dto.request.CaseQrcodeDetectRequest;
import com.quarivo.dto.request.CaseQrcodeResultRequest;
import com.quarivo.dto.response.CaseQrcodeDetectResponse;
import com.quarivo.dto.response.CaseQrcodeResultResponse;
import com.quarivo.dto.response.body.CaseQrcodeDetectResponseBody;
import com.quarivo.dto.response.body.CaseQrcodeResultResponseBody;
import com.quarivo.dtovue.ParamAidQrcodeScan;
import com.quarivo.utils.CommonUtils;

import java.util.List;

import okhttp3.Response;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 扫描二维码信息
 */
public class QrcodeInfoActivity extends BaseActivity implements QRCodeView.Delegate {
    /**
     * Loading overlay shown while the detect request is in flight and hidden in both of that
     * request's callbacks.
     */
    private View vqrcodeloading;

    private ZXingView mZXingView;

    /**
     * Scan parameters from the launching intent. It stays null when the extra is absent, and then
     * a decoded code only produces an error toast.
     */
    ParamAidQrcodeScan paramAidQrcodeScan = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_info);
        Intent intent = getIntent();
        // Guards against a missing intent or extra, so the field is left null instead of a cast
        // being attempted.
        if(intent != null){
            if(intent.hasExtra(KEY_QRCODE_SCAN_PAGE)){
                paramAidQrcodeScan = (ParamAidQrcodeScan) intent.getSerializableExtra(KEY_QRCODE_SCAN_PAGE);
            }
        }
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores an IntentQrcodeNavback(true, null) in the shared cache before closing.
                // The payment path, which ends in finishQrcodeDetect, does not set it.
                CacheManager.me().setIntentQrcodeNavback(new IntentQrcodeNavback(true, null));
                finish();
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();

        vqrcodeloading = findViewById(R.id.vqrcodeloading);
        mZXingView = findViewById(R.id.zxingview);
        // Decode results and camera errors arrive through this activity's QRCodeView.Delegate
        // methods.
        mZXingView.setDelegate(this);
        // Tapping the preview restarts recognition, so the user can retry after a decode has
        // stopped it.
        mZXingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mZXingView.startSpotAndShowRect(); // 显示扫描框，并开始识别
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();

        // This runs on every start, so returning from the background reopens the camera that
        // onStop closed. Without the permission the scanner stays idle until onPermissionsGranted.
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this, "APP扫描二维码需要打开相机和散光灯的权限,请同意", RC_REQUEST_CAMERA, permissions);
            return;
        }
        initZXingView();


    }

    /**
     * Opens the preview first, then sets the scan style, box-only decoding and the barcode types,
     * and only then starts recognition, so the first decode already uses these settings.
     */
    private void initZXingView(){
        mZXingView.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别
        mZXingView.changeToScanQRCodeStyle(); // 切换成扫描二维码样式
        mZXingView.getScanBoxView().setOnlyDecodeScanBoxArea(true); // 仅识别扫描框中的图像条码
        mZXingView.setType(BarcodeType.ALL, null); // 识别所有类型的码
        mZXingView.startSpotAndShowRect(); // 显示扫描框，并开始识别
    }

    @Override
    protected void onStop() {
        // Stops the camera before the superclass call so the preview is released each time the
        // screen leaves view; onStart opens it again.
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
        // Vibrates for 200 milliseconds as feedback that a code was read.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(final String result) {
        System.out.println("扫码结果为" + result);
        // Moves the work onto the main thread, so views and the scanner are touched there whatever
        // thread delivers the result. stopSpot keeps further decodes from starting a second
        // request while this one runs.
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

    /**
     * 申请的权限
     */
    String[] permissions = {
            Manifest.permission.CAMERA
    };
    /**
     * 获取相机权限
     */
    private static final int RC_REQUEST_CAMERA = 12;
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Starts the scanner only for this screen's request code and only when the granted list is
        // as long as the requested one. With one requested permission, that means CAMERA must be
        // in the granted list.
        if(requestCode == RC_REQUEST_CAMERA && perms.size() == permissions.length){
            initZXingView();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
    }

    private void postQrcodeDetectRequest(String payCode){
        // Without scan parameters there is no amount or user to send, so the method shows a toast
        // and returns. The caller has already stopped recognition, and it is not restarted here.
        if(paramAidQrcodeScan == null){
            CommonUtils.toast(ConstErrors.EQRCODE_AMOUNT_LOST.getMsg());
            return;
        }

        CaseQrcodeDetectBean caseQrcodeDetectBeanIn = new CaseQrcodeDetectBean();
        caseQrcodeDetectBeanIn.amount = paramAidQrcodeScan.amount;
        caseQrcodeDetectBeanIn.payCode = payCode;

        // The header and the request body both take userId from the same parameters, so the two
        // match for a given scan.
        BaseHeader baseHeader = CacheManager.me().buildBaseHeader();
        baseHeader.userId = paramAidQrcodeScan.userId;
        baseHeader.token = paramAidQrcodeScan.token;

        CaseQrcodeDetectRequest caseQrcodeDetectRequest = new CaseQrcodeDetectRequest();
        caseQrcodeDetectRequest.userId = paramAidQrcodeScan.userId;
        caseQrcodeDetectRequest.assignId = paramAidQrcodeScan.assignId;
        caseQrcodeDetectRequest.payRequest = caseQrcodeDetectBeanIn;

        vqrcodeloading.setVisibility(View.VISIBLE);

        OKHttpUtils.postQrcodeDetectRequest(baseHeader, caseQrcodeDetectRequest, new IOkHttpResult() {
            @Override
            public void onSuccess(@Nullable String json) {
                // Skips all work if the activity is closing, so views and the scanner of a
                // finishing screen are not touched.
                if(isFinishing()){
                    return;
                }
                vqrcodeloading.setVisibility(View.GONE);

                CaseQrcodeDetectResponse caseQrcodeDetectResponse = OKHttpUtils.newGson().fromJson(json, CaseQrcodeDetectResponse.class);
                // On success, the returned orderId starts the status query, and recognition stays
                // stopped because the status step closes this screen. When the code is rejected,
                // the server message is shown and recognition restarts for another try.
                if(caseQrcodeDetectResponse.success){
                    CaseQrcodeDetectResponseBody caseQrcodeDetectResponseBody = caseQrcodeDetectResponse.data;
                    postQrcodeResultRequest(caseQrcodeDetectResponseBody.orderId);
                }else{
                    CommonUtils.toast(caseQrcodeDetectResponse.message);

                    mZXingView.startSpotAndShowRect(); // 显示扫描框，并开始识别
                }


            }

            @Override
            public void onFailure(@Nullable Response response) {
                if(isFinishing()){
                    return;
                }
                vqrcodeloading.setVisibility(View.GONE);

                // A network failure shows a generic error toast and restarts recognition, leaving
                // the screen open for a new scan.
                CommonUtils.toast(ConstErrors.ENETWORK.getMsg());

                mZXingView.startSpotAndShowRect(); // 显示扫描框，并开始识别
            }
        });
    }

    private void postQrcodeResultRequest(String orderId){
        BaseHeader baseHeader = CacheManager.me().buildBaseHeader();
        baseHeader.userId = paramAidQrcodeScan.userId;
        baseHeader.token = paramAidQrcodeScan.token;

        CaseQrcodeResultRequest caseQrcodeResultRequest = new CaseQrcodeResultRequest();
        caseQrcodeResultRequest.userId = paramAidQrcodeScan.userId;
        caseQrcodeResultRequest.assignId = paramAidQrcodeScan.assignId;
        caseQrcodeResultRequest.orderId = orderId;


        // Every branch below ends in finishQrcodeDetect, so this screen closes whatever the status
        // outcome. Only a success response with a valid respCode opens the result page first.
        OKHttpUtils.getQrcodeResultRequest(baseHeader, caseQrcodeResultRequest, new IOkHttpResult() {
            @Override
            public void onSuccess(@Nullable String json) {
                CaseQrcodeResultResponse caseQrcodeResultResponse = OKHttpUtils.newGson().fromJson(json, CaseQrcodeResultResponse.class);
                if(caseQrcodeResultResponse.success){
                    CaseQrcodeResultResponseBody caseQrcodeResultResponseBody = caseQrcodeResultResponse.data;
                    String respCode = caseQrcodeResultResponseBody.respCode;

                    if(CaseQrcodeResultStatus.isValid(caseQrcodeResultResponseBody.respCode)){
                        // startActivity is called before finish, so the result page is launched
                        // while this activity is still alive.
                        forwardQrcodeResultPage(caseQrcodeResultResponseBody, respCode);
                        finishQrcodeDetect();
                    }else{
                        CommonUtils.toast(caseQrcodeResultResponse.message);
                        finishQrcodeDetect();
                    }
                }else{
                    CommonUtils.toast(caseQrcodeResultResponse.message);
                    finishQrcodeDetect();
                }
            }

            @Override
            public void onFailure(@Nullable Response response) {
                CommonUtils.toast(ConstErrors.ENETWORK.getMsg());

                finishQrcodeDetect();
            }
        });
    }

    private void finishQrcodeDetect(){
        finish();
    }
    /**
     * Copies the case identifiers from the scan parameters and the order details from the response
     * into the extra. respCode picks the page state: the success code maps to ST_SUCESS and the
     * process code to ST_PROCESS. Any other valid code maps to ST_FAILURE.
     */
    private void forwardQrcodeResultPage(CaseQrcodeResultResponseBody caseQrcodeResultResponseBody, String respCode){
        Intent intent = new Intent(this, QrcodePaySuccessActivity.class);
        IntentQrcodePaySuccess intentQrcodePaySuccess = new IntentQrcodePaySuccess();
        intentQrcodePaySuccess.setAssignId(paramAidQrcodeScan.assignId);
        intentQrcodePaySuccess.setToken(paramAidQrcodeScan.token);
        intentQrcodePaySuccess.setUserId( paramAidQrcodeScan.userId);
        intentQrcodePaySuccess.setOrderId(caseQrcodeResultResponseBody.orderId);
        intentQrcodePaySuccess.setTransactionTime(caseQrcodeResultResponseBody.transTime);
        intentQrcodePaySuccess.setAmount(caseQrcodeResultResponseBody.amount);
        intentQrcodePaySuccess.setIntent( paramAidQrcodeScan.intent);

        if(CaseQrcodeResultStatus.ST_SUCCESS.getCode().equals(respCode)){
            intentQrcodePaySuccess.setEnumQrcodeOperator(EnumQrcodeOperator.ST_SUCESS);
        }else if(CaseQrcodeResultStatus.ST_PROCESS.getCode().equals(respCode)){
            intentQrcodePaySuccess.setEnumQrcodeOperator( EnumQrcodeOperator.ST_PROCESS);
        }else{
            intentQrcodePaySuccess.setEnumQrcodeOperator( EnumQrcodeOperator.ST_FAILURE);
        }

        intent.putExtra(KEY_QRCODE_PAYSUCCESS_PAGE, intentQrcodePaySuccess);

        startActivity(intent);
    }

}
