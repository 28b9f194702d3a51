/*
 * Shows the uploaded receipt with a share action. After the activity is created, it binds a
 * QrcodeTicketDetailController to this view and runs the receipt query with no callbacks, leaving
 * any filling of the page to the controller. Tapping share calls buildViewTicketDetail with true
 * and toasts whether an image came back. Back saves a navigation-back record with the report
 * intent and finishes the activity. Permission results go through EasyPermissions, whose granted
 * and denied callbacks here do nothing.
 */
package com.quarivo.borrower.activity.qrcode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarivo.BaseFragment;
import com.quarivo.R;
import com.quarivo.borrower.model.CacheManager;
import com.quarivo.borrower.model.IntentQrcodeNavback;
import com.quarivo.borrower.model.IntentQrcodePaySuccess;
import com.quarivo.constants.ConstErrors;
import com.quarivo.dto.entity.IntentReportResult;
import com.quarivo.utils.CommonUtils;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

//已上传流水(收据-详细信息)页面
public class QrcodeFragmentTicketDetail extends BaseFragment implements EasyPermissions.PermissionCallbacks {
    /**
     * Created in onActivityCreated and read later by the share click handler.
     */
    QrcodeTicketDetailController ticketDetailController;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qrcode_ticket_detail, container, false);
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() can be used here because onActivityCreated runs after onCreateView has
        // returned the view. The null callbacks mean this fragment does not handle the query
        // results itself.
        ticketDetailController = new QrcodeTicketDetailController(getActivity());
        ticketDetailController.initViews(getView());
        ticketDetailController.getPayReceiptQueryRequest(null, null);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        // Saves a navigation-back record carrying the report intent, which is null when the
        // activity has no parameters, so the previous screen can react, then finishes the
        // activity.
        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentQrcodePaySuccess intentQrcodePaySuccess = QrcodePaySuccessActivity.getParam(getActivity());
                IntentReportResult intentReportResult = intentQrcodePaySuccess == null ? null : intentQrcodePaySuccess.getIntent();
                CacheManager.me().setIntentQrcodeNavback(new IntentQrcodeNavback(true, intentReportResult));
                getActivity().finish();
            }
        });
        vtitle.setText("收据");
        //创建一个分享按钮
        TextView vComm = (TextView) View.inflate(getActivity(), R.layout.item_result_complete, null);
        vComm.setText("分享");
        vactionbuttons.addView(vComm);
        vComm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on every tap. A non-null bitmap is reported as a saved image and a null one
                // as a failed save, as the two toasts show.
                ticketDetailController.buildViewTicketDetail(getView(), true, new QrcodeTicketDetailController.IBuildViewListener() {
                    @Override
                    public void onFinished(final Bitmap bitmap, final File file) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        // The toasts are posted to the UI thread and are skipped if the activity
                        // has already finished.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //获取图片成功的时候
                                if (bitmap != null) {
                                    CommonUtils.toast(ConstErrors.ESAVE_IMAGE_SUCCESS.getMsg());
                                } else {
                                    //获取图片失败的时候
                                    CommonUtils.toast(ConstErrors.ESAVE_IMAGE_FAILURE.getMsg());
                                }
                            }
                        });

                    }
                });
            }
        });
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
    }

    /**
     * Forwards results so EasyPermissions can call onPermissionsGranted or onPermissionsDenied.
     * Both are empty, so the outcome changes nothing on this page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }
}
