/*
 * Captures both sides of the identity card and uploads them for recognition. When it starts, it
 * checks the scanning SDK's license over the network on a background thread, showing a waiting
 * panel with a retry button, and reveals the capture content only when the check succeeds. For
 * each side, a tutorial dialog leads to the camera permission check and then the SDK scan
 * activity. The result comes back in onActivityResult, which stores the raw bytes in strFront or
 * strBack and shows a preview, while mSide remembers which side is in progress across those
 * callbacks. Once both arrays are set the commit button is enabled, and the upload Base64-encodes
 * both images and, on success, passes the response and the bytes to the info step.
 */
package com.quarivo.borrower.activity.rongocr.ocr;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.megvii.idcardlib.IDCardScanActivity;
import com.megvii.idcardlib.util.Util;
import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.megvii.licensemanager.Manager;
import com.quarivo.BaseFragment;
import com.quarivo.R;
import com.quarivo.QuariVoApplication;
import com.quarivo.borrower.model.CacheManager;
import com.quarivo.borrower.network.IOkHttpResult;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.constants.ConstErrors;
import com.quarivo.dialogs.ConfirmDialog;
import com.quarivo.dialogs.LoadingDialog;
import com.quarivo.dialogs.RongOcrTutoriseDialog;
import com.quarivo.dto.BaseHeader;
import com.quarivo.dto.request.OcrIdCardRequest;
import com.quarivo.dto.response.OcrIdCardResponse;
import com.quarivo.utils.CommonUtils;

import okhttp3.Response;

import org.apache.commons.codec.binary.Base64;

