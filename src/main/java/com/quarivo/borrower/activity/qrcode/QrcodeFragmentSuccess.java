/*
 * Shows the page reached after a QR code payment. It loads the payment receipt, renders it to an
 * image and uploads that image. It then lets the user add photo or video attachments and a
 * description, and submits a visit report marked as a repayment. In initViews the receipt is
 * queried through QrcodeTicketDetailController: the first callback fills the amount and time, and
 * the second renders and uploads the receipt, recording its local file in bitmapTransact and its
 * server path in bitmapTransactServerPath. Pressing commit first runs a location lookup, then
 * postCommitResultInternal builds the image list from the attachment controller and posts the
 * report. The media callbacks feed that same attachment controller.
 */
package com.quarivo.borrower.activity.qrcode;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarivo.BaseActivity;
import com.quarivo.BaseFragment;
import com.quarivo.R;
import com.quarivo.QuariVoApplication;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidPreviewPhoto;
import com.quarivo.borrower.activity.adaptivecontrollers.IHandleAudioVideoListener;
import com.quarivo.borrower.activity.loginreg.ILBSTaskResultLogin;
import com.quarivo.borrower.model.CacheManager;
import com.quarivo.borrower.model.IntentQrcodePaySuccess;
import com.quarivo.borrower.network.IOkHttpResult;
import com.quarivo.borrower.network.ImageFileUploadTask;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.constants.ConstErrors;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dialogs.AttachmentChooserDialog;
import com.quarivo.dialogs.LoadingDialog;
import com.quarivo.dto.BaseHeader;
import com.quarivo.dto.entity.CaseAbandonFileBean;
import com.quarivo.dto.entity.IntentReportResult;
import com.quarivo.dto.entity.VisitReportCommitBean;
import com.quarivo.dto.request.VisitReportCommitRequest;
import com.quarivo.dto.response.CasePayReceiptQueryResponse;
import com.quarivo.dto.response.FileUploadResponse;
import com.quarivo.dto.response.VisitReportCommitResponse;
import com.quarivo.dtovue.ParamAidCameraPhoto;
import com.quarivo.dtovue.ParamAidPreviewPhoto;
import com.quarivo.dtovue.ParamAidVideoRecord;
import com.quarivo.utils.CommonUtils;
import com.quarivo.utils.locations.BaiduLBSSyncTask;
import com.quarivo.utils.locations.ILBSTaskResult;
import com.quarivo.utils.locations.LocationInfo;
import com.quarivo.view.AttachButtonViewController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The IHandleAudioVideoListener callbacks receive media results as JSON strings and turn each into
 * an entry in the attachment list that the commit step reads.
 */
public class QrcodeFragmentSuccess extends BaseFragment implements IHandleAudioVideoListener {

    private LinearLayout vattachwrapper;
    private View vcommit;
    private EditText vdescription;
    private TextView vamount;
    private View vqrcode_ticket_detail;
    private TextView vtime;

    private ImageView vimgTransact;
    private View vimgTransactBox;
    /**
     * Local file of the rendered receipt image. It is set only after the upload succeeds and a
     * bitmap exists, and it is used both for the preview and to tell the result page whether a
     * screenshot is present.
     */
    File bitmapTransact;
    /**
     * Server path returned by the receipt upload. It stays null until an upload succeeds; once
     * set, it is appended to the submitted images with type "1".
     */
    String bitmapTransactServerPath;

    /**
     * Created in initViews; the media callbacks skip adding an attachment while it is still null.
     */
    AttachButtonViewController attachButtonViewController = null;
    QrcodeTicketDetailController ticketDetailController;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qrcode_success, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        // The back box is hidden, so this page has no header back action.
        vbackbox.setVisibility(View.GONE);
        vtitle.setText("提交结果");
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        vamount = view.findViewById(R.id.vamount);
        vtime = view.findViewById(R.id.vtime);

        vattachwrapper = view.findViewById(R.id.vattachwrapper);
        vcommit = view.findViewById(R.id.vcommit);
        vdescription = view.findViewById(R.id.vdescription);

