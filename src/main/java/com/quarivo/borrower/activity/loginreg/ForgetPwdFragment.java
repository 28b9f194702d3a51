/*
 * Runs the forgot-password screen, where the user enters a mobile number, requests an SMS code,
 * types the code and a new password, and submits a reset. Tapping the SMS button validates the
 * number and posts a send request. The server may ask for a graphic code, in which case a dialog
 * collects it and the request is sent again; otherwise a countdown relabels the button. Submitting
 * checks three runtime permissions, validates the inputs, waits for a location report, then posts
 * the reset request with device and location details. A successful reset swaps back to the login
 * fragment when the host is HomeWebActivity.
 */
package com.quarivo.borrower.activity.loginreg;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivo.BaseActivity;
import com.quarivo.BaseFragment;
import com.quarivo.R;
import com.quarivo.QuariVoApplication;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.model.CacheManager;
import com.quarivo.borrower.model.CacheSharePreference;
import com.quarivo.borrower.model.SmsType;
import com.quarivo.borrower.model.TimeCountDownTask;
import com.quarivo.borrower.network.IOkHttpResult;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.constants.ConstErrors;
import com.quarivo.constants.ConstNative;
import com.quarivo.dialogs.GraphicCodeDialog;
import com.quarivo.dialogs.LoadingDialog;
import com.quarivo.dto.BaseHeader;
import com.quarivo.dto.request.ResetPwdRequest;
import com.quarivo.dto.request.SendSmsRequest;
import com.quarivo.dto.response.ResetPwdResponse;
import com.quarivo.dto.response.SendSmsResponse;
import com.quarivo.dto.response.body.ResetPwdResponseBody;
import com.quarivo.dto.response.body.SendSmsResponseBody;
import com.quarivo.utils.CommonUtils;
import com.quarivo.utils.Validator;
import com.quarivo.utils.locations.BaiduLBSSyncTask;
import com.quarivo.utils.locations.ILBSTaskResult;
import com.quarivo.utils.locations.LocationInfo;
import com.quarivo.utils.osinfo.DeviceOsInfo;
import com.quarivo.utils.osinfo.DeviceOsInfoUtil;

import java.util.List;

import okhttp3.Response;

import pub.devrel.easypermissions.EasyPermissions;

