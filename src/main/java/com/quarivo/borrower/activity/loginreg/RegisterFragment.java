/*
 * Drives the sign-up screen: it takes a mobile number, SMS code and password, asks the server for
 * an SMS code, and submits a registration that carries device details and a location fix. Sending
 * a code first validates the number. The send then either opens a picture-code dialog, whose input
 * is stored in graphicCode and fed into a repeat send, or starts a 60-step countdown that blocks
 * further sends. Submitting checks runtime permissions, validates the form and runs a location
 * task, and only the task's report callback builds and posts the register request. Network and
 * timer callbacks return early when the host activity is gone or finishing, and a successful
 * registration caches the number and switches to the login fragment.
 */
package com.quarivo.borrower.activity.loginreg;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import com.quarivo.dto.request.RegisterRequest;
import com.quarivo.dto.request.SendSmsRequest;
import com.quarivo.dto.response.RegisterResponse;
import com.quarivo.dto.response.SendSmsResponse;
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

/**
 * Serves as the click listener for all five tappable views and as the EasyPermissions callback
 * target, so both kinds of event come back to methods of this class.
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Holds the current countdown; while it reports running, sends and restarts are ignored, and
     * onDestroy cancels it.
     */
    TimeCountDownTask timeCountDownTask;// 定时器
    private EditText vmobile, //手机号
            vsmscode,         //短信验证码
            vpwd;
    private TextView vbtnSmssender,  //发送验证码按钮
            vcommit,        //提交按钮
            vagreementDesc;  //协议链接描述

    private View vaction_login,   //登陆按钮
            veyebox;
    private ImageView veye;
    private CheckBox vagreement;
    /*是否隐藏了密码*/
    private boolean isEyeClosed = true;
    /**
     * Stays null until the picture-code dialog commits text; from then on every send request
     * carries the last value entered.
     */
    private String graphicCode = null;//图形验证码输入内容

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 加载fragment布局
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //拦截触摸事件，防止点透
                return true;
            }
        });
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the countdown from outliving the fragment; its callbacks also
        // check for a missing activity.
        clearTimedown();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        vtitle.setText("注册");
        vtitle.setVisibility(View.VISIBLE);
        //后退事件
        vbackbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String mobile = vmobile.getText().toString();
                FragmentActivity activity = getActivity();
                // The back box only navigates when the host is HomeWebActivity; under any other
                // activity the tap does nothing.
                if (activity instanceof HomeWebActivity)
                    ((HomeWebActivity) activity).replaceLoginFragment();
            }
        });
    }

    @Override
    public void initViews(View convertView) {
        super.initViews(convertView);

        // Every field used by the click, request and timer code is assigned here, so those paths
        // assume initViews has already run.
        vmobile = convertView.findViewById(R.id.vmobile);
        vsmscode = convertView.findViewById(R.id.vsmscode);
        vbtnSmssender = convertView.findViewById(R.id.vbtn_smssender);
        vpwd = convertView.findViewById(R.id.vpwd);
        vagreement = convertView.findViewById(R.id.vagreement);
        vagreementDesc = convertView.findViewById(R.id.vagreement_desc);
        vcommit = convertView.findViewById(R.id.vcommit);
        vaction_login = convertView.findViewById(R.id.vaction_login);
        veye = convertView.findViewById(R.id.veye);
        veyebox = convertView.findViewById(R.id.veyebox);

        vbtnSmssender.setOnClickListener(RegisterFragment.this);
        vcommit.setOnClickListener(RegisterFragment.this);
        vaction_login.setOnClickListener(RegisterFragment.this);
        veyebox.setOnClickListener(RegisterFragment.this);
        vagreementDesc.setOnClickListener(RegisterFragment.this);

        // Renders the agreement line as two coloured spans; tapping it opens the agreement
        // activity through onClick.
        vagreementDesc.setText(Html.fromHtml("<font color='#999999'>我已阅读并同意</font>"
                + "<font color='#333333'>《“信用访客”平台用户服务协议》</font>"));

        // Applies the masked state before the user can type, so the password is hidden on first
        // display.
        changeEyeIcon();
        // 读取缓存的手机号码
        String mobile = CacheSharePreference.readMobile(getActivity());
        vmobile.setText(mobile);
        //打开键盘
        CommonUtils.openKeyboard(getActivity(), vmobile);
    }

    @Override
    public void onClick(View v) {
        // Dispatch compares view identity against the stored fields; a view matching none of them
        // is ignored.
        if (v == vbtnSmssender) {
            //获取验证码
            postSendSmsRequest();
        } else if (v == vaction_login) {
            //前往登录页面
            forwardLoginPage();
        } else if (v == vcommit) {
            //点击提交
            doCommit();
        } else if (v == veyebox) {
            //切换密码框
            doToggleEye();
        } else if (v == vagreementDesc) {
            //条款
            showAgreementDialog();
        }
    }

    /**
     * 发送短信
     */
    private void postSendSmsRequest() {
        final String tmpUserMobile = vmobile.getText().toString();
        // The request is built before validation; on the first send graphicCode is still null.
        final SendSmsRequest request = new SendSmsRequest();
        request.smsType = SmsType.ST_REGISTER;
        request.mobile = tmpUserMobile;
        request.graphicCode = graphicCode;
        BaseHeader header = CacheManager.me().buildBaseHeader();

        // Any result other than OK_CHECK is shown as a toast and the send is abandoned before any
        // dialog or network call.
        String res = Validator.checkMobile(tmpUserMobile);
        if (!Validator.OK_CHECK.equals(res)) {
            CommonUtils.toast(res);
            return;
        }

        //倒计时运行中，不让他点击
        if (timeCountDownTask != null && timeCountDownTask.isRunning()) {
            return;
        }

        // A non-cancelable dialog blocks input until one of the callbacks dismisses it.
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        OKHttpUtils.postSendSmsRequest(header, request, new IOkHttpResult() {
            @Override
            public void onSuccess(@Nullable String result) {
                FragmentActivity activity = getActivity();
                // Once the page is gone, the callback returns before touching the dialog or the
                // views.
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                loadingDialog.dismiss();
                // The server message takes priority over data.responseMsg in both the success and
                // failure branches; if both are null, the toast gets null.
                SendSmsResponse response = OKHttpUtils.newGson().fromJson(result, SendSmsResponse.class);
                SendSmsResponseBody data = response.data;
                if (response.success) {
                    System.out.println("检查图形码");
                    String msg = null;
                    if (response.message != null) {
                        msg = response.message;
                    } else if (data.responseMsg != null) {
                        msg = data.responseMsg;
                    }
                    CommonUtils.toast(msg);
                    //codeNeeded为1时显示图形验证码
                    if ("1".equals(data.codeNeeded)) {
                        String graphicCodeUrl = ConstNative.getGraphicCodeUrl(data
                                .graphicCodeUrl, tmpUserMobile);
                        final GraphicCodeDialog dialog = new GraphicCodeDialog(getActivity());
                        dialog.setGraphicUrl(getActivity(), graphicCodeUrl);
                        dialog.show();
                        // Committing stores the text and re-enters postSendSmsRequest, so
                        // validation and the send run again. For example, the first send returns
                        // codeNeeded "1", the user types the picture text, and the second send
                        // carries it; if that reply has no codeNeeded "1", the countdown starts.
                        dialog.setCommitListener(new GraphicCodeDialog.GraphicCodeCommitListener() {
                            @Override
                            public void onCommit(String text) {
                                // 获取图片填写的内容
                                graphicCode = text;
                                postSendSmsRequest();
                            }
                        });
                        // The picture is loaded only after the dialog is shown and its listener is
                        // set.
                        dialog.refreshGraphicCode();
                    } else {
                        // 发送成功，倒计时
                        startTimedown();
                    }
                } else {
                    String msg = null;
                    if (response.message != null) {
                        msg = response.message;
                    } else if (data.responseMsg != null) {
                        msg = data.responseMsg;
                    }
                    CommonUtils.toast(msg);
                }
            }

            @Override
            public void onFailure(@Nullable Response response) {
                FragmentActivity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                loadingDialog.dismiss();
                // A transport failure shows the generic network error instead of any server text.
                CommonUtils.toast(ConstErrors.ENETWORK.getMsg());
            }

        });
    }

    /*
    * 注册
    * */
    final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission
            .ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};//必要权限
    /**
     * With all three permissions held, it goes straight to validation. Otherwise the system prompt
     * appears with a rationale, and the outcome comes back through onRequestPermissionsResult.
     */
    private void doCommit() {
        //获取位置，注册
        if (EasyPermissions.hasPermissions(getActivity(), permissions)) {
            //已有权限
            doCommitInternal();
        } else {
            EasyPermissions.requestPermissions(this, "App需要访问物理位置、网络服务、文件照片存储等相关权限,请同意", BaseActivity.RC_PERMISSION_AID_LOGIN_OSINFO, permissions);
        }
    }

    /**
     * Shows a loading dialog and runs the location task. The dialog is not dismissed here; it is
     * passed to the caller's callback, which reuses it for the register call.
     */
    private void doStartRetainBaiduLocation(final ILBSTaskResultLogin result) {
        // 移除百度定位信息
        QuariVoApplication.me().deleteLBSInfo();
        //注册百度定位
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        BaiduLBSSyncTask task = new BaiduLBSSyncTask(10);
        task.setLbsProvider(QuariVoApplication.me());
        task.setLbsTaskResult(new ILBSTaskResult() {
            @Override
            public void onReport(boolean isLocateSucceed, final LocationInfo locationInfo) {
                FragmentActivity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // The caller's step touches dialogs and views, so it is posted to the UI thread;
                // the pos argument is always empty here.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            result.onReport(loadingDialog, locationInfo, "");
                        }
                    }
                });
                // 移除百度定位信息
                QuariVoApplication.me().deleteLBSInfo();
            }
        });
        // 开启百度定位
        if (QuariVoApplication.me().locationService != null) {
            // The location service starts only if the application holds one; the task itself is
            // started in either case.
            QuariVoApplication.me().locationService.start();// 开启定位
        }
        task.start();
    }


    private void doCommitInternal() {
        // The field values are captured as finals before the location step, so the request uses
        // the text as it was at tap time.
        final String tmpUserMobile = vmobile.getText().toString();
        final String tmpCode = vsmscode.getText().toString();
        final String tmpPwd = vpwd.getText().toString();
        // The checks run in order (agreement, mobile, SMS code, password); the first failure shows
        // its toast and stops, so only one message appears.
        if (!vagreement.isChecked()) {
            CommonUtils.toast("请先同意相关协议");
            return;
        }

        String res = Validator.checkMobile(tmpUserMobile);
        if (!Validator.OK_CHECK.equals(res)) {
            CommonUtils.toast(res);
            return;
        }

        res = Validator.checkSmsCode(tmpCode);
        if (!Validator.OK_CHECK.equals(res)) {
            CommonUtils.toast(res);
            return;
        }

        res = Validator.checkPwd(tmpPwd);
        if (!Validator.OK_CHECK.equals(res)) {
            CommonUtils.toast(res);
            return;
        }
        // 开启百度定位
        doStartRetainBaiduLocation(new ILBSTaskResultLogin() {
            @Override
            public void onReport(final LoadingDialog loadingDialog, LocationInfo locationInfo, String pos) {

                // Device details are read when the location report arrives, not when the user
                // taps.
                DeviceOsInfo deviceInfo = DeviceOsInfoUtil.build(getActivity());

                // Both coordinates stay null without a location result; only non-empty values are
                // copied, so otherwise the request's coordinate fields are left unset.
                String logtidute = null, latitude = null;

                if (locationInfo != null) {
                    logtidute = locationInfo.getLontitude();
                    latitude = locationInfo.getLatitude();
                }
                final RegisterRequest request = new RegisterRequest();
                request.password = tmpPwd;
                request.mobile = tmpUserMobile;
                request.smsCode = tmpCode;
                // The source is fixed to "APP", and ip is always sent as null from here.
                request.source = "APP";
                request.deviceId = deviceInfo.getOsImei();
                request.ip = null;
                if (logtidute != null && logtidute.length() > 0)
                    request.longitude = logtidute;
                if (latitude != null && latitude.length() > 0)
                    request.latitude = latitude;
                request.mac = deviceInfo.getOsWifimac();
                request.model = deviceInfo.getOsModel();
                request.os = deviceInfo.getOsVersion();
                request.platform = deviceInfo.getOsName();
                BaseHeader header = CacheManager.me().buildBaseHeader();

                // This is the same dialog the location step showed; either callback below
                // dismisses it.
                loadingDialog.show();
                OKHttpUtils.postRegisterRequest(header, request, new IOkHttpResult() {
                    @Override
                    public void onSuccess(@Nullable String result) {
                        FragmentActivity activity = getActivity();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        loadingDialog.dismiss();
                        RegisterResponse response = OKHttpUtils.newGson().fromJson(result, RegisterResponse.class);
                        // On success the number is cached for the next pre-fill and the screen
                        // moves to login; on failure only the toast is shown and the form keeps
                        // its input.
                        if (response.success) {
                            // 注册成功
                            CommonUtils.toast(response.message);
                            // 缓存用户名
                            CacheSharePreference.writeMobile(getActivity(), tmpUserMobile);
                            //前往登录页面
                            forwardLoginPage();
                        } else {
                            CommonUtils.toast(response.message);
                        }
                    }

                    @Override
                    public void onFailure(@Nullable Response response) {
                        FragmentActivity activity = getActivity();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        loadingDialog.dismiss();
                        CommonUtils.toast(ConstErrors.ENETWORK.getMsg());
                    }

                });
            }
        });
    }

    /**
     * Navigation happens only when the host is HomeWebActivity.
     */
    private void forwardLoginPage() {
        FragmentActivity activity = getActivity();
        if (activity instanceof HomeWebActivity)
            ((HomeWebActivity) activity).replaceLoginFragment();
    }

    private void doToggleEye() {
        isEyeClosed = !isEyeClosed;
        changeEyeIcon();
    }

    private void changeEyeIcon() {
        // The input type is reset on every toggle: TEXT plus PASSWORD masks the field, and TEXT
        // plus VISIBLE_PASSWORD shows it, each paired with its eye icon.
        if (isEyeClosed) {
            veye.setImageResource(R.drawable.biyan);
            vpwd.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            veye.setImageResource(R.drawable.zhengyan);
            vpwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * 服务协议
     */
    private void showAgreementDialog() {
        // Opens the agreement as its own activity, started from the host activity.
        Intent intent = new Intent(getActivity(), RegisterAgreementAcvitiy.class);
        getActivity().startActivity(intent);
    }

    /**
     * 启动短信倒计时任务
     */
    private void startTimedown() {
        // 如果定时还在运行则不让改变
        if (timeCountDownTask != null && timeCountDownTask.isRunning()) {
            return;
        }
        // 获取短信验证码按钮定时器
        timeCountDownTask = new TimeCountDownTask(60L, 1000);
        timeCountDownTask.setOnTimeCountDown(new TimeCountDownTask.OnTimeCountDown() {

            @Override
            public void onTimerProgress(final int progress) {
                //页面已关闭时不再更新界面
                FragmentActivity activity = getActivity();
                // Timer ticks can arrive after the page closes; returning here avoids posting UI
                // work to a finishing activity.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (vbtnSmssender != null) {
                            // The label shows the remaining count, for example progress 15 gives
                            // "45s".
                            vbtnSmssender.setText(60 - progress + "s");
                        }
                    }

                });
            }

            @Override
            public void onTimerFinished() {
                //页面已关闭时不再更新界面
                FragmentActivity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (vbtnSmssender != null) {
                            // Restores the button's original label once the count ends.
                            vbtnSmssender.setText("获取验证码");
                        }

                    }

                });
            }
        });
        timeCountDownTask.start();
    }

    /**
     * 清除定时任务
     */
    private void clearTimedown() {
        // The null check covers a fragment destroyed before any code was ever sent.
        if (timeCountDownTask != null) {
            timeCountDownTask.cancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        // Forwarding to EasyPermissions lets it sort the results and call onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Registration continues from here only when the granted list has as many entries as the
        // requested array, three, that is, when every permission was granted.
        if (perms.size() == permissions.length) {
            doCommitInternal();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // When at least one permission is denied, registration still proceeds; the location step
        // may then report without a fix, leaving the coordinates unset.
        if (perms.size() > 0) {
            doCommitInternal();
        }
    }
}