public class RongOcrIDcardFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code for the scan activity; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int INTO_IDCARDSCAN_PAGE = 100;

    /**
     * 正面
     */
    public final static int SIDE_FRONT = 0;
    /**
     * 反面
     */
    public final static int SIDE_BACK = 1;

    private View contentRel;
    private View loading_layout_barbox;
    private LinearLayout barLinear;
    private TextView WarrantyText;
    private ProgressBar WarrantyBar;
    private Button againWarrantyBtn;

    /**
     * Set by requestCameraPerm before the permission prompt or scanner opens, and read later in
     * onRequestPermissionsResult and onActivityResult. Only one side can be in progress at a time.
     */
    int mSide = SIDE_FRONT;

    ImageView viconbackadder;
    ImageView viconfrontadder;
    ImageView viconfront;
    ImageView viconback;
    Button vcommit;

    /**
     * Raw image bytes returned by the scanner; null means that side has not been captured yet.
     * Both arrays drive showCommitButton and uploadOcrImage.
     */
    byte[] strFront = null;
    byte[] strBack = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_rongocr_idcard, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must bind the capture views before network() runs; network() then switches the
        // screen to the license-waiting panel.
        init();

        network(getView());

    }

    private void init() {
        View view = getView();
        viconbackadder = view.findViewById(R.id.viconbackadder);
        viconfrontadder = view.findViewById(R.id.viconfrontadder);
        viconfront = view.findViewById(R.id.viconfront);
        viconback = view.findViewById(R.id.viconback);
        vcommit = view.findViewById(R.id.vcommit);

        viconbackadder.setOnClickListener(this);
        viconfrontadder.setOnClickListener(this);
        viconback.setOnClickListener(this);
        viconfront.setOnClickListener(this);
        vcommit.setOnClickListener(this);

        // Both arrays are null at this point, so the button starts disabled.
        showCommitButton();

        View header = view.findViewById(R.id.vheader);
        View viewById = header.findViewById(R.id.vbackbox);
        // The header's back box finishes the whole host activity.
        viewById.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        vtitle.setText("身份证识别");
    }

    @Override
    public void onClick(View view) {
        // Refreshes the button on every click before dispatching it.
        showCommitButton();
        switch (view.getId()) {
            // The placeholder and the preview of a side open the same dialog, so tapping an
            // already captured side captures it again and overwrites it.
            case R.id.viconfrontadder:
                showFrontDialog();
                break;
            case R.id.viconback:
                showBackDialog();
                break;
            case R.id.viconfront:
                showFrontDialog();
                break;
            case R.id.viconbackadder:
                showBackDialog();
                break;
            // Reached only when the button is enabled, but uploadOcrImage still checks both sides
            // again.
            case R.id.vcommit:
                uploadOcrImage();
                break;
            default:
                break;
        }
    }


    // 展示eg
    private void showFrontDialog() {
        final RongOcrTutoriseDialog sampleDialog = new RongOcrTutoriseDialog(getActivity());
        sampleDialog.useIconFront();
        sampleDialog.show();
        sampleDialog.setOnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 调起相机识别
                 */
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestCameraPerm(SIDE_FRONT);
                    }
                }, 10);
            }
        });
    }

    private void showBackDialog() {
        final RongOcrTutoriseDialog sampleDialog = new RongOcrTutoriseDialog(getActivity());
        sampleDialog.userIconBack();
        sampleDialog.show();
        sampleDialog.setOnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 调起相机识别
                 */
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestCameraPerm(SIDE_BACK);
                    }
                }, 10);
            }
        });
    }

    /**
     * 展示按钮状态及内容
     */
    private void showCommitButton() {
        // The button is enabled only when both sides are set. For example, with the front captured
        // and the back still null, it stays disabled and shows the upload prompt.
        if (strFront == null || strBack == null) {
            vcommit.setEnabled(false);
            vcommit.setBackgroundResource(R.drawable.btn_ocr_disable);
            vcommit.setText("请上传身份证");
        } else {
            vcommit.setEnabled(true);
            vcommit.setBackgroundResource(R.drawable.btn_ocr_enable);
            vcommit.setText("下一步");
        }
    }

    /**
     * 上传图片
     */
    private void uploadOcrImage() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        RongOcrEntryActivity rongOcrEntryActivity = (RongOcrEntryActivity) getActivity();

        // The front is checked first, so with both sides missing only the front's message is
        // shown.
        if (strFront == null) {
            CommonUtils.toast(ConstErrors.RONG_OCR_IDCARD_FRONT_LOST.getMsg());
            return;
        }
        if (strBack == null) {
            CommonUtils.toast(ConstErrors.RONG_OCR_IDCARD_BACK_LOST.getMsg());
            return;
        }

        final OcrIdCardRequest ocrIdCardRequest = new OcrIdCardRequest();
        // Each image is sent as a Base64 string, which takes 4 characters for every 3 bytes; a
        // 300,000-byte image becomes 400,000 characters.
        ocrIdCardRequest.idCardBackPic = new String(Base64.encodeBase64(strBack));
        ocrIdCardRequest.idCardFrontPic = new String(Base64.encodeBase64(strFront));
        ocrIdCardRequest.userId = CacheManager.me().getUserId();
        BaseHeader baseHeader = CacheManager.me().buildBaseHeader();

        // 展示等待框
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        OKHttpUtils.postOcrIdCardRequest(baseHeader, ocrIdCardRequest, new IOkHttpResult() {
            @Override
            public void onSuccess(@Nullable String data) {
                // The reply can arrive after the user has left. In that case nothing is updated.
                if (RongOcrIDcardFragment.this.getActivity() == null || RongOcrIDcardFragment.this.getActivity().isFinishing()) {
                    return;
                }
                loadingDialog.dismiss();
                OcrIdCardResponse ocrIdCardResponse = OKHttpUtils.newGson().fromJson(data, OcrIdCardResponse.class);
                // The success flag decides the next step: success moves to the info screen with
                // the parsed data and the same byte arrays, and anything else shows the server's
                // message.
                if (ocrIdCardResponse.success) {
                    RongOcrEntryActivity.replaceOcrIDcardInfoFragment(RongOcrIDcardFragment.this.getActivity(), ocrIdCardResponse.data, strFront, strBack);
                } else {
                    CommonUtils.toast(ocrIdCardResponse.message);
                }
            }

            @Override
            public void onFailure(@Nullable Response response) {
                if (RongOcrIDcardFragment.this.getActivity() == null || RongOcrIDcardFragment.this.getActivity().isFinishing()) {
                    return;
                }
                loadingDialog.dismiss();
                // Any transport failure, including a null response, shows the generic network
                // error.
                CommonUtils.toast(ConstErrors.ENETWORK.getMsg());
            }
        });
    }

    private void showRetakePhotoDialog(final String type, final String errorInfo) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A type of "1" asks for the front again and "2" for the back; any other type only
                // shows a hint. A non-null errorInfo replaces the default text. The work runs on
                // the UI thread, so callers can use any thread.
                if ("1".equals(type)) {
                    // 反面打码，正面不清晰
                    ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
                    confirmDialog.setContentHint(errorInfo == null ? "反面上传完毕，正面图片不清晰" : errorInfo);
                    confirmDialog.show();
                    confirmDialog.setOnCommitListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showFrontDialog();
                        }
                    });
                } else if ("2".equals(type)) {
                    // 正面打码，反面不清晰，
                    ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
                    confirmDialog.setContentHint(errorInfo == null ? "正面上传完毕，反面图片不清晰" : errorInfo);
                    confirmDialog.show();
                    confirmDialog.setOnCommitListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showBackDialog();
                        }
                    });
                } else {
                    // 打码
                    ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
                    confirmDialog.setContentHint(errorInfo == null ? "身份证有污损或图片不清晰，请重新尝试" : errorInfo);
                    confirmDialog.show();
                }
            }
        });
    }

    /**
     * Sent with the camera permission request and matched in onRequestPermissionsResult.
     */
    public static final int EXTERNAL_STORAGE_REQ_CAMERA_CODE = 10;

    /**
     * 检查相机权限,展示相机界面
     *
     * @param side
     */
    private void requestCameraPerm(int side) {
        // Stored before any branch, so the permission callback still knows which side to scan.
        mSide = side;
        //动态获取摄像头权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCameraPermission = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                //没有摄像头权限，要向用户申请权限
                requestPermissions(new String[]{Manifest.permission.CAMERA}, EXTERNAL_STORAGE_REQ_CAMERA_CODE);
            } else {
                enterNextPage(side);
            }
        } else {
            enterNextPage(side);
        }
    }


    /**
     * 打开SDK 的身份证扫描界面
     *
     * @param side
     */
    private void enterNextPage(int side) {
        Intent intent = new Intent(getActivity(), IDCardScanActivity.class);

        /**
         * <pre>
         * 设置身份证正反面
         *
         * SIDE_FRONT   身份证正面
         * SIDE_BACK    身份证反面
         * </pre>
         */
        intent.putExtra("side", side);

        /**
         * <pre>
         * 设置是否竖屏
         *
         * true  竖屏
         * false 横屏
         * </pre>
         */
        intent.putExtra("isvertical", false);
        // The fragment's startActivityForResult routes the result to this fragment's
        // onActivityResult with code 100.
        startActivityForResult(intent, INTO_IDCARDSCAN_PAGE);
    }

    //申请权限结果的回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == EXTERNAL_STORAGE_REQ_CAMERA_CODE) {
            // An empty grantResults array, which happens when the request is interrupted, counts
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                enterNextPage(mSide);
            } else {
                Util.showToast(getActivity(), "获取相机权限失败");
            }
            return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or any other result is ignored, and any earlier capture is kept.
        if (requestCode == INTO_IDCARDSCAN_PAGE && resultCode == Activity.RESULT_OK) {
            byte[] headImg = data.getByteArrayExtra("idcardImg");
            // The bytes are decoded once only for the preview. The array itself is what gets
            // uploaded and passed on.
            final Bitmap iconBack = BitmapFactory.decodeByteArray(headImg, 0, headImg.length);
            // mSide picks the slot. After the back side's dialog mSide is 1, so strBack is filled
            // and the back placeholder is hidden.
            if (mSide == SIDE_FRONT) {
                strFront = headImg;
                viconfront.setImageBitmap(iconBack);
                viconfrontadder.setVisibility(View.GONE);
                showCommitButton();
            } else if (mSide == SIDE_BACK) {
                strBack = headImg;
                viconback.setImageBitmap(iconBack);
                viconbackadder.setVisibility(View.GONE);
                showCommitButton();
            }
        }
    }


    /*
     * 初始化鉴权等待框
     * */
    private void initSdkView(View getView) {
        // 后台鉴权 等待框
        contentRel = getView.findViewById(R.id.loading_layout_contentRel);
        // The panel views are looked up again on every call to network(), and the retry listener
        // is set again each time.
        loading_layout_barbox = getView.findViewById(R.id.loading_layout_barbox);
        barLinear = getView.findViewById(R.id.loading_layout_barLinear);
        WarrantyText = getView.findViewById(R.id.loading_layout_WarrantyText);
        WarrantyBar = getView.findViewById(R.id.loading_layout_WarrantyBar);
        againWarrantyBtn = getView.findViewById(R.id.loading_layout_againWarrantyBtn);

        againWarrantyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                network(getView());
            }
        });

    }

    /**
     * 联网授权
     */
    private void network(View getView) {
        initSdkView(getView);
        // While the check runs, the capture content and the retry button are hidden and the
        // progress bar is shown.
        contentRel.setVisibility(View.GONE);
        barLinear.setVisibility(View.VISIBLE);
        loading_layout_barbox.setVisibility(View.VISIBLE);
        againWarrantyBtn.setVisibility(View.GONE);
        //显示正在联网授权
        WarrantyText.setText("正在联网授权中...");
        WarrantyBar.setVisibility(View.VISIBLE);

        //联网授权
        new Thread(new Runnable() {
            @Override
            public void run() {
                Manager manager = new Manager(QuariVoApplication.me());
                final IDCardQualityLicenseManager idCardLicenseManager = new IDCardQualityLicenseManager(QuariVoApplication.me());
                manager.registerLicenseManager(idCardLicenseManager);
                final String licenseRequest = "13213214321424";
                // The same request string is passed to both takeLicenseFromNetwork and getContext.
                // The context string is only logged.
                manager.takeLicenseFromNetwork(licenseRequest);
                String contextStr = manager.getContext(licenseRequest);
                Log.w("ceshi", "contextStr====" + contextStr);

                long checkCachedLicense = idCardLicenseManager.checkCachedLicense();
                Log.w("ceshi", "idCardLicenseManager.checkCachedLicense()===" + checkCachedLicense);
                // Only a positive cached-license value counts as success. Zero or a negative value
                // shows the failure panel with the retry button.
                if (checkCachedLicense > 0) {
                    //授权成功
                    UIAuthState(true);
                } else {
                    //授权失败
                    UIAuthState(false);
                }
            }
        }).start();
    }

    /**
     * 权限状态的界面刷新
     *
     * @param isSuccess
     */
    private void UIAuthState(final boolean isSuccess) {
        // The thread can finish after the user has left; in that case the screen is not touched.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any exception from the view updates is printed instead of being thrown on the UI
                // thread.
                try {
                    authState(isSuccess);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 权限状态的界面刷新
     *
     * @param isSuccess
     */
    private void authState(boolean isSuccess) {
        // On success the panel is hidden and the content shown. On failure the panel stays, the
        // spinner is hidden, and the retry button appears with the failure text.
        if (isSuccess) {
            //授权成功
            loading_layout_barbox.setVisibility(View.GONE);
            barLinear.setVisibility(View.GONE);
            WarrantyBar.setVisibility(View.GONE);
            againWarrantyBtn.setVisibility(View.GONE);
            contentRel.setVisibility(View.VISIBLE);

        } else {
            //授权失败
            loading_layout_barbox.setVisibility(View.VISIBLE);
            barLinear.setVisibility(View.VISIBLE);
            WarrantyBar.setVisibility(View.GONE);
            againWarrantyBtn.setVisibility(View.VISIBLE);
            contentRel.setVisibility(View.GONE);
            WarrantyText.setText("联网授权失败！请检查网络或找服务商");

        }
    }

}