public class ForgetPwdFragment extends BaseFragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private EditText vmobile;
    private EditText vsmscode;
    private TextView vbtnSmssender;
    private EditText vpwd;
    private TextView vcommit;
    private ImageView veye;
    private View veyebox;
    private boolean isEyeClosed = true;
    /**
     * Null until the user submits the graphic-code dialog. After that, every later SMS send
     * carries the last code entered, because nothing resets it.
     */
    private String graphicCode = null;
    /**
     * Null until the first send that needs no graphic code. It is checked both to block repeat
     * sends and to avoid starting a second countdown.
     */
    TimeCountDownTask timeCountDownTask;


    /**
     * When all three are already held, submitting goes straight to validation. Otherwise a request
     * is made with this exact array, and the result comes back through the EasyPermissions
     * callbacks at the end of the class.
     */
    final String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE};

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_pwd, container, false);

        // Consume all touches so they don't reach views underneath this fragment
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        clearTimedown();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        vtitle.setText("忘记密码");
        vtitle.setVisibility(View.VISIBLE);

        // Back only does something when the host is HomeWebActivity. Under any other activity the
        // tap is ignored.
        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity instanceof HomeWebActivity) {
                    ((HomeWebActivity) activity).replaceLoginFragment();
                }
            }
        });
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        vmobile = view.findViewById(R.id.vmobile);
        vsmscode = view.findViewById(R.id.vsmscode);
        vbtnSmssender = view.findViewById(R.id.vbtn_smssender);
        vpwd = view.findViewById(R.id.vpwd);
        vcommit = view.findViewById(R.id.vcommit);
        veye = view.findViewById(R.id.veye);
        veyebox = view.findViewById(R.id.veyebox);

        vbtnSmssender.setOnClickListener(this);
        vcommit.setOnClickListener(this);
        veyebox.setOnClickListener(this);

        // Run once here so the field's input type matches the initial isEyeClosed = true, which
        // masks the password, before the user touches the eye toggle.
        changeEyeIcon();

        // Prefills the number saved in shared preferences and opens the keyboard on that field, so
        // a returning user can request a code straight away.
        String cachedMobile = CacheSharePreference.readMobile(getActivity());
        vmobile.setText(cachedMobile);

        CommonUtils.openKeyboard(getActivity(), vmobile);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity, because this fragment is the single listener for all three
        // clickable views.
        if (v == vbtnSmssender) {
            this.postSendSmsRequest();
        } else if (v == vcommit) {
            this.doCommit();
        } else if (v == veyebox) {
            this.doToggleEye();
        }
    }

    private void postSendSmsRequest() {
        final String tmpUserMobile = vmobile.getText().toString();

        SendSmsRequest request = new SendSmsRequest();
        request.smsType = SmsType.ST_FORGET_PWD;
        request.mobile = tmpUserMobile;
        request.graphicCode = graphicCode;

        BaseHeader header = CacheManager.me().buildBaseHeader();
        // Mobile validation runs before the countdown check. An invalid number therefore always
        // gets its error toast, even while a countdown is running.
        String checkResult = Validator.checkMobile(tmpUserMobile);
        if (!Validator.OK_CHECK.equals(checkResult)) {
            CommonUtils.toast(checkResult);
            return;
        }

        // While a countdown is running, further taps are silently ignored, so at most one send is
        // in flight per countdown window.
        if (this.timeCountDownTask != null && this.timeCountDownTask.isRunning()) {
            return;
        }

        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        OKHttpUtils.postSendSmsRequest(header, request, new IOkHttpResult() {
            @Override
            public void onSuccess(@Nullable String resultJson) {
                // If the activity is gone or finishing, the result is dropped before any dialog or
                // toast work, since those need a live activity.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                loadingDialog.dismiss();

                SendSmsResponse response = OKHttpUtils.newGson().fromJson(resultJson, SendSmsResponse.class);
                if (response.success) {
                    SendSmsResponseBody data = response.data;
                    // Message priority is the top-level message first, then the body's
                    // responseMsg, else null. For example, message null with responseMsg "sent"
                    // toasts "sent".
                    String responseMessage = response.message != null ? response.message: (data.responseMsg != null ? data.responseMsg : null);
                    CommonUtils.toast(responseMessage);

                    System.err.println("检查图形码");
                    // A codeNeeded of "1" means the server wants a graphic code first, so no
                    // countdown starts. The dialog's commit stores the code in graphicCode and
                    // calls this method again, which puts it into the next request.
                    if("1".equals(data.codeNeeded)) {
                        String graphicUrl = ConstNative.getGraphicCodeUrl(data.graphicCodeUrl, tmpUserMobile);
                        final GraphicCodeDialog dialog = new GraphicCodeDialog(getActivity());
                        dialog.setGraphicUrl(getActivity(), graphicUrl);
                        dialog.show();

                        // Resend the SMS request with the entered graphic code
                        dialog.setCommitListener(new GraphicCodeDialog.GraphicCodeCommitListener() {
                            @Override
                            public void onCommit(String code) {
                                graphicCode = code;
                                postSendSmsRequest();
                            }
                        });

                        dialog.refreshGraphicCode();
                    } else {
                        startTimedown();
                    }
                } else {
                    CommonUtils.toast(response.message);
                }
            }

            @Override
            public void onFailure(@Nullable Response response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                loadingDialog.dismiss();
                CommonUtils.toast(ConstErrors.ENETWORK.getMsg());
            }
        });
    }

    private void doCommit() {
        if (EasyPermissions.hasPermissions(getActivity(), permissions)) {
            this.doCommitInternal();
        } else {
            EasyPermissions.requestPermissions(this,
                    "App需要访问物理位置、网络服务、文件照片存储等相关权限,请同意",
                    BaseActivity.RC_PERMISSION_AID_LOGIN_OSINFO,
                    permissions);
        }
    }

    /**
     * Clears any cached location info, shows a loading dialog, and starts the location service
     * (when present) and a sync task. When the task reports, success or not, the result receives
     * the still-open dialog, a location that may be null, and an empty message.
     */
    private void doStartRetainBaiduLocation(final ILBSTaskResultLogin result) {
        QuariVoApplication.me().deleteLBSInfo();

        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();

        BaiduLBSSyncTask syncTask = new BaiduLBSSyncTask(10);
        syncTask.setLbsProvider(QuariVoApplication.me());
        syncTask.setLbsTaskResult(new ILBSTaskResult() {
            @Override
            public void onReport(boolean success, final LocationInfo locationInfo) {
                if(getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        if(result != null) {
                            result.onReport(loadingDialog, locationInfo, "");
                        }
                    }
                };
                // Posting to the UI thread lets the receiver build requests and touch the dialog
                // on the main thread, whichever thread the report arrives on.
                getActivity().runOnUiThread(task);

                // Cleared again after each report, so no location info remains cached between
                // attempts.
                QuariVoApplication.me().deleteLBSInfo();
            }
        });

        if(QuariVoApplication.me().locationService != null) {
            QuariVoApplication.me().locationService.start();
        }
        syncTask.start();
    }

    /**
     * Validates mobile, SMS code and password in that order, stopping at the first failure with
     * its toast. Only then does it fetch location and send the reset. Inputs are read into final
     * locals so the asynchronous callback sends what was typed at submit time.
     */
    private void doCommitInternal() {
        final String tmpUserMobile = vmobile.getText().toString();
        final String tmpUserPwd = vpwd.getText().toString();
        final String tmpVerifyCode = vsmscode.getText().toString();

        String mobileCheck = Validator.checkMobile(tmpUserMobile);
        if(!Validator.OK_CHECK.equals(mobileCheck)) {
            CommonUtils.toast(mobileCheck);
            return;
        }

        String smsCheck = Validator.checkSmsCode(tmpVerifyCode);
        if(!Validator.OK_CHECK.equals(smsCheck)) {
            CommonUtils.toast(smsCheck);
            return;
        }

        String pwdCheck = Validator.checkPwd(tmpUserPwd);
        if(!Validator.OK_CHECK.equals(pwdCheck)) {
            CommonUtils.toast(pwdCheck);
            return;
        }

        doStartRetainBaiduLocation(new ILBSTaskResultLogin() {
            @Override
            public void onReport(final LoadingDialog loadingDialog, final LocationInfo locationInfo, String loadingMessage) {
                DeviceOsInfo deviceOsInfo = DeviceOsInfoUtil.build(getActivity());
                ResetPwdRequest request = new ResetPwdRequest();
                request.mobile = tmpUserMobile;
                request.password = tmpUserPwd;
                request.smsCode = tmpVerifyCode;
                // deviceId is filled from the IMEI that DeviceOsInfoUtil reports.
                request.deviceId = deviceOsInfo.getOsImei();

                // The location may be null when the sync task reports failure. Longitude and
                // latitude are then left unset, as they also are when empty strings come back.
                String longitude = locationInfo == null ? null : locationInfo.getLontitude();
                String latitude = locationInfo == null ? null : locationInfo.getLatitude();
                request.ip = null;
                boolean hasLongitude = ((longitude != null) && (longitude.length() > 0));
                boolean hasLatitude = ((latitude != null) && (latitude.length() > 0));
                if(hasLongitude) {
                    request.longitude = longitude;
                }
                if(hasLatitude) {
                    request.latitude = latitude;
                }
                request.mac = deviceOsInfo.getOsWifimac();
                request.model = deviceOsInfo.getOsModel();
                request.os = deviceOsInfo.getOsVersion();
                request.platform = deviceOsInfo.getOsName();
                BaseHeader header = CacheManager.me().buildBaseHeader();

                // The dialog handed over by the location step is shown again here. It is dismissed
                // in either network callback once the activity is still alive.
                loadingDialog.show();
                OKHttpUtils.postResetPwdRequest(header, request, new IOkHttpResult() {
                    @Override
                    public void onSuccess(@Nullable String resultJson) {
                        if(getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        loadingDialog.dismiss();

                        // A null parse result is treated the same as a network failure.
                        ResetPwdResponse response = OKHttpUtils.fromJson(resultJson, ResetPwdResponse.class);
                        if (response == null) {
                            CommonUtils.toast(ConstErrors.ENETWORK.getMsg());
                            return;
                        }
                        ResetPwdResponseBody data = response.data;

                        if(response.success) {
                            // Same priority as for SMS sends, with a guard for a missing body. For
                            // example, message null and body null gives a null toast text.
                            String msg = response.message != null ? response.message : (data != null && data.returnMsg != null ? data.returnMsg : null );
                            CommonUtils.toast(msg);

                            FragmentActivity activity = getActivity();
                            if (activity instanceof HomeWebActivity) {
                                ((HomeWebActivity) activity).replaceLoginFragment();
                            }
                        } else {
                            String msg = response.message != null ? response.message : (data != null && data.returnMsg != null ? data.returnMsg : null );
                            CommonUtils.toast(msg);
                        }
                    }

                    @Override
                    public void onFailure(@Nullable Response response) {
                        if(getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        loadingDialog.dismiss();
                        CommonUtils.toast(ConstErrors.ENETWORK.getMsg());
                    }
                });
            }
        });
    }

    private void doToggleEye() {
        // XOR with true flips the flag: true becomes false and false becomes true.
        this.isEyeClosed ^= true;

        changeEyeIcon();
    }

    private void changeEyeIcon() {
        if (this.isEyeClosed) {
            this.veye.setImageResource(R.drawable.biyan);
            // The password variation masks the typed characters. The visible-password variation
            // below shows them in plain text.
            this.vpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            this.veye.setImageResource(R.drawable.zhengyan);
            this.vpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
    }

    private void startTimedown() {
        // Guard against two countdowns updating the same button at once.
        if (this.timeCountDownTask != null && this.timeCountDownTask.isRunning()) {
            return;
        }

        this.timeCountDownTask = new TimeCountDownTask(60L, 1000);
        this.timeCountDownTask.setOnTimeCountDown(new TimeCountDownTask.OnTimeCountDown() {
            @Override
            public void onTimerFinished() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (vbtnSmssender != null) {
                            // Restores the button's original label once the countdown ends,
                            // signalling that a new code can be requested.
                            vbtnSmssender.setText("获取验证码");
                        }
                    }
                });
            }

            @Override
            public void onTimerProgress(final int times) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (vbtnSmssender != null) {
                            // Shows the seconds left as 60 minus the progress count. For example,
                            // times = 15 displays "45s".
                            vbtnSmssender.setText(60 - times + "s");
                        }
                    }
                });
            }
        });
        this.timeCountDownTask.start();
    }

    /**
     * Called from onDestroy so the countdown stops driving the button after the fragment is
     * destroyed.
     */
    private void clearTimedown() {
        if (this.timeCountDownTask != null) {
            this.timeCountDownTask.cancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the system result to EasyPermissions, which splits it into the granted and
        // denied callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        // Proceeds here only when every requested permission is in the granted list. For example,
        // 3 of 3 granted proceeds, while 2 of 3 does not.
        if(list.size() == this.permissions.length) {
            doCommitInternal();
        }
    }

    // The reset still proceeds when some permissions are denied
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        // With 2 granted and 1 denied, the granted check above fails (2 ≠ 3), but this list has
        // size 1, so the reset runs from here instead.
        if(list.size() > 0) {
            doCommitInternal();
        }
    }
}
