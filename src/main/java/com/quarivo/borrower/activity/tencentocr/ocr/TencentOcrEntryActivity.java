/*
 * Runs the ID-card OCR entry flow. onCreate wires the button, an AppHandler and a SignUseCase, and
 * the progress dialog. A click shows the dialog, makes a new userId and nonce, and requests a
 * sign. AppHandler brings the result back on the main thread, to startOcrDemo on success or
 * hideLoading on failure. startOcrDemo logs into the OCR SDK with userId, nonce and sign. On login
 * success it opens the scan screen, and a result code "0" in a supported mode opens
 * TencentOcrResultActivity. userId and nonce are fields shared between the click and startOcrDemo,
 * so a second click before the sign returns replaces them.
 */
package com.quarivo.borrower.activity.tencentocr.ocr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.quarivo.R;
import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.normal.tools.WLogger;

import java.security.SecureRandom;

/**
 * 代码逻辑：
 * 1.按钮点击后，生成唯一标识userId和nonce
 * 2.通过SignUseCase请求sign，填写userId,nonce
 * 3.拿到sign，唯一标识userId，随机数nonce，以及订单号{@link TencentOcrConfig#orderNo}，初始化ocr sdk，启动ocr界面
 */

public class TencentOcrEntryActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {


    private static final String TAG = "TencentOcrEntryActivity";
    private String openApiAppVersion = "1.0.0";
    /**
     * This mode is passed to startActivityForOcr, which selects the kind of scan.
     */
    private WbCloudOcrSDK.WBOCRTYPEMODE type = WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeNormal;
    private ProgressDialog progressDlg;
    private SignUseCase signUseCase;
    private String userId;
    private String nonce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tencent_ocr_entry);

        Button btn_enter_verify = findViewById(R.id.enter_id_card_ocr);
        btn_enter_verify.setOnClickListener(this);


        AppHandler appHandler = new AppHandler(this);
        signUseCase = new SignUseCase(appHandler);

        RadioGroup radioGroup = findViewById(R.id.id_card_group);
        radioGroup.setOnCheckedChangeListener(this);

        initProgress();
    }


    @Override
    public void onClick(View v) {

        // progressDlg is always created by initProgress in onCreate, so it is non-null here.
        progressDlg.show();
        // The id comes from the current milliseconds, so two clicks in the same millisecond give
        // the same userId.
        userId = "ocr" +System.currentTimeMillis();
        nonce = randomAlphabetic(32);


        getSign();

    }


    /**
     * AppHandler calls this when the sign request fails.
     */
    public void hideLoading() {
        if (progressDlg != null) {
            progressDlg.dismiss();
        }
    }

    /**
     * 参考步骤2
     */
    private void getSign() {
        // The request carries the mid mode, the configured appId and the userId and nonce just
        // made, which startOcrDemo later reuses.
        signUseCase.execute(AppHandler.DATA_MODE_MID, TencentOcrConfig.appId,
                userId, nonce);
    }

    /**
     * Builds a string of ASCII letters. Each nextInt() % 52 lies in -51..51, and abs maps it to
     * 0..51, with no overflow since the remainder is small. 0..25 becomes 'A'..'Z' by adding 65,
     * and 26..51 becomes 'a'..'z' by subtracting 26 and adding 97. For example, a remainder of -30
     * gives 30, then 30 - 26 + 97 = 101, which is 'e'. If getInstance throws, the exception is
     * printed and the initial empty base is returned.
     */
    private static String randomAlphabetic(int length) {
        String base = "";
        try {


            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < length; i++) {
                int number = Math.abs(random.nextInt() % 52);
                if (number >= 26) {
                    number = number - 26 + 97;
                    stringBuilder.append((char) number);
                } else {
                    number = number + 65;
                    stringBuilder.append((char) number);
                }


            }
            base = stringBuilder.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return base;
    }

    /**
     * 参考步骤3
     *
     * @param mSign sign
     */
    public void startOcrDemo(String mSign) {
        // Every call in the same process reads the same orderNo.
        final String orderNoOfOcr = TencentOcrConfig.orderNo;

        Bundle data = new Bundle();
        data.putSerializable("inputData",
                new WbCloudOcrSDK.InputData(orderNoOfOcr, TencentOcrConfig.appId, openApiAppVersion, nonce, userId, mSign,
                        "ip=xxx.xxx.xxx.xxx", "lgt=xxx,xxx;lat=xxx.xxx"));
        data.putString("title_bar_color", "#ffffff");
        data.putString("title_bar_content", "身份证识别");
        data.putString("water_mask_text", "仅供本次业务使用");
        data.putLong("scan_time", 20000L);


        data.putString("ocr_flag", "1");

        // The dialog shown on click stays up until one of the two login callbacks dismisses it.
        WbCloudOcrSDK.getInstance().init(this, data, new WbCloudOcrSDK.OcrLoginListener() {
            @Override
            public void onLoginSuccess() {
                WLogger.d(TAG, "onLoginSuccess()");

                if (progressDlg != null) {
                    progressDlg.dismiss();
                }

                WbCloudOcrSDK.getInstance().startActivityForOcr(TencentOcrEntryActivity.this, new WbCloudOcrSDK.IDCardScanResultListener() {
                    @Override
                    public void onFinish(String resultCode, String reason) {
                        WLogger.d(TAG, "onFinish()" + resultCode + " msg:" + reason);

                        // Comparing against the literal means a null resultCode falls into the
                        // failure branch rather than throwing.
                        if ("0".equals(resultCode)) {
                            WbCloudOcrSDK.WBOCRTYPEMODE type = WbCloudOcrSDK.getInstance().getModeType();
                            // Only the normal, front-side and back-side modes lead to the result
                            // screen; any other mode ends without navigation.
                            if (type.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeNormal)
                                    || (type.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide))
                                    || (type.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide))) {

                                String frontPath = WbCloudOcrSDK.getInstance().getResultReturn().frontFullImageSrc; //身份证正面全照片路径
                                String backPath = WbCloudOcrSDK.getInstance().getResultReturn().backFullImageSrc;//身份证反面全照片路径

                                WLogger.d(TAG, "识别成功" + frontPath);
                                WLogger.d(TAG, "识别成功" + backPath);

                               //直接跳转到结果页面
                                Intent mIntent = new Intent(TencentOcrEntryActivity.this,TencentOcrResultActivity.class);
                                startActivity(mIntent);
                            }
                        } else {
                            WLogger.d(TAG, "识别失败");
                        }
                    }
                }, type);
            }

            /**
             * 登录失败回调
             */
            @Override
            public void onLoginFailed(String errorCode, String errorMsg) {
                WLogger.d(TAG, "onLoginFailed()");

                if (progressDlg != null) {
                    progressDlg.dismiss();
                }
                // "-20000" gets a parameter-error message, and any other code shows the raw code
                // and message.
                if (errorCode.equals("-20000")) {
                    Toast.makeText(TencentOcrEntryActivity.this, "传入参数有误！" + errorMsg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TencentOcrEntryActivity.this, "登录OCR sdk失败！errorCode= " + errorCode + " ;errorMsg=" + errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initProgress() {
        // Dismissing first keeps an old dialog from lingering if this method runs again.
        if (progressDlg != null) {
            progressDlg.dismiss();
        }

        // Both branches build the same dialog; only older platforms also force the inverse
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            progressDlg = new ProgressDialog(this);
        } else {
            progressDlg = new ProgressDialog(this);
            progressDlg.setInverseBackgroundForced(true);
        }
        progressDlg.setMessage("加载中...");
        progressDlg.setIndeterminate(true);
        progressDlg.setCanceledOnTouchOutside(false);
        progressDlg.setCancelable(true);
        progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // This later call overrides the earlier true, so the user cannot cancel the dialog. Only
        // hideLoading or the login callbacks dismiss it.
        progressDlg.setCancelable(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }


}