        vimgTransact = view.findViewById(R.id.vimgTransact);
        vimgTransactBox = view.findViewById(R.id.vimgTransactBox);
        vqrcode_ticket_detail = view.findViewById(R.id.vqrcode_ticket_detail);
        // The screenshot box stays hidden until the receipt image has been rendered and uploaded,
        // in the upload callback inside getPayReceiptQueryRequest.
        vimgTransactBox.setVisibility(View.GONE);
        vqrcode_ticket_detail.setVisibility(View.VISIBLE);
        vcommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postCommitResult();
            }
        });
        ticketDetailController = new QrcodeTicketDetailController(getActivity());
        attachButtonViewController = new AttachButtonViewController(getActivity(), vattachwrapper);
        // The cast requires the host activity to implement
        // AttachmentChooserDialog.OnItemSelectedListener; any other host throws ClassCastException
        // here.
        attachButtonViewController.setOnItemSelectedListener((AttachmentChooserDialog.OnItemSelectedListener) getActivity());

        //点击预览交易截图
        vimgTransact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //预览图片
                ParamAidPreviewPhoto aid = new ParamAidPreviewPhoto();
                // The box holding this view is made visible in the same step that sets
                // bitmapTransact, so by the time the image can be tapped a file is normally
                // present.
                aid.file = bitmapTransact;

                ControllerAidPreviewPhoto controllerAidPreviewPhoto = new ControllerAidPreviewPhoto(getActivity());
                // The parameters are serialized with Gson and handed to the preview controller
                // under the AID_019_PREVIEW_PHOTO page code.
                controllerAidPreviewPhoto.receive(ConstVuePage.AID_019_PREVIEW_PHOTO, OKHttpUtils.newGson().toJson(aid));
            }
        });


        // The controller binds to this layout first. The receipt query then runs, and through its
        // callbacks the amount and time are filled and the receipt is rendered and uploaded.
        ticketDetailController.initViews(view);
        getPayReceiptQueryRequest();

        //相机、位置、文件权限
        if (!EasyPermissions.hasPermissions(getActivity(), permissions)) {
            EasyPermissions.requestPermissions(this, "APP需要访问您的相机、位置、文件等权限，请同意", BaseActivity.RC_PERMISSION_AID_CAMERA_PHOTO_LBS, permissions);
        }
    }

    /**
     * Although declared below initViews, this is a field initializer and is assigned at
     * construction, so it is ready when initViews reads it.
     */
    String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Commit entry point: a loading dialog is shown and a location lookup runs first. Whatever the
     * outcome, the callback continues with postCommitResultInternal, passing the same dialog and
     * the reported location, which the next step allows to be null. The failure message is not
     * used.
     */
    private void postCommitResult() {
        //开启百度定位
        doStartRetainBaiduLocation(new ILBSTaskResultLogin() {
            @Override
            public void onReport(LoadingDialog loadingDialog, LocationInfo locationInfo, String failMessage) {
                postCommitResultInternal(loadingDialog, locationInfo);
            }
        });
    }

    /**
     * Builds and posts the visit report. Each attachment becomes an image entry whose type is its
     * tag and whose uri is its uploaded server path. At least one user attachment is required:
     * with none, an error is toasted and the dialog dismissed without posting, even if the receipt
     * screenshot was uploaded, because this check runs before the screenshot is appended. Example:
     * two photos plus an uploaded receipt give three images, the last with type "1".
     */
    private void postCommitResultInternal(LoadingDialog loadingDialog, LocationInfo locationInfo) {
        // The host is cast to QrcodePaySuccessActivity to read the payment parameters; the amount,
        // user id, token and assign id all come from them.
        IntentQrcodePaySuccess intentQrcodePaySuccess = ((QrcodePaySuccessActivity) getActivity()).getParam();
        String reason = vdescription.getText().toString();

        VisitReportCommitBean visitReportCommitBean = new VisitReportCommitBean();
        ArrayList<ParamAidCameraPhoto> list = attachButtonViewController.getPhotoList();
        List<CaseAbandonFileBean> caseAbandonFileBeans = new ArrayList<>();
        for (ParamAidCameraPhoto photo : list) {
            CaseAbandonFileBean caseAbandonFileBean = new CaseAbandonFileBean();
            caseAbandonFileBean.type = photo.tag;
            caseAbandonFileBean.uri = photo.serverPath;
            caseAbandonFileBeans.add(caseAbandonFileBean);
        }
        if (caseAbandonFileBeans.size() == 0) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            CommonUtils.toast(ConstErrors.EEMPTY_TRANSACTION_ATTACHMENT.getMsg());
            loadingDialog.dismiss();
            return;
        }
        if (bitmapTransactServerPath != null) {
            //附上已上传的交易截图
            CaseAbandonFileBean caseAbandonFileBean = new CaseAbandonFileBean();
            caseAbandonFileBean.type = "1";
            caseAbandonFileBean.uri = bitmapTransactServerPath;
            caseAbandonFileBeans.add(caseAbandonFileBean);
        }
        visitReportCommitBean.images = caseAbandonFileBeans;
        visitReportCommitBean.reason = reason;
        // repay is always true here, and repayAmount comes from the payment parameters, not from
        // the amount shown by the receipt query.
        visitReportCommitBean.repay = true;
        visitReportCommitBean.repayAmount = intentQrcodePaySuccess.getAmount();
        // Without a location, latitude and longitude are sent as null instead of blocking the
        // commit.
        visitReportCommitBean.latitude = locationInfo == null ? null : locationInfo.getLatitude();
        visitReportCommitBean.longitude = locationInfo == null ? null : locationInfo.getLontitude();

        // Starts from the cached base header but overrides the user id and token with the values
        // carried by the payment parameters.
        BaseHeader baseHeader = CacheManager.me().buildBaseHeader();
        baseHeader.userId = intentQrcodePaySuccess.getUserId();
        baseHeader.token = intentQrcodePaySuccess.getToken();

        VisitReportCommitRequest visitReportCommitRequest = new VisitReportCommitRequest();
        visitReportCommitRequest.assignId = intentQrcodePaySuccess.getAssignId();
        visitReportCommitRequest.userId = intentQrcodePaySuccess.getUserId();
        visitReportCommitRequest.caseResult = visitReportCommitBean;
        // The parameters are read again; isDecision comes from IntentReportResult.isValid on their
        // intent, with null passed when the parameters are missing, and is handed to the post
        // call.
        IntentQrcodePaySuccess intentQrcodePaySuccess1 = ((QrcodePaySuccessActivity) getActivity()).getParam();
        boolean isDecision = IntentReportResult.isValid(intentQrcodePaySuccess1 == null ? null : intentQrcodePaySuccess1.getIntent());
        // Shows the dialog created in doStartRetainBaiduLocation for the network call. Both
        // branches below dismiss it unless the activity has already gone.
        loadingDialog.show();
        OKHttpUtils.postVisitingReportCommitRequest(isDecision, baseHeader, visitReportCommitRequest, new IOkHttpResult() {
            @Override
            public void onSuccess(@Nullable String result) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                loadingDialog.dismiss();
                // The reply is parsed with Gson. A false success flag toasts the server's message
                // and leaves the user on this page to try again.
                VisitReportCommitResponse visitReportCommitResponse = OKHttpUtils.newGson().fromJson(result, VisitReportCommitResponse.class);
                // replaceTicketCommitFragment receives true when no receipt image file was
                // recorded, meaning the render or upload step did not complete.
                if (visitReportCommitResponse.success) {
                    //提交成功，跳转到结果页
                    ((QrcodePaySuccessActivity) getActivity()).replaceTicketCommitFragment(bitmapTransact == null);
                } else {
                    CommonUtils.toast(visitReportCommitResponse.message);
                }
            }

            @Override
            public void onFailure(@Nullable Response response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Transport failures show a generic network error and keep the entered data for
                // another attempt.
                CommonUtils.toast(ConstErrors.ENETWORK.getMsg());
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onHandleCameraPhoto(String result) {
        System.out.println("系统拍照为" + result);
        // Null or empty results are ignored; otherwise the JSON is parsed into a photo and added
        // as one attachment.
        if (result != null && result.length() > 0) {
            ParamAidCameraPhoto photo = OKHttpUtils.newGson().fromJson(result, ParamAidCameraPhoto.class);
            if (attachButtonViewController != null)
                attachButtonViewController.addAttachment(photo);
        }
    }

    @Override
    public void onHandleChoosePhoto(String result) {
        System.out.println("系统选择照片为" + result);
        // Handled the same way as a camera photo: the chosen image's JSON becomes one attachment.
        if (result != null && result.length() > 0) {
            ParamAidCameraPhoto photo = OKHttpUtils.newGson().fromJson(result, ParamAidCameraPhoto.class);
            if (attachButtonViewController != null)
                attachButtonViewController.addAttachment(photo);
        }
    }

    @Override
    public void onHandleVideoRecord(String result) {
        System.out.println("系统录制视频为" + result);
        if (result != null && result.length() > 0) {
            // The same JSON is parsed twice: once as a video record to get its thumbnail, and once
            // as a photo so the video fits the photo-based attachment list, with the thumbnail as
            // its image.
            ParamAidVideoRecord videoRecord = OKHttpUtils.newGson().fromJson(result, ParamAidVideoRecord.class);
            ParamAidCameraPhoto photo = OKHttpUtils.newGson().fromJson(result, ParamAidCameraPhoto.class);
            photo.image = videoRecord.thumbnail;
            if (attachButtonViewController != null)
                attachButtonViewController.addAttachment(photo);
        }
    }

    /**
     * Clears any cached location, shows a loading dialog and starts the location task. When the
     * task reports, on success or failure alike, the caller's callback runs on the UI thread with
     * the dialog, the location and an empty message. Dismissing the dialog is left to that
     * callback.
     */
    private void doStartRetainBaiduLocation(ILBSTaskResultLogin lbsTaskResultLogin) {
        // The cache is cleared here and again after each report, so every commit starts its lookup
        // from an empty cache.
        QuariVoApplication.me().deleteLBSInfo();

        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        BaiduLBSSyncTask baiduLBSSyncTask = new BaiduLBSSyncTask(10);
        baiduLBSSyncTask.setLbsProvider(QuariVoApplication.me());
        baiduLBSSyncTask.setLbsTaskResult(new ILBSTaskResult() {
            @Override
            public void onReport(boolean fail, final LocationInfo locationInfo) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // The report is moved onto the UI thread because the caller updates dialogs, shows
                // toasts and reads views.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (lbsTaskResultLogin != null) {
                            lbsTaskResultLogin.onReport(loadingDialog, locationInfo, "");
                        }
                    }
                });
                QuariVoApplication.me().deleteLBSInfo();
            }
        });

        // The application's location service is started only if it exists; the sync task is
        // started in either case.
        if (QuariVoApplication.me().locationService != null)
            QuariVoApplication.me().locationService.start();
        baiduLBSSyncTask.start();
    }


    /**
     * Queries the pay receipt through the controller with two callbacks. The first fills the
     * amount and time text from the response data. The second renders the receipt view into a
     * bitmap and file, uploads the file, and on success shows the image and records the file.
     * Failures in either callback are ignored, leaving the fields as laid out and the screenshot
     * box hidden.
     */
    void getPayReceiptQueryRequest() {
        ticketDetailController.getPayReceiptQueryRequest(new IOkHttpResult() {
            @Override
            public void onSuccess(@Nullable String result) {
                CasePayReceiptQueryResponse casePayReceiptQueryResponse = OKHttpUtils.newGson().fromJson(result, CasePayReceiptQueryResponse.class);
                // The response's data object is read directly, and the amount is shown after a
                // yuan sign.
                vamount.setText("¥ " + casePayReceiptQueryResponse.data.amount);
                vtime.setText("交易时间" + casePayReceiptQueryResponse.data.payDate);
            }

            @Override
            public void onFailure(@Nullable Response result) {
            }
        }, new IOkHttpResult() {
            @Override
            public void onSuccess(@Nullable String result) {
                ticketDetailController.buildViewTicketDetail(getView(), false, new QrcodeTicketDetailController.IBuildViewListener() {
                    @Override
                    public void onFinished(final Bitmap bitmap, final File file) {
                        // A missing file ends the chain: nothing is uploaded and the screenshot
                        // box stays hidden.
                        if (file == null) return;
                        uploadImage(getActivity(), file, new IOkHttpResult() {
                            @Override
                            public void onSuccess(@Nullable String result) {
                                if (getActivity() == null || getActivity().isFinishing()) {
                                    return;
                                }
                                // View updates are posted to the UI thread. bitmapTransact is set
                                // only when a bitmap exists, so a file without a bitmap is still
                                // uploaded and its server path kept, but it is never previewed and
                                // counts as no screenshot on the result page.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (bitmap != null) {
                                            vqrcode_ticket_detail.setVisibility(View.VISIBLE);
                                            vimgTransactBox.setVisibility(View.VISIBLE);
                                            vimgTransact.setImageBitmap(bitmap);
                                            bitmapTransact = file;
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(@Nullable Response result) {

                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(@Nullable Response result) {

            }
        });
    }

    /**
     * Uploads a file and, when the server reports success, stores the returned path in
     * bitmapTransactServerPath before calling okHttpResult. An empty reply, a false success flag
     * or a parse exception ends without calling back, with only a console line for the exception.
     * The upload task is created and executed on the UI thread.
     */
    private void uploadImage(final Activity activity, final File file, final IOkHttpResult okHttpResult) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ImageFileUploadTask(null, OKHttpUtils.getFileUploadUrl(), file.getAbsolutePath(), null, new ImageFileUploadTask.ImageFileUploadTaskCallback() {
                    @Override
                    public void onPostExecute(String result) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        try {
                            if (result != null && result.length() > 0) {
                                FileUploadResponse fileUploadResponse = OKHttpUtils.newGson().fromJson(result, FileUploadResponse.class);
                                if (fileUploadResponse.success) {
                                    // The path is stored before the callback, so
                                    // postCommitResultInternal can include it even if the later
                                    // view update is skipped.
                                    bitmapTransactServerPath = fileUploadResponse.data.filePath;
                                    if (okHttpResult != null)
                                        okHttpResult.onSuccess(result);
                                }
                            }
                        } catch (Exception e) {
                            System.out.println("文件上传失败");
                        }
                    }
                }).execute();
            }
        });
    }
}
